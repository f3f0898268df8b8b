package javax.microedition.b;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class a extends View
{
	private d a;

	public a(Context context, d scene)
	{
		super(context);
		a = scene;
	}

	// focus lost
	public static void a(b scene)
	{
		scene.am();
	}

	// focus gained
	public static void b(b scene)
	{
		scene.al();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		a.a(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return a.a(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		a.e(hasWindowFocus);
	}
}
