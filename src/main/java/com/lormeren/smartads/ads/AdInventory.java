/*
 * Registry of the ads a game holds. Nine named slots cover menu and in-game banners, an in-game
 * interstitial, match start and end fullscreen ads for single player and multiplayer, and a medium
 * rectangle. A keyed table holds custom fullscreen ads. Setters only store references, while
 * destroy, pause and resume fan out to each non-null slot and reach the custom table through
 * enumerateCustomAds. destroy leaves the custom table alone; destroyCustomAds and destroyCustomAd
 * release it.
 */
package com.lormeren.smartads.ads;

import java.util.Hashtable;

/**
 * This class holds the available ads.
 *
 */
public class AdInventory
{
    /**
     * Hashtable rejects null keys and values, so addCustomFullscreenAd throws NullPointerException
     * for either, and a lookup with a null key throws too.
     */
    private Hashtable<String, FullscreenAd> customFullscreenAds;
    private BannerAd bannerInGameSinglePlayer;
    private BannerAd bannerInGameMultiplayer;
    private BannerAd bannerMenu;
    private FullscreenAd interstitialInGame;
    private FullscreenAd matchStartSinglePlayer;
    private FullscreenAd matchEndSinglePlayer;
    private FullscreenAd matchStartMultiplayer;
    private FullscreenAd matchEndMultiplayer;
    private MediumRect mediumRectangle;

    public AdInventory()
    {
        this.customFullscreenAds = new Hashtable<>();
    }
    
    /**
     * Visits each custom ad once, in Hashtable's unspecified order; a null callbacks visits
     * nothing. A callback must not add or remove entries, because the key set iterator is
     * fail-fast and would throw ConcurrentModificationException.
     */
    public void enumerateCustomAds(AdEnumeration callbacks)
    {
        if (this.customFullscreenAds.size() > 0)
        {
            for (String key : this.customFullscreenAds.keySet())
            {
                FullscreenAd ad = this.customFullscreenAds.get(key);
                if (callbacks != null)
                    callbacks.onItem(key, ad);
            }
        }
    }
    
    /**
     * Custom ads are untouched here; call destroyCustomAds separately to release them.
     */
    public void destroy()
    {
        if (this.bannerInGameSinglePlayer != null)
            this.bannerInGameSinglePlayer.destroy();
        if (this.bannerInGameMultiplayer != null)
            this.bannerInGameMultiplayer.destroy();
        if (this.bannerMenu != null)
            this.bannerMenu.destroy();
        if (this.interstitialInGame != null)
            this.interstitialInGame.destroy();
        if (this.matchStartSinglePlayer != null)
            this.matchStartSinglePlayer.destroy();
        if (this.matchStartMultiplayer != null)
            this.matchStartMultiplayer.destroy();
        if (this.matchEndSinglePlayer != null)
            this.matchEndSinglePlayer.destroy();
        if (this.matchEndMultiplayer != null)
            this.matchEndMultiplayer.destroy();
        if (this.mediumRectangle != null)
            this.mediumRectangle.destroy();

        // Nulling after destroying means later pause, resume or destroy calls skip these slots
        // instead of reaching ads that are already destroyed.
        this.bannerInGameSinglePlayer = null;
        this.bannerInGameMultiplayer = null;
        this.bannerMenu = null;
        this.interstitialInGame = null;
        this.matchStartSinglePlayer = null;
        this.matchEndSinglePlayer = null;
        this.matchStartMultiplayer = null;
        this.matchEndMultiplayer = null;
        this.mediumRectangle = null;
    }

    public void destroyCustomAds()
    {
        this.enumerateCustomAds(new AdEnumeration() {
            @Override
            public void onItem(String key, FullscreenAd ad) {
                if (ad != null)
                    ad.destroy();
            }
        });
        // Cleared only after the enumeration ends, since removing entries while iterating the key
        // set would throw.
        this.customFullscreenAds.clear();
    }

    /**
     * An unknown key is a no-op. The size check comes first, so a null key on an empty table
     * returns quietly, while on a non-empty table containsKey throws NullPointerException.
     */
    public void destroyCustomAd(String key)
    {
        if (this.customFullscreenAds.size() > 0)
        {
            if (this.customFullscreenAds.containsKey(key))
            {
                if (this.customFullscreenAds.get(key) != null)
                    this.customFullscreenAds.get(key).destroy();
                // Removes the entry whether or not destroy was called, freeing the key for a new
                // ad.
                this.customFullscreenAds.remove(key);
            }
        }
    }

