/*
 * Opens the album from the boat with only album bit 6 set, then checks that locked and unlocked
 * cards render differently and that the cursor moves.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes getPixel return the colours that were actually drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends GameTest {
	@Test
	public void caughtFishShowTheirCardAndOthersStayLocked() {
		toBoat();
		GameScreen.albumFlags = 1 << 6;
		press(RIGHT);
		press(RIGHT);
		press(OK);
		until(15, 2);
		frame();
		// Samples each card at offset 89,95 within a grid that starts at 158,15 and steps 198
		// across and 210 down.
		int locked = screen.getPixel(158 + 89, 15 + 95);
		int unlocked = screen.getPixel(158 + 198 + 89, 15 + 210 + 95);
		assertNotEquals(locked, unlocked);
		assertEquals(screen.getPixel(158 + 198 * 2 + 89, 15 + 95), locked);
		press(LEFT);
		assertEquals(4, GameScreen.albumColumn);
		press(UP);
		assertEquals(2, GameScreen.albumRow);
		press(BACK);
		until(7, 2);
	}
}
