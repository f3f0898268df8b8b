/*
 * Draws MIDP-style primitives onto one Android Canvas, with one Paint whose colour the shape and
 * text calls use. The constructor records the canvas save count as a base, and setClip always
 * restores to that base before clipping, so each clip replaces the previous one instead of
 * intersecting with it. Anchored positions pass through anchorLeft and anchorTop to become
 * top-left corners. drawRegion wraps its mirror and transpose in a save/restore pair.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Graphics over a Canvas. Anchors: 1 hcenter, 2 vcenter, 4 left, 8 right, 16 top, 32 bottom, 64
 * baseline. Transforms: 0 none, 1 vertical flip, 2 horizontal flip, 3 both; 4 to 7 first swap x
 * and y (4 alone), then 5 flips horizontally, 6 vertically and 7 both.
 */
public class Graphics
{
	private final Canvas canvas;
	private final Paint paint = new Paint();
	// save count without a clip
	private final int base;
	/**
	 * The canvas clip is never read back; these fields repeat the last setClip arguments for the
	 * getters.
	 */
	private int clipX, clipY, clipWidth, clipHeight;

	public Graphics(Canvas canvas)
	{
		this.canvas = canvas;
		base = canvas.save();
		setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public void setColor(int rgb)
	{
		// The high byte is forced to FF, so every colour is opaque: 0x80123456 becomes 0xFF123456.
		paint.setColor(0xFF000000 | rgb);
	}

	// sets (replaces) the clip
	public void setClip(int x, int y, int width, int height)
	{
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public int getClipX()
	{
		return clipX;
	}

	public int getClipY()
	{
		return clipY;
	}

	public int getClipWidth()
	{
		return clipWidth;
	}

	public int getClipHeight()
	{
		return clipHeight;
	}

	public void fillRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawArc(int x, int y, int width, int height, int start, int arc)
	{
		paint.setStyle(Paint.Style.STROKE);
		// Negating both angles turns MIDP's counter-clockwise degrees into Android's clockwise
		// ones: start 0, arc 90 sweeps from three o'clock up to twelve.
		canvas.drawArc(new RectF(x, y, x + width, y + height), -start, -arc, false, paint);
	}

	public void fillArc(int x, int y, int width, int height, int start, int arc)
	{
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + width, y + height), -start, -arc, true, paint);
	}

	public void drawString(String text, int x, int y, int anchor)
	{
		Paint textPaint = Font.getDefaultFont().applyTo(new Paint(paint));
		textPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// anchorTop gives the top of the text box, and subtracting the negative ascent moves down
		// to the baseline: with ascent -13, descent 4, y 15 and vcenter, 15 - 8 + 13 = 20.
		int top = anchorTop(y, metrics.descent - metrics.ascent, anchor) - metrics.ascent;
		if ((anchor & 64) != 0)
			top = y;
		canvas.drawText(text, anchorLeft(x, (int) textPaint.measureText(text), anchor), top, textPaint);
	}

	public void drawImage(Image image, int x, int y, int anchor)
	{
		canvas.drawBitmap(image.bitmap, anchorLeft(x, image.getWidth(), anchor), anchorTop(y, image.getHeight(), anchor), null);
	}

	public void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor)
	{
		boolean swap = transform >= 4;
		int drawnWidth = swap ? height : width;
		int drawnHeight = swap ? width : height;
		int left = anchorLeft(x, drawnWidth, anchor);
		int top = anchorTop(y, drawnHeight, anchor);
		canvas.save();
		canvas.translate(left, top);
		// Mirrors about the centre of the drawn box; after a swap the horizontal and vertical bits
		// trade places, so transform 5 flips horizontally.
		canvas.scale((transform & (swap ? 1 : 2)) != 0 ? -1 : 1, (transform & (swap ? 2 : 1)) != 0 ? -1 : 1,
				drawnWidth / 2f, drawnHeight / 2f);
		if (swap)
		{
			Matrix transpose = new Matrix();
			transpose.setValues(new float[] {0, 1, 0, 1, 0, 0, 0, 0, 1});
			canvas.concat(transpose);
		}
		canvas.drawBitmap(image.bitmap, new Rect(sx, sy, sx + width, sy + height), new Rect(0, 0, width, height), null);
		canvas.restore();
	}

	private static int anchorLeft(int x, int width, int anchor)
	{
		// hcenter takes precedence over right, and otherwise x is already the left edge: width 5
		// centred on x 10 starts at 8, by integer division.
		return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
	}

	private static int anchorTop(int y, int height, int anchor)
	{
		// Only bits 2 and 32 move y, so the top and baseline anchors both leave y as the top edge
		// here.
		return (anchor & 2) != 0 ? y - height / 2 : (anchor & 32) != 0 ? y - height : y;
	}
}
