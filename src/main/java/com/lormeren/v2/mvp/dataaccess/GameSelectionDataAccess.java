/*
 * Stores and restores one GameDetails as JSON in the default SharedPreferences, and reports each
 * result as an event on the shared bus instead of returning it. loadGameDetails reads and parses
 * the stored string, then posts a success event with the parsed object, or an error event when
 * nothing is stored. saveGameDetails writes the JSON and then posts a saved event. Both paths
 * reach SharedPreferences through the application context of the activity supplied by the
 * ActivityLoader, so the loader must be able to return an activity whenever either method runs.
 */
package com.lormeren.v2.mvp.dataaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lormeren.mvp.ActivityLoader;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.v2.mvp.event.GameDetailsSavedEvent;
import com.lormeren.v2.mvp.event.OnLoadGameDetailsErrorEvent;
import com.lormeren.v2.mvp.event.OnLoadGameDetailsSuccessEvent;
import com.google.gson.Gson;

public class GameSelectionDataAccess implements IGameSelectionDataAccess
{
    /**
     * Single preferences key that holds the whole GameDetails JSON, so each save replaces the
     * previous one.
     */
    private static final String GAME_DETAILS_PREFERENCES = "GAME_DETAILS";

    private ActivityLoader activityLoader;

    public GameSelectionDataAccess(ActivityLoader activityLoader) {
        this.activityLoader = activityLoader;
    }

    @Override
    public void loadGameDetails() {
        GameDetails gameDetails = getGameDetailsPreferences();
        if (gameDetails != null) {
            sendOnLoadGameDetailsSuccessEvent(gameDetails);
        } else {
            sendOnLoadGameDetailsErrorEvent();
        }
    }

    @Override
    public void saveGameDetails(GameDetails gameDetails) {
        saveGameDetailsPreferences(gameDetails);
        // The saved event is posted with true as soon as apply() has queued the write; apply()
        // finishes the disk write in the background and reports no outcome here.
        sendGameDetailsSavedEvent(gameDetails, true);
    }

    @Override
    public void sendOnLoadGameDetailsSuccessEvent(GameDetails gameDetails) {
        OnLoadGameDetailsSuccessEvent onLoadGameDetailsSuccessEvent =
                new OnLoadGameDetailsSuccessEvent(gameDetails);
        BusProvider.getInstance().post(onLoadGameDetailsSuccessEvent);
    }

    @Override
    public void sendOnLoadGameDetailsErrorEvent() {
        OnLoadGameDetailsErrorEvent onLoadGameDetailsErrorEvent =
                new OnLoadGameDetailsErrorEvent();
        BusProvider.getInstance().post(onLoadGameDetailsErrorEvent);
    }

    @Override
    public void sendGameDetailsSavedEvent(GameDetails gameDetails, boolean isSuccess) {
        GameDetailsSavedEvent gameDetailsSavedEvent =
                new GameDetailsSavedEvent(gameDetails, isSuccess);
        BusProvider.getInstance().post(gameDetailsSavedEvent);
    }

    private GameDetails getGameDetailsPreferences() {
        Context context = activityLoader.loadActivity().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty default makes a missing key and a stored empty string behave the same: both
        // give null below, which turns into the error event.
        String json = preferences.getString(GAME_DETAILS_PREFERENCES, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, GameDetails.class);
        } else {
            return null;
        }
    }

    private void saveGameDetailsPreferences(GameDetails gameDetails) {
        Context context = activityLoader.loadActivity().getApplicationContext();
        String json = new Gson().toJson(gameDetails);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString(GAME_DETAILS_PREFERENCES, json);
        editor.apply();
    }
}
