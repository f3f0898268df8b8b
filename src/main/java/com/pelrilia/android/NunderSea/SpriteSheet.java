/*
 * Reads a sprite sheet from a stream of big-endian shorts and draws its frames with per-cell flips
 * and rotations. load must run first: it fills the source rectangle table, the per-frame cell
 * lists and the per-sequence offset tables, and it loads the image unless loaded is set or
 * filename is null. drawFrame resolves each cell to a rectangle, folds the caller's flips into the
 * cell transform, and draws through GameScreen.graphics clipped to a band 720 pixels high.
 */
package com.pelrilia.android.NunderSea;

import javax.microedition.lcdui.Image;

import java.io.InputStream;

public class SpriteSheet
{
	/**
	 * Per sequence, an x,y offset pair for each frame, so offsets[s] holds 2 * counts[s] shorts.
	 */
	short	offsets[][];
	short	counts[];
	/**
	 * Four shorts per rectangle: x, y, width and height within the image.
	 */
	short	sourceRects[];
	/**
	 * Per frame, four shorts per cell: rectangle index in the low byte, transform bits, x offset
	 * and y offset.
	 */
	short	cells[][];
	short	cellCounts[];
	short	frameInfo[];
	boolean	loaded;
	Image	image;
	byte	flags[];	
	short	bounds[];
	short	sequenceCount;
	int		currentIndex = -1;

	public int getOffsetY( int sequence, int frame )
	{
		// Before load, sequenceCount is 0, so every call returns -1.
		if ( sequence < 0 || sequence >= sequenceCount || frame < 0 || frame >= counts[ sequence ] )
			return -1;
		return offsets[ sequence ][ frame * 2 + 1 ];
	}
	
	// reads source rects, frames and sequences; returns the running size total
	public int load( InputStream in, String filename)
	{
		int i, j;
		
		int		byteCount		= 0;
		int		rectCount		= 0;
		int		frameCount		= 0;
		int		cellCount		= 0;
		int		sequences		= 0;
		int		sequenceLength	= 0;
			
		rectCount = GameScreen.readBigEndianShort(in);
		
		sourceRects = new short[rectCount * 4];
		
		for (i = 0; i < rectCount * 4; i++){
			sourceRects[i] = (short)GameScreen.readBigEndianShort(in);
		}
		// A frame with 3 cells later adds 2 + 24 + 16 = 42 to this running total.
		byteCount = rectCount * 8;
		
		frameCount = GameScreen.readBigEndianShort(in);
		frameInfo = new short[frameCount * 8];
		cells = new short[frameCount][];
		cellCounts = new short[frameCount];
		
		for (i = 0; i < frameCount; i++) {
			// The first short of each frame record is read and discarded so the stream stays
			// aligned.
			GameScreen.readBigEndianShort(in);
			cellCount = GameScreen.readBigEndianShort(in);
			byteCount += 2;
			
			cells[i] = new short[cellCount * 4];
			// cell array length
			cellCounts[i] = (short)(cellCount * 4);
			
			for (j = 0 ; j < cellCount * 4; j++)
				cells[i][j] = (short)GameScreen.readBigEndianShort(in);
			byteCount += cellCount * 4 * 2;
			for (j=0;j<8;j++)
				frameInfo[i*8+j] = (short)GameScreen.readBigEndianShort(in);
			byteCount+= 16;
		}
		
		sequences = GameScreen.readBigEndianShort(in);
		
		byteCount += 4;
			
		sequenceCount = (short)sequences;
		counts =  new short[sequences];
		offsets = new short[sequences][];
		flags = new byte[sequences];
		bounds = new short[sequences*4];
		
		for (i = 0; i < sequences; i++) {
			GameScreen.readBigEndianShort(in);
			
			sequenceLength = GameScreen.readBigEndianShort(in);
			// Every sequence gets flag 15 whatever the stream holds.
			flags[i] = 15;
			byteCount += 2;
			counts[i] = (short)sequenceLength;
			offsets[i] = new short[sequenceLength*2];
			
			for (j =0; j < sequenceLength * 2; j++){
				offsets[i][j] = (short)GameScreen.readBigEndianShort(in);
			}
			
			// One byte between the offsets and the four bound shorts is skipped.
			GameScreen.readStreamByte(in);
			
			for (j=0; j< 4; j++){
				bounds[i*4+j] = (short)GameScreen.readBigEndianShort(in);
			}
					
		}
		
		if (!loaded && filename != null)
			loadImage("/" + filename + ".b");
		
		return byteCount;
	}
	
