/*
 * Drives the game selection screen by reacting to bus events. It asks the data access to load the
 * stored details, forwards the load outcome to the view, saves the details when asked to go to the
 * lobby, and opens the ticket lobby once the save is reported. It holds no game data itself, and
 * its handlers are registered on the bus in onStart and removed in onStop. The ActivityLoader set
 * by init supplies the activity for analytics, finishing and navigation, so init must run before
 * any handler.
 */
package com.lormeren.v2.mvp.presenter;

import android.app.Activity;

import com.lormeren.analytics.EventSender;
import com.lormeren.mvp.ActivityLoader;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.v2.MatchConfigLoader;
import com.lormeren.v2.activity.TicketLobbyActivity;
import com.lormeren.v2.mvp.dataaccess.IGameSelectionDataAccess;
import com.lormeren.v2.mvp.event.ButtonBackClickEvent;
import com.lormeren.v2.mvp.event.GameDetailsSavedEvent;
import com.lormeren.v2.mvp.event.GoToLobbyEvent;
import com.lormeren.v2.mvp.event.OnLoadGameDetailsErrorEvent;
import com.lormeren.v2.mvp.event.OnLoadGameDetailsSuccessEvent;
import com.lormeren.v2.mvp.view.IGameSelectionView;
import com.galrelio.buraco.R;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class GameSelectionPresenter implements IGameSelectionPresenter {

    private IGameSelectionView view;
    private IGameSelectionDataAccess dataAccess;
    private ActivityLoader activityLoader;
    /**
     * Set by the first init, so later calls only replace the activity loader and do not load the
     * details again.
     */
    private boolean isInitialized;

    public GameSelectionPresenter(IGameSelectionView view,
                                  IGameSelectionDataAccess dataAccess) {
        this.view = view;
        this.dataAccess = dataAccess;
    }

    @Override
    public void init(ActivityLoader activityLoader) {
        this.activityLoader = activityLoader;
        if (!isInitialized) {
            // load game details only the first time
            dataAccess.loadGameDetails();
            isInitialized = true;
        }
    }

    @Override
    @Subscribe
    public void onButtonBackClickEvent(ButtonBackClickEvent event) {
        EventSender.getInstance(activityLoader.loadActivity()).
                sendOnClickGameSelectionTableFriendsButtonBackEvent();
        activityLoader.loadActivity().finish();
    }

    @Override
    @Subscribe
    public void onLoadGameDetailsSuccessEvent(OnLoadGameDetailsSuccessEvent event) {
        view.onGameDetailsLoaded(event.getGameDetails());
    }

    @Override
    @Subscribe
    public void onLoadGameDetailsErrorEvent(OnLoadGameDetailsErrorEvent event) {
        view.onGameDetailsNotPresent();
    }

    @Override
    @Subscribe
    public void onGoToLobbyEvent(GoToLobbyEvent event) {
        // Navigation does not happen here; it happens in onGameDetailsSavedEvent once the
        // resulting saved event is delivered.
        dataAccess.saveGameDetails(event.getGameDetails());

        HashMap<String, String> params = new HashMap<>(1);
        params.put("screen", "set_up_table");
        AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_click_set_up_table, params);
    }

    @Override
    @Subscribe
    public void onGameDetailsSavedEvent(GameDetailsSavedEvent event) {
        if( event.isSuccess() ){
            Activity activity = activityLoader.loadActivity();
            EventSender.getInstance(activity).sendOnClickGameSelectionTableFriendsCreateTableEvent();

            // The preloaded config gets the saved details attached before it is passed to the
            // lobby activity.
            MatchConfig config = MatchConfigLoader.getPreLoadedMatchConfig(activity.getApplicationContext());
            config.setGameDetails(event.getGameDetails());
            TicketLobbyActivity.start(activity, config);
        } else {
            // A failed save ends the flow with an unchecked exception instead of showing an error
            // to the user.
            throw new RuntimeException("It wasn't possible to save content on SharedPreferences");
        }
    }

    @Override
    public void onStart() {
        BusProvider.getInstance().subscribe(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unsubscribe(this);
    }
}
