/*
 * Singleton that remembers an active match's connection data and, on a later start, logs back into
 * the server to rejoin that match. startMatch saves the data, and endMatch deletes it.
 * tryReconnectMatch reads the data, arms a 30-second timeout, installs callbacks on ServerManager
 * and connects. The connection callback forwards commands and connection loss to a command
 * callback, which ends the attempt on connectMatch (success), on a terminal command (failure,
 * saved data dropped) or on loss. Each outcome except the timeout calls clear, which cancels the
 * timer and drops the callbacks and queued commands.
 */
package com.galrelio.buraco.match;

import android.content.Context;
import android.util.Log;

import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.smartfoxsocial.model.commands.ConnectMatch;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

public class OnGoingMatchHandler {
    private final static String TAG = "OnGoingMatchHandler";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OnGoingMatchHandler instance;

    private static final long CONNECTION_TIMEOUT = 30 * 1000; // 30 seconds

    private GameStateJson jSonConverter = new GameStateJson();
    /**
     * Replaced on each attempt by startConnectionTimeout, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer timeoutTimer = new Timer();

    public static OnGoingMatchHandler getInstance() {
        if (instance == null) {
            instance = new OnGoingMatchHandler();
        }

        return instance;
    }

    public void startMatch(final Context context, MatchConnectionData matchConnectionData) {
        Log.d(TAG, "startMatch()");
        // Overwrites any previously saved match, so only one match can be resumed.
        MatchConnectionDataSave.save(context, matchConnectionData);
    }

    public void endMatch(final Context context) {
        Log.d(TAG, "endMatch()");
        MatchConnectionDataSave.clear(context);
    }

    /**
     * Also deletes the saved file if it is unreadable or incomplete.
     */
    public boolean hasOnGoingMatch(final Context context) {
        return MatchConnectionDataSave.hasSavedData(context);
    }

    public void tryReconnectMatch(final Context context, final IOnGoingMatchReconnection listener) {
        Log.d(TAG, "tryReconnectMatch()");

        // Null if the file is missing or corrupt; in that case the file has already been deleted.
        MatchConnectionData connectionData = MatchConnectionDataSave.getSavedData(context);
        if (connectionData != null) {
            // If no outcome cancels the timer within 30 seconds, this task drops the callbacks,
            // disconnects and reports onConnectionLost, while the saved data is kept.
            startConnectionTimeout(new TimerTask() {
                @Override
                public void run() {
                    //Clean callbacks
                    ServerManager.INSTANCE.clearCallBacks();
                    ServerManager.INSTANCE.disconnect();

                    listener.onConnectionLost();
                }
            });

            // Callbacks must be in place before connect, or early events would be missed. Only
            // one callback is active in ServerManager (setting one clears the other), so the
            // connection callback hands the commands on to the command callback.
            ServerManager.INSTANCE.setConnectionCallBack(getConnectionCallBack(listener, getCommandCallBack(context, listener)));

            Log.d(TAG, "Connecting...");
            // The call returns before the outcome is known; the result arrives later through the
            // callbacks installed above.
            ServerManager.INSTANCE.connect(
                    context,
                    connectionData.getHost(),
                    connectionData.getPort(),
                    connectionData.getLogin(),
                    connectionData.getPassword(),
                    connectionData.getAuthToken(),
                    connectionData.getPlatform(),
                    connectionData.getGameName()
            );
        } else {
            // Without saved data the listener fails at once and no timer or callback is set up.
            listener.onFailed("It doesn't have a saved MatchConnectionData.");
        }
    }

