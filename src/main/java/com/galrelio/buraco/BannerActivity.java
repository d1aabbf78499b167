/*
 * Shows a black, full-screen placeholder activity while an interstitial ad is displayed over it.
 * On start it finishes at once when the store configuration turns smart ads off; otherwise it
 * schedules a 3-second timer and asks AdManager to show an ad. The activity closes through
 * finishBannerActivity when the ad is dismissed or fails to show, or when the timer fires first.
 * onPause cancels the timer.
 */
package com.galrelio.buraco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lormeren.util.Logger;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.util.ImmersiveUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BannerActivity extends Activity {
	
	/**
	 * Set only while an ad show is in progress, so finishBannerActivity can reach the live
	 * instance; finishActivity clears it.
	 */
	private static BannerActivity bannerActivity;
	
	private static Timer timer;
	
	public static void startBannerActivity(Activity activity) {
		Intent intent = new Intent(activity, BannerActivity.class);
		activity.startActivity(intent);
	}
	
	public static void finishBannerActivity() {
		if(bannerActivity != null) {
			bannerActivity.finishActivity();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = new View(this);
		view.setBackgroundColor(Color.BLACK);
		setContentView(view);
		ImmersiveUtil.hideSystemUI(getWindow());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (StoresConfigs.instance().isToUseSmartAds()) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.log(getClass(), "Timer ticking, closing BannerActivity...");
							finishActivity();
						}
					});
				}
			}, 3000);
			
			processToShowBanner();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Back is ignored so the user cannot leave before the ad or the timer closes the activity.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}
	
	private void processToShowBanner() {
		bannerActivity = this;
		AdManager.getInstance().showInterstitial(this);
	}
	
	/**
	 * Clears the static reference first, so a later finishBannerActivity call does nothing, and
	 * then calls finish only if the activity is not already finishing.
	 */
	private void finishActivity() {
		bannerActivity = null;
		if (!isFinishing()) {
			Logger.log(getClass(), "finishActivity, finish()...");
			finish();
		} else {
			Logger.log(getClass(), "finishActivity, already finishing...");
		}
	}
	
	/**
	 * Always returns false; the context is not read.
	 */
	public static boolean willNotShowStartMatchSinglePlayer(final Context context) {
		return false;
	}
}
