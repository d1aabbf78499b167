package com.galrelio.buraco.adjusttracker;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method in this class has an empty body, so calling any of them records nothing and returns
 * at once.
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
    }

    /**
     * Both trackGeneric overloads ignore the event id and params.
     */
    public static void trackGeneric(int resAdjustTrackerEvent, Map<String,String> params) {
    }

    public static void trackGeneric(int resAdjustTrackerEvent) {
    }

    public static void trackRewardInterstitialViewedEvent() {
    }

    public static void trackRewardVideoViewedEvent() {
    }

    public static void appWillOpenUrl(Intent intent) {
    }


    public static void trackChallengeReceiveEvent(String screen, String ownerAdvertisingId, String ownerUserId, String challengeChannel) {
    }


    public static void trackChallengeAcceptEvent(String ownerAdvertisingId, String ownerUserId, String challengeChannel) {
    }
}
