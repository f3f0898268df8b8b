/*
 * Wraps an Android Bitmap, either a blank mutable one of a given size or one decoded from a
 * ResourceLoader stream; loading raises IOException when the resource is absent or cannot be
 * decoded.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.quabetra.forwardlock.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image over a Bitmap.
 */
public class Image
{
	public Bitmap bitmap;

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	// blank mutable image
	public static Image createImage(int width, int height)
	{
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public static Image createImage(String name) throws IOException
	{
		InputStream is = ResourceLoader.getResourceAsStream(name);
		if (is == null)
			throw new IOException("missing image " + name);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		if (bitmap == null)
			throw new IOException("unreadable image " + name);
		return new Image(bitmap);
	}

	// graphics that draw into this image
	public Graphics getGraphics()
	{
		// Each call builds a fresh Canvas and Graphics, so clip and save state start over every
		// time.
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}
}
