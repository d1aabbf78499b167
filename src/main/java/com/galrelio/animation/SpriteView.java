/*
 * Draws one animation frame per onDraw call by cutting the current tile out of the animation's
 * bitmap and painting it at the view's top-left corner at its own size, then asks for another draw
 * so frames keep advancing. Once no animation is set, or it stops playing, the end callback runs
 * and both are dropped.
 */
package com.galrelio.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * SpriteView handles system callbacks requiring the animation to update and
 * draw itself. You can provide a callback for when your animation is done.
 */
public class SpriteView extends View{

	private SpriteAnimation animation;
	private Runnable onAnimationEnd;
	
	public SpriteView(Context context) {
		super(context);
	}

	public SpriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpriteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(animation != null && animation.isPlaying()){
			animation.update();
			
			Rect src = new Rect(	animation.getCurrentTileX(),
									animation.getCurrentTileY(),
									animation.getCurrentTileX() + animation.getCurrentTileWidth(),
									animation.getCurrentTileY() + animation.getCurrentTileHeight());
			
			Rect dst = new Rect(	0,
									0,
									animation.getCurrentTileWidth(),
									animation.getCurrentTileHeight());
			
			Bitmap bmp = animation.getCurrentBitmap();
			
			canvas.drawBitmap(bmp, src, dst, null);
		}
		else{
			// The context must be an Activity or this cast throws. Because clearState then nulls
			// the callback, it runs once, even if it was set with no animation attached.
			if(onAnimationEnd != null)
				((Activity) getContext()).runOnUiThread(onAnimationEnd);
			
			clearState();
		}
		
		postInvalidate();
	}

	private void clearState(){
		animation = null;
		onAnimationEnd = null;
	}
	
	/**
	 * This also drops any end callback already set, so call setOnAnimationEnd after this method.
	 */
	public void setAnimation(SpriteAnimation animator) {
		clearState();
		
		this.animation = animator;
	}

	public void setOnAnimationEnd(Runnable onAnimationEnd) {
		this.onAnimationEnd = onAnimationEnd;
	}
}
