/*
 * Checks BitmapFont parsing and run drawing by recording each fillRect call as a string instead of
 * drawing it. font() builds the binary glyph data and can cut bytes off its end.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class BitmapFontTest {
	final List<String> fills = new ArrayList<>();
	final javax.microedition.lcdui.Graphics gr = new javax.microedition.lcdui.Graphics(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))) {
		@Override
		public void fillRect(int x, int y, int w, int h) {
			fills.add(x + "," + y + " " + w + "x" + h);
		}
	};

	/** Size 2, glyphs 'A' (rows 0110b and 8001h) and 'B' (rows 3 and 0), cut to the given length. */
	static byte[] font(int cut) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeInt(2);
		out.writeChars("AB");
		for (int row : new int[] {0b0110, 0x8001, 3, 0})
			out.writeShort(row);
		// The full data is 4 + 4 + 4 + 8 = 20 bytes, so a cut of 1 leaves 7 of the 8 row bytes and
		// parse leaves hasData false.
		return java.util.Arrays.copyOf(bytes.toByteArray(), bytes.size() - cut);
	}

	@Test
	public void glyphsDrawTheirRuns() throws Exception {
		BitmapFont bitmapFont = new BitmapFont();
		bitmapFont.parse(font(0));
		bitmapFont.draw(gr, 'A', 3, 5);
		// Row 0x8001 sets bits 0 and 15: the bit-0 run ends at bit 1 as 3,6 1x1, and the
		// last-column check emits bit 15 at 3 + 15 = 18.
		assertEquals(List.of("4,5 2x1", "3,6 1x1", "18,6 1x1"), fills);
		fills.clear();
		bitmapFont.draw(gr, 'B', 3, 5);
		// 'B' starts at row 2: the value 3 is one two-pixel run, and row 0 fills nothing.
		assertEquals(List.of("3,5 2x1"), fills);
		fills.clear();
		bitmapFont.draw(gr, 'C', 3, 5);
		assertEquals(List.of(), fills);
	}

	@Test
	public void shortDataDrawsNothing() throws Exception {
		BitmapFont bitmapFont = new BitmapFont();
		bitmapFont.parse(font(1));
		assertFalse(bitmapFont.hasData);
		bitmapFont.draw(gr, 'A', 3, 5);
		assertEquals(List.of(), fills);
	}
}
