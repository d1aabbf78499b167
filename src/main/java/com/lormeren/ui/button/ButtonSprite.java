package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Manages state for sprites, including the ones that are buttons.
 */
public class ButtonSprite extends Sprite {
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DISABLED = 2;
	/**
	 * Shares value 2 with STATE_DISABLED, so state alone cannot tell a disabled button from one in
	 * a multiple state.
	 */
	public static final int STATE_MULTIPLE = 2;
	
	// Texture X in texture atlas, retricted to eight textures per button.
	public int[] textureRegionX;
	
	// Texture Y in texture atlas, retricted to eight textures per button.
	public int[] textureRegionY;
	
	// Selected state flag.
	private boolean isSelected;
	
	// Flag that determines if the button has a different texture for the selected state.
	private boolean hasTextureActiveState;
	
	// Normal callback (when button is in normal state).
    public IButtonCallBack callBack;
    
    // Current state of the button.
    public int state;
    
    // Flag that determines if the button has a different texture for the disabled state.
    public boolean hasDisabledStateTexture;
    
    // Button enabled flag.
	public boolean isEnabled;
	
	// Number of multiple states the button has (does't count the ACTIVE and DISABLED states).
	public int numMultipleStates;
	
	// Multiple state of the button, if there is one.
	public int activeMultipleState;
	
	// Callback for each multiple state.
	public ArrayList<IButtonCallBack> multipleStateCallback;
	
	private boolean isTouchedDown;
	
