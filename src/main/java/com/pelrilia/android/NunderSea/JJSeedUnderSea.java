package com.pelrilia.android.NunderSea;

import javax.microedition.midlet.MIDlet;

public class JJSeedUnderSea extends MIDlet
{
	static JJSeedUnderSea instance;
	static GameScreen gameCanvas = null;
	static javax.microedition.b.c display = null;
	public JJSeedUnderSea()
	{
		instance = this;
	}
	@Override
	public void a()
	{
		
		if (display == null)
    		display = javax.microedition.b.c.a(this);
    
	    // The canvas and its thread are created only once. Later calls only show the existing
	    // canvas again, so a second thread is never started.
	    if (gameCanvas == null)
	    {
	    	gameCanvas = new GameScreen();
	    	display.a(gameCanvas);
	    	
	    	new Thread(gameCanvas).start();
	    }
	    else
	    	display.a(gameCanvas);
	}
	@Override
	public void b()
	{
		d();
	}
}
