package javax.microedition.b;

import javax.microedition.midlet.MIDlet;

public class c
{	
	private static d b = null;
	
	private static c c = null;
	public static Runnable a = null;

	public static c a(MIDlet midlet)
	{
		if (c == null)
			c = new c();
		return c;
	}
	
	public d a()
	{
		return b; 
	}

	public void a(d s)
	{
		if (s != null)
			b = s;
	}
}
