package com.galrelio.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.galrelio.buraco.R;
import com.galrelio.buraco.stores.StoresConfigs;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;

import java.util.HashMap;

/**
 * Asks the player to rate the game in the store once it has been launched often enough over a few
 * days. Only builds of a store with ratings ask (StoresConfigs.isToShowRateBox).
 */
public class AppRater {

    private static final String PREFS_NAME = "APP_RATER";
    private static final String KEY_DONT_SHOW_AGAIN = "dontShowAgain";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_FIRST_LAUNCH_DATE = "firstLaunchDate";

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;
    private static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    private static final String MARKET_URL = "market://details?id=com.lormeren.buracoiap";

    private AppRater() {
    }

    /**
     * Counts one launch and, when the player has launched the game LAUNCHES_UNTIL_PROMPT times and
     * DAYS_UNTIL_PROMPT days have passed since the first launch, shows the rating dialog through
     * DialogMaker. "Later" starts the count again; "rate" and "no, thanks" stop the prompts.
     */
    public static void app_launched(final Activity activity) {
        if (!StoresConfigs.instance().isToShowRateBox()) {
            return;
        }

        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunchDate = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0);
        if (firstLaunchDate == 0) {
            firstLaunchDate = now;
        }
        prefs.edit()
                .putInt(KEY_LAUNCH_COUNT, launchCount)
                .putLong(KEY_FIRST_LAUNCH_DATE, firstLaunchDate)
                .apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunchDate + DAYS_UNTIL_PROMPT * DAY_IN_MILLIS) {
            Logger.log(AppRater.class, "Showing the rate dialog after " + launchCount + " launches");
            showRateDialog(activity, prefs);
        }
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        HashMap<Object, Object> mapArgs = new HashMap<Object, Object>();
        mapArgs.put(DialogMaker.Values.TITLE, R.string.rate_title);
        mapArgs.put(DialogMaker.Values.TEXT_INFO, R.string.rate_message);
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.rate_now);
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL)));
            }
        });
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.rate_later);
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit()
                        .putInt(KEY_LAUNCH_COUNT, 0)
                        .putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis())
                        .apply();
            }
        });
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_2_LABEL, R.string.rate_never);
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_2_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
            }
        });

        DialogMaker.showComplexInfoDialogWithIcon(activity, mapArgs);
    }
}
