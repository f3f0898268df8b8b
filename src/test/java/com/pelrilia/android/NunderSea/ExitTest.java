/*
 * Exits once from the dive menu and once from the main menu, checking each time that the activity
 * finishes and that money 42 was saved.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

public class ExitTest extends GameTest {
	private void exitFrom(int screen) throws Exception {
		until(screen, 2);
		press(OK);
		assertEquals(11, GameScreen.screen);
		// finish() arrives through runOnUiThread, so the loop idles the main looper up to 200
		// times, about two seconds, until it has run.
		for (int i = 0; i < 200 && !game.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitEndsTheLoopSavesAndFinishesTheActivity() throws Exception {
		toDive();
		press(BACK);
		press(UP);
		GameScreen.money = 42;
		exitFrom(14);
		// Money is zeroed first, so the 42 read back must come from the stored save.
		GameScreen.money = 0;
		GameScreen.loadSave();
		assertEquals(42, GameScreen.money);

		// a new process that exits before the first start keeps the save
		GameScreen.money = 0;
		GameScreen.loaded = false;
		JJSeedUnderSea.gameCanvas = null;
		toMainMenu();
		press(LEFT);
		exitFrom(2);
		GameScreen.loadSave();
		assertEquals(42, GameScreen.money);
	}
}
