/*
 * Draws single characters from a bitmap font. parse reads a glyph size, a symbol table and a block
 * of row words, and drawChar finds a symbol's first row and paints each set bit as a
 * one-pixel-high rectangle. Call parse or loadFromStream before drawing, because until the whole
 * row block has been read drawChar returns without drawing.
 */
package com.pelrilia.android.NunderSea;

import javax.microedition.lcdui.Graphics;

import java.io.IOException;
import java.io.InputStream;

class BitmapFont {
	int size;
	char[] symbols;
	boolean shortMode;
	int bitWidth;
	short[] shortData;
	int[] intData;
	boolean hasData;
	
	int[] cache;
	boolean cacheEnabled = false;
	
	/**
	 * Returns the glyph's first row index, which is symbol position times size, so with size 12
	 * the third symbol (index 2) starts at row 24. Returns -1 for an unknown char.
	 */
	private int indexOf(char chr) {
		for (int i = 0; i < symbols.length; ++i) {
			if (symbols[i] == chr)
				return (i > 0 ? i * size : i);
		}
		return -1;
	}
	
	/**
	 * Bit 0 is the leftmost pixel, and each run of set bits becomes one fillRect. A run that
	 * reaches the top bit is flushed inside the loop because no clear bit follows it.
	 */
	private void drawRun(Graphics gr, int row, int x, int y) {
		int runCounter = 0;
		int runStart = 0;
		for (int i = 0; i < bitWidth; ++i) {
			if ((row & (1 << i)) != 0) {
				if (runCounter++ == 0)
					runStart = i;
				if (i >= bitWidth - 1)
					gr.fillRect(x + runStart, y, runCounter, 1);
			} else if (runCounter > 0) {
				gr.fillRect(x + runStart, y, runCounter, 1);
				runCounter = 0;
			}
		}
	}
	
	private void drawRow(Graphics gr, int rowIdx, int x, int y) {
		for (int i = rowIdx; i < rowIdx + size; ++i) {
			int row = (shortMode ? shortData[i] : intData[i]);
			drawRun(gr, row, x, y++);
		}
	}
	
	public int getSize() {
		return size;
	}
	
	public void loadFromStream(InputStream is) throws IOException {
		byte data[] = new byte[is.available()];
		is.read(data);
		parse(data);
	}
	
	public void draw(Graphics gr, char chr, int x, int y) {
		drawChar(gr, chr, x, y, 0, 0);
	}
	
	public void drawChar(Graphics gr, char chr, int x, int y, int fontWidth, int outlineColor) {
		if (!hasData)
			return;
		
		int rowStart = indexOf(chr);
		if (rowStart >= 0) {
			try {
				drawRow(gr, rowStart, x, y);
			} catch (Exception e) {
				// Catch any out-of-bound exceptions
			}
		}
	}
	
	public void parse(byte data[]) {
		ByteReader reader = new ByteReader(data);
		size = reader.readInt();
		int numSymbols = reader.readInt();
		symbols = new char[numSymbols];
		for (int i = 0; i < numSymbols; ++i)
			symbols[i] = reader.readChar();
		
		// Sizes up to 16 fit one 16-bit word per row, and larger sizes use 32-bit words.
		shortMode = size <= 16;
		bitWidth = shortMode ? 16 : 32;
		// The row block holds symbols × size rows of 2 or 4 bytes, so 3 symbols of size 12 need 72
		// bytes.
		data = new byte[numSymbols * size * (shortMode ? 2 : 4)];
		hasData = reader.readBytes(data) == data.length;
		reader.close();
		
		if (shortMode)
			shortData = ByteConverter.toShortArray(data);
		else
			intData = ByteConverter.toIntArray(data);
		
		if (cacheEnabled)
			cache = new int[size * size];
	}

}
