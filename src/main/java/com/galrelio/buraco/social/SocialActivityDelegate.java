/*
 * Connects an Android activity to the social events broker. initEventsBroker must run first: it
 * stores the dialog callback and, only when cached credentials hold a web auth token, builds the
 * broker with invitation listeners. Until a broker is built, eventsBroker stays null and the
 * pause, back-press, status and logout calls do nothing. Invitation callbacks report dialog show
 * and hide through dialogsLifecycle, and accepting an invitation opens the ticket lobby. The
 * activity is held weakly, so a dialog is shown only while the activity still exists and is not
 * finishing.
 */
package com.galrelio.buraco.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.social.EventsBrokerBuilderV2;
import com.lormeren.social.EventsBrokerListenersConfig;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.exception.FacebookTokenRequiredException;
import com.lormeren.social.exception.UserAuthTokenRequiredException;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.service.FriendsListService;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.util.DialogMaker;
import com.lormeren.v2.MatchConfigLoader;
import com.lormeren.v2.activity.TicketLobbyActivity;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.CachedUserCredentials;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SocialActivityDelegate {

    public static final String TAG = "SocialActivityDelegate";

    private DialogsLifecycle dialogsLifecycle;
    /**
     * A weak reference keeps the delegate from holding a destroyed activity in memory;
     * showNoInternetAccess checks it before each use.
     */
    private WeakReference<Activity> activity;
    private ContextLoader contextLoader;
    private EventsBrokerV2 eventsBroker;

    public SocialActivityDelegate(Activity activity, ContextLoader contextLoader) {
        this.activity = new WeakReference<>(activity);
        this.contextLoader = contextLoader;
    }

    private void setDialogsLifecycle(DialogsLifecycle dialogsLifecycle) {
        this.dialogsLifecycle = dialogsLifecycle;
    }

    /**
     * A repeated call replaces eventsBroker only when a token exists; with no token, any earlier
     * broker is kept. Both token exceptions are printed and swallowed, leaving eventsBroker
     * unchanged.
     */
    public void initEventsBroker(SocialActivityConfig config, EventsBrokerListenersConfig eventsBrokerListenersConfig) {
        setDialogsLifecycle(config.getDialogsLifecycle());
        try {
            String webAuthToken = new CachedUserCredentials(contextLoader.loadContext()).getWebAuthToken();
            // The events broker is only started for users with a web auth token
            if (!TextUtils.isEmpty(webAuthToken)) {
                EventsBrokerBuilderV2 builder = EventsBrokerV2.with(contextLoader);
                // The listeners are added to the builder before init, because init produces the
                // broker from that builder.
                builder.addInviteTicketMatchDialogListener(getInviteTicketMatchDialogListener())
                        .addInviteTicketMatchDialogInputListener(getInviteTicketMatchDialogInputListener());

                eventsBroker = builder.init(webAuthToken, eventsBrokerListenersConfig);
            }
        } catch (FacebookTokenRequiredException e) {
            e.printStackTrace();
        } catch (UserAuthTokenRequiredException e) {
            e.printStackTrace();
        }
    }

    private EventsBrokerV2.InviteTicketMatchDialogListener getInviteTicketMatchDialogListener() {
        return new EventsBrokerV2.InviteTicketMatchDialogListener() {
            @Override
            public void onShowInvitation() {
                onShowDialog();
                Log.d(TAG, "InviteTicketMatchDialogListener.onShowInvitation()");
            }

            @Override
            public void onInternetUnavailable() {
                // Show is signalled before the warning dialog is built, and that dialog's dismiss
                // listener later signals hide, so the two notifications come in pairs.
                onShowDialog();
                Log.d(TAG, "InviteTicketMatchDialogListener.onInternetUnavailable()");
                showNoInternetAccess();
            }

            @Override
            public String getGameTypeLabel(String gameType) {
                // Maps the broker's game-type string to a BuracoType and returns its display name
                // from the current context.
                return BuracoType.getName(contextLoader.loadContext(), BuracoType.getFromString(gameType));
            }
        };
    }

    private EventsBrokerV2.InviteTicketMatchDialogInputListener getInviteTicketMatchDialogInputListener() {
        return new EventsBrokerV2.InviteTicketMatchDialogInputListener() {
            @Override
            public void onAccept(String matchTicket) {

                // Hide is signalled before the lobby is launched, so the callback learns the
                // invitation has closed first.
                onHideDialog();

                MatchConfig matchConfig = MatchConfigLoader.getPreLoadedMatchConfig(contextLoader.loadContext());
                // The lobby is started from the application context returned by FacebookSdk, not
                // from the weakly held activity.
                TicketLobbyActivity.start(FacebookSdk.getApplicationContext(), matchConfig, matchTicket);

                Log.d(TAG, "InviteTicketMatchDialogInputListener.onAccept()");
            }

            @Override
            public void onDecline() {
                onHideDialog();
                Log.d(TAG, "InviteTicketMatchDialogInputListener.onDecline()");
            }
        };
    }

    public void showNoInternetAccess() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
        map.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_no_internet_connection);
        map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
        map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onHideDialog();
            }
        });
        Activity currentActivity = activity.get();
        // If the activity is gone or finishing, no dialog appears, and no hide notification
        // follows from the dismiss listener.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            DialogMaker.showComplexInfoDialogWithIcon(currentActivity, map);
        }
    }

    public void onPause() {
        if(eventsBroker != null)
            eventsBroker.onPause();
    }

    public void onStart(){
        // When the profile reports no login, the broker is logged out; with no broker, nothing
        // happens.
        if (!PlayerProfile.instance().isLogged()) {
            socialLogout();
        }
    }

    /**
     * Returns true when the broker did not consume the back press, meaning the activity should
     * handle it. For example, with no broker isEventsBrokerBackPressed is false, so this returns
     * true.
     */
    public boolean onBackPressed() {
        return !isEventsBrokerBackPressed();
    }

    public boolean isEventsBrokerBackPressed() {
        return eventsBroker != null && eventsBroker.onBackPressed();
    }

    public void setUserStatus(UserStatus pUserStatus) {
        if (eventsBroker != null) {
            eventsBroker.updateUserStatus(pUserStatus);
        }
    }

    /**
     * Builds a new FriendsListService on every call and does not depend on the events broker.
     */
    public int getTotalOnlineFriends(){
        FriendsListService friendsListService = new FriendsListService();
        return friendsListService.getTotalOnlineFriends();
    }

    private void socialLogout() {
        if (eventsBroker != null) {
            eventsBroker.logout();
        }
    }

    /**
     * Both helpers skip the callback when the config supplied none.
     */
    private void onShowDialog() {
        if (dialogsLifecycle != null) {
            dialogsLifecycle.onShowDialog();
        }
    }

    private void onHideDialog() {
        if (dialogsLifecycle != null) {
            dialogsLifecycle.onHideDialog();
        }
    }
}
