package com.lormeren.social;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.lormeren.onlineservice.OnlineService;
import com.lormeren.onlineservice.OnlineServiceConnectionListener;
import com.lormeren.onlineservice.OnlineServiceFriendStatusUpdateListener;
import com.lormeren.onlineservice.OnlineServiceInviteTicketMatchListener;
import com.lormeren.onlineservice.model.OnlineServiceAuthData;
import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.OnlineServiceFriendStatus;
import com.lormeren.onlineservice.model.Protocol;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.challenge.ChallengeBundle;
import com.lormeren.social.model.Friend;
import com.lormeren.social.model.FriendsCollections;
import com.lormeren.social.model.MatchChallenge;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.service.FriendsListService;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.view.dialog.IDialogActions;
import com.lormeren.social.view.dialog.challenge_invitation.DialogChallengeInvitationReceived;

import java.util.HashMap;
import java.util.List;

/**
 * The social presence of the signed-in player, over the online service: it keeps the player's
 * status (available, busy) on the service, keeps the friends' statuses in the friends list, and
 * shows a friend's invitation to a ticket match on the current screen, handing the answer to the
 * screen's listeners. One broker serves the whole app; the screen that builds it last (with
 * {@link #with(ContextLoader)}) is the one it shows invitations on.
 */
public class EventsBrokerV2 {

    private static final String TAG = "EventsBrokerV2";

    /**
     * Created on first use and cleared by logout. The next getInstance after logout gives a broker
     * with no screen, token or status.
     */
    private static EventsBrokerV2 instance;

    private ContextLoader contextLoader;
    private ChallengeBundle challengeBundle;
    private InviteTicketMatchDialogListener inviteTicketMatchDialogListener;
    private InviteTicketMatchDialogInputListener inviteTicketMatchDialogInputListener;
    private String webAuthToken;
    private Context appContext;
    private UserStatus userStatus;
    private DialogChallengeInvitationReceived invitationDialog;
    /**
     * Service callbacks are moved here before anything touches views or the friends list.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FriendsListService friendsListService = new FriendsListService();

    /**
     * Told when an invitation is shown and when its answer cannot be acted on; supplies the label
     * of a game type.
     */
    public interface InviteTicketMatchDialogListener {
        void onShowInvitation();

        void onInternetUnavailable();

        String getGameTypeLabel(String gameType);
    }

    /**
     * The player's answer to an invitation: accept (with the match ticket) or decline.
     */
    public interface InviteTicketMatchDialogInputListener {
        void onAccept(String ticket);

        void onDecline();
    }

    /**
     * Package-private: callers go through getInstance or with.
     */
    EventsBrokerV2() {
    }

    public static EventsBrokerV2 getInstance() {
        if (instance == null) {
            instance = new EventsBrokerV2();
        }
        return instance;
    }

    public static EventsBrokerBuilderV2 with(ContextLoader contextLoader) {
        return new EventsBrokerBuilderV2(contextLoader);
    }

    /**
     * Called by the builder: the screen, its listeners and the token the next init uses.
     */
    void configure(ContextLoader contextLoader, ChallengeBundle challengeBundle,
                   InviteTicketMatchDialogListener dialogListener,
                   InviteTicketMatchDialogInputListener dialogInputListener, String webAuthToken) {
        this.contextLoader = contextLoader;
        this.challengeBundle = challengeBundle;
        this.inviteTicketMatchDialogListener = dialogListener;
        this.inviteTicketMatchDialogInputListener = dialogInputListener;
        this.webAuthToken = webAuthToken;
    }

