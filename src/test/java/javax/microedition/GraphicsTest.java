/*
 * Checks Graphics over an Android Canvas on a 20x20 bitmap: setClip replaces the clip and bounds
 * fills, MIDP anchor bits place drawImage, and drawRegion transforms and anchors part of a 4x4
 * quadrant image.
 */
package javax.microedition;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelrilia.android.NunderSea.GameRunner;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
	final Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
	final Graphics gr = new Graphics(new Canvas(bmp));

	/** 4x4 image: top-left red, top-right green, bottom-left blue, bottom-right white. */
	static Image quadrants() {
		Image image = Image.createImage(4, 4);
		Graphics ig = image.getGraphics();
		int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};
		for (int i = 0; i < 4; i++) {
			ig.setColor(colours[i]);
			// Square i fills at (i % 2 * 2, i / 2 * 2): 0 at (0, 0), 1 at (2, 0), 2 at (0, 2), 3
			// at (2, 2).
			ig.fillRect(i % 2 * 2, i / 2 * 2, 2, 2);
		}
		return image;
	}

	@Test
	public void clipReplacesAndBoundsFills() {
		gr.setColor(0xFF0000);
		gr.setClip(0, 0, 5, 5);
		// The fill asks for the whole bitmap but stays inside the 5x5 clip, so (4, 4) is red while
		// (5, 5) and (10, 2) stay clear.
		gr.fillRect(0, 0, 20, 20);
		assertEquals(RED, bmp.getPixel(4, 4));
		assertEquals(0, bmp.getPixel(5, 5));
		assertEquals(0, bmp.getPixel(10, 2));

		gr.setClip(2, 3, 4, 5);
		// The second setClip replaces the first instead of intersecting with it; otherwise the
		// green square at 10 to 14 would fall outside the clip at (2, 3).
		gr.setClip(0, 0, 20, 20);
		gr.setColor(0x00FF00);
		gr.fillRect(10, 10, 5, 5);
		assertEquals(GREEN, bmp.getPixel(14, 14));
		assertEquals(0, bmp.getPixel(15, 15));
	}

	@Test
	public void anchorsPlaceTheImage() {
		Image image = Image.createImage(4, 4);
		image.getGraphics().fillRect(0, 0, 4, 4);
		// Anchor 0 and LEFT|TOP put the top-left at (10, 10), HCENTER|VCENTER centres the 4x4
		// image from 8, RIGHT|BOTTOM ends it at 9 from 6.
		int[][] cases = {{0, 10}, {1 | 2, 8}, {8 | 32, 6}, {4 | 16, 10}};
		for (int[] c : cases) {
			bmp.eraseColor(0);
			gr.drawImage(image, 10, 10, c[0]);
			int left = c[1];
			assertEquals("anchor " + c[0], 0xFF000000, bmp.getPixel(left, left));
			assertEquals("anchor " + c[0], 0xFF000000, bmp.getPixel(left + 3, left + 3));
			assertEquals("anchor " + c[0], 0, bmp.getPixel(left - 1, left - 1));
			assertEquals("anchor " + c[0], 0, bmp.getPixel(left + 4, left + 4));
		}
	}

	@Test
	public void regionTransformsFlip() {
		Image image = quadrants();
		// transform: top-left pixel shows the quadrant that lands there
		int[][] cases = {{0, RED}, {1, BLUE}, {2, GREEN}, {3, WHITE}};
		for (int[] c : cases) {
			bmp.eraseColor(0);
			gr.drawRegion(image, 0, 0, 4, 4, c[0], 5, 6, 0);
			assertEquals("transform " + c[0], c[1], bmp.getPixel(5, 6));
			assertEquals("transform " + c[0], 0, bmp.getPixel(4, 5));
			assertEquals("transform " + c[0], 0, bmp.getPixel(9, 10));
		}
		bmp.eraseColor(0);
		// The 2x2 white quadrant centred on (12, 12) covers 11 to 12 on both axes.
		gr.drawRegion(image, 2, 2, 2, 2, 0, 12, 12, 1 | 2);
		assertEquals(WHITE, bmp.getPixel(11, 11));
		assertEquals(WHITE, bmp.getPixel(12, 12));
		assertEquals(0, bmp.getPixel(13, 13));
		assertEquals(0, bmp.getPixel(10, 10));
	}
}
