package com.lormeren.smartads.ads;

import com.lormeren.smartads.SmartAdsManager;
import com.lormeren.smartads.SmartBannerPosition;

/**
 * This class represents the medium rectangle ads.
 *
 */
public class MediumRect
{
    private int identifier;

    /**
     * The identifier must name a medium rectangle already known to SmartAdsManager.
     */
    public MediumRect(int identifier)
    {
        this.identifier = identifier;
    }

    public void destroy()
    {
        SmartAdsManager.instance().destroyMediumRect(this.identifier);
    }

    public void refresh()
    {
        SmartAdsManager.instance().refreshMediumRect(this.identifier);
    }

    public void setEnabled(boolean value)
    {
        SmartAdsManager.instance().setMediumRectEnabled(value, this.identifier);
    }

    public void setOffset(int offsetx, int offsety)
    {
        SmartAdsManager.instance().setMediumRectOffset(offsetx, offsety, this.identifier);
    }

    /**
     * Set the position of medium rectangle ad.
     * @param position the position of the ad
     */
    public void setPosition(SmartBannerPosition position)
    {
        SmartAdsManager.instance().setMediumRectPosition(position, this.identifier);
    }
}
