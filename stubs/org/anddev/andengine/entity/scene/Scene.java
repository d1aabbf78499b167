/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; the scene: the root entity that the engine ticks,
 * with the touch areas it hands touches to (its background is kept, not drawn). A touch goes
 * first to the area bound to the pointer (binding: the area that took the DOWN keeps the MOVE
 * and UP events), else to the registered areas that contain it, front to back (last registered
 * first) or back to front, until one handles it; each area gets
 * onAreaTouched(event, localX, localY) in its own coordinates.
 */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

	private final List<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingEnabled = false;
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private IBackground mBackground = new ColorBackground(0, 0, 0);

	public Scene() {
		super(0, 0);
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	public void clearTouchAreas() {
		this.mTouchAreas.clear();
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		if (!pTouchAreaBindingEnabled) {
			this.mTouchAreaBindings.clear();
		}
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	/** The game sets no child scene: there is none to clear. */
	public void clearChildScene() {
	}

	/** Hands a touch (scene coordinates) to the touch areas. */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		// AndEngine first offers the touch to a child scene and, if no area takes it, to a scene
		// touch listener; this stub does neither, so it returns false.
		final int action = pSceneTouchEvent.getAction();
		final boolean isActionDown = pSceneTouchEvent.isActionDown();
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();

		if (!isActionDown && this.mTouchAreaBindingEnabled) {
			final ITouchArea boundTouchArea = this.mTouchAreaBindings.get(pSceneTouchEvent.getPointerID());
			if (boundTouchArea != null) {
				if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
					this.mTouchAreaBindings.remove(pSceneTouchEvent.getPointerID());
				}
				final Boolean handled = this.onAreaTouchEvent(pSceneTouchEvent, x, y, boundTouchArea);
				if (handled != null && handled) {
					return true;
				}
			}
		}

		final ArrayList<ITouchArea> touchAreas = new ArrayList<ITouchArea>(this.mTouchAreas);
		final int count = touchAreas.size();
		for (int n = 0; n < count; n++) {
			final ITouchArea touchArea = touchAreas.get(this.mOnAreaTouchTraversalBackToFront ? n : count - 1 - n);
			if (touchArea.contains(x, y)) {
				final Boolean handled = this.onAreaTouchEvent(pSceneTouchEvent, x, y, touchArea);
				if (handled != null && handled) {
					if (this.mTouchAreaBindingEnabled && isActionDown) {
						this.mTouchAreaBindings.put(pSceneTouchEvent.getPointerID(), touchArea);
					}
					return true;
				}
			}
		}
		return false;
	}

	private Boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return Boolean.TRUE;
		} else if (this.mOnAreaTouchListener != null) {
			return this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
		}
		return null;
	}

	public static interface ITouchArea {

		public boolean contains(final float pX, final float pY);

		public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	public static interface IOnAreaTouchListener {

		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	public static interface IOnSceneTouchListener {

		public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent);
	}
}
