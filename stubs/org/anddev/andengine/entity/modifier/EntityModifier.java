/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; base of the timed entity modifiers.
 * Each tick advances it; it sets its start values on the first update, and when the duration is
 * reached it sets the end values, is finished and calls onModifierFinished of its listener.
 * A zero duration ends on its first update. Without an ease function it moves linearly.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class EntityModifier implements IEntityModifier {

	private final float mDuration;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private final IEaseFunction mEaseFunction;
	private final IEntityModifierListener mModifierListener;

	protected EntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mEaseFunction = pEaseFunction;
		this.mModifierListener = pListener;
	}

	protected abstract void onSetInitialValues(final IEntity pEntity);

	/** Sets the values at the given fraction (0 start, 1 end) of the way. */
	protected abstract void onSetValues(final IEntity pEntity, final float pPercentageDone);

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mFinished = false;
		this.mStarted = false;
		this.mSecondsElapsed = 0;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onSetInitialValues(pEntity);
			if (this.mModifierListener != null) {
				this.mModifierListener.onModifierStarted(this, pEntity);
			}
		}
		this.mSecondsElapsed = Math.min(this.mSecondsElapsed + Math.max(0, pSecondsElapsed), this.mDuration);
		if (this.mSecondsElapsed >= this.mDuration) {
			this.mFinished = true;
			this.onSetValues(pEntity, 1);
			if (this.mModifierListener != null) {
				this.mModifierListener.onModifierFinished(this, pEntity);
			}
		} else if (this.mEaseFunction == null) {
			this.onSetValues(pEntity, this.mSecondsElapsed / this.mDuration);
		} else {
			this.onSetValues(pEntity, this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
		}
	}

	protected static float interpolate(final float pFrom, final float pTo, final float pPercentageDone) {
		return pFrom + (pTo - pFrom) * pPercentageDone;
	}
}
