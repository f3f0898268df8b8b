/*
 * From the boat's screen 27 the flipper entry is bought with two OKs: the first purchase ends in
 * dialog mode 4 at owned level 1, the one after answerPaid(true) in mode 3 with level 2 owned and
 * active.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tv.huan.sdk.pay2.jar.h;

public class UpgradeShopTest extends GameTest {
	private void buyFlippers() {
		press(RIGHT);
		assertEquals(1, GameScreen.selectedIndex);
		press(OK);
		press(OK);
		until(10, 2);
		until(27, 3);
	}

	@Test
	public void confirmTwiceBuysThroughThePayServiceAndUpDownPicksTheFlipperLevel() {
		toBoat();
		press(OK);
		until(27, 2);
		buyFlippers();
		assertEquals(4, GameScreen.dialogMode);
		assertEquals(1, GameScreen.ownedLevels[1]);
		press(OK);

		h.answerPaid(true);
		buyFlippers();
		assertEquals(3, GameScreen.dialogMode);
		assertEquals(2, GameScreen.ownedLevels[1]);
		assertEquals(2, GameScreen.activeLevels[1]);
		press(OK);
		press(RIGHT);
		// UP steps the active flipper level from 2 to 1, and the next UP brings it back to 2.
		press(UP);
		assertEquals(1, GameScreen.activeLevels[1]);
		press(UP);
		assertEquals(2, GameScreen.activeLevels[1]);
		press(BACK);
		until(7, 2);
	}
}
