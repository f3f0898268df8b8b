/*
 * Acts as the MIDlet entry point. The first start creates one GameScreen, shows it and runs it on
 * its own thread. Later starts only show that screen again, because the screen and display are
 * kept in static fields.
 */
package com.pelrilia.android.NunderSea;

import javax.microedition.midlet.MIDlet;

public class JJSeedUnderSea extends MIDlet
{
	static JJSeedUnderSea instance;
	static GameScreen gameCanvas = null;
	static javax.microedition.lcdui.Display display = null;
	public JJSeedUnderSea()
	{
		instance = this;
	}
	@Override
	public void startApp()
	{
		
		if (display == null)
    		display = javax.microedition.lcdui.Display.getDisplay(this);
    
	    if (gameCanvas == null)
	    {
	    	gameCanvas = new GameScreen();
	    	display.setCurrent(gameCanvas);
	    	
	    	new Thread(gameCanvas).start();
	    }
	    else
	    	display.setCurrent(gameCanvas);
	}
	@Override
	public void pauseApp()
	{
		notifyPaused();
	}
}
