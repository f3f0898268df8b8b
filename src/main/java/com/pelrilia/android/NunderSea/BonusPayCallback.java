package com.pelrilia.android.NunderSea;

import tv.huan.sdk.pay2.jar.g;

class BonusPayCallback  implements g{
	
	@Override  
	public void a(int message, String msg) {
		

		// 1 means the payment went through
		if (message ==  1)
		{

			GameScreen.itemCounts[ GameScreen.bonusPurchaseIndex ] ++;
			GameScreen.shownItemCounts[ GameScreen.bonusPurchaseIndex ] = GameScreen.itemCounts[ GameScreen.bonusPurchaseIndex ];
			
			GameScreen.nProduceIndex = 3;
			
			if( GameScreen.bonusPurchaseIndex == 5 ) {
				GameScreen.bonusCharge = 100;
			}else if( GameScreen.bonusPurchaseIndex == 2 ){
				GameScreen.bonusTimer = 1000;
				GameScreen.bonusTimerOn = true;
			}
			GameScreen.saveRecord();					

		}
		else
		{
			GameScreen.nProduceIndex = 4;
		}
	}
}
