/*
 * Names the connection, reconnection and login outcomes a session can report.
 */
package com.lormeren.smartfoxsocial;

public enum ConnectionEvent {
    RECONNECTION_SUCCESS,
    RECONNECTION_FAILED,
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    CONN_FAILED,
    CONN_LOST
}
