/*
 * Hooks fish by placing fish 0 on the diver with a chosen catch chance in column 3 of its
 * fishTable row. The cases are a sure catch, a sure miss that leads to screen 25 with no offer, a
 * release with BACK, and a hook at the catch limit that opens screen 30 and then offer 3.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CatchTest extends GameTest {
	/** Puts a fish on the diver and waits for the screen that its catch opens. */
	private int hookFish(int chance, int wanted) {
		Sprite fish = GameScreen.fishes[0];
		GameScreen.fishTable[fish.kind][3] = (short) chance;
		fish.setPosition(GameScreen.player.posX, GameScreen.player.posY);
		fish.setVelocity(0, 0);
		until(wanted, 20);
		return fish.kind;
	}

	@Test
	public void confirmRollsTheCatchAndBackLetsItGo() {
		toDive();
		int kind = hookFish(200, 4);
		press(OK);
		until(8, 2);
		assertEquals(1, GameScreen.fishCaught);
		assertEquals(1, GameScreen.fishCounts[kind]);
		assertTrue((GameScreen.albumFlags & 1 << kind) != 0);
		assertTrue(GameScreen.experience > 0);
		assertNull(Sprite.leader);

		frames(14);
		hookFish(-100, 4);
		press(OK);
		until(17, 2);
		press(OK);
		until(25, 2);
		assertEquals(0, GameScreen.upgradeOffer);
		press(BACK);
		until(8, 2);

		frames(14);
		hookFish(200, 4);
		press(BACK);
		until(8, 2);
		assertEquals(1, GameScreen.fishCaught);

		// Setting fishCaught to fishTable[activeLevels[3]][4] reaches the catch limit, the same
		// row that GameScreenRulesTest checks.
		GameScreen.fishCaught = (byte) GameScreen.fishTable[GameScreen.activeLevels[3]][4];
		hookFish(200, 30);
		press(OK);
		until(25, 2);
		assertEquals(3, GameScreen.upgradeOffer);
	}
}
