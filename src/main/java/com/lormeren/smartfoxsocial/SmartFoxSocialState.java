/*
 * Holds session flags and pending work for a client across login and match setup. Callers record
 * what to do after login: accept an invitation, create a friend match or create a ticket match.
 * Several of those setters also replace the SmartFoxWrapper with a new one, which has an empty
 * command queue and no client. It also keeps the player-id-to-screen-name map for the current
 * room, raw events queued for later, and a lazily created ticket room state. clear resets the
 * login and match fields but keeps the ticket and create-match data.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.model.SFSFriendMatchData;
import com.lormeren.smartfoxsocial.model.SFSRoomStatus;
import com.lormeren.smartfoxsocial.model.SFSTicketRoomState;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatch;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatchTicket;
import com.lormeren.smartfoxsocial.model.commands.PlayerSeatPos;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import sfs2x.client.core.BaseEvent;

class SmartFoxSocialState {

    private boolean isLoginSuccess;
    /**
     * Null until a room name is set. hasReceivedConnectLobby reports true exactly when this is
     * non-null.
     */
    private String currentRoomName;
    private boolean matchCreator;
    private int matchSeatsCount;
    private boolean matchStarted;
    private boolean reconnectMatch;
    private boolean isTicketMatch;
    private boolean isValidTicketUser;
    private boolean shouldAcceptInvitationAfterLogin;
    private boolean shouldCreateFriendMatchAfterLogin;
    private SFSFriendMatchData acceptInvitationMatchData;
    private CreateFriendMatch createFriendMatchData;
    private CreateFriendMatchTicket createFriendMatchTicket;
    private boolean shouldCreateFriendMatchTicketAfterLogin;
    private boolean isTicketSubmit;
    private SFSTicketRoomState ticketRoomState;
    /**
     * Null until the first setter that builds a new wrapper runs. After that it is replaced by
     * each such setter, never reset.
     */
    private SmartFoxWrapper smartFoxWrapper;
    /**
     * Maps player id to screen name and is rebuilt as a whole by updatePlayersInRoom.
     */
    private HashMap<String, String> playersInRoom;
    /**
     * Kept in the order enqueueEvent received them, and clear does not empty it.
     */
    private LinkedList<BaseEvent> enqueuedEvents;

    /**
     * isTicketMatch, isValidTicketUser, the stored match data, ticketRoomState and smartFoxWrapper
     * keep their Java defaults of false or null.
     */
    SmartFoxSocialState() {
        isLoginSuccess = false;
        currentRoomName = null;
        matchCreator = false;
        matchSeatsCount = 0;
        matchStarted = false;
        reconnectMatch = false;
        shouldAcceptInvitationAfterLogin = false;
        shouldCreateFriendMatchAfterLogin = false;
        shouldCreateFriendMatchTicketAfterLogin = false;
        isTicketSubmit = false;
        playersInRoom = new HashMap<>();
        enqueuedEvents = new LinkedList<>();
    }

    public void updatePlayersInRoom(List<PlayerSeatPos> playersSeatPos) {
        // Replaces the whole map, and a player id that appears twice keeps the later screen name.
        // A null list throws NullPointerException after the map has already been cleared.
        playersInRoom.clear();

        for (int i = 0; i < playersSeatPos.size(); i++) {
            PlayerSeatPos playerSeatPos = playersSeatPos.get(i);
            playersInRoom.put(playerSeatPos.getPlayerId(), playerSeatPos.getScreenName());
        }
    }

    public String getPlayerNameById(String id) {
        // Returns null for an id that was not in the last seat list.
        return playersInRoom.get(id);
    }

    public boolean isTicketMatch() {
        return isTicketMatch;
    }

    public void setTicketMatch(boolean isTicketMatch) {
        this.isTicketMatch = isTicketMatch;
    }

    public boolean isValidTicketUser() {
        return isValidTicketUser;
    }

    public void setValidTicketUser(boolean validTicketUser) {
        isValidTicketUser = validTicketUser;
    }

    public String getCurrentRoomName() {
        return currentRoomName;
    }

    public void setCurrentRoomName(String currentRoomName) {
        this.currentRoomName = currentRoomName;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }

    public void setMatchSeatsCount(int matchSeatsCount) {
        this.matchSeatsCount = matchSeatsCount;
    }

    public void setMatchCreator(boolean matchCreator) {
        this.matchCreator = matchCreator;
    }

    public void saveRoomStatus(SFSRoomStatus roomStatus) {
        // getTicketRoomState creates the state on first use, so this call always has a non-null
        // target.
        getTicketRoomState().setRoomStatus(roomStatus);
    }

    public void saveFriendMatchData(SFSFriendMatchData friendMatchData) {
        getTicketRoomState().setFriendMatchData(friendMatchData);
    }

    public boolean shouldReconnectMatch() {
        return reconnectMatch;
    }

    public void setReconnectMatch(boolean reconnectMatch) {
        this.reconnectMatch = reconnectMatch;
        // The new wrapper replaces the old one, so commands queued there and its client reference
        // are lost. Callers holding the old wrapper must fetch it again with getSmartFoxWrapper.
        smartFoxWrapper = new SmartFoxWrapper();
    }

    public boolean shouldAcceptInvitationAfterLogin() {
        return shouldAcceptInvitationAfterLogin;
    }

    public void setShouldAcceptInvitationAfterLogin(boolean acceptInvitationAfterLogin,
                                                    SFSFriendMatchData acceptInvitationMatchData) {
        this.shouldAcceptInvitationAfterLogin = acceptInvitationAfterLogin;
        this.acceptInvitationMatchData = acceptInvitationMatchData;
        smartFoxWrapper = new SmartFoxWrapper();
    }

    public SFSFriendMatchData getAcceptInvitationMatchData() {
        return acceptInvitationMatchData;
    }

    public boolean shouldCreateFriendMatchAfterLogin() {
        return shouldCreateFriendMatchAfterLogin;
    }

    public boolean shouldCreateFriendMatchTicketAfterLogin() {
        return shouldCreateFriendMatchTicketAfterLogin;
    }

    public void setShouldCreateFriendMatchAfterLogin(boolean shouldCreateFriendMatchAfterLogin,
                                                     CreateFriendMatch createFriendMatchData) {
        this.shouldCreateFriendMatchAfterLogin = shouldCreateFriendMatchAfterLogin;
        this.createFriendMatchData = createFriendMatchData;
        smartFoxWrapper = new SmartFoxWrapper();
    }

    public void setShouldCreateFriendMatchTicketAfterLogin(boolean shouldCreateFriendMatchTicketAfterLogin) {
        // Unlike the two-argument form, this keeps the stored ticket data and the current wrapper.
        this.shouldCreateFriendMatchTicketAfterLogin = shouldCreateFriendMatchTicketAfterLogin;
    }

    public void setShouldCreateFriendMatchTicketAfterLogin(boolean shouldCreateFriendMatchTicketAfterLogin,
                                                     CreateFriendMatchTicket createFriendMatchTicket) {
        this.shouldCreateFriendMatchTicketAfterLogin = shouldCreateFriendMatchTicketAfterLogin;
        this.createFriendMatchTicket = createFriendMatchTicket;
        smartFoxWrapper = new SmartFoxWrapper();
    }

    public void setTicketSubmit(boolean isTicketSubmit) {
        this.isTicketSubmit = isTicketSubmit;
        smartFoxWrapper = new SmartFoxWrapper();
    }

    public boolean isTicketSubmit() {
        return isTicketSubmit;
    }

    public CreateFriendMatch getCreateFriendMatchData() {
        return createFriendMatchData;
    }

    public CreateFriendMatchTicket getCreateFriendMatchTicket() {
        return createFriendMatchTicket;
    }

    public SmartFoxWrapper getSmartFoxWrapper() {
        return smartFoxWrapper;
    }

    public boolean hasMatchStarted() {
        return matchStarted;
    }

    public void setMatchStarted(boolean matchStarted) {
        this.matchStarted = matchStarted;
    }

    public boolean hasReceivedConnectLobby() {
        return currentRoomName != null;
    }

    public boolean shouldSendStartMatch() {
        // A stored ticket request blocks the start whatever the flags say, and clear does not
        // remove it.
        if (createFriendMatchTicket != null) {
            return false;
        }

        // Only the match creator with at least two seats sends it. A creator with 1 seat gives
        // false, and with 2 seats gives true.
        return handleShouldSendStartMatch(matchCreator, matchSeatsCount);
    }

    /**
     * Leaves the ticket flags and data, the create-match flag and data, isTicketSubmit,
     * playersInRoom, enqueuedEvents, ticketRoomState and the wrapper as they are.
     */
    public void clear() {
        isLoginSuccess = false;
        currentRoomName = null;
        matchCreator = false;
        matchSeatsCount = 0;
        matchStarted = false;
        reconnectMatch = false;
        shouldAcceptInvitationAfterLogin = false;
        acceptInvitationMatchData = null;
    }

    /**
     * Created lazily and kept for the object's lifetime, since clear does not drop it.
     */
    SFSTicketRoomState getTicketRoomState() {
        if (ticketRoomState == null) {
            ticketRoomState = new SFSTicketRoomState();
        }
        return ticketRoomState;
    }

    public void enqueueEvent(BaseEvent baseEvent) {
        enqueuedEvents.add(baseEvent);
    }

    /**
     * Returns the live list, so callers that remove from it or clear it change this state's queue.
     */
    public LinkedList<BaseEvent> getEnqueuedEvents() {
        return enqueuedEvents;
    }

    private boolean handleShouldSendStartMatch(boolean creator, int seatsCount) {
        return creator && seatsCount >= 2;
    }

}
