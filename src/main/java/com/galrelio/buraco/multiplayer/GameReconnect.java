/*
 * Wraps a SmartFoxSocial client to rejoin a match and passes the results to a
 * GameReconnectListener. The constructor builds a client without a config and attaches a
 * connection listener and a reconnect-match listener. If startReconnect throws, the client is
 * rebuilt from a config assembled from PlayerProfile and ServerManager, and the reconnect is tried
 * once more. When a match is rejoined, the new connection objects go to ServerManager before the
 * listener is told. Connection, login and loss failures reach the listener at most once per
 * instance.
 */
package com.galrelio.buraco.multiplayer;

import android.content.Context;

import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxSocial;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;
import com.lormeren.smartfoxsocial.listeners.SFSConnectionListener;
import com.lormeren.smartfoxsocial.listeners.SFSReconnectMatchListener;
import com.lormeren.smartfoxsocial.model.SmartFoxConfig;
import com.galrelio.buraco.multiplayer.listeners.GameReconnectListener;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;

public class GameReconnect {

    private SmartFoxSocial smartFoxSocial;
    private GameReconnectListener listener;

    /**
     * Set by dispatchConnectionFailed and never reset, even when the client is rebuilt, so each
     * instance reports failure at most once.
     */
    private boolean hasAlreadyFailed = false;

    public GameReconnect(Context context) {
        // Default client; the configured one is built only on the retry path in startReconnect.
        this.setupSmartFoxSocial(context, false);
    }

    private void setupSmartFoxSocial(Context context, boolean useConfig) {
        if (useConfig)
            this.smartFoxSocial = new SmartFoxSocial(this.getConfig(context));
        else
            this.smartFoxSocial = new SmartFoxSocial();

        // Listeners are attached to every new client, because setupSmartFoxSocial may replace the
        // current one.
        this.smartFoxSocial.addConnectionListener(getConnectionListener());
        this.smartFoxSocial.addReconnectMatchListener(getReconnectMatchListener(context));
    }

    private SFSConnectionListener getConnectionListener() {
        return new SFSConnectionListener() {

            @Override
            public void onConnectionLoginSuccess() {

            }

            @Override
            public void onConnectionLoginFailed() {
                // Login failure, connection failure and connection loss all map to the same single
                // listener call.
                dispatchConnectionFailed();
            }

            @Override
            public void onConnectionFailed() {
                dispatchConnectionFailed();
            }

            @Override
            public void onConnectionLost() {
                dispatchConnectionFailed();
            }

            @Override
            public void onReconnected() {

            }

            @Override
            public void onReconnectionFailed() {

            }
        };
    }

    private void dispatchConnectionFailed() {
        if (hasAlreadyFailed)
            return;

        hasAlreadyFailed = true;

        // With no listener set, the flag is still raised, so a listener set later never hears of
        // that failure.
        if (listener != null)
            listener.onConnectionFailed();
    }

    private SFSReconnectMatchListener getReconnectMatchListener(final Context context) {
        return new SFSReconnectMatchListener() {
            @Override
            public void onMatchReconnected(SmartFoxWrapper smartFoxWrapper, PingManager pingManager, String currentRoomName) {
                // Removes any callbacks left on ServerManager before it is reconfigured with the
                // rejoined client's wrapper and ping manager.
                ServerManager.INSTANCE.clearCallBacks();
                ServerManager.INSTANCE.setCurrentRoomName(currentRoomName);
                ServerManager.INSTANCE.configureServer(
                        context,
                        smartFoxWrapper,
                        pingManager);

                // The listener field is read when the event arrives, so setListener may be called
                // after construction.
                if (listener != null)
                    listener.onReconnectMatch();
            }

            @Override
            public void onMatchAlreadyFinished() {
                if (listener != null)
                    listener.onMatchAlreadyFinished();
            }
        };
    }

    public void setListener(GameReconnectListener listener) {
        this.listener = listener;
    }

    public void startReconnect(final Context context) {
        try {
            // Any exception triggers exactly one retry; an exception from the retry reaches the
            // caller. The first client is replaced without stop being called on it.
            this.smartFoxSocial.reconnectMatch();
        } catch (Exception e) {
            /* Retry with a new SmartFoxSocial built from an explicit config */
            this.setupSmartFoxSocial(context, true);
            this.smartFoxSocial.reconnectMatch();
        }
    }

    public void stopReconnect() {
        // Stops whichever client is current, which after a retry is the configured one.
        this.smartFoxSocial.stop();
    }

    public SmartFoxConfig getConfig(Context context) {
        SmartFoxConfig config = new SmartFoxConfig();
        config.setAuthToken(PlayerProfile.instance().getWebAuthToken(context));
        config.setDeviceType("mobAndroid");
        config.setLogin(PlayerProfile.instance().getPlatformUserId());
        config.setGameName("buraco");
        config.setPassword("");
        config.setZone("buracogame");
        config.setVersionName("1.0.0");
        // Host, port and platform are copied from ServerManager when this method is called.
        config.setServerHost(ServerManager.INSTANCE.getHost());
        config.setServerPort(ServerManager.INSTANCE.getPort());
        config.setPlatform(ServerManager.INSTANCE.getPlatform());

        return config;
    }
}
