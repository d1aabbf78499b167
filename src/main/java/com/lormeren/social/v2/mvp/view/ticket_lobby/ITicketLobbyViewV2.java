/*
 * Declares the ticket lobby screen's contract in two directions: the on- and show- methods take
 * room, seat, connection and error updates, and the send- methods carry the user's actions out as
 * events. Room-ready, room-not-ready, position-change and match-start each come in separate owner
 * and guest variants.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos;
import com.lormeren.social.v2.mvp.model.pojo.TicketShareType;

import java.util.List;

public interface ITicketLobbyViewV2 {

    void onRoomCreated(PlayerSeatPos player, long expirationInSec, boolean shoulShowSharePanel);
    void onCreatingRoom(GameDetails gameDetails);
    void onChatMessageReceived(String platformUserId, String text);
    /**
     * Like onPlayerLeft and the position-change callbacks, this receives the seat lists from
     * before and after the change rather than a single delta, the same pair PlayerSeatViewHandler
     * takes to work out which slots changed.
     */
    void onPlayerEnter(List<PlayerSeatPos> oldSeatPos, List<PlayerSeatPos> currentSeatPos);
    void onPlayerLeft(List<PlayerSeatPos> oldSeatPos, List<PlayerSeatPos> currentSeatPos);
    void onPositionChangedAsOwner(List<PlayerSeatPos> oldSeatPos, List<PlayerSeatPos> currentSeatPos, int setPosConst);
    void onPositionChangedAsGuest(List<PlayerSeatPos> oldSeatPos, List<PlayerSeatPos> currentSeatPos, int setPosConst, String platformPlayerId);
    void onConnectionLost();
    void onReconnected();
    void onGettingRoomDetails();
    void onDetailsReturned(GameDetails gameDetails);
    /**
     * Supplies the full seat list together with this client's own seat and the owner's platform
     * id, the inputs a guest-side layout such as PlayerSeatViewHandler.loadFeaturedListAsGuest
     * works from.
     */
    void onEnterRoom(List<PlayerSeatPos> seatPosList, int mySeatPosition, String ownerPlatformId, long timeToCreateRoom);
    void onRoomNotReadyAsOwner(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions, long seatChangePeriodMillis);
    void onRoomNotReadyAsGuest(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions, long seatChangePeriodMillis);

    void onRoomReadyAsOwner(long seatChangePeriodMillis);

    void onRoomReadyAsGuest(long seatChangePeriodMillis);
    /**
     * Only the guest two-player start receives view slots, in the ViewPlayerSeatPos[] form that
     * PlayerSeatViewHandler returns.
     */
    void onStartMatchAsGuest2Players(ViewPlayerSeatPos[] featuredList);
    void onStartMatchAsGuest();
    void onStartMatchAsOwner();
    void onReconnectionFailed();
    void onStartMatchAsOwner2Players();
    void showCancelFriendsMatch();
    void onRoomCompletedWithBots();
    void showFacebookFriendsList(String title, String subtitle, String message);
    void showFullTableDialog();
    void showNeedsReconnectionDialog();
    void showGenericError();
    void showGenericErrorToast(String msg);
    void showTicketNotExistError();
    void showLoginError();

    void onBackFromShare();
    void onBackPressed();

    void showOnTimeToCreateMatchExpiredDialog();
    void onDestroy();

    /* Presenter events */
    void sendSwapPositionsEvent(int fromSeatPos, int toSeatPos);
    void sendAbandonMatch();
    void sendClientLoginNeeded();
    void sendTicketNotExistDialogEvent();
    void sendStartMatchEvent();
    void sendAutoStartMatchEvent();
    void sendOnTimeToCreateTableExpired();
    void sendCompleteRoomWithBotsEvent();
    void sendCancelFriendsMatchEvent();
    void sendFullTableDialogClosed();
    void sendNeedsReconnectionDialogClosed();
    void sendReconnectionRetryDenyEvent();
    void sendReconnectionRetryConfirmationEvent();
    void sendReconnect();
    void sendOnOpenChat();
    /**
     * The share channel arrives as a TicketShareType value instead of one method per channel.
     */
    void sendShareTicketEvent(TicketShareType ticketShareType);
}
