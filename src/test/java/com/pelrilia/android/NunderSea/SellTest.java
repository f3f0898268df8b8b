/*
 * At the boat the stock screen 26 holds kinds 3 and 5: selling both kind-3 fish earns twice their
 * table price, kind 5 moves to the aquarium, and with the aquarium full a kind-6 fish stays in
 * stock and then shows its album card on screen 15.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SellTest extends GameTest {
	@Test
	public void heldFishSellForMoneyGoToTheAquariumOrShowTheirCard() {
		toBoat();
		press(BACK);
		until(8, 2);
		GameScreen.fishCounts[3] = 2;
		GameScreen.fishCounts[5] = 1;
		GameScreen.fishCaught = 3;
		GameScreen.player.setPosition(640, 100);
		until(7, 3);
		press(RIGHT);
		press(OK);
		until(26, 2);
		assertEquals(2, GameScreen.stockTypeCount);

		press(OK);
		press(DOWN);
		assertEquals(2, GameScreen.sellAmount);
		press(OK);
		assertEquals(2 * GameScreen.fishTable[3][1], GameScreen.money);
		assertEquals(1, GameScreen.stockTypeCount);
		assertEquals(1, GameScreen.fishCaught);

		press(RIGHT);
		press(OK);
		press(OK);
		assertEquals(1, GameScreen.aquariumCount);
		assertEquals(5, GameScreen.aquarium[0].kind);
		assertEquals(0, GameScreen.stockTypeCount);
		press(BACK);
		until(7, 2);

		GameScreen.fishCounts[6] = 1;
		press(RIGHT);
		press(OK);
		until(26, 2);
		// Sets the count to the capacity the fish table lists for the owned level of upgrade 4, so
		// the move must be refused.
		GameScreen.aquariumCount = GameScreen.fishTable[GameScreen.ownedLevels[4]][5];
		press(RIGHT);
		press(OK);
		press(OK);
		assertEquals(1, GameScreen.fishCounts[6]);
		press(RIGHT);
		press(OK);
		until(15, 2);
		assertEquals(1, GameScreen.albumRow);
		assertEquals(1, GameScreen.albumColumn);
	}
}
