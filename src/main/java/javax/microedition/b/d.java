package javax.microedition.b;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.quabetra.forwardlock.ResourceLoader;

public abstract class d
{
	private View a_2;

	public d()
	{
		an();
	}

	protected void a(Canvas canvas)
	{
	}

	public boolean a(MotionEvent event)
	{
		return false;
	}

	public View an()
	{
		a_2 = new a(ResourceLoader.getContext(), this);
		return a_2;
	}

	public int ao()
	{
		return a_2.getHeight();
	}

	public int ap()
	{
		return a_2.getWidth();
	}

	public void aq()
	{
		a_2.postInvalidate();
	}

	public void e(boolean hasWindowFocus)
	{
	}

	public void j(int width, int height)
	{
	}	
	
	protected void n(int width, int height)
	{
	}
}
