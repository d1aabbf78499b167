/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing. The activity keeps the engine's start order: onCreate
 * -> onLoadEngine (kept as mEngine) -> onSetContentView; on the first resume onLoadResources ->
 * onLoadScene -> onLoadComplete, then (on every resume) the engine starts ticking and onResumeGame
 * is called. As the engine waited for the window after onResume, this runs once the activity's
 * onResume has returned (posted to the main looper). onPause stops the ticks.
 */
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

public abstract class BaseGameActivity extends Activity {

	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGameLoaded = false;
	private boolean mPaused = true;
	private boolean mResumed = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mResumeRunnable = new Runnable() {
		@Override
		public void run() {
			if (BaseGameActivity.this.mResumed && BaseGameActivity.this.mPaused && !BaseGameActivity.this.isFinishing()) {
				BaseGameActivity.this.doResume();
			}
		}
	};

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mPaused = true;
		this.mEngine = this.onLoadEngine();
		this.onSetContentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mResumed = true;
		this.mHandler.post(this.mResumeRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mResumed = false;
		this.mHandler.removeCallbacks(this.mResumeRunnable);
		if (!this.mPaused) {
			this.doPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mHandler.removeCallbacks(this.mResumeRunnable);
		if (this.mEngine != null) {
			this.mEngine.stop();
		}
	}

	private void doResume() {
		if (!this.mGameLoaded) {
			this.onLoadResources();
			final Scene scene = this.onLoadScene();
			this.mEngine.onLoadComplete(scene);
			this.onLoadComplete();
			this.mGameLoaded = true;
		}
		this.mPaused = false;
		// Unlike AndEngine, no wake lock is taken and the view gets no onResume; only the ticks
		// start.
		this.mEngine.start();
		this.onResumeGame();
	}

	private void doPause() {
		this.mPaused = true;
		// AndEngine also calls onPauseGame and releases its wake lock here; this stub only stops
		// the ticks.
		this.mEngine.stop();
	}

	public void onResumeGame() {
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	protected void onSetContentView() {
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine);
		this.setContentView(this.mRenderSurfaceView, this.createSurfaceViewLayoutParams());
	}

	protected FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}
}
