/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; turns an entity from one angle (degrees) to another.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class RotationModifier extends EntityModifier {

	private final float mFromRotation, mToRotation;

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		this(pDuration, pFromRotation, pToRotation, null);
	}

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IEaseFunction pEaseFunction) {
		super(pDuration, null, pEaseFunction);
		this.mFromRotation = pFromRotation;
		this.mToRotation = pToRotation;
	}

	@Override
	protected void onSetInitialValues(final IEntity pEntity) {
		pEntity.setRotation(this.mFromRotation);
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pPercentageDone) {
		pEntity.setRotation(interpolate(this.mFromRotation, this.mToRotation, pPercentageDone));
	}
}
