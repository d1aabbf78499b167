/*
 * Holds the tracker's current settings in one eagerly created shared instance: heartbeat period,
 * send interval, session timeout and operation mode. Fetched settings are copied in with
 * updateRemoteConfiguration. updateOpMode switches between the fetched mode and DONT_TRACK, so
 * tracking stays off until remote configuration is enabled.
 */
package com.galrelio.bi.mobile_tracker.utils;

public class RemoteConfigurationUtil {
    private int heartbeat = 120;
    private int minIntervalToSend = 10;
    private int sessionTimeout = 1800;
    /**
     * Effective mode read by the rest of the tracker; it starts at DONT_TRACK.
     */
    private TrackerOpMode operationMode = TrackerOpMode.DONT_TRACK;
    /**
     * Last fetched mode, applied only while getConfigurationFromRemote is true.
     */
    private TrackerOpMode remoteConfigurationMode = TrackerOpMode.TRACK_DONT_SEND;
    private boolean getConfigurationFromRemote = false;

    private static RemoteConfigurationUtil instance = new RemoteConfigurationUtil();

    public static RemoteConfigurationUtil getInstance() {
        return instance;
    }

    synchronized public void updateRemoteConfiguration(RemoteConfigurationUtil newConfig) {
        heartbeat = newConfig.heartbeat;
        minIntervalToSend = newConfig.minIntervalToSend;
        sessionTimeout = newConfig.sessionTimeout;
        // The incoming object's operationMode field carries the fetched mode. It is stored as the
        // pending remote mode rather than applied directly.
        remoteConfigurationMode = newConfig.operationMode;

        // Reapplying the current flag makes a new mode take effect at once when remote use is on,
        // and keeps DONT_TRACK when it is off.
        updateOpMode(getConfigurationFromRemote);
    }

    /**
     * With true, operationMode becomes remoteConfigurationMode (TRACK_DONT_SEND before any
     * update). With false, it is DONT_TRACK whatever was fetched.
     */
    public void updateOpMode(boolean newOpMode) {
        getConfigurationFromRemote = newOpMode;
        if (getConfigurationFromRemote) {
            operationMode = remoteConfigurationMode;
        }
        else {
            operationMode = TrackerOpMode.DONT_TRACK;
        }
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public int getMinIntervalToSend() {
        return minIntervalToSend;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public TrackerOpMode getOperationMode() {
        return operationMode;
    }

    @Override
    public String toString() {
        String output = "RemoteConfigurationUtil{";
        output +=  "heartbeat=" + heartbeat;
        output += ", minIntervalToSend=" + minIntervalToSend;
        output += ", sessionTimeout=" + sessionTimeout;
        output += ", operationMode=" + operationMode + "}";

        return output;
    }

    public enum TrackerOpMode {
        TRACK_AND_SEND,
        TRACK_DONT_SEND,
        DONT_TRACK,
        DEBUG
    }
}
