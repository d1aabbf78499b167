/*
 * Reports how an attempt to rejoin an unfinished match ended.
 */
package com.galrelio.buraco.match;

public interface IOnGoingMatchReconnection {
    void onSuccess();
    void onFailed(String reason);
    void onConnectionLost();
}
