package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.junit.Test;

public class ExitTest extends GameTest {
	@Test
	public void exitEndsTheLoopSavesAndFinishesTheActivity() throws Exception {
		toMainMenu();
		press(LEFT);
		GameScreen.money = 42;
		press(OK);
		assertEquals(11, GameScreen.screen);
		for (int i = 0; i < 200 && !game.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(game.isFinishing());
		assertTrue(new File(game.getFilesDir(), "Sundersea.sav_1").exists());
	}
}
