/*
 * Android View that forwards drawing, touch and focus callbacks to the Displayable it was built
 * for. The static helpers call hideNotify and showNotify directly, which skips the focusLost
 * bookkeeping in Canvas.onWindowFocusChanged.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class CanvasView extends View
{
	private Displayable displayable;

	public CanvasView(Context context, Displayable scene)
	{
		super(context);
		displayable = scene;
	}

	public static void onFocusLost(Canvas scene)
	{
		scene.hideNotify();
	}

	public static void onFocusGained(Canvas scene)
	{
		scene.showNotify();
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
		displayable.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return displayable.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		displayable.onWindowFocusChanged(hasWindowFocus);
	}
}
