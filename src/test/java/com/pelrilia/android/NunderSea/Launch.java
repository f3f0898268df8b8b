package com.pelrilia.android.NunderSea;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the device's part under Robolectric. It launches Splash, follows its intent to
 * the game, draws the game view at 1280x720 whenever the game's thread asks for a frame, presses
 * the keys of the script given by -Dkeys and writes the screenshots it asks for to -Dshots.
 *
 * Script: one command a line, # starts a comment. A key name (LEFT RIGHT UP DOWN OK ENTER BACK
 * 0..9) presses that key and holds it for the frames that follow it (default 1); WAIT n lets n
 * frames pass; SHOT name saves the screen as name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends GameTest {
	private static final String[] KEY_NAMES = {"UP", "DOWN", "LEFT", "RIGHT", "OK", "ENTER", "BACK"};
	private static final int[] KEY_CODES = {UP, DOWN, LEFT, RIGHT, OK, 66, BACK};

	@Test
	public void run() throws Exception {
		List<String> script = Files.readAllLines(new File(System.getProperty("keys", "examples/dive.keys")).toPath());
		File shots = new File(System.getProperty("shots", "target/shots"));
		shots.mkdirs();
		launch();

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
				hold(keyCode(words[0]), count);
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

	// Draws each frame when the game's thread asks for it, at the game's own pace.
	@Override
	protected void frame() {
		if (game.isFinishing())
			return;
		long deadline = System.currentTimeMillis() + 2000;
		try {
			while (GameScreen.frameDone && System.currentTimeMillis() < deadline)
				Thread.sleep(2);
		} catch (InterruptedException e) {
			return;
		}
		super.frame();
	}
}
