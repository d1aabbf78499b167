/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; moves an entity from one position to another.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends EntityModifier {

	private final float mFromX, mToX, mFromY, mToY;

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null, null);
	}

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null, pEaseFunction);
	}

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromX, pToX, pFromY, pToY, pEntityModifierListener, null);
	}

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener, pEaseFunction);
		this.mFromX = pFromX;
		this.mToX = pToX;
		this.mFromY = pFromY;
		this.mToY = pToY;
	}

	@Override
	protected void onSetInitialValues(final IEntity pEntity) {
		pEntity.setPosition(this.mFromX, this.mFromY);
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pPercentageDone) {
		pEntity.setPosition(interpolate(this.mFromX, this.mToX, pPercentageDone), interpolate(this.mFromY, this.mToY, pPercentageDone));
	}
}
