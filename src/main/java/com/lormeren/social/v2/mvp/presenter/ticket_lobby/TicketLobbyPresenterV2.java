/*
 * Presenter for a friends-match ticket lobby that sits between a game server, local data stores, a
 * view and an app-wide event bus. After initAsOwner or initAsGuest it asks the server for an
 * existing ticket room. If there is none, owners fetch game info and guests fetch ticket room
 * info, and either success initialises the server. Server and view events arrive through bus
 * subscriptions and become TicketLobbyStateManager transitions, view calls or server commands.
 * Outcomes the host screen must handle are reposted as Client* events. The owner or guest role is
 * read back from ticketLobbyDataAccess at each decision, and bus delivery runs only between
 * onStart and onStop.
 */
package com.lormeren.social.v2.mvp.presenter.ticket_lobby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormeren.analytics.AdjustTrackerFacade;
import com.lormeren.analytics.EventSender;
import com.lormeren.mvp.ActivityLoader;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;
import com.lormeren.social.R;
import com.lormeren.social.v2.android.AndroidUtil;
import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.ShareChannel;
import com.lormeren.social.v2.mvp.TicketLobbyEvent;
import com.lormeren.social.v2.mvp.TicketLobbyStateManager;
import com.lormeren.social.v2.mvp.api.ClientLoginNeededEvent;
import com.lormeren.social.v2.mvp.api.ClientMatchStartedEvent;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.GameInfoDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.IGameInfoDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.ITicketLobbyDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.ITicketRoomInfoDataAccess;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketRoomInfoDataAccess;
import com.lormeren.social.v2.mvp.event.ticket_lobby.AbandonMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.AutoStartFriendMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.CancelFriendsMatchDialogEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.CancelFriendsMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ChatMessageReceivedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.CompleteRoomWithBotsEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.FullTableEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.LoginNeededEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.MatchStartedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.NeedsReconnectionEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnConnectionLostEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadGameInfoErrorEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadGameInfoSuccessEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadTicketRoomInfoErrorEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadTicketRoomInfoSuccessEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnOpenChatEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnReconnectedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnReconnectionFailedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnRoomCompletedWithBotsEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnShowFriendsMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnTicketRoomCreatedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnTicketRoomNonExistEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ReconnectionRetryDialogConfirmationEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ReconnectionRetryDialogDenyEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.RoomStatusUpdateEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.SendPlayerMessageEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ShareTicketEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.StartFriendMatch;
import com.lormeren.social.v2.mvp.event.ticket_lobby.SwapPositionsEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.TicketNotExistDialogEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.TimeToCreateMatchExpiredEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ViewFullTableDialogClosedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ViewNeedsReconnectionDialogClosedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientCancelFriendsMatchDialogEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnBackPressedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnFullTableEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnNeedsReconnectionEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientReconnectionRetryDialogDenyEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientTicketNotExistDialogEvent;
import com.lormeren.social.v2.mvp.game_server.IGameServer;
import com.lormeren.social.v2.mvp.model.ITicketLobbyModel;
import com.lormeren.social.v2.mvp.model.pojo.ChatMessage;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.GuestUser;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.social.v2.mvp.model.pojo.OwnerUser;
import com.lormeren.social.v2.mvp.model.pojo.RoomDetails;
import com.lormeren.social.v2.mvp.model.pojo.TicketShareType;
import com.lormeren.social.v2.mvp.presenter.ticket_lobby.dependency_loader.ITicketLobbyLoader;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ITicketLobbyViewV2;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketLobbyPresenterV2 implements ITicketLobbyPresenter {

    private IGameServer gameServer;
    private ITicketLobbyViewV2 view;
    private ITicketLobbyModel ticketLobbyModel;
    private ITicketLobbyDataAccess ticketLobbyDataAccess;
    private IGameInfoDataAccess gameInfoDataAccess;
    private ITicketRoomInfoDataAccess ticketRoomInfoDataAccess;
    /**
     * Built from the view in loadTicketLobby; every lobby state transition goes through whenEvent
     * on this object.
     */
    private TicketLobbyStateManager ticketLobbyStateManager;
    /**
     * Null until initAsOwner or initAsGuest runs; the analytics, share and abandon handlers
     * dereference it, so they rely on init having happened first.
     */
    private ActivityLoader activityLoader;
    /**
     * Decides whether a Facebook share opens the friends list or only shows a failure toast.
     */
    private boolean hasFacebookLogin;
    /**
     * Assigned only when a guest's ticket room info loads; the other handlers build their own
     * local RoomDetails, which hides this field.
     */
    private RoomDetails roomDetails;

    /**
     * Variant whose game-info access serves the owner path of onTicketRoomNonExistEvent;
     * ticketRoomInfoDataAccess stays null here.
     */
    public TicketLobbyPresenterV2(ITicketLobbyLoader loader, GameInfoDataAccess gameInfoDataAccess,
                                  boolean hasFacebookLogin) {
        this.hasFacebookLogin = hasFacebookLogin;
        this.gameInfoDataAccess = gameInfoDataAccess;
        loadTicketLobby(loader);
    }

    /**
     * Variant whose ticket-room-info access serves the guest path of onTicketRoomNonExistEvent;
     * gameInfoDataAccess stays null here, so the constructor has to match the role used later.
     */
    public TicketLobbyPresenterV2(ITicketLobbyLoader loader, TicketRoomInfoDataAccess ticketRoomInfoDataAccess,
                                  boolean hasFacebookLogin) {
        this.hasFacebookLogin = hasFacebookLogin;
        this.ticketRoomInfoDataAccess = ticketRoomInfoDataAccess;
        loadTicketLobby(loader);
    }

    /**
     * Pulls every collaborator from the loader. The state manager is created last because it needs
     * the view that was just loaded.
     */
    private void loadTicketLobby(ITicketLobbyLoader loader) {
        gameServer = loader.loadGameServer();
        ticketLobbyDataAccess = loader.loadTicketLobbyDataAccess();
        ticketLobbyModel = loader.loadTicketLobbyModel();
        view = loader.loadView();
        ticketLobbyStateManager = new TicketLobbyStateManager(view);
    }

    @Override
    public void init(ActivityLoader activityLoader) {
        // do nothing
    }

    @Override
    public void initAsOwner(ActivityLoader activityLoader, MatchConfig matchConfig) {
        this.activityLoader = activityLoader;
        OwnerUser ownerUser = ticketLobbyDataAccess.loadOwnerUser();

        if (ownerUser == null) {
            ownerUser = new OwnerUser(matchConfig.getGalrelioPlayerId(),
                    matchConfig.getDeviceId(), matchConfig.getUserAuthToken(),
                    matchConfig.getWebAuthToken());

            ticketLobbyDataAccess.saveOwnerUser(ownerUser);
            ticketLobbyDataAccess.saveGameDetails(matchConfig.getGameDetails());
        }

        RoomDetails roomDetails = new RoomDetails();
        roomDetails.setGameDetails(matchConfig.getGameDetails());
        roomDetails.setOwner(ownerUser);

        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
        // The init transition happens before the room lookup, so the lobby state exists before any
        // server reply can produce a later event.
        this.ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_INIT_EVENT, roomDetails);

        // Starts the chain: a missing room comes back as OnTicketRoomNonExistEvent and a created
        // room as OnTicketRoomCreatedEvent.
        this.gameServer.loadExistentTicketRoom();
    }

    @Override
    public void initAsGuest(ActivityLoader activityLoader,
                            MatchConfig matchConfig,
                            String ticketId) {
        this.activityLoader = activityLoader;
        GuestUser guestUser = new GuestUser(matchConfig.getGalrelioPlayerId(),
                ticketId, matchConfig.getWebAuthToken());

        ticketLobbyDataAccess.saveGuestUser(guestUser);
        ticketLobbyDataAccess.saveGameDetails(matchConfig.getGameDetails());

        RoomDetails roomDetails = new RoomDetails();
        roomDetails.setGameDetails(matchConfig.getGameDetails());
        roomDetails.setGuest(guestUser);
        this.ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_INIT_EVENT, roomDetails);

        this.gameServer.loadExistentTicketRoom();
    }

    @Override
    @Subscribe
    public void onTicketRoomNonExistEvent(OnTicketRoomNonExistEvent event) {
        if (ticketLobbyDataAccess.isOwnerUser()) {
            OwnerUser ownerUser = ticketLobbyDataAccess.loadOwnerUser();

            GalrelioAuthRequest request = new GalrelioAuthRequest();
            request.setAuthToken(ownerUser.getAuthToken());

            gameInfoDataAccess.loadGameInfo(ownerUser.getUserId(), request);

        } else {
            GuestUser guestUser = ticketLobbyDataAccess.loadGuestUser();
            ticketRoomInfoDataAccess.loadTicketRoomInfo(
                    guestUser.getTicketId(), guestUser.getWebAuthToken());
        }
    }

    @Override
    @Subscribe
    public void onLoadGameInfoSuccessEvent(OnLoadGameInfoSuccessEvent event) {
        gameServer.init(event.getGamesInfoResponseData());
    }

    @Override
    @Subscribe
    public void onLoadGameInfoErrorEvent(OnLoadGameInfoErrorEvent event) {
        // An error code of 401 shows the login error, 404 shows the ticket-missing error, and
        // anything else shows the generic error; see handleError.
        handleError(event.getErrorData().getErrorCode());
    }

    @Override
    @Subscribe
    public void onLoadTicketRoomInfoSuccessEvent(OnLoadTicketRoomInfoSuccessEvent event) {
        FriendRoomConfig friendRoomConfig = event.getFriendRoomConfig();
        GameDetails gameDetails = new GameDetails();
        gameDetails.setGameType(friendRoomConfig.getGameType());
        gameDetails.setNumberOfPlayers(friendRoomConfig.getNumberOfPlayers());
        ticketLobbyDataAccess.saveGameDetails(gameDetails);

        roomDetails = new RoomDetails();
        roomDetails.setGameDetails(ticketLobbyDataAccess.getGameDetails());

        gameServer.init(friendRoomConfig);
        ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_LOAD_TICKET_DETAILS_EVENT, roomDetails);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadTicketRoomInfoErrorEvent(OnLoadTicketRoomInfoErrorEvent event) {
        // Runs on the main thread because handleError calls into the view.
        handleError(event.getErrorData().getErrorCode());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTicketRoomCreatedEvent(OnTicketRoomCreatedEvent event) {
        String ticket = event.getMatchTicket();

        OwnerUser ownerUser = ticketLobbyDataAccess.loadOwnerUser();
        ownerUser.setTicket(ticket);
        ticketLobbyDataAccess.saveOwnerUser(ownerUser);

        GalrelioAuthRequest authRequest = new GalrelioAuthRequest();
        authRequest.setWebAuthToken(ownerUser.getWebAuthToken());

        // Share URLs are generated once per created room; onShareTicketEvent later reads them per
        // channel from the model.
        ticketLobbyModel.generateShareUrls(ticket, ownerUser.getDeviceId(), authRequest);

        RoomDetails roomDetails = new RoomDetails();
        roomDetails.setMatchTicket(ticket);
        ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_ROOM_CREATED_EVENT, roomDetails);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomStatusUpdateEvent(RoomStatusUpdateEvent event) {
        RoomDetails roomDetails = event.getRoomDetails();
        // The server-built RoomDetails goes straight to the state manager, which owns all
        // rendering of seat and player changes.
        ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_ROOM_STATUS_UPDATE_EVENT, roomDetails);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessageReceivedEvent(ChatMessageReceivedEvent event) {
        // Main thread is required because the view is updated directly.
        ChatMessage chatMessage = event.getChatMessage();
        String playerName = chatMessage.getPlayerName();
        String message = chatMessage.getMessage();
        view.onChatMessageReceived(playerName, message);
    }

    @Override
    @Subscribe
    public void onSendPlayerMessageEvent(SendPlayerMessageEvent event) {
        gameServer.sendChatMessage(event.getMessage());
    }

    @Override
    @Subscribe
    public void onSwapPositionsEvent(SwapPositionsEvent event) {
        // Only forwards both seat positions to the server; the seat change comes back later as a
        // room status update.
        gameServer.onSwapPositions(event.getCurrentSeatPosition(), event.getNewSeatPosition());
    }

    @Override
    @Subscribe
    public void onStartFriendMatch(StartFriendMatch event) {
        // The player count comes from the saved game details, so this needs saveGameDetails to
        // have run during init or room info loading.
        int numberOfPlayers = ticketLobbyDataAccess.getGameDetails().getNumberOfPlayers();
        EventSender.getInstance(activityLoader.loadActivity())
                .sendOnClickStartMatchTableFriendsEvent(numberOfPlayers);

        // The map is sized for the single "screen" entry it holds.
        HashMap<String, String> additionalParams = new HashMap<>(1);
        additionalParams.put("screen", "table");
        AdjustTrackerFacade.trackGeneric(activityLoader.loadActivity().getApplicationContext(),
                R.string.adjusttracker_click_table_start_match, additionalParams);

        doStartFriendMatch();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullTableEvent(FullTableEvent event) {
        // Only shows the dialog; closing it arrives as ViewFullTableDialogClosedEvent, which ends
        // the connection.
        view.showFullTableDialog();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedsReconnectionEvent(NeedsReconnectionEvent event) {
        // Only shows the dialog; the follow-up comes through
        // onViewNeedsReconnectionDialogClosedEvent.
        view.showNeedsReconnectionDialog();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFriendsMatchEvent(OnShowFriendsMatchEvent event) {
        // nothing to do here
    }

    @Override
    @Subscribe
    public void onAutoStartFriendMatch(AutoStartFriendMatchEvent event) {
        int numberOfPlayers = ticketLobbyDataAccess.getGameDetails().getNumberOfPlayers();
        EventSender.getInstance(activityLoader.loadActivity())
                .sendOnSystemAutoStartMatchTableFriendsEvent(numberOfPlayers);

        HashMap<String, String> additionalParams = new HashMap<>(1);
        additionalParams.put("screen", "table");
        AdjustTrackerFacade.trackGeneric(activityLoader.loadActivity().getApplicationContext(),
                R.string.adjusttracker_table_start_match, additionalParams);

        doStartFriendMatch();
    }

    /**
     * Only the owner tells the server to start the match, but both owner and guest move the lobby
     * state to the start-match state.
     */
    private void doStartFriendMatch() {
        if (ticketLobbyDataAccess.isOwnerUser()) {
            gameServer.onStartFriendMatch();
        }
        ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_START_MATCH_EVENT);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteWithBots(CompleteRoomWithBotsEvent event) {
        int numberOfPlayers = ticketLobbyDataAccess.getGameDetails().getNumberOfPlayers();
        EventSender.getInstance(activityLoader.loadActivity())
                .sendOnClickCompleteWithBotsTableFriendsEvent(numberOfPlayers);

        gameServer.onCompleteWithBots();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionLost(OnConnectionLostEvent event) {
        view.onConnectionLost();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReconnected(OnReconnectedEvent event) {
        view.onReconnected();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReconnectionFailed(OnReconnectionFailedEvent event) {
        view.onReconnectionFailed();
    }

    @Override
    @Subscribe
    public void onReconnectionRetryDialogConfirmation(ReconnectionRetryDialogConfirmationEvent event) {
        // Retry is left to the server; a new failure comes back through onReconnectionFailed.
        gameServer.onReconnectionRetry();
    }

    @Override
    @Subscribe
    public void onReconnectionRetryDialogDeny(ReconnectionRetryDialogDenyEvent event) {
        // Denying retry is not handled here; the host screen receives it as a client event.
        BusProvider.getInstance().post(new ClientReconnectionRetryDialogDenyEvent());
    }

    @Override
    @Subscribe
    public void onTicketNotExistDialogEvent(TicketNotExistDialogEvent event) {
        BusProvider.getInstance().post(new ClientTicketNotExistDialogEvent());
    }

    @Override
    @Subscribe
    public void onAbandonMatchEvent(AbandonMatchEvent event) {
        EventSender.getInstance(activityLoader.loadActivity()).sendOnClickAbandonTableFriendsEvent();
        gameServer.onQuitMatch();

        Activity activity = activityLoader.loadActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    @Subscribe
    public void onTimeToCreateMatchExpiredEvent(TimeToCreateMatchExpiredEvent event) {
        view.showOnTimeToCreateMatchExpiredDialog();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomCompletedWithBots(OnRoomCompletedWithBotsEvent event) {
        // The view is told first and then the normal start path runs, so only an owner sends the
        // start command to the server.
        view.onRoomCompletedWithBots();
        doStartFriendMatch();
    }

    @Override
    @Subscribe
    public void onOpenChatEvent(OnOpenChatEvent event) {
        // Analytics only; opening the chat itself happens elsewhere.
        int numberOfPlayers = ticketLobbyDataAccess.getGameDetails().getNumberOfPlayers();
        EventSender.getInstance(activityLoader.loadActivity())
                .sendOnClickOpenChatTableFriendsEvent(numberOfPlayers);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMatchStartedEvent(MatchStartedEvent event) {
        boolean isOwner = ticketLobbyDataAccess.isOwnerUser();
        ClientMatchStartedEvent clientEvent = new ClientMatchStartedEvent(isOwner);
        clientEvent.setRoomName(event.getRoomName());
        clientEvent.setPingManager(event.getPingManager());
        clientEvent.setSmartFoxWrapper(event.getSmartFoxWrapper());

        BusProvider.getInstance().postSticky(clientEvent);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelFriendMatchEvent(CancelFriendsMatchEvent event) {
        // Only asks for confirmation; the confirmed cancel arrives as
        // CancelFriendsMatchDialogEvent.
        view.showCancelFriendsMatch();
    }

    @Override
    @Subscribe
    public void onCancelFriendMatchDialogEvent(CancelFriendsMatchDialogEvent event) {
        // The server connection is closed before the host screen is notified, so the client event
        // follows a closed session.
        gameServer.closeServerConnection();
        BusProvider.getInstance().post(new ClientCancelFriendsMatchDialogEvent());
    }

    @Override
    @Subscribe
    public void onBackPressedEvent(ClientOnBackPressedEvent event) {
        // Back handling is left to the view, which decides whether to show a cancel dialog or
        // leave.
        view.onBackPressed();
    }

    @Override
    @Subscribe
    public void onShareTicketEvent(ShareTicketEvent event) {
        ticketLobbyStateManager.whenEvent(TicketLobbyEvent.ON_TICKET_ROOM_EXISTS_EVENT);
        TicketShareType ticketShareType = event.getTicketShareType();

        if (ticketShareType == TicketShareType.FACEBOOK) {
            Activity activity = activityLoader.loadActivity();
            Context context = activity.getApplicationContext();
            int numberOfPlayers = ticketLobbyDataAccess.getGameDetails().getNumberOfPlayers();
            EventSender.getInstance(context).sendOnClickFacebookFriendsListEvent(numberOfPlayers);
            sendClickChallengeFriends("facebook_friends");

            if (hasFacebookLogin) {
                String gameType = ticketLobbyDataAccess.getGameDetails().getGameType();
                String webToken = ticketLobbyDataAccess.loadOwnerUser().getWebAuthToken();
                String ticket = ticketLobbyDataAccess.loadOwnerUser().getTicket();
                view.showFacebookFriendsList(webToken, gameType, ticket);
            } else {
                Toast.makeText(context, R.string.ticket_lobby_share_facebook_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            String shareUrl = ticketLobbyModel.getShareUrl(ShareChannel.valueOf(ticketShareType.name()));
            // An empty or null URL (for example, before generateShareUrls has produced one) is
            // only logged, and no share activity starts.
            if (!TextUtils.isEmpty(shareUrl)) {
                startShareActivity(ticketShareType,
                        R.string.ticket_lobby_share_default_message, shareUrl);
            } else {
                Log.e("TicketLobbyPresenter", "onShareTicketEvent(): Tried to share an empty url.");
            }
        }
    }

    @Override
    @Subscribe
    public void onLoginNeeded(LoginNeededEvent event) {
        ClientLoginNeededEvent clientEvent;
        if (ticketLobbyDataAccess.isOwnerUser()) {
            clientEvent = new ClientLoginNeededEvent();
        } else {
            String ticketId = ticketLobbyDataAccess.loadGuestUser().getTicketId();
            clientEvent = new ClientLoginNeededEvent(ticketId);
        }

        BusProvider.getInstance().post(clientEvent);
    }

    @Override
    @Subscribe
    public void onViewFullTableDialogClosedEvent(ViewFullTableDialogClosedEvent event) {
        // Same order as the cancel dialog: close the server connection, then tell the host screen.
        gameServer.closeServerConnection();
        BusProvider.getInstance().post(new ClientOnFullTableEvent());
    }

    @Override
    @Subscribe
    public void onViewNeedsReconnectionDialogClosedEvent(
            ViewNeedsReconnectionDialogClosedEvent event) {
        // No server call here; reconnection after this dialog is left entirely to the host screen.
        BusProvider.getInstance().post(new ClientOnNeedsReconnectionEvent());
    }

    @Override
    public void onStart() {
        BusProvider.getInstance().subscribe(this);
        gameServer.enableEvents();
    }

    @Override
    public void onStop() {
        gameServer.disableEvents();
        BusProvider.getInstance().unsubscribe(this);
    }

    @Override
    public void onDestroy() {
        // The view may be absent if the loader returned none, so it is only destroyed when
        // present.
        if (view != null) {
            view.onDestroy();
        }
    }

    /**
     * Builds an ACTION_SEND text/plain intent whose text is the formatted default message, a blank
     * line, then the URL. For example, a label "Poker" with 4 players and url u gives the message
     * formatted with ("Poker", 4) followed by "\n\n" + u. The channel is picked by type.
     */
    private void startShareActivity(TicketShareType type, int defaultMessage, String shareUrl) {
        Intent intent;
        String channelName;

        intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Activity activity = activityLoader.loadActivity();
        GameDetails gameDetails = ticketLobbyDataAccess.getGameDetails();
        String gameName = gameDetails.getGameTypeLabel();
        int numberOfPlayers = gameDetails.getNumberOfPlayers();
        String shareText = String.format(
                activity.getString(defaultMessage),
                gameName,
                numberOfPlayers);
        intent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + shareUrl);
        intent.setType("text/plain");

        EventSender eventSender = EventSender.getInstance(activityLoader.loadActivity());
        // For a specific chat app the intent is pinned to its package only when that package is
        // installed. Otherwise a toast is shown and the unpinned intent is still started, so the
        // system resolves any ACTION_SEND handler.
        if (type == TicketShareType.WHATSAPP) {
            channelName = "whatsapp";
            eventSender.sendOnClickShareViaWhatsAppTableFriendsEvent(numberOfPlayers);

            if (AndroidUtil.isAnInstalledPackage(activity.getApplicationContext(),
                    "com.whatsapp")) {
                intent.setPackage("com.whatsapp");
            } else {
                view.showGenericErrorToast(activity.getString(
                        R.string.ticket_lobby_share_network_unavailable, "WhatsApp"));
            }
        } else if (type == TicketShareType.FACEBOOK_MESSENGER) {
            channelName = "messenger";
            eventSender.sendOnClickShareViaFacebookMessengerTableFriendsEvent(numberOfPlayers);

            if (AndroidUtil.isAnInstalledPackage(activity.getApplicationContext(),
                    "com.facebook.orca")) {
                intent.setPackage("com.facebook.orca");
            } else {
                view.showGenericErrorToast(activity.getString(
                        R.string.ticket_lobby_share_network_unavailable, "Facebook Messenger"));
            }
        } else {
            // Any other type, including FACEBOOK if it ever reached here, goes through a system
            // chooser titled from resources.
            channelName = "more";
            eventSender.sendOnClickShareViaOthersTableFriendsEvent(numberOfPlayers);
            intent = Intent.createChooser(intent,
                    activity.getString(R.string.ticket_lobby_share_dialog_title));
        }

        // Tracks the chosen channel name ("whatsapp", "messenger" or "more") before launching.
        sendClickChallengeFriends(channelName);

        // setFlags replaces all existing flags on the final intent, which is the chooser in the
        // "more" case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shared by the Facebook share path and startShareActivity; it tags the tracker event with the
     * table screen and the channel string.
     */
    private void sendClickChallengeFriends(String channel) {
        HashMap<String, String> additionalParams = new HashMap<>(2);
        additionalParams.put("screen", "table");
        additionalParams.put("challenge", channel);
        AdjustTrackerFacade.trackGeneric(activityLoader.loadActivity().getApplicationContext(),
                R.string.adjusttracker_click_challenge_friends, additionalParams);
    }

    /**
     * Maps HTTP-style codes to view errors. For example, 401 goes to showLoginError, 404 to
     * showTicketNotExistError, and 500 or any other value to showGenericError.
     */
    private void handleError(final int errorCode) {
        switch (errorCode) {
            case 401:
                view.showLoginError();
                break;

            case 404:
                view.showTicketNotExistError();
                break;

            default:
                view.showGenericError();
                break;
        }
    }
}
