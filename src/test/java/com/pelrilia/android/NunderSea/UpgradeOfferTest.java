/*
 * Buys the tank offered at low oxygen twice: the first purchase ends in dialog mode 4 with the
 * owned level still 1, and after answerPaid(true) the second ends in mode 3 with level 2 owned and
 * active and oxygen back at 1000. A long wait without fish then offers upgrade 1.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import tv.huan.sdk.pay2.jar.h;

public class UpgradeOfferTest extends GameTest {
	private void buyOfferedTank() {
		GameScreen.oxygen = 502;
		until(24, 5);
		press(OK);
		until(25, 2);
		press(OK);
		until(21, 2);
		until(25, 3);
	}

	@Test
	public void confirmPaysThroughThePayServiceAndOnlyPaidRaisesTheUpgrade() {
		toDive();
		buyOfferedTank();
		assertEquals(4, GameScreen.dialogMode);
		assertEquals(1, GameScreen.ownedLevels[2]);
		press(OK);
		until(8, 2);

		h.answerPaid(true);
		GameScreen.oxygenWarning = true;
		buyOfferedTank();
		assertEquals(3, GameScreen.dialogMode);
		assertEquals(2, GameScreen.ownedLevels[2]);
		assertEquals(2, GameScreen.activeLevels[2]);
		assertEquals(1000, GameScreen.oxygen);
		press(BACK);
		until(8, 2);

		Arrays.fill(GameScreen.fishes, null);
		until(25, 300);
		assertEquals(1, GameScreen.upgradeOffer);
	}
}
