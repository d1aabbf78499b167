package com.lormeren.onlineservice;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.lormeren.onlineservice.logging.Logger;
import com.lormeren.onlineservice.model.OnlineServiceAuthData;
import com.lormeren.onlineservice.model.OnlineServiceFriend;
import com.lormeren.onlineservice.model.OnlineServiceFriendStatus;
import com.lormeren.onlineservice.model.Protocol;
import com.lormeren.onlineservice.rest.CallbackData;
import com.lormeren.onlineservice.rest.OnlineServicesApi;
import com.lormeren.onlineservice.rest.model.InstallBroadcast;
import com.lormeren.onlineservices.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The available online service implementation.
 */
public class OnlineService {

    /**
     * Holds the one shared instance; the first getInstance call creates it and later calls ignore
     * their context argument.
     */
    private static OnlineService instance;
    private Context appContext;

    // Server communicator helper. Used to communicate with the server.
    private Communicator communicator;
    // Current session user
    private Protocol.UserInfo sessionUser;
    // Current session user authentication information model
    private Protocol.Auth auth;
    // List of (current session) user's friends available in the server
    private List<OnlineServiceFriendPriv> userFriends;
    // Listener set by the client so the online service can notify about the connection status
    private OnlineServiceConnectionListener connectionListener;
    // Listener set by the client so the online service can notify about the friend status updates
    private OnlineServiceFriendStatusUpdateListener statusUpdateListener;
    // Listener set by the client so the online service can notify about matchticket invitations
    private OnlineServiceInviteTicketMatchListener inviteTicketMatchListener;

    /**
     * It is important NOT to expose this constructor as public, once it must
     * be used as a singleton.
     */
    private OnlineService(Context context) {
        userFriends = new ArrayList<>();
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.appContext = context.getApplicationContext();
        // Runs in the constructor, so the first getInstance call throws when the host resource is
        // empty.
        setupServer();
    }

