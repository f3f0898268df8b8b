/*
 * Swims the diver up to the boat screen and checks that caught fish are kept and the menu
 * selection moves, then checks that BACK starts a new dive at y 150.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BoatTest extends GameTest {
	@Test
	public void reachingTheBoatOpensTheUpgradeMenuAndBackStartsANewDive() {
		toDive();
		Arrays.fill(GameScreen.fishes, null);
		GameScreen.fishCounts[4] = 2;
		hold(UP, 20);
		until(7, 10);
		assertEquals(2, GameScreen.fishCounts[4]);
		press(RIGHT);
		assertEquals(1, GameScreen.selectedIndex);
		press(BACK);
		until(8, 2);
		assertEquals(150, GameScreen.player.posY);
	}
}
