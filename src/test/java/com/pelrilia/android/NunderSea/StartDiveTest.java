/*
 * The first start loads the player and font and swaps menu music, sound 0, for game music, sound
 * 1; after leaving through screen 14's second entry, a new start goes through screen 28 to the
 * dive, screen 8.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartDiveTest extends GameTest {
	@Test
	public void firstStartLoadsAndLaterStartsTakeTheShortBar() throws Exception {
		toDive();
		assertNotNull(GameScreen.player);
		assertNotNull(GameScreen.font);
		assertTrue(playing(1));
		assertFalse(playing(0));
		press(BACK);
		until(14, 2);
		press(DOWN);
		press(OK);
		until(2, 10);
		press(OK);
		until(28, 2);
		until(8, 60);
	}
}
