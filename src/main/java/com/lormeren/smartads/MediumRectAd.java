/*
 * Shows medium-rectangle banners from a list of ad tags inside the activity's "ad_container"
 * RelativeLayout, with one AdView per tag, all stacked in the same container. The constructor
 * builds the banners and starts an orientation listener that moves the container whenever the
 * device turns into another quarter of the circle. refresh requests an ad on the current banner. A
 * no-fill moves the request to the next banner, so the tags are tried in list order. A loaded
 * banner becomes the only visible one, and the index returns to 0. The enabled flag gates
 * container visibility, hiding and orientation-driven repositioning.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class MediumRectAd extends SmartAd implements SmartAd.Listener
{
    /**
     * Container found by resource name in setupAdViews; updatePosition sets its bounds directly
     * each time.
     */
    private RelativeLayout view;
    /**
     * Starts false, so the container stays invisible until setEnabled(true).
     */
    private boolean enabled;

    private AdSize size;
    private int verticalOffset;
    private int horizontalOffset;
    /**
     * Anchor used by updatePosition; the offsets are added after anchoring.
     */
    private SmartBannerPosition positionConstraint;
    private float scaleFactor;
    private OrientationEventListener orientationListener;
    private Activity currentActivity;

    /**
     * activity must be non-null, and units must hold at least one entry, because setupAdViews and
     * updatePosition read the first banner.
     */
    public MediumRectAd(Activity activity, List<TagValueData> units, String identifier)
    {
        Assert.assertNotNull(String.format("(%s) activity MUST be not null. Cannot continue...", this.getClass().getName()), activity);

        this.currentActivity = activity;
        this.tags = units;

        this.enabled = false;
        this.horizontalOffset = 0;
        this.verticalOffset = 0;
        this.size = AdSize.MEDIUM_RECTANGLE;
        this.positionConstraint = SmartBannerPosition.MIDDLE_CENTER;
        this.scaleFactor = 1f;

        this.identifier = identifier;

        // Runs after every field above is set, since building and positioning the banners reads
        // tags, size, offsets, constraint and scale.
        this.setupAdViews();
        this.setupOrientationListener();
    }

    private void setupOrientationListener()
    {
        // Raw degrees are shifted back by 45 so each quadrant is centred on 0, 90, 180 or 270. For
        // example, 30 becomes -15, wraps to 345 and gives quadrant 3, the same as 350; 50 becomes
        // 5 and gives quadrant 0.
        this.orientationListener = new OrientationEventListener(this.currentActivity)
        {
            // Starts at 0, so a first reading in quadrant 0 triggers no update.
            int currentQuadrant = 0;
            @Override
            public void onOrientationChanged(int orientation)
            {
                orientation -= 45;
                if (orientation < 0)
                {
                    orientation += 360;
                }
                int quadrant = orientation / 90;
                if (this.currentQuadrant != quadrant)
                {
                    this.currentQuadrant = quadrant;
                    SmartAdsInformationHelper.instance().log(String.format("(%s) device rotated", this.getClass().getName()));

                    // Rotation while disabled only records the quadrant; the position is
                    // recomputed at the next setter call or ad load.
                    if (MediumRectAd.this.enabled)
                    {
                        MediumRectAd.this.updatePosition();
                    }
                }
            }
        };
        // Sensor callbacks start here and stop only in destroy.
        this.orientationListener.enable();
    }

    private  void printPosition()
    {
    }

    // ---- SmartAd Methods ----
    public void refresh ()
    {
        // Loads on whichever banner currentAdViewIndex points at, which is 0 after any finished
        // load or final failure.
        this.updateBanner();
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }
    /**
     * A repeated value returns early. Otherwise only the container's visibility changes; each
     * banner's own visibility is left to onAdLoaded.
     */
    public void setEnabled ( boolean enabled )
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Set enabled: %s (%s)", this.getClass().getName(), enabled, this.identifier));
        if (this.enabled == enabled)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Already set, returning (%s)", this.getClass().getName(), this.identifier));
        }
        else
        {
            this.enabled = enabled;
            if (this.enabled)
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) enabling (%s)", this.getClass().getName(), this.identifier));
                this.view.setVisibility(View.VISIBLE);
            }
            else
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) disabling (%s)", this.getClass().getName(), this.identifier));
                this.view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isHidden()
    {
        // Reads the container, so a disabled ad also reports hidden.
        return this.view.getVisibility() == View.INVISIBLE || this.view.getVisibility() == View.GONE;
    }
    public void setHidden ( boolean hidden )
    {
        // Ignored while disabled, so hiding or unhiding can never show a disabled container.
        if (this.enabled)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - enabled, setting visibility - hidden=%s (%s)", this.getClass().getName(), hidden ? "true" : "false", this.identifier));
            this.view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - disabled, not setting visibility (%s)", this.getClass().getName(), this.identifier));
        }
    }

    public SmartBannerPosition getPositionConstraint()
    {
        return this.positionConstraint;
    }
    /**
     * Each of these setters repositions at once, so a change takes effect without waiting for a
     * load or rotation.
     */
    public void setPositionConstraint( SmartBannerPosition constraint )
    {
        this.positionConstraint = constraint;
        this.updatePosition();
    }

    public void setOffset( int horizontal, int vertical )
    {
        this.horizontalOffset = horizontal;
        this.verticalOffset = vertical;
        this.updatePosition();
    }

    public void scale( float factor )
    {
        // The factor goes to setScaleX and setScaleY on every banner. Placement still uses the
        // unscaled banner width and height.
        this.scaleFactor = factor;
        this.updatePosition();
    }

    /**
     * The empty overrides stop the base class's failing assertion for pause and resume.
     */
    public void pause ()
    {
    }
    public void resume ()
    {
    }

    public void destroy()
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy (%s)", this.getClass().getName(), this.identifier));

        // The listener is stopped and released so sensor callbacks stop once the ad is gone. The
        // banners themselves are destroyed as well.
        if (this.orientationListener != null)
        {
            // Clearing the field keeps a second destroy call from disabling it again.
            this.orientationListener.disable();
            this.orientationListener = null;
        }

        if (this.adViews != null)
        {
            for ( int i = 0; i < this.adViews.size(); i++ )
            {
                ((AdView) this.adViews.get(i)).destroy();
            }
        }

        // Detaches the container from the activity layout; the destroyed banners stay in adViews.
        if (this.view.getParent() != null)
            ((ViewGroup) this.view.getParent()).removeView(this.view);
    }

    // ---- Private Methods ----
    private void setupAdViews()
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)", this.getClass().getName(), this.identifier));

        // Null on the first call from the constructor. On a rebuild, each old banner is detached
        // and destroyed before new ones are made.
        if (this.adViews != null)
        {
            for ( int i = 0; i < this.adViews.size(); i++ )
            {
                AdView v = (AdView) this.adViews.get(i);
                if (v.getParent() != null)
                    ((ViewGroup) v.getParent()).removeView(v);
                v.destroy();
            }
        }

        this.adViews = new ArrayList<Object>(this.tags.size());

        // remove from current parent if needed
        if (this.view != null && this.view.getParent() != null)
        {
            ((ViewGroup) this.view.getParent()).removeView(this.view);
        }

        // The activity's layout must contain a RelativeLayout with id "ad_container" in its own
        // package; banners are added to it.
        this.view = (RelativeLayout) this.currentActivity.findViewById(this.currentActivity.getResources().getIdentifier("ad_container", "id", this.currentActivity.getPackageName()));
        this.view.setVisibility(View.INVISIBLE);

        for(int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i).getValue();
            SmartAdsInformationHelper.instance().log(String.format("(%s)         tag %d: %s", this.getClass().getName(), i, tag));

            AdView bannerView = new AdView(this.currentActivity);
            bannerView.setAdSize(this.size);
            // Each banner gets its own listener object holding this ad and that banner, so load
            // results can be matched to the banner.
            AdListenerImpl l = new AdListenerImpl();
            l.listener = this;
            l.view = bannerView;
            bannerView.setAdListener(l);
            // Banners start invisible; onAdLoaded makes only the loaded one visible.
            bannerView.setVisibility(View.INVISIBLE);

            this.view.addView(bannerView);

            this.adViews.add(bannerView);
        }
        this.updatePosition();

        AdView view = (AdView) this.adViews.get(0);
        // The first tag is the first one requested.
        this.currentAdViewIndex = 0;
    }

    private void updateBanner()
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) update - loading new request (%s)", this.getClass().getName(), this.identifier));

        // The banner is picked before posting, so a later index change cannot redirect this
        // request. loadAd runs on the UI thread, as AdView calls require.
        final AdView bannerView = (AdView) this.adViews.get(this.currentAdViewIndex);
        this.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                AdRequest.Builder builder = new AdRequest.Builder();

                bannerView.loadAd(builder.build());
            }
        });
    }

    public void updatePosition()
    {
        // Screen size comes from the default display. It is swapped so the longer side is width in
        // landscape and height in portrait, in case the display rect has not yet caught up with
        // the configuration. For example, a portrait configuration with a 1920x1080 rect gives
        // width 1080 and height 1920.
        Rect screenRect = new Rect();

        Activity mCurrentActivity = this.currentActivity;
        mCurrentActivity.getWindowManager().getDefaultDisplay().getRectSize(screenRect);
        int currentOrientation = mCurrentActivity.getResources().getConfiguration().orientation;
        int width = screenRect.width();
        int height = screenRect.height();
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if ( height > width )
            {
                int aux = width;
                width = height;
                height = aux;
            }
        }
        else
        {
            if ( width > height )
            {
                int aux = width;
                width = height;
                height = aux;
            }
        }

        for (int i = 0; i < adViews.size(); i++)
        {
            final AdView bannerView = (AdView) this.adViews.get(i);
            bannerView.setScaleX(this.scaleFactor);
            bannerView.setScaleY(this.scaleFactor);
        }

        SmartAdsInformationHelper.instance().log(String.format("(%s) update position: banner count: %d", this.getClass().getName(), this.adViews.size()));

        // The first banner's bounds stand for all of them, since every banner uses the same
        // AdSize.
        AdView bannerView = (AdView) this.adViews.get(0);
        // Only rect.top and rect.left are moved below. The container's right and bottom are then
        // set from the banner's width and height, so it keeps the banner's size.
        Rect rect = new Rect(bannerView.getLeft(), bannerView.getTop(), bannerView.getRight(), bannerView.getBottom());

        // For example, MIDDLE_CENTER on a 1080x1920 screen with a 900x750 banner gives left
        // (1080-900)/2 = 90 and top (1920-750)/2 = 585. A constraint not listed keeps the banner's
        // current left and top.
        if      ( this.positionConstraint == SmartBannerPosition.TOP_LEFT       ) { rect.top = 0;                       rect.left = 0;                      }
        else if ( this.positionConstraint == SmartBannerPosition.TOP_CENTER     ) { rect.top = 0;                       rect.left = (width - rect.width()) / 2;   }
        else if ( this.positionConstraint == SmartBannerPosition.TOP_RIGHT      ) { rect.top = 0;                       rect.left = width - rect.width();         }
        else if ( this.positionConstraint == SmartBannerPosition.MIDDLE_LEFT    ) { rect.top = (height - rect.height()) / 2;  rect.left = 0;                      }
        else if ( this.positionConstraint == SmartBannerPosition.MIDDLE_CENTER  ) { rect.top = (height - rect.height()) / 2;  rect.left = (width - rect.width()) / 2;  }
        else if ( this.positionConstraint == SmartBannerPosition.MIDDLE_RIGHT   ) { rect.top = (height - rect.height()) / 2;  rect.left = width - rect.width();        }
        else if ( this.positionConstraint == SmartBannerPosition.BOTTOM_LEFT    ) { rect.top = height - rect.height();  rect.left = 0;                     }
        else if ( this.positionConstraint == SmartBannerPosition.BOTTOM_CENTER  ) { rect.top = height - rect.height();  rect.left = (width - rect.width()) / 2;  }
        else if ( this.positionConstraint == SmartBannerPosition.BOTTOM_RIGHT   ) { rect.top = height - rect.height();  rect.left = width - rect.width();       }

        // Offsets are in pixels, and positive values move the ad right and down.
        rect.top += this.verticalOffset;
        rect.left += this.horizontalOffset;

        view.setTop ( rect.top);
        view.setLeft(rect.left);
        view.setRight(rect.left + bannerView.getWidth());
        view.setBottom(rect.top + bannerView.getHeight());
    }

    // ---- Delegate Methods ----
    public void onAdLoaded(Object viewObject)
    {
        AdView view = (AdView)viewObject;
        SmartAdsInformationHelper.instance().log(String.format("(%s) Received ad: %s (%s)", this.getClass().getName(), view.getAdUnitId(), this.identifier));

        this.updatePosition();
        for (Object bannerViewObject: adViews)
        {
            if (bannerViewObject == view)
            {
                ((AdView) bannerViewObject).setVisibility(View.VISIBLE);
            }
            else
            {
                ((AdView) bannerViewObject).setVisibility(View.INVISIBLE);
            }
        }
        this.listener.onReceiveAd(this, this.currentAdViewIndex );
        // Resetting after the callback means the next refresh starts again from the first tag.
        // Clicks reported later carry index 0.
        this.currentAdViewIndex = 0;
        CustomEvents.instance().registerImpressionOfStandardBanner();
        GoogleAnalytics.instance().sendEvent("Banners", this.identifier, "Impressions");
    }
    /**
     * A no-fill reports onNoFill and requests the next banner. With three tags: no fill on 0 loads
     * 1, no fill on 1 loads 2, and no fill on 2 resets to 0 and reports failure with index 0. Any
     * other error reports the failing index and then resets to 0.
     */
    public void onAdFailedToLoad(Object viewObject, int errorCode)
    {
        AdView view = (AdView)viewObject;
        SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - current ad unit index: %d, id: %s, view: %s (%s)", this.getClass().getName(), this.currentAdViewIndex, this.tags.get(this.currentAdViewIndex), view.toString(), this.identifier));
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
        {
            this.listener.onNoFill(this, this.currentAdViewIndex );
            if(this.currentAdViewIndex + 1 < adViews.size())
            {
                this.currentAdViewIndex++;

                final AdView adView = (AdView) adViews.get(this.currentAdViewIndex);
                this.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        adView.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
            else
            {
                // Reset before the callback, so the listener receives 0, not the last index tried.
                this.currentAdViewIndex = 0;
                this.listener.onFailedToReceiveAd(this, errorCode, this.currentAdViewIndex );
            }
        }
        else
        {
            // The name is only used for the log line; the listener gets the raw code.
            String errorName = "Unknown error";
            if      (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) { errorName = "Invalid request"; }
            else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR  ) { errorName = "Network error";  }
            else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR ) { errorName = "Internal error"; }
            SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d", this.getClass().getName(), errorName, this.identifier, errorCode));
            this.listener.onFailedToReceiveAd(this, errorCode, this.currentAdViewIndex );
            this.currentAdViewIndex = 0;
        }
    }
    public void onAdOpened(Object view)
    {
    }
    public void onAdClosed(Object view)
    {
    }
    public void onAdLeftApplication(Object viewObject)
    {
        // Reports the current index; after onAdLoaded has reset it, this is 0.
        this.listener.onLeaveApplication(this, this.currentAdViewIndex );
        CustomEvents.instance().registerClickOfStandardBanner();
        GoogleAnalytics.instance().sendEvent("Banner", this.identifier, "Click");
    }
}
