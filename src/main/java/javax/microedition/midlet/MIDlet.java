package javax.microedition.midlet;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quabetra.forwardlock.ResourceLoader;

import javax.microedition.b.b;
import javax.microedition.b.c;
import javax.microedition.b.d;

/**
 * The activity a MIDlet runs in: a() starts it (also on resume), b() pauses it, and key codes go to
 * the current displayable.
 */
public abstract class MIDlet extends Activity
{
	// painting is skipped while set (paused)
	public static boolean f = false;
	// focus lost; b/b sets and clears it
	public static boolean d = false;

	private d shown;

	public abstract void a();

	public abstract void b();

	// ends the program
	public final void c()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				finish();
			}
		});
	}

	// pause notice: the activity is already pausing, so there is no one else to tell
	public final void d()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ResourceLoader.setContext(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		f = false;
		a();
		d current = c.a(this).a();
		if (current != null && current != shown)
		{
			shown = current;
			setContentView(current.an());
		}
	}

	@Override
	protected void onPause()
	{
		f = true;
		b();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		d current = c.a(this).a();
		if (current instanceof b)
			((b) current).B(keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		d current = c.a(this).a();
		if (current instanceof b)
			((b) current).C(keyCode);
		return true;
	}
}
