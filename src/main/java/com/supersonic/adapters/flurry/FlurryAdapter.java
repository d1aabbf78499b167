package com.supersonic.adapters.flurry;

import android.app.Activity;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;

import java.util.ArrayList;

/**
 * Rewarded-video adapter for Flurry. The interstitial methods are empty, and Flurry ad events
 * arrive through the FlurryAdListener callbacks below.
 */
class FlurryAdapter extends AbstractAdapter implements FlurryAdListener {
	// version control
	private final String VERSION = "2.0.0";
	private final String CORE_SDK_VERSION = "6.3.0";
	
	/**
	 * One shared adapter. Flurry's single ad listener is set to it during init.
	 */
	private static FlurryAdapter mInstance;
	
	// flurry specific members
	private Activity mActivity;
	private FrameLayout mAdLayout;
	
	// logic members
	
	private static final String MAX_VIDEOS_LIMIT_ERROR = "Max videos value reached";
	private RewardedVideoManagerListener mRewardedVideoManager;
	private RewardedVideoHelper mRewardedVideoHelper;
	
	/**
	 * private constructor
	 * 
	 * @param providerName
	 * @param providerUrl
	 */
	private FlurryAdapter(String providerName, String providerUrl) { 
		super(providerName, providerUrl);
		mRewardedVideoHelper = new RewardedVideoHelper();
	}
	
	/**
	 * get singleton instance 
	 * 
	 * @param providerName
	 * @param providerUrl
	 */
	public static FlurryAdapter getInstance(String providerName, String providerUrl) {
		// Only the first call's providerName and providerUrl are used; later calls return the
		// existing instance unchanged.
		if (mInstance == null) {
			mInstance = new FlurryAdapter(providerName, providerUrl);
		}
		return mInstance;
	}
	

	@Override
	public int getMaxRVAdsPerIteration() {
		return FlurryConfig.getConfigObj().getMaxAdsPerIteration();
	}
	
	@Override
	public int getMaxISAdsPerIteration() {
		// Interstitials are not offered, so zero of them are counted per iteration.
		return 0;
	}
	
	@Override
	public String getVersion() {
		return VERSION;
	}
	
	@Override
	public String getCoreSDKVersion() {
		return CORE_SDK_VERSION;
	}
	
