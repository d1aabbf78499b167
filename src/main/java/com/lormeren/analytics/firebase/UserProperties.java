package com.lormeren.analytics.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * User Properties represent characteristics that define specific segments of user groups. You can
 * use user properties to analyze behavioral segments of your users based on their characteristics,
 * including your custom user properties.
 */
public class UserProperties {

    /**
     * Same lazy, unsynchronized singleton as FirebaseEventSender; the Context only matters on the
     * first call.
     */
    private static UserProperties instance;

    private FirebaseAnalytics firebaseAnalytics;

    public static UserProperties getInstance(Context context) {
        if(instance == null) {
            instance = new UserProperties(context);
        }

        return instance;
    }

    private UserProperties(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * difficulty_level: Difficulty level of the bot.
     */
    public void setBotDifficultyLevel(String difficultyLevel) {
        // The string goes through as given, so callers decide the set of levels; later calls
        // replace the earlier value.
        firebaseAnalytics.setUserProperty("difficulty_level", difficultyLevel);
    }

    /**
     * was_used_chat: Flag to inform if it was used chat on match game.
     *
     * Exemple: true
     */
    public void setWasUsedChat() {
        // Only ever sets "true"; nothing here clears it, so once set the flag stays until some
        // other code overwrites the property.
        firebaseAnalytics.setUserProperty("was_used_chat", "true");
    }

    /**
     * coins_amount:
     */
    public void setCoinsAmount(int coinsAmount) {
        // User property values are strings, so the count is turned into decimal text, for example
        // 1500 becomes "1500"; a negative count keeps its minus sign.
        firebaseAnalytics.setUserProperty("coins_amount", String.valueOf(coinsAmount));
    }

    /**
     * gems_amount:
     */
    public void setGemsAmount(int gemsAmount) {
        firebaseAnalytics.setUserProperty("gems_amount", String.valueOf(gemsAmount));
    }

    /**
     * last_app_open_time:
     */
    public void setLastAppOpenTimestamp(long timestamp) {
        // The timestamp is sent as decimal text with no unit conversion, so its unit is whatever
        // the caller passes; last_play_time below works the same way.
        firebaseAnalytics.setUserProperty("last_app_open_time", String.valueOf(timestamp));
    }

    /**
     * last_play_time:
     */
    public void setLastPlayTimestamp(long timestamp) {
        firebaseAnalytics.setUserProperty("last_play_time", String.valueOf(timestamp));
    }
}
