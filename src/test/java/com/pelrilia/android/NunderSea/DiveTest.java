package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DiveTest extends GameTest {
	@Test
	public void heldKeysSwimTheDiverAndTheCameraFollows() {
		toDive();
		Arrays.fill(GameScreen.fishes, null);
		int startY = GameScreen.player.posY;
		hold(DOWN, 60);
		assertTrue(GameScreen.player.posY > startY + 100);
		assertTrue(GameScreen.cameraY > 0);
		int x = GameScreen.player.posX;
		hold(RIGHT, 10);
		assertTrue(GameScreen.player.posX > x);
		assertTrue(GameScreen.oxygen < 1000);
		press(153); // numpad 9
		assertEquals(20, GameScreen.screen);

		// a long dive with the flippers at the top level: no offer, and back still opens the menu
		press(OK);
		until(8, 2);
		GameScreen.ownedLevels[1] = 9;
		GameScreen.frame = 2300;
		press(BACK);
		assertEquals(14, GameScreen.screen);
	}
}
