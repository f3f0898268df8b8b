/*
 * Builds sprite sheets from hand-written big-endian shorts and checks what SpriteSheet.load reads,
 * where getOffsetX and getOffsetY return -1, and how drawFrame places, flips, rotates and clips a
 * cell cut from a 4x4 image of red, green, blue and white quadrants. Drawing goes through the
 * static GameScreen.graphics over a 20x740 bitmap, which quadrantSheet sets and tearDown clears.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSheetTest {
	/**
	 * Expected pixels are opaque ARGB, as Bitmap.getPixel returns them, while setColor takes the
	 * plain RGB values used to paint the quadrants.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(bytes);
	/**
	 * Taller than the 720 screen rows, so any drawing that escaped the clip below row 719 would
	 * land in the bitmap and be caught.
	 */
	final Bitmap screen = Bitmap.createBitmap(20, 740, Bitmap.Config.ARGB_8888);

	void shorts(int... values) throws Exception {
		for (int v : values)
			out.writeShort(v);
	}

	SpriteSheet load() {
		SpriteSheet sheet = new SpriteSheet();
		sheet.load(new ByteArrayInputStream(bytes.toByteArray()), null);
		return sheet;
	}

	@After
	public void tearDown() {
		// quadrantSheet leaves a Graphics over this test's bitmap in a static field, which would
		// otherwise outlive the test.
		GameScreen.graphics = null;
	}

	@Test
	public void loadReadsRectsFramesAndSequences() throws Exception {
		shorts(2, 0, 0, 4, 4, 4, 0, 4, 2);
		shorts(2, 99, 2, 0, 0, 10, 20, 1, 3, -3, 20, -5, -6, 7, 8, 1, 2, 3, 4);
		shorts(99, 1, 1, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7);
		shorts(2, 99, 2, 0, 3, 1, 5);
		out.writeByte(0x7F);
		shorts(11, 12, 13, -14, 99, 1, 1, 7);
		out.writeByte(0x7F);
		shorts(21, 22, 23, 24);
		SpriteSheet sheet = load();

		assertArrayEquals(new short[] {0, 0, 4, 4, 4, 0, 4, 2}, sheet.sourceRects);
		assertArrayEquals(new short[] {0, 0, 10, 20, 1, 3, -3, 20}, sheet.cells[0]);
		assertArrayEquals(new short[] {1, 0, 0, 0}, sheet.cells[1]);
		assertArrayEquals(new short[] {8, 4}, sheet.cellCounts);
		assertArrayEquals(new short[] {-5, -6, 7, 8, 1, 2, 3, 4, 0, 1, 2, 3, 4, 5, 6, 7}, sheet.frameInfo);
		assertEquals(2, sheet.sequenceCount);
		assertArrayEquals(new short[] {2, 1}, sheet.counts);
		assertArrayEquals(new short[] {0, 3, 1, 5}, sheet.offsets[0]);
		assertArrayEquals(new short[] {11, 12, 13, -14, 21, 22, 23, 24}, sheet.bounds);

		// Offsets are x, y pairs per sequence, so sequence 0's pairs (0, 3) and (1, 5) give x 1
		// and y 5 at index 1; a negative index, sequence 2, or index 1 of the one-pair sequence 1
		// returns -1.
		assertEquals(1, sheet.getOffsetX(0, 1));
		assertEquals(5, sheet.getOffsetY(0, 1));
		assertEquals(7, sheet.getOffsetY(1, 0));
		int[][] outside = {{-1, 0}, {2, 0}, {0, -1}, {0, 2}, {1, 1}};
		for (int[] o : outside) {
			assertEquals(-1, sheet.getOffsetX(o[0], o[1]));
			assertEquals(-1, sheet.getOffsetY(o[0], o[1]));
		}
	}

	/**
	 * One cell, 4 wide and the given height, with the given transform at offset (2, 3) over an
	 * image with red, green, blue and white quadrants.
	 */
	SpriteSheet quadrantSheet(int height, int transform) throws Exception {
		shorts(1, 0, 0, 4, height, 1, 99, 1, 0, transform, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		SpriteSheet sheet = load();
		sheet.image = javax.microedition.lcdui.Image.createImage(4, 4);
		javax.microedition.lcdui.Graphics ig = sheet.image.getGraphics();
		int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};
		for (int i = 0; i < 4; i++) {
			ig.setColor(colours[i]);
			ig.fillRect(i % 2 * 2, i / 2 * 2, 2, 2);
		}
		GameScreen.graphics = new javax.microedition.lcdui.Graphics(new Canvas(screen));
		return sheet;
	}

	@Test
	public void flipsMirrorAroundThePosition() throws Exception {
		SpriteSheet sheet = quadrantSheet(4, 0);
		// x, y of the top-left pixel drawn and its colour, for no flip, horizontal, vertical, both
		int[][] cases = {{12, 13, RED}, {4, 13, GREEN}, {12, 3, BLUE}, {4, 3, WHITE}};
		for (int i = 0; i < 4; i++) {
			screen.eraseColor(0);
			sheet.drawFrame(10, 10, (i & 1) != 0, (i & 2) != 0, 0);
			int x = cases[i][0], y = cases[i][1];
			assertEquals("case " + i, cases[i][2], screen.getPixel(x, y));
			assertEquals("case " + i, cases[3 - i][2], screen.getPixel(x + 3, y + 3));
			assertEquals("case " + i, 0, screen.getPixel(x - 1, y));
			assertEquals("case " + i, 0, screen.getPixel(x + 4, y + 3));
		}
	}

	@Test
	public void rotatedCellsTurnClockwiseAroundTheirOffset() throws Exception {
		// transform, left and top of the 2x4 cell drawn, its top-left and bottom-left colours
		int[][] cases = {{4, 10, 13, RED, GREEN}, {5, 12, 13, RED, GREEN}, {6, 10, 9, GREEN, RED}, {7, 12, 9, GREEN, RED}};
		for (int[] c : cases) {
			// quadrantSheet appends to the shared stream, so without the reset load would read the
			// previous case's sheet first.
			bytes.reset();
			screen.eraseColor(0);
			SpriteSheet sheet = quadrantSheet(2, c[0]);
			sheet.drawFrame(10, 10, false, false, 0);
			int x = c[1], y = c[2];
			assertEquals("transform " + c[0], c[3], screen.getPixel(x, y));
			assertEquals("transform " + c[0], c[4], screen.getPixel(x + 1, y + 3));
			assertEquals("transform " + c[0], 0, screen.getPixel(x - 1, y));
			assertEquals("transform " + c[0], 0, screen.getPixel(x + 2, y));
		}
	}

	@Test
	public void drawingIsClippedToTheScreenRows() throws Exception {
		SpriteSheet sheet = quadrantSheet(4, 0);
		javax.microedition.lcdui.Graphics gr = GameScreen.graphics;
		// The cell's rows 718 to 721 are cut at 720, so only its red top rows show; at -5 its rows
		// -2 to 1 leave blue rows 0 and 1 and a clip of 4 by 2 at (12, 0).
		sheet.drawFrame(10, 715, false, false, 0);
		assertEquals(RED, screen.getPixel(12, 719));
		assertEquals(0, screen.getPixel(12, 720));

		sheet.drawFrame(10, -5, false, false, 0);
		assertEquals(BLUE, screen.getPixel(12, 1));
		assertArrayEquals(new int[] {12, 0, 4, 2}, new int[] {gr.getClipX(), gr.getClipY(), gr.getClipWidth(), gr.getClipHeight()});

		screen.eraseColor(0);
		// Cells wholly below or above the screen, rows 720 to 723 and -5 to -2, draw nothing and
		// leave the last clip as it was.
		sheet.drawFrame(10, 717, false, false, 0);
		sheet.drawFrame(10, -8, false, false, 0);
		assertEquals(0, screen.getPixel(12, 720));
		assertEquals(0, screen.getPixel(12, 0));
		assertArrayEquals(new int[] {12, 0, 4, 2}, new int[] {gr.getClipX(), gr.getClipY(), gr.getClipWidth(), gr.getClipHeight()});
	}
}
