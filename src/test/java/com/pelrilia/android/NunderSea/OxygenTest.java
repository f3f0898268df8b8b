/*
 * With every fish slot cleared, oxygen 502 brings screen 24, whose OK offers upgrade 2 on screen
 * 25; after BACK, oxygen 2 runs down into screen 12.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class OxygenTest extends GameTest {
	@Test
	public void belowHalfItWarnsAndOffersTheTankAndAtZeroTheDiveEnds() {
		toDive();
		Arrays.fill(GameScreen.fishes, null);
		GameScreen.oxygen = 502;
		until(24, 5);
		press(OK);
		until(25, 2);
		assertEquals(2, GameScreen.upgradeOffer);
		press(BACK);
		until(8, 2);
		GameScreen.oxygen = 2;
		until(12, 5);
	}
}