    /**
     * Connects to the online service (or, when already connected, takes its friends again) and
     * listens to friends and invitations. The status last asked for is sent once authenticated.
     */
    public void init(Context context) {
        // Only the application context is kept. Anything tied to a screen goes through
        // contextLoader.
        appContext = context.getApplicationContext();
        OnlineService onlineService = OnlineService.getInstance(appContext);
        // The listeners are set before the token check, so they are in place even when init
        // returns early.
        onlineService.setInviteTicketMatchListener(new OnlineServiceInviteTicketMatchListener() {
            @Override
            public void onInviteTicketMatch(final OnlineServiceFriend sentByFriend, final String gameType, final String ticket) {
                // The dialog is built from views, so it is shown from the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInvitation(sentByFriend, gameType, ticket);
                    }
                });
            }
        });
        // The service calls back on its network thread; the friends list is kept on the main one.
        onlineService.setStatusUpdateListener(new OnlineServiceFriendStatusUpdateListener() {
            @Override
            public void onOnlineServiceFriendStatusUpdate(OnlineServiceFriend updatedFriend, OnlineServiceFriendStatus oldStatus) {
                // The old status is not used; only the friend's current status is mapped.
                updateFriend(updatedFriend, toUserStatus(updatedFriend.getStatus()));
            }

            @Override
            public void onOnlineServiceFriendOnlineStatusUpdate(OnlineServiceFriend updatedFriend) {
                updateFriend(updatedFriend, toUserStatus(updatedFriend.getStatus()));
            }

            @Override
            public void onOnlineServiceFriendOfflineStatusUpdate(OnlineServiceFriend updatedFriend) {
                // The friend is marked OFFLINE whatever status it still reports.
                updateFriend(updatedFriend, UserStatus.OFFLINE);
            }
        });

        if (webAuthToken == null || webAuthToken.isEmpty()) {
            // Nobody is logged in yet: the service starts when a screen configures the token.
            return;
        }
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        // With no Facebook session an empty token is sent. The version is the version code as a
        // decimal string, "0" when unreadable.
        OnlineServiceAuthData authData = new OnlineServiceAuthData(webAuthToken,
                facebookToken != null ? facebookToken.getToken() : "",
                AndroidUtil.getAppName(appContext), String.valueOf(AndroidUtil.getAppVersion(appContext)));
        onlineService.startOnlineService(authData, new OnlineServiceConnectionListener() {
            @Override
            public void onOnlineServiceAuthenticationResponse(final List<OnlineServiceFriend> friends) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        friendsListService.onOnlineServiceFriendsUpdate(friends, new FriendsListService.OnUpdateFriendsCallback() {
                            @Override
                            public void onUpdateFriends(FriendsCollections friendsCollections) {
                            }
                        });
                        // Only the last status asked for before authentication is sent; null means
                        // none was asked for.
                        if (userStatus != null) {
                            sendUserStatus(userStatus);
                        }
                    }
                });
            }

            @Override
            public void onOnlineServiceConnectionFailed(String reason) {
                // Failures and losses are only logged, with no retry.
                Log.d(TAG, "online service connection failed: " + reason);
            }

            @Override
            public void onOnlineServiceConnectionLost() {
                Log.d(TAG, "online service connection lost");
            }
        });
    }

    /**
     * Tells the online service the player's status; kept and sent after authentication when the
     * service is not connected yet.
     */
    public void updateUserStatus(UserStatus status) {
        // The status is kept even when sent now, so a later authentication sends it again.
        userStatus = status;
        // appContext is null until the first init.
        if (appContext != null && OnlineService.getInstance(appContext).isConnected()) {
            sendUserStatus(status);
        }
    }

    /**
     * The screen goes away: an invitation on it counts as declined.
     */
    public void onPause() {
        // The decline goes through the dialog, so the input listener receives onDecline.
        declineShownInvitation();
    }

    /**
     * Back declines an invitation on screen; true when it did.
     */
    public boolean onBackPressed() {
        return declineShownInvitation();
    }

    /**
     * The player signed out: leaves the online service and forgets the session.
     */
    public void logout() {
        declineShownInvitation();
        if (appContext != null) {
            OnlineService.getInstance(appContext).stopOnlineService();
        }
        // Anyone still holding this object keeps using it. Only getInstance gives the fresh one.
        userStatus = null;
        webAuthToken = null;
        instance = null;
    }

    private void sendUserStatus(UserStatus status) {
        Protocol.Status protocolStatus;
        // OFFLINE is sent as INVISIBLE while the connection stays up. Any other status is sent as
        // AVAILABLE.
        switch (status) {
            case BUSY:
                protocolStatus = Protocol.Status.BUSY;
                break;
            case OFFLINE:
                protocolStatus = Protocol.Status.INVISIBLE;
                break;
            default:
                protocolStatus = Protocol.Status.AVAILABLE;
                break;
        }
        // appContext is set here: both callers run only after init.
        OnlineService.getInstance(appContext).updateUserStatus(protocolStatus);
    }

    private void updateFriend(final OnlineServiceFriend friend, final UserStatus status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                friendsListService.onOnlineServiceFriendUpdate(friend, status);
            }
        });
    }

    private static UserStatus toUserStatus(OnlineServiceFriendStatus status) {
        // The constant comes first, so a null status maps to OFFLINE without a
        // NullPointerException.
        if (OnlineServiceFriendStatus.ONLINE.equals(status)) {
            return UserStatus.AVAILABLE;
        } else if (OnlineServiceFriendStatus.BUSY.equals(status)) {
            return UserStatus.BUSY;
        }
        return UserStatus.OFFLINE;
    }

    /**
     * One invitation at a time: another one while the first is on screen is dropped.
     */
    private void showInvitation(OnlineServiceFriend sentByFriend, String gameType, final String ticket) {
        // With no screen configured, or a dialog already up, the invitation is dropped, not
        // queued.
        if (contextLoader == null || (invitationDialog != null && invitationDialog.isShown())) {
            return;
        }
        Context context = contextLoader.loadContext();

        // A sender missing from the friends list is shown with its Facebook id and a placeholder
        // name.
        Friend challenger = friendsListService.getFriendById(sentByFriend.getFacebookId());
        if (challenger == null) {
            challenger = new Friend();
            challenger.setId(sentByFriend.getFacebookId());
            challenger.setName(context.getString(R.string.gs_dialog_challenge_invitation_unknown_friend));
        }

        // A one-entry label map for this game type. Without a listener the raw game type is the
        // label.
        HashMap<String, String> gameTypeLabels = new HashMap<>(1);
        String label = inviteTicketMatchDialogListener != null
                ? inviteTicketMatchDialogListener.getGameTypeLabel(gameType) : gameType;
        gameTypeLabels.put(gameType, label);
        MatchChallenge matchChallenge = new MatchChallenge(challenger, new GameDetails(gameType, 0, gameTypeLabels), ticket);

        // The field is set before show, so back, pause and logout can find the dialog.
        invitationDialog = new DialogChallengeInvitationReceived(contextLoader, matchChallenge, challengeBundle,
                new IDialogActions() {
                    @Override
                    public void onClickAgree() {
                        // The field is cleared before the listeners run, so an invitation arriving
                        // from then on can be shown.
                        invitationDialog = null;
                        // The network is checked at accept time. Without one the accept becomes a
                        // decline, so onAccept is only called with a network.
                        if (!isInternetAvailable()) {
                            notifyDecline();
                            if (inviteTicketMatchDialogListener != null) {
                                inviteTicketMatchDialogListener.onInternetUnavailable();
                            }
                        } else if (inviteTicketMatchDialogInputListener != null) {
                            inviteTicketMatchDialogInputListener.onAccept(ticket);
                        }
                    }

                    @Override
                    public void onClickDisagree() {
                        invitationDialog = null;
                        notifyDecline();
                    }
                });
        // The screen hears of the invitation before the dialog appears.
        if (inviteTicketMatchDialogListener != null) {
            inviteTicketMatchDialogListener.onShowInvitation();
        }
        invitationDialog.show();
    }

    private boolean declineShownInvitation() {
        // The isShown check keeps a closed dialog from being declined twice. The true result lets
        // back be consumed.
        if (invitationDialog != null && invitationDialog.isShown()) {
            // The dialog tells its actions first, then closes itself.
            invitationDialog.onClickDisagree();
            return true;
        }
        return false;
    }

    private void notifyDecline() {
        if (inviteTicketMatchDialogInputListener != null) {
            inviteTicketMatchDialogInputListener.onDecline();
        }
    }

    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) contextLoader.loadContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network counts as offline.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }
}
