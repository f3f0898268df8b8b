/*
 * Sets money, level, experience, album flags, a fish count, upgrade levels and one aquarium fish
 * in a dive, then reaches the boat, screen 7, which saves them. After the static state is zeroed,
 * a new launch and start must load each value back.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest extends GameTest {
	@Test
	public void theNextLaunchRestoresWhatTheBoatSaved() {
		toDive();
		GameScreen.money = 1234;
		GameScreen.playerLevel = 3;
		GameScreen.experience = 77;
		GameScreen.albumFlags = 5;
		GameScreen.fishCounts[7] = 4;
		GameScreen.ownedLevels[4] = 3;
		GameScreen.activeLevels[1] = 1;
		GameScreen.ownedLevels[1] = 2;
		// A kind-9 fish must come back as aquarium entry 0 with an aquarium count of 1.
		GameScreen.addFish(9, false, 0);
		GameScreen.player.setPosition(640, 100);
		until(7, 3);

		// a new process: the game's static state starts empty
		GameScreen.money = GameScreen.playerLevel = GameScreen.experience = GameScreen.albumFlags = 0;
		GameScreen.fishCounts[7] = 0;
		GameScreen.aquariumCount = 0;
		JJSeedUnderSea.gameCanvas = null;
		GameScreen.needsLoading = false;
		toMainMenu();
		press(OK);
		// The start passes screen 1 on its way to screen 16, and the restored values are checked
		// once 16 shows.
		until(1, 2);
		until(16, 60);
		assertEquals(1234, GameScreen.money);
		assertEquals(3, GameScreen.playerLevel);
		assertEquals(77, GameScreen.experience);
		assertEquals(5, GameScreen.albumFlags);
		assertEquals(4, GameScreen.fishCounts[7]);
		assertEquals(3, GameScreen.ownedLevels[4]);
		assertEquals(2, GameScreen.ownedLevels[1]);
		assertEquals(1, GameScreen.activeLevels[1]);
		assertEquals(1, GameScreen.aquariumCount);
		assertEquals(9, GameScreen.aquarium[0].kind);
	}
}
