/*
 * Opens the dive menu with BACK and resumes with OK, then picks the entry two steps up and checks
 * that the main menu appears and a save file exists.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class DiveMenuTest extends GameTest {
	@Test
	public void backOpensTheMenuThatResumesOrSavesToTheMainMenu() {
		toDive();
		press(BACK);
		until(14, 2);
		press(OK);
		until(8, 2);
		press(BACK);
		until(14, 2);
		press(UP);
		assertEquals(2, GameScreen.selectedIndex);
		press(UP);
		press(OK);
		until(3, 2);
		until(2, 6);
		assertTrue(new File(game.getFilesDir(), "Sundersea.sav_1").exists());
	}
}
