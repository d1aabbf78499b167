/*
 * Holds the description of one sprite-sheet animation: the bitmap, the grid of tiles in it, a
 * frame counter and several timing values, each reached through a plain getter and setter. No
 * field is checked against or derived from another, so keeping columns, lines, tile sizes and
 * frame count consistent with the bitmap is left to whoever fills the object.
 */
package com.galrelio.animation;

import android.graphics.Bitmap;

public class SpriteEntity {
	private Bitmap bitmap;

	private int totalBitmapFrames;
	private int currentFrameIndex;

	private int columns;
	private int lines;
	private int tileWidth;
	private int tileHeight;

	private long timePerFrame;
	private long totalDuration;

	private long finalDelay;

	/**
	 * The three array fields start as empty arrays, so an object built with the no-argument
	 * constructor hands callers zero-length arrays rather than null.
	 */
	private long[] framesDelay = new long[0];
	private int[] ignoreTheseTiles = new int[0];
	private int[] specificFrameTime = new int[0];

	public SpriteEntity() {
		super();
	}

	/**
	 * Stores every argument in its field as given. The arrays are kept by reference, not copied,
	 * and a null array argument replaces the empty default with null.
	 */
	public SpriteEntity(Bitmap bitmap,
						int totalBitmapFrames,
						int currentFrameIndex,
						int columns,
						int lines,
						int tileWidth,
						int tileHeight,
						long timePerFrame,
						long totalDuration,
						long finalDelay,
						long[] framesDelay,
						int[] ignoreTheseTiles,
						int[] specificFrameTime) {
		super();
		this.bitmap = bitmap;
		this.totalBitmapFrames = totalBitmapFrames;
		this.currentFrameIndex = currentFrameIndex;
		this.columns = columns;
		this.lines = lines;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.timePerFrame = timePerFrame;
		this.totalDuration = totalDuration;
		this.finalDelay = finalDelay;
		this.framesDelay = framesDelay;
		this.ignoreTheseTiles = ignoreTheseTiles;
		this.specificFrameTime = specificFrameTime;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getTotalBitmapFrames() {
		return totalBitmapFrames;
	}

	public void setTotalBitmapFrames(int totalBitmapFrames) {
		this.totalBitmapFrames = totalBitmapFrames;
	}

	public int getCurrentFrameIndex() {
		return currentFrameIndex;
	}

	public void setCurrentFrameIndex(int currentFrameIndex) {
		this.currentFrameIndex = currentFrameIndex;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	public long getTimePerFrame() {
		return timePerFrame;
	}

	public void setTimePerFrame(long timePerFrame) {
		this.timePerFrame = timePerFrame;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public long getFinalDelay() {
		return finalDelay;
	}

	public void setFinalDelay(long finalDelay) {
		this.finalDelay = finalDelay;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this entity's data. The same
	 * holds for the other two array getters and for the three array setters.
	 */
	public long[] getFramesDelay() {
		return framesDelay;
	}

	public void setFramesDelay(long[] framesDelay) {
		this.framesDelay = framesDelay;
	}

	public int[] getIgnoreTheseTiles() {
		return ignoreTheseTiles;
	}

	public void setIgnoreTheseTiles(int[] ignoreTheseTiles) {
		this.ignoreTheseTiles = ignoreTheseTiles;
	}

	public int[] getSpecificFrameTime() {
		return specificFrameTime;
	}

	public void setSpecificFrameTime(int[] specificFrameTime) {
		this.specificFrameTime = specificFrameTime;
	}
}
