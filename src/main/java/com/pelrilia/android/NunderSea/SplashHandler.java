/*
 * Android Handler subclass that holds a fixed reference to a Splash.
 */
package com.pelrilia.android.NunderSea;

import android.os.Handler;

class SplashHandler extends Handler {
	final Splash splash;
	SplashHandler(Splash _splash) {
		splash = _splash;
	}
}
