/*
 * Holds the remote ad configuration: an environment flag, a version, free-form parameters, one
 * definition per placement (menu and in-game banners, single- and multiplayer match start and end
 * interstitials, an in-game interstitial, a medium rectangle), fat-finger settings and cascade
 * retry intervals. The fields are filled through the setters, and print writes the whole
 * configuration to the log through SmartAdsInformationHelper. print reads every placement
 * definition without a null check, so all nine must be set before it is called.
 */
package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import java.util.ArrayList;
import java.util.List;

public class AdModel {

    // === Private fields
    private boolean intranetEnvironmentIsQA;
    /**
     * Printed as a plain integer, for example "Version: 3".
     */
    private int version;
    /**
     * Starts as an empty list, but setParameters may replace it with null. print checks for both
     * cases.
     */
    private List<Attribute> parameters = new ArrayList<>();
    /**
     * This and the following eight placement fields stay null until their setters run. print calls
     * isActive and getTags on each one, and getTags must not return null.
     */
    private BannerDefinitions bannerInGameSp;
    private BannerDefinitions bannerInGameMp;
    private BannerDefinitions bannerMenu;
    private InGameInterstitialDefinitions inGameInterstitial;
    private StartEndInterstitialDefinitions matchStartSinglePlayer;
    private StartEndInterstitialDefinitions matchEndSinglePlayer;
    private StartEndInterstitialDefinitions matchStartMultiplayer;
    private StartEndInterstitialDefinitions matchEndMultiplayer;
    private MediumRectDefinitions mediumRectangle;
    /**
     * Printed only when the in-game interstitial uses the time-in-seconds criterion.
     */
    private int fatFingerProbability;
    private boolean fatFingerEnabled;

    /**
     * Defaults of 60 seconds on cellular and 10 seconds on WiFi apply unless the setters are
     * called. Both values are always printed.
     */
    private int cascadeRetryInCellularIntervalInSec = 60;
    private int cascadeRetryInWifiIntervalInSec = 10;


    // === Constructors

    public AdModel() {
    }

    // === Other public methods

