package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// Native drawing: the legacy mode's draw log grows with every frame of the long waits.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharkTest extends GameTest {
	/** Waits for a shark to swim into the still diver, reads the hit message and declines the armour offer. */
	private void bite() {
		for (int i = 0; i < 2000 && GameScreen.screen != 23; i++) {
			if (GameScreen.screen == 25)
				press(BACK); // the flipper offer of a long wait
			frame();
		}
		assertEquals(23, GameScreen.screen);
		frames(20);
		press(OK);
		until(25, 2);
		assertEquals(5, GameScreen.upgradeOffer);
		press(BACK);
		until(8, 2);
	}

	@Test
	public void eachPassOfASharkBitesOnceByArmourAndTheThirdEndsAndRestartsTheDive() {
		toDive();
		Arrays.fill(GameScreen.fishes, null);
		GameScreen.player.setPosition(640, 2500);
		GameScreen.oxygen = 30000;
		GameScreen.fishCounts[2] = 3;
		bite();
		assertEquals(60, GameScreen.health);
		bite();
		assertEquals(20, GameScreen.health);
		bite();
		until(12, 40);
		press(OK);
		until(31, 2);
		until(8, 10);
		assertEquals(100, GameScreen.health);
		assertEquals(0, GameScreen.fishCounts[2]);
		assertEquals(150, GameScreen.player.posY);
	}
}
