/*
 * Adapts Android view callbacks to MIDP-style paint, key and pointer hooks. onDraw does nothing
 * while MIDlet.paused is set. Otherwise it paints either straight onto the Android canvas or, when
 * buffered, into a static offscreen image chosen by orientation and then drawn, optionally scaled,
 * at the origin. Display.afterPaint runs after either path. Touch events are divided by the scale
 * before they reach the pointer hooks, and key events arrive from MIDlet through onKeyDown and
 * onKeyUp.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends Displayable
{
	// offscreen buffers: portrait, landscape
	private static Image portraitBuffer;
	private static Image landscapeBuffer;
	// drawTouches draws the touch overlay; buffered paints into the offscreen buffers first
	public static boolean drawTouches = false;
	public static boolean buffered = true;
	/**
	 * Last touch position in buffer coordinates, -1 until the first press; only a press or an
	 * accepted move updates it.
	 */
	private static float touchX = -1;
	private static float touchY = -1;
	private static int touchAction = -1;
	/**
	 * The touch path divides by these factors even before setScale runs, where both are 1; onDraw
	 * applies them only once scaled is true.
	 */
	private static float scaleX = 1.0f, scaleY = 1.0f;
	private static boolean scaled = false;
	
	public static void setScale(float x, float y)
	{
		scaleX = x;
		scaleY = y;
		scaled = true;
	}

	public Canvas()
	{
		// The buffers are static, so every Canvas shares them and each new Canvas replaces them;
		// they exist only if buffered is already true when a Canvas is constructed.
		if (buffered)
		{
			portraitBuffer = Image.createImage(720, 1280);
			landscapeBuffer = Image.createImage(1280, 720);
		}
	}

	private void drawTouchOverlay(Graphics g)
	{
		{
			switch (touchAction)
			{
				case MotionEvent.ACTION_DOWN:
				{
					g.setColor(0xFF);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					g.setColor(0xFF0000);
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					g.setColor(0xFF00);
					break;
				}
			}
			
			int x = g.getClipX();
			int y = g.getClipY();
			int width = g.getClipWidth();
			int height = g.getClipHeight();
			
			g.setClip((int) touchX - 11, (int) touchY - 11, 22, 22);
			g.fillArc((int) touchX - 10, (int) touchY - 10, 20, 20, 0, 360);
			
			g.setColor(0);
			g.fillRect((int) touchX - 1, (int) touchY - 1, 2, 2);
			
			// Still in black from setColor(0), lines at y 0, 2, ..., 28 stripe a 101x31 panel
			// behind the coordinate text.
			g.setClip(0, 0, 101, 31);
			for (int i = 0; i < 30; i += 2)
			{
				g.drawLine(0, i, 100, i);
			}
			g.setColor(0xFFFFFF);
			g.drawString("TSX: " + touchX, 1, 1, 0);
			g.drawString("TSY: " + touchY, 1, 15, 0);
			
			g.setClip(x, y, width, height);
		}
	}

	public void onKeyDown(int keyCode) {
		keyPressed(keyCode);
	}

	public void onKeyUp(int keyCode) {
		keyReleased(keyCode);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
		if (!MIDlet.paused)
		{
			if (!buffered)
			{
				if (drawTouches)
				{
					Graphics g = new Graphics(canvas);
					paint(g);
					drawTouchOverlay(g);
				}
				else
				{
					paint(new Graphics(canvas));
				}
			}
			else
			{
				Image buffer = getWidth() < getHeight() ? portraitBuffer : landscapeBuffer;
				paint(buffer.getGraphics());
				if (scaled)
				{
					canvas.save();
					canvas.scale(scaleX, scaleY);
				}
				if (drawTouches)
				{
					drawTouchOverlay(buffer.getGraphics());
				}
				canvas.drawBitmap(buffer.bitmap, 0, 0, null);
				if(scaled)
				{
					canvas.restore();
				}
			}
			if (Display.afterPaint != null)
			{
				Display.afterPaint.run();
			}
		}
	}

	protected abstract void paint(Graphics g);

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Converts view pixels to buffer pixels: with scaleX 0.5, a touch at x 360 becomes 720.
		float x = event.getX() * (1.0f / scaleX);
		float y = event.getY() * (1.0f / scaleY);
		touchAction = event.getAction();

		switch (touchAction)
		{
			case MotionEvent.ACTION_DOWN:
			{
				pointerPressed((int) x, (int) y);
				touchX = x;
				touchY = y;
				break;
			}

			case MotionEvent.ACTION_UP:
				// The release is reported at the last stored press or move position, not at the up
				// event's own coordinates.
				pointerReleased((int) touchX, (int) touchY);
				break;
			
			case MotionEvent.ACTION_MOVE:
				// A move with pressure under 0.1 is dropped entirely: its position is not stored
				// and no drag is sent.
				if (!(event.getPressure() < 0.1f))
				{
					touchX = x;
					touchY = y;
					pointerDragged((int) x, (int) y);
				}
				break;
		}

		return true;
	}

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerReleased(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}

	public boolean b(float x, float y)
	{
		return false;
	}

	public boolean isDoubleBuffered()
	{
		return false;
	}

	public final void repaint()
	{
		postInvalidate();
	}

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void hideNotify()
	{
	}

	protected void showNotify()
	{
	}

	/**
	 * Gaining focus always notifies and redraws; losing it calls hideNotify only once until focus
	 * returns, tracked in the shared MIDlet.focusLost flag.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		if (hasWindowFocus)
		{
			showNotify();
			MIDlet.focusLost = false;
			postInvalidate();
		}
		else if (!MIDlet.focusLost)
		{
			MIDlet.focusLost = true;
			hideNotify();
		}
	}

	public void setFullScreenMode(boolean fullScreen)
	{
	}

	@Override
	public void onSizeChanged(int width, int height)
	{
		sizeChanged(width, height);
	}

	@Override
	protected void sizeChanged(int width, int height)
	{
	}
}
