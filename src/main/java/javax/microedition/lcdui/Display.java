/*
 * Process-wide holder of the current Displayable, plus a hook that Canvas.onDraw runs after each
 * painted frame.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class Display
{	
	private static Displayable current = null;
	
	private static Display display = null;
	public static Runnable afterPaint = null;

	public static Display getDisplay(MIDlet midlet)
	{
		if (display == null)
			display = new Display();
		return display;
	}
	
	public Displayable getCurrent()
	{
		return current; 
	}

	/**
	 * A null argument is ignored, so current never goes back to null once it is set.
	 */
	public void setCurrent(Displayable s)
	{
		if (s != null)
			current = s;
	}
}
