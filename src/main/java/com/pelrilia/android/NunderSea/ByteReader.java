/*
 * Reads big-endian ints and chars in sequence from a byte array, advancing one shared position,
 * while readBytes copies from the current position without moving it.
 */
package com.pelrilia.android.NunderSea;

public class ByteReader {
	
	byte[] data;
	int position;
	
	public ByteReader(byte[] _data) {
		data = _data;
		position = 0;
	}
	
	public int readUnsignedByte() {
		return data[position++] & 0xFF;
	}
	
	public int readBytes(byte data[]) {
		// At most the remaining bytes are copied, so a return value below the buffer length
		// signals short input.
		int copyCount = Math.min(data.length, this.data.length - position);
		System.arraycopy(this.data, position, data, 0, copyCount);
		return copyCount;
	}
	
	public int readInt() {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		int b3 = readUnsignedByte();
		int b4 = readUnsignedByte();
		return ((b1 << 24) | (b2 << 16) | (b3 << 8) | b4);
	}
	
	public char readChar() {
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		return (char) ((b1 << 8) | b2);
	}
	
	public void close() {
		data = null;
	}

}
