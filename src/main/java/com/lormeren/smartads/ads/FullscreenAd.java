/*
 * Handle for one fullscreen ad that forwards each call, with its identifier, to the
 * SmartAdsManager singleton. The size picks the route on every call: BANNER_SIZE_TYPE_INTERSTITIAL
 * goes to the manager's interstitial methods, and any other value goes to its fullscreen-ad
 * methods. Both fields have setters, so changing either one redirects all later calls to a
 * different ad or method family.
 */
package com.lormeren.smartads.ads;

import android.app.Activity;

import com.lormeren.smartads.SmartAdsManager;
import com.lormeren.smartads.adremote.data.Types;

/**
 * This class represents the fullscreen ads.
 *
 */
public class FullscreenAd
{
    private int identifier;
    private Types.BannerSizeType size;

    public FullscreenAd(int identifier, Types.BannerSizeType size)
    {
        this.identifier = identifier;
        this.size = size;
    }

    public void show()
    {
        // The constant sits on the left of ==, so a null size takes the fullscreen-ad branch
        // without throwing.
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == this.size)
            SmartAdsManager.instance().showInterstitial(this.identifier);
        else
            SmartAdsManager.instance().showFullscreenAd(this.identifier);
    }

    public void destroy()
    {
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == this.size)
            SmartAdsManager.instance().destroyInterstitial(this.identifier);
        else
            SmartAdsManager.instance().destroyFullscreenAd(this.identifier);
    }

    public void pause()
    {
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == this.size)
            SmartAdsManager.instance().pauseInterstitial(this.identifier);
        else
            SmartAdsManager.instance().pauseFullscreenAd(this.identifier);
    }

    public void resume()
    {
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == this.size)
            SmartAdsManager.instance().resumeInterstitial(this.identifier);
        else
            SmartAdsManager.instance().resumeFullscreenAd(this.identifier);
    }

    public void setActivity(Activity activity)
    {
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == this.size)
            SmartAdsManager.instance().setInterstitialActivity(activity, this.identifier);
        else
            SmartAdsManager.instance().setFullscreenAdActivity(activity, this.identifier);
    }

    /**
     * Routes the same way as show, using the register-and-try variant of each manager method.
     */
    public void registerEventAndTryToShow()
    {
        if (Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == this.size)
            SmartAdsManager.instance().registerEventAndTryToShowInterstitial(this.identifier);
        else
            SmartAdsManager.instance().registerEventAndTryToShowFullscreenAd(this.identifier);
    }

    public int getIdentifier()
    {
        return this.identifier;
    }

    /**
     * An AdInventory holding this object keeps the same reference, so after this call its destroy,
     * pause and resume act on the new identifier.
     */
    public void setIdentifier(int identifier)
    {
        this.identifier = identifier;
    }

    public Types.BannerSizeType getSize()
    {
        return size;
    }

    public void setSize(Types.BannerSizeType size)
    {
        this.size = size;
    }
}
