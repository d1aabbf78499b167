package com.galrelio.buraco.adjusttracker;

import android.content.Intent;

import com.galrelio.buraco.BuracoApplication;
import com.lormeren.android.adjusttracker.AdjustTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the game's Adjust events on to the AdjustTracker that BuracoApplication starts. The methods
 * that nothing in the game calls still have empty bodies.
 */
public class AdjustTrackerFacade {

    /**
     * Builds a three-entry map that is never filled or passed on, so the arguments have no effect.
     */
    public static void loadStartMatchParams(int numberOfPlayers, String matchType, String userType) {
        Map<String, String> params = new HashMap<>(3);
    }

    public static void trackEndMatchEvent() {
    }

    public static void trackPurchaseEvent(double revenue, String currency) {
        BuracoApplication.getAdjustTracker().getEasyMode().trackPurchaseEvent(revenue, currency);
    }

    /**
     * The event id is a string resource whose value is the Adjust event token.
     */
    public static void trackGeneric(int resAdjustTrackerEvent, Map<String,String> params) {
        BuracoApplication.getAdjustTracker().getEasyMode().trackGenericEvent(resAdjustTrackerEvent, params);
    }

    public static void trackGeneric(int resAdjustTrackerEvent) {
    }

    public static void trackRewardInterstitialViewedEvent() {
    }

    public static void trackRewardVideoViewedEvent() {
    }

    public static void appWillOpenUrl(Intent intent) {
        AdjustTracker.appWillOpenUrl(intent);
    }


    public static void trackChallengeReceiveEvent(String screen, String ownerAdvertisingId, String ownerUserId, String challengeChannel) {
        BuracoApplication.getAdjustTracker().getEasyMode().trackChallengeReceiveEvent(screen, ownerAdvertisingId, ownerUserId, challengeChannel);
    }


    public static void trackChallengeAcceptEvent(String ownerAdvertisingId, String ownerUserId, String challengeChannel) {
        BuracoApplication.getAdjustTracker().getEasyMode().trackChallengeAcceptEvent(ownerAdvertisingId, ownerUserId, challengeChannel);
    }
}
