/*
 * Draws a tutorial arrow that moves back and forth along its own direction, forever. The
 * constructor sets the angle and starts the first move outward. After that, onManagedUpdate flips
 * the direction every half second and starts a new MoveModifier. Each new move either goes out by
 * half the sprite's height or returns to the start position.
 */
package com.galrelio.buraco.tutorial;

import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseQuadIn;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class BigArrowSprite extends Sprite {

	/**
	 * Time collected since the last flip. The loop in onManagedUpdate subtracts whole periods from
	 * it, so any remainder carries over to the next frame.
	 */
	private float mTimerSecondsElapsed = 0.0f;
	private static final float ARROW_MOVEMENT_TIME = 0.5f;
	private boolean isMovingBack = false;
	private float originalX, originalY;
	/**
	 * Direction of the outward move, worked out from the angle given to setRotation (not the
	 * displayed one).
	 */
	private float cosAngle, sinAngle;
	
	private static final float ARROW_DISTANCE_PERC = 0.5f; 

	public BigArrowSprite(float pX, float pY, float pAngle, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
		
		originalX = pX;
		originalY = pY;
		
		// Rotation and scaling pivot on the top-left corner, which is also the point that moves.
		setRotationCenter(0, 0);
		setScaleCenter(0, 0);
		
		setRotation(pAngle);
		
		changeDirectionAndMoveArrow();
	}
		
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		
		super.onManagedUpdate(pSecondsElapsed);
	
		mTimerSecondsElapsed += pSecondsElapsed;
		
		// A while loop rather than an if, so a long frame (for example 1.2 s) flips twice and
		// keeps 0.2 s for the next frame.
		while (this.mTimerSecondsElapsed >= ARROW_MOVEMENT_TIME) {
			this.mTimerSecondsElapsed -= ARROW_MOVEMENT_TIME;
			changeDirectionAndMoveArrow();
		}
	}

	private void changeDirectionAndMoveArrow() {
		
		// The first call, from the constructor, turns this to true, so the arrow starts by moving
		// outward.
		isMovingBack = ! isMovingBack;

		// Clears any move still running so two moves never run on the sprite together.
		clearEntityModifiers();					
		if (isMovingBack) {
			// With an angle of 0, sin is 0 and cos is 1, so the arrow moves 0.5 * height down the
			// Y axis.
			float offsetX = mHeight * ARROW_DISTANCE_PERC * sinAngle;
			float offsetY = mHeight * ARROW_DISTANCE_PERC * cosAngle;
			
			registerEntityModifier(new MoveModifier(ARROW_MOVEMENT_TIME, mX, mX + offsetX, mY, mY + offsetY, EaseQuadOut.getInstance()));
		} else {
			registerEntityModifier(new MoveModifier(ARROW_MOVEMENT_TIME, mX, originalX, mY, originalY, EaseQuadIn.getInstance()));			
		}	
	}
	
	@Override
	public void setRotation(float pRotation) {
		// The drawn rotation is 45 degrees more than requested, while the direction of movement
		// uses only the requested angle.
		super.setRotation(45.0f + pRotation); 
		
		// Turns degrees into radians and flips the sign before taking cos and sin.
		double radAngle = -pRotation * 0.017453292f;
		cosAngle = (float)Math.cos(radAngle);
		sinAngle = (float)Math.sin(radAngle);
	}
}
