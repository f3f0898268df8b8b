/*
 * Runnable that starts JJSeedUnderSea from the given Splash activity and then finishes that
 * Splash.
 */
package com.pelrilia.android.NunderSea;

import android.content.Intent;

class SplashStarter
	implements Runnable {
	final Splash splash;
	SplashStarter(Splash _splash) {
		splash = _splash;
	}
	@Override
	public void run() {
		Intent i = new Intent(splash, JJSeedUnderSea.class);
		splash.startActivity(i);
		splash.finish();
	}
}
