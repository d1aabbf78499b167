/*
 * Declares the ticket lobby presenter's contract: an init path for the room owner and another for
 * a guest, a teardown call, and one handler method per ticket-lobby event type. Each handler takes
 * one event class, so callers and implementations are matched by type rather than by a shared
 * dispatcher. Two handlers carry EventBus thread-mode annotations here. Reconnection failure is
 * marked for the main thread. Connection loss uses the default mode, which runs the handler on the
 * thread that posted the event.
 */
package com.lormeren.social.v2.mvp.presenter.ticket_lobby;

import com.lormeren.mvp.ActivityLoader;
import com.lormeren.mvp.BasePresenter;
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
import com.lormeren.social.v2.mvp.event.ticket_lobby.client.ClientOnBackPressedEvent;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public interface ITicketLobbyPresenter extends BasePresenter {

    /**
     * Redeclared from BasePresenter next to the owner and guest variants below, which also take a
     * MatchConfig.
     */
    @Override
    void init(ActivityLoader activityLoader);

    /**
     * The request to fill the room with bots and the notice that this has happened are separate
     * event types with separate handlers.
     */
    void onCompleteWithBots(CompleteRoomWithBotsEvent event);

    void onRoomCompletedWithBots(OnRoomCompletedWithBotsEvent event);

    /**
     * The two outcomes of the reconnection retry dialog arrive as separate event types, so each
     * answer has its own handler.
     */
    void onReconnectionRetryDialogDeny(ReconnectionRetryDialogDenyEvent event);

    void onReconnectionRetryDialogConfirmation(ReconnectionRetryDialogConfirmationEvent event);

    void onReconnected(OnReconnectedEvent event);

    /**
     * ThreadMode.MAIN has EventBus deliver this on the Android main thread, so the handler may
     * touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    void onReconnectionFailed(OnReconnectionFailedEvent event);

    /**
     * The default thread mode runs this on whatever thread posted the event. The handler cannot
     * assume it is on the main thread.
     */
    @Subscribe
    void onConnectionLost(OnConnectionLostEvent event);

    void onAutoStartFriendMatch(AutoStartFriendMatchEvent event);

    void onLoginNeeded(LoginNeededEvent event);

    void onAbandonMatchEvent(AbandonMatchEvent event);

    void onMatchStartedEvent(MatchStartedEvent event);


    /**
     * The reconnection need and the closing of its dialog are separate event types. So are the
     * full-table event and the closing of its dialog.
     */
    void onNeedsReconnectionEvent(NeedsReconnectionEvent event);

    void onCancelFriendMatchEvent(CancelFriendsMatchEvent event);

    void onTimeToCreateMatchExpiredEvent(TimeToCreateMatchExpiredEvent event);

    void onViewFullTableDialogClosedEvent(ViewFullTableDialogClosedEvent event);

    void onViewNeedsReconnectionDialogClosedEvent(ViewNeedsReconnectionDialogClosedEvent event);

    void onSendPlayerMessageEvent(SendPlayerMessageEvent event);

    void onShowFriendsMatchEvent(OnShowFriendsMatchEvent event);

    void onChatMessageReceivedEvent(ChatMessageReceivedEvent event);

    void onShareTicketEvent(ShareTicketEvent event);

    void onTicketRoomCreatedEvent(OnTicketRoomCreatedEvent event);

    void onOpenChatEvent(OnOpenChatEvent event);

    void onRoomStatusUpdateEvent(RoomStatusUpdateEvent event);

    void onTicketNotExistDialogEvent(TicketNotExistDialogEvent event);

    /**
     * Method to initialize the view as owner user
     *
     * @param activityLoader current activity loader
     * @param matchConfig    match configuration
     */
    void initAsOwner(ActivityLoader activityLoader, MatchConfig matchConfig);

    /**
     * Method to initialize the view as guest user
     *
     * @param activityLoader current activity loader
     * @param matchConfig    match configuration
     * @param ticket         ticket string of the match
     */
    void initAsGuest(ActivityLoader activityLoader,
                     MatchConfig matchConfig,
                     String ticket);

    /**
     * The cancel dialog event and the actual cancel event have their own handlers, declared at
     * onCancelFriendMatchEvent and here.
     */
    void onCancelFriendMatchDialogEvent(CancelFriendsMatchDialogEvent event);

    void onStartFriendMatch(StartFriendMatch event);

    void onFullTableEvent(FullTableEvent event);

    /**
     * Room info loading reports success and error through two event types. A missing room has a
     * third type, onTicketRoomNonExistEvent.
     */
    void onLoadTicketRoomInfoSuccessEvent(OnLoadTicketRoomInfoSuccessEvent event);

    void onLoadTicketRoomInfoErrorEvent(OnLoadTicketRoomInfoErrorEvent event);

    void onTicketRoomNonExistEvent(OnTicketRoomNonExistEvent event);

    /**
     * Game info loading, like room info, reports success and failure through separate event types.
     */
    void onLoadGameInfoSuccessEvent(OnLoadGameInfoSuccessEvent event);

    void onLoadGameInfoErrorEvent(OnLoadGameInfoErrorEvent event);

    /**
     * Callback for when a client wants to swap position between two players
     */
    void onSwapPositionsEvent(SwapPositionsEvent swapPositionsEvent);


    /**
     * Lifecycle teardown. It takes no event, unlike the handlers above.
     */
    void onDestroy();

    /**
     * Back press comes from the client event package rather than the ticket_lobby events, so it is
     * declared apart from the other handlers.
     */
    void onBackPressedEvent(ClientOnBackPressedEvent clientOnBackPressedEvent);
}
