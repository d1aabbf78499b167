package com.lormeren.smartads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fullscreen ad that owns one AdView per tag and shows the current one inside a single fragment.
 * It is triggered either by a timer (TIME_INTERVAL) or by counting events (EVENT_COUNT). Remaining
 * time and event count are saved to default SharedPreferences under keys suffixed with the
 * identifier, so they carry across pause and resume.
 */
public class SmartFullscreenAd extends SmartAd implements SmartFullscreenAdFragment.OnCloseClickListener, SmartAd.Listener {
	
	// Persistent data
	private static final String EVENT_COUNT_KEY = "smartFullscreenAdCurrentEventCount";
	private static final String TIME_INTERVAL_KEY = "smartFullscreenAdRemainingTime";
	
	// Constants
	private static final int DEFAULT_EXHIBITION_EVENT_COUNT = Integer.MAX_VALUE; // show only every X events
	/**
	 * Time values are in milliseconds: 300000 ms is 5 minutes between timed exhibitions unless
	 * setExhibitionInterval changes it.
	 */
	private static final int DEFAULT_EXHIBITION_INTERVAL = 300000; // show only every x milliseconds
	
	// Main attributes
	private Activity currentActivity; // activity that will be used to show fragments; MUST be set!
	private ExhibitionType exhibitionType;
	private long exhibitionEventCount;
	private long exhibitionInterval;
	private SmartFullscreenAdFragment singleFragment;
	private RelativeLayout backgroundView;
	/**
	 * Absolute wall-clock time (ms) of the next timed exhibition. pause() subtracts the current
	 * time from it to persist what is left.
	 */
	private long toggleRemainingTime;
	
	// Private attributes
	private boolean initialized; // if true, start was already called
	private long currentEventCount;
	private Timer timer;
	private boolean paused;
	private boolean adAvailable;
	private boolean loading;
	private boolean beingPresented;
	private boolean preventExhibition;

	private boolean stretched;
	private float scaleFactor;
	private int horizontalOffset;
	private int verticalOffset;
	private int displayProbability;
	private boolean onCompletionCalled;
	
	// Designated constructor
	public SmartFullscreenAd(Activity activity, List<TagValueData> tags, ExhibitionType type, int displayProbability, boolean stretched) {
		this.currentActivity = activity;

		// init private attributes
		SmartAdsInformationHelper.instance().log(String.format("(%s) Initializing fullscreen ad - exhibition type: %s", this.getClass().getName(), type));
		this.tags = tags;
		this.adViews = null;
		this.exhibitionType = type;
		this.initialized = false;
		this.currentEventCount = 0l;
		this.exhibitionInterval = DEFAULT_EXHIBITION_INTERVAL;
		this.exhibitionEventCount = DEFAULT_EXHIBITION_EVENT_COUNT;
		this.paused = false;
		this.singleFragment = new SmartFullscreenAdFragment();
		this.adAvailable = false;
		this.loading = false;
		this.beingPresented = false;
		this.preventExhibition = false;
		this.stretched = stretched;
		this.identifier = "";

		if (ScreenMetrics.isTablet(activity) && stretched){
			// The 2.3 scale is applied only when the ad is both on a tablet and stretched.
			// Non-tablets always get 1.25 in showSmartFullscreenAd, regardless of this value.
			this.scaleFactor = 2.3f;
		} else {
			this.scaleFactor = 1.0f;
		}

		this.horizontalOffset = 0;
		this.verticalOffset = 0;

		this.displayProbability = displayProbability;
		
		onCompletionCalled = false;
	}
	
