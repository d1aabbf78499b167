/*
 * Owns one SmartFox client and drives its life cycle: connect records host and port and opens the
 * socket, login sends the credential payload, sendCommand wraps commands as extension requests,
 * and disconnect closes the session and can run a callback on the main thread. Client events go to
 * one SmartFoxEventHandler, rewired before each connect. A PingManager sends a "ping" command
 * after each idle interval, because every sendCommand resets it. When the connection drops while
 * remainConnected is set and disconnect was not called, a timer retries the last host and port
 * every five seconds, at most five times.
 */
package com.lormeren.smartfoxsocial;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lormeren.smartfoxsocial.logging.Logger;
import com.lormeren.smartfoxsocial.model.SmartFoxConfig;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;
import com.lormeren.smartfoxsocial.model.events.Event;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.LoginRequest;

class SmartFoxConnector {
    /**
     * Upper bound on the retry ticks of one reconnection schedule; hasTriedToReconnect compares
     * against it.
     */
    private static final int AUTO_RECONNECTION_TRIES = 5;
    /**
     * Both the first delay and the period of the reconnection timer, in milliseconds.
     */
    private static final long AUTO_RECONNECTION_DELAY = 5000;

    /**
     * Set by the owner; only when true does a lost connection start automatic reconnection.
     */
    private boolean remainConnected;
    /**
     * True from any disconnect call until the next connect that goes ahead; it blocks reconnection
     * after a lost connection and makes a running retry task cancel itself at its next tick.
     */
    private boolean disconnectedManually;
    /**
     * Host and port of the latest connect that went ahead; every retry reuses them.
     */
    private String lastUsedHost;
    private int lastUsedPort;

    /**
     * One timer shared by every reconnection schedule; its tasks run on the timer's own background
     * thread, not the main thread.
     */
    private Timer autoReconnectionTimer = new Timer();
    /**
     * Ticks used by the current reconnection schedule, reset to 0 whenever a schedule starts.
     */
    private int autoReconnectionTry;
    /**
     * Called from PingManager on the main looper; it sends a ping with no data and no room only
     * when fully connected, and that send itself resets the ping timer.
     */
    private PingManager.PingListener pingListener = new PingManager.PingListener() {
        @Override
        public void onPingTime() {
            log("onPingTime()");
            if (!isConnected() || isConnecting()) {
                log("onPingTime: not connected, returning...");
                return;
            }
            sendCommand("ping", null, null);
        }
    };

    private PingManager pingManager;
    private SmartFoxEventHandler eventHandler;
    private SmartFox sfxClient;

    public SmartFoxConnector(SmartFoxEventHandler eventHandler) {

        remainConnected = false;
        disconnectedManually = false;

        log("SmartFoxConnector: eventHandler %s", eventHandler);

        log("creating an instance of PingManager.");
        pingManager = new PingManager();
        pingManager.setPingListener(pingListener);

        log("creating a SmartFox client instance.");
        sfxClient = new SmartFox(false);
        sfxClient.setUseBlueBox(false);

        this.eventHandler = eventHandler;

        // Registered on eventHandler once, here; resetSmartFoxSetup only rewires the client, so
        // this listener is not added again on later connects.
        setConnectionLostListener();
        resetSmartFoxSetup();
    }

    /**
     * Reset SmartFox client events listeners for a fresh start (i.e.
     * disconnection and connection again). This keep these events nicely
     * grouped and avoids issues where some callbacks are executed more than
     * once because multiple event listeners were connected in multiple
     * moments.
     */
    public void resetSmartFoxSetup() {

        // Clearing first keeps each client event mapped to eventHandler exactly once, however
        // often this runs.
        sfxClient.removeAllEventListeners();

        // Default event handlers
        log("adding event listeners for eventHandler, CONNECTION, CONNECTION_LOST, LOGIN, LOGIN_ERROR, LOGOUT, EXTENSION_RESPONSE");
        sfxClient.addEventListener("connection", eventHandler);
        sfxClient.addEventListener("connectionLost", eventHandler);
        sfxClient.addEventListener("login", eventHandler);
        sfxClient.addEventListener("loginError", eventHandler);
        sfxClient.addEventListener("logout", eventHandler);
        sfxClient.addEventListener("extensionResponse", eventHandler);

    }

    public void setConnectionLostListener() {

        log("setConnectionLostListener()");

        // On a lost connection the ping timer stops first, so no ping fires while disconnected;
        // retries start only if the owner asked to remain connected and disconnect was not called.
        eventHandler.addEventListener("connectionLost",
                new SmartFoxEventListener() {
                    @Override
                    public void onEventReceived(String eventName, Event event) {

                        log("onEventReceived: eventName %s", eventName);
                        log("onEventReceived: remainConnected %s && !disconnectedManually %s",
                                remainConnected, !disconnectedManually);
                        if (pingManager != null) {
                            pingManager.stop();
                        }
                        if (remainConnected && !disconnectedManually) {
                            scheduleReconnection();
                        }

                    }
                });
    }

