package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;

/**
 * Manages position of buttons on the screen.
 */
public class ButtonPositionManager {
    
	// Vertical disposition mode.
	public static final int VERTICAL = 1;
	
	// Horizontal disposition mode.
	public static final int HORIZONTAL = 2;
	
    // List of buttons managed.
    public ArrayList<ButtonSprite> buttons;

    // Orientation of the button disposition.
    private int orientation;

    // Rotation animation flag.
    private boolean animate;

    // Angle of buttons.
    private float rotation;
    private float scale;

    // Position x and y.
    private float x;
    private float y;
    
    // Rotation and offset calculations.
    public float rotCos;
    /**
     * Set to 1 in the constructor, then replaced by setRotation(0) before any layout uses it.
     */
    public float rotSin;
    private float originalPosX;
    private float originalPosY;

    private Scene scene;

    /**
     * Constructor.
     * @param pScene Scene that contains the buttons.
     * @param pScale Scale factor for the buttons.
     */
    public ButtonPositionManager(final Scene pScene, final float pScale) {
    	x = 0;
    	y = 0;
    	rotCos = 1;
    	rotSin = 1;
    	originalPosX = 0;
    	originalPosY = 0;

    	buttons = new ArrayList<ButtonSprite>();
    	// Same value as VERTICAL.
    	orientation = 1;
    	animate = true;
    	rotation = 0;
    	scale = 1;
        this.scene = pScene;
        
        // Must run before setScale, which lays out buttons using rotCos and rotSin.
        this.setRotation(0);
        this.setScale(pScale);
    }

	/**
	 * Adds a button to the manager.
     * @param pButton Button to add.
     */
    public void addButton(final ButtonSprite pButton) {
    	// Buttons are scaled and rotated about their top-left corner, so the position set in
    	// layout is the corner that spacing steps from.
    	pButton.setScale(this.scale);
    	
    	pButton.setRotationCenter(0, 0);
    	pButton.setScaleCenter(0, 0);
    	// A Z index below the default, so other children draw above the buttons when the scene
    	// sorts.
    	pButton.setZIndex(-1);
    	
    	this.scene.attachChild(pButton);
    	// Registering the touch area makes the scene deliver touches to
    	// ButtonSprite.onAreaTouched.
    	this.scene.registerTouchArea(pButton);
    	
    	this.buttons.add(pButton);
		
    	this.updateButtonPositions();
    }

    /**
     * Updates position, rotation and scale of all buttons.
     */
    public void updateButtonPositions() {
    	// Spacing is based on the first button's height.
    	if(buttons.size() > 0) {
    		
        	float nextX = x;
        	float nextY = y;
    		// Step is 1.25 times the first button's scaled height, for every button. Example:
    		// height 40 gives a step of 50.
    		float nextSize = this.buttons.get(0).getHeightScaled() +
    				(this.buttons.get(0).getHeightScaled() / 4); 
    		
    		// Update all buttons.
    		for(ButtonSprite button : buttons) {
    			// Update button position.
    			button.setScale(this.scale);
    			button.setPosition(nextX, nextY);
    			// Negated, so buttons turn opposite to the layout direction.
    			button.setRotation(-this.rotation);
    			
    			// Update next start x and y.
    			// Vertical.
    			if(this.orientation == VERTICAL) {
    				// Vertical layout steps by (sin, cos) of the angle; at 0 degrees each button
    				// is placed one step below the previous.
    				nextX += this.rotSin * nextSize;
    				nextY += this.rotCos * nextSize;
    			}
    			
    			// Horizontal.
    			else {
    				nextX += this.rotCos * nextSize;
    				nextY += this.rotSin * nextSize;
    			}
    		}
    	}
    }

    /**
     * Set position updating all buttons.
     * @param pX X coordinate.
     * @param pY Y coordinate.
     * @param pRotation Buttons rotation.
     */
    public void setPosition(float pX, float pY, float pRotation) {
    	// setX and setY do not relayout; this method does.
    	this.x = pX;
    	this.y = pY;
    	
    	this.setRotation(pRotation);
    	
		this.updateButtonPositions();
    }

    /**
     * Moves all buttons to the top of the scene's children.
     */
    public void updateButtons() {
    	// Moving each button to the last index in list order leaves them drawn over other
    	// children, keeping their relative order.
    	for (ButtonSprite button : buttons)
    		scene.setChildIndex(button, scene.getChildCount() - 1);
    }

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
    	// Degrees to radians (pi / 180). Does not relayout; callers run updateButtonPositions
    	// afterwards.
    	this.rotCos = (float) Math.cos(this.rotation * 0.017453292f);
    	this.rotSin = (float) Math.sin(this.rotation * 0.017453292f);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
    	this.updateButtonPositions();
	}

	public float getOriginalPosX() {
		return originalPosX;
	}

	public void setOriginalPosX(float originalPosX) {
		this.originalPosX = originalPosX;
	}

	public float getOriginalPosY() {
		return originalPosY;
	}

	public void setOriginalPosY(float originalPosY) {
		this.originalPosY = originalPosY;
	}
	
}
