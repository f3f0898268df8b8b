package com.pelrilia.android.NunderSea;

import tv.huan.sdk.pay2.jar.g;

class PayCallback  implements g{
	
	@Override  
	public void a(int code, String msg) {

		// 1 means the payment went through
		if (code ==  1)
		{
			GameScreen.itemCounts[ GameScreen.purchaseIndex ] ++;
			GameScreen.shownItemCounts[ GameScreen.purchaseIndex ] = GameScreen.itemCounts[ GameScreen.purchaseIndex ];
			
			GameScreen.nProduceIndex = 3;
			
			GameScreen.saveRecord();				
		}
		else
		{
			GameScreen.nProduceIndex = 4;
		}
	}


}
