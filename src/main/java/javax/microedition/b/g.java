package javax.microedition.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.quabetra.forwardlock.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image over a Bitmap.
 */
public class g
{
	public Bitmap a_2;

	private g(Bitmap bitmap)
	{
		a_2 = bitmap;
	}

	// blank mutable image
	public static g a(int width, int height)
	{
		return new g(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public static g a(String name) throws IOException
	{
		InputStream is = ResourceLoader.getResourceAsStream(name);
		if (is == null)
			throw new IOException("missing image " + name);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		if (bitmap == null)
			throw new IOException("unreadable image " + name);
		return new g(bitmap);
	}

	// graphics that draw into this image
	public f a()
	{
		return new f(new Canvas(a_2));
	}

	public int b()
	{
		return a_2.getWidth();
	}

	public int c()
	{
		return a_2.getHeight();
	}
}
