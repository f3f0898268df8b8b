package javax.microedition.b;

import android.graphics.Paint;
import android.graphics.Typeface;

public class e
{
	// text sizes
	private static float[] g = { 14, 11, 18 };

	// default instance
	private static e j = null;

	private static Typeface[] h = new Typeface[8];

	// style bits the typeface lacks and that are faked
	private static byte[] i = new byte[8];

	// family
	private byte d;
	// style
	private byte c;
	// size
	private byte b;

	// height
	private byte e;
	// baseline
	private byte f;

	static Paint a;

	public static e a()
	{
		return b();
	}

	private static e b()
	{
		if (j == null)
			j = new e(0, 0, 0);

		return j;
	}

	private e(int family, int style, int size)
	{
		this.d = (byte) family;
		this.c = (byte) style;
		this.b = (byte) size;

		synchronized (a)
		{
			Paint pnt = c();
			// create dimensions
			int ascent = Math.round(pnt.ascent());
			int descent = Math.round(pnt.descent());
	
			this.e = (byte) (descent - ascent);
			this.f = (byte) -ascent;
		}
	}
	

	
	static
	{
		String name = null;
		for (int index = 0; index < h.length; ++index)
		{
			if ((index & 4) != 0)
				name = "monospace";
			h[index] = Typeface.create(name, (index & 3));
			i[index] = (byte) ((index & 3) & ~h[index].getStyle());
		}

		a = new Paint();
		a.setAntiAlias(true);
	}
	
	private Paint c()
	{
		return a(a);
	}

	public Paint a(Paint paint)
	{
		// select typeface
		int index = (c & 3) | ((d & 32) >> 3);
		byte flags = i[index];
		paint.setTypeface(h[index]);
		// size
		paint.setTextSize(g[b >> 3]);
		// configure style
		paint.setFakeBoldText((flags & 1) != 0);
		paint.setTextSkewX((flags & 2) != 0 ? 0.25f : 0);

		return paint;
	}
}
