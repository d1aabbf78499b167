/*
 * Keeps four lists of ad objects (banners, interstitials, fullscreen ads, medium rectangles) and
 * hands callers integer handles that are positions in those lists. Each create method builds an
 * ad, configures it, appends it and returns its index. Every other per-ad method first checks that
 * the handle is below the list size and that the slot is not a plain Object placeholder, then
 * casts and forwards the call. Destroying an ad overwrites its slot with a plain Object, so the
 * other handles keep their positions and a stale handle does nothing. pause() and resume() sweep
 * all four lists and then the mediation object.
 */
package com.lormeren.smartads;

import android.app.Activity;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class SmartAdsAPI
{

    /**
     * Each banner handle is an index into this list. A slot holds a SmartBanner while it is live
     * and a plain Object after destroyBanner, which is why the element type is Object and every
     * access compares getClass() with Object.class before casting.
     */
    protected ArrayList<Object> banners = new ArrayList<>();
    /**
     * Same handle and placeholder scheme as banners, for SmartInterstitial slots.
     */
    protected ArrayList<Object> interstitials = new ArrayList<>();
    /**
     * Same scheme, for SmartFullscreenAd slots.
     */
    protected ArrayList<Object> fullscreenAds = new ArrayList<>();
    /**
     * Same scheme, for MediumRectAd slots.
     */
    protected ArrayList<Object> mediumRectAds = new ArrayList<>();
    /**
     * Read once in each create method and handed to the new ad; ads that already exist do not
     * receive a later value. It stays null until something assigns it.
     */
    protected SmartAd.SmartAdListener listener;
    /**
     * Created in the constructor, which lets pause() and resume() call it without a null check,
     * always after all ads.
     */
    SmartAdsAPI_Mediation mediation;
    private Timer timer;

    public SmartAdsAPI( Activity activity )
    {
        // Built before the log call, so the object holds a mediation instance as soon as
        // construction finishes.
        mediation = new SmartAdsAPI_Mediation( activity );

        SmartAdsInformationHelper.instance().log( "(SmartAdsAPI) Initializing - version: " + SmartAdsInformationHelper.getLibVersion() );
    }

	/*
	 * Banners
	 */

    public int createBanner( Activity activity, Types.BannerType bannerType, List<TagValueData> tagValues, AdSize adSize, long refreshinterval, String identifier )
    {
        // The banner gets its type and listener only after construction, so those values are not
        // yet set while the SmartBanner constructor runs.
        SmartBanner banner = new SmartBanner( activity, tagValues, adSize, refreshinterval, identifier );
        banner.setBannerType( bannerType );

        // Handles are never reused because the list only grows. After banners 0, 1 and 2 are
        // created and 1 is destroyed, the next createBanner returns 3 and slot 1 stays a
        // placeholder.
        banners.add( banner );
        banner.setListener( listener );

        // The banner was appended last, so the handle is its position at the end of the list.
        return banners.indexOf( banner );
    }

    public void destroyBanner( int bannerId )
    {
        // Only the upper bound is checked. A handle at or past the size, or a destroyed slot,
        // falls through to the log branch, while a negative handle reaches get() and throws
        // IndexOutOfBoundsException. Every per-ad method below uses this same guard.
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.destroy();

            // The slot is replaced, not removed. Removing it would shift every later ad down by
            // one and make their handles point at the wrong ad.
            banners.set( bannerId, new Object() );
        }
        else
        {
            // Reached both for destroyed slots and for handles that were never issued. Only
            // banners log here; the other destroy methods return silently.
            SmartAdsInformationHelper.instance().log( String.format( "(%s) Banner %d already destroyed", getClass().getName(), bannerId ) );
        }
    }

    public void setBannerAdUnits( List<TagValueData> tagValues, int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.setTags( tagValues );
        }
    }

    public void setBannerPosition( SmartBannerPosition position, int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.setPositionConstraint( position );
        }
    }

    public void setBannerOffset( int xOffset, int yOffset, int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.setOffset( xOffset, yOffset );
        }
    }

    /**
     * Also returns false for an invalid or destroyed handle, so false does not prove that a live
     * banner is disabled.
     */
    public boolean isBannerEnabled( int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            return banner.isEnabled();
        }
        return false;
    }

    public void setBannerEnabled( boolean enabled, int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.setEnabled( enabled );
        }
    }

    /**
     * Like isBannerEnabled, a bad handle yields false, which looks the same as a visible live
     * banner.
     */
    public boolean isBannerHidden( int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            return banner.isHidden();
        }
        return false;
    }

    public void setBannerHidden( boolean hidden, int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.setHidden( hidden );
        }
    }

    public void updateBannerView( int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.updateBannerView();
        }
    }

    public void setBannerActivity( Activity activity, int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.setBannerActivity( activity );
        }
    }

    /**
     * A handle at or past the size, or a destroyed slot, is ignored without any log.
     */
    public void refreshBanner( int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.refresh();
        }
    }

    public void pauseBanner( int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.pause();
        }
    }

    public void resumeBanner( int bannerId )
    {
        if ( banners.size() > bannerId && banners.get( bannerId ).getClass() != Object.class )
        {
            SmartBanner banner = (SmartBanner)banners.get( bannerId );
            banner.resume();
        }
    }

	/*
	 * Interstitials
	 */

    public int createInterstitial( Activity activity, Types.BannerType bannerType, List<TagValueData> tagValues, SmartAd.ExhibitionType exhibitionType, long exhibitionValue, int displayProbability, int cascadingInterval, int cascadingMobileInterval, String identifier )
    {
        // displayProbability goes to the constructor. The exhibition value, type, cascade
        // intervals, listener and identifier are applied afterwards.
        SmartInterstitial interstitial = new SmartInterstitial( activity, tagValues, exhibitionType, displayProbability );

        // exhibitionValue is read according to the type. With TIME_INTERVAL it becomes the
        // interval; any other type passes it on as an event count. For example, TIME_INTERVAL with
        // 60 calls setExhibitionInterval(60), and any other type with 3 calls
        // setExhibitionEventCount(3).
        if ( exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL )
        {
            interstitial.setExhibitionInterval( exhibitionValue );
        }
        else
        {
            interstitial.setExhibitionEventCount( exhibitionValue );
        }

        interstitial.setBannerType( bannerType );

        // Mind the parameter order: cascadingMobileInterval goes to the cellular setter and
        // cascadingInterval goes to the Wi-Fi setter.
        interstitial.setCascadeRetryInCellularIntervalInSec( cascadingMobileInterval );
        interstitial.setCascadeRetryInWifiIntervalInSec( cascadingInterval );

        interstitial.setListener( listener );

        interstitials.add( interstitial );

        // The identifier is written straight into the field after the ad is registered but before
        // start().
        interstitial.identifier = identifier;

        // start() runs last, on an object that is already fully configured and stored in the list.
        // Only interstitials are started here; the fullscreen and medium rect create methods make
        // no start() call.
        interstitial.start();

        return interstitials.indexOf( interstitial );
    }

    /**
     * Unlike destroyBanner, an invalid or already destroyed handle is ignored without logging.
     */
    public void destroyInterstitial( int bannerId )
    {
        if ( interstitials.size() > bannerId && interstitials.get( bannerId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( bannerId );
            interstitial.destroy();

            interstitials.set( bannerId, new Object() );
        }
    }

    public void setInterstitialAdUnits( List<TagValueData> tagValues, int bannerId )
    {
        if ( interstitials.size() > bannerId && interstitials.get( bannerId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( bannerId );
            interstitial.setTags( tagValues );
        }
    }

    /**
     * Resolves the handle and forwards to registerAndTryToShow; an invalid handle does nothing.
     */
    public void registerEventAndTryToShowInterstitial( int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.registerAndTryToShow();
        }
    }

    /**
     * Calls show() directly and skips the registration step that
     * registerEventAndTryToShowInterstitial goes through.
     */
    public void showInterstitial( int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.show();
        }
    }

    /**
     * This method does not check the exhibitionType chosen at creation; it forwards the interval
     * whatever that type was.
     */
    public void setInterstitialExhibitionInterval( long interval, int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.setExhibitionInterval( interval );
        }
    }

    /**
     * Like the interval setter, this forwards the count without looking at the exhibitionType.
     */
    public void setInterstitialExhibitionEventCount( long count, int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.setExhibitionEventCount( count );
        }
    }

    public void pauseInterstitial( int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.pause();
        }
    }

    public void resumeInterstitial( int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.resume();
        }
    }

    /**
     * Overwrites the same field that createInterstitial set.
     */
    public void setInterstitialIdentifier( String identifier, int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.identifier = identifier;
        }
    }

    public void setInterstitialActivity( Activity activity, int interstitialId )
    {
        if ( interstitials.size() > interstitialId && interstitials.get( interstitialId ).getClass() != Object.class )
        {
            SmartInterstitial interstitial = (SmartInterstitial)interstitials.get( interstitialId );
            interstitial.setInterstitialActivity( activity );
        }
    }

	/*
	 * Fullscreen Ads
	 */

    public int createFullscreenAd( Activity activity, Types.BannerType bannerType, List<TagValueData> tagValues, SmartAd.ExhibitionType exhibitionType, long exhibitionValue, int displayProbability, boolean stretched, String identifier )
    {
        // Logged before the ad is constructed, so the entry appears even if construction throws.
        SmartAdsInformationHelper.instance().log( String.format( "(%s) create fullscreen ad - Type: %s", getClass().getName(), exhibitionType ) );

        SmartFullscreenAd fullscreenAd = new SmartFullscreenAd( activity, tagValues, exhibitionType, displayProbability, stretched );

        // Same split as for interstitials: TIME_INTERVAL treats exhibitionValue as an interval,
        // and every other type treats it as an event count.
        if ( exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL )
        {
            fullscreenAd.setExhibitionInterval( exhibitionValue );
        }
        else
        {
            fullscreenAd.setExhibitionEventCount( exhibitionValue );
        }

        fullscreenAd.setBannerType( bannerType );

        // The listener and identifier are assigned as fields here, whereas banners and
        // interstitials receive the listener through setListener.
        fullscreenAd.listener = listener;
        fullscreenAd.identifier = identifier;

        // Stored without a start() call, unlike createInterstitial.
        fullscreenAds.add( fullscreenAd );

        // The ad was appended last, so the handle is its position at the end of the list.
        return fullscreenAds.indexOf( fullscreenAd );
    }

    /**
     * An invalid or destroyed handle is ignored silently.
     */
    public void destroyFullscreenAd( int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.destroy();

            fullscreenAds.set( fullscreenAdId, new Object() );
        }
    }

    public void setFullscreenAdAdUnits( List<TagValueData> tagValues, int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.setTags( tagValues );
        }
    }

    /**
     * Resolves the handle and forwards to registerAndTryToShow; a bad handle does nothing.
     */
    public void registerEventAndTryToShowFullscreenAd( int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.registerAndTryToShow();
        }
    }

    /**
     * Calls show() directly and skips the registration step.
     */
    public void showFullscreenAd( int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.show();
        }
    }

    public void setFullscreenAdExhibitionInterval( long interval, int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.setExhibitionInterval( interval );
        }
    }

    public void setFullscreenAdExhibitionEventCount( long count, int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.setExhibitionEventCount( count );
        }
    }

    public void pauseFullscreenAd( int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.pause();
        }
    }

    public void resumeFullscreenAd( int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.resume();
        }
    }

    /**
     * Overwrites the identifier set by createFullscreenAd.
     */
    public void setFullscreenAdIdentifier( String identifier, int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.identifier = identifier;
        }
    }

    public void setFullscreenAdActivity( Activity activity, int fullscreenAdId )
    {
        if ( fullscreenAds.size() > fullscreenAdId && fullscreenAds.get( fullscreenAdId ).getClass() != Object.class )
        {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd)fullscreenAds.get( fullscreenAdId );
            fullscreenAd.setFullscreenAdActivity( activity );
        }
    }

	/*
	 * Medium Rect Ads
	 */

    public int createMediumRect( Activity activity, Types.BannerType bannerType, List<TagValueData> tagValues, String identifier )
    {
        // Here the identifier goes through the constructor instead of being assigned afterwards.
        MediumRectAd mRect = new MediumRectAd( activity, tagValues, identifier );
        mRect.setBannerType( bannerType );

        mediumRectAds.add( mRect );

        // The listener is assigned after the ad is already in the list, so it is null on the
        // object while its constructor runs.
        mRect.listener = listener;

        // The ad was appended last, so the handle is its position at the end of the list.
        return mediumRectAds.indexOf( mRect );
    }

    /**
     * An invalid or destroyed handle is ignored silently.
     */
    public void destroyMediumRect( int mRectId )
    {
        if ( mediumRectAds.size() > mRectId && mediumRectAds.get( mRectId ).getClass() != Object.class )
        {
            MediumRectAd mRect = (MediumRectAd)mediumRectAds.get( mRectId );
            mRect.destroy();

            mediumRectAds.set( mRectId, new Object() );
        }
    }

    public void setMediumRectAdUnits( List<TagValueData> tagValues, int mRectId )
    {
        if ( mediumRectAds.size() > mRectId && mediumRectAds.get( mRectId ).getClass() != Object.class )
        {
            MediumRectAd mRect = (MediumRectAd)mediumRectAds.get( mRectId );
            mRect.setTags( tagValues );
        }
    }

    public void setMediumRectPosition( SmartBannerPosition position, int mRectId )
    {
        if ( mediumRectAds.size() > mRectId && mediumRectAds.get( mRectId ).getClass() != Object.class )
        {
            MediumRectAd mRect = (MediumRectAd)mediumRectAds.get( mRectId );
            mRect.setPositionConstraint( position );
        }
    }

    public void setMediumRectOffset( int xOffset, int yOffset, int mRectId )
    {
        if ( mediumRectAds.size() > mRectId && mediumRectAds.get( mRectId ).getClass() != Object.class )
        {
            MediumRectAd mRect = (MediumRectAd)mediumRectAds.get( mRectId );
            mRect.setOffset( xOffset, yOffset );
        }
    }

    public void setMediumRectEnabled( boolean enabled, int mRectId )
    {
        if ( mediumRectAds.size() > mRectId && mediumRectAds.get( mRectId ).getClass() != Object.class )
        {
            MediumRectAd mRect = (MediumRectAd)mediumRectAds.get( mRectId );
            mRect.setEnabled( enabled );
        }
    }

    public void refreshMediumRect( int mRectId )
    {
        if ( mediumRectAds.size() > mRectId && mediumRectAds.get( mRectId ).getClass() != Object.class )
        {
            MediumRectAd mRect = (MediumRectAd)mediumRectAds.get( mRectId );
            mRect.refresh();
        }
    }

    /**
     * Pauses every live ad in this order: banners, interstitials, fullscreen ads, medium rects.
     * The mediation object is paused last.
     */
    public void pause()
    {
        for ( int i = 0; i < banners.size(); i++ )
        {
            // Placeholder slots are plain Object and must be skipped; casting one to SmartBanner
            // would throw ClassCastException.
            if ( banners.get( i ).getClass() != Object.class )
            {
                ( (SmartBanner)banners.get( i ) ).pause();
            }
        }

        for ( int i = 0; i < interstitials.size(); i++ )
        {
            if ( interstitials.get( i ).getClass() != Object.class )
            {
                ( (SmartInterstitial)interstitials.get( i ) ).pause();
            }
        }

        for ( int i = 0; i < fullscreenAds.size(); i++ )
        {
            if ( fullscreenAds.get( i ).getClass() != Object.class )
            {
                ( (SmartFullscreenAd)fullscreenAds.get( i ) ).pause();
            }
        }

        for ( int i = 0; i < mediumRectAds.size(); i++ )
        {
            if ( mediumRectAds.get( i ).getClass() != Object.class )
            {
                ( (MediumRectAd)mediumRectAds.get( i ) ).pause();
            }
        }

        // Runs after every ad list has been walked.
        mediation.pause();
    }

    /**
     * Mirrors pause(), using the same list order and the same placeholder skipping, and resumes
     * mediation last.
     */
    public void resume()
    {
        for ( int i = 0; i < banners.size(); i++ )
        {
            if ( banners.get( i ).getClass() != Object.class )
            {
                ( (SmartBanner)banners.get( i ) ).resume();
            }
        }

        for ( int i = 0; i < interstitials.size(); i++ )
        {
            if ( interstitials.get( i ).getClass() != Object.class )
            {
                ( (SmartInterstitial)interstitials.get( i ) ).resume();
            }
        }

        for ( int i = 0; i < fullscreenAds.size(); i++ )
        {
            if ( fullscreenAds.get( i ).getClass() != Object.class )
            {
                ( (SmartFullscreenAd)fullscreenAds.get( i ) ).resume();
            }
        }

        for ( int i = 0; i < mediumRectAds.size(); i++ )
        {
            if ( mediumRectAds.get( i ).getClass() != Object.class )
            {
                ( (MediumRectAd)mediumRectAds.get( i ) ).resume();
            }
        }

        // Runs after every ad list has been walked, as in pause().
        mediation.resume();
    }


    /**
     * Delegates to the helper returned by instance(), the same helper this class logs through.
     */
    public void setLogEnabled( boolean isEnabled )
    {
        SmartAdsInformationHelper.instance().setLogEnabled( isEnabled );
    }


    /**
     * Returns the field as it is, which is null until something assigns it.
     */
    public SmartAd.SmartAdListener getListener()
    {
        return listener;
    }

}
