/*
 * Holds the state shared by ad types: an identifier, the tag list, one ad-view object per tag, the
 * index of the view being requested, and an outward listener. SmartAdListener carries events out
 * to the owner. Listener receives per-view load and click results. pause, resume and destroy fail
 * an assertion unless a subclass overrides them.
 */
package com.lormeren.smartads;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ConsciousTimer;

import java.util.List;

import junit.framework.Assert;

public class SmartAd extends Ad
{
    protected String identifier;
    protected List<TagValueData> tags;
    /**
     * Subclasses fill one entry per tag, in tag order, so index i in adViews matches tags entry i.
     */
    protected List<Object> adViews;
    /**
     * Indexes adViews and tags; it is passed as adUnitIndex in SmartAdListener callbacks.
     */
    protected int currentAdViewIndex = 0;
    protected SmartAdListener listener;

    protected ConsciousTimer timer;

    public enum ExhibitionType
    {
        EVENT_COUNT,
        TIME_INTERVAL
    }

    public interface SmartAdListener
    {
        void onReceiveAd( SmartAd smartAd, int adUnitIndex );
        void onReadyToPresent(SmartAd smartAd, int adUnitIndex, boolean ready);
        void onNoFill(SmartAd smartAd, int adUnitIndex );
        void onFailedToReceiveAd(SmartAd smartAd, int errorCode, int adUnitIndex );
        void onLeaveApplication(SmartAd smartAd, int adUnitIndex );
        void onPresentScreen(SmartAd smartAd, int adUnitIndex );
        void onDismissScreen(SmartAd smartAd, int adUnitIndex );

        void onBannerMetrics(SmartAd smartAd, int impressions, int clicks, int adRequests, int adFills, int failedRates);
    }

    public interface Listener
    {
        void onAdLoaded( Object adView );
        void onAdFailedToLoad(Object adView, int errorCode);
        void onAdOpened(Object adView);
        void onAdClosed(Object adView);
        void onAdLeftApplication(Object adView);
    }

    // ---- SmartAd Methods ----
    public void pause()
    {
        // assertEquals(true, false) always throws AssertionFailedError, so calling this base
        // version fails.
        Assert.assertEquals(this.getClass().getName() + " must override 'pause'", true, false);
    }
    public void resume()
    {
        Assert.assertEquals(this.getClass().getName() + " must override 'resume'", true, false);
    }
    public void destroy()
    {
        Assert.assertEquals(this.getClass().getName() + " must override 'destroy'", true, false);
    }

    /**
     * Out-of-range indexes throw IndexOutOfBoundsException from the list.
     */
    public Object getAdView(int adUnitIndex) { return this.adViews.get(adUnitIndex); }
    public Object getCurrentAdView() { return this.adViews.get(this.currentAdViewIndex); }
    public int getCurrentAdViewIndex() { return this.currentAdViewIndex; }
    /**
     * No bounds check: an out-of-range value makes getCurrentAdView throw.
     */
    public void setCurrentAdViewIndex(int index) { this.currentAdViewIndex = index; }
    public SmartAdListener getListener() { return this.listener; }
    public void setListener(SmartAdListener listener) { this.listener = listener; }
    public List<TagValueData> getTags() { return this.tags; }
    public void setTags(List<TagValueData> tags) { this.tags = tags; }
    public String getIdentifier() { return this.identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
}
