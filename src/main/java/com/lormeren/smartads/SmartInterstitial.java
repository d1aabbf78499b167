/*
 * Keeps one interstitial loaded from a list of ad units ranked by preference, and shows it when a
 * timer expires or when enough events have been counted, subject to a random display probability.
 * loadAd either adopts a view that is already loaded or requests the one at currentAdViewIndex.
 * The callbacks onAdLoaded and onAdFailedToLoad then move down the list on no fill. While a
 * lower-ranked ad is held, crazyTimer drives tryToLoadBetterAd to climb back toward index 0. The
 * inherited show timer and crazyTimer are separate, and the shared flags adAvailable, loading,
 * beingPresented and showPending decide which branch each callback takes. start builds the views,
 * since loadAd does nothing before it; pause and resume save and restore state in default shared
 * preferences, and destroy detaches the listeners and nulls both timers and the views.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ConsciousTimer;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class SmartInterstitial extends SmartAd implements SmartAd.Listener {

    private static final int DEFAULT_EXHIBITION_INTERVAL = 5 * 60 * 1000; // 5 minutes
    /**
     * Integer.MAX_VALUE keeps registerAndTryToShow from reaching the threshold in practice until
     * setExhibitionEventCount lowers it.
     */
    private static final int DEFAULT_EXHIBITION_EVENT_COUNT = Integer.MAX_VALUE;

    /**
     * Both keys get an underscore and identifier appended in start, pause and resume, so instances
     * with different identifiers keep separate saved values.
     */
    private static final String TIME_INTERVAL_KEY = "smartInterstitialRemainingTime";
    private static final String EVENT_COUNT_KEY = "smartInterstitialCurrentEventCount";

    private Activity currentActivity;

    /**
     * Events registered since the last time an ad was available in showNewInterstitial; restored
     * from preferences in start, saved in pause, and reset to 0 whether or not the roll then shows
     * the ad.
     */
    private long currentEventCount;
    /**
     * Milliseconds between time-mode show attempts; also the fallback when no positive remaining
     * time was saved, and the wait after a non-no-fill load error with nothing held.
     */
    private long exhibitionInterval;
    /**
     * Compared with >= in registerAndTryToShow, so a value of 3 triggers a show attempt on the
     * third event.
     */
    private long exhibitionEventCount;

    /**
     * Stops pause and resume from running twice; it stays true while an ad is on screen because
     * resume returns early in that case.
     */
    private boolean paused;
    /**
     * True when the view at currentAdViewIndex holds a loaded ad; it also switches
     * onAdFailedToLoad between the main cascade and the better-ad climb.
     */
    private boolean adAvailable;
    /**
     * Set before a request starts and cleared by the load callbacks, so loadAd ignores calls while
     * a request is in flight.
     */
    private boolean loading;
    /**
     * True from onAdOpened to onAdClosed; while set, showNewInterstitial and tryToLoadBetterAd
     * return early and load callbacks leave the shown index alone.
     */
    private boolean beingPresented;
    /**
     * Set when the exhibition timer fired in time mode with no ad ready, so the next load shows it.
     */
    private boolean showPending;
    /**
     * Percentage from 0 to 100, compared with a random integer from 0 to 100 in
     * showNewInterstitial.
     */
    private int displayProbability;
    /**
     * Seconds before a new climb toward better tags; the connection type from ConnectReachability
     * picks this or the Wi-Fi value, and either is multiplied by 1000 when scheduled.
     */
    private long cascadeRetryInCellularIntervalInSec;
    private long cascadeRetryInWifiIntervalInSec;

    /**
     * TIME_INTERVAL drives shows from the inherited timer; with any other type, shows come only
     * from registerAndTryToShow and show.
     */
    private ExhibitionType exhibitionType;
    /**
     * Set only inside the runnable posted by start, and cleared by destroy.
     */
    private boolean initialized;
    /**
     * Index of the higher-ranked view tried while an ad is held at currentAdViewIndex; each climb
     * starts at 0 and stops before reaching the held index.
     */
    private int currentViewIndexForRetry;

    /**
     * Timer for cascade retries, better-ad attempts and the reload after a close; it is a separate
     * object from the show timer, so cancelling the show timer leaves these pending tasks in
     * place.
     */
    private ConsciousTimer crazyTimer;


    /**
     * Only stores configuration and creates the two timers; views are built later in start, so no
     * request is made here. The order of units sets preference, and index 0 is tried first.
     */
    public SmartInterstitial(Activity activity, List<TagValueData> units, ExhibitionType type, int displayProbability) {
        this.currentActivity = activity;

        SmartAdsInformationHelper.instance().log(String.format("(%s) Initializing interstitial - exhibition type: %s", this.getClass().getName(), type.toString()));
        SmartAdsInformationHelper.instance().log(String.format("(%s) Tags: %s", this.getClass().getName(), units.toString()));
        this.tags = units;
        this.exhibitionType = type;
        this.initialized = false;

        this.currentEventCount = 0;
        this.exhibitionInterval = DEFAULT_EXHIBITION_INTERVAL;
        this.exhibitionEventCount = DEFAULT_EXHIBITION_EVENT_COUNT;

        this.paused = false;
        this.adAvailable = false;
        this.loading = false;
        this.beingPresented = false;
        this.displayProbability = displayProbability;
        this.identifier = "";
        this.cascadeRetryInCellularIntervalInSec = 60L;
        this.cascadeRetryInWifiIntervalInSec = 10L;

        this.timer = new ConsciousTimer();
        this.crazyTimer = new ConsciousTimer();
    }

    public void start() {

        if (!initialized) {

            // The setup is posted to the activity's UI thread, as the other entry points do, so
            // the state changes run on that thread.
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "creating_ad", "interstitial", null, null, identifier);

                    SmartAdsInformationHelper.instance().log(String.format("(%s) Starting (%s)", this.getClass().getName(), identifier));
                    initialized = true;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
                    String eventKey = String.format("%s_%s", EVENT_COUNT_KEY, identifier);
                    // Restores the count saved by pause, so event counting continues across
                    // restarts; it reads 0 when nothing was saved.
                    currentEventCount = prefs.getLong(eventKey, 0);

                    // Must come before loadAd, which returns while adViews is null.
                    setupAdViews();

                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_created", "interstitial", null, null, identifier);

                    if (ExhibitionType.TIME_INTERVAL == exhibitionType){

                        String timeKey = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
                        // The saved remaining time is read and then zeroed, so a value from pause
                        // is used once. Example: 120000 saved gives a first show after 120 s, and
                        // a later start with no pause in between falls back to the full interval.
                        long remaining = prefs.getLong(timeKey, 0);
                        prefs.edit().putLong(timeKey, 0).apply();

                        if (remaining <= 0L) {
                            remaining = exhibitionInterval;
                        }

                        SmartAdsInformationHelper.instance().log(String.format("(%s) Configured exhibition interval: %d seconds (%s)", this.getClass().getName(), exhibitionInterval / 1000, identifier));
                        SmartAdsInformationHelper.instance().log(String.format("(%s) next exhibition: %d seconds (%s)", this.getClass().getName(), remaining / 1000, identifier));

                        // The task runs on the timer's thread and calls showNewInterstitial, which
                        // posts its work back to the UI thread.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                showNewInterstitial();
                            }
                        }, remaining);
                    }

                    // Preloading starts for both exhibition types, so an ad can be ready when the
                    // first trigger arrives.
                    loadAd();
                }
            });
        }
    }

    /**
     * Counting runs on the caller's thread. With exhibitionEventCount 3, the third call tries to
     * show. The count returns to 0 only when an ad was available, so while none is, every later
     * call tries again.
     */
    public void registerAndTryToShow() {

        currentEventCount++;

        SmartAdsInformationHelper.instance().log(String.format("(%s) registerEventAndTryToShow - event count: %d (%s)", this.getClass().getName(), this.currentEventCount, identifier));

        if (currentEventCount >= this.exhibitionEventCount) {
            showNewInterstitial();
        }
    }

    /**
     * Manual show; it goes through the same beingPresented guard and the same probability roll as
     * the automatic paths.
     */
    public void show() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) show - called from public API (%s)", this.getClass().getName(), identifier));
        showNewInterstitial();
    }

    /**
     * Shows the view at currentAdViewIndex and cancels any pending better-ad attempt, because the
     * held ad is being used. adAvailable drops to false right after show(); presentation state
     * then comes from onAdOpened.
     */
    private void showAd() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) showAd: currentAdViewIndex: %d, currentViewIndexForRetry: %d", this.getClass().getName(), this.currentAdViewIndex, this.currentViewIndexForRetry));
        this.crazyTimer.cancel();

        InterstitialAd interstitial = (InterstitialAd) adViews.get(currentAdViewIndex);
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "interstitial_being_presented", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
        interstitial.show();
        SmartAdsInformationHelper.instance().log(String.format("(%s) showAd - currentAdViewIndex: %d (%s)", this.getClass().getName(), currentAdViewIndex, identifier));
        this.adAvailable = false;
    }

    /**
     * Builds one view per tag, in tag order, with the application context rather than the
     * activity. Each view gets its own AdListenerImpl holding this object and that view, so
     * callbacks receive the view that fired. The cascade starts at index 0.
     */
    private void setupAdViews() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Setup ad views (%s)", this.getClass().getName(), identifier));

        this.adViews = new ArrayList<Object>(this.tags.size());
        for (int i = 0; i < tags.size(); i++) {
            InterstitialAd interstitial = new InterstitialAd(currentActivity.getApplicationContext());
            interstitial.setAdUnitId(tags.get(i).getValue());
            AdListenerImpl listener = new AdListenerImpl();
            listener.listener = this;
            listener.view = interstitial;
            interstitial.setAdListener(listener);
            adViews.add(interstitial);

            SmartAdsInformationHelper.instance().log(String.format("(%s)       tag %d: %s", this.getClass().getName(), i, interstitial.getAdUnitId()));

        }
        currentAdViewIndex = 0;
    }

    /**
     * Adopts an already loaded view or requests the one at currentAdViewIndex, which
     * onAdFailedToLoad then advances on no fill. Example with 3 tags where only view 2 is loaded:
     * the scan sets index 2, marks it available and schedules a better-ad attempt in 10 s. With
     * none loaded and none loading, the tag at currentAdViewIndex is requested.
     */
    private void loadAd() {

        // Starting a second request would run two cascades at once; the callback of the running
        // request continues the current one instead.
        if (this.loading) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - already loading, returning (%s)", this.getClass().getName(), this.identifier));
            return;
        }

        // adViews is null before start and after destroy.
        if (adViews == null) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {

            public void run() {

                // A fresh scan restarts any later better-ad climb from the top tag.
                currentViewIndexForRetry = 0;
                for (int i = 0; i < adViews.size(); i++) {
                    InterstitialAd interstitial = (InterstitialAd) adViews.get(i);
                    // The first match wins, so the lowest and most preferred loaded index is
                    // chosen.
                    if (interstitial.isLoaded() && !interstitial.isLoading()) {
                        currentAdViewIndex = i;
                        adAvailable = true;
                        SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - there was an ad already available - ad view: %d, tag id: %s (%s)", this.getClass().getName(), currentAdViewIndex, tags.get(currentAdViewIndex).toString(), identifier));

                        // A fallback tag is held, so a climb back toward index 0 is planned.
                        if(currentAdViewIndex > 0) {

                            crazyTimer.schedule(new TimerTask() {
                                public void run() {
                                    tryToLoadBetterAd();
                                }
                            }, 10000);
                        }
                        return;
                    } else if (interstitial.isLoading()) {
                        return;
                    }
                }

                // Nothing is ready, so the current index is requested; loading stays true until
                // onAdLoaded or onAdFailedToLoad clears it.
                loading = true;
                adAvailable = false;
                SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - current ad view: %d, tag id: %s (%s)", this.getClass().getName(), currentAdViewIndex, tags.get(currentAdViewIndex).toString(), identifier));

                InterstitialAd interstitial = (InterstitialAd) adViews.get(currentAdViewIndex);
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Decides on the UI thread whether to show the held ad. The beingPresented check runs before
     * posting, so a call that arrives while an ad is on screen is dropped, not queued.
     */
    private void showNewInterstitial() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) showNewInterstitial - adAvailable: %s (%s)", this.getClass().getName(), adAvailable, identifier));

        if (this.beingPresented) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showNewInterstitial called, but there is an ad already being displayed, returning... (%s)", this.getClass().getName(), identifier));
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {

            public void run() {

                if (adAvailable) {

                    // The pending time-mode show is cancelled because this attempt uses up the
                    // cycle; the branches below reschedule it only when nothing is shown.
                    if (timer != null) {
                        timer.cancel();
                    }

                    showPending = false;
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Available ad: %s (%s)", this.getClass().getName(), tags.get(currentAdViewIndex), identifier));

                    // The reset happens before the roll, so in event mode a declined show still
                    // needs another full run of events.
                    currentEventCount = 0;
                    // retorna um valor inteiro entre 0 e 100
                    int rand = (int) (Math.random() * 101);
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Random %d, probability: %d, interval seconds: %d (%s)", this.getClass().getName(), rand, displayProbability, exhibitionInterval / 1000, identifier));
                    // Example: probability 30 shows for rand 0 to 30, which is 31 of 101 values;
                    // 100 always shows; 0 still shows when rand is 0.
                    boolean willShow = (rand <= displayProbability);
                    // The host hears the outcome before showAd runs.
                    listener.onReadyToPresent(SmartInterstitial.this, currentAdViewIndex, willShow);

                    if (willShow) {
                        showAd();
                    } else {
                        // Declined in time mode: the next roll waits a full interval, and the ad
                        // stays loaded and available. In event mode nothing is scheduled, and the
                        // next attempt waits for registerAndTryToShow or show.
                        if (exhibitionType == ExhibitionType.TIME_INTERVAL){

                            SmartAdsInformationHelper.instance().log(String.format("(%s) Next interstitial ad exhibition seconds: %d (%s)", this.getClass().getName(), exhibitionInterval /1000, identifier));

                            if (timer != null) {
                                timer.cancel();
                            }

                            timer.schedule(new TimerTask() {
                                public void run() {
                                    showNewInterstitial();
                                }
                            }, exhibitionInterval);
                        }
                    }
                } else {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Ad not available yet... (%s)", this.getClass().getName(), identifier));
                    if (timer != null) {
                        timer.cancel();
                    }
                    showPending = true;
                    // The host hears that nothing could be shown. The timer stays cancelled until
                    // a load callback retries the show or resume schedules it again.
                    listener.onReadyToPresent(SmartInterstitial.this, currentAdViewIndex, false);
                    // If a request is already running, loadAd returns at once and the deferred
                    // show waits for that request's callback.
                    loadAd();
                }
            }
        });
    }

    /**
     * Saves the remaining time-mode delay and the event count under identifier-suffixed keys and
     * stops the pending timer work; start and resume read the saved values back.
     */
    public void pause() {
        if (this.paused) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) pause: this ad is already paused (%s)", this.getClass().getName(), identifier));
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {

            public void run() {

                paused = true;

                long remaining = 0;
                if (timer != null) {
                    timer.cancel();
                    // The remaining delay is read after cancelling; a negative value is clamped to
                    // 0 below, and a stored 0 makes the readers fall back to the full interval.
                    remaining = timer.getRemaining();
                }

                if (remaining < 0 ) {
                    remaining  = 0;
                }

                SmartAdsInformationHelper.instance().log(String.format("(%s) Pausing - time remaining for next exhibition: %d (%s)", this.getClass().getName(), remaining / 1000, identifier));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
                SharedPreferences.Editor editor = prefs.edit();
                String timeKey = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
                editor.putLong(timeKey, remaining);
                String eventKey = String.format("%s_%s", EVENT_COUNT_KEY, identifier);
                editor.putLong(eventKey, currentEventCount);
                editor.apply();

                // Stops better-ad climbs and cascade retries while paused; resume reschedules the
                // remainder only when getStartTime is positive.
                if (crazyTimer != null) {
                    crazyTimer.cancel();
                }
            }
        });
    }

    public void resume() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) resume - is paused? %s (%s)", this.getClass().getName(), paused, identifier));
        if (!paused) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {

            public void run() {

                // While an ad is on screen the object stays paused, and the host is sent
                // onPresentScreen again.
                if (beingPresented) {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) interstitial is being presented - will remain paused; calling onPresentScreen again (%s)", this.getClass().getName(), identifier));
                    listener.onPresentScreen(SmartInterstitial.this, currentAdViewIndex);
                    return;
                }

                paused = false;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
                if (exhibitionType == ExhibitionType.TIME_INTERVAL) {

                    String timeKey = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
                    // The saved value is used once and then zeroed, as in start; 0 or less falls
                    // back to exhibitionInterval. Example: pausing with 45000 ms left gives a show
                    // 45 s after resume.
                    long remaining = prefs.getLong(timeKey, 0);
                    prefs.edit().putLong(timeKey, 0L).apply();

                    if (remaining <= 0) {
                        remaining = exhibitionInterval;
                    }

                    SmartAdsInformationHelper.instance().log(String.format("(%s) Next interstitial exhibition: %d (%s)", this.getClass().getName(), remaining / 1000, identifier));
                    // The new timer replaces any show deferred before the pause, so showPending is
                    // dropped.
                    showPending = false;

                    // Cancelling first keeps a single show task pending on this timer.
                    if (timer != null) {
                        timer.cancel();
                    }

                    timer.schedule(new TimerTask() {
                        public void run() {
                            showNewInterstitial();
                        }
                    }, remaining);
                }

                // Resumes an interrupted climb with the time that was left on crazyTimer.
                if (crazyTimer != null && crazyTimer.getStartTime() > 0) {
                    crazyTimer.scheduleRemaining(new TimerTask() {
                        public void run() {
                            tryToLoadBetterAd();
                        }
                    });
                }
            }
        });
    }

    /**
     * Tears down on the UI thread. Both timers are cancelled and nulled, which makes
     * tryToLoadBetterAd stop at its null check. Each view's listener link is cleared in both
     * directions, and the flags return to their constructor values.
     */
    public void destroy() {
        currentActivity.runOnUiThread(new Runnable() {

            public void run() {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_being_destroyed", "insterstitial", null, null, identifier);

                SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy called (%s)", this.getClass().getName(), identifier));

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (crazyTimer != null) {
                    crazyTimer.cancel();
                    crazyTimer = null;
                }

                SmartAdsInformationHelper.instance().log(String.format("(%s) Timer invalidated (%s)", this.getClass().getName(), identifier));

                if (adViews != null) {

                    for(int i = 0; i < adViews.size(); i ++) {
                        InterstitialAd view = (InterstitialAd) adViews.get(i);
                        // The cast relies on setupAdViews and onAdLoaded installing an
                        // AdListenerImpl on every view.
                        AdListenerImpl listener = (AdListenerImpl) view.getAdListener();
                        listener.listener = null;
                        listener.view = null;
                        view.setAdListener(null);
                    }

                    adViews.clear();
                    adViews = null;
                }

                initialized = false;
                paused = false;
                adAvailable = false;
                loading = false;
                beingPresented = false;

                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_destroyed", "interstitial", null, null, identifier);
            }
        });
    }

    /**
     * Changes only the activity used to post to the UI thread and to read preferences; existing
     * views keep the application context they were built with.
     */
    public void setInterstitialActivity(Activity activity) {
        this.currentActivity = activity;
    }



    /**
     * One step of the climb toward index 0: it tries currentViewIndexForRetry while an ad is held
     * at a later index. Results come back to onAdLoaded and onAdFailedToLoad, where adAvailable
     * being true sends failures to the retry index.
     */
    private void tryToLoadBetterAd() {

        if (beingPresented) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {

            public void run() {

                // Stops after destroy, or when the top tag is already held.
                if (crazyTimer == null || adViews == null || (currentAdViewIndex == 0 && adAvailable)) {
                    return;
                }

                // Marks a request in flight, so loadAd ignores calls until a load callback clears
                // the flag.
                loading = true;

                SmartAdsInformationHelper.instance().log(String.format("(%s) tryToLoadBetterAd - trying to load ad view: %d, tag id: %s (%s)", this.getClass().getName(), currentViewIndexForRetry, tags.get(currentViewIndexForRetry).toString(), identifier));
                InterstitialAd interstitial = (InterstitialAd) adViews.get(currentViewIndexForRetry);
                // A retry view that is already loaded and ranked above the held one is adopted
                // without a new request; the step runs again after 100 ms, and it returns at once
                // if index 0 was reached.
                if (interstitial.isLoaded() && currentAdViewIndex > currentViewIndexForRetry) {

                    SmartAdsInformationHelper.instance().log(String.format("(%s) tryToLoadBetterAd - better ad already available, replacing current (%d) with (%d) - %s", this.getClass().getName(), currentAdViewIndex, currentViewIndexForRetry, identifier));
                    currentAdViewIndex = currentViewIndexForRetry;

                    crazyTimer.schedule(new TimerTask() {
                        public void run() {
                            tryToLoadBetterAd();
                        }
                    }, 100);

                } else {
                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
                    // Otherwise the retry view is requested; on success, onAdLoaded makes it
                    // current and replaces the worse views behind it.
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    @Override
    public void onAdLoaded(Object view) {

        InterstitialAd interstitial = (InterstitialAd) view;

        // An ad was already held, so this load came from a better-ad attempt.
        if (adAvailable && !beingPresented) {


            // os intersticiais x + 1, x + 2, ..., n devem ser apagados
            this.currentAdViewIndex = adViews.indexOf(view);
            // Example: with index 2 held and view 0 loading, the index becomes 0 and views 1 and 2
            // are replaced by fresh unloaded ones, so loadAd's scan can no longer pick a worse ad.
            for (int i = this.currentAdViewIndex + 1; i < adViews.size(); i++) {

                // so eh necessario substituir o ad view
                InterstitialAd oldAdView = (InterstitialAd) adViews.get(i);
                AdListenerImpl impl = (AdListenerImpl) oldAdView.getAdListener();
                impl.listener = null;
                impl.view = null;

                InterstitialAd newAdView = new InterstitialAd(currentActivity.getApplicationContext());
                newAdView.setAdUnitId(this.tags.get(i).getValue());
                AdListenerImpl listener = new AdListenerImpl();
                listener.listener = this;
                listener.view = newAdView;
                newAdView.setAdListener(listener);
                adViews.set(i, newAdView);
            }
            SmartAdsInformationHelper.instance().log(String.format("(%s) interstitialDidReceiveAd - replacing previous loaded ad - index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), currentAdViewIndex, interstitial.getAdUnitId(), identifier, interstitial.getMediationAdapterClassName()));

        } else if (beingPresented) {
            // While presenting, the index stays on the shown view so the dismiss callbacks report
            // it.
            SmartAdsInformationHelper.instance().log(String.format("(%s) interstitialDidReceiveAd (while presenting)- ad index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), currentViewIndexForRetry, interstitial.getAdUnitId(), identifier, interstitial.getMediationAdapterClassName()));
        } else {
            // A success in the main cascade makes the loaded view current.
            currentAdViewIndex = adViews.indexOf(view);
            SmartAdsInformationHelper.instance().log(String.format("(%s) interstitialDidReceiveAd - ad index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), currentAdViewIndex, interstitial.getAdUnitId(), identifier, interstitial.getMediationAdapterClassName()));
        }

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_received", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);

        // The host is not told about loads that arrive during a presentation.
        if (!beingPresented) {
            listener.onReceiveAd(this, currentAdViewIndex);
        }

        // Both flags are set after every success, including one during a presentation, so the next
        // show finds an ad ready.
        loading = false;
        adAvailable = true;

        // A fallback tag is held, so the climb restarts from 0 after the connection-dependent
        // delay: 10 s or 60 s with the defaults.
        if (currentAdViewIndex > 0) {

            currentViewIndexForRetry = 0;

            long delay;
            // connection type 2 is wifi
            if (ConnectReachability.instance().getConnectionType() == 2) {
                delay = cascadeRetryInWifiIntervalInSec * 1000L;
            } else {
                delay = cascadeRetryInCellularIntervalInSec * 1000L;
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) trying to load a better ad in %d seconds (%s)", this.getClass().getName(), delay /1000, identifier));

            crazyTimer.schedule(new TimerTask() {
                public void run() {
                    tryToLoadBetterAd();
                }
            }, delay);

        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) ad for tag at index 0 loaded!", this.getClass().getName()));
        }

        // Delivers a time-mode show that found no ad earlier; the flag is cleared first so this
        // load answers it only once.
        if (showPending && !paused && !beingPresented && exhibitionType == ExhibitionType.TIME_INTERVAL) {
            showPending = false;
            showNewInterstitial();
        }
    }

    @Override
    public void onAdFailedToLoad(Object view, int errorCode) {

        InterstitialAd aView = (InterstitialAd) view;
        // With an ad held, failures come from the better-ad climb; otherwise they come from the
        // main cascade.
        int viewIndex = adAvailable ? currentViewIndexForRetry : currentAdViewIndex;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_failed_to_receive", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);

        // While presenting, only the loading flag is cleared; the next cascade starts from the
        // reload in onAdClosed.
        if (beingPresented) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) onAdFailedToLoad - ad being presented idx: %d, ad failed idx: %d, returning - tag: %s (%s) Network (%s)", this.getClass().getName(), currentAdViewIndex, currentViewIndexForRetry, tags.get(currentAdViewIndex).toString(), identifier, aView.getMediationAdapterClassName()));
            loading = false;
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) onAdFailedToLoad - ad index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), viewIndex, tags.get(currentAdViewIndex).toString(), identifier, aView.getMediationAdapterClassName()));

            if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {

                listener.onNoFill(SmartInterstitial.this, viewIndex);

                boolean willTryNext = false;
                // With an ad held, retries continue only to tags ranked above it. Example: held 2,
                // retry 0 fails, so 1 is tried; when 1 fails, 2 < 2 is false and the climb ends.
                // With no ad held, the cascade moves on while a next tag exists; with 3 tags, a
                // failure at index 2 ends it.
                if (adAvailable && (viewIndex + 1 < currentAdViewIndex)) {
                    willTryNext = true;
                } else if (!adAvailable && (currentAdViewIndex + 1 < adViews.size())) {
                    willTryNext = true;
                }

                SmartAdsInformationHelper.instance().log(String.format("(%s) noFill - adAvailable? %s, currentAdViewIndex: %d, currentAdViewForRetry: %d, view idx: %d, will try next: %s (%s)", this.getClass().getName(), adAvailable, currentAdViewIndex, currentViewIndexForRetry, viewIndex, willTryNext, identifier));
                if (willTryNext) {

                    viewIndex ++;

                    final InterstitialAd adView = (InterstitialAd) adViews.get(viewIndex);
                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "interstitial", adView.getMediationAdapterClassName(), adView.getAdUnitId(), identifier);

                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            adView.loadAd(new AdRequest.Builder().build());
                        }
                    });

                    // The index is advanced right after the load is posted, so the callback for
                    // that request reads the new position.
                    if (adAvailable) {
                        currentViewIndexForRetry = viewIndex;
                    } else {
                        currentAdViewIndex = viewIndex;
                    }
                } else {

                    // The cascade is exhausted; the steps below plan the next attempt.
                    loading = false;
                    if (timer != null && !adAvailable) {
                        timer.cancel();
                    }

                    if (exhibitionType == ExhibitionType.TIME_INTERVAL && !adAvailable) {

                        // In time mode with no ad available, a show attempt comes after 3 s. It
                        // calls loadAd, which restarts the cascade.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                showNewInterstitial();
                            }
                        }, 3000);

                    } else {

                        // A fallback ad is still held, so a new climb from 0 is scheduled after
                        // the connection-dependent delay.
                        if (adAvailable) {

                            long delay;

                            if (ConnectReachability.instance().getConnectionType() == 2) {
                                delay = cascadeRetryInWifiIntervalInSec * 1000L;
                            } else {
                                delay = cascadeRetryInCellularIntervalInSec * 1000L;
                            }

                            SmartAdsInformationHelper.instance().log(String.format("(%s) Cascade retry end - will try to preload again in %d seconds (last tried: %d, loaded: %d) (%s)", this.getClass().getName(), delay /1000, currentViewIndexForRetry, currentAdViewIndex, identifier));
                            currentViewIndexForRetry = 0;
                            crazyTimer.schedule(new TimerTask() {
                                public void run() {
                                    tryToLoadBetterAd();
                                }
                            }, delay);
                        } else {
                            SmartAdsInformationHelper.instance().log(String.format("(%s) Cascade end - will try to preload again in 10 seconds (current: %d) (%s)", this.getClass().getName(), currentAdViewIndex, identifier));
                            // Event mode with nothing held: the cascade resets to the top tag, and
                            // loadAd runs again after 10 s.
                            currentAdViewIndex = 0;

                            crazyTimer.schedule(new TimerTask() {
                                public void run() {
                                    loadAd();
                                }
                            }, 10000);
                        }
                    }
                }
            } else {

                // The error names only feed the log message.
                String errorName = "Unknown error";
                if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    errorName = "Invalid request";
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    errorName = "Network error";
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    errorName = "Internal error";
                }

                SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d", this.getClass().getName(), errorName, identifier, errorCode));

                // A failed retry only restarts the next climb at 0. A failed main load is reported
                // to the host and resets the cascade to the top tag without trying the lower tags.
                if (adAvailable) {
                    currentViewIndexForRetry = 0;
                } else {
                    listener.onFailedToReceiveAd(SmartInterstitial.this, errorCode, currentAdViewIndex);
                    currentAdViewIndex = 0;
                }

                loading = false;

                if (timer != null && !adAvailable) {
                    timer.cancel();
                }

                if (ExhibitionType.TIME_INTERVAL == exhibitionType && !adAvailable) {
                    // In time mode with no ad available, the next attempt waits a full exhibition
                    // interval, not the short cascade delay.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            showNewInterstitial();
                        }
                    }, exhibitionInterval);
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Will try again only after the specified refresh interval, if time based (%s)", this.getClass().getName(), identifier));
                } else {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Load error - will try to preload again in 10 seconds (%s)", this.getClass().getName(), identifier));

                    // With an ad held, the next climb waits the connection-dependent delay; with
                    // nothing held, loadAd runs again after 10 s.
                    if (adAvailable)  {
                        long delay;
                        if (ConnectReachability.instance().getConnectionType() == 2) {
                            delay = cascadeRetryInWifiIntervalInSec * 1000L;
                        } else {
                            delay = cascadeRetryInCellularIntervalInSec * 1000L;
                        }

                        crazyTimer.schedule(new TimerTask() {
                            public void run() {
                                tryToLoadBetterAd();
                            }
                        }, delay);
                    } else {
                        crazyTimer.schedule(new TimerTask() {
                            public void run() {
                                loadAd();
                            }
                        }, 10000);
                    }

                }
            }
        }
    }

    /**
     * Marks the ad as on screen and cancels the pending time-mode show, so no show attempt fires
     * during the presentation. It then reports the impression to the host, the custom event
     * counter and analytics.
     */
    private void interstitialOnScreen(Object view) {
        InterstitialAd aView = (InterstitialAd) view;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "interstitial_presented", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);

        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdOpened! (%s) Network (%s)", this.getClass().getName(), identifier, aView.getMediationAdapterClassName()));
        if (timer != null) {
            timer.cancel();
        }
        // From here on, showNewInterstitial and tryToLoadBetterAd return early, and load callbacks
        // keep currentAdViewIndex on the shown view.
        this.beingPresented = true;
        listener.onPresentScreen(SmartInterstitial.this, currentAdViewIndex);
        CustomEvents.instance().registerImpressionOfInterstitial();
        // Example label: time mode with a 300000 ms interval yields identifier followed by
        // "_Interstitial_TIME_INTERVAL_300".
        GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Interstitial_%s_%d", identifier, exhibitionType==ExhibitionType.TIME_INTERVAL? "TIME_INTERVAL": "EVENT_COUNT", exhibitionInterval / 1000), "Impressions");
    }

    @Override
    public void onAdOpened(Object view) {
        interstitialOnScreen(view);
    }

    /**
     * Ends the presentation and reloads. The index returns to 0 so the next scan or request starts
     * from the top tag, and loadAd runs 500 ms later on crazyTimer. adAvailable was already
     * cleared by showAd.
     */
    @Override
    public void onAdClosed(Object view) {
        InterstitialAd aView = (InterstitialAd) view;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "interstitial_dismissed", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);

        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdClosed! (%s) Network (%s)", this.getClass().getName(), identifier, aView.getMediationAdapterClassName()));
        this.beingPresented = false;
        listener.onDismissScreen(SmartInterstitial.this, currentAdViewIndex);
        currentAdViewIndex = 0;

        crazyTimer.schedule(new TimerTask() {
            public void run() {
                loadAd();
            }
        }, 500);
    }

    /**
     * A click that leaves the app cancels the pending time-mode show and records the click for the
     * host, the custom event counter and analytics, with the same label format as impressions.
     */
    @Override
    public void onAdLeftApplication(Object view) {
        InterstitialAd aView = (InterstitialAd) view;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_clicked_leaving_application", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);

        if (timer != null) {
            timer.cancel();
        }
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLeftApplication (%s)", this.getClass().getName(), identifier));
        listener.onLeaveApplication(SmartInterstitial.this, currentAdViewIndex);
        CustomEvents.instance().registerClickOfInterstitial();
        GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Interstitial_%s_%d", identifier, exhibitionType==ExhibitionType.TIME_INTERVAL? "TIME_INTERVAL": "EVENT_COUNT", exhibitionInterval/1000), "Click");
    }

    private boolean hasAlertOnScreen() {
        return false;
    }

    public long getExhibitionInterval() {
        return exhibitionInterval;
    }

    /**
     * Milliseconds; start uses it as the first delay when no positive remaining time was saved,
     * and every later full-interval scheduling reads the current value.
     */
    public void setExhibitionInterval(long exhibitionInterval) {
        this.exhibitionInterval = exhibitionInterval;
    }

    public long getExhibitionEventCount() {
        return exhibitionEventCount;
    }

    /**
     * Compared with >= against the running count; a value of 1 makes every registered event a show
     * attempt.
     */
    public void setExhibitionEventCount(long exhibitionEventCount) {
        this.exhibitionEventCount = exhibitionEventCount;
    }

    public long getCascadeRetryInCellularIntervalInSec() {
        return cascadeRetryInCellularIntervalInSec;
    }

    /**
     * Seconds; multiplied by 1000 when a climb or cascade retry is scheduled on a connection type
     * other than 2.
     */
    public void setCascadeRetryInCellularIntervalInSec(long cascadeRetryInCellularIntervalInSec) {
        this.cascadeRetryInCellularIntervalInSec = cascadeRetryInCellularIntervalInSec;
    }

    public long getCascadeRetryInWifiIntervalInSec() {
        return cascadeRetryInWifiIntervalInSec;
    }

    /**
     * Seconds; used instead of the cellular value when the connection type is 2, and multiplied by
     * 1000 when scheduled.
     */
    public void setCascadeRetryInWifiIntervalInSec(long cascadeRetryInWifiIntervalInSec) {
        this.cascadeRetryInWifiIntervalInSec = cascadeRetryInWifiIntervalInSec;
    }
}
