package com.pelrilia.android.NunderSea;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the device's part under Robolectric. It launches Splash, follows its intent to
 * the game, draws the game view at 1280x720 whenever the game's thread asks for a frame, presses
 * the keys of the script given by -Dkeys and writes the screenshots it asks for to -Dshots.
 *
 * Script: one command a line, # starts a comment. A key name (LEFT RIGHT UP DOWN OK ENTER BACK
 * 0..9) presses that key and holds it for the frames that follow it (default 1); WAIT n lets n
 * frames pass; SHOT name saves the screen as name.png.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	private static final String[] KEY_NAMES = {"UP", "DOWN", "LEFT", "RIGHT", "OK", "ENTER", "BACK"};
	private static final int[] KEY_CODES = {19, 20, 21, 22, 23, 66, 4};

	private JJSeedUnderSea game;
	private View view;
	private final Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

	@Test
	public void run() throws Exception {
		List<String> script = Files.readAllLines(new File(System.getProperty("keys", "examples/dive.keys")).toPath());
		File shots = new File(System.getProperty("shots", "target/shots"));
		shots.mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent started = shadowOf(splash).getNextStartedActivity();
		game = Robolectric.buildActivity(JJSeedUnderSea.class, started).setup().get();
		view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1280, 720);

		for (String line : script) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			int count = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : 1;
			if (words[0].equals("SHOT")) {
				File file = new File(shots, words[1] + ".png");
				try (FileOutputStream out = new FileOutputStream(file)) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screen " + GameScreen.screen + " -> " + file.getAbsolutePath());
			} else if (words[0].equals("WAIT")) {
				frames(count);
			} else {
				int code = keyCode(words[0]);
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				frames(count);
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
			if (game.isFinishing()) {
				System.out.println("the game has ended");
				break;
			}
		}
		System.out.println("screenshots in " + shots.getAbsolutePath());
	}

	private static int keyCode(String name) {
		if (name.matches("\\d"))
			return KeyEvent.KEYCODE_NUMPAD_0 + Integer.parseInt(name);
		for (int i = 0; i < KEY_NAMES.length; i++)
			if (KEY_NAMES[i].equals(name))
				return KEY_CODES[i];
		throw new IllegalArgumentException("unknown key " + name);
	}

	// Draws each frame when the game's thread asks for it, as the screen would.
	private void frames(int count) throws InterruptedException {
		for (int i = 0; i < count && !game.isFinishing(); i++) {
			long deadline = System.currentTimeMillis() + 2000;
			while (GameScreen.frameDone && System.currentTimeMillis() < deadline)
				Thread.sleep(2);
			view.draw(new Canvas(screen));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
