package com.lormeren.smartfoxsocial.listeners;

/**
 * Connection and login outcomes of a SmartFoxSocial session. A failed login is reported by
 * onConnectionLoginFailed followed by onConnectionFailed.
 */
public interface SFSConnectionListener {

    void onConnectionLoginSuccess();

    void onConnectionLoginFailed();

    /**
     * This is also called right after onConnectionLoginFailed, so it does not only mean a
     * transport failure.
     */
    void onConnectionFailed();

    void onConnectionLost();

    void onReconnected();

    void onReconnectionFailed();
}