    public void print() {
        // Each log line is prefixed with the fully qualified class name, for example
        // "(com.lormeren.smartads.adremote.AdModel) Version: 3".
        SmartAdsInformationHelper.instance().log(String.format("(%s) -----------------------------------------------------", this.getClass().getName()));
        // true is logged as QA and false as PRODUCTION.
        SmartAdsInformationHelper.instance().log(String.format("(%s) Environment: %s", this.getClass().getName(), this.intranetEnvironmentIsQA ? "QA" : "PRODUCTION"));
        SmartAdsInformationHelper.instance().log(String.format("(%s) Version: %d", this.getClass().getName(), this.version));

        // A null or empty list skips the section entirely, header included.
        if (this.parameters != null && this.parameters.size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Parameters found in configuration", this.getClass().getName()));
            for (Attribute attr : this.parameters){
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t %s  -> %s", this.getClass().getName(), attr.getAttribute(), attr.getValue()));
            }
        }

        // A placement is reported as enabled only when it is active and has at least one tag.
        // Otherwise the disabled line shows both the flag and the tag count, so it is clear which
        // condition failed. For example, active with zero tags prints "disabled (active: true,
        // total tags: 0)".
        if(this.bannerInGameSp.isActive() && this.bannerInGameSp.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) BANNER INGAME SP - refresh time: %d", this.getClass().getName(), this.bannerInGameSp.getRefreshInterval()));
            for(TagValueData tag : this.bannerInGameSp.getTags()) {
                // Each tag is rendered through its toString, one per line with a single tab
                // indent.
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t %s", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) BANNER INGAME SP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.bannerInGameSp.isActive(), this.bannerInGameSp.getTags().size()));
        }


        // Same enabled/disabled rule as the single-player banner, applied to the multiplayer
        // in-game banner.
        if(this.bannerInGameMp.isActive() && this.bannerInGameMp.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) BANNER INGAME MP - refresh time: %d", this.getClass().getName(), this.bannerInGameMp.getRefreshInterval()));
            for(TagValueData tag : this.bannerInGameMp.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t %s", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) BANNER INGAME MP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.bannerInGameMp.isActive(), this.bannerInGameMp.getTags().size()));
        }

        // Same enabled/disabled rule, applied to the menu banner.
        if(this.bannerMenu.isActive() && this.bannerMenu.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) BANNER MENU - refresh time: %d", this.getClass().getName(), this.bannerMenu.getRefreshInterval()));
            for(TagValueData tag : this.bannerMenu.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t %s", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) BANNER MENU - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.bannerMenu.isActive(), this.bannerMenu.getTags().size()));
        }

        if(this.inGameInterstitial.isActive() && this.inGameInterstitial.getTags().size() > 0) {
            // The type string is converted to a TagCriteriaType to pick the wording. For the
            // time-in-seconds criterion, getValue is logged as an exhibition interval together
            // with both fat-finger settings. For any other criterion it is logged as an event
            // count and the fat-finger fields are omitted.
            if(Types.TagCriteriaType.TAG_CRITERIA_TYPE_TIME_IN_SECONDS == Types.TagCriteriaType.valueOf(this.inGameInterstitial.getType()))
                SmartAdsInformationHelper.instance().log(String.format("(%s) FULL INGAME SP - type: %s, size: %s, display probability: %d, exhibition interval: %d, fat finger: %s, fat finger probability: %d", this.getClass().getName(),
                        this.inGameInterstitial.getType(),
                        this.inGameInterstitial.getSize(),
                        this.inGameInterstitial.getDisplayProbability(),
                        this.inGameInterstitial.getValue(),
                        this.fatFingerEnabled,
                        this.fatFingerProbability));
            else
                SmartAdsInformationHelper.instance().log(String.format("(%s) FULL INGAME SP - type: %s, size: %s, display probability: %d, event count: %d", this.getClass().getName(),
                        this.inGameInterstitial.getType(),
                        this.inGameInterstitial.getSize(),
                        this.inGameInterstitial.getDisplayProbability(),
                        this.inGameInterstitial.getValue()));

            // Interstitial tags are indented with two tabs, unlike the single tab used for banner
            // tags.
            for(TagValueData tag : this.inGameInterstitial.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t\t %s ", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) FULL INGAME SP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.inGameInterstitial.isActive(), this.inGameInterstitial.getTags().size()));
        }

        // Start and end interstitials log the display probability and size but no refresh interval
        // or value. The same pattern repeats for the other three match placements.
        if(this.matchStartSinglePlayer.isActive() && this.matchStartSinglePlayer.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH START SP - probability: %d, size: %s", this.getClass().getName(), this.matchStartSinglePlayer.getDisplayProbability(), this.matchStartSinglePlayer.getSize()));
            for(TagValueData tag : this.matchStartSinglePlayer.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t\t %s ", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH START SP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.matchStartSinglePlayer.isActive(), this.matchStartSinglePlayer.getTags().size()));
        }

        if(this.matchEndSinglePlayer.isActive() && this.matchEndSinglePlayer.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH END SP - probability: %d, size: %s", this.getClass().getName(), this.matchEndSinglePlayer.getDisplayProbability(), this.matchEndSinglePlayer.getSize()));
            for(TagValueData tag : this.matchEndSinglePlayer.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t\t %s ", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH END SP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.matchEndSinglePlayer.isActive(), this.matchEndSinglePlayer.getTags().size()));
        }


        if(this.matchStartMultiplayer.isActive() && this.matchStartMultiplayer.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH START MP - probability: %d, size: %s", this.getClass().getName(), this.matchStartMultiplayer.getDisplayProbability(), this.matchStartMultiplayer.getSize()));
            for(TagValueData tag : this.matchStartMultiplayer.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t\t %s ", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH START MP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.matchStartMultiplayer.isActive(), this.matchStartMultiplayer.getTags().size()));
        }

        if(this.matchEndMultiplayer.isActive() && this.matchEndMultiplayer.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH END MP - probability: %d, size: %s", this.getClass().getName(), this.matchEndMultiplayer.getDisplayProbability(), this.matchEndMultiplayer.getSize()));
            for(TagValueData tag : this.matchEndMultiplayer.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t\t %s ", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MATCH END MP - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.matchEndMultiplayer.isActive(), this.matchEndMultiplayer.getTags().size()));
        }

        // For the medium rectangle only the display probability is logged, with no size.
        if(this.mediumRectangle.isActive() && this.mediumRectangle.getTags().size() > 0) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MEDIUM RECT - probability: %d", this.getClass().getName(), this.mediumRectangle.getDisplayProbability()));
            for(TagValueData tag : this.mediumRectangle.getTags()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) \t\t %s ", this.getClass().getName(), tag));
            }
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) MEDIUM RECT - disabled (active: %s, total tags: %d)", this.getClass().getName(), this.mediumRectangle.isActive(), this.mediumRectangle.getTags().size()));
        }
        // Logged unconditionally, so the defaults appear even when no configuration set them.
        SmartAdsInformationHelper.instance().log(String.format("(%s) Cascade retry interval - WiFi: %d", this.getClass().getName(), this.cascadeRetryInWifiIntervalInSec));
        SmartAdsInformationHelper.instance().log(String.format("(%s) Cascade retry interval - Cellular: %d", this.getClass().getName(), this.cascadeRetryInCellularIntervalInSec));
        SmartAdsInformationHelper.instance().log(String.format("(%s) ------------------------------------------------------------", this.getClass().getName()));
    }

    // === Getters/Setters
    public BannerDefinitions getBannerInGameMp() {
        return bannerInGameMp;
    }

    public void setBannerInGameMp(BannerDefinitions bannerInGameMp) {
        this.bannerInGameMp = bannerInGameMp;
    }

    public BannerDefinitions getBannerInGameSp() {
        return bannerInGameSp;
    }

    public void setBannerInGameSp(BannerDefinitions bannerInGameSp) {
        this.bannerInGameSp = bannerInGameSp;
    }

    public BannerDefinitions getBannerMenu() {
        return bannerMenu;
    }

    public void setBannerMenu(BannerDefinitions bannerMenu) {
        this.bannerMenu = bannerMenu;
    }

    public InGameInterstitialDefinitions getInGameInterstitial() {
        return inGameInterstitial;
    }

    public void setInGameInterstitial(InGameInterstitialDefinitions inGameInterstitial) {
        this.inGameInterstitial = inGameInterstitial;
    }

    public int getFatFingerProbability() {
        return fatFingerProbability;
    }

    public void setFatFingerProbability(int fatFingerProbability) {
        this.fatFingerProbability = fatFingerProbability;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the stored list itself rather than a copy, so attributes added by a caller show up
     * in print.
     */
    public List<Attribute> getParameters() {
        return parameters;
    }

    /**
     * Accepts null. print tolerates it, but getParameters will then return null.
     */
    public void setParameters(List<Attribute> parameters) {
        this.parameters = parameters;
    }

    public MediumRectDefinitions getMediumRectangle() {
        return mediumRectangle;
    }

    public void setMediumRectangle(MediumRectDefinitions mediumRectangle) {
        this.mediumRectangle = mediumRectangle;
    }

    public StartEndInterstitialDefinitions getMatchEndMultiplayer() {
        return matchEndMultiplayer;
    }

    public void setMatchEndMultiplayer(StartEndInterstitialDefinitions matchEndMultiplayer) {
        this.matchEndMultiplayer = matchEndMultiplayer;
    }

    public StartEndInterstitialDefinitions getMatchEndSinglePlayer() {
        return matchEndSinglePlayer;
    }

    public void setMatchEndSinglePlayer(StartEndInterstitialDefinitions matchEndSinglePlayer) {
        this.matchEndSinglePlayer = matchEndSinglePlayer;
    }

    public StartEndInterstitialDefinitions getMatchStartMultiplayer() {
        return matchStartMultiplayer;
    }

    public void setMatchStartMultiplayer(StartEndInterstitialDefinitions matchStartMultiplayer) {
        this.matchStartMultiplayer = matchStartMultiplayer;
    }

    public StartEndInterstitialDefinitions getMatchStartSinglePlayer() {
        return matchStartSinglePlayer;
    }

    public void setMatchStartSinglePlayer(StartEndInterstitialDefinitions matchStartSinglePlayer) {
        this.matchStartSinglePlayer = matchStartSinglePlayer;
    }

    public boolean isFatFingerEnabled() {
        return fatFingerEnabled;
    }

    public void setFatFingerEnabled(boolean fatFingerEnabled) {
        this.fatFingerEnabled = fatFingerEnabled;
    }

    /**
     * When true, print labels the environment QA; when false, it labels it PRODUCTION.
     */
    public boolean isIntranetEnvironmentIsQA() {
        return intranetEnvironmentIsQA;
    }

    public void setIntranetEnvironmentIsQA(boolean intranetEnvironmentIsQA) {
        this.intranetEnvironmentIsQA = intranetEnvironmentIsQA;
    }

    /**
     * The getters and setters for the two retry intervals are interleaved: this getter reads the
     * cellular value, while the setter below writes the WiFi value.
     */
    public int getCascadeRetryInCellularIntervalInSec() {
        return cascadeRetryInCellularIntervalInSec;
    }

    public void setCascadeRetryInWifiIntervalInSec(int cascadeRetryInWifiIntervalInSec) {
        this.cascadeRetryInWifiIntervalInSec = cascadeRetryInWifiIntervalInSec;
    }

    public int getCascadeRetryInWifiIntervalInSec() {
        return cascadeRetryInWifiIntervalInSec;
    }

    /**
     * Overrides the 60-second cellular default that print reports.
     */
    public void setCascadeRetryInCellularIntervalInSec(int cascadeRetryInCellularIntervalInSec) {
        this.cascadeRetryInCellularIntervalInSec = cascadeRetryInCellularIntervalInSec;
    }

}
