/*
 * Keeps a single ad manager that receives the SmartAd listener callbacks, logs most of them, and
 * reposts each one through AdManagerEvents as a map holding the ad under "ad" plus any extra
 * values. When a full-screen ad is presented it pauses every banner, interstitial and fullscreen
 * ad held in the inherited lists. When that screen is dismissed it resumes them and repositions
 * the banners. Impression and click reports go to BroadcastManager with the mediation adapter
 * name, the banner type, the tag at the ad's current view index and a size label. shouldSendEvent
 * decides which callback reports the impression for each banner type, and instance() returns null
 * until createInstance has run.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.mobiletracker.BroadcastManager;
import com.lormeren.smartads.mobiletracker.NetworkConversion;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

public class SmartAdsManager extends SmartAdsAPI implements SmartAd.SmartAdListener {

	/**
	 * Application context taken from the activity passed at creation, used as the context for
	 * every BroadcastManager report so that it stays valid beyond that activity's lifetime.
	 */
	private Context appCtx;
	
    /**
     * Set once by createInstance and null until then.
     */
    private static SmartAdsManager instance;

    private SmartAdsManager(Activity activity) {

        super(activity);
        this.appCtx = activity.getApplicationContext(); 
        // Registers this manager as the inherited listener so that the callback methods below
        // receive the ad events.
        this.listener = this;
    }

    /**
     * Only the first call builds the manager; later calls keep the existing instance and ignore
     * the activity they pass.
     */
    public static void createInstance(Activity activity) {

        if (instance == null) {
            instance = new SmartAdsManager(activity);
        }

    }

    public static SmartAdsManager instance() {
        return instance;
    }

    @Override
    public void onDismissScreen(SmartAd ad, int tagIndex) {

        SmartAdsInformationHelper.instance().log(String.format("(%s) onDismissScreen (%s)", this.getClass().getName(), ad.identifier));
        
        // Entries whose runtime class is exactly Object are skipped, and every other entry is cast
        // to SmartBanner, so the list must hold only those two kinds. Each banner is repositioned
        // before it resumes.
        for (int i=0; i<banners.size(); i++) {
        	
            if (banners.get(i).getClass() != Object.class) {
                SmartBanner banner = (SmartBanner)banners.get(i);
                banner.updatePosition();
                banner.resume();
            }
            
        }
        
        for (int i=0; i<interstitials.size(); i++) {
        	
            if (interstitials.get(i).getClass() != Object.class) {
                SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(i);
                interstitial.resume();
            }

        }
        
        for (int i=0; i<fullscreenAds.size(); i++) {
        	
            if (fullscreenAds.get(i).getClass() != Object.class) {
                SmartFullscreenAd interstitial = (SmartFullscreenAd) fullscreenAds.get(i);
                interstitial.resume();
            }

        }

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);

        AdManagerEvents.post("konDismissScreen", data);
    }

    /**
     * Decides whether a callback sends the impression report. Standard and medium-rectangle
     * banners report when checkInterstitial is false, which is the onReceiveAd case. The
     * full-screen match types report when it is true, which is the onPresentScreen case. Any other
     * type never reports. For example, a BANNER_TYPE_STANDARD ad gives true from onReceiveAd and
     * false from onPresentScreen, so it is counted only once.
     */
    private boolean shouldSendEvent(SmartAd ad, boolean checkInterstitial) {

        boolean result = false;

        switch (ad.getBannerType()) {

            case BANNER_TYPE_STANDARD:
            case BANNER_TYPE_MEDIUM_RECTANGLE:

                result = !checkInterstitial;

                break;
            case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
            case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
            case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:

                result = checkInterstitial;

                break;
        }

        return result;

    }

    @Override
    public void onPresentScreen(SmartAd ad, int tagIndex) {
    	
        SmartAdsInformationHelper.instance().log(String.format("(%s) onPresentScreen (%s)", this.getClass().getName(), ad.identifier));

        // Pauses the same three lists that onDismissScreen later resumes, with the same skipping
        // of plain Object entries.
        for (int i=0; i<banners.size(); i++) {
        	
            if (banners.get(i).getClass() != Object.class) {
                SmartBanner banner = (SmartBanner)banners.get(i);
                banner.pause();
            }

        }

        for (int i=0; i<interstitials.size(); i++) {
        	
            if (interstitials.get(i).getClass() != Object.class) {
                SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(i);
                interstitial.pause();
            }

        }
        
        for (int i=0; i<fullscreenAds.size(); i++) {
        	
            if (fullscreenAds.get(i).getClass() != Object.class) {
                SmartFullscreenAd interstitial = (SmartFullscreenAd) fullscreenAds.get(i);
                interstitial.pause();
            }

        }
        
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);

        AdManagerEvents.post("konPresentScreen", data);

        // Only the full-screen match types pass this check, so their impression is counted when
        // shown rather than when loaded.
        if (shouldSendEvent(ad, true)) {

	        String mediation;
	        String bannerSize;
	        
	        // The class must equal InterstitialAd exactly. Any other view is cast to AdView, and
	        // its size becomes a label such as "320x50" for a 320 by 50 ad.
	        if (ad.getCurrentAdView().getClass().equals(InterstitialAd.class)) {
	        	InterstitialAd interstitialAd = (InterstitialAd)ad.getCurrentAdView();
	            mediation = interstitialAd.getMediationAdapterClassName();
	            
	            bannerSize = "interstitial";
	            
	        }
	        else {
	        	AdView adView = (AdView)ad.getCurrentAdView();
	            mediation = adView.getMediationAdapterClassName();
	            
	            bannerSize = String.format("%dx%d", adView.getAdSize().getWidth(), adView.getAdSize().getHeight());
	        }
	
	        
	        // The tag is looked up by the ad's current view index rather than by the tagIndex
	        // argument, and it must be a TagValueData or the cast fails.
	        BroadcastManager.sendEvent(appCtx, BroadcastManager.BannerEventType.IMPRESSION, NetworkConversion.convert(mediation), ad.getBannerType(), (TagValueData) ad.getTags().get(ad.getCurrentAdViewIndex()), bannerSize, AdManager.instance().getCurrentActivity());

        }

    }

    @Override
    public void onLeaveApplication(SmartAd ad, int tagIndex) {
    	
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);

        AdManagerEvents.post("konLeaveApplication", data);

        String mediation;
        String bannerSize;
        
        if (ad.getCurrentAdView().getClass().equals(InterstitialAd.class)) {
        	InterstitialAd interstitialAd = (InterstitialAd)ad.getCurrentAdView();
            mediation = interstitialAd.getMediationAdapterClassName();
            
            bannerSize = "interstitial";
            
        }
        else {
        	AdView adView = (AdView)ad.getCurrentAdView();
            mediation = adView.getMediationAdapterClassName();
            
            bannerSize = String.format("%dx%d", adView.getAdSize().getWidth(), adView.getAdSize().getHeight());
        }
        
        
        // Clicks are reported for every banner type, with no shouldSendEvent check.
        BroadcastManager.sendEvent(appCtx, BroadcastManager.BannerEventType.CLICK, NetworkConversion.convert(mediation), ad.getBannerType(), (TagValueData) ad.getTags().get(ad.getCurrentAdViewIndex()), bannerSize, AdManager.instance().getCurrentActivity());
        
    }

    @Override
    public void onFailedToReceiveAd(SmartAd ad, int errorCode, int tagIndex) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onFailedToReceiveAd (%s)", this.getClass().getName(), ad.identifier));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);

        AdManagerEvents.post("konFailedToReceiveAd", data);

    }

    @Override
    public void onReceiveAd(SmartAd ad, int tagIndex) {

        SmartAdsInformationHelper.instance().log(String.format("(%s) onReceiveAd (%s)", this.getClass().getName(), ad.identifier));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);

        AdManagerEvents.post("konReceiveAd", data);

        // Only standard and medium-rectangle banners report their impression here, at load time.
        if (shouldSendEvent(ad, false)) {

	        String mediation;
	        String bannerSize;
	        
	        if (ad.getCurrentAdView().getClass().equals(InterstitialAd.class)) {
	        	InterstitialAd interstitialAd = (InterstitialAd)ad.getCurrentAdView();
	            mediation = interstitialAd.getMediationAdapterClassName();
	            
	            bannerSize = "interstitial";
	            
	        }
	        else {
	        	AdView adView = (AdView)ad.getCurrentAdView();
	            mediation = adView.getMediationAdapterClassName();
	            
	            bannerSize = String.format("%dx%d", adView.getAdSize().getWidth(), adView.getAdSize().getHeight());
	        }
	
	        
	        BroadcastManager.sendEvent(appCtx, BroadcastManager.BannerEventType.IMPRESSION, NetworkConversion.convert(mediation), ad.getBannerType(), (TagValueData) ad.getTags().get(ad.getCurrentAdViewIndex()), bannerSize, AdManager.instance().getCurrentActivity());

        }
    }

    @Override
    public void onNoFill(SmartAd ad, int tagIndex) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onNoFill (%s)", this.getClass().getName(), ad.identifier));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);

        AdManagerEvents.post("konNoFill", data);
    }

    @Override
    public void onBannerMetrics(SmartAd ad, int tagIndex, int metricLeft, int metricTop, int metricRight, int metricBottom) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        // Rect takes left, top, right and bottom in that order, which matches the parameter order.
        data.put("metrics", new Rect(metricLeft, metricTop, metricRight, metricBottom));

        AdManagerEvents.post("konBannerMetrics", data);
    }

    @Override
    public void onReadyToPresent(SmartAd ad, int tagIndex, boolean willShow) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        // willShow is autoboxed to a Boolean in the map.
        data.put("willShow", willShow);

        AdManagerEvents.post("konReadyToPresent", data);
    }

}