	/**
	 * Sets the main callback and initial sprite state.
	 * @param pTextureRegion The {@link TextureRegion} used for this sprite.
	 * @param pCallBack The callback used when the button is activated.
	 */
	public ButtonSprite(final TextureRegion pTextureRegion, final IButtonCallBack pCallBack) {
		// Starts at 0, 0 with the region's size; position is set later, for example by
		// ButtonPositionManager.
		super(0, 0, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
		
		// Eight slots: 0 normal, 1 active, 2 disabled, then multiple state n at index n + 2; the
		// fifth addMultipleState call overflows the array.
		this.textureRegionX = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
		this.textureRegionY = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
		
		this.callBack = pCallBack;
		this.state = STATE_NORMAL;

		// Set up this button's texture region info.
		this.textureRegionX[STATE_NORMAL] = pTextureRegion.getTexturePositionX();
		this.textureRegionY[STATE_NORMAL] = pTextureRegion.getTexturePositionY();
		
		// Initially, the button doesn't have a DISABLED state texture.
		this.hasDisabledStateTexture = false;
		
		// Initially, the button is enabled.
		this.isEnabled = true;
		
		// Initially, the button doesn't have multiple states.
		this.numMultipleStates = 0;
		
		// Initially, the multiple state is 0, which means no multiple state is active.
		this.activeMultipleState = 0;
		
		// Array that holds a list of callbacks for the multiple states.
		this.multipleStateCallback = new ArrayList<IButtonCallBack>();
		
		// Initially, the button doesn't have a different texture for the selected state.
		this.hasTextureActiveState = false;
	}
	
	/**
	 * Sets the main callback, initial sprite state and a different texture for the selected state.
	 * @param pTextureRegion The {@link TextureRegion} used for this sprite when normal.
	 * @param pTextureActiveX The {@link TextureRegion} X for this sprite when the button is selected.
	 * @param pTextureActiveY The {@link TextureRegion} Y for this sprite when the button is selected.
	 * @param pCallBack The callback used when the button is activated.
	 */
	public ButtonSprite(final TextureRegion pTextureRegion, final int pTextureActiveX,
			final int pTextureActiveY, final IButtonCallBack pCallBack) {
		
		this(pTextureRegion, pCallBack);
			
		// Set up selected state texture region info.
		this.textureRegionX[STATE_ACTIVE] = pTextureActiveX;
		this.textureRegionY[STATE_ACTIVE] = pTextureActiveY;
			
		// Set flag that indicates the use of a different texture for the selected state.
		this.hasTextureActiveState = true;
	}
	
	/**
	 * Adds coordinates for a DISABLED sprite texture.
	 * @param pTextureDisabledX Texture X coordinate in texture atlas.
	 * @param pTextureDisabledY Texture Y coordinate in texture atlas.
	 */
	public void addDisabledTexturePosition(final int pTextureDisabledX, final int pTextureDisabledY) {
		this.textureRegionX[STATE_DISABLED] = pTextureDisabledX;
		this.textureRegionY[STATE_DISABLED] = pTextureDisabledY;
		this.hasDisabledStateTexture = true;
	}
	
	/**
	 * Enables or disables this button.
	 * @param pEnable True means enable, false otherwise.
	 */
	public void enable(final boolean pEnable) {
		// Check if the current button has a disable state texture.
    	// If it does, change the sprite's texture.
		if (this.hasDisabledStateTexture) {
			// Calls that do not change the enabled value do nothing, so repeated calls are
			// harmless.
			if (!pEnable) {
				if (this.isEnabled) {
					this.getTextureRegion().setTexturePosition(this.textureRegionX[STATE_DISABLED],
							this.textureRegionY[STATE_DISABLED]);
					this.state = STATE_DISABLED;
					this.isEnabled = false;
				}
			}
			else {
				if (!this.isEnabled) {
					this.getTextureRegion().setTexturePosition(this.textureRegionX[STATE_NORMAL],
							this.textureRegionY[STATE_NORMAL]);
					this.state = STATE_NORMAL;
					this.isEnabled = true;
				}
			} 
		}
		
		// If it doesn't have a disabled state texture, just change the sprite's color.
		else {
			if (!pEnable) {
				if (this.isEnabled) {
					// Without a disabled texture, the grey tint marks the disabled state.
					this.setColor(0.5f, 0.5f, 0.5f);
					this.state = STATE_DISABLED;
					this.isEnabled = false;
				}
			}
			else {
				if (!this.isEnabled) {
					this.setColor(1, 1, 1);
					this.state = STATE_NORMAL;
					this.isEnabled = true;
				}
			} 
		}
	}
	
	/**
	 * Adds a multiple state to this button.
	 * @param pTextureX Texture X coordinate in texture atlas.
	 * @param pTextureY Texture Y coordinate in texture atlas.
	 * @param pCallback Callback to be executed for this state.
	 */
	public void addMultipleState(final int pTextureX, final int pTextureY, final IButtonCallBack pCallback) {
		// Add one to the number of multiple states.
		this.numMultipleStates++;
		
		// Save texture information.
		this.textureRegionX[this.numMultipleStates + 2] = pTextureX;
		this.textureRegionY[this.numMultipleStates + 2] = pTextureY;
		
		// Add the callback to the list of callbacks.
		this.multipleStateCallback.add(pCallback);
	}
	
	/**
	 * Toggles state for this button.
	 */
	public void toggleState() {
		// Set the button state to the opposite of the current state value.
		if (this.state == STATE_NORMAL)
			this.changeState(STATE_ACTIVE);
		else
			this.changeState(STATE_NORMAL);
		
		// Resets the multiple state after changeState on either branch.
		this.activeMultipleState = 0;
	}
	
	/**
	 * Changes state of the button. This can be {@link #STATE_ACTIVE} or {@link #STATE_NORMAL}.
	 * @param pState New state of the button.
	 */
	public void changeState(final int pState) {
		// Check if this button has a texture for the selected state.
		if(this.hasTextureActiveState) {
			// Other states are ignored on this branch; state is left unchanged.
			if (pState == STATE_NORMAL || pState == STATE_ACTIVE) {
				this.getTextureRegion().setTexturePosition(this.textureRegionX[pState], this.textureRegionY[pState]);
				this.state = pState;
				this.activeMultipleState = 0;
			}
		}
		else {
			// Without an active texture the tint changes along with state; activeMultipleState is
			// not updated.
			if (pState == STATE_ACTIVE) {
				this.setColor(0.5f, 0.5f, 0.5f);
				this.state = STATE_ACTIVE;
			}
			
			else {
				this.setColor(1, 1, 1);
				this.state = STATE_NORMAL;
			}
		}
	}
	
	/**
	 * Changes to a multiple-state button.
	 * @param stateID ID of the state to change to.
	 */
	public void changeMultipleState(final int stateID) {
		// Check if there are multiple states. If not, abort.
		if (this.numMultipleStates == 0)
			return;
		
		// If stateID corresponds to the simple ACTIVE state.
		if (stateID == 0) {
			// ID 0 is the plain ACTIVE state, matching the first slice in ButtonClickManager.
			this.changeState(STATE_ACTIVE);
			return;
		}
		
		// If the stateID is out of range, abort.
		if (stateID > this.numMultipleStates)
			return;
		
		// Otherwise, perform the multiple state change.
		this.getTextureRegion().setTexturePosition(this.textureRegionX[stateID + 2],
				this.textureRegionY[stateID + 2]);
		
		// Moves the shared texture region, so any other sprite using the same region changes as
		// well.
		this.state = STATE_MULTIPLE;
		this.activeMultipleState = stateID;
	}
	
	/**
	 * Executes the callback linked to this button.
	 * @param pMultipleState Multiple state of the button that determines the callback to be executed.
	 * If set to 0, the main callback is executed.
	 */
	public void doCallback(final int pMultipleState) {
		// If there is no multiple state or multiple state ID is 0,
		// execute the main callback method.
		if (pMultipleState == 0) {
			// ID 0 runs the main callback; a null callBack would throw here, outside the try.
			this.callBack.onClick();
			return;
		}
		
		// Otherwise, try to execute the callback for the specified multiple state.
		// The multiple states start with ID = 1.
		try {
			// IDs start at 1, so ID n maps to list index n - 1; a missing index is caught and only
			// printed.
			this.multipleStateCallback.get(pMultipleState - 1).onClick();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Touch event treatment.
	 * @param pSceneTouchEvent Touch event.
	 * @param pTouchAreaLocalX X coordinate relative to this button.
	 * @param pTouchAreaLocalY Y coordinate relative to this button.
	 */
	@Override
	public boolean onAreaTouched(
			TouchEvent pSceneTouchEvent, 
			float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		
		// Only if the button is enabled, will it response to touch events.
		if (this.isEnabled) {		
			// Control state change through touch events.
			switch (pSceneTouchEvent.getAction()) {
			
				// This path runs through scene touch areas, separately from ButtonClickManager's
				// scene listener; both can react to the same touch.
				case TouchEvent.ACTION_DOWN: {
							this.changeState(STATE_ACTIVE);
							this.isTouchedDown = true;
							this.isSelected = true;
				} break;
	
				case TouchEvent.ACTION_MOVE: {
							// If the button was not touched, don't bother with anything.
							if (!this.isTouchedDown)
								return true;
							
							
							// If the move action is within button coordinates, keep the button selected.
							// This enables moving action still controlling the button, and
							// the button being correctly pressed afterwards.
							
							if (pTouchAreaLocalX < this.getWidth() && pTouchAreaLocalX > 0
									  && pTouchAreaLocalY < this.getHeight() && pTouchAreaLocalY > 0
							){
									// Bounds are exclusive, so a move exactly on an edge counts as
									// outside.
									if (!this.isSelected) {
										this.changeState(STATE_ACTIVE);
										this.isSelected = true;
									}
							} 
							
							// Otherwise, just change back to the unpressed state.
							else {
								if (this.isSelected) {
									this.changeState(STATE_NORMAL);
									this.isSelected = false;
								}
							}
				} break;
	
				case TouchEvent.ACTION_UP: {
							// Touch event finished when button was touched. 
							if (this.isSelected) {
								this.changeState(STATE_NORMAL);
								this.isSelected = false;
								// Only the main callback fires here; multiple-state callbacks run
								// only through ButtonClickManager.
								this.callBack.onClick();
							}
							this.isTouchedDown = false;
				} break;

				// Cancel clears state without a callback, so an interrupted press never clicks.
				case TouchEvent.ACTION_CANCEL: {
							// Touch cancelled: reset without firing the callback.
							this.changeState(STATE_NORMAL);
							this.isSelected = false;
							this.isTouchedDown = false;
				} break;
			}	
		}
		
		// Always reports the event as handled, even when disabled.
		return true;
    }
}
