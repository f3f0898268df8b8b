/*
 * Puts fish kinds 2 and 12 in the aquarium and checks that they swim. It then sells the second
 * fish and checks the remaining fish, the count and the money gained.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AquariumTest extends GameTest {
	@Test
	public void fishSwimAndTheSelectedOneSellsForItsPrice() {
		toBoat();
		GameScreen.addFish(2, false, 0);
		GameScreen.addFish(12, false, 0);
		GameScreen.aquarium[0].setPosition(300, 300);
		GameScreen.aquarium[1].setPosition(900, 300);
		for (int i = 0; i < 3; i++)
			press(RIGHT);
		press(OK);
		until(13, 2);
		frames(5);
		// The fish started at x 300, so a changed posX after five frames shows that it swam.
		assertNotEquals(300, GameScreen.aquarium[0].posX);
		press(OK);
		until(19, 2);
		assertEquals(0, GameScreen.aquariumCursor[2]);
		press(RIGHT);
		assertEquals(1, GameScreen.aquariumCursor[2]);
		int money = GameScreen.money;
		press(OK);
		press(OK);
		until(13, 2);
		assertEquals(1, GameScreen.aquariumCount);
		assertEquals(2, GameScreen.aquarium[0].kind);
		// The sale adds column 1 of kind 12's fishTable row to money.
		assertEquals(money + GameScreen.fishTable[12][1], GameScreen.money);
		press(BACK);
		until(7, 2);
	}
}
