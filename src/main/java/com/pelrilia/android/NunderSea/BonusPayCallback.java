/*
 * Handles a payment result for the upgrade in GameScreen.upgradeOffer and works only on GameScreen
 * static state.
 */
package com.pelrilia.android.NunderSea;

import tv.huan.sdk.pay2.jar.g;

class BonusPayCallback  implements g{
	
	@Override  
	public void a(int code, String msg) {
		

		// 1 means the payment went through
		if (code ==  1)
		{

			// On success the owned level rises by one and becomes the active level, upgrades 5 and
			// 2 refill health or oxygen, and then the game saves.
			GameScreen.ownedLevels[ GameScreen.upgradeOffer ] ++;
			GameScreen.activeLevels[ GameScreen.upgradeOffer ] = GameScreen.ownedLevels[ GameScreen.upgradeOffer ];
			
			GameScreen.dialogMode = 3;
			
			if( GameScreen.upgradeOffer == 5 ) {
				GameScreen.health = 100;
			}else if( GameScreen.upgradeOffer == 2 ){
				GameScreen.oxygen = 1000;
				GameScreen.oxygenWarning = true;
			}
			GameScreen.saveGame();					

		}
		else
		{
			GameScreen.dialogMode = 4;
		}
	}
}
