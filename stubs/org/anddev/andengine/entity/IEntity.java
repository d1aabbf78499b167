/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; an entity of the scene tree: position, rotation and
 * scale (with their centres), colour, visibility, children, update handlers and entity modifiers.
 */
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {

	public boolean isVisible();

	public void setVisible(final boolean pVisible);

	public boolean isIgnoreUpdate();

	public void setIgnoreUpdate(final boolean pIgnoreUpdate);

	public void setZIndex(final int pZIndex);

	public IEntity getParent();

	public void setParent(final IEntity pEntity);

	public float getX();

	public float getY();

	public void setPosition(final IEntity pOtherEntity);

	public void setPosition(final float pX, final float pY);

	public float getRotation();

	public void setRotation(final float pRotation);

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY);

	public float getScaleX();

	public float getScaleY();

	public void setScaleX(final float pScaleX);

	public void setScaleY(final float pScaleY);

	public void setScale(final float pScale);

	public void setScale(final float pScaleX, final float pScaleY);

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY);

	public void setAlpha(final float pAlpha);

	public void setColor(final float pRed, final float pGreen, final float pBlue);

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha);

	public int getChildCount();

	public void attachChild(final IEntity pEntity);

	public void attachChild(final IEntity pEntity, final int pIndex);

	public boolean detachChild(final IEntity pEntity);

	public void setChildIndex(final IEntity pEntity, final int pIndex);

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler);

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler);

	public void clearUpdateHandlers();

	public void registerEntityModifier(final IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	/** Scene coordinates to this entity's own coordinates. */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY);
}