	@Override
	public void initRewardedVideo(final Activity activity, String appKey, final String userId) {
		// reset members
		mRewardedVideoHelper.reset();
		
		// validate configurations
		ConfigValidationResult validationResult = validateConfigBeforeInitAndCallInitFailForInvalid(FlurryConfig.getConfigObj(), mRewardedVideoManager);
		
		// When the config is invalid, nothing more happens here: no timer is started and mActivity
		// and the listener are left untouched.
		if (validationResult.isValid()) {
			// init started
			startRVTimer(mRewardedVideoManager);
    		
			log(SupersonicTag.ADAPTER_API, getProviderName()+":init(userId:"+userId+" , apiKey:"+FlurryConfig.getConfigObj().getApiKey()+" , adSpace:"+FlurryConfig.getConfigObj().getAdSpace()+" , testMode:"+FlurryConfig.getConfigObj().isEnabledTestMode()+")", 1);
			
			// Kept so loadAd, showRewardedVideo and the UI-thread block use this activity until
			// onResume or onPause replaces it.
			mActivity = activity;
			
			mRewardedVideoHelper.setMaxVideo(FlurryConfig.getConfigObj().getMaxVideos());
			
			// Layout creation, Flurry init and the first fetch run on the UI thread, so they
			// finish after this method has returned.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					mAdLayout = new FrameLayout(mActivity);

			        // flurry library init
					FlurryAgent.init(activity, FlurryConfig.getConfigObj().getApiKey());
					FlurryAgent.setUserId(userId);
					
					// flurry ads init
					FlurryAds.setAdListener(FlurryAdapter.this);

					// enable test ads
					FlurryAds.enableTestAds(FlurryConfig.getConfigObj().isEnabledTestMode());
					
					// Init success is reported before any ad is fetched; availability is announced
					// later by spaceDidReceiveAd or spaceDidFailToReceiveAd.
					if (mRewardedVideoManager != null) {
						mRewardedVideoManager.onRewardedVideoInitSuccess(FlurryAdapter.this);
					}
					
					// Runs after setAdListener so the fetch result reaches this adapter and
					// cancels the init timer.
					loadAd();
				}
			});
		}
	}
	
	@Override
	public void showInterstitial() { }
	
	@Override
	public void showInterstitial(String placementName) { }
	
	@Override
	public void showRewardedVideo() { }
	
	/*
	 * send request to Flurry Sdk in order to show a video
	 */
	@Override
	public void showRewardedVideo(String placementName) {
		log(SupersonicTag.ADAPTER_API, getProviderName()+":showRewardedVideo(placement:"+placementName+")", 1);
		
		// The ad space is checked again right before display, through the optional-key validation.
		ArrayList<String> validateBeforeShow = new ArrayList<String>();
		validateBeforeShow.add(FlurryConfig.KEY_AD_SPACE);
		FlurryConfig.getConfigObj().validateOptionalKeys(validateBeforeShow);
		FlurryAds.displayAd(mActivity, FlurryConfig.getConfigObj().getAdSpace(), mAdLayout);
		
		// onVideoCompleted reads this name to pick the placement that carries the reward.
		mRewardedVideoHelper.setPlacementName(placementName);
	}
 	
	@Override
	public synchronized boolean isRewardedVideoAvailable() {
		boolean isAdAvailable = mRewardedVideoHelper.isVideoAvailable();
		log(SupersonicTag.ADAPTER_API, getProviderName()+":isRewardedVideoAvailable():"+isAdAvailable, 1);
		return isAdAvailable;
	}
	
	@Override
	public void setRewardedVideoListener(RewardedVideoManagerListener manager) {
		mRewardedVideoManager = manager;
	}
	
	@Override
	public void setInterstitialListener(InterstitialManagerListener manager) { }
	
	@Override
	public void initInterstitial(Activity activity, String appKey, String userId) { }
	
	@Override
	public void loadInterstitial() { }
	
	@Override
	public boolean isInterstitialReady() {
		return false;
	}
	
	@Override
	public void release(Activity activity) {
		log(SupersonicTag.ADAPTER_API, getProviderName()+":release()", 1);
		
		// Only references are cleared; the helper's counters and the singletons remain until the
		// next initRewardedVideo resets them.
		mActivity = null;
		mAdLayout = null;
		mRewardedVideoManager = null;
	}	
	
	@Override
	public void onResume(Activity activity) {
		log(SupersonicTag.ADAPTER_API, getProviderName()+":onResume()", 1);
		// The newest activity replaces the stored one, so later fetches and displays use it.
		mActivity = activity;
	}

	@Override
	public void onPause(Activity activity) {
		log(SupersonicTag.ADAPTER_API, getProviderName()+":onPause()", 1);
		mActivity = activity;
	}
	
	// set the age restriction flag in another SDK
	@Override
	public void setAge(int age) {
		FlurryAgent.setAge(age);
	}
	
	// set the gender restriction flag in another SDK
	@Override
	public void setGender(String gender) {
		// Mapped to Flurry's byte codes: male 1, female 0, unknown -1. Any other string, or null,
		// leaves the gender unchanged.
		if ("male".equals(gender))	// male
		{
			FlurryAgent.setGender((byte) 1);
		}
		else if ("female".equals(gender)) // female
		{
			FlurryAgent.setGender((byte) 0);
		}
		else if ("unknown".equals(gender)) // unknown
		{
			FlurryAgent.setGender((byte) -1);
		}
	}
	//----------------------------------------------------------------------------------------------
	//------------------------------ Rewarded Video Listener Implementation -------------------------
	//----------------------------------------------------------------------------------------------
	// this event is triggered when the user clicks Ad
	@Override
	public void onAdClicked(String adSpace) {
		// on adClicked is not reported in rewardedVideo logic
	}
	
	// this event is triggered when the ad is closed and control is returned to the application
	@Override
	public void onAdClosed(String adSpace) {
		// The listener is told first; then loadAd asks for the next ad, or reports a failure once
		// the session cap is reached.
		if (mRewardedVideoManager != null) {
			mRewardedVideoManager.onRewardedVideoAdClosed(this);
		}
		
		// after the ad is closed we try to load another one
		loadAd();
	}

	// this event is triggered when the ad will be opened
	@Override
	public void onAdOpened(String adSpace) {
		// check the video helper for availability changes
		boolean notifyAvailabilityChange;
		// If increaseCurrentVideo returns true, a change is always announced. Otherwise the video
		// is marked unavailable, and a change is announced only when setVideoAvailability returns
		// true.
		if (mRewardedVideoHelper.increaseCurrentVideo()) {
			notifyAvailabilityChange = true;
		}
		else notifyAvailabilityChange = (mRewardedVideoHelper.setVideoAvailability(false))? true : false;
		
		// The opened event always goes out before any availability change. Without a listener,
		// neither is sent, but the helper state still changes.
		if (mRewardedVideoManager != null) {
			mRewardedVideoManager.onRewardedVideoAdOpened(this);
			
			if (notifyAvailabilityChange) {
				mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
			}
		}
	}
	
	// this event is triggered when the application is placed in the background because a new application is launched
	@Override
	public void onApplicationExit(String adSpace) {
	}
	
	// this event is triggered when the ad rendering for the specified adspace is failed
	@Override
	public void onRenderFailed(String adSpace) {
		log(SupersonicTag.NATIVE, "onRenderFailed("+adSpace+")", 0);
		
		boolean notifyAvailabilityChange = mRewardedVideoHelper.setVideoAvailability(false);
		
		if (notifyAvailabilityChange && mRewardedVideoManager != null) {
			mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
		}
	}
	
	// this event is triggered when the ad rendering for the specified adspace is completed and the ad is ready to be shown to the user
	@Override
	public void onRendered(String adSpace) {
	}
	
	// this event is triggered when the video has completed
	@Override
	public void onVideoCompleted(String adSpace) {
		if (mRewardedVideoManager != null) {
			mRewardedVideoManager.onVideoEnd(this);
			
			// The reward is sent only while a listener is set, right after the video-end event.
			Placement placement = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
			mRewardedVideoManager.onRewardedVideoAdRewarded(placement, this);
		}
	}
	
	// this event allows the calling application to conditionally display an ad before it is shown
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
		// Every ad is allowed; none are filtered.
		return true;
	}

	//----------------------------------------------------------------------------------------------
	//------------------------------ Callbacks received from Flurry -------------------------------
	//----------------------------------------------------------------------------------------------
	// this event is triggered when a request for an ad has failed
	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		// A fetch result ends the timer started in initRewardedVideo, whether or not an ad
		// arrived.
		cancelRVTimer();
		
		boolean notifyAvailabilityChange = mRewardedVideoHelper.setVideoAvailability(false);
		if (notifyAvailabilityChange && mRewardedVideoManager != null) {
			mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
		}
	}

	// this event is triggered when a request for an ad was successful and was received
	@Override
	public void spaceDidReceiveAd(String adSpace) {
		cancelRVTimer();
		
		boolean notifyAvailabilityChange = mRewardedVideoHelper.setVideoAvailability(true);
		if (notifyAvailabilityChange && mRewardedVideoManager != null) {
			mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
		}
	}
	
	/*
	 * private methods
	 */
    /*
	 * request new ad, validate max videos for current session is not reached
	 */
	private void loadAd () {
		// When the session cap is reached, no request goes to Flurry. The failure path is reused
		// with a message string in place of an ad space, and that method ignores the string.
		if (mRewardedVideoHelper.canShowVideoInCurrentSession()) {
			FlurryAds.fetchAd(mActivity, FlurryConfig.getConfigObj().getAdSpace(), mAdLayout, FlurryAdSize.FULLSCREEN);
		}
		else {
			spaceDidFailToReceiveAd(MAX_VIDEOS_LIMIT_ERROR);
		}
	}
	
	
}
