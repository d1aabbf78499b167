/*
 * Holds the state of one ticket room: ticket, start timeout, game details, seat list and either an
 * owner or a guest. merge folds a partial update into this object and copies only the fields the
 * update really carries, so repeated updates build up a complete picture. getGameDetails creates
 * its object on first use. Code that reads that value through the getter never sees null, while
 * the seat list may still be null.
 */
package com.lormeren.social.v2.mvp.model.pojo;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * RoomDetails is a class that holds room data such as
 * <p/>
 * - MatchTicket
 * - StartFriendMatchTimeout
 * - GameDetails (such as game type and number of players)
 * - PlayersSeatPos (list of players and their seat positions)
 */
public class RoomDetails {

    /**
     * May be null in the field, but getGameDetails creates an empty instance on first call. Read
     * it through the getter, as merge does.
     */
    private GameDetails gameDetails;
    private List<PlayerSeatPos> playersSeatPos;

    /**
     * -1 means no timeout has been received yet. merge copies only values above 0, so once a
     * positive timeout is stored, a later merge cannot reset it to 0 or -1.
     */
    private long startFriendMatchTimeout = -1;

    /* Ticket String id */
    private String matchTicket;

    public GameDetails getGameDetails() {
        if (gameDetails == null) {
            gameDetails = new GameDetails();
        }
        return gameDetails;
    }

    public void setGameDetails(GameDetails gameDetails) {
        this.gameDetails = gameDetails;
    }

    public List<PlayerSeatPos> getPlayersSeatPos() {
        return playersSeatPos;
    }

    public void setPlayersSeatPos(List<PlayerSeatPos> playersSeatPos) {
        this.playersSeatPos = playersSeatPos;
    }

    public String getMatchTicket() {
        return matchTicket;
    }

    public void setMatchTicket(String matchTicket) {

        this.matchTicket = matchTicket;
    }

    public long getStartFriendMatchTimeout() {
        return startFriendMatchTimeout;
    }

    public void setStartFriendMatchTimeout(long startFriendMatchTimeout) {
        this.startFriendMatchTimeout = startFriendMatchTimeout;
    }

    /**
     * True only while an owner is set. merge clears the owner whenever an update brings a guest.
     */
    public boolean isOwnerUser() {
        return owner != null;
    }

    /**
     * Counts the entries in the seat list, not the configured numberOfPlayers. This needs
     * setPlayersSeatPos to have been called first: the list starts null, and size() on it would
     * throw a NullPointerException.
     */
    public int getTotalPlayers() {
        return getPlayersSeatPos().size();
    }

    public OwnerUser getOwner() {
        return owner;
    }

    public void setOwner(OwnerUser owner) {
        this.owner = owner;
    }

    public GuestUser getGuest() {
        return guest;
    }

    public void setGuest(GuestUser guest) {
        this.guest = guest;
    }

    /**
     * These setters do not keep the owner and guest exclusive, but merge does: bringing in one
     * clears the other.
     */
    private OwnerUser owner;
    private GuestUser guest;

    /**
     * Each field is overwritten only when the update holds a usable value. That means a non-empty
     * ticket, a non-null seat list, a timeout above 0, a non-empty game type, a player count of
     * exactly 2 or 4, and a non-null labels map. For example, an update with numberOfPlayers 3
     * leaves the current count unchanged.
     */
    public void merge(RoomDetails roomDetails) {
        String ticket = roomDetails.getMatchTicket();
        if (!TextUtils.isEmpty(ticket)) {
            setMatchTicket(ticket);
        }

        List<PlayerSeatPos> list = roomDetails.getPlayersSeatPos();
        if (list != null) {
            setPlayersSeatPos(list);
        }

        long startFriendMatchTimeout = roomDetails.getStartFriendMatchTimeout();
        if (startFriendMatchTimeout > 0) {
            setStartFriendMatchTimeout(startFriendMatchTimeout);
        }

        // Calling the getter on the update creates an empty GameDetails there if it had none. Its
        // null type and 0 players are then skipped by the checks below.
        GameDetails details = roomDetails.getGameDetails();
        String gameType = details.getGameType();
        if (!TextUtils.isEmpty(gameType)) {
            getGameDetails().setGameType(gameType);
        }

        int totalPlayers = details.getNumberOfPlayers();
        if (totalPlayers == 2 || totalPlayers == 4) {
            getGameDetails().setNumberOfPlayers(totalPlayers);
        }

        HashMap<String, String> typeLabelsMap = details.getGameTypeLabelsMap();
        if (typeLabelsMap != null) {
            getGameDetails().setGameTypeLabelsMap(typeLabelsMap);
        }

        // If an update carries both an owner and a guest, the guest branch runs last. The room
        // ends with that guest and no owner.
        OwnerUser owner = roomDetails.getOwner();
        if (owner != null) {
            setOwner(owner);
            setGuest(null);
        }

        GuestUser guest = roomDetails.getGuest();
        if (guest != null) {
            setGuest(guest);
            setOwner(null);
        }

    }

    /**
     * Prints only the ticket and the timeout. Game details, seats, owner and guest are left out.
     */
    @Override
    public String toString() {
        return "RoomDetails{" +
                ", matchTicket='" + matchTicket + '\'' +
                ", startFriendMatchTimeout=" + startFriendMatchTimeout +
                '}';
    }

    /**
     * True when the seat list exists and its size equals numberOfPlayers. With 4 players and 4
     * seats the result is true. With no count set, numberOfPlayers is 0, so an empty but non-null
     * list also counts as complete.
     */
    public boolean hasAllTablePositionsCompleted() {
        return playersSeatPos != null && playersSeatPos.size() == getGameDetails().getNumberOfPlayers();
    }
}
