/*
 * Plays a sequence of sprite sheets frame by frame. Each SpriteEntity is a bitmap cut into a grid
 * of equal tiles, and the class reports which tile of which bitmap to draw. setup() runs from the
 * constructor and derives the tile sizes and a default time per frame for every sheet. After
 * startAnimation(), the caller calls update() repeatedly. Each update measures wall-clock time;
 * once a frame's time plus any extra delay has passed, it computes that tile's pixel offset and
 * calls nextFrame(), which moves to the next sheet, loops back to the first, or stops.
 */
package com.galrelio.animation;

import android.graphics.Bitmap;

import java.util.Date;

public class SpriteAnimation
{
	private SpriteEntity		spriteEntities[];
	private SpriteEntity		currentSpriteEntity;
	
	private boolean		isPlaying	= false;
	private boolean		loop	= false;
	
	private int			auxPosX	= 0, auxPosY	= 0;
	private long		delta	= 0, lastTime	= 0;
	private int			currentTileX	= 0, currentTileY	= 0, currentBitmapIndex	= 0;
	private long		currentDelay	= 0;
	
	public SpriteAnimation(SpriteEntity pSpriteEntities[])
	{
		spriteEntities = pSpriteEntities;
		// The array must hold at least one entity; an empty one throws here. Playback starts on
		// the first entity.
		currentSpriteEntity = pSpriteEntities[0];
		setup();
	}
	
	protected void update()
	{
		if(isPlaying)
		{
			long timeNow = new Date().getTime();
			// A lastTime of 0 marks the first update, so that call adds nothing to delta.
			if (lastTime == 0)
			{
				lastTime = timeNow;
			}
			delta = delta + (timeNow - lastTime);
			
			int currentFrameIndex = currentSpriteEntity.getCurrentFrameIndex();
			long[] timeDelayForCurrentBitmapFrame = currentSpriteEntity.getFramesDelay();
			if(timeDelayForCurrentBitmapFrame.length > 0)
			{
				// Frame delays, when given, add an extra wait for each frame index. For example, a
				// delay of 200 on a 100 ms frame holds that frame for 300 ms.
				currentDelay = timeDelayForCurrentBitmapFrame[currentFrameIndex];
			}
			
			boolean hasFrameTimeSpecified = currentSpriteEntity.getSpecificFrameTime().length > 0;
			
			// A per-frame time, when given, replaces the shared time per frame for the frame at
			// this index.
			boolean shouldCrop = hasFrameTimeSpecified ? 
				delta >= currentSpriteEntity.getSpecificFrameTime()[currentFrameIndex] + currentDelay :
				delta >= currentSpriteEntity.getTimePerFrame() + currentDelay;
			if (shouldCrop)
			{
				// delta restarts at 0, so any time past the threshold is not carried into the next
				// frame.
				delta = 0;
				currentDelay = 0;
				
				// Ignored indices are skipped by advancing the frame, walking the list once in
				// order. A run of ignored indices is therefore skipped in full only if it is
				// listed in ascending order: {3,4} skips both 3 and 4, but {4,3} stops on 4.
				int[] ignoreTheseTiles = currentSpriteEntity.getIgnoreTheseTiles();
				for(int i = 0; i < ignoreTheseTiles.length; i++)
				{
					if(currentFrameIndex == ignoreTheseTiles[i])
					{
						nextFrame();
						currentFrameIndex = currentSpriteEntity.getCurrentFrameIndex();
					}
				}
				
				// Column is index mod columns and row is index div columns, e.g. with 4 columns,
				// index 4 is row 1, also when an ignored tile before it was skipped.
				auxPosX = currentFrameIndex % currentSpriteEntity.getColumns();
				auxPosY = currentFrameIndex / currentSpriteEntity.getColumns();
				
				currentTileX = auxPosX * currentSpriteEntity.getTileWidth();
				currentTileY = auxPosY * currentSpriteEntity.getTileHeight();
				// The tile comes from the index before it is advanced, so getCurrentFrameIndex
				// afterwards points at the next frame to show, not the one being drawn.
				nextFrame();
				
			}
			lastTime = new Date().getTime();
		}
	}
	