    /**
     * Not synchronized: two threads calling this at once on first use can each build an instance.
     */
    public static OnlineService getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineService(context);
        }
        return instance;
    }

    /**
     * @return Connection listener set by the client
     */
    public OnlineServiceConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Set the connection listener so the client can observe the online service's
     * connections status.
     *
     * @param connectionListener Connection listener
     */
    public void setConnectionListener(OnlineServiceConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * @return Friend status update listener set by the client
     */
    public OnlineServiceFriendStatusUpdateListener getStatusUpdateListener() {
        return statusUpdateListener;
    }

    /**
     * Set which listener will be notified about friend status updates.
     *
     * @param listener Friend status update listener
     */
    public void setStatusUpdateListener(OnlineServiceFriendStatusUpdateListener listener) {
        this.statusUpdateListener = listener;
    }

    /**
     * @return Match ticket invitation listener set by the client
     */
    public OnlineServiceInviteTicketMatchListener getInviteTicketMatchListener() {
        return inviteTicketMatchListener;
    }

    /**
     * Set which listener will be notified about match ticket invitations.
     */
    public void setInviteTicketMatchListener(OnlineServiceInviteTicketMatchListener inviteTicketMatchListener) {
        this.inviteTicketMatchListener = inviteTicketMatchListener;
    }

    /**
     * @return List of the user's friends
     */
    public List<OnlineServiceFriend> getUserFriends() {
        // Double cast through List<?> exposes the internal list without copying, so callers see
        // later additions and removals made by the event handlers.
        return (List<OnlineServiceFriend>) (List<?>) this.userFriends;
    }

    /**
     * Initialize the server.
     */
    private void setupServer() {
        log("setupServer();");
        String host = appContext.getString(R.string.online_service_server_host);
        int port = appContext.getResources().getInteger(R.integer.online_service_server_port);

        // Fails fast on a missing host because a Communicator without one could never connect; the
        // port is not checked.
        if (TextUtils.isEmpty(host)) {
            throw new RuntimeException(">>>> HOST NOT CONFIGURED <<<<\n" +
                    ">>>> Please, configure the values using 'R.string.online_service_server_host' \n" +
                    ">>>> and 'R.integer.online_service_server_port' resources");
        }
        log("SERVER_INFO setupServer - [host:port] [%s:%d]", host, port);
        this.communicator = new Communicator(host, port);
    }

    /**
     * @return Whether the client is connected to the server or not.
     */
    public boolean isConnected() {
        // communicator is always set once construction succeeds, so this never sees null.
        return communicator.isConnected();
    }

    /**
     * Set up authentication data.
     *
     * @param authToken     User authentication token
     * @param facebookToken User's facebook token. Can be empty (optional parameter).
     * @param appName       Application's name
     * @param appVersion    Application's version
     */
    public void setupAuthInfo(String authToken, String facebookToken, String appName, String appVersion) {
        // Must run before startOnlineService, since authenticate sends whatever auth holds at that
        // moment and does not check it.
        auth = Protocol.Auth.newBuilder()
                .setAuthToken(authToken)
                .setFacebookToken(facebookToken)
                .setApplicationName(appName)
                .setVersion(appVersion)
                .build();
    }

    /**
     * Same behavior as:
     * 1. {@link this#setupAuthInfo(String, String, String, String)};
     * 2. {@link this#setConnectionListener(OnlineServiceConnectionListener)};
     * 3. {@link this#startOnlineService()};
     */
    public void startOnlineService(OnlineServiceAuthData authData, OnlineServiceConnectionListener connectionListener) {
        // Order matters: auth and listener must be in place before the connect callback can fire.
        setupAuthInfo(authData.getUserAuthToken(), authData.getFacebookAccessToken(), authData.getAppName(), authData.getAppVersion());
        setConnectionListener(connectionListener);
        startOnlineService();
    }

    /**
     * Stops the online service and starts it again with the given authentication data and listener.
     */
    public void restartOnlineService(OnlineServiceAuthData authData, OnlineServiceConnectionListener connectionListener) {
        // Stopping first clears the session and friends, so the start below goes through a full
        // connect and authenticate.
        stopOnlineService();
        startOnlineService(authData, connectionListener);
    }

    /**
     * Starts the online service process. This will connect to the server,
     * send authentication data, set up event listeners, among other procedures.
     * <p>
     * Note that all the authentication data (authToken, appName, etc) must be set up
     * through {@link com.lormeren.onlineservice.OnlineService#setupAuthInfo}
     * before starting the connection process.
     * <p>
     * Note: If the client is already connected, then
     * {@link OnlineServiceConnectionListener#onOnlineServiceAuthenticationResponse(List)}
     * will be called.
     */
    public void startOnlineService() {
        log("startOnlineService();");
        // Returns quietly while a connection is in progress; the listener is told nothing and
        // hears the outcome from that earlier attempt.
        if (communicator.isConnecting()) {
            log("startOnlineService - already connecting, returning...");
            return;
        }
        // When already connected, reports the cached friends again instead of re-authenticating.
        if (communicator.isConnected()) {
            log("startOnlineService - already connected, returning...");
            if (connectionListener != null) {
                connectionListener.onOnlineServiceAuthenticationResponse((List<OnlineServiceFriend>) (List<?>) userFriends);
            }
            return;
        }

        // Authentication runs only after the socket connects; the listener is told of success only
        // after the auth response arrives.
        communicator.connect(new ConnectionListener() {
            @Override
            public void onConnect(boolean success, Throwable exception) {
                if (success) {
                    authenticate();
                } else if (connectionListener != null) {
                    // Assumes a failed connect always carries a non-null exception.
                    connectionListener.onOnlineServiceConnectionFailed(exception.toString());
                }
            }

            @Override
            public void onConnectionLost() {
                // Clears the session before telling the client, so listener code already sees an
                // empty friend list and no session user.
                OnlineService.this.logout();
                if (connectionListener != null) {
                    connectionListener.onOnlineServiceConnectionLost();
                }
            }
        });
    }

    /**
     * Disconnect the client from the server and clean up any necessary piece of
     * information prevously saved or set by the online service.
     */
    public void stopOnlineService() {
        log("stopOnlineService();");
        // Disconnects before clearing state so no event handler can add friends after the list is
        // emptied.
        communicator.disconnect();
        logout();
    }

    /**
     * Starts the client authentication into the server through Auth command.
     */
    private void authenticate() {
        Protocol.CommandDescriptor.Builder builder = Protocol.CommandDescriptor.newBuilder();
        builder.setCommandName(Protocol.CommandName.AUTH);
        builder.setAuth(auth);
        this.communicator.sendCommandForResponse(builder.build(), Protocol.CommandName.AUTH_RESPONSE, new ResponseCommandListener() {
            @Override
            public void onCommandResponse(Protocol.CommandDescriptor responseCommandDescriptor) {
                // Event listeners are registered only after a successful auth, and again on every
                // reconnect.
                setupEventListeners();

                Protocol.AuthResponse authResponse = responseCommandDescriptor.getAuthResponse();
                sessionUser = authResponse.getUserInfo();
                // Replaces the list object, so a list handed out earlier by getUserFriends no
                // longer tracks changes.
                userFriends = friendListFromUserInfoList(authResponse.getFriendsList());
                // Idle time arrives in seconds; the ping worker takes milliseconds, e.g. 30
                // becomes 30000.
                communicator.startPinging(authResponse.getIdleTime() * 1000);
                printDebugSession();

                if (connectionListener != null) {
                    List<OnlineServiceFriendPriv> friends = userFriends;
                    connectionListener.onOnlineServiceAuthenticationResponse((List<OnlineServiceFriend>) (List<?>) friends);
                }
            }
        });
    }

    /**
     * Converts a given UserInfo list into a OnlineServiceFriend list.
     *
     * @param userInfoList UserInfo list
     * @return OnlineServiceFriend list
     */
    private List<OnlineServiceFriendPriv> friendListFromUserInfoList(List<Protocol.UserInfo> userInfoList) {
        // A null input gives an empty list, never null, so callers can iterate without checks.
        List<OnlineServiceFriendPriv> list = new ArrayList<>();
        if (userInfoList != null) {
            for (Protocol.UserInfo info : userInfoList) {
                list.add(new OnlineServiceFriendPriv(info));
            }
        }
        return list;
    }

    // Server Public API

    /**
     * Invite a friend to join a specific matchTicket provided by the server.
     *
     * @param friend      Friend to be invited
     * @param gameType    Game type to be played
     * @param matchTicket Match ticket to be played
     */
    public void inviteTicketMatch(OnlineServiceFriend friend, String gameType, String matchTicket) {
        // Without a session the invite is dropped and only logged; the caller gets no error.
        if (sessionUser != null) {
            Protocol.DataItem.Builder dataItem = Protocol.DataItem.newBuilder();
            // The receiving side reads the game type from the first data item, so it must stay
            // first.
            dataItem.setKey("gameType");
            dataItem.setValue(gameType);

            Protocol.CommandDescriptor.Builder builder = Protocol.CommandDescriptor.newBuilder();
            Protocol.MatchTicketInfo.Builder matchTicketInfo = Protocol.MatchTicketInfo.newBuilder();
            matchTicketInfo.setSrcChannelId(sessionUser.getChannelId());
            matchTicketInfo.setDstChannelId(friend.getChannelId());
            matchTicketInfo.addDataItems(dataItem);
            matchTicketInfo.setMatchTicket(matchTicket);

            builder.setCommandName(Protocol.CommandName.MATCH_TICKET_INFO);
            builder.setMatchTicketInfo(matchTicketInfo);

            communicator.sendCommand(builder.build());
            log("inviteTicketMatch() - sending MatchTicketInfo command to friend %s", friend.toString());

        } else {
            log("inviteTicketMatch() - sessionUser unavailable.");
            Crashlytics.log("inviteTicketMatch() - sessionUser unavailable.");
        }
    }

    /**
     * Updates the current user status in the server
     * and in the client friends as well, which happens asynchronously.
     *
     * @param status New user status
     */
    public void updateUserStatus(Protocol.Status status) {
        log("updateUserStatus: status %s", status);
        // Calls made before authentication or after logout are discarded, not queued.
        if (sessionUser != null) {
            log("updateUserStatus: session available, sending status update command...");
            Protocol.CommandDescriptor.Builder builder = Protocol.CommandDescriptor.newBuilder();
            Protocol.StatusUpdate.Builder statusUpdate = Protocol.StatusUpdate.newBuilder();
            statusUpdate.setSrcChannelId(sessionUser.getChannelId());
            statusUpdate.setStatus(status);

            builder.setCommandName(Protocol.CommandName.STATUS_UPDATE);
            builder.setStatusUpdate(statusUpdate);

            communicator.sendCommand(builder.build());
        } else {
            Crashlytics.log("OnlineService:updateUserStatus - sessionUser unavailable. This call has been discarded.");
            log("OnlineService:" +
                    "updateUserStatus - sessionUser unavailable. This call has been discarded.");
        }
    }

    /**
     * Challenges the offline user, sending a notification to the destination friend with the
     * specified gameType and match ticket code.
     * ATENTION:
     * <ul>
     * <li>This is an authenticated call which behavior depends of the auth token</li>
     * <li>The auth header is set automatically for each executed operation</li>
     * <li>You don't need to manage this auth header, but your code must ensure that you
     * have already called {@link OnlineService#startOnlineService()} at least once.</li>
     * </ul>
     *
     * @param destinationChannelId Friend credential provided by the friend interface. This is the friend ChannelId.
     * @param gamePin              Game credential passed through parameter.
     * @param installBroadcast     The structure containing all install info provided by apps.
     * @param callbackData         Callback interface which bring operation states/results
     */
    public void challengeOfflineFriendV2(String destinationChannelId, String gamePin, InstallBroadcast installBroadcast, CallbackData<String> callbackData) {
        // Goes through the REST API rather than the socket, so it does not need a live connection.
        OnlineServicesApi.challengeOfflineFriend(appContext, destinationChannelId, gamePin, installBroadcast, callbackData);
    }

    // Listeners

    /**
     * Setup Event Listeners to handle FriendsStatusUpdate and MatchTicketInvitation.
     */
    private void setupEventListeners() {
        setupFriendStatusChangeEventListener();
        setupInviteTicketMatchEventListener();
    }

    /**
     * Handle friend status updates and changes between online and offline status.
     */
    private void setupFriendStatusChangeEventListener() {
        // Friends whose channel id is not in the list are ignored; a status update never adds a
        // friend.
        this.communicator.registerEventListenerForCommandName(Protocol.CommandName.STATUS_UPDATE,
                new EventCommandListener() {
                    @Override
                    public void onCommandEventArrived(Protocol.CommandDescriptor eventCommandDescriptor) {
                        Protocol.StatusUpdate statusUpdate = eventCommandDescriptor.getStatusUpdate();

                        Protocol.Status status = statusUpdate.getStatus();
                        OnlineServiceFriendPriv updateFriend =
                                OnlineServiceFriendFinder.findFriend(statusUpdate.getSrcChannelId(), userFriends);
                        if (updateFriend != null) {
                            OnlineServiceFriendStatus previousStatus = updateFriend.getStatus();
                            // Read the old status before overwriting it so the listener receives
                            // both values.
                            updateFriend.setStatus(OnlineServiceFriendStatusPriv.valueOf(status));
                            if (statusUpdateListener != null) {
                                statusUpdateListener.onOnlineServiceFriendStatusUpdate(updateFriend, previousStatus);
                            }
                            log("setupFriendStatusChangeEventListener: STATUS_UPDATE - OnlineServiceFriend %s",
                                    updateFriend);
                        } else {
                            log("setupFriendStatusChangeEventListener: STATUS_UPDATE - OnlineServiceFriend null");
                        }
                    }
                });

        this.communicator.registerEventListenerForCommandName(Protocol.CommandName.FRIEND_ONLINE,
                new EventCommandListener() {
                    @Override
                    public void onCommandEventArrived(Protocol.CommandDescriptor eventCommandDescriptor) {
                        Protocol.FriendOnline friendOnline = eventCommandDescriptor.getFriendOnline();
                        OnlineServiceFriendPriv user = new OnlineServiceFriendPriv(friendOnline.getUser());
                        // Appended without a duplicate check; a repeated FRIEND_ONLINE leaves two
                        // entries, and lookups return the first.
                        userFriends.add(user);
                        if (statusUpdateListener != null) {
                            statusUpdateListener.onOnlineServiceFriendOnlineStatusUpdate(user);
                        }
                        log("setupFriendStatusChangeEventListener: FRIEND_ONLINE - OnlineServiceFriend %s",
                                user);
                    }
                });

        this.communicator.registerEventListenerForCommandName(Protocol.CommandName.FRIEND_OFFLINE,
                new EventCommandListener() {
                    @Override
                    public void onCommandEventArrived(Protocol.CommandDescriptor eventCommandDescriptor) {
                        Protocol.FriendOffline friendOffline = eventCommandDescriptor.getFriendOffline();
                        OnlineServiceFriendPriv user =
                                OnlineServiceFriendFinder.findFriend(friendOffline.getChannelId(), userFriends);
                        if (user != null) {
                            // Offline friends leave the list entirely instead of being kept with
                            // an offline status.
                            userFriends.remove(user);
                            if (statusUpdateListener != null) {
                                statusUpdateListener.onOnlineServiceFriendOfflineStatusUpdate(user);
                            }
                            log("setupFriendStatusChangeEventListener: FRIEND_OFFLINE - OnlineServiceFriend %s",
                                    user);
                        } else {
                            log("setupFriendStatusChangeEventListener: FRIEND_OFFLINE - OnlineServiceFriend null");
                        }
                    }
                });
    }

    /**
     * Notify the client that a friend sent him a match ticket invitation
     */
    private void setupInviteTicketMatchEventListener() {
        this.communicator.registerEventListenerForCommandName(Protocol.CommandName.MATCH_TICKET_INFO,
                new EventCommandListener() {
                    @Override
                    public void onCommandEventArrived(Protocol.CommandDescriptor eventCommandDescriptor) {
                        Protocol.MatchTicketInfo matchTicketInfo = eventCommandDescriptor.getMatchTicketInfo();
                        OnlineServiceFriendPriv senderFriend =
                                OnlineServiceFriendFinder.findFriend(matchTicketInfo.getSrcChannelId(), userFriends);
                        // Invitations from channels not in the friend list are dropped without
                        // notifying the client.
                        if (senderFriend == null) {
                            log("setupInviteTicketMatchEventListener: MATCH_TICKET_INFO - OnlineServiceFriend is null, application will not be notified...");
                            return;
                        }
                        if (inviteTicketMatchListener != null) {
                            // Reads index 0 without a size check; the sender always puts the game
                            // type there.
                            Protocol.DataItem dataItem = matchTicketInfo.getDataItems(0);
                            String gameType = dataItem.getValue();
                            inviteTicketMatchListener.onInviteTicketMatch(senderFriend, gameType, matchTicketInfo.getMatchTicket());
                        }
                        log("setupInviteTicketMatchEventListener: MATCH_TICKET_INFO - OnlineServiceFriend %s",
                                senderFriend.toString());
                    }
                });
    }

    /**
     * Clears the session user and the friends list.
     */
    private void logout() {
        // Clears the list in place, so lists handed out to clients become empty too.
        userFriends.clear();
        sessionUser = null;
    }

    private void printDebugSession() {
        // Only called right after sessionUser is set from the auth response.
        log("printDebugSession - sessionUser: %s", sessionUser.toString());
        log("printDebugSession - sessionFriends: %s", userFriends.toString());
    }

    private void log(String message, Object... args) {
        Logger.log(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + message, args);
    }

    /**
     * Logged in player's Id.
     *
     * @return player id
     */
    public long getPlayerId() {
        // Throws NullPointerException when there is no session, before auth or after logout.
        return sessionUser.getUserId();
    }
}
