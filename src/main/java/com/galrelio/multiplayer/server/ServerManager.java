/*
 * Singleton that owns the SmartFox client for a match. It configures the client, connects on a
 * background thread, logs in once the connection event reports success, and routes each server
 * event to registered callbacks. Extension responses named in the match list are appended to
 * commandQueue rather than delivered, and callers drain them with getCommandOnQueue. End-game
 * commands are buffered in endGameCommandQueue until an end-game callback is set. Queue access is
 * synchronized on the enum instance, and a PingManager sends "ping" when its timer fires.
 */
package com.galrelio.multiplayer.server;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;
import com.lormeren.smartfoxsocial.model.SmartFoxConfig;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;
import com.lormeren.smartfoxsocial.model.commands.Player;
import com.lormeren.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.match.MatchConnectionData;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.multiplayer.commands.model.ConfigParametersData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public enum ServerManager implements IEventListener {

	/**
	 * Sole instance; every field below is shared by all callers.
	 */
	INSTANCE;

	/**
	 * Parses the JSON cmdData of player and configParameters commands.
	 */
	private static final Gson gson = new GsonBuilder().create();
	/**
	 * Zone passed with every LoginRequest.
	 */
	private static final String SMARTFOX_ZONE = "buracogame";

	/**
	 * Filled by setConnectionConfig; dispatch reuses these to build login parameters, and
	 * registerStartMatch copies them.
	 */
	private String login;
	private String authToken;
	private String gameName;
	private String password;
	private String currentRoomName;
	private String platform;
	private String host;
	private int port;
	private Context context;
	/**
	 * Sent as deviceClientVersion; keeps its previous value when the package lookup fails.
	 */
	private String versionName = "UNKNOWN";
	private IServerConnectionCallBack connectionCallBack;
	private IServerCommandCallBack endGameCommandCallback;
	private IServerCommandCallBack commandCallBack;

	private SmartFox smartFox;
	private boolean isServerConfigured = false;
	private PingManager pingManager = new PingManager();
	
	/**
	 * Match commands in arrival order; consumers take from the head.
	 */
	private ArrayList<BaseEvent> commandQueue = new ArrayList<>();
	private ArrayList<BaseEvent> endGameCommandQueue = new ArrayList<>();
	/**
	 * Extension command names that dispatch appends to commandQueue instead of handing to
	 * callbacks.
	 */
	private static ArrayList<String> commandsToBeQueued = new ArrayList<>();
	static {
		commandsToBeQueued.add("gameState");
		commandsToBeQueued.add("playerCards");
		commandsToBeQueued.add("matchProfiles");

		commandsToBeQueued.add("discard");
		commandsToBeQueued.add("drawStock");
		commandsToBeQueued.add("finishMatch");
		commandsToBeQueued.add("meld");
		commandsToBeQueued.add("pickupOpenDiscardPile");
		commandsToBeQueued.add("pickupClosedDiscardPile");
		commandsToBeQueued.add("potTaken");
		commandsToBeQueued.add("potToStock");
		commandsToBeQueued.add("turn");
		commandsToBeQueued.add("disconnectPlayerWithDelay");
	}

	/**
	 * These commands still reach the direct callbacks, and are additionally buffered for the
	 * end-game callback.
	 */
	private static ArrayList<String> endGameCommandsToBeEnqueued = new ArrayList<>();
	static {
		endGameCommandsToBeEnqueued.add("voteRematch");
		endGameCommandsToBeEnqueued.add("connectMatch");
		endGameCommandsToBeEnqueued.add("connectLobby");
		endGameCommandsToBeEnqueued.add("connectServer");
	}

	/**
	 * Sends "ping" with no data to the current room; the 3-argument overload resets the ping timer
	 * too.
	 */
	private PingManager.PingListener pingListener = new PingManager.PingListener() {
		@Override
		public void onPingTime() {
			sendCommand("ping", null, false);
		}
	};
	
	/**
	 * Builds a fresh client, dropping both queues, and registers this instance for six event
	 * types. Any previous client is replaced without being disconnected here.
	 */
	public void configureServer() {
		clearCommandQueue();
		clearEndGameCommandQueue();
		// Set before the client is created so Java name resolution prefers IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		this.smartFox = new SmartFox(true);
		this.smartFox.setUseBlueBox(false);
		this.smartFox.setDebug(false);
		this.smartFox.addEventListener("connection", this);
		this.smartFox.addEventListener("connectionLost", this);
		this.smartFox.addEventListener("login", this);
		this.smartFox.addEventListener("extensionResponse", this);
		this.smartFox.addEventListener("loginError", this);
		this.smartFox.addEventListener("logout", this);
		isServerConfigured = true;
		smartFox.setReconnectionSeconds(30);

		pingManager.setPingListener(pingListener);
	}

	/**
	 * Adopts an already-built client from the wrapper instead of creating one, and copies the
	 * wrapper's connection settings.
	 */
	public void configureServer(Context context, SmartFoxWrapper sfWrapper, PingManager pingManager){
		clearCommandQueue();
		clearEndGameCommandQueue();
		this.context = context;
		this.smartFox = sfWrapper.getSmartFoxClient();
		this.pingManager = pingManager;
		this.pingManager.setPingListener(pingListener);
		SmartFoxConfig config = sfWrapper.getConfig();
		setConnectionConfig(config.getServerHost(), config.getServerPort(), config.getLogin(), config.getPassword(), config.getAuthToken(), config.getPlatform(), config.getGameName());
		// Events the wrapper buffered are moved into commandQueue before this instance becomes the
		// listener, so they come before any event dispatched afterwards.
		handleWrappedCommands(sfWrapper);
		// Drops the wrapper's own listeners, so only this manager listens to the six events.
		smartFox.removeAllEventListeners();
		smartFox.addEventListener("connection", this);
		smartFox.addEventListener("connectionLost", this);
		smartFox.addEventListener("login", this);
		smartFox.addEventListener("loginError", this);
		smartFox.addEventListener("logout", this);
		smartFox.addEventListener("extensionResponse", this);
		isServerConfigured = true;
	}


	/**
	 * Always builds a new client through configureServer. The connect call runs on a new thread so
	 * the caller is not blocked; the login request itself is sent later from dispatch.
	 */
	public void connect(final Context context, final String host, final int port, final String login, final String password, final String authToken, final String platform,
			final String gameName) {
		
		this.configureServer();
		this.context = context;
		setConnectionConfig(host, port, login, password, authToken, platform, gameName);

		final SmartFox sfs = this.smartFox;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sfs.connect(host, port);
				} catch (IllegalArgumentException e) {
				}
			}
		};
		t.start();
		try {
			// On lookup failure, versionName stays at "UNKNOWN" or the value from an earlier
			// connect.
			this.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	private void setConnectionConfig(String host, int port, String login, String password, String authToken, String platform, String gameName){
		this.login = login;
		this.password = password;
		this.gameName = gameName;
		this.authToken = authToken;
		this.platform = platform;
		this.host = host;
		this.port = port;
	}

	/**
	 * Packs the current connection settings and stored context into MatchConnectionData for
	 * OnGoingMatchHandler.
	 */
	public void registerStartMatch(){
		MatchConnectionData data = new MatchConnectionData();
		data.setLogin(login);
		data.setPassword(password);
		data.setGameName(gameName);
		data.setAuthToken(authToken);
		data.setPlatform(platform);
		data.setHost(host);
		data.setPort(port);
		OnGoingMatchHandler.getInstance().startMatch(context, data);
	}


	/**
	 * Takes host, port, token, platform and game name from the game details, with an empty
	 * password.
	 */
	public void connect(final Context context, final GameInfoDetails gvd, final String login) {
		this.connect(context, gvd.getServerHost(), gvd.getServerPort(), login, "", gvd.getAuthToken(), gvd.getPlatform(), gvd.getGameName());
	}

	/**
	 * Clears both queues and closes the client only if one was configured. Exceptions are printed
	 * and ignored, and the ping timer is stopped either way.
	 */
	public void disconnect() {
		clearCommandQueue();
		clearEndGameCommandQueue();
		
		try {
			if (isServerConfigured) {
				this.smartFox.disconnect();
				this.smartFox.killConnection();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pingManager.stop();
	}

	/**
	 * Defaults: current room, with the ping timer reset.
	 */
	public boolean sendCommand(final String command, final String data){
		return sendCommand(command, data, false, true);
	}
	
	public boolean sendCommand(final String command, final String data, boolean useLobby) {
		return sendCommand(command, data, useLobby, true);
	}
	/**
	 * Sends nothing and returns false when not connected. Otherwise it prefixes the name with
	 * "game."; for example, "discard" becomes "game.discard", addressed to the room named
	 * currentRoomName, or "Lobby" when useLobby is set. cmdData is attached only for non-null
	 * data.
	 */
	public boolean sendCommand(final String command, final String data, boolean useLobby, boolean isSafeCommand) {
		Logger.log(ServerManager.class,String.format(" >>>> sendCommand: commandName %s, data %s", command, data));
		if(smartFox.isConnected()) {
			String protocol = "game." + command;
			SFSObject params = new SFSObject();
			if(data != null){
				params.putUtfString("cmdData", data);
			}
			Room room;
			if (useLobby) {
				room = smartFox.getRoomManager().getRoomByName("Lobby");
			} else {
				room = smartFox.getRoomManager().getRoomByName(currentRoomName);
			}

			ExtensionRequest request = new ExtensionRequest(protocol, params, room);
			smartFox.send(request);
			// isSafeCommand decides whether the ping timer is reset after sending.
			if (isSafeCommand)
				pingManager.reset();
			
			return true;
		}
		return false;
	}
	
	public void clearAllCommandQueue(){
		Logger.log(ServerManager.class, "clearAllCommandQueue()");
		clearCommandQueue();
		clearEndGameCommandQueue();
	}
	
	public synchronized void clearCommandQueue() {
		Logger.log(ServerManager.class, "clearCommandQueue()");
		if (commandQueue != null) {
			commandQueue.clear();
			Logger.log(ServerManager.class, "clearCommandQueue(): commandQueue has been cleared");
		} else {
			Logger.log(ServerManager.class, "clearCommandQueue(): commandQueue is null");
		}
	}
	
	public synchronized void clearEndGameCommandQueue(){
		Logger.log(ServerManager.class, "clearEndGameCommandQueue()");
		if (endGameCommandQueue != null) {
			endGameCommandQueue.clear();
			Logger.log(ServerManager.class, "clearEndGameCommandQueue(): endGameCommandQueue has been cleared");
		} else {
			Logger.log(ServerManager.class, "clearEndGameCommandQueue(): endGameCommandQueue is null");
		}
	}
	
	/**
	 * Removes connectLobby and connectMatch events only from the head, stopping at the first other
	 * command. For example, [connectLobby, connectMatch, voteRematch, connectLobby] becomes
	 * [voteRematch, connectLobby].
	 */
	public void clearMatchCommandsFromEndGameCommandQueue() {
		synchronized (this) {
			while (endGameCommandQueue.size() > 0) {
				if (endGameCommandQueue.get(0).getArguments().get("cmd").equals("connectLobby")) {
					endGameCommandQueue.remove(0);
					continue;
				}
				
				if (endGameCommandQueue.get(0).getArguments().get("cmd").equals("connectMatch")) {
					endGameCommandQueue.remove(0);
					continue;
				}			
				
				break;
			}
		}
	}
	
	/**
	 * Removes and returns the oldest queued event, or null when the queue is empty.
	 */
	public synchronized BaseEvent getCommandOnQueue() {
		BaseEvent event = null;
		if (commandQueue.isEmpty() == false) {
			event = commandQueue.remove(0);
			Logger.log(ServerManager.class, "Getting enqueued command: %s", event.getType());
		}
		return event;
	}

	public synchronized int getNumEventsOnQueue() {
		return commandQueue.size();
	}
	
	public boolean isConnected(){
		return smartFox!=null && this.smartFox.isConnected();
	}
	
	public synchronized boolean isCommandOnQueue() {
		return !commandQueue.isEmpty();
	}

	public String getCurrentRoomName() {
		return currentRoomName;
	}
	
	public void setCurrentRoomName(String currentRoomName) {
		this.currentRoomName = currentRoomName;
	}

	public IServerConnectionCallBack getConnectionCallBack() {
		return connectionCallBack;
	}
	
	/**
	 * Also clears commandCallBack, so at most one of the two is set after either setter.
	 */
	public void setConnectionCallBack(IServerConnectionCallBack connCallBack) {
		connectionCallBack = connCallBack;
		commandCallBack = null;
	}
	
	public IServerCommandCallBack getCommandCallBack() {
		return commandCallBack;
	}
	
	public void setCommandCallBack(IServerCommandCallBack comCallBack) {
		commandCallBack = comCallBack;
		connectionCallBack = null;
	}
	
	/**
	 * Immediately flushes buffered end-game events to the new callback under the instance lock;
	 * with null, nothing is flushed.
	 */
	public void setEndGameCommandCallback(IServerCommandCallBack callback) {
		endGameCommandCallback = callback;
		synchronized (this) {
			dequeueEndGameCommandQueue();			
		}
	}

	public void clearConnectionCallBack() {
		connectionCallBack = null;
	}
	public void clearCommandCallBack() {
		commandCallBack = null;
	}

	public void clearEndGameCommandCallback() {
		endGameCommandCallback = null;
	}

	public void clearCallBacks(){
		endGameCommandCallback = null;
		connectionCallBack = null;
		commandCallBack = null;
	}

	/**
	 * Does nothing when the wrapper has no events loader. Otherwise it queues the loaded events in
	 * order, then drains the wrapper's command queue. Only Player commands are processed, using
	 * their toString as JSON; other command types are dequeued and dropped.
	 */
	private void handleWrappedCommands(SmartFoxWrapper sfWrapper){
		SmartFoxWrapper.EnqueuedEventsLoader eventsLoader = sfWrapper.getEnqueuedEventsLoader();
		if(eventsLoader != null){
			for(BaseEvent event : eventsLoader.loadEnqueuedEvents()){
			    Logger.log(ServerManager.class, " <<<< enqueuedCommands: commandName %s, commandObject %s", (String)event.getArguments().get("cmd"),((SFSObject)event.getArguments().get("params")).getUtfString("cmdData"));
				synchronized (this) {
					commandQueue.add(event);
				}
			}
			ExtensionCommand command;
			while( (command = sfWrapper.dequeueCommand()) != null ) {
				if (command instanceof Player){
					Logger.log(ServerManager.class, " ---- processing Player command");
					processPlayerData(((Player)command).toString());
				}
			}
		}
	}
	
	@Override
	public void dispatch(BaseEvent obj) throws SFSException {
		if (obj.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {

			// Success triggers the login. The nick is login and platform joined by a dot; for
			// example, "abc" and "web" give "abc.web". The auth data travels in the parameters
			// object.
			if (obj.getArguments().get("success").equals(true)) {
				SFSObject obj2 = new SFSObject();
				obj2.putUtfString("token", this.authToken);
				obj2.putUtfString("gameName", gameName);
				obj2.putUtfString("platformName", platform);
				obj2.putUtfString("userId", login);
				obj2.putUtfString("deviceType", "mobAndroid");
				obj2.putUtfString("deviceClientVersion", versionName);

				String nick = login + "." + platform;
				
				LoginRequest request = new LoginRequest(nick, password, SMARTFOX_ZONE, obj2);

				smartFox.send(request);
			} else {
				
				// A failed connection is reported only to the connection callback.
				if (this.connectionCallBack != null)
					this.connectionCallBack.onConnectionFailed(obj);
			}

		} else if (obj.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
			if (this.connectionCallBack != null)
				this.connectionCallBack.onLogin(obj);
		} else if (obj.getType().equalsIgnoreCase(SFSEvent.LOGIN_ERROR)) {
			if (this.connectionCallBack != null)
				this.connectionCallBack.onLoginError(obj);
		} else if (obj.getType().equalsIgnoreCase(SFSEvent.CONNECTION_LOST)) {
			// Stops pinging and notifies both callbacks, whichever are set.
			pingManager.stop();
			if (this.connectionCallBack != null)
				this.connectionCallBack.onConnectionLost(obj);

			if (this.commandCallBack != null)
				this.commandCallBack.onConnectionLost(obj);
		} else if (obj.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {

			final String commandName = (String) obj.getArguments().get("cmd");

			final String commandObject = ((SFSObject) obj.getArguments().get("params")).getUtfString("cmdData");

			Logger.log(ServerManager.class, " <<<< commandReceived: commandName %s, commandObject %s", commandName, commandObject);

			// Consumed here to tune pinging and never forwarded to callbacks.
			if (commandName.equals("configParameters")) {

				configParameters(commandObject);
			} else if (commandsToBeQueued.contains(commandName)) {

				synchronized (this) {
					commandQueue.add(obj);
				}

				if (commandCallBack != null) {
					commandCallBack.onCommandReceivedOnQueue(obj);
				}

			} else {

				// Updates the player profile before any callback sees the command.
				if (commandName.equals("player"))
					processPlayerData(commandObject);

				if (this.connectionCallBack != null)
					this.connectionCallBack.onCommandReceived(obj);

				if (commandCallBack != null) {
					commandCallBack.onCommandReceived(obj);

				}
				
				// Runs for every non-queued command. Without an end-game callback, buffered
				// commands wait; otherwise they are flushed here, including this one.
				synchronized (this) {
					if (endGameCommandsToBeEnqueued.contains(commandName)) {
						endGameCommandQueue.add(obj);
					}
					
					dequeueEndGameCommandQueue();
				}

			}
		}

	}

	public void processPlayerData(String params) {
		PlayerData playerData = gson.fromJson(params, PlayerData.class);
		PlayerProfile.instance().loadFromPlayerData(context, playerData);
	}

	/**
	 * Delivers the head, then removes it. The size check guards against the callback clearing the
	 * queue; the lock is reentrant for the same thread. If the callback unsets itself mid-loop,
	 * the remaining events are removed without delivery.
	 */
	private void dequeueEndGameCommandQueue() {
		if (endGameCommandCallback != null) {
			while (endGameCommandQueue.size() > 0) {
				if (endGameCommandCallback != null) {
					endGameCommandCallback.onCommandReceived(endGameCommandQueue.get(0));
				}
				if (endGameCommandQueue.size() > 0) {
					endGameCommandQueue.remove(0);
				}
			}
		}
	}
	
	/**
	 * Converts seconds to milliseconds, so 15 becomes 15000. Zero is accepted, while a negative
	 * value leaves the interval and timer untouched.
	 */
	private void configParameters(final String params) {
		ConfigParametersData config = gson.fromJson(params, ConfigParametersData.class);

		if (config.getPingFrequencyInSeconds() >= 0) {
			Integer pingIntervalInSeconds = config.getPingFrequencyInSeconds();
			Integer pingIntervalInMilliseconds = pingIntervalInSeconds * 1000;

			pingManager.setPingInterval(pingIntervalInMilliseconds);
			pingManager.reset();
		}
	}

	/**
	 * Scans without removing anything, skipping events that have no arguments.
	 */
	public synchronized boolean hasFinishMatchEnqueued() {
		if (commandQueue != null) {
			for (int count = 0; count < commandQueue.size(); count++) {
				Map<String, Object> arguments = commandQueue.get(count).getArguments();

				if (null == arguments) {
					continue;
				}

				final String commandName = (String) arguments.get("cmd");

				if ("finishMatch".equals(commandName)) {
					return true;
				}
			}
		}

		return false;
	}

	public String getPlatform() {
		return platform;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public SmartFox getSmartFoxClient() {
		return smartFox;
	}

	/**
	 * Removes the first disconnectPlayerWithDelay event it finds. It returns immediately
	 * afterwards, so iteration never continues past the removal.
	 */
	public synchronized boolean isDisconnectPlayerWithDelayInQueue(){

		for(BaseEvent event : commandQueue){
			String commandName = (String)event.getArguments().get("cmd");
			if(commandName.equals("disconnectPlayerWithDelay")){
				commandQueue.remove(event);
				return true;
			}
		}
		return false;
	}
}
