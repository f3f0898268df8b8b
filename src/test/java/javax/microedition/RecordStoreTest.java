/*
 * Checks the record store against the files it writes in the application's files directory.
 * Opening "a/b" creates a count file "aSb", and each added record gets its own file "aSb_<id>".
 * Reads, rewrites and a refused add are checked against that layout. A second test checks that a
 * missing store is refused on open and reported once its file is deleted.
 */
package javax.microedition;

import static org.junit.Assert.*;

import com.pelrilia.android.NunderSea.GameRunner;
import javax.microedition.recordstore.*;
import com.quabetra.forwardlock.ResourceLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameRunner.class)
public class RecordStoreTest {
	File dir;

	@Before
	public void setUp() {
		// as from Android 7 on, which refuses world-writeable files
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		ResourceLoader.setContext(RuntimeEnvironment.getApplication());
		dir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	byte[] file(String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	@Test
	public void recordsFollowTheCountAndKeepTheirLayout() throws Exception {
		RecordStore store = RecordStore.open("a/b", true);
		assertArrayEquals(new byte[] {0}, file("aSb"));
		assertEquals(0, store.getNumRecords());

		byte[] big = new byte[258];
		big[0] = 7;
		big[257] = 9;
		// Only bytes 6 and 7 are stored (offset 1, length 2), and the first record gets id 1.
		assertEquals(1, store.addRecord(new byte[] {5, 6, 7}, 1, 2));
		assertEquals(2, store.addRecord(big, 0, 258));
		assertArrayEquals(new byte[] {2}, file("aSb"));
		assertEquals(2, RecordStore.open("a/b", false).getNumRecords());
		assertArrayEquals(new byte[] {1, 0, 0, 0, 2, 6, 7}, file("aSb_1"));
		byte[] second = file("aSb_2");
		// 263 bytes are 1 id byte, 4 big-endian length bytes and 258 data bytes; 258 is 0x102, so
		// the length reads 0,0,1,2.
		assertEquals(263, second.length);
		assertArrayEquals(new byte[] {2, 0, 0, 1, 2, 7}, java.util.Arrays.copyOf(second, 6));

		byte[] read = new byte[260];
		// The record is copied in from offset 2, so big[0] lands at read[2] and big[257] at
		// read[259].
		assertEquals(258, store.getRecord(2, read, 2));
		assertEquals(7, read[2]);
		assertEquals(9, read[259]);

		store.setRecord(1, new byte[] {1, 2, 3, 4}, 0, 4);
		assertEquals(4, store.getRecord(1, read, 0));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, java.util.Arrays.copyOf(read, 4));
		assertArrayEquals(new byte[] {2}, file("aSb"));

		// a record that can't be written is refused and the count stays
		assertTrue(new File(dir, "aSb_3").mkdir());
		assertEquals(0, store.addRecord(new byte[] {1}, 0, 1));
		assertEquals(2, store.getNumRecords());
	}

	@Test
	public void missingStoreIsRefusedOrReported() throws Exception {
		try {
			RecordStore.open("none", false);
			fail("opened a missing store");
		} catch (Exception e) {
			assertTrue(e instanceof RecordStoreNotFoundException);
		}
		// A refused open leaves no file behind.
		assertFalse(new File(dir, "none").exists());

		RecordStore store = RecordStore.open("gone", true);
		assertTrue(new File(dir, "gone").delete());
		try {
			// Once the count file is gone, counting throws instead of returning 0.
			store.getNumRecords();
			fail("counted a missing store");
		} catch (RecordStoreException e) {
			// expected
		}
	}
}