    /**
     * Covers the eight banner and fullscreen slots and every custom ad. The medium rectangle is
     * left out, as MediumRect defines no pause or resume.
     */
    public void pause()
    {

        if (this.bannerInGameSinglePlayer != null)
            this.bannerInGameSinglePlayer.pause();
        if (this.bannerInGameMultiplayer != null)
            this.bannerInGameMultiplayer.pause();
        if (this.bannerMenu != null)
            this.bannerMenu.pause();
        if (this.interstitialInGame != null)
            this.interstitialInGame.pause();
        if (this.matchStartSinglePlayer != null)
            this.matchStartSinglePlayer.pause();
        if (this.matchEndSinglePlayer != null)
            this.matchEndSinglePlayer.pause();
        if (this.matchStartMultiplayer != null)
            this.matchStartMultiplayer.pause();
        if (this.matchEndMultiplayer != null)
            this.matchEndMultiplayer.pause();

        this.enumerateCustomAds(new AdEnumeration() {
            @Override
            public void onItem(String key, FullscreenAd ad) {
                if (ad != null)
                    ad.pause();
            }
        });
    }

    /**
     * Mirrors pause over the same slots and custom ads.
     */
    public void resume()
    {
        if (this.bannerInGameSinglePlayer != null)
            this.bannerInGameSinglePlayer.resume();
        if (this.bannerInGameMultiplayer != null)
            this.bannerInGameMultiplayer.resume();
        if (this.bannerMenu != null)
            this.bannerMenu.resume();
        if (this.interstitialInGame != null)
            this.interstitialInGame.resume();
        if (this.matchStartSinglePlayer != null)
            this.matchStartSinglePlayer.resume();
        if (this.matchEndSinglePlayer != null)
            this.matchEndSinglePlayer.resume();
        if (this.matchStartMultiplayer != null)
            this.matchStartMultiplayer.resume();
        if (this.matchEndMultiplayer != null)
            this.matchEndMultiplayer.resume();

        this.enumerateCustomAds(new AdEnumeration() {
            @Override
            public void onItem(String key, FullscreenAd ad) {
                if (ad != null)
                    ad.resume();
            }
        });
    }
    
    public BannerAd getBannerInGameMultiplayer()
    {
        return bannerInGameMultiplayer;
    }

    public void setBannerInGameMultiplayer(BannerAd bannerInGameMultiplayer)
    {
        this.bannerInGameMultiplayer = bannerInGameMultiplayer;
    }

    public BannerAd getBannerInGameSinglePlayer()
    {
        return bannerInGameSinglePlayer;
    }

    public void setBannerInGameSinglePlayer(BannerAd bannerInGameSinglePlayer)
    {
        this.bannerInGameSinglePlayer = bannerInGameSinglePlayer;
    }

    public BannerAd getBannerMenu()
    {
        return bannerMenu;
    }

    public void setBannerMenu(BannerAd bannerMenu)
    {
        this.bannerMenu = bannerMenu;
    }

    public FullscreenAd getInterstitialInGame()
    {
        return interstitialInGame;
    }

    public void setInterstitialInGame(FullscreenAd interstitialInGame)
    {
        this.interstitialInGame = interstitialInGame;
    }

    public FullscreenAd getMatchEndMultiplayer()
    {
        return matchEndMultiplayer;
    }

    public void setMatchEndMultiplayer(FullscreenAd matchEndMultiplayer)
    {
        this.matchEndMultiplayer = matchEndMultiplayer;
    }

    public FullscreenAd getMatchEndSinglePlayer()
    {
        return matchEndSinglePlayer;
    }

    public void setMatchEndSinglePlayer(FullscreenAd matchEndSinglePlayer)
    {
        this.matchEndSinglePlayer = matchEndSinglePlayer;
    }

    public FullscreenAd getMatchStartMultiplayer()
    {
        return matchStartMultiplayer;
    }

    public void setMatchStartMultiplayer(FullscreenAd matchStartMultiplayer)
    {
        this.matchStartMultiplayer = matchStartMultiplayer;
    }

    public FullscreenAd getMatchStartSinglePlayer()
    {
        return matchStartSinglePlayer;
    }

    public void setMatchStartSinglePlayer(FullscreenAd matchStartSinglePlayer)
    {
        this.matchStartSinglePlayer = matchStartSinglePlayer;
    }

    public MediumRect getMediumRectangle()
    {
        return mediumRectangle;
    }

    public void setMediumRectangle(MediumRect mediumRectangle)
    {
        this.mediumRectangle = mediumRectangle;
    }

    /**
     * Putting an existing key replaces the old ad in the table without destroying it.
     */
    public void addCustomFullscreenAd(String key, FullscreenAd ad)
    {
        this.customFullscreenAds.put(key, ad);
    }

    /**
     * Returns null for an unknown key; a null key throws NullPointerException.
     */
    public FullscreenAd getCustomFullscreenAd(String key)
    {
        return this.customFullscreenAds.get(key);
    }
    
    /**
     * Callback for enumerateCustomAds, receiving each key together with its ad.
     */
    public static interface AdEnumeration
    {
        void onItem(String key, FullscreenAd ad);
    }

}