	private void nextFrame()
	{
		int currentFrame = currentSpriteEntity.getCurrentFrameIndex();
		currentFrame++;
		currentSpriteEntity.setCurrentFrameIndex(currentFrame);
		
		// At the end of a sheet, playback continues with the next sheet from tile 0. After the
		// last sheet it either restarts at the first sheet or stops; when it stops, the frame
		// index stays at the end.
		if(currentFrame >= currentSpriteEntity.getTotalBitmapFrames())
		{
			if(currentBitmapIndex < spriteEntities.length - 1)
			{
				auxPosX = auxPosY = currentTileX = currentTileY = 0;
				currentBitmapIndex++;
				currentSpriteEntity = spriteEntities[currentBitmapIndex];
				currentSpriteEntity.setCurrentFrameIndex(0);
			}
			else // Last animation complete.
			{
				if(loop)
				{
					auxPosX = auxPosY = currentTileX = currentTileY = currentBitmapIndex = 0;
					currentSpriteEntity = spriteEntities[0];
					currentSpriteEntity.setCurrentFrameIndex(0);
					// This finalDelay lasts into the next update only when the first sheet has no
					// per-frame delays; otherwise update overwrites currentDelay from those
					// delays.
					currentDelay = currentSpriteEntity.getFinalDelay();
				}
				else
				{
					stopAnimation();
				}
			}
		}
	}
	
	protected long getTimePerFrame(){
		return currentSpriteEntity.getTimePerFrame();
	}
	
	private void setup()
	{
		for(int i = 0; i < spriteEntities.length; i++)
		{
			int bitmapWidth = spriteEntities[i].getBitmap().getWidth();
			int bitmapHeight = spriteEntities[i].getBitmap().getHeight();
			// Integer division: a 512-pixel-wide bitmap with 4 columns gives 128-pixel tiles, and
			// zero columns or lines throws ArithmeticException.
			spriteEntities[i].setTileWidth(bitmapWidth / spriteEntities[i].getColumns());
			spriteEntities[i].setTileHeight(bitmapHeight / spriteEntities[i].getLines());
			
			long duration = spriteEntities[i].getTotalDuration();
			int totalBitmapFrames = spriteEntities[i].getTotalBitmapFrames();
			// For example, 1000 ms over 3 frames gives 333 ms per frame, with the remainder
			// dropped; zero frames throws ArithmeticException.
			spriteEntities[i].setTimePerFrame(duration / totalBitmapFrames);
		}
	}
	
	protected Bitmap getCurrentBitmap()
	{
		return currentSpriteEntity.getBitmap();
	}
	
	protected int getBitmapFrames()
	{
		return currentSpriteEntity.getTotalBitmapFrames();
	}
	
	protected int getTotalBitmapsFrames()
	{
		// Sums the frames of all sheets, so sheets of 8 and 4 frames give 12, while
		// getBitmapFrames counts only the current sheet.
		int totalFrames = 0;
		for (SpriteEntity spriteEntity : spriteEntities)
		{
			totalFrames = totalFrames + spriteEntity.getTotalBitmapFrames();
		}
		return totalFrames;
	}
	
	protected int getCurrentFrameIndex()
	{
		return currentSpriteEntity.getCurrentFrameIndex();
	}
	
	public int getCurrentTileX()
	{
		return currentTileX;
	}
	
	public int getCurrentTileY()
	{
		return  currentTileY;
	}
	
	public int getCurrentTileWidth()
	{
		return currentSpriteEntity.getTileWidth();
	}
	
	public int getCurrentTileHeight()
	{
		return currentSpriteEntity.getTileHeight();
	}
	
	public void setLoop(boolean pLoop)
	{
		loop = pLoop;
	}
	
	public boolean hasLoop()
	{
		return loop;
	}
	
	public void startAnimation()
	{
		isPlaying = true;
	}
	
	private void stopAnimation()
	{
		isPlaying = false;
	}
	
	public boolean isPlaying()
	{
		return isPlaying;
	}
	
}
