/*
 * Launches from Splash to the main menu, then checks that 94 texts, the fish table and sheet 10's
 * image were loaded and that the menu music, sound 0, plays.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends GameTest {
	@Test
	public void splashStartsTheGameWhichLoadsAndOpensTheMainMenuWithMusic() throws Exception {
		toMainMenu();
		assertEquals(94, GameScreen.texts.length);
		assertNotNull(GameScreen.fishTable);
		assertNotNull(GameScreen.sheets[10].image);
		assertTrue(playing(0));
	}
}
