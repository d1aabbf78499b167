/*
 * A plain View that closes a dialog when a touch lands outside DialogMaker.dialogContent: it
 * compares the touch point with that view's position and size, calls DialogMaker.closeDialog() on
 * a miss, and then hands the event to the default View handling.
 */
package com.lormeren.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DialogMakerAuxView extends View 
{


	public DialogMakerAuxView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}

	public DialogMakerAuxView( Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogMakerAuxView( Context context ) {
		super(context);
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		
		// Any exception is swallowed, so the event still reaches super.onTouchEvent.
		try{
			float x = event.getX();
			float y = event.getY();
			
			if ( DialogMaker.dialogContent != null ){
				int dcX = (int)DialogMaker.dialogContent.getX();
				int dcY = (int)DialogMaker.dialogContent.getY();
				
				// Bounds are inclusive: with dcX 100 and width 200, x from 100 to 300 keeps the
				// dialog, while 99 or 301 closes it. Event coordinates are relative to this view
				// and getX() to the content's parent, so both are assumed to share an origin.
				if ( x < dcX || x > dcX + DialogMaker.dialogContent.getWidth() ){
					DialogMaker.closeDialog();
				} else if ( y < dcY || y > dcY + DialogMaker.dialogContent.getHeight() ){
					DialogMaker.closeDialog();
				}
			}
		} catch ( Exception e ){}
		
		return super.onTouchEvent(event);
	}

}