    /**
     * Starts the retry schedule directly, skipping the remainConnected check made on connection
     * loss, and reuses the last host and port.
     */
    public void reconnect() {
        scheduleReconnection();
    }

    private void scheduleReconnection() {
        log("UNIQUE ---- scheduleReconnection()");
        // Resetting the count gives each schedule five fresh tries.
        autoReconnectionTry = 0;
        // First tick after 5000 ms, then every 5000 ms: if nothing succeeds, connect attempts run
        // at about 5, 10, 15, 20 and 25 seconds, and the tick at 30 seconds cancels the task.
        autoReconnectionTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                log("UNIQUE ---- autoReconnectionTry: %s (MAX %s) ",
                        autoReconnectionTry, AUTO_RECONNECTION_TRIES);

                if (autoReconnectionTry < AUTO_RECONNECTION_TRIES) {
                    autoReconnectionTry++;

                    boolean connectioning = sfxClient.isConnecting();
                    log("UNIQUE ---- scheduleReconnection(): timer dispatch - disconnectedManually %s",
                            disconnectedManually);
                    log("UNIQUE ---- scheduleReconnection(): sfxClient.isConnecting() - %s",
                            connectioning);

                    // A tick that finds a connect still in progress uses up a try but neither
                    // connects nor cancels.
                    if (!connectioning) {
                        log("UNIQUE ---- scheduleReconnection(): sfxClient.isConnecting() - %s",
                                connectioning);
                        // A manual disconnect or an established connection ends the schedule at
                        // the first tick where the client is not connecting.
                        if (disconnectedManually || sfxClient.isConnected()) {
                            cancelTimer();
                        } else {
                            connectWithLastInfo();
                        }
                    }

                } else {
                    cancelTimer();
                }
            }

