/*
 * Runs the ticket lobby screen as a state machine. whenEvent sends each incoming TicketLobbyEvent
 * to the handler for the current state. That handler compares the stored room snapshot with the
 * incoming RoomDetails, tells the view what changed and moves to the next state. Owners go through
 * creating the room, inviting friends, waiting for players and changing positions, while guests go
 * through fetching details, entering the room and waiting for the owner to start. Each time the
 * room fills up, a ClientMatchReadyToStartEvent is posted on the shared bus, and the snapshot
 * absorbs the incoming details only after a handler accepts the event.
 */
package com.lormeren.social.v2.mvp;

import android.util.Log;

import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.social.v2.mvp.api.ClientMatchReadyToStartEvent;
import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos;
import com.lormeren.social.v2.mvp.model.pojo.RoomDetails;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ITicketLobbyViewV2;

import java.util.List;

public class TicketLobbyStateManager {
    public static final String TAG = "TicketLobbyStateManager";
    /**
     * Upper bound for the start countdown. It is compared with the backend timeout that other
     * calls pass along as timeToWaitMS, so 60000 here is 60 seconds in those units.
     */
    public static final long DEFAULT_TIME_TO_START_MATCH = 60000;

    /**
     * Starts at INITIAL_STATE and changes only through setState. STARTING_MATCH_STATE has no case
     * in whenEvent, so once it is reached every later event is ignored.
     */
    private TicketLobbyState currentState;
    private ITicketLobbyViewV2 view;
    /**
     * Accumulated room data. Handlers read it as the old side of each comparison before whenEvent
     * merges the new details into it.
     */
    private RoomDetails currentRoomDetails;

    public TicketLobbyStateManager(ITicketLobbyViewV2 view) {
        this.currentRoomDetails = new RoomDetails();
        this.currentState = TicketLobbyState.INITIAL_STATE;
        this.view = view;
    }

    public TicketLobbyState getCurrentState() {
        return currentState;
    }

    public void setState(TicketLobbyState newState) {
        this.currentState = newState;
        // The trailing blank lines separate one transition from the next in the log.
        Log.d(TAG, "NewState: " + getCurrentState().name() + "\n\n\n");
    }

    /******************************************
     *
     * EVENT RECEIVERS
     *
     ******************************************/

    public void whenEvent(TicketLobbyEvent event) {
        // Events without room data get an empty RoomDetails, which is still merged into the
        // snapshot if the handler accepts the event.
        whenEvent(event, new RoomDetails());
    }

    /**
     * Synchronized so that one event's dispatch, transition and merge all finish before the next
     * event is checked against the state and the snapshot.
     */
    public synchronized void whenEvent(TicketLobbyEvent event, RoomDetails details) {
        Log.d(TAG, "OldState: " + getCurrentState().name());
        Log.d(TAG, "ReceivedEvent: " + event.name());

        // Stays false for states with no case, such as STARTING_MATCH_STATE, so their events leave
        // the snapshot unchanged.
        boolean successfulMerge = false;

        switch (getCurrentState()) {
            case INITIAL_STATE:
                successfulMerge = handleInitialState(event, details);
                break;
            case CREATING_ROOM_STATE:
                successfulMerge = handleCreatingRoomState(event, details);
                break;
            case INVITE_YOUR_FRIENDS_STATE:
                successfulMerge = handleInviteYourFriendsState(event);
                break;
            case WAITING_PLAYERS_STATE:
                successfulMerge = handleWaitingPlayersState(event, details);
                break;
            case CHANGING_POSITIONS_STATE:
                successfulMerge = handleChangingPositionsState(event, details);
                break;
            case GETTING_ROOM_DETAILS_STATE:
                successfulMerge = handleGettingRoomDetailsState(event, details);
                break;
            case ENTERING_IN_ROOM_STATE:
                successfulMerge = handleEnteringInRoomState(event, details);
                break;
            case WAITING_OWNER_START_MATCH_STATE:
                successfulMerge = handleWaitingOwnerStartMatchState(event, details);
                break;
            default:
                break;
        }

        // The merge runs after the handler so that comparisons inside it see the snapshot as it
        // was before this event. Rejected events are never merged.
        if(successfulMerge) {
            currentRoomDetails.merge(details);
        }
    }

