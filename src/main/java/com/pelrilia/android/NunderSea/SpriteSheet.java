package com.pelrilia.android.NunderSea;

import javax.microedition.lcdui.Image;

import java.io.InputStream;

public class SpriteSheet
{
	short	offsets[][];
	short	counts[];
	short	sourceRects[];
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
		if ( sequence < 0 || sequence >= sequenceCount || frame < 0 || frame >= counts[ sequence ] )
			return -1;
		return offsets[ sequence ][ frame * 2 + 1 ];
	}
	
	// reads source rects, frames and sequences; returns the running size total
	public int load( InputStream in, String filename)
	{
		int i, j;
		
		int		totalFrames	= 0;
		int		num			= 0;
		int		num1		= 0;
		int		num2		= 0;
		int		num3		= 0;
		int		num4		= 0;
			
		num = GameScreen.readBigEndianShort(in);
		
		sourceRects = new short[num * 4];
		
		for (i = 0; i < num * 4; i++){
			sourceRects[i] = (short)GameScreen.readBigEndianShort(in);
		}
		totalFrames = num * 8;
		
		num1 = GameScreen.readBigEndianShort(in);
		frameInfo = new short[num1 * 8];
		cells = new short[num1][];
		cellCounts = new short[num1];
		
		for (i = 0; i < num1; i++) {
			GameScreen.readBigEndianShort(in);
			num2 = GameScreen.readBigEndianShort(in);
			totalFrames += 2;
			
			cells[i] = new short[num2 * 4];
			// cell array length
			cellCounts[i] = (short)(num2 * 4);
			
			for (j = 0 ; j < num2 * 4; j++)
				cells[i][j] = (short)GameScreen.readBigEndianShort(in);
			totalFrames += num2 * 4 * 2;
			for (j=0;j<8;j++)
				frameInfo[i*8+j] = (short)GameScreen.readBigEndianShort(in);
			totalFrames+= 16;
		}
		
		num3 = GameScreen.readBigEndianShort(in);
		
		totalFrames += 4;
			
		sequenceCount = (short)num3;
		counts =  new short[num3];
		offsets = new short[num3][];
		flags = new byte[num3];
		bounds = new short[num3*4];
		
		for (i = 0; i < num3; i++) {
			GameScreen.readBigEndianShort(in);
			
			num4 = GameScreen.readBigEndianShort(in);
			if (i >= num3 - 2)
				flags[i] = 15 & 0xF;
			else
				flags[i] = 15 & 0xF;
			totalFrames += 2;
			counts[i] = (short)num4;
			offsets[i] = new short[num4*2];
			
			for (j =0; j < num4 * 2; j++){
				offsets[i][j] = (short)GameScreen.readBigEndianShort(in);
			}
			
			GameScreen.readStreamByte(in);
			
			for (j=0; j< 4; j++){
				bounds[i*4+j] = (short)GameScreen.readBigEndianShort(in);
			}
					
		}
		
		if (!loaded && filename != null)
			loadImage("/" + filename + ".b");
		
		return totalFrames;
	}
	
	public void drawFrame( int x, int y, boolean horizFlip, boolean vertFlip, int frame )
	{
		short[]	cellArray = cells[frame];
		
		int imageWidth	= image.getWidth();
		int imageHeight	= image.getHeight();
		
		int cellArrayLen	= cellCounts[frame];
		
		for (int i = 0; i < cellArrayLen; i = i + 4){
			int cellsHead 	= ((cellArray[i] & 0xFF) << 2);
			
			// bit 0 mirrors x, bit 1 mirrors y, bit 2 rotates (width and height swap)
			int transform;
			transform	= (cellArray[i + 1] & 0xFFFF);
			
			int sx		= sourceRects[cellsHead] & 0xFFFF;
			int sy		= sourceRects[cellsHead + 1] & 0xFFFF;
			int width	= sourceRects[cellsHead + 2] & 0xFFFF;
			int height	= sourceRects[cellsHead + 3] & 0xFFFF;
			
			if ((sx + width) > imageWidth)
				width = imageWidth - sx;
			
			if ((sy + height) > imageHeight)
				height = imageHeight - sy;
			
			if (width <= 0 || height <= 0) 
				continue;
			
			int actualX ;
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
			int j;
			switch(transform) 
			{
			case 0:
				j = 0;
				break;
			case 1:
				j = 2;
				break;
			case 2:
				j = 1;
				break;
			case 3:
				j = 3;
				break;
			case 4:
				j = 5;
				break;
			case 5:
				j = 4;
				break;
			case 6:
				j = 7;
				break;
			case 7:
				j = 6;
				break;
			default:
				j = 0;
				break;
			}
			
			if ((actualY + actualHeight) < 0 ||  actualY >=  720)
			{
				continue;
			} else if (actualY < 0) {
				GameScreen.graphics.setClip(actualX, 0, actualWidth, actualHeight + 0 + actualY);
			} else if ((actualY + actualHeight) >  720) {
				GameScreen.graphics.setClip(actualX, actualY, actualWidth,  720 - actualY);
			} else {
				GameScreen.graphics.setClip(actualX, actualY, actualWidth, actualHeight);
			}
			GameScreen.graphics.drawRegion(image, sx, sy, width, height, j, actualX,actualY, 20);
		}
		
	}
	
	void loadImage(String filename)
	{
		try {
			image = Image.createImage(filename);
		} catch(Exception e) {
		}
		
	}
	
	
	public int getOffsetX( int seq, int frame )
	{
		if ( seq < 0 || seq >= sequenceCount || frame < 0 || frame >= counts[ seq ] )
			return -1;
		return offsets[ seq ][ frame * 2 ];
	}
}
