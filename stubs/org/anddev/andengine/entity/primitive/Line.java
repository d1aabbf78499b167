/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a line from (x, y) to (x2, y2). Touches never hit a
 * line.
 */
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

public class Line extends Shape {

	protected float mX2;
	protected float mY2;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth) {
		// The line width is dropped here; AndEngine keeps it.
		super(pX1, pY1);
		this.mX2 = pX2;
		this.mY2 = pY2;
	}

	/** Moves the start point; the end point moves along by the same offset. */
	@Override
	public void setPosition(final float pX, final float pY) {
		final float dx = this.mX2 - this.mX;
		final float dy = this.mY2 - this.mY;
		super.setPosition(pX, pY);
		this.mX2 = pX + dx;
		this.mY2 = pY + dy;
	}

	public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
		super.setPosition(pX1, pY1);
		this.mX2 = pX2;
		this.mY2 = pY2;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		return false;
	}
}