            private void cancelTimer() {
                log("UNIQUE ---- scheduleReconnection(): cancel scheduler");
                // Cancels only this TimerTask; the shared timer stays usable for later schedules.
                this.cancel();
            }
        }, AUTO_RECONNECTION_DELAY, AUTO_RECONNECTION_DELAY);
    }

    /**
     * True only after a schedule used all five tries; it stays false if the schedule stopped
     * early, and a new schedule resets it.
     */
    public boolean hasTriedToReconnect() {
        return autoReconnectionTry == AUTO_RECONNECTION_TRIES;
    }

    public boolean isConnectedToHost(String host) {
        // Exact string equality against the client's current IP value.
        boolean isConnectedToHost = sfxClient.getCurrentIp().equals(host);
        log("isConnectedToHost %s, connected %s", host, isConnectedToHost);
        return isConnectedToHost;
    }

    public boolean isConnected() {
        boolean connected = sfxClient.isConnected();
        log("isConnected %s", connected);
        return connected;
    }

    public boolean isConnecting() {
        boolean connecting = sfxClient.isConnecting();
        log("isConnecting %s", connecting);
        return connecting;
    }

    public void connect(final SmartFoxConfig config) {
        log("connect: config %s", config);
        // Does nothing while already connected or connecting, so a second call cannot replace the
        // host and port of a live session.
        if (!isConnected() && !isConnecting()) {
            // Listeners are rewired before connecting because getCleanClient may have removed them
            // all.
            resetSmartFoxSetup();
            // Clearing the manual flag re-enables automatic reconnection for this new session.
            disconnectedManually = false;
            lastUsedHost = config.getServerHost();
            lastUsedPort = config.getServerPort();
            log("connect: host %s, port %s", lastUsedHost, lastUsedPort);
            connectWithLastInfo();
        }
    }


	/** Reconnects to the server. */
	public void reconnect(final SmartFoxConfig config) {
        log("reconnect: config %s", config);
		// Connects only after the old session is closed; with no active session, disconnect posts
		// the callback straight away.
		disconnect(new Runnable() {

			@Override
			public void run() {
				// Runs on the main thread after the old client stopped reporting connected, so
				// connect's state check then finds no active session.
				connect(config);
			}
		});
	}

    private void connectWithLastInfo() {
        log("connectWithLastInfo, trying to connect with SmartFox client");
        // Used by connect and by each retry tick, so it always targets the latest recorded host
        // and port; on a retry it runs on the timer thread.
        sfxClient.connect(lastUsedHost, lastUsedPort);
    }

	/**
	 * Disconnects from the current server, if connected or connecting.
	 */
	public void disconnect() {
		disconnect(null);
	}

	/**
	 * Disconnects from the current server, if connected or connecting, and
	 * posts the callback on the main thread once the client is disconnected.
	 */
	void disconnect(final Runnable callback) {

        log("disconnect, setting disconnectedManually = true");

		// Set before the client closes, so the connectionLost event that follows schedules no
		// reconnection and a running retry task cancels at its next tick.
		disconnectedManually = true;

        log("disconnect: stopping ping");
		// Stopping pings first keeps a ping from going out during the close.
		pingManager.stop();

        // Both states are read once, so the branch and the log see the same values.
        final boolean isConnected = isConnected();
        final boolean isConnecting = isConnecting();
        log("disconnect: isConnected %s || isConnecting %s",
                isConnected, isConnecting);
		if (isConnected || isConnecting) {
            log("disconnect: calling SmartFox client disconnect");
			sfxClient.disconnect();

			log("disconnect: starting thread waiting for the sfxClient disconnection...");
			// A separate thread waits for the disconnection so the caller is not blocked; the
			// callback is then posted to the main looper.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Spins without sleeping until the client no longer reports connected; if it
					// was only connecting, the loop ends at once.
					while (sfxClient.isConnected()) { /* do nothing */}
					log("disconnect: sfxClient just disconnected...");
					if (callback != null) {
						log("disconnect: posting the callback in the main lopper handler...");
						new Handler(Looper.getMainLooper()).post(callback);
					} else {
						log("disconnect: no given callback, returning...");
					}
				}
			}).start();
		} else if (callback != null) {
			// With nothing to close the callback is still posted, not run inline, so it always
			// runs on the main thread after this call returns.
			new Handler(Looper.getMainLooper()).post(callback);
		}
	}

	/**
	 * Logs in to the current server with the given configuration.
	 *
	 * @param config
	 */
    public void login(SmartFoxConfig config) {
        log("login: config %s", config);

        // The cast requires config to be a SmartFoxConfigPriv; any other SmartFoxConfig makes this
        // throw ClassCastException.
        if (!((SmartFoxConfigPriv) config).isValidConfig()) {
            throw new SmartFoxSocialException(
                    "Invalid configuration, please review the values.");
        }

        // Login parameters for the zone: auth token, game name, an empty platform name, user id,
        // device type and client version.
        SFSObject sfso = new SFSObject();
        sfso.putUtfString("token", config.getAuthToken());
        sfso.putUtfString("gameName", config.getGameName());
        sfso.putUtfString("platformName", "");
        sfso.putUtfString("userId", config.getLogin());
        sfso.putUtfString("deviceType", config.getDeviceType());
        sfso.putUtfString("deviceClientVersion", config.getVersionName());

        String ticket = config.getTicket();
        // matchTicket is added only when a ticket is present; a null or empty ticket leaves the
        // key out.
        if (!TextUtils.isEmpty(ticket)) sfso.putUtfString("matchTicket", ticket);

        log("login: creating loginRequest");
        // User name, password and zone go in the request itself; every other value travels in the
        // parameter object.
        LoginRequest loginRequest = new LoginRequest(config.getUserName(), config.getPassword(),
                config.getZone(), sfso);

        log("login: sending loginRequest %s", loginRequest);
        sfxClient.send(loginRequest);

    }

    public void sendCommand(String commandName, ExtensionCommand data,
                            String roomName) {
        // Reset ping
        log(" >>>> SendCommand UNIQUE: commandName %s, data %s, roomName %s", commandName, data, roomName);
        // Every command, sent or dropped, pushes the next ping a full interval away, so pings only
        // go out on idle connections.
        pingManager.reset();

        if (isConnected()) {
            logToCrashlytics("sendCommand: sending command trough SmartFox client");
            // A null roomName sends the request with no room; otherwise the room is looked up by
            // name on the client.
            sfxClient.send(SmartFoxCommandProcessor.processCommand(commandName, data,
                    (roomName != null) ? sfxClient.getRoomByName(roomName)
                            : null));
        } else {
            // Commands issued while disconnected are dropped, not queued.
            logToCrashlytics("sendCommand: not connected, discarded, commandName %s",
                    commandName);
        }
    }

    public boolean remainConnected() {
        log("remainConnected %s", remainConnected);
        return remainConnected;
    }

    public void setRemainConnected(boolean remainConnected) {
        log("setReaminConnected %s", remainConnected);
        this.remainConnected = remainConnected;
    }

    public void configurePing(long pingIntervalInSeconds) {
        log("configurePing: pingIntervalInSeconds %s", pingIntervalInSeconds);
        // Seconds become milliseconds, so 30 gives 30000; 0 or a negative value makes PingManager
        // use its default interval, and the ping timer restarts either way.
        pingManager.setPingInterval(pingIntervalInSeconds * 1000);
    }

    public PingManager getPingManager() {
        return pingManager;
    }

    public SmartFox getCleanClient() {
        log("getCleanClient(), returning SmartFox client with no event listeners, so the application can use as it wants.");
        // Also removes the link to eventHandler, so events, lost-connection handling included,
        // stop reaching this connector until the next connect rewires them.
        sfxClient.removeAllEventListeners();
        return sfxClient;
    }

    public SmartFox getClient() {
        return sfxClient;
    }

    private void log(String message, Object... args) {
        Logger.log(getClass().getSimpleName(), message, args);
    }

    private void logToCrashlytics(String message, Object... args) {
        Logger.logToCrashlytics(getClass().getSimpleName(), message, args);
    }
}
