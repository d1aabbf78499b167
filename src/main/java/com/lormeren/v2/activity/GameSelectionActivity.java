/*
 * Hosts the game-selection screen by wiring an MVP trio: the view and the data access object both
 * reach the activity through an ActivityLoader callback, and a presenter coordinates the two. On
 * creation it sends a view event to analytics and to the tracker. The presenter is started and
 * initialised on every onStart and stopped on every onStop, so init can run several times for one
 * instance. The screen stays in immersive mode and marks the user as available while it is in
 * front.
 */
package com.lormeren.v2.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lormeren.analytics.EventSender;
import com.lormeren.mvp.ActivityLoader;
import com.lormeren.social.EventsBrokerListenersConfig;
import com.lormeren.social.model.UserStatus;
import com.lormeren.v2.mvp.dataaccess.GameSelectionDataAccess;
import com.lormeren.v2.mvp.presenter.GameSelectionPresenter;
import com.lormeren.v2.mvp.view.GameSelectionView;
import com.galrelio.buraco.R;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.social.DialogsLifecycle;
import com.galrelio.social.BaseSocialActivity;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class GameSelectionActivity extends BaseSocialActivity {

    private GameSelectionPresenter presenter;
    private DialogsLifecycle dialogsLifecycle;

    private ActivityLoader activityLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventSender.getInstance(getApplicationContext()).sendViewTicketMatchGameSelectionEvent();
        // The capacity is 1 because the map holds exactly one entry.
        HashMap<String, String> contextData = new HashMap<>(1);
        contextData.put("screen", "set_up_table");
        AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_set_up_table_view, contextData);
        // The view and data access receive this callback instead of the activity itself; the same
        // loader is handed to presenter.init on each start.
        activityLoader = new ActivityLoader() {
            @Override
            public Activity loadActivity() {
                return GameSelectionActivity.this;
            }
        };
        GameSelectionView view = new GameSelectionView(activityLoader);
        GameSelectionDataAccess dataAccess = new GameSelectionDataAccess(activityLoader);
        presenter = new GameSelectionPresenter(view, dataAccess);
        // Immersive mode is set here and set again whenever the window regains focus, since
        // leaving and regaining focus can bring the system bars back.
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On every start, presenter.onStart runs before init.
        presenter.onStart();
        presenter.init(activityLoader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is set to AVAILABLE on each resume, while TicketLobbyActivity sets BUSY in
        // its own onResume, so the status follows whichever of the two screens is in front.
        setUserStatus(UserStatus.AVAILABLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected EventsBrokerListenersConfig getEventsBrokerListenersConfig() {
        return new EventsBrokerListenersConfig();
    }

    @Override
    public DialogsLifecycle getDialogsLifecycle() {
        // A single listener that ignores show and hide callbacks is created on first use; later
        // calls return that same instance.
        if (dialogsLifecycle == null) {
            dialogsLifecycle = new DialogsLifecycle() {
                @Override
                public void onShowDialog() {
                }

                @Override
                public void onHideDialog() {
                }
            };
        }
        return dialogsLifecycle;
    }

    @Override
    public boolean shouldInitEventsBroker() {
        return true;
    }
}
