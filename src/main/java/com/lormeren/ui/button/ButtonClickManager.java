package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Manages a list of {@link ButtonSprite}s. 
 */
public class ButtonClickManager {

	/**
	 * Buttons are hit-tested from the end of the list back, so a button added later wins over an
	 * earlier one at the same point.
	 */
	private ArrayList<ButtonSprite> buttons;
	private boolean enabled;
	
	public ButtonClickManager() {
		buttons = new ArrayList<ButtonSprite>();		
        enabled = true;
	}
		
	/**
	 * Listener for touch events.
	 * @return Touch event listener.
	 */
	public Scene.IOnSceneTouchListener getTouchListener() {
	    // The returned listener keeps its own selection and throttle counter, so each call gives
	    // an independent listener over the same button list.
	    return new Scene.IOnSceneTouchListener() {
	    	
	    	// Fields of the listener, not locals, so they persist between events; with an empty
	    	// list, total is -1 and the loops do nothing.
	    	int i, x, y, total;
	    	
	    	// Press Move Action throttle.
	    	int num = 0, targetNum = 5;
	    	
	    	// Used for multiple-state buttons.
	    	int xM;
	    	float multipleStateDeltaX = 0;
	    	int j;
	    	
	    	// Holds the button pressed on DOWN or MOVE until UP fires its callback; null means
	    	// nothing is pressed.
	    	ButtonSprite selected = null; // Used in MOVE action
		    boolean buttonTouched = false; // Used in MOVE action
			
	        @Override
	        public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
	        	
	        	// If touch manager is disabled, return.
	        	if (!enabled)
	        		return true;
	        	
	        	// Auxiliary variable for quicker access to list size. 
	        	total = buttons.size() - 1;
	        	
	        	// Get event coordinates.
	        	x = (int) pSceneTouchEvent.getX();
	        	y = (int) pSceneTouchEvent.getY();
	        	
	        	// Treat event.
	        	switch (pSceneTouchEvent.getAction()) {
	        		case TouchEvent.ACTION_DOWN:
        				// For the first pressed button (from top to bottom), set the state to PRESSED.
	        			for (i = total; i >= 0; --i) {
	        				// Disabled buttons are skipped, so a touch can fall through to an
	        				// enabled button below them.
	        				if (buttons.get(i).isEnabled && buttons.get(i).contains(x, y)) {		        					
	        					// Set this button as selected.
	        					selected = buttons.get(i);
	        					
	        					// Check if this is a multiple-state button.
	        					if (selected.numMultipleStates == 0) {
	        						// No. The state of the button is simple PRESSED.
	        						selected.changeState(ButtonSprite.STATE_ACTIVE);
	        					}
	        					else {
	        						// Yes. Get pressed x.
	        						multipleStateDeltaX = selected.getWidthScaled() / (selected.numMultipleStates + 1);

	        						// Pressed x relative to the button's left edge; the button is
	        						// split into numMultipleStates + 1 equal slices. Example:
	        						// width 90 with 2 states gives slices of 30, so xM 45 selects
	        						// slice index 1.
	        						xM = (int) (x - selected.getX());

	        						// Compare pressed x with multiple state x and change it. 
	        						for (j = 1; j <= selected.numMultipleStates + 1; ++j) {
	        							// Slice 0 maps to the plain ACTIVE state, later slices to
	        							// multiple states 1..n; an xM past the width matches no
	        							// slice and leaves the state unchanged.
	        							if (xM < (j * multipleStateDeltaX)) {		   
	        								selected.changeMultipleState(j-1);
	        								break;
	        							}
	        						}
	        					}
	        					
        						// Only the topmost hit button is pressed.
        						break;
        					}
	        			}
        				break;
        				
        			// Press Move Action.
	        		case TouchEvent.ACTION_MOVE:	        			
	        			// Controls firing of the Press Move Action.
	        			if ((++num) < targetNum)
	        				return true;
	        			
	        			// Only every fifth MOVE event is processed; the counter carries over
	        			// between gestures.
	        			num = 0;
	        			
	            		// Flag that determines if a button has been touched in this event.
	            		buttonTouched = false;
	        			
	        			// Handle events only for the first sprite that containts the coordinates, from top to bottom.
	        			for (i = total; i >= 0; --i) {
	        				// Determine if the current button contains x, y.
	        				if (buttons.get(i).contains(x, y)) {
	        					// When the move action contains coordinates that don't belong
	        					// to the selected sprite, the sprite loses its "active" state.
	        					if (selected != null) {
			            			// The previous selection is reset on any hit, even when the
			            			// hit button is the same one, which is then reselected below.
			            			selected.changeState(ButtonSprite.STATE_NORMAL);
			            			selected = null;
	        					}
	        					
			            		// Only if the button is enabled and within coordinates.
			            		if (buttons.get(i).isEnabled) {
			            			// Set this button as selected.
			            			selected = buttons.get(i);
		        					
		        					// Check if this is a multiple-state button.
		        					if (selected.numMultipleStates == 0) {
		        						// No. The state of the button is simple PRESSED.
		        						selected.changeState(ButtonSprite.STATE_ACTIVE);
		        					}
		        					else {
		        						// Yes. Get pressed x.
		        						multipleStateDeltaX = selected.getWidthScaled() / (selected.numMultipleStates + 1);
	
		        						xM = (int) (x - selected.getX());

		        						// Compare pressed x with multiple state x and change it. 
		        						for (j = 1; j <= selected.numMultipleStates + 1; ++j) {
		        							if (xM < (j * multipleStateDeltaX)) {		   
		        								selected.changeMultipleState(j-1);
		        								break;
		        							}
		        						}
		        					}
			            		}

		            			// Set even when the hit button is disabled, so a disabled button
		            			// on top keeps the earlier selection cleared without selecting
		            			// anything.
		            			buttonTouched = true;

	        					break;
	        				}	
	        			}
	            		
	            		// Note: this code allows changing selection.
	    				// If no selected button has been touched during this move, remove selection.
	    				if(!buttonTouched) {
	    					if (selected != null) {
	    						selected.changeState(ButtonSprite.STATE_NORMAL);
	    						selected = null;
	    					}
	    				}
                        
	        			break;
	        			
	        		case TouchEvent.ACTION_UP:
	        			// Deselect selected button and do action.
	        			if(selected != null) {
	        				// Read before changeState, which resets activeMultipleState to 0 on
	        				// buttons with an active texture.
	        				int multipleState = selected.activeMultipleState;
	        				selected.changeState(ButtonSprite.STATE_NORMAL);
	            			// The callback fires only if a button is still selected when the
	            			// finger lifts; dragging off all buttons cancels the click.
	            			selected.doCallback(multipleState);
	        				selected = null;
	        			}
	        			
	        			break;
	        	}
	        	
	        	return true;
	        }	        
	    };
	}
	
	/**
	 * Registers a button into the system. Every added 
	 * button will be response to click actions.
	 * @param pButton The {@link ButtonSprite} to add.
	 */
	public void addButton(final ButtonSprite pButton) {
		// Duplicates are not checked; a button added twice is hit-tested twice.
		buttons.add(pButton);
	}

	/**
	 * Queries whether the manager is enabled.
	 * @return true if the manager is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enables of disables the manager, blocking all touch events if disabled.
	 * @param enabled true means enabled false, otherwise.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
