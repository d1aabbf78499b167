package com.lormeren.smartfoxsocial.listeners;

import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;
import com.lormeren.smartfoxsocial.model.SFSFriendMatchData;
import com.lormeren.smartfoxsocial.model.SFSPlayersMessage;
import com.lormeren.smartfoxsocial.model.SFSRoomStatus;

/**
 * Progress of a friend match room: creation or entry, seat updates, chat, and the start of the
 * match, which hands over the connected client.
 */
public interface SFSFriendsMatchListener {

    void onShowFriendsMatch();

    void onNeedsReconnection();

    void onCancelFriendsMatch();

    void onCreateRoom(SFSFriendMatchData matchData);

    void onEnterRoom(SFSFriendMatchData matchData);

    /**
     * This is called for each matchSeatsPos. The status stands for the whole room and replaces the
     * previous one.
     */
    void onRoomStatusUpdate(SFSRoomStatus roomStatus);

    void onPlayersMessageReceived(SFSPlayersMessage playersMessage);

    /**
     * The room has no free seat left, as the FullTable command reports.
     */
    void onFullTable();

    /**
     * roomName is the room the match is played in.
     */
    void onMatchStarted(SmartFoxWrapper smartFoxWrapper, PingManager pingManager, String roomName);
}
