/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.SmartFox and the classes beside it
 * under sfs2x.client and com.smartfoxserver.v2), which no registry serves. A small working client
 * with only the members the code calls: it really connects to host:port over a TCP socket, sends
 * the login and extension requests and dispatches the server's events to the listeners added for
 * their type. Events are dispatched on the client's own thread (not the main thread), as with the
 * real client. Not done here: BlueBox (HTTP tunnelling), the high-resilience reconnection that
 * setReconnectionSeconds turns on (a dropped connection is reported as connectionLost at once),
 * and room joins (rooms are known by name only, see getRoomByName).
 *
 * Wire format (what the stand-in game server speaks): UTF-8 text, one JSON object per line,
 * ended by "\n", in both directions; "t" names the message.
 *   client -> server
 *     {"t":"login","zone":"buracogame","user":"bob.GALRELIO","pass":"","params":{"token":"..",...}}
 *     {"t":"ext","cmd":"game.playNow","room":"Lobby","params":{"cmdData":"{\"playerId\":..}"}}
 *         room is left out when no room is given, params when the request has none
 *   server -> client
 *     {"t":"login","user":"bob.GALRELIO","params":{..}}        -> event "login" (user, data)
 *     {"t":"loginError","errorMessage":"..","errorCode":2}     -> event "loginError"
 *     {"t":"logout"}                                           -> event "logout"
 *     {"t":"ext","cmd":"connectLobby","params":{"cmdData":"{\"lobbyName\":\"Lobby\"}"}}
 *         -> event "extensionResponse" (cmd, params as SFSObject, room if "room" is given);
 *            the code reads every command's JSON from the params' "cmdData" string, so the
 *            server always sends params with cmdData (an empty "{}" when there is no data)
 *   Lines of another "t", or that are no JSON object, are skipped.
 * The client itself dispatches "connection" (success true once the socket is open, false with
 * errorMessage when it cannot be opened) and "connectionLost" (reason "manual" after
 * disconnect(), "unknown" when the server closes the socket or it breaks).
 * Values in params: strings, numbers (int, long or double as written), booleans, arrays and
 * nested objects (see SFSObject).
 */
package sfs2x.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.managers.IRoomManager;
import sfs2x.client.requests.BaseRequest;

public class SmartFox {

	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
	private final Map<String, Room> rooms = new ConcurrentHashMap<>();
	private final IRoomManager roomManager = new IRoomManager() {
		@Override
		public Room getRoomByName(String name) {
			return SmartFox.this.getRoomByName(name);
		}
	};

	private boolean debug;
	private boolean useBlueBox;
	private int reconnectionSeconds;

	private volatile Session session;
	private volatile Socket pendingSocket;
	private volatile boolean connecting;
	private volatile boolean connectAborted;
	private volatile String currentIp = "";

