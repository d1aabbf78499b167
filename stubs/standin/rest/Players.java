/*
 * Part of the stand-in for the game's REST back ends (plain, in memory): the players it knows.
 * A guest login makes a player (numeric id, guest id, nickname, avatar, game and web auth tokens)
 * and keeps it, so later calls with either token find it; a Facebook login does the same for a
 * Facebook id (named after the account), a Google login for an e-mail (named after its local
 * part). Nicknames follow the rules the game's nickname dialog applies (3 to 16 letters, digits,
 * '.' or '-') and are unique, ignoring case; a name taken at a first login gets "-2", "-3"...
 */
package standin.rest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Players {

	/** A player counts as online for this long after a login. */
	static final long ONLINE_WINDOW_MS = 30L * 60L * 1000L;
	static final String DEFAULT_AVATAR = "avatar_nophoto.png";

	static final class Player {
		final long id;
		final Long guestId;
		String advertisingId;
		String facebookId;
		String username;
		String avatar = DEFAULT_AVATAR;
		String authToken;
		String webAuthToken;
		long lastLogin;
		/** Spiad record: the JSON data string and its version (0 = nothing saved yet). */
		String spiadData;
		int spiadVersion;

		Player(long id, Long guestId) {
			this.id = id;
			this.guestId = guestId;
		}
	}

	private final Map<Long, Player> byId = new HashMap<>();
	private final Map<String, Player> byToken = new HashMap<>();
	private final Map<Long, Player> byGuestId = new HashMap<>();
	private final Map<String, Player> guestByAdvertisingId = new HashMap<>();
	private final Map<String, Player> byFacebookId = new HashMap<>();
	private final Map<String, Player> byGoogleEmail = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1001;
	private long nextGuestId = 500001;

	/**
	 * The guest with this guest id, else (no guest id sent) the guest last seen with this
	 * advertising id, else a new guest. Every login hands out fresh tokens; earlier ones stay valid.
	 */
	synchronized Player loginGuest(String advertisingId, Long guestId) {
		Player player = guestId != null ? byGuestId.get(guestId) : null;
		if (player == null && guestId == null && advertisingId != null) {
			player = guestByAdvertisingId.get(advertisingId);
		}
		if (player == null) {
			player = newPlayer(nextGuestId++, "Guest" + nextId);
			byGuestId.put(player.guestId, player);
		}
		if (advertisingId != null && !advertisingId.isEmpty()) {
			player.advertisingId = advertisingId;
			guestByAdvertisingId.put(advertisingId, player);
		}
		return signIn(player);
	}

	/** The player of this Facebook account, else a new one named after it; fresh tokens. */
	synchronized Player loginFacebook(String facebookId, String name) {
		Player player = byFacebookId.get(facebookId);
		if (player == null) {
			player = newPlayer(null, name == null ? "" : name);
			player.facebookId = facebookId;
			byFacebookId.put(facebookId, player);
		}
		return signIn(player);
	}

	/** The player of this Google account, else a new one named after its e-mail; fresh tokens. */
	synchronized Player loginGoogle(String email) {
		Player player = byGoogleEmail.get(email);
		if (player == null) {
			player = newPlayer(null, email.substring(0, Math.max(email.indexOf('@'), 0)));
			byGoogleEmail.put(email, player);
		}
		return signIn(player);
	}

	/** Gives the player this Facebook account; returns another player already holding it, else null. */
	synchronized Player attachFacebook(Player player, String facebookId) {
		Player holder = byFacebookId.get(facebookId);
		if (holder != null && holder != player) {
			return holder;
		}
		byFacebookId.remove(player.facebookId);
		player.facebookId = facebookId;
		byFacebookId.put(facebookId, player);
		return null;
	}

	private Player newPlayer(Long guestId, String name) {
		Player player = new Player(nextId++, guestId);
		player.username = freeName(name.isEmpty() ? "Player" + player.id : name);
		byId.put(player.id, player);
		return player;
	}

	/** Every login hands out fresh tokens; earlier ones stay valid. */
	private Player signIn(Player player) {
		player.authToken = newToken();
		player.webAuthToken = newToken();
		byToken.put(player.authToken, player);
		byToken.put(player.webAuthToken, player);
		player.lastLogin = System.currentTimeMillis();
		return player;
	}

	/** The player holding this game or web auth token, or null. */
	synchronized Player byToken(String token) {
		return token == null ? null : byToken.get(token);
	}

	/** The player of this token when it is also the given user id, else null. */
	synchronized Player byTokenAndId(String token, String userId) {
		Player player = byToken(token);
		return player != null && String.valueOf(player.id).equals(userId) ? player : null;
	}

	/** Why this nickname cannot be taken by the player, or null when it can. */
	synchronized String nicknameRefusal(Player player, String nickname) {
		if (nickname == null || nickname.isEmpty()) {
			return "The nickname is empty.";
		}
		if (nickname.length() < 3 || nickname.length() > 16) {
			return "The nickname must have 3 to 16 characters.";
		}
		for (int i = 0; i < nickname.length(); i++) {
			char c = nickname.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.' && c != '-') {
				return "The nickname may only have letters, digits, '.' and '-'.";
			}
		}
		return taken(player, nickname) ? "This nickname is already in use." : null;
	}

	private boolean taken(Player player, String nickname) {
		for (Player other : byId.values()) {
			if (other != player && other.username.equalsIgnoreCase(nickname)) {
				return true;
			}
		}
		return false;
	}

	/** Renames the player when the name is free and valid; returns the refusal otherwise. */
	synchronized String rename(Player player, String nickname) {
		String refusal = nicknameRefusal(player, nickname);
		if (refusal == null) {
			player.username = nickname;
		}
		return refusal;
	}

	/** Players seen logging in within the online window. */
	synchronized int online() {
		long since = System.currentTimeMillis() - ONLINE_WINDOW_MS;
		int count = 0;
		for (Player player : byId.values()) {
			if (player.lastLogin >= since) {
				count++;
			}
		}
		return count;
	}

	synchronized List<Player> all() {
		return new ArrayList<>(byId.values());
	}

	private String freeName(String name) {
		String candidate = name;
		for (int n = 2; taken(null, candidate); n++) {
			candidate = name + "-" + n;
		}
		return candidate;
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}
}
