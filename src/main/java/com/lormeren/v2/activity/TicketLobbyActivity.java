/*
 * Shows the lobby for a friends-match ticket and hands off to the game once the match starts. It
 * must be launched through a start method carrying a serialized MatchConfig; a ticket id extra
 * makes the user a guest joining that ticket, and no ticket id makes the user the owner. The
 * hosted TicketLobbyFragment and this activity communicate over the BusProvider event bus: the
 * activity subscribes between onStart and onStop, posts back presses to the bus, and navigates in
 * response to cancel, error, full-table, login and match-start events. The TicketInfo singleton is
 * cleared when the match starts and when the activity is destroyed.
 */
package com.lormeren.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.analytics.EventSender;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.EventsBrokerListenersConfig;
import com.lormeren.social.android.ViewAnimator;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.v2.android.fragment.TicketLobbyFragment;
import com.lormeren.social.v2.mvp.api.ClientLoginNeededEvent;
import com.lormeren.social.v2.mvp.api.ClientMatchReadyToStartEvent;
import com.lormeren.social.v2.mvp.api.ClientMatchStartedEvent;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientCancelFriendsMatchDialogEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnBackPressedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnFullTableEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnNeedsReconnectionEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientReconnectionRetryDialogDenyEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientTicketNotExistDialogEvent;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.social.DialogsLifecycle;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.social.BaseSocialActivity;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class TicketLobbyActivity extends BaseSocialActivity {

    public static final String EXTRA_MATCH_CONFIG = "extraMatchConfig";
    public static final String EXTRA_TICKET_ID = "extraTicketId";

    /**
     * This is null or empty for the owner; otherwise it holds the guest's ticket, which is
     * forwarded to the fragment and to the login flow.
     */
    private String ticketId;

    /**
     * The owner launch adds no new-task flag, so the context should be an Activity.
     */
    public static void start(Context context, MatchConfig matchConfig) {
        Intent intent = new Intent(context, TicketLobbyActivity.class);
        intent.putExtra(EXTRA_MATCH_CONFIG, matchConfig);
        context.startActivity(intent);
    }

    /**
     * Start TicketLobbyActivity for non owners
     */
    public static void start(Context context, MatchConfig matchConfig, String ticketId) {
        Intent intent = new Intent(context, TicketLobbyActivity.class);
        // NEW_TASK is set because DeeplinkHandler calls this overload with the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MATCH_CONFIG, matchConfig);
        intent.putExtra(EXTRA_TICKET_ID, ticketId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_lobby);
        HashMap<String, String> contextData = new HashMap<>(1);
        contextData.put("screen", "table");
        AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_table_view, contextData);
        Context context = getApplicationContext();
        EventSender.getInstance(context).sendViewLobbyTableFriendsEvent();

        // Only the config is required; a missing ticket id is allowed and selects owner mode.
        if (!getIntent().hasExtra(EXTRA_MATCH_CONFIG)) {
            throw new RuntimeException("You need to start this Activity whit the correct extra params!\n" +
                    "Prefer start using TicketLobbyActivity.start() static method.");
        }

        // This map replaces whatever labels map arrived in the serialized config, so the labels
        // always come from BuracoType.getName at the moment the lobby opens.
        HashMap<String, String> labelsMap = new HashMap<>();
        labelsMap.put(BuracoType.BURACO.name(), BuracoType.getName(BuracoType.BURACO));
        labelsMap.put(BuracoType.BURACO_FECHADO.name(), BuracoType.getName(BuracoType.BURACO_FECHADO));
        labelsMap.put(BuracoType.BURACO_FECHADO_STBL.name(), BuracoType.getName(BuracoType.BURACO_FECHADO_STBL));

        MatchConfig matchConfig = (MatchConfig) getIntent().getSerializableExtra(EXTRA_MATCH_CONFIG);
        matchConfig.getGameDetails().setGameTypeLabelsMap(labelsMap);
        ticketId = getIntent().getStringExtra(EXTRA_TICKET_ID);
        // The saved login type is read once here and handed to the fragment in both branches
        // below.
        boolean facebookLogin = LoginSavedManager.hasLoginFacebook(context);

        // Both null and "" count as owner, because isOwnerUser uses TextUtils.isEmpty.
        if (isOwnerUser()) {
            initTicketLobbyFragment(this, savedInstanceState, matchConfig, facebookLogin);
        } else {
            initTicketLobbyFragment(this, savedInstanceState, matchConfig, ticketId, facebookLogin);
        }
        // This must run after setContentView, because it looks up R.id.buttonBack in the inflated
        // layout.
        addBackClickAction();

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
        // Because the activity is subscribed only from onStart to onStop, it misses normal events
        // posted while it is stopped. The sticky ClientMatchStartedEvent handler is the exception,
        // since a sticky event can still be delivered on the next subscribe.
        BusProvider.getInstance().subscribe(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is marked BUSY while the lobby is in front.
        setUserStatus(UserStatus.BUSY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unsubscribe(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the ticket lets AppDeeplinkActivity open the next invite; while a ticket stays
        // stored, new invites are not opened.
        TicketInfo.getInstance().clear();
    }

    @Override
    public DialogsLifecycle getDialogsLifecycle() {
        return null;
    }

    @Override
    public boolean shouldInitEventsBroker() {
        return true;
    }

    @Override
    protected EventsBrokerListenersConfig getEventsBrokerListenersConfig() {
        return new EventsBrokerListenersConfig();
    }

    private boolean isOwnerUser() {
        return TextUtils.isEmpty(ticketId);
    }

    private void initTicketLobbyFragment(AppCompatActivity appCompatActivity, Bundle savedInstanceState,
                                         MatchConfig matchConfig, boolean facebookLogin) {
        TicketLobbyFragment.initTicketLobbyFragment(appCompatActivity, R.id.frameFragment,
                savedInstanceState, matchConfig, facebookLogin);
    }

    private void initTicketLobbyFragment(AppCompatActivity appCompatActivity, Bundle savedInstanceState,
                                         MatchConfig matchConfig, String ticketId, boolean facebookLogin) {
        TicketLobbyFragment.initTicketLobbyFragment(appCompatActivity, R.id.frameFragment,
                savedInstanceState, matchConfig, ticketId, facebookLogin);
    }

    /**
     * Cancel, missing ticket, reconnection failure, denied retry and full table all end the same
     * way, in goToMainScreen.
     */
    @Subscribe
    public void onClientCancelFriendsMatchDialogEvent(ClientCancelFriendsMatchDialogEvent event) {
        goToMainScreen();
    }

    @Subscribe
    public void onClientTicketNotExistDialogEvent(ClientTicketNotExistDialogEvent event) {
        goToMainScreen();
    }

    @Subscribe
    public void onClientOnNeedsReconnectionEvent(ClientOnNeedsReconnectionEvent event) {
        goToMainScreen();
    }

    @Subscribe
    public void onClientReconnectionRetryDialogDenyEvent(ClientReconnectionRetryDialogDenyEvent event) {
        goToMainScreen();
    }

    @Subscribe
    public void onClientMatchReadyToStartEvent(ClientMatchReadyToStartEvent event) {
        GameSoundsManager.INSTANCE.playTurnStart();
    }

    /**
     * The handler is sticky so a start posted while the activity is stopped is still handled. It
     * removes the event first so later subscribers do not receive it again, then clears the ticket
     * and configures the server with the connection objects carried by the event. It sets the game
     * mode before starting BuracoActivity in the role given by the event's isOwnerUser, not by
     * this activity's ticketId.
     */
    @Subscribe(sticky = true)
    public void onClientMatchStartedEvent(ClientMatchStartedEvent clientMatchStartedEvent) {
        BusProvider.getInstance().removeSticky(clientMatchStartedEvent);
        TicketInfo.getInstance().clear();

        ServerManager.INSTANCE.setCurrentRoomName(clientMatchStartedEvent.getRoomName());
        ServerManager.INSTANCE.configureServer(getApplicationContext(),
                clientMatchStartedEvent.getSmartFoxWrapper(),
                clientMatchStartedEvent.getPingManager());
        BuracoGameManager.gameMode = 2;
        AchievementsManager achievementsManager = new AchievementsManager(getApplicationContext());
        achievementsManager.unlockChallengeIsOn();

        if (clientMatchStartedEvent.isOwnerUser()) {
            BuracoActivity.startFriendMatchAsOwner(this);
        } else {
            BuracoActivity.startFriendMatchAsGuest(this);
        }
        finish();
    }

    /**
     * The branch tests the ticket id carried by the event, while the value forwarded is this
     * activity's own ticketId field.
     */
    @Subscribe
    public void onClientLoginNeeded(ClientLoginNeededEvent clientLoginNeededEvent) {
        if (!TextUtils.isEmpty(clientLoginNeededEvent.getTicketId())) {
            MainScreenActivity.startForcingLogin(TicketLobbyActivity.this, GameSelectionActivity.class, ticketId);
        } else {
            MainScreenActivity.startForcingLogin(TicketLobbyActivity.this, GameSelectionActivity.class);
        }
    }

    @Subscribe
    public void onClientFullTableEvent(ClientOnFullTableEvent event) {
        goToMainScreen();
    }

    /**
     * The on-screen back button and the system back press both post ClientOnBackPressedEvent
     * instead of closing the activity directly.
     */
    private void addBackClickAction() {
        new ViewAnimator().addBounceAnimation(getApplicationContext(),
                findViewById(R.id.buttonBack), new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new ClientOnBackPressedEvent());
                    }
                });
    }

    /**
     * super is not called, so back never finishes the activity by itself; only the bus handlers
     * navigate away.
     */
    @Override
    public void onBackPressed() {
        BusProvider.getInstance().post(new ClientOnBackPressedEvent());
    }

    /**
     * The isFinishing check makes sure only the first of several closing events starts
     * MainScreenActivity. CLEAR_TOP removes the activities above an existing MainScreenActivity in
     * the task.
     */
    private void goToMainScreen() {
        if (!isFinishing()) {
            Intent intent = new Intent(TicketLobbyActivity.this, MainScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }
}