    private IServerConnectionCallBack getConnectionCallBack(final IOnGoingMatchReconnection listener, final IServerCommandCallBack commandCallBack) {
        return new IServerConnectionCallBack() {
            @Override
            public void onConnectionFailed(BaseEvent event) {
                // The saved data is kept here, so a later attempt can try the same match again.
                clear();
                listener.onFailed("Connection has failed.");
            }

            @Override
            public void onLogin(BaseEvent event) {
                // A successful login does not end the attempt; the server still has to send
                // connectMatch.
                Log.d(TAG, "onLogin() - " + event.getType());
            }

            @Override
            public void onLoginError(BaseEvent event) {
                clear();
                listener.onFailed("Failed to reconnect due login error.");
            }

            @Override
            public void onCommandReceived(BaseEvent event) {
                Log.d(TAG, "onCommandReceived() - " + event.getType());
                commandCallBack.onCommandReceived(event);
            }

            @Override
            public void onConnectionLost(BaseEvent event) {
                commandCallBack.onConnectionLost(event);
            }
        };
    }

    private IServerCommandCallBack getCommandCallBack(
            final Context context,
            final IOnGoingMatchReconnection listener) {

        return new IServerCommandCallBack() {
            @Override
            public void onCommandReceived(BaseEvent event) {
                // Expects params to be an SFSObject holding the cmdData string; every branch below
                // reads its payload from it.
                Object cmd = event.getArguments().get("cmd");
                SFSObject params = (SFSObject) event.getArguments().get("params");
                String cmdData = params.getUtfString("cmdData");

                String logText = "onCommandReceived: " + cmd;
                Log.d(TAG, logText);

                // connectMatch signals success: the timer and callbacks are cleared first, then
                // the room name is stored and the listener is told.
                if (cmd.equals("connectMatch")) {
                    clear();
                    connectMatchCommandReceived(cmdData);
                    listener.onSuccess();

                } else if (cmd.equals("player")) {
                    // player and profile commands only refresh the local profile and leave the
                    // attempt and its timeout running.
                    PlayerData serverPlayer = (PlayerData) jSonConverter.fromJson(cmdData, PlayerData.class);
                    PlayerProfile.instance().loadFromPlayerData(context, serverPlayer);

                } else if (cmd.equals("profile")) {
                    ProfileData profile = (ProfileData) jSonConverter.fromJson(cmdData, ProfileData.class);
                    PlayerProfile.instance().loadFromProfile(context, profile);

                } else if (cmd.equals("cancelOpenToStart") || cmd.equals("gameInfo") || cmd.equals("error")) {
                    MatchConnectionDataSave.clear(context);
                    clear();
                    listener.onFailed(logText);
                }
            }

            @Override
            public void onCommandReceivedOnQueue(BaseEvent event) {
                Log.d(TAG, "onCommandReceivedOnQueue() - " + event.getType());
            }

            @Override
            public void onConnectionLost(BaseEvent event) {
                Log.d(TAG, "onConnectionLost() - " + event.getType());
                clear();
                listener.onConnectionLost();
            }
        };
    }

    /**
     * Cancels the previous timer first, so at most one timeout is pending per handler; exceptions
     * from scheduling are only logged.
     */
    private void startConnectionTimeout(final TimerTask timerTask) {
        try {
            if (timeoutTimer != null)
                timeoutTimer.cancel();

            timeoutTimer = new Timer();
            timeoutTimer.schedule(timerTask, CONNECTION_TIMEOUT);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void connectMatchCommandReceived(String cmdData) {
        // Parses the JSON payload so that the match room name can be stored on ServerManager.
        ConnectMatch connectMatch = (ConnectMatch) jSonConverter.fromJson(cmdData, ConnectMatch.class);
        ServerManager.INSTANCE.setCurrentRoomName(connectMatch.getMatchRoomName());

        // Set before the listener's onSuccess runs.
        BuracoGameManager.gameMode = 2;
    }

    private void clear() {
        // The reconnection attempt is over, so the pending timeout must not fire
        if (timeoutTimer != null)
            timeoutTimer.cancel();

        // Removes both callbacks and any queued commands, so no event from this attempt reaches
        // the listener afterwards.
        ServerManager.INSTANCE.clearCallBacks();
        ServerManager.INSTANCE.clearAllCommandQueue();
    }
}
