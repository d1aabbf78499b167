package com.lormeren.smartfoxsocial.listeners;

import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;

/**
 * Outcome of a match reconnection: the match is resumed with the connected client, or it has
 * already finished.
 */
public interface SFSReconnectMatchListener {

    void onMatchReconnected(SmartFoxWrapper smartFoxWrapper, PingManager pingManager, String roomName);

    /**
     * No client is passed here, since there is no match left to resume.
     */
    void onMatchAlreadyFinished();
}
