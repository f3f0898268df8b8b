package javax.microedition.b;

import android.graphics.Canvas;
import android.view.MotionEvent;

import javax.microedition.midlet.MIDlet;

public abstract class b extends d
{
	// offscreen buffers: portrait, landscape
	private static g a_3;
	private static g b_2;
	// setup: bW draws the touch overlay, bX renders through the buffers
	public static boolean bW = false;
	public static boolean bX = true;
	// state: last touch x, y, action, scale x, y, scaling on
	private static float c_2 = -1;
	private static float d = -1;
	private static int e = -1;
	private static float f = 1.0f, g_2 = 1.0f;
	private static boolean h_2 = false;
	
	public static void a(float scaleX, float scaleY)
	{
		f = scaleX;
		g_2 = scaleY;
		h_2 = true;
	}

	public b()
	{
		if (bX)
		{
			a_3 = g.a(720, 1280);
			b_2 = g.a(1280, 720);
		}
	}

	private void b(f g)
	{
		{
			switch (e)
			{
				case MotionEvent.ACTION_DOWN:
				{
					g.a(0xFF);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					g.a(0xFF0000);
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					g.a(0xFF00);
					break;
				}
			}
			
			int x = g.c();
			int y = g.d();
			int width = g.b();
			int height = g.a();
			
			g.d((int) c_2 - 11, (int) d - 11, 22, 22);
			g.b((int) c_2 - 10, (int) d - 10, 20, 20, 0, 360);
			
			g.a(0);
			g.c((int) c_2 - 1, (int) d - 1, 2, 2);
			
			g.d(0, 0, 101, 31);
			for (int i = 0; i < 30; i += 2)
			{
				g.a(0, i, 100, i);
			}
			g.a(0xFFFFFF);
			g.a("TSX: " + c_2, 1, 1, 0);
			g.a("TSY: " + d, 1, 15, 0);
			
			g.d(x, y, width, height);
		}
	}

	public void B(int keyCode) {
		r(keyCode);
	}

	public void C(int keyCode) {
		s(keyCode);
	}

	@Override
	protected void a(Canvas canvas)
	{
		if (!MIDlet.f)
		{
			if (!bX)
			{
				if (bW)
				{
					f g = new f(canvas);
					a(g);
					b(g);
				}
				else
				{
					a(new f(canvas));
				}
			}
			else
			{
				if (ap() < ao())
				{
					a(a_3.a());
					if (h_2)
					{
						canvas.save();
						canvas.scale(f, g_2);
					}
					if (bW)
					{
						b(a_3.a());
					}
					
					canvas.drawBitmap(a_3.a_2, 0, 0, null);
					
					if(h_2)
					{
						canvas.restore();
					}
				}
				else
				{
					a(b_2.a());
					if (h_2)
					{
						canvas.save();
						canvas.scale(f, g_2);
					}
					if (bW)
					{
						b(b_2.a());
					}
					canvas.drawBitmap(b_2.a_2, 0, 0, null);
					if(h_2)
					{
						canvas.restore();
					}
				}
			}
			if (c.a != null)
			{
				c.a.run();
			}
		}
	}

	protected abstract void a(f g);

	@Override
	public boolean a(MotionEvent event)
	{
		float x = event.getX() * (1.0f / f);
		float y = event.getY() * (1.0f / g_2);
		e = event.getAction();

		switch (e)
		{
			case MotionEvent.ACTION_DOWN:
			{
				k((int) x, (int) y);
				c_2 = x;
				d = y;
				break;
			}

			case MotionEvent.ACTION_UP:
				l((int) c_2, (int) d);
				break;
			
			case MotionEvent.ACTION_MOVE:
				if (!(event.getPressure() < 0.1f))
				{
					c_2 = x;
					d = y;
					m((int) x, (int) y);
				}
				break;
		}

		return true;
	}

	protected void k(int x, int y)
	{
	}

	protected void l(int x, int y)
	{
	}

	protected void m(int x, int y)
	{
	}

	public boolean b(float x, float y)
	{
		return false;
	}

	public boolean aj()
	{
		return false;
	}

	public final void ak()
	{
		aq();
	}

	protected void r(int keyCode)
	{
	}

	protected void s(int keyCode)
	{
	}

	protected void am()
	{
	}

	protected void al()
	{
	}

	@Override
	public void e(boolean hasWindowFocus)
	{
		if (hasWindowFocus)
		{
			al();
			MIDlet.d = false;
			aq();
		}
		else if (!MIDlet.d)
		{
			MIDlet.d = true;
			am();
		}
	}

	public void f(boolean visibility)
	{
	}

	@Override
	public void j(int width, int height)
	{
		n(width, height);
	}

	@Override
	protected void n(int width, int height)
	{
	}
}
