/*
 * Shows a refreshing banner ad inside the host layout's ad_container view group, trying the ad
 * unit ids from tags in order until one fills. The constructor posts setupAdViews to the UI
 * thread. That method builds one hidden AdView per tag, loads the first, and schedules refreshes
 * on the shared ConsciousTimer; each refresh reloads the slot that last received an ad. Load
 * results come back through the SmartAd.Listener methods. When enabled, a fill makes that slot the
 * only visible view and schedules the next refresh, while a no fill moves on to the next slot and,
 * after the last one, waits three seconds. pause/resume and setEnabled cancel the timer, keep the
 * delay it reports, and reschedule with that delay. destroy nulls the timer that the scheduling
 * methods rely on, so it ends the banner's use.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ConsciousTimer;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Acts as its own SmartAd.Listener: setupAdViews gives each AdView an AdListenerImpl that holds
 * this banner and that view, and the on* callbacks receive the AdView whose request finished.
 */
public class SmartBanner extends SmartAd implements SmartAd.Listener {
    /**
     * Container found by the resource name ad_container in currentActivity; it stays null when the
     * current layout has no such view, and the ad views are then kept only in adViews.
     */
    private ViewGroup view;
    private boolean enabled;
    /**
     * Remembered visibility for the container, reapplied by updatePosition and onAdLoaded so
     * relayouts keep the state chosen by setHidden; INVISIBLE when hidden.
     */
    private int adContainerVisibility = View.VISIBLE;
    /**
     * Remembered visibility for the shown ad view; GONE when hidden, VISIBLE otherwise.
     */
    private int adViewVisibility = View.VISIBLE;
    /**
     * Applied as the left and top margins of every ad view; right and bottom margins are always 0.
     */
    private int horizontalOffset;
    private int verticalOffset;
    private AdSize size;
    private SmartBannerPosition positionConstraint;
    /**
     * Guards pause and resume so each only acts on a real state change.
     */
    private boolean paused;
    /**
     * Timer delay read at pause, clamped to at least 0; a positive value becomes the first refresh
     * delay on resume.
     */
    private long pauseTime;
    private OrientationEventListener orientationListener;
    /**
     * Timer delay read when disabling, clamped to at least 0; a positive value becomes the first
     * refresh delay on enable.
     */
    private long disableTime;
    /**
     * Set to 1.0 in the constructor and not changed elsewhere in this class, so updatePosition
     * applies unit scale.
     */
    private float scaleFactor;
    /**
     * Slot of the ad view that last received an ad, set in onAdLoaded. It is the view that is
     * shown, reloaded by updateBanner and reported to the listener. The inherited
     * currentAdViewIndex is separate and tracks the slot being tried during the no-fill walk.
     */
    private int currentUsedAdViewIndex = 0;
    /**
     * Refresh delay in milliseconds passed to timer.schedule; the logs divide it by 1000, so 30000
     * is logged as 30 seconds.
     */
    private long updateInterval;
    /**
     * Activity whose UI thread and view hierarchy all view work uses; setBannerActivity replaces
     * it.
     */
    private Activity currentActivity;

