package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class SharkTest extends GameTest {
	private void bite() {
		for (int i = 0; i < 2000 && GameScreen.enemy == null; i++)
			frame();
		Sprite shark = GameScreen.enemy;
		shark.setPosition(GameScreen.player.posX, GameScreen.player.posY);
		shark.setVelocity(0, 0);
		until(23, 15);
		shark.setPosition(-2000, GameScreen.player.posY);
		press(OK);
		until(25, 2);
		assertEquals(5, GameScreen.upgradeOffer);
		press(BACK);
		until(8, 2);
	}

	@Test
	public void aSharkBitesByArmourAndAtNoHealthTheDiveEndsAndRestarts() {
		toDive();
		Arrays.fill(GameScreen.fishes, null);
		GameScreen.player.setPosition(640, 2500);
		GameScreen.oxygen = 30000;
		bite();
		assertEquals(60, GameScreen.health);

		GameScreen.fishCounts[2] = 3;
		GameScreen.health = 10;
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
