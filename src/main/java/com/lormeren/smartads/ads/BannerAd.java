/*
 * Handle for one banner ad. It holds only the integer identifier and forwards every call, with
 * that identifier, to the SmartAdsManager singleton, which keeps the banner's state. Two handles
 * with the same identifier therefore act on the same banner.
 */
package com.lormeren.smartads.ads;

import android.app.Activity;

import com.lormeren.smartads.SmartAdsManager;
import com.lormeren.smartads.SmartBannerPosition;

/**
 * This class represents the banner ads.
 *
 */
public class BannerAd
{
    /**
     * Fixed at construction; unlike FullscreenAd, there is no setter.
     */
    private int identifier;

    public BannerAd(int identifier)
    {
        this.identifier = identifier;
    }

    public void destroy()
    {
        SmartAdsManager.instance().destroyBanner(this.identifier);
    }

    public void pause()
    {
        SmartAdsManager.instance().pauseBanner(this.identifier);
    }

    public void resume()
    {
        SmartAdsManager.instance().resumeBanner(this.identifier);
    }

    public void refresh()
    {
        SmartAdsManager.instance().refreshBanner(this.identifier);
    }

    public boolean isEnabled()
    {
        return SmartAdsManager.instance().isBannerEnabled(this.identifier);
    }

    public void setEnabled(boolean value)
    {
        SmartAdsManager.instance().setBannerEnabled(value, this.identifier);
    }

    public boolean isHidden()
    {
        return SmartAdsManager.instance().isBannerHidden(this.identifier);
    }

    public void setHidden(boolean value)
    {
        SmartAdsManager.instance().setBannerHidden(value, this.identifier);
    }

    /**
     * Both offsets pass through unchanged; their units and meaning are decided by SmartAdsManager.
     */
    public void setOffset(int offsetx, int offsety)
    {
        SmartAdsManager.instance().setBannerOffset(offsetx, offsety, this.identifier);
    }

    /**
     * Set the position of banner ad.
     *
     * @param position the position of the ad
     */
    public void setPosition(SmartBannerPosition position)
    {
        SmartAdsManager.instance().setBannerPosition(position, this.identifier);
    }

    public void updateBannerView()
    {
        SmartAdsManager.instance().updateBannerView(this.identifier);
    }

    public void setBannerActivity(Activity activity)
    {
        SmartAdsManager.instance().setBannerActivity(activity, this.identifier);
    }

    public int getIdentifier()
    {
        return this.identifier;
    }
}