	public SmartFox(boolean debug) {
		this.debug = debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** Kept for the callers; the stand-in always speaks plain TCP. */
	public void setUseBlueBox(boolean useBlueBox) {
		this.useBlueBox = useBlueBox;
	}

	/** Kept for the callers; the stand-in does not resume dropped sessions. */
	public void setReconnectionSeconds(int seconds) {
		this.reconnectionSeconds = seconds;
	}

	public void addEventListener(String eventType, IEventListener listener) {
		List<IEventListener> list = listeners.get(eventType);
		if (list == null) {
			list = new CopyOnWriteArrayList<>();
			listeners.put(eventType, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public void removeAllEventListeners() {
		listeners.clear();
	}

	/**
	 * Opens the connection on the client's thread and returns at once; the outcome comes as a
	 * "connection" event. Ignored while connected or connecting.
	 */
	public void connect(final String host, final int port) {
		if (host == null || host.isEmpty()) {
			throw new IllegalArgumentException("Invalid connection host: " + host);
		}
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("Invalid connection port: " + port);
		}
		synchronized (this) {
			if (isConnected() || connecting) {
				debug("connect ignored: already connected or connecting");
				return;
			}
			connecting = true;
			connectAborted = false;
			currentIp = host;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = new Socket();
				pendingSocket = socket;
				Session opened;
				try {
					socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
					socket.setTcpNoDelay(true);
					opened = new Session(socket);
				} catch (IOException e) {
					closeQuietly(socket);
					pendingSocket = null;
					connecting = false;
					if (!connectAborted) {
						Map<String, Object> args = new HashMap<>();
						args.put("success", Boolean.FALSE);
						args.put("errorMessage", String.valueOf(e.getMessage()));
						dispatchEvent(SFSEvent.CONNECTION, args);
					}
					return;
				}
				synchronized (SmartFox.this) {
					pendingSocket = null;
					connecting = false;
					if (connectAborted) {
						closeQuietly(socket);
						return;
					}
					session = opened;
				}
				Map<String, Object> args = new HashMap<>();
				args.put("success", Boolean.TRUE);
				dispatchEvent(SFSEvent.CONNECTION, args);
				opened.readLoop();
			}
		}, "SmartFox-" + host + ":" + port);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Closes the connection: requests already sent are written first, later ones are dropped, and
	 * once the socket is closed isConnected turns false and a "connectionLost" event with reason
	 * "manual" follows (so, as with the real client, isConnected may stay true for a moment after
	 * this returns). A pending connect is dropped without an event.
	 */
	public void disconnect() {
		synchronized (this) {
			if (connecting) {
				connectAborted = true;
				closeQuietly(pendingSocket);
			}
		}
		Session current = session;
		if (current != null) {
			current.close(true);
		}
	}

	/** Breaks the socket at once, as a network failure would ("connectionLost", reason "unknown"). */
	public void killConnection() {
		Session current = session;
		if (current != null && current.alive) {
			closeQuietly(current.socket);
		}
	}

	public boolean isConnected() {
		Session current = session;
		return current != null && current.alive;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The host of the current (or last) connection, as it was given to connect. */
	public String getCurrentIp() {
		return currentIp;
	}

	/** Writes the request to the server; dropped when not connected. */
	public void send(BaseRequest request) {
		Session current = session;
		if (current == null || !current.open) {
			debug("send dropped, not connected: " + request);
			return;
		}
		current.write(request.toJson().toString());
	}

	public IRoomManager getRoomManager() {
		return roomManager;
	}

	/**
	 * The room of that name (made on first use, as rooms are known by name only), or null for a
	 * null name.
	 */
	public Room getRoomByName(String name) {
		if (name == null) {
			return null;
		}
		Room room = rooms.get(name);
		if (room == null) {
			room = new Room(name);
			rooms.put(name, room);
		}
		return room;
	}

	private void dispatchEvent(String type, Map<String, Object> arguments) {
		List<IEventListener> list = listeners.get(type);
		if (list == null) {
			return;
		}
		BaseEvent event = new BaseEvent(type, arguments);
		for (IEventListener listener : list) {
			try {
				listener.dispatch(event);
			} catch (Exception e) {
				System.err.println("SmartFox: listener failed on " + type + ": " + e);
				e.printStackTrace();
			}
		}
	}

	/** Dispatches the event of one server line; lines the client does not know are skipped. */
	private void dispatchLine(String line) {
		JsonObject json;
		try {
			JsonElement element = JsonParser.parseString(line);
			if (!element.isJsonObject()) {
				return;
			}
			json = element.getAsJsonObject();
		} catch (RuntimeException e) {
			debug("skipped line: " + line);
			return;
		}
		String t = json.has("t") ? json.get("t").getAsString() : "";
		Map<String, Object> args = new HashMap<>();
		switch (t) {
			case "login":
				args.put("user", json.has("user") ? json.get("user").getAsString() : null);
				args.put("data", json.has("params") && json.get("params").isJsonObject()
						? SFSObject.fromJson(json.getAsJsonObject("params")) : new SFSObject());
				dispatchEvent(SFSEvent.LOGIN, args);
				break;
			case "loginError":
				args.put("errorMessage", json.has("errorMessage") ? json.get("errorMessage").getAsString() : "");
				args.put("errorCode", json.has("errorCode") ? json.get("errorCode").getAsInt() : 0);
				dispatchEvent(SFSEvent.LOGIN_ERROR, args);
				break;
			case "logout":
				dispatchEvent(SFSEvent.LOGOUT, args);
				break;
			case "ext":
				args.put("cmd", json.has("cmd") ? json.get("cmd").getAsString() : null);
				args.put("params", json.has("params") && json.get("params").isJsonObject()
						? SFSObject.fromJson(json.getAsJsonObject("params")) : null);
				if (json.has("room") && !json.get("room").isJsonNull()) {
					args.put("room", getRoomByName(json.get("room").getAsString()));
				}
				dispatchEvent(SFSEvent.EXTENSION_RESPONSE, args);
				break;
			default:
				debug("skipped line: " + line);
		}
	}

	private void debug(String message) {
		if (debug) {
			System.out.println("SmartFox: " + message);
		}
	}

	private static void closeQuietly(Socket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** One open connection: its socket, its writer thread and its reading loop. */
	private class Session {
		final Socket socket;
		final OutputStream out;
		final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "SmartFox-writer");
			thread.setDaemon(true);
			return thread;
		});
		/** Takes requests until close or the end of the connection. */
		volatile boolean open = true;
		/** Connected until the socket is closed and the reading loop ends. */
		volatile boolean alive = true;
		volatile boolean manual;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void write(final String line) {
			debug("out: " + line);
			try {
				writer.execute(new Runnable() {
					@Override
					public void run() {
						try {
							out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
							out.flush();
						} catch (IOException e) {
							closeQuietly(socket);
						}
					}
				});
			} catch (RuntimeException e) {
				debug("send dropped, connection closing: " + line);
			}
		}

		/** Marks the session closed at once; the socket closes after the writes already queued. */
		void close(boolean byClient) {
			synchronized (this) {
				if (!open) {
					return;
				}
				manual = byClient;
				open = false;
			}
			writer.execute(new Runnable() {
				@Override
				public void run() {
					closeQuietly(socket);
				}
			});
			writer.shutdown();
		}

		void readLoop() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					if (!open) {
						break;
					}
					debug("in: " + line);
					dispatchLine(line);
				}
			} catch (IOException e) {
				debug("read ended: " + e);
			}
			synchronized (this) {
				if (open) {
					open = false;
					writer.shutdown();
				}
			}
			closeQuietly(socket);
			alive = false;
			Map<String, Object> args = new HashMap<>();
			args.put("reason", manual ? "manual" : "unknown");
			dispatchEvent(SFSEvent.CONNECTION_LOST, args);
		}
	}
}
