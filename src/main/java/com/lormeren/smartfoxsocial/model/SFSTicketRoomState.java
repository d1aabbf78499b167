package com.lormeren.smartfoxsocial.model;

/**
 * What is known of the current ticket room: the room itself and its latest seat status.
 */
public class SFSTicketRoomState {

    private SFSRoomStatus roomStatus;
    private SFSFriendMatchData friendMatchData;

    public SFSTicketRoomState() {
    }

    public SFSRoomStatus getRoomStatus() {
        return roomStatus;
    }

    /**
     * Replaced by each new seat status, and null until the first one arrives.
     */
    public void setRoomStatus(SFSRoomStatus roomStatus) {
        this.roomStatus = roomStatus;
    }

    /**
     * Null until the ticket room is known.
     */
    public SFSFriendMatchData getFriendMatchData() {
        return friendMatchData;
    }

    public void setFriendMatchData(SFSFriendMatchData friendMatchData) {
        this.friendMatchData = friendMatchData;
    }
}
