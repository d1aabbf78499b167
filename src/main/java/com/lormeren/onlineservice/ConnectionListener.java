package com.lormeren.onlineservice;

/**
 * Interface that should be defined when the user wants to be notified of connection events.
 *
 */
interface ConnectionListener {
    /**
     * Method that will notify when we connect.
     *
     * @param success if it connected successfully.
     * @param cause exception, in case of error
     */
    void onConnect(boolean success, Throwable cause);

    /**
     * Method that will be called if connection is lost. (not explicitly disconnected)
     */
    void onConnectionLost();
}
