/*
 * Checks MediaSoundPlayer through SoundPlayerFactory: a stream is copied into the app's files
 * folder under a name built from its hash code, SndDmp42.tmp here. Players of streams with the
 * same hash share that file, which goes only when the last of them is finalized, and play, stop
 * and the loop count drive a shadowed MediaPlayer.
 */
package javax.microedition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.pelrilia.android.NunderSea.GameRunner;
import javax.microedition.sound.*;
import com.quabetra.forwardlock.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(GameRunner.class)
public class MediaSoundPlayerTest {
	/** A stream with a fixed hash code, so the temp file name is known. */
	static class Stream extends ByteArrayInputStream {
		Stream(String data) {
			super(data.getBytes());
		}

		@Override
		public int hashCode() {
			return 42;
		}
	}

	/** The playback player, which play() builds and stop() pauses. */
	static MediaPlayer player(MediaSoundPlayer sound) throws Exception {
		java.lang.reflect.Field field = MediaSoundPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(sound);
	}

	@Before
	public void setUp() {
		// as from Android 7 on, which refuses world-writeable files
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		ResourceLoader.setContext(RuntimeEnvironment.getApplication());
		// Every source gets shadow media info of 10 000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
	}

	@Test
	public void streamIsCopiedOnceToTheTempFile() throws Exception {
		// An empty stream yields no player.
		assertNull(SoundPlayerFactory.createPlayer(new Stream(""), "audio/midi"));

		SoundPlayer first = SoundPlayerFactory.createPlayer(new Stream("abc"), "audio/midi");
		File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SndDmp42.tmp");
		assertEquals("abc", new String(Files.readAllBytes(temp.toPath())));

		Stream other = new Stream("zz");
		SoundPlayer second = SoundPlayerFactory.createPlayer(other, "audio/midi");
		assertEquals("abc", new String(Files.readAllBytes(temp.toPath())));
		// The second stream also hashes to 42, so the file keeps its bytes and this stream is left
		// unread, its 2 bytes still available.
		assertEquals(2, other.available());

		// the shared file goes with the last player that uses it
		java.lang.reflect.Method finalize = MediaSoundPlayer.class.getDeclaredMethod("finalize");
		finalize.setAccessible(true);
		// finalize is called by reflection, as the garbage collector would.
		finalize.invoke(first);
		assertTrue(temp.exists());
		finalize.invoke(second);
		assertFalse(temp.exists());

		// a folder in the temp file's place: no sound, but no crash
		assertTrue(temp.mkdir());
		SoundPlayer blocked = SoundPlayerFactory.createPlayer(new Stream("abc"), "audio/midi");
		blocked.play();
		// With a folder in the file's place the player is still created, and play leaves it in
		// state 500, as before any play.
		assertEquals(500, blocked.getState());
	}

	@Test
	public void playStartsOnceAndLoopsAsCounted() throws Exception {
		MediaSoundPlayer sound = (MediaSoundPlayer) SoundPlayerFactory.createPlayer(new Stream("abc"), "audio/midi");
		assertEquals(500, sound.getState());
		sound.setLoopCount(2);
		sound.play();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer first = player(sound);
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		assertEquals(400, sound.getState());

		sound.play();
		// A second play while playing keeps the same MediaPlayer.
		assertSame(first, player(sound));

		sound.stop();
		assertFalse(first.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// stop ends the shadow player and returns to state 500, so the next play builds a new
		// MediaPlayer.
		assertEquals(500, sound.getState());

		sound.setLoopCount(3);
		// Only the last loop count holds: 1 after 3 plays without looping, and 0 after 2 also
		// turns looping off.
		sound.setLoopCount(1);
		sound.play();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, player(sound));
		assertTrue(player(sound).isPlaying());
		assertFalse(player(sound).isLooping());
		sound.stop();
		sound.setLoopCount(2);
		sound.setLoopCount(0);
		assertFalse(sound.isLooping());
	}
}
