package com.pelrilia.android.NunderSea;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher: shows the title, then starts the game through SplashStarter after a short delay.
 */
public class Splash extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new SplashHandler(this).postDelayed(new SplashStarter(this), 1500);
	}
}