	public void start() {
		if (!this.initialized) {
			// log
			SmartAdsInformationHelper.instance().log(String.format("(%s) Starting (%s)", this.getClass().getName(), this.identifier));

			this.initialized = true;

			// setup fullscreen fragment
			this.singleFragment.addOnCloseListener(this);

			// update event count
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
			// The identifier is still "" here unless it was set after construction, so every ad
			// left with an empty identifier shares the same preference keys.
			String eventCountIdentifier = String.format("%s_%s", EVENT_COUNT_KEY, this.identifier);
			this.currentEventCount =  prefs.getLong(eventCountIdentifier, 0l);

			// setup views
			this.setupAdViews();
			
			// get time remaining and start the time interval, if chosen
			if (this.exhibitionType == ExhibitionType.TIME_INTERVAL) {
				String timeIntervalIdentifier = String.format("%s_%s", TIME_INTERVAL_KEY, this.identifier);
				long remainingTime = prefs.getLong(timeIntervalIdentifier, 0l);
				// The stored remaining time is consumed and zeroed, so a later start or resume
				// without an intervening pause falls back to the full interval.
				prefs.edit().putLong(timeIntervalIdentifier, 0l).apply();
				// Zero or negative (nothing saved, or already overdue) means wait one full
				// exhibitionInterval instead of firing immediately.
				if (remainingTime <= 0l) {
					remainingTime = this.exhibitionInterval;
				}

				// log
				SmartAdsInformationHelper.instance().log(String.format("(%s) Exhibition interval: %d seconds (%s)", this.getClass().getName(), this.exhibitionInterval / 1000, this.identifier));
				// This value is in milliseconds, not seconds, despite the message.
				SmartAdsInformationHelper.instance().log(String.format("(%s) Next exhibition: %d seconds (%s)", this.getClass().getName(), remainingTime, this.identifier));

				toggleRemainingTime = System.currentTimeMillis() + remainingTime;
				this.timer = new Timer();
				// The task runs on the Timer's background thread, so showNewFullscreenAd can run
				// off the UI thread.
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showNewFullscreenAd();
					}
				}, remainingTime);
			}
			
			// load first request
			this.loadAd();
		}
	}

	private void scale(float scaleFactor){
		this.scaleFactor = scaleFactor;
	}

	public void setOffset(int x, int y){
		this.horizontalOffset = x;
		this.verticalOffset = y;
	}

	private void setStretched(boolean stretched){
		this.scaleFactor = 2.3f;
	}
	
	/**
	 * Registers an event and then tries to show a fullscreen ad.
	 * This method should be called only when the <code>SmartAd</code> was registered as an
	 * {@link com.lormeren.smartads.SmartAd.ExhibitionType#EVENT_COUNT} type.
	 */
	public void registerAndTryToShow() {
		// Counting happens even for TIME_INTERVAL ads. The count is reset to 0 only when an
		// available ad reaches the display decision in showNewFullscreenAd.
		this.currentEventCount++;
		SmartAdsInformationHelper.instance().log(String.format("(%s) event count: %d (%s)", this.getClass().getName(), this.currentEventCount, this.identifier));
		if (currentEventCount >= this.exhibitionEventCount) {
			this.showNewFullscreenAd();
		}
	}

	/**
	 * Called to attempt to show the ad.
	 */
	public void show() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Show (%s)", this.getClass().getName(), this.identifier));
		this.showNewFullscreenAd();
	}
	
	// Ad Fragment management -------------- (display ads and display/hide fragements, as well as implement actions that will
	//                                            be executed according to ad callbacks)
	private void showAd() {
		// log
		SmartAdsInformationHelper.instance().log(String.format("(%s) Presenting (%s)", this.getClass().getName(), this.identifier));
		
		this.showSmartFullscreenAd();
	}
	/**
	 * Precondition: setupAdViews has run (start was called) and currentAdViewIndex points at the
	 * loaded view. Otherwise adViews is null or the cast fails.
	 */
	private void showSmartFullscreenAd() {
		// get current ad view and show it
		final AdView bannerView = (AdView) this.adViews.get(this.currentAdViewIndex);
		final SmartFullscreenAdFragment fragment = this.singleFragment;
		final Activity activity = this.currentActivity;
		final float scale = this.scaleFactor;
		
		// log
		SmartAdsInformationHelper.instance().log(String.format("(%s) showAd - currentAdViewIndex: %d (%s)", this.getClass().getName(), this.currentAdViewIndex, this.identifier));
		
		// views and fragments are handled on the UI thread, since this can be reached from Timer threads
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bannerView.setVisibility(View.VISIBLE);

				if (ScreenMetrics.isTablet(activity)) {
					bannerView.setScaleX(scale);
					bannerView.setScaleY(scale);
				} else {
					bannerView.setScaleX(1.25f);
					bannerView.setScaleY(1.25f);
				}

				// make fragment visible
				fragment.show(activity.getFragmentManager(), SmartFullscreenAdFragment.class.getName());
			}
		});
		// adAvailable is cleared before pause() so that resume() after closing sees no ad and
		// requests a new one.
		this.adAvailable = false;
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		// Pausing here stops and persists the timer while the ad is on screen. While
		// beingPresented is true, resume() keeps the ad paused and only re-notifies the listener.
		this.pause();
		this.beingPresented = true;

		listener.onPresentScreen(this, currentAdViewIndex);
	}
	@Override
	public void onCloseClicked(View v) {
		this.closeAdView();
	}
	private void closeAdView() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Close ad view (%s)", this.getClass().getName(), this.identifier));
		
		this.singleFragment.dismiss();
		// beingPresented must be cleared before resume(); otherwise resume() would treat the ad as
		// still on screen and never unpause or reschedule.
		this.beingPresented = false;
		this.resume(); // will load ad and set up the next event
		// If resume() already started a load, the loading flag makes this call only log and
		// return.
		this.loadAd();

		listener.onDismissScreen(this, currentAdViewIndex);
	}
	
	private void setupAdViews() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)", this.getClass().getName(), this.identifier));

		// One AdView per tag, in tag order. Index 0 is tried first and later tags serve as no-fill
		// fallbacks in onAdFailedToLoad.
		this.adViews = new ArrayList<>(this.tags.size());
		for (int i = 0; i < this.tags.size(); i++) {
			// create ad view
			AdView bannerView = new AdView(this.currentActivity);
			bannerView.setAdUnitId(this.tags.get(i).getValue());

			// log
			SmartAdsInformationHelper.instance().log(String.format("(%s)         tag %d: %s", this.getClass().getName(), i, bannerView.getAdUnitId()));

			// add listener
			AdListenerImpl adListener = new AdListenerImpl();
			adListener.listener = this;
			adListener.view = bannerView;
			bannerView.setAdListener(adListener);

			// add to main views array and initialize
			bannerView.setVisibility(View.INVISIBLE);
			this.adViews.add(bannerView);
		}

		// set up views in the fragment
		this.singleFragment.setBannerViews(this.adViews);

		// set current index
		this.currentAdViewIndex = 0;
	}
	private void loadAd() {
		// The loading flag prevents overlapping requests. It is cleared only in onAdLoaded, when
		// the last tag reports no fill, or on another error.
		if (this.loading) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - already loading, returning (%s)", this.getClass().getName(), this.identifier));
		}
		else {
			this.loading = true;
			this.adAvailable = false;
			SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - current ad view: %d, tag: %s (%s)", this.getClass().getName(), this.currentAdViewIndex, this.tags.get(this.currentAdViewIndex), this.identifier));
			final AdView bannerView = (AdView) this.adViews.get(this.currentAdViewIndex);
			// AdView.loadAd is posted to the UI thread because this method can be reached from
			// Timer threads.
			this.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bannerView.loadAd(new AdRequest.Builder().build());
				}
			});
		}
	}
	/**
	 * Central retry loop. Available means present or skip by probability; not available means poll
	 * every 250 ms and re-request; a pop-up on screen means retry in 2 s. Each branch replaces the
	 * single timer field so at most one pending task is referenced.
	 */
	private void showNewFullscreenAd() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) showNewFullscreenAd - ad available: %s (%s)", this.getClass().getName(), this.adAvailable, this.identifier));

		// make sure we're showing only one at a time
		if (this.beingPresented) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) shoNewFullscreenAd called, but there is an ad already being displayed, returning... (%s)", this.getClass().getName(), this.identifier));
		}
		else {
            // hasAlertOnScreen always returns false, so the 2-second retry branch below is never
            // taken.
            this.preventExhibition = this.hasAlertOnScreen();

			if (this.adAvailable) {
				if (this.preventExhibition) { // there is a native pop-up on screen, and we don't want to show the ad in this case
					SmartAdsInformationHelper.instance().log(String.format("(%s) There is a native pop-up preventing the exhibition of this ad; will try again in two seconds... (%s)", this.getClass().getName(), this.identifier));
					if (this.timer != null) {
						this.timer.cancel();
					}
					this.timer = new Timer();
					this.timer.schedule(new TimerTask() {
						@Override
						public void run() {
							showNewFullscreenAd();
						}
					}, 2000);
				}
				else {
					// invalidate preemptive timer
					if (this.timer != null) {
						this.timer.cancel();
						this.timer = null;
					}

					SmartAdsInformationHelper.instance().log(String.format("(%s) Available ad: %s (%s)", this.getClass().getName(), this.tags.get(this.currentAdViewIndex), this.identifier));

					// reset event count
					this.currentEventCount = 0L;

					// chance to display this ad only
					int rand = (int) (Math.random() * 101.0f);
					SmartAdsInformationHelper.instance().log(String.format("(%s) Random %d, probability: %d, interval: %d (%s)", this.getClass().getName(), rand, this.displayProbability, this.exhibitionInterval, this.identifier));

					boolean willShow = rand <= this.displayProbability;

					// notify listener whether the ad will be presented
					this.listener.onReadyToPresent(this, this.currentAdViewIndex, willShow);

					// decide here whether to display
					if (willShow) {
						// show this ad!
						this.showAd();

						// reset attributes
						this.currentAdViewIndex = 0;
					} else {
						// register next interval (only if type is time interval - event counts are incremented by each registerAndTryToShow call outside)
						if (this.exhibitionType == ExhibitionType.TIME_INTERVAL) {
							// log
							SmartAdsInformationHelper.instance().log(String.format("(%s) Next fullscreen ad exhibition: %d (%s)", this.getClass().getName(), this.exhibitionInterval / 1000, this.identifier));

							// update timer
							if (this.timer != null) {
								this.timer.cancel();
							}
							this.toggleRemainingTime = System.currentTimeMillis() + this.exhibitionInterval;
							this.timer = new Timer();
							this.timer.schedule(new TimerTask() {
								@Override
								public void run() {
									showNewFullscreenAd();
								}
							}, this.exhibitionInterval);
						}
					}
				}
			}
			else {
				SmartAdsInformationHelper.instance().log(String.format("(%s) Ad not available yet... (%s)", this.getClass().getName(), this.identifier));

				// cancel previous timer, if any
				if (this.timer != null) {
					this.timer.cancel();
				}

				// we don't have an ad, we should wait a small interval and check again
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showNewFullscreenAd();
					}
				}, 250);

				// just in case the request failed (so that we don't get stuck)
				this.loadAd();
			}
		}
	}
	
	@Override
	public void pause() {
		if (this.paused) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) pause: this ad is already paused (%s)", this.getClass().getName(), this.identifier));
		}
		else {
			this.paused = true;
			
			// store time remaining and event count
			long remainingTime = toggleRemainingTime - System.currentTimeMillis();
			// Clamped to 0 so a past-due time is stored as "nothing left". On resume or start, 0
			// means a full interval.
			if (remainingTime < 0l) {
				remainingTime = 0l;
			}
			SmartAdsInformationHelper.instance().log(String.format("(%s) Pausing - time remaining for next exhibition: %d (%s)", this.getClass().getName(), remainingTime / 1000l, this.identifier));
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.currentActivity).edit();
			String key = String.format("%s_%s", TIME_INTERVAL_KEY, this.identifier);
			// This is written for EVENT_COUNT ads too, but only TIME_INTERVAL ads ever read it
			// back.
			editor.putLong(key, remainingTime);
			key = String.format("%s_%s", EVENT_COUNT_KEY, this.identifier);
			editor.putLong(key, this.currentEventCount);
			editor.apply();
			
			// stop the timer while paused
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
		}
	}
	@Override
	public void resume() {
		// log
		SmartAdsInformationHelper.instance().log(String.format("(%s) resume - is paused? %s (%s)", this.getClass().getName(), this.paused, this.identifier));
		
		// resume() is a no-op unless pause() ran first, so calling it twice does not create two
		// timers.
		if (this.paused) {
			if (this.beingPresented) { // there is an ad being displayed - notify the listener again
				SmartAdsInformationHelper.instance().log(String.format("(%s) ad is being presented - will remain paused; calling onPresentScreen: again (%s)", this.getClass().getName(), this.identifier));
				
				this.listener.onPresentScreen(this, this.currentAdViewIndex);
			}
			else {
				// load  ad if necessary
				if (!this.adAvailable && !this.loading) {
					this.loadAd();
				}
				
				// set paused to false
				this.paused = false;
				
				// configure next exhibition time interval according to saved data
				if (this.exhibitionType == ExhibitionType.TIME_INTERVAL) {
					String key = String.format("%s_%s", TIME_INTERVAL_KEY, this.identifier);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
					long remainingTime = prefs.getLong(key, 0l);
					prefs.edit().putLong(key, 0l).apply(); // reset value to 0 after getting previous value
					if (remainingTime <= 0l) {
						remainingTime = this.exhibitionInterval;
					}
					SmartAdsInformationHelper.instance().log(String.format("(%s) Next fullscreen ad exhibition: %d (%s)", this.getClass().getName(), remainingTime, this.identifier));
					
					// configure the timer
					if (this.timer != null) {
						this.timer.cancel();
					}
					this.toggleRemainingTime = System.currentTimeMillis() + remainingTime;
					this.timer = new Timer();
					this.timer.schedule(new TimerTask() {
						@Override
						public void run() {
							showNewFullscreenAd();
						}
					}, remainingTime);
				}
			}
		}
	}
	
	@Override
	public void destroy() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy called (%s)", this.getClass().getName(), this.identifier));
		
		// invalidate timer
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

		SmartAdsInformationHelper.instance().log(String.format("(%s) Timer invalidated (%s)", this.getClass().getName(), this.identifier));
		
		// remove ad views
		for (int i = 0; i < this.adViews.size(); i++) {
			AdView bannerView = (AdView) this.adViews.get(i);
			((ViewGroup) bannerView.getParent()).removeView(bannerView);
			bannerView.destroy();
			bannerView.setAdListener(null);
		}
		
		// remove fragment
		if (this.singleFragment != null) {
			this.singleFragment.dismiss();
			this.singleFragment.removeAllBannerViews();
			this.singleFragment.removeOnCloseListener(this);
			this.singleFragment = null;

			// The listener gets onDismissScreen on destroy whether or not the ad was showing.
			this.listener.onDismissScreen(this, this.currentAdViewIndex);
		}
		
		// set any main elements to null
		this.adViews = null;
		
		// reset initialized and paused states
		this.initialized = false;
		this.paused = false;
		this.adAvailable = false;
		this.loading = false;
		this.beingPresented = false;
		this.preventExhibition = false;
	}
	
	public void setFullscreenAdActivity(Activity activity) {
		this.currentActivity = activity;
	}
	
	// Protocol
	
	@Override
	public void onAdLoaded(Object view) {
	    AdView aView = (AdView) view;
		// Only loaded state is recorded; presentation waits for the next showNewFullscreenAd call
		// from a timer, an event or show().
		this.adAvailable = true;
		this.loading = false;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLoaded - ad is available, current ad view index: %d, event count: %d - tag: %s (%s) Network (%s)",
				this.getClass().getName(), this.currentAdViewIndex, this.currentEventCount, this.tags.get(this.currentAdViewIndex), this.identifier, aView.getMediationAdapterClassName()));

		this.listener.onReceiveAd(this, this.currentAdViewIndex);
	}
	@Override
	public void onAdFailedToLoad(Object view, int errorCode) {
	    AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - current ad unit: %d, tag: %s (%s) Network (%s)",
				this.getClass().getName(), this.currentAdViewIndex, this.tags.get(this.currentAdViewIndex), this.identifier, aView.getMediationAdapterClassName()));
		// The view is looked up by identity in adViews. The result is only logged, while the
		// fallback logic below uses currentAdViewIndex.
		int failedIndex = this.adViews.indexOf(view);
		SmartAdsInformationHelper.instance().log(String.format("(%s) Failed ad index: %d, ad view: %s (%s)", this.getClass().getName(), failedIndex, aView, this.identifier));

		if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Error: NO FILL (%s)", this.getClass().getName(), this.identifier));

			this.listener.onNoFill(this, this.currentAdViewIndex);

			// try the next tag, if there is one
			if (this.currentAdViewIndex + 1 < this.adViews.size()) {
				this.currentAdViewIndex++;
				
				// get the next banner view and request an ad for it
				final AdView bannerView = (AdView) this.adViews.get(this.currentAdViewIndex);
				SmartAdsInformationHelper.instance().log(String.format("(%s) Will load new ad request (%s)", this.getClass().getName(), this.identifier));
				this.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bannerView.loadAd(new AdRequest.Builder().build());
					}
				});
			}
			else {
				SmartAdsInformationHelper.instance().log(String.format("(%s) previous requests failed (no fill) - no more tags available to try; will try again in 3 seconds, if time based (%s)", this.getClass().getName(), this.identifier));
				this.currentAdViewIndex = 0;
				this.loading = false;
				
				// next procedure based on the type (if exhibition is by time intervals, just wait a bit and try again)
				if (this.timer != null) {
					this.timer.cancel();
				}
				// Timed ads retry in 3 s. Event-count ads leave the timer null and retry on the
				// next registerAndTryToShow or show call.
				if (this.exhibitionType == ExhibitionType.TIME_INTERVAL) {
					// try again in three seconds
					this.timer = new Timer();
					this.timer.schedule(new TimerTask() {
						public void run() {
							showNewFullscreenAd();
						}
					}, 3000l);
				}
				else {
					// if exhibition is per event count, try again later when the next event arrives
					this.timer = null;
				}
			}
		} else {
			String errorName = "Unknown error";
			if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
				errorName = "Invalid request";
			} else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
				errorName = "Network error";
			} else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
				errorName = "Internal error";
			}
			
			SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d", this.getClass().getName(), errorName, this.identifier, errorCode));
			SmartAdsInformationHelper.instance().log(String.format("(%s) Will try again only after the specified refresh interval, if time based (%s)", this.getClass().getName(), this.identifier));
			
			this.listener.onFailedToReceiveAd(this, errorCode, this.currentAdViewIndex);
			
			this.currentAdViewIndex = 0;
			this.loading = false;
			
			// next procedure based on the type (if exhibition is by time intervals, wait for the exhibition interval and try again)
			if (this.timer != null) {
				this.timer.cancel();
			}
			// For errors other than no fill, timed ads wait a full exhibitionInterval rather than
			// the short 3 s retry.
			if (ExhibitionType.TIME_INTERVAL == this.exhibitionType) {
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showNewFullscreenAd();
					}
				}, this.exhibitionInterval);
			}
			else {
				// if exhibition is per event count, try again later when the next event arrives
				this.timer = null;
			}
		}
	}
	@Override
	public void onAdOpened(Object view) {
	    AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdOpened! (%s) Network (%s)", this.getClass().getName(), this.identifier, aView.getMediationAdapterClassName()));

		// track impression
		CustomEvents.instance().registerImpressionOfFullscreen300x250();
		
		// send event to Google Analytics too
		String exhibition = (this.exhibitionType == ExhibitionType.TIME_INTERVAL) ? "TIME_INTERVAL" : "EVENT_COUNT";
		// The label ends with the interval in whole seconds, e.g. 300000 ms gives "_300", even for
		// EVENT_COUNT ads.
		GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Fullbanner_%s_%d", this.identifier, exhibition, this.exhibitionInterval / 1000), "Impressions");
	}
	@Override
	public void onAdClosed(Object view) {
	    AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdClosed! (%s) Network (%s)", this.getClass().getName(), this.identifier, aView.getMediationAdapterClassName()));
	}
	@Override
	public void onAdLeftApplication(Object view) {
	    AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLeftApplication! (%s) Network (%s)", this.getClass().getName(), this.identifier, aView.getMediationAdapterClassName()));

		// dispose fullscreen fragment
		if (this.singleFragment != null) {
			this.singleFragment.dismiss();
		}
		// The ad is left paused and beingPresented is false, so the next resume() restarts loading
		// and the timer. The timer is not rescheduled here.
		this.beingPresented = false;
		
		// invalidate timer and do not reset it
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		
		// log
		SmartAdsInformationHelper.instance().log(String.format("(%s) Ad clicked, will leave application - calling 'onDismissScreen' on delegate (%s)", this.getClass().getName(), this.identifier));
		this.listener.onDismissScreen(this, this.currentAdViewIndex);
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) Ad clicked, will leave application - calling 'onLeaveApplication' on delegate (%s)", this.getClass().getName(), this.identifier));
		this.listener.onLeaveApplication(this, this.currentAdViewIndex);

		// track click
		CustomEvents.instance().registerClickOfFullscreen300x250();

		// send event to Google Analytics too
		String exhibition = (this.exhibitionType == ExhibitionType.TIME_INTERVAL) ? "TIME_INTERVAL" : "EVENT_COUNT";
		GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Fullbanner_%s_%d", this.identifier, exhibition, this.exhibitionInterval / 1000), "Click");
	}
	
	// Check whether there is a native pop-up being displayed - we don't want to make the fullscreen ad show while a pop-up is open
	private boolean hasAlertOnScreen() {
        return false;
    }
	
	// Getters/setters
	
	public long getExhibitionEventCount() {
		return this.exhibitionEventCount;
	}
	
	public void setExhibitionEventCount(long exhibitionEventCount) {
		this.exhibitionEventCount = exhibitionEventCount;
	}
	
	public long getExhibitionInterval() {
		return this.exhibitionInterval;
	}
	
	public void setExhibitionInterval(long exhibitionInterval) {
		this.exhibitionInterval = exhibitionInterval;
	}
	
}