	public void drawFrame( int x, int y, boolean horizFlip, boolean vertFlip, int frame )
	{
		// frame is not range-checked and must be below the frame count read by load.
		short[]	cellArray = cells[frame];
		
		int imageWidth	= image.getWidth();
		int imageHeight	= image.getHeight();
		
		int cellArrayLen	= cellCounts[frame];
		
		for (int i = 0; i < cellArrayLen; i = i + 4){
			// The shift turns a rectangle index into a sourceRects position, so index 3 reads
			// entries 12 to 15.
			int cellsHead 	= ((cellArray[i] & 0xFF) << 2);
			
			// bit 0 mirrors x, bit 1 mirrors y, bit 2 rotates (width and height swap)
			int transform = cellArray[i + 1] & 0xFFFF;
			
			int sx		= sourceRects[cellsHead] & 0xFFFF;
			int sy		= sourceRects[cellsHead + 1] & 0xFFFF;
			int width	= sourceRects[cellsHead + 2] & 0xFFFF;
			int height	= sourceRects[cellsHead + 3] & 0xFFFF;
			
			// Rectangles that run past the image edge are trimmed, and those left empty are
			// skipped.
			if ((sx + width) > imageWidth)
				width = imageWidth - sx;
			
			if ((sy + height) > imageHeight)
				height = imageHeight - sy;
			
			if (width <= 0 || height <= 0) 
				continue;
			
			int actualX ;
			// A flip mirrors the cell offset around the anchor and toggles transform bit 0 for
			// horizontal or bit 1 for vertical.
			if (horizFlip) {
				actualX		= x - cellArray[i + 2];
				transform ^= 1;
			} else {
				actualX	 	= x + cellArray[i + 2];
			}
			
			int actualY ;
			if (vertFlip) {
				actualY 	= y - cellArray[i + 3];
				transform ^= 2;
			} else {
				actualY		= y + cellArray[i + 3];
			}
			
			
			int actualWidth = width;
			int actualHeight = height;
			
			
			// Rotation swaps the drawn size, so a 10x20 rectangle with transform 4 moves left by
			// 20 and draws 20 wide and 10 tall.
			if ((transform & 4) != 0) {
				if (( transform & 1 ) == 0)
					actualX -= height;
				
				if ((transform & 2) != 0)
					actualY -= width;
				
				actualWidth = height;
				actualHeight = width;
			} else {					
				if (( transform & 1 ) != 0)
					actualX -= width;
				
				if ((transform & 2) != 0)
					actualY -= height;
				
				actualWidth = width;
				actualHeight = height;
			}
			
			// transform code for the draw call
			int drawTransform;
			// Bit 0 alone maps to Sprite.TRANS_MIRROR (2), bit 1 alone to TRANS_MIRROR_ROT180 (1),
			// and values above 7 draw untransformed.
			switch(transform) 
			{
			case 0:
				drawTransform = 0;
				break;
			case 1:
				drawTransform = 2;
				break;
			case 2:
				drawTransform = 1;
				break;
			case 3:
				drawTransform = 3;
				break;
			case 4:
				drawTransform = 5;
				break;
			case 5:
				drawTransform = 4;
				break;
			case 6:
				drawTransform = 7;
				break;
			case 7:
				drawTransform = 6;
				break;
			default:
				drawTransform = 0;
				break;
			}
			
			// A cell at actualY -5 with height 20 is clipped to y 0 with height 15.
			if ((actualY + actualHeight) < 0 ||  actualY >=  720)
			{
				continue;
			} else if (actualY < 0) {
				GameScreen.graphics.setClip(actualX, 0, actualWidth, actualHeight + actualY);
			} else if ((actualY + actualHeight) >  720) {
				GameScreen.graphics.setClip(actualX, actualY, actualWidth,  720 - actualY);
			} else {
				GameScreen.graphics.setClip(actualX, actualY, actualWidth, actualHeight);
			}
			// Anchor 20 is TOP | LEFT, so actualX and actualY give the top-left corner of the
			// transformed region.
			GameScreen.graphics.drawRegion(image, sx, sy, width, height, drawTransform, actualX,actualY, 20);
		}
		
	}
	
	void loadImage(String filename)
	{
		// Exceptions from createImage are dropped, which leaves image unchanged.
		try {
			image = Image.createImage(filename);
		} catch(Exception e) {
		}
		
	}
	
	
	/**
	 * Returns the x half of the frame's offset pair, with the same -1 rule as getOffsetY.
	 */
	public int getOffsetX( int seq, int frame )
	{
		if ( seq < 0 || seq >= sequenceCount || frame < 0 || frame >= counts[ seq ] )
			return -1;
		return offsets[ seq ][ frame * 2 ];
	}
}
