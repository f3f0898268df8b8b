/*
 * Base screen type that builds a CanvasView in its constructor, using ResourceLoader's context,
 * and hands size queries and invalidation to that view.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;
import android.view.View;

import com.quabetra.forwardlock.ResourceLoader;

public abstract class Displayable
{
	private View view;

	public Displayable()
	{
		createView();
	}

	protected void onDraw(android.graphics.Canvas canvas)
	{
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	/**
	 * Each call replaces the view; MIDlet.onResume calls it again, so size and invalidation then
	 * refer to the newly shown view.
	 */
	public View createView()
	{
		view = new CanvasView(ResourceLoader.getContext(), this);
		return view;
	}

	public int getHeight()
	{
		return view.getHeight();
	}

	public int getWidth()
	{
		return view.getWidth();
	}

	public void postInvalidate()
	{
		view.postInvalidate();
	}

	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
	}

	public void onSizeChanged(int width, int height)
	{
	}	
	
	protected void sizeChanged(int width, int height)
	{
	}
}
