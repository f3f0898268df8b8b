/*
 * Maps MIDP family, style and size codes onto Android paints. The static block builds eight
 * typefaces ahead of time, indexed by style in bits 0 and 1 and by monospace in bit 2, and records
 * which requested style bits each one lacks. applyTo then picks a typeface, sets the text size and
 * fakes any missing bold or italic.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font
{
	// text sizes
	private static float[] sizes = { 14, 11, 18 };

	private static Font defaultFont = null;

	private static Typeface[] typefaces = new Typeface[8];

	// style bits the typeface lacks and that are faked
	private static byte[] fakedStyles = new byte[8];

	private byte family;
	private byte style;
	private byte size;

	private byte height;
	private byte baseline;

	static Paint sharedPaint;

	public static Font getDefaultFont()
	{
		if (defaultFont == null)
			defaultFont = new Font(0, 0, 0);

		return defaultFont;
	}

	private Font(int family, int style, int size)
	{
		this.family = (byte) family;
		this.style = (byte) style;
		this.size = (byte) size;

		synchronized (sharedPaint)
		{
			Paint pnt = applyTo(sharedPaint);
			// create dimensions
			int ascent = Math.round(pnt.ascent());
			int descent = Math.round(pnt.descent());
	
			// Height spans ascent to descent, and ascent is negative: ascent -13 and descent 4
			// give height 17 and baseline 13.
			this.height = (byte) (descent - ascent);
			this.baseline = (byte) -ascent;
		}
	}
	

	
	static
	{
		String name = null;
		for (int index = 0; index < typefaces.length; ++index)
		{
			if ((index & 4) != 0)
				name = "monospace";
			typefaces[index] = Typeface.create(name, (index & 3));
			// Stores the requested bits the typeface does not report: if index 3 yields a
			// bold-only typeface, 3 & ~1 = 2 and italic is faked by skew.
			fakedStyles[index] = (byte) ((index & 3) & ~typefaces[index].getStyle());
		}

		sharedPaint = new Paint();
		sharedPaint.setAntiAlias(true);
	}
	
	public Paint applyTo(Paint paint)
	{
		// select typeface
		int index = (style & 3) | ((family & 32) >> 3);
		// Family 32 shifted right by 3 gives 4, so style 1 in that family reads entry 5 of these
		// tables.
		byte flags = fakedStyles[index];
		paint.setTypeface(typefaces[index]);
		// size
		paint.setTextSize(sizes[size >> 3]);
		// configure style
		paint.setFakeBoldText((flags & 1) != 0);
		paint.setTextSkewX((flags & 2) != 0 ? 0.25f : 0);

		return paint;
	}
}