    /**
     * Stores settings synchronously, then posts view creation to the UI thread, since views may
     * only be touched there. The ad views therefore do not exist yet when the constructor returns.
     * units gives the ad unit ids in try order, and slot 0 is requested first.
     */
    public SmartBanner(Activity activity, List<TagValueData> units, AdSize size,
                       long updateInterval, String identifier) {
        currentActivity = activity;
        SmartAdsState.setAdStateOnCrashlytics(activity, "creating_ad", "banner",
                null, null, identifier);

        tags = units;
        this.updateInterval = updateInterval;

        this.enabled = true;
        this.horizontalOffset = 0;
        this.verticalOffset = 0;
        this.size = size;
        this.positionConstraint = SmartBannerPosition.TOP_LEFT;

        this.paused = false;
        this.scaleFactor = 1.0f;
        this.identifier = identifier;

        // Created before the posted setup because setupAdViews schedules the first refresh on it.
        this.timer = new ConsciousTimer();

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                setupAdViews();
                setupOrientationListener();
            }
        });
    }

    /**
     * Watches the raw sensor angle rather than configuration changes, and repositions the banner
     * only when the device crosses into another 90-degree sector.
     */
    private void setupOrientationListener() {
        // check for orientation changes and update positions accordingly
        orientationListener = new OrientationEventListener(currentActivity) {
            // Starts at 0, so the first reading that falls in any other sector triggers a
            // reposition.
            int currentQuadrant = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                // Shifting by 45 and wrapping makes sectors meet at 45, 135, 225 and 315 degrees.
                // For example, 30 becomes -15, then 345, giving sector 3. 100 becomes 55, giving
                // sector 0. 200 becomes 155, giving sector 1.
                int rotation = orientation - 45;
                if (rotation < 0) {
                    rotation += 360;
                }

                final int quadrant = rotation / 90;
                // ORIENTATION_UNKNOWN, reported when the angle cannot be measured such as on a
                // flat device, is ignored even though a sector was computed from it above.
                if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    if (currentQuadrant != quadrant) {
                        currentQuadrant = quadrant;
                        SmartAdsInformationHelper.instance().log(String.format("(%s) device rotated", this.getClass().getName()));
                        // Skipped while disabled; onAdLoaded calls updatePosition again on each
                        // later fill.
                        if (enabled) {
                            updatePosition();
                        }
                    }
                }
            }
        };
        // Keeps reporting until destroy disables it.
        orientationListener.enable();
    }

    private void printPosition() {
        ViewGroup containerView = this.view;

        RectF rect = new RectF(containerView.getLeft(), containerView.getTop(), containerView.getRight(), containerView.getBottom());
        SmartAdsInformationHelper.instance().log(String.format("(%s) SmartBanner view: %.2f, %.2f, %.2f, %.2f", this.getClass().getName(), rect.left, rect.top, rect.right, rect.bottom));
        SmartAdsInformationHelper.instance().log(String.format("(%s) view anchor point: %.2f, %.2f", this.getClass().getName(), containerView.getPivotX(), containerView.getPivotY()));

        for (int i = 0; i < this.adViews.size(); i++) {
            AdView bannerView = (AdView) this.adViews.get(i);
            rect.set(bannerView.getLeft(), bannerView.getTop(), bannerView.getRight(), bannerView.getBottom());
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner %d view: %.2f, %.2f, %.2f, %.2f", this.getClass().getName(), i, rect.left, rect.top, rect.right, rect.bottom));
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner view anchor point: %.2f, %.2f", this.getClass().getName(), bannerView.getPivotX(), bannerView.getPivotY()));
        }
    }

    /**
     * Cancels any pending refresh and reloads the shown slot at once. The next timed refresh is
     * scheduled only by onAdLoaded or onAdFailedToLoad after this load answers. If updateBanner's
     * checks fail, nothing loads and no refresh remains scheduled.
     */
    public void refresh() {
        if (this.timer != null) {
            this.timer.cancel();
        }

        updateBanner();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Set enabled: %s (%s)", this.getClass().getName(), enabled, this.identifier));

        // Repeat calls return early, so a second enable cannot schedule a second refresh.
        if (this.enabled == enabled) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Already set, returning (%s)", this.getClass().getName(), this.identifier));
            return;
        }

        if (enabled) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) enabling: (%s)", this.getClass().getName(), this.identifier));
            // enabled must be true before setHidden, because setHidden does nothing while the
            // banner is disabled.
            this.enabled = true;
            setHidden(false);

            // A positive delay saved by disabling is used for the first refresh, so the countdown
            // continues. For example, 12000 stored means a refresh 12 s after enabling. Otherwise
            // a full updateInterval is used.
            if (this.disableTime > 0) {
                SmartAdsInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) enabling with remaining time: %d seconds to refresh (%s)", this.getClass().getName(), this.disableTime / 1000, this.identifier));
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        updateBanner();
                    }
                }, this.disableTime);
            } else {
                SmartAdsInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) enabling - will refresh after: %d seconds (%s)", this.getClass().getName(), this.updateInterval / 1000, this.identifier));

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        updateBanner();
                    }
                }, this.updateInterval);
            }
        } else {
            SmartAdsInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) disabling (%s)", this.getClass().getName(), this.identifier));

            if (this.timer != null) {
                // Cancels before reading the remaining delay; a negative reading is clamped to 0,
                // which makes enabling fall back to a full interval.
                this.timer.cancel();
                this.disableTime = this.timer.getRemaining();
                if (this.disableTime < 0) {
                    this.disableTime = 0;
                }
            }
            // Hidden while enabled is still true, since setHidden ignores calls once enabled is
            // false.
            setHidden(true);
            this.enabled = false;
        }
    }

    /**
     * Reflects the last visibility requested through setHidden, not the live view. Initially it is
     * false; after setEnabled(false) it is true.
     */
    public boolean isHidden() {
        return (adContainerVisibility == View.INVISIBLE ||
                adContainerVisibility == View.GONE);
    }

    /**
     * Checks enabled at call time and otherwise changes neither the views nor the remembered
     * visibilities. The actual work is posted to the UI thread.
     */
    public void setHidden(final boolean hidden) {
        if (this.enabled) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - enabled, setting visibility: hidden=%s (%s)", getClass().getName(), hidden, SmartBanner.this.identifier));
                    // Re-finds the container on each call, so a layout replaced in the same
                    // activity is picked up.
                    setupAdContainer();
                    adContainerVisibility = hidden ? View.INVISIBLE : View.VISIBLE;
                    adViewVisibility = hidden ? View.GONE : View.VISIBLE;

                    // Moves every ad view into the current container, detaching it from any old
                    // parent first, because Android refuses to add a child that already has a
                    // parent.
                    if (adViews != null) {
                        for (int i = 0; i < adViews.size(); i++) {
                            AdView v = (AdView)adViews.get(i);

                            if (v.getParent() != null) {
                                ((ViewGroup)v.getParent()).removeView(v);
                            }

                            if (view != null) {
                                view.addView(v);
                            }
                        }
                    }

                    if (view != null) {
                        view.setVisibility(SmartBanner.this.adContainerVisibility);
                    }

                    // Only the shown slot's view gets the new visibility. Other slots keep theirs,
                    // which is GONE after setup or onAdLoaded.
                    if (adViews != null && adViews.size() > 0 && currentUsedAdViewIndex < adViews.size()) {
                        AdView adView = (AdView)adViews.get(currentUsedAdViewIndex);
                        adView.setVisibility(adViewVisibility);

                        SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - enabled, setting visibility: adContainer hidden=%s, adView hidden=%s (%s)", getClass().getName(), view == null || view.getVisibility() != View.VISIBLE, adView.getVisibility() != View.VISIBLE, SmartBanner.this.identifier));
                    }

                }
            });
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - disabled, not setting visibility (%s)", SmartBanner.this.getClass().getName(), this.identifier));
        }
    }

    public SmartBannerPosition getPositionConstraint() {
        return positionConstraint;
    }

    /**
     * Takes effect once the posted updatePosition runs on the UI thread.
     */
    public void setPositionConstraint(SmartBannerPosition positionConstraint) {
        this.positionConstraint = positionConstraint;
        updatePosition();
    }

    /**
     * Offsets are pixels for setMargins; setOffset(10, 20) gives each ad view a left margin of 10
     * and a top margin of 20.
     */
    public void setOffset(int horizontal, int vertical) {
        this.horizontalOffset = horizontal;
        this.verticalOffset = vertical;
        updatePosition();
    }

    /**
     * Pauses every AdView and stops the refresh countdown, keeping the delay read from the timer
     * for resume.
     */
    @Override
    public void pause() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) pause - already paused? %s (%s)", this.getClass().getName(), this.paused, this.identifier));

        if (!this.paused) {
            if (this.adViews != null) {
                for (int i = 0; i < this.adViews.size(); i++) {
                    AdView adView = (AdView)this.adViews.get(i);
                    adView.pause();
                }
            }
            this.paused = true;

            if (this.timer != null) {
                this.timer.cancel();
                // Clamped so that resume never schedules with a negative delay; 0 means resume
                // uses a full interval.
                this.pauseTime = this.timer.getRemaining();
                if (this.pauseTime < 0) {
                    this.pauseTime = 0;
                }
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) remaining time: %d (%s)", this.getClass().getName(), this.pauseTime, this.identifier));
        }
    }

    @Override
    public void resume() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) resume - is paused? %s (%s)", this.getClass().getName(), this.paused, this.identifier));

        if (this.paused) {
            this.paused = false;
            if (this.adViews != null) {
                for (int i = 0; i < this.adViews.size(); i++) {
                    AdView adView = (AdView)this.adViews.get(i);
                    adView.resume();
                }
            }

            if (enabled) {
                // A positive pauseTime continues the paused countdown; otherwise a full
                // updateInterval is used.
                if (this.pauseTime > 0) {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) resuming with remaining time: %d seconds to refresh (%s)", this.getClass().getName(), this.pauseTime / 1000, this.identifier));

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateBanner();
                        }
                    }, this.pauseTime);
                } else {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) resuming - will refresh after: %d seconds (%s)", this.getClass().getName(), this.updateInterval / 1000, this.identifier));

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateBanner();
                        }
                    }, this.updateInterval);
                }
            }
        }
    }

    @Override
    public void destroy() {
        SmartAdsInformationHelper.instance().log(String.format("*** Destroy (%s) ***", this.identifier));

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }

        if (this.adViews != null) {
            for (Object av : this.adViews) {
                // Each view is torn down in its own try, so a failed cast or destroy on one view
                // does not stop the others.
                try {
                    AdView adView = (AdView) av;

                    AdListenerImpl l = (AdListenerImpl)adView.getAdListener();
                    // Clears the listener's references to this banner and the view before
                    // detaching it, so a later callback cannot reach them.
                    l.listener = null;
                    l.view = null;

                    adView.setAdListener(null);
                    adView.destroy();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The list is emptied, but destroyed views are not removed from the container; the
            // container is only hidden.
            this.adViews.clear();
        }

        if (this.view != null) {
            this.view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the container with an id looked up by name at run time, so the id comes from the host
     * app's resources rather than a compiled constant. A missing view leaves this.view null and
     * logs how to fix the layout.
     */
    private void setupAdContainer() {
        Activity activity = currentActivity;

        int identifier = activity.getResources().getIdentifier("ad_container",
                "id",
                activity.getPackageName());

        this.view = (ViewGroup) activity.findViewById(identifier);
        if (this.view != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) did find container view", this.getClass().getName()));
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) container view not found!!! Missing ViewGroup with id: ad_container!!!", this.getClass().getName()));
            SmartAdsInformationHelper.instance().log("You MUST define a ViewGroup with @+id='ad_container'.");
        }

    }

    /**
     * Rebuilds all ad views from tags, attaches them to the container, shows slot 0 and requests
     * its first ad. Must run on the UI thread; the constructor posts it there.
     */
    private void setupAdViews() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)", this.getClass().getName(), this.identifier));
        // Existing views are detached and destroyed first, so running setup again leaves no old
        // views in the container.
        if (this.adViews != null) {
            for (int i = 0; i < this.adViews.size(); i++) {
                AdView adView = (AdView)this.adViews.get(i);
                if (adView.getParent() != null) {
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }

                adView.destroy();
            }
        }

        this.adViews = new ArrayList<>();

        setupAdContainer();

        // setup all ad views and their corresponding tags
        for (int i = 0; i < this.tags.size(); i++) {
            AdView bannerView = new AdView(currentActivity);
            bannerView.setAdSize(this.size);
            bannerView.setAdUnitId(this.tags.get(i).getValue());
            SmartAdsInformationHelper.instance().log(String.format("(%s)         tag %d: %s", this.getClass().getName(), i, bannerView.getAdUnitId()));
            AdListenerImpl listener = new AdListenerImpl();
            listener.listener = this;
            listener.view = bannerView;
            bannerView.setAdListener(listener);

            bannerView.setVisibility(View.GONE);

            if (bannerView.getParent() != null) {
                ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            }

            // Views are kept in adViews even without a container, so setBannerActivity or
            // setHidden can attach them later.
            if (this.view != null) {
                this.view.addView(bannerView);
            }
            this.adViews.add(bannerView);
        }

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_created", "banner", null, null, this.identifier);

        // Already on the UI thread, so runOnUiThread runs updatePosition at once. It lays out
        // every view and shows the slot at currentUsedAdViewIndex, which is 0 before any fill.
        updatePosition();

        // Reads slot 0, so tags must hold at least one entry.
        AdView bannerView = (AdView)this.adViews.get(0);
        bannerView.setVisibility(View.VISIBLE);

        // The waterfall index and the shown slot both restart at slot 0.
        currentAdViewIndex = 0;
        currentUsedAdViewIndex = 0;

        // Without Play Services no request is sent, but the refresh below is still scheduled, and
        // updateBanner repeats the same check.
        if (SmartAds.checkGooglePlayServicesAvailable(currentActivity)) {
            AdRequest.Builder builder = new AdRequest.Builder();

            SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "banner", null, bannerView.getAdUnitId(), this.identifier);

            bannerView.loadAd(builder.build());
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateBanner();
            }
        }, this.updateInterval);
    }

    /**
     * Bounds of the shown ad view in its parent's coordinates from the last layout pass, ignoring
     * scale transforms. A view laid out at left 0, top 100 with size 320x50 gives (0, 100, 320,
     * 150). Returns a zero rect when the list is empty.
     */
    public RectF getSize() {
        RectF rect;
        if (adViews.size() > 0) {
            AdView adView = (AdView)adViews.get(currentUsedAdViewIndex);
            rect = new RectF(adView.getLeft(), adView.getTop(), adView.getRight(), adView.getBottom());
        } else {
            rect = new RectF(0, 0, 0, 0);
        }

        return rect;
    }

    /**
     * Usually runs on the timer thread, so only the request is built here and loadAd is posted to
     * the UI thread. It reloads the shown slot rather than restarting at slot 0.
     */
    private void updateBanner() {
        // Skips the load when Play Services are missing, no views exist, or the shown slot index
        // is out of range; nothing is rescheduled in that case.
        if (SmartAds.checkGooglePlayServicesAvailable(currentActivity) && this.adViews != null && adViews.size() > 0 && currentUsedAdViewIndex < adViews.size()) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) update banner - loading new request (%s)", this.getClass().getName(), this.identifier));

            final AdRequest request = new AdRequest.Builder().build();

            final AdView bannerView = (AdView)this.adViews.get(currentUsedAdViewIndex);

            SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "banner", null, bannerView.getAdUnitId(), this.identifier);

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.loadAd(request);
                }
            });
        }
    }

    /**
     * Applies placement, offsets and scale to every ad view, then reapplies the remembered
     * visibilities. Without a container or its layout params, it only logs.
     */
    public void updatePosition() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && view.getLayoutParams() != null) {
                    if (adViews == null) {
                        SmartAdsInformationHelper.instance().log(String.format("(%s) adViews is null, returning...", getClass().getName()));
                        return;
                    }

                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_changing_position", "banner", null, null, identifier);

                    // Exact class match, so a subclass of RelativeLayout or LinearLayout, or any
                    // other ViewGroup, gets no new layout params but still gets the visibility
                    // updates below.
                    if (view.getClass().equals(RelativeLayout.class)) {
                        for (int i = 0; i < adViews.size(); i++) {
                            AdView bannerView = (AdView)adViews.get(i);

                            bannerView.setScaleX(scaleFactor);
                            bannerView.setScaleY(scaleFactor);

                            // New params on every call replace earlier rules, so switching
                            // constraints leaves no stale alignment from the previous position.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            );

                            if (positionConstraint == SmartBannerPosition.TOP_LEFT) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else if (positionConstraint == SmartBannerPosition.TOP_CENTER) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            } else if (positionConstraint == SmartBannerPosition.TOP_RIGHT) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else if (positionConstraint == SmartBannerPosition.MIDDLE_LEFT) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            } else if (positionConstraint == SmartBannerPosition.MIDDLE_CENTER) {
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            } else if (positionConstraint == SmartBannerPosition.MIDDLE_RIGHT) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            } else if (positionConstraint == SmartBannerPosition.BOTTOM_LEFT) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else if (positionConstraint == SmartBannerPosition.BOTTOM_CENTER) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            } else if (positionConstraint == SmartBannerPosition.BOTTOM_RIGHT) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }

                            // Offsets move the banner from its left and top edges only; right and
                            // bottom margins stay 0 whatever the constraint.
                            params.setMargins(horizontalOffset, verticalOffset, 0, 0);

                            bannerView.setLayoutParams(params);

                            SmartAdsInformationHelper.instance().log(String.format("(%s) positioning banner: %s", getClass().getName(), params.toString()));
                        }
                    } else if (view.getClass().equals(LinearLayout.class)) {
                        for (int i = 0; i < adViews.size(); i++) {

                            AdView bannerView = (AdView)adViews.get(i);

                            bannerView.setScaleX(scaleFactor);
                            bannerView.setScaleY(scaleFactor);

                            // Uses RelativeLayout's WRAP_CONTENT constant, which is the shared
                            // ViewGroup value, so the LinearLayout params still wrap content.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );

                            if (positionConstraint == SmartBannerPosition.TOP_LEFT) {
                                // START and END follow layout direction, so in a right-to-left
                                // layout TOP_LEFT is placed on the right side.
                                params.gravity = Gravity.TOP | Gravity.START;
                            } else if (positionConstraint == SmartBannerPosition.TOP_CENTER) {
                                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            } else if (positionConstraint == SmartBannerPosition.TOP_RIGHT) {
                                params.gravity = Gravity.TOP | Gravity.END;
                            } else if (positionConstraint == SmartBannerPosition.MIDDLE_LEFT) {
                                params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                            } else if (positionConstraint == SmartBannerPosition.MIDDLE_CENTER) {
                                params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                            } else if (positionConstraint == SmartBannerPosition.MIDDLE_RIGHT) {
                                params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                            } else if (positionConstraint == SmartBannerPosition.BOTTOM_LEFT) {
                                params.gravity = Gravity.BOTTOM | Gravity.START;
                            } else if (positionConstraint == SmartBannerPosition.BOTTOM_CENTER) {
                                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            } else if (positionConstraint == SmartBannerPosition.BOTTOM_RIGHT) {
                                params.gravity = Gravity.BOTTOM | Gravity.END;
                            }

                            params.setMargins(horizontalOffset, verticalOffset, 0, 0);

                            bannerView.setLayoutParams(params);

                            SmartAdsInformationHelper.instance().log(String.format("(%s) positioning banner: %s", getClass().getName(), params.toString()));
                        }
                    }

                    // Reapplies the remembered visibility to the shown slot and the container, so
                    // repositioning never unhides a banner hidden through setHidden.
                    AdView adView = (AdView)adViews.get(currentUsedAdViewIndex);
                    adView.setVisibility(adViewVisibility);

                    if (view != null) {
                        view.setVisibility(adContainerVisibility);
                    }
                } else {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) view or layout params is null, returning...", getClass().getName()));
                }
            }
        });
    }

    /**
     * Moves every ad view into the container that was last found. It does not look the container
     * up again, so setupAdContainer must run first when the layout changed.
     */
    public void updateBannerView() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_changing_rootviewcontroller", "banner", null, null, identifier);

                if (adViews != null) {
                    for (int i = 0; i < adViews.size(); i++) {

                        AdView v = (AdView)adViews.get(i);
                        if (v.getParent() != null) {
                            ((ViewGroup)v.getParent()).removeView(v);
                        }

                        if (view != null) {
                            view.addView(v);
                        }
                    }
                }
            }
        });
    }

    public void setBannerActivity(final Activity activity) {
        // Set before posting, so the runnable and every later call use the new activity's UI
        // thread and views.
        this.currentActivity = activity;

        // Order matters: the container is found first, then views are moved into it, then laid
        // out. Being on the UI thread, the nested posts run immediately in that order.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_changing_rootviewcontroller", "banner", null, null, identifier);
                setupAdContainer();
                updateBannerView();
                updatePosition();
            }
        });
    }

    @Override
    public void onAdLoaded(Object oView) {
        final AdView bannerView = (AdView)oView;
        // The view that filled becomes the shown slot. For example, tag 2 filling after slots 0
        // and 1 had no fill sets currentUsedAdViewIndex to 2.
        this.currentUsedAdViewIndex = this.adViews.indexOf(oView);
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_received", "banner", bannerView.getMediationAdapterClassName(), bannerView.getAdUnitId(), this.identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) Received: %s (%s)", this.getClass().getName(), bannerView.getAdUnitId(), this.identifier));

        updatePosition();

        // When disabled, the ad is neither shown nor followed by a scheduled refresh;
        // setEnabled(true) schedules one from disableTime.
        if (this.enabled) {
            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(adContainerVisibility);
                    }

                    // Hides every slot first, so only the view that just filled is visible
                    // afterwards.
                    for (Object v : adViews) {
                        ((AdView)v).setVisibility(View.GONE);
                    }

                    // show the ad view which just received an ad
                    bannerView.setVisibility(adViewVisibility);

                    listener.onReceiveAd(SmartBanner.this, currentUsedAdViewIndex);

                    SmartAdsInformationHelper.instance().log(String.format("(%s) Banner enabled, ad view hidden: %s, banner hidden: %s (%s) Network (%s)", getClass().getName(), bannerView.getVisibility() != View.VISIBLE, view == null || view.getVisibility() != View.VISIBLE, identifier, bannerView.getMediationAdapterClassName()));

                    // Each shown fill schedules the following refresh after a full updateInterval.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateBanner();
                        }
                    }, updateInterval);

                    // Screen position in pixels, plus the AdSize converted to pixels for this
                    // activity, is reported to the listener.
                    int[] location = new int[2];
                    bannerView.getLocationOnScreen(location);
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Banner metrics: %d x %d - %d x %d", getClass().getName(), location[0], location[1], bannerView.getAdSize().getWidthInPixels(currentActivity), bannerView.getAdSize().getHeightInPixels(currentActivity)));
                    listener.onBannerMetrics(SmartBanner.this, currentUsedAdViewIndex, location[0], location[1], bannerView.getAdSize().getWidthInPixels(currentActivity), bannerView.getAdSize().getHeightInPixels(currentActivity));
                }
            });
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Ad received, but this banner is DISABLED! (%s)", this.getClass().getName(), this.identifier));
        }

        // The next no-fill walk starts again from slot 0.
        this.currentAdViewIndex = 0;

        // Counted on every fill, including fills received while disabled and not shown.
        CustomEvents.instance().registerImpressionOfStandardBanner();

        GoogleAnalytics.instance().sendEvent("Banners", this.identifier, "Impressions");
    }

    @Override
    public void onAdFailedToLoad(Object oView, int errorCode) {
        // Names are picked by explicit comparison with the SDK codes below rather than by index;
        // other codes are logged as Unknown error.
        final String[] errorNames =
                new String[] { "Internal error",
                        "Invalid request",
                        "Network error",
                        "No fill" };

        AdView adView = (AdView)oView;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_failed_to_receive", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), this.identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - current ad unit index: %d, id: %s, view: %s (%s) Network (%s)", this.getClass().getName(), this.currentAdViewIndex, this.tags.get(this.currentAdViewIndex), adView, this.identifier, adView.getMediationAdapterClassName()));

        // No fill tries the next slot at once. With three tags: slot 0 fails, so slot 1 loads;
        // slot 1 fails, so slot 2 loads; slot 2 fails, so the index returns to 0 and updateBanner
        // runs after 3000 ms.
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            listener.onNoFill(this, this.currentAdViewIndex);

            // The next slot is requested immediately on the UI thread without changing the shown
            // view; that view changes only when onAdLoaded reports a fill.
            if (this.currentAdViewIndex + 1 < this.adViews.size()) {
                this.currentAdViewIndex++;
                final AdView bannerView = (AdView)this.adViews.get(this.currentAdViewIndex);
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        bannerView.loadAd(builder.build());
                    }
                });
            } else {
                // loop to the first ad position and wait a little bit before trying again
                this.currentAdViewIndex = 0;
                // Fixed 3000 ms pause before retrying, independent of updateInterval.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        updateBanner();
                    }
                }, 3000);
            }
        } else {
            // For any other error the listener gets the code and the failing index, the walk
            // resets to slot 0, and a retry comes after a full updateInterval.
            String errorName = "Unknown error";

            if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST){
                errorName = errorNames[1];
            } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                errorName = errorNames[2];
            } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                errorName = errorNames[0];
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d", this.getClass().getName(), errorName, this.identifier, errorCode));
            listener.onFailedToReceiveAd(this, errorCode, this.currentAdViewIndex);
            this.currentAdViewIndex = 0;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateBanner();
                }
            }, updateInterval);
        }
    }

    /**
     * Reports the opened screen for the shown slot, counts a click and sends a Click event;
     * onAdLeftApplication counts and sends a click as well.
     */
    @Override
    public void onAdOpened(Object oView) {
        AdView adView = (AdView)oView;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_presenting_modal", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), this.identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdOpened! (%s) Network (%s)", this.getClass().getName(), this.identifier, adView.getMediationAdapterClassName()));
        listener.onPresentScreen(this, this.currentUsedAdViewIndex);

        CustomEvents.instance().registerClickOfStandardBanner();

        GoogleAnalytics.instance().sendEvent("Banners", this.identifier, "Click");
    }

    /**
     * Reports the dismissed screen for the shown slot; nothing is counted.
     */
    @Override
    public void onAdClosed(Object oView) {
        AdView adView = (AdView)oView;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_dismissed_modal", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), this.identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdClosed! (%s) Network (%s)", this.getClass().getName(), this.identifier, adView.getMediationAdapterClassName()));
        listener.onDismissScreen(this, this.currentUsedAdViewIndex);
    }

    /**
     * Counts a click and notifies the listener before sending the analytics event.
     */
    @Override
    public void onAdLeftApplication(Object oView) {
        AdView adView = (AdView)oView;
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_clicked_leaving_application", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), this.identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLeftApplication! (%s) Network (%s)", this.getClass().getName(), this.identifier, adView.getMediationAdapterClassName()));
        CustomEvents.instance().registerClickOfStandardBanner();
        listener.onLeaveApplication(this, this.currentUsedAdViewIndex);

        GoogleAnalytics.instance().sendEvent("Banners", this.identifier, "Click");
    }

    private boolean hasAlertOnScreen() {
        return false;
    }
}
