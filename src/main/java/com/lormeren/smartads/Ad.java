package com.lormeren.smartads;

import com.lormeren.smartads.adremote.data.Types;

/**
 * Base of every ad of the library: it holds the banner type (the placement) the ad was created
 * for, which the manager reads to route its events and the tracker reads as the ad placement.
 */
public class Ad
{
    /**
     * Null until the creating API call sets it right after the ad is built.
     */
    protected Types.BannerType bannerType;

    public Types.BannerType getBannerType() { return this.bannerType; }
    /**
     * No checks: the manager and tracker read whatever was set, null before the creating call.
     */
    public void setBannerType(Types.BannerType bannerType) { this.bannerType = bannerType; }
}
