package javax.microedition.midlet;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quabetra.forwardlock.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The activity a MIDlet runs in: startApp() starts it (also on resume), pauseApp() pauses it, and key
 * codes go to the current displayable.
 */
public abstract class MIDlet extends Activity
{
	// painting is skipped while set
	public static boolean paused = false;
	// Canvas sets and clears it
	public static boolean focusLost = false;

	private Displayable shown;

	public abstract void startApp();

	public abstract void pauseApp();

	// ends the program
	public final void notifyDestroyed()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				finish();
			}
		});
	}

	// the activity is already pausing, so there is no one else to tell
	public final void notifyPaused()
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
		paused = false;
		startApp();
		Displayable current = Display.getDisplay(this).getCurrent();
		if (current != null && current != shown)
		{
			shown = current;
			setContentView(current.createView());
		}
	}

	@Override
	protected void onPause()
	{
		paused = true;
		pauseApp();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Displayable current = Display.getDisplay(this).getCurrent();
		if (current instanceof Canvas)
			((Canvas) current).onKeyDown(keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Displayable current = Display.getDisplay(this).getCurrent();
		if (current instanceof Canvas)
			((Canvas) current).onKeyUp(keyCode);
		return true;
	}
}
