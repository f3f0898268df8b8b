/*
 * Pins down ByteReader's big-endian reads and its behaviour at the end of the data, and how
 * ByteConverter groups bytes into shorts and ints.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class ByteReaderTest {
	@Test
	public void readsBigEndianAndStopsAtTheEnd() {
		ByteReader reader = new ByteReader(new byte[] {1, 2, 3, 4, (byte) 0x80, (byte) 0xFF, 0x41, (byte) 0xC8});
		assertEquals(0x01020304, reader.readInt());
		// char is unsigned, so the bytes 0x80 0xFF give 0x80FF with no sign extension.
		assertEquals(0x80FF, reader.readChar());

		byte[] target = new byte[5];
		assertEquals(2, reader.readBytes(target));
		assertArrayEquals(new byte[] {0x41, (byte) 0xC8, 0, 0, 0}, target);
		// readBytes copied the two remaining bytes, yet these reads still return them, so the test
		// expects readBytes not to move the read position.
		assertEquals(0x41, reader.readUnsignedByte());
		assertEquals(0xC8, reader.readUnsignedByte());
		try {
			reader.readUnsignedByte();
			fail("read past the end");
		} catch (ArrayIndexOutOfBoundsException e) {
			// expected
		}
	}

	@Test
	public void shortsAndIntsGroupBigEndianAndDropTrailingBytes() {
		// The fifth byte is dropped, and 0xFF80 is negative as a short.
		assertArrayEquals(new short[] {0x1234, (short) 0xFF80},
				ByteConverter.toShortArray(new byte[] {0x12, 0x34, (byte) 0xFF, (byte) 0x80, 0x56}));
		assertArrayEquals(new int[] {0x1234FF80},
				ByteConverter.toIntArray(new byte[] {0x12, 0x34, (byte) 0xFF, (byte) 0x80, 0x56, 0x78}));
	}
}
