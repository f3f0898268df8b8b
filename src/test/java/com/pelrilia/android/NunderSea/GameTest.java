package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.sound.MediaSoundPlayer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part: launches Splash, follows it to the game, lays the game view out at 1280x720,
 * draws its frames and presses its keys.
 */
@RunWith(GameRunner.class)
public abstract class GameTest {
	static final int UP = 19, DOWN = 20, LEFT = 21, RIGHT = 22, OK = 23, BACK = 4;

	protected JJSeedUnderSea game;
	protected View view;
	protected final Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

	protected void launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent started = shadowOf(splash).getNextStartedActivity();
		game = Robolectric.buildActivity(JJSeedUnderSea.class, started).setup().get();
		view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1280, 720);
	}

	/** Draws one frame, as the screen does when the game's thread asks for it. */
	protected void frame() {
		view.draw(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++)
			frame();
	}

	/** Presses the key, holds it for the given frames and lets it go. */
	protected void hold(int keyCode, int count) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(count);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	protected void press(int keyCode) {
		hold(keyCode, 1);
	}

	/** Runs frames until the game shows the screen, and fails if it doesn't within the limit. */
	protected void until(int wanted, int limit) {
		for (int i = 0; i < limit && GameScreen.screen != wanted; i++)
			frame();
		assertEquals(wanted, GameScreen.screen);
	}

	protected void toMainMenu() {
		launch();
		until(2, 40);
	}

	/** From the main menu's start through loading, the intro and the dive help into the dive. */
	protected void toDive() {
		toMainMenu();
		press(OK);
		until(16, 80);
		press(OK);
		until(20, 5);
		press(OK);
		until(8, 5);
	}

	/** Dives, then swims the diver up to the boat, which opens the upgrade menu. */
	protected void toBoat() {
		toDive();
		GameScreen.player.setPosition(640, 100);
		until(7, 3);
	}

	/** Whether the media player of sound 0 (menu) or 1 (game) plays. */
	protected static boolean playing(int index) throws Exception {
		Field players = GameScreen.class.getDeclaredField("soundPlayers");
		players.setAccessible(true);
		Field player = MediaSoundPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer media = (MediaPlayer) player.get(((Object[]) players.get(null))[index]);
		return media != null && media.isPlaying();
	}
}
