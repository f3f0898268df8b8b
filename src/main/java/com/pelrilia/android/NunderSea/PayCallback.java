/*
 * Handles a payment result for the item at GameScreen.selectedIndex: success raises and activates
 * its owned level, sets dialog mode 3 and saves, and failure sets mode 4.
 */
package com.pelrilia.android.NunderSea;

import tv.huan.sdk.pay2.jar.g;

class PayCallback  implements g{
	
	@Override  
	public void a(int code, String msg) {

		// 1 means the payment went through
		if (code ==  1)
		{
			GameScreen.ownedLevels[ GameScreen.selectedIndex ] ++;
			GameScreen.activeLevels[ GameScreen.selectedIndex ] = GameScreen.ownedLevels[ GameScreen.selectedIndex ];
			
			GameScreen.dialogMode = 3;
			
			GameScreen.saveGame();				
		}
		else
		{
			GameScreen.dialogMode = 4;
		}
	}


}