    private void sendClientMatchReadyToStartEvent() {
        // Posted each time the room becomes full, on both the owner path and the guest path.
        BusProvider.getInstance().post(new ClientMatchReadyToStartEvent());
    }

    private boolean handleInitialState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_INIT_EVENT:
                fromInitialWhenOnInitEvent(details);
                break;
            default:
                // Rejected events are logged and return false, so whenEvent does not merge their
                // details.
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }
        return true;
    }

    private boolean handleCreatingRoomState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_ROOM_STATUS_UPDATE_EVENT:
                // In this state a room status update is taken as confirmation that the room was
                // created.
                fromCreatingRoomStateWhenOnRoomCreatedEvent(details);
                break;
            default:
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }

        return true;
    }

    private boolean handleInviteYourFriendsState(TicketLobbyEvent event) {
        switch (event) {
            case ON_TICKET_ROOM_EXISTS_EVENT:
            // Both events lead back from the share screen. No room data is read here, but
            // whenEvent still merges whatever details were passed.
            case ON_BACK_FROM_SHARE_EVENT:
                view.onBackFromShare();
                setState(TicketLobbyState.WAITING_PLAYERS_STATE);
                break;
            default:
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }
        return true;
    }

    private boolean handleWaitingPlayersState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_ROOM_STATUS_UPDATE_EVENT:
                // The stored snapshot is the old side and the event's details are the new side,
                // the same pairing the other room-status handlers use.
                fromWaitingPlayersWhenOnRoomStatusUpdateEvent(this.currentRoomDetails, details);
                break;
            default:
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }
        return true;
    }

    private boolean handleChangingPositionsState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_ROOM_STATUS_UPDATE_EVENT:
                fromChangingPositionsWhenOnRoomStatusUpdateEvent(this.currentRoomDetails, details);
                break;
            case ON_START_MATCH_EVENT:
                // Only the owner starts the match from here. A guest reaches STARTING_MATCH_STATE
                // through handleWaitingOwnerStartMatchState instead.
                view.onStartMatchAsOwner();
                setState(TicketLobbyState.STARTING_MATCH_STATE);
                break;
            default:
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }
        return true;
    }

    private boolean handleGettingRoomDetailsState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_LOAD_TICKET_DETAILS_EVENT:
                // Guest path: once the ticket details arrive, the next room status update is
                // handled as entering the room.
                view.onDetailsReturned(details.getGameDetails());
                setState(TicketLobbyState.ENTERING_IN_ROOM_STATE);
                break;
            default:
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }
        return true;
    }

    private boolean handleEnteringInRoomState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_ROOM_STATUS_UPDATE_EVENT:
                fromEnteringRoomWhenOnRoomStatusUpdate(this.currentRoomDetails, details);
                break;
            default:
                Log.w(TAG, String.format("This event is not supported in this state. [State: %s] [Event: %s]",
                        getCurrentState().name(), event.name()));
                return false;
        }
        return true;
    }

    private boolean handleWaitingOwnerStartMatchState(TicketLobbyEvent event, RoomDetails details) {
        switch (event) {
            case ON_ROOM_STATUS_UPDATE_EVENT:
                fromWaitingOwnerWhenOnRoomStatusUpdateEvent(this.currentRoomDetails, details);
                break;
            case ON_START_MATCH_EVENT:
                view.onStartMatchAsGuest();
                setState(TicketLobbyState.STARTING_MATCH_STATE);
                break;
            default:
                // Unhandled events in this state return false without a warning log, so their
                // details are not merged.
                return false;
        }
        return true;
    }


    /******************************************
     *
     * EVENT RECEIVER IMPLEMENTATION
     *
     ******************************************/

    private void fromWaitingOwnerWhenOnRoomStatusUpdateEvent(RoomDetails oldDetails, RoomDetails newDetails) {
        // A guest waiting for the owner follows the same rules as the owner's position-changing
        // state, so a seat swap or a drop in players is handled the same way for both.
        fromChangingPositionsWhenOnRoomStatusUpdateEvent(oldDetails, newDetails);
    }

    private void fromChangingPositionsWhenOnRoomStatusUpdateEvent(RoomDetails oldDetails, RoomDetails newDetails) {
        List<PlayerSeatPos> oldPositions = oldDetails.getPlayersSeatPos();
        List<PlayerSeatPos> newPositions = newDetails.getPlayersSeatPos();

        // A swap is only recognised in a full four-player room where the old and new counts are
        // both 4: seats may have moved, but nobody joined or left.
        if(isSwapUpdate(oldDetails, newDetails)) {
            int numberOfPlayers = oldDetails.getGameDetails().getNumberOfPlayers();

            if(oldDetails.isOwnerUser()) {
                view.onPositionChangedAsOwner(oldPositions, newPositions, numberOfPlayers);
                setState(TicketLobbyState.CHANGING_POSITIONS_STATE);
            } else {
                // The guest's own user id is passed to the view as roomDestroyedOn.
                String roomDestroyedOn = oldDetails.getGuest().getUserId();
                view.onPositionChangedAsGuest(oldPositions, newPositions, numberOfPlayers, roomDestroyedOn);
                setState(TicketLobbyState.WAITING_OWNER_START_MATCH_STATE);
            }
        } else {
            // If the count now differs from the required number, for example 3 of 4 after someone
            // left, the room falls back to waiting. If the counts match but the game is not
            // four-player, for example 2 of 2, neither branch runs and the state stays the same.
            if(isRoomNotReady(oldDetails, newDetails)) {
                if (oldDetails.isOwnerUser()) {
                    view.onRoomNotReadyAsOwner(oldPositions, newPositions, newDetails.getStartFriendMatchTimeout());
                } else {
                    view.onRoomNotReadyAsGuest(oldPositions, newPositions, newDetails.getStartFriendMatchTimeout());
                }

                setState(TicketLobbyState.WAITING_PLAYERS_STATE);
            }
        }
    }

    private void fromEnteringRoomWhenOnRoomStatusUpdate(RoomDetails oldDetails, RoomDetails newDetails) {
        // this is a guest
        String ownerId = oldDetails.getGuest().getUserId();
        List<PlayerSeatPos> positions = newDetails.getPlayersSeatPos();
        long timeToWaitMS = newDetails.getStartFriendMatchTimeout();
        int numberOfPlayers = newDetails.getGameDetails().getNumberOfPlayers();
        // The room layout is shown on every entry, before the code checks whether the room is
        // already full.
        view.onEnterRoom(positions, numberOfPlayers, ownerId, timeToWaitMS);

        // The required count comes from the stored snapshot and the present count from the update.
        // With 4 required, 4 present moves straight to waiting for the owner, and 3 present moves
        // to WAITING_PLAYERS.
        if(isRoomReady(oldDetails, newDetails)) {
            long timeToStartMatch = getRealCountdownToStartMatch(newDetails.getStartFriendMatchTimeout());
            view.onRoomReadyAsGuest(timeToStartMatch);
            sendClientMatchReadyToStartEvent();
            setState(TicketLobbyState.WAITING_OWNER_START_MATCH_STATE);
        }
        else {
            setState(TicketLobbyState.WAITING_PLAYERS_STATE);
        }
    }

    private void fromInitialWhenOnInitEvent(RoomDetails details) {
        // The owner flag on the init details chooses the path: owners create the room, and
        // everyone else fetches an existing room's details.
        if(details.isOwnerUser()) {
            view.onCreatingRoom(details.getGameDetails());
            setState(TicketLobbyState.CREATING_ROOM_STATE);
        } else {
            view.onGettingRoomDetails();
            setState(TicketLobbyState.GETTING_ROOM_DETAILS_STATE);
        }
    }

    private void fromCreatingRoomStateWhenOnRoomCreatedEvent(RoomDetails details) {
        // The first seat is taken as the owner's own position. An empty seat list would throw
        // IndexOutOfBoundsException here.
        PlayerSeatPos myPlayerSeatPos = details.getPlayersSeatPos().get(0);
        long timeToWaitMS = details.getStartFriendMatchTimeout();
        view.onRoomCreated(myPlayerSeatPos, timeToWaitMS, true);
        setState(TicketLobbyState.INVITE_YOUR_FRIENDS_STATE);
    }

    private void fromWaitingPlayersWhenOnRoomStatusUpdateEvent(RoomDetails oldDetails, RoomDetails newDetails) {
        if(isRoomReady(oldDetails, newDetails)) {
            long timeToStartMatch = getRealCountdownToStartMatch(newDetails.getStartFriendMatchTimeout());
            // The new arrival is shown before the ready notice, for owner and guest alike.
            view.onPlayerEnter(oldDetails.getPlayersSeatPos(), newDetails.getPlayersSeatPos());
            if (oldDetails.isOwnerUser()) {
                view.onRoomReadyAsOwner(timeToStartMatch);
                // The owner moves to changing positions so that seat swaps and the start command
                // are accepted there, while the guest waits for the owner.
                setState(TicketLobbyState.CHANGING_POSITIONS_STATE);
                sendClientMatchReadyToStartEvent();
            } else {
                view.onRoomReadyAsGuest(timeToStartMatch);
                setState(TicketLobbyState.WAITING_OWNER_START_MATCH_STATE);
                sendClientMatchReadyToStartEvent();
            }
        }
        else {
            // Join and leave notices are only given for four-player games. In a two-player game a
            // partial update matches neither check and changes nothing.
            if(hasPlayerLeft(oldDetails, newDetails)) {
                view.onPlayerLeft(oldDetails.getPlayersSeatPos(), newDetails.getPlayersSeatPos());
                setState(TicketLobbyState.WAITING_PLAYERS_STATE);
            } else if(hasPlayerEntered(oldDetails, newDetails)) {
                view.onPlayerEnter(oldDetails.getPlayersSeatPos(), newDetails.getPlayersSeatPos());
                setState(TicketLobbyState.WAITING_PLAYERS_STATE);
            }
        }
    }

    /******************************************
     *
     * EVENT RECEIVER AUXILIARY METHODS
     *
     ******************************************/

    private boolean isSwapUpdate(RoomDetails oldDetails, RoomDetails newDetails) {
        // The required player count always comes from the old snapshot's game details, since the
        // update may not carry them.
        return oldDetails.getGameDetails().getNumberOfPlayers() == 4
                && oldDetails.getTotalPlayers() == 4
                && newDetails.getTotalPlayers() == 4;
    }

    private boolean isRoomNotReady(RoomDetails oldDetails, RoomDetails newDetails) {
        // The exact negation of isRoomReady, so it is true for both too few and too many players.
        return newDetails.getTotalPlayers() != oldDetails.getGameDetails().getNumberOfPlayers();
    }

    private boolean isRoomReady(RoomDetails oldDetails, RoomDetails newDetails) {
        return newDetails.getTotalPlayers() == oldDetails.getGameDetails().getNumberOfPlayers();
    }

    private boolean hasPlayerLeft(RoomDetails oldDetails, RoomDetails newDetails) {
        // Only totals are compared, so if one player leaves and another joins in the same update
        // (3 before, 3 after), neither this check nor hasPlayerEntered fires.
        return oldDetails.getGameDetails().getNumberOfPlayers() == 4
                && oldDetails.getTotalPlayers() > newDetails.getTotalPlayers();
    }

    private boolean hasPlayerEntered(RoomDetails oldDetails, RoomDetails newDetails) {
        return oldDetails.getGameDetails().getNumberOfPlayers() == 4
                && oldDetails.getTotalPlayers() < newDetails.getTotalPlayers();
    }

    private long getRealCountdownToStartMatch(long backendTime) {
        // Caps the backend countdown at the default: 90000 becomes 60000 and 45000 stays 45000.
        // Any value below the cap, including 0 or a negative number, passes through unchanged.
        return (backendTime >= DEFAULT_TIME_TO_START_MATCH) ? DEFAULT_TIME_TO_START_MATCH : backendTime;
    }
}
