package com.pelrilia.android.NunderSea;

public class ByteConverter {
	/**
	 * Pairs bytes big-endian, so {0x12,0x34,0x56} gives {0x1234}. A trailing odd byte is dropped.
	 */
	public static short[] toShortArray(byte arr[]) {
		short result[] = new short[arr.length >> 1];
		for (int i = 0; i < arr.length - 1; i += 2)
			result[i >> 1] = (short) (((arr[i] & 0xFF) << 8) | (arr[i+1] & 0xFF));
		return result;
	}
	
	/**
	 * Groups four bytes big-endian per int. One to three trailing bytes are dropped.
	 */
	public static int[] toIntArray(byte arr[]) {
		int result[] = new int[arr.length >> 2];
		for (int i = 0; i < arr.length - 3; i += 4)
			result[i >> 2] =
			((arr[i] & 0xFF) << 24) |
			((arr[i+1] & 0xFF) << 16) |
			((arr[i+2] & 0xFF) << 8) |
			((arr[i+3] & 0xFF));
		
		return result;
	}
}
