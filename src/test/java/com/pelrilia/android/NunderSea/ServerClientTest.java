/*
 * split gives one slot per separator plus one: the slot after a trailing separator, and the only
 * slot of an empty string, stay null, while adjacent separators give an empty string.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class ServerClientTest {
	@Test
	public void splitGivesOneSlotPerSeparatorPlusOne() {
		assertArrayEquals(new String[] {"a", "b", null}, ServerClient.split("a#b#", '#'));
		assertArrayEquals(new String[] {"a", "", "b"}, ServerClient.split("a##b", '#'));
		assertArrayEquals(new String[] {null}, ServerClient.split("", '#'));
		assertArrayEquals(new String[] {"ok", "12"}, ServerClient.split("ok#12", '#'));
	}
}
