/*
 * Part of the plain stand-in for the game's SmartFoxServer 2X extension: one table, first a friend
 * room (seats, robots, start) when it has a ticket, then the match. It deals and passes turns; it
 * does not rebuild the game's rules: no meld, pickup or going-out rule is checked, only that the
 * cards named are the player's.
 *
 * Deal: two 52-card decks without jokers (deckId 0|1, value ace 1 ... king 13, suit hearts 1,
 * spades 2, diamonds 3, clubs 4, as the code's CardValue and Suit), 11 cards a player, two pots of
 * 11, one card on the discard pile, the rest is the stock (its first card is the top). Seats are
 * tablePos 0..n-1, team = tablePos % 2; seat 0 plays first. Each player gets connectMatch,
 * matchProfiles, gameState, playerCards and turn{playerId, turnState 1 draw | 2 discard, timeOut s}.
 * In turn: drawStock (the card only to the drawer) / pickupOpenDiscardPile (the whole pile) /
 * pickupClosedDiscardPile (pile taken, the cards sent melded) -> turn{same, 2}; meld (new meld for
 * meldIdFromClient -1, else added to the team's meld) echoed with validMeldId and validatedMeld;
 * discard -> turn{next, 1}. A hand emptied takes a pot (potTaken) if the team has none and one is
 * left, else the match ends (finishMatch). An empty stock takes a pot (potToStock), or ends the
 * match when none is left. Scores are a plain tally (10 a card melded, -10 a card in hand, 100 for
 * going out). A robot, or a seat whose player is away, draws from the stock and discards that
 * card, each after the robot delay; a player who lets the turn time pass is played the same way.
 * After finishMatch: voteRematch is echoed, all players voting yes deal a new match; quitPlayer
 * sends the player to the lobby (connectLobby) and, during a match, gives the seat to a robot.
 */
package standin.sfs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;

import standin.sfs.GameServerStandIn.Session;

import static standin.sfs.GameServerStandIn.LOBBY;
import static standin.sfs.GameServerStandIn.num;
import static standin.sfs.GameServerStandIn.obj;
import static standin.sfs.GameServerStandIn.str;

final class Table {

	static final int DRAW = 1;
	static final int DISCARD = 2;
	static final int TURN_SECONDS = 30;
	static final int HAND = 11;
	static final int CARD_POINTS = 10;
	static final int GOING_OUT_POINTS = 100;
	/** How long a friend room waits for its players (startFriendMatchTimeout counts it down). */
	static final long ROOM_WINDOW_MS = 10L * 60L * 1000L;
	static final String ROBOT = "Robot";

	/** A card in the code's JSON form {deckId, value, suit}. */
	static final class Card {
		final int deckId;
		final int value;
		final int suit;

		Card(int deckId, int value, int suit) {
			this.deckId = deckId;
			this.value = value;
			this.suit = suit;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Card && ((Card) other).deckId == deckId && ((Card) other).value == value
					&& ((Card) other).suit == suit;
		}

		@Override
		public int hashCode() {
			return (deckId * 16 + suit) * 16 + value;
		}
	}

	static final class Seat {
		final String user;
		final String userId;
		final String platform;
		final String screenName;
		final String avatarUrl;
		/** A robot from the start (public table or completeWithBots). */
		final boolean bot;
		/** The owner of openTicketRoom: a friend not connected here, played like a robot. */
		final boolean remote;
		final List<Card> hand = new ArrayList<>();
		/** Null while the player is away (and always for robots): then a robot plays the seat. */
		Session session;
		/** The player left with quitPlayer (or after the match ended): the seat stays a robot's. */
		boolean quit;
		Boolean vote;

		Seat(String user, String userId, String platform, String screenName, String avatarUrl, boolean bot, boolean remote) {
			this.user = user;
			this.userId = userId;
			this.platform = platform;
			this.screenName = screenName;
			this.avatarUrl = avatarUrl;
			this.bot = bot;
			this.remote = remote;
		}

		boolean human() {
			return !bot && !remote;
		}

		Map<String, Object> profile() {
			return obj("id", user, "screenName", screenName, "avatarUrl", avatarUrl, "platformName", platform,
					"platformUserId", userId);
		}
	}

	static final class Meld {
		final int id;
		final int team;
		final List<Card> cards = new ArrayList<>();

		Meld(int id, int team) {
			this.id = id;
			this.team = team;
		}
	}

	private final GameServerStandIn server;
	private final Random random = new Random();
	final String name;
	final String gameType;
	final int numPlayers;
	final boolean friendTable;
	final String ticket;
	private final long createdAt = System.currentTimeMillis();
	private final long window;
	private final Seat[] seats;
	private String owner;
	private int robots;
	boolean started;
	boolean finished;
	private boolean rematchOff;

	private final List<Card> stock = new ArrayList<>();
	private final List<Card> discard = new ArrayList<>();
	private final List<List<Card>> pots = new ArrayList<>();
	private final Map<Integer, Meld> melds = new LinkedHashMap<>();
	private boolean[] teamPot = new boolean[2];
	private int meldCounter;
	private int turnSeat;
	private int turnState;
	/** Bumped at every new turn and at the end, so a scheduled move of an old turn does nothing. */
	private int turnGen;
	private ScheduledFuture<?> pending;

	Table(GameServerStandIn server, String name, String gameType, int numPlayers, boolean friendTable, String ticket) {
		this.server = server;
		this.name = name;
		this.gameType = gameType;
		this.numPlayers = numPlayers;
		this.friendTable = friendTable;
		this.ticket = ticket;
		this.seats = new Seat[numPlayers];
		this.window = server.roomWindow();
	}

	// ---- seats ----

	void seat(int index, Session session) {
		Seat seat = new Seat(session.user, session.userId, session.platform, session.screenName, session.avatarUrl, false, false);
		seat.session = session;
		session.table = this;
		seats[index] = seat;
	}

	void seatBot(int index) {
		robots++;
		seats[index] = new Seat("robot" + robots, "robot" + robots, "BOT", ROBOT + " " + robots, server.defaultAvatar(), true, false);
	}

	void seatOwner(Session session) {
		owner = session.user;
		seat(0, session);
		session.send("createFriendMatchTicket", obj("numPlayers", numPlayers, "playerId", session.user,
				"matchRoomName", name, "matchTicket", ticket));
		sendSeats();
	}

	void seatRemoteOwner() {
		String id = "friend" + name.substring(name.lastIndexOf('-') + 1);
		seats[0] = new Seat(id + ".GALRELIO", id, "GALRELIO", "Friend", server.defaultAvatar(), false, true);
		owner = seats[0].user;
	}

	/** A guest logging in with this room's ticket. */
	void joinByTicket(Session session) {
		int free = -1;
		for (int i = seats.length - 1; i >= 0; i--) {
			if (seats[i] == null) {
				free = i;
			}
		}
		if (started || free < 0) {
			session.send("fullTable", obj());
			return;
		}
		seat(free, session);
		session.send("showFriendsMatch", obj("matchRoomName", name));
		session.send("connectLobby", obj("lobbyName", LOBBY));
		sendSeats();
		startIfRemoteOwner();
	}

	/** The user logs in again while seated here; false when the user goes to the lobby instead. */
	boolean rejoin(Session session) {
		int index = seatOf(session.user);
		Seat seat = seats[index];
		if (finished) {
			seat.session = null;
			leaveFinished(seat);
			return false;
		}
		seat.session = session;
		session.table = this;
		if (!started) {
			session.send("showFriendsMatch", obj("matchRoomName", name));
			sendSeats();
			return true;
		}
		session.send("connectMatch", obj("matchRoomName", name, "playerId", seat.user, "friendTable", friendTable));
		sendState(seat);
		for (Seat other : seats) {
			if (other != seat && other.session != null) {
				other.session.send("connectPlayer", obj("playerId", seat.user));
			}
		}
		if (index == turnSeat || pending == null) {
			scheduleTurn();
		}
		return true;
	}

	/** The player's connection ended. */
	void away(Session session) {
		int index = seatOf(session.user);
		if (index < 0 || seats[index].session != session) {
			return;
		}
		Seat seat = seats[index];
		seat.session = null;
		if (!started) {
			if (!session.dropped) {
				leaveRoom(index);
			}
		} else if (finished) {
			leaveFinished(seat);
		} else {
			sendAll("disconnectPlayer", obj("playerId", seat.user, "botName", ROBOT));
			if (index == turnSeat || !anyConnected()) {
				scheduleTurn();
			}
		}
	}

	/** The player leaves this finished match without a word (e.g. plays again from the lobby). */
	void release(Session session) {
		int index = seatOf(session.user);
		session.table = null;
		if (index >= 0 && seats[index].session == session) {
			seats[index].session = null;
			leaveFinished(seats[index]);
		}
	}

	private void quit(int index) {
		Seat seat = seats[index];
		Session session = seat.session;
		if (!started) {
			leaveRoom(index);
		} else if (finished) {
			seat.session = null;
			leaveFinished(seat);
		} else {
			seat.session = null;
			seat.quit = true;
			sendAll("quitPlayer", obj("playerId", seat.user, "lobbyName", LOBBY, "botName", ROBOT));
			boolean humanLeft = false;
			for (Seat other : seats) {
				humanLeft |= other.human() && !other.quit;
			}
			if (!humanLeft) {
				server.removeTable(this);
			} else if (index == turnSeat || !anyConnected()) {
				scheduleTurn();
			}
		}
		if (session != null) {
			server.toLobby(session);
		}
	}

	private void leaveRoom(int index) {
		if (seats[index].user.equals(owner)) {
			for (Seat seat : seats) {
				if (seat != null && seat.session != null && seat != seats[index]) {
					seat.session.send("cancelFriendsMatch", obj());
					seat.session.table = null;
				}
			}
			server.removeTable(this);
		} else {
			seats[index] = null;
			sendSeats();
		}
	}

	private void leaveFinished(Seat seat) {
		seat.quit = true;
		rematchOff = true;
		sendAll("voteRematch", obj("playerId", seat.user, "vote", false));
		if (!anyConnected()) {
			server.removeTable(this);
		}
	}

	/** The seat of the user (not one left with quitPlayer), or -1. */
	int seatOf(String user) {
		for (int i = 0; i < seats.length; i++) {
			if (seats[i] != null && !seats[i].quit && seats[i].user.equals(user)) {
				return i;
			}
		}
		return -1;
	}

	String neighbourOf(String user) {
		int index = seatOf(user);
		Seat next = seats[(index + 1) % seats.length];
		return next != null ? next.user : "robot1";
	}

	private boolean full() {
		for (Seat seat : seats) {
			if (seat == null) {
				return false;
			}
		}
		return true;
	}

	private boolean anyConnected() {
		for (Seat seat : seats) {
			if (seat != null && seat.session != null) {
				return true;
			}
		}
		return false;
	}

	private void startIfRemoteOwner() {
		int index = seatOf(owner);
		if (index >= 0 && seats[index].remote && full() && !started) {
			server.later(server.botDelay(), () -> {
				if (server.anyTable(this) && !started && full()) {
					start();
				}
			});
		}
	}

	private void sendSeats() {
		List<Object> players = new ArrayList<>();
		List<Object> bots = new ArrayList<>();
		for (int i = 0; i < seats.length; i++) {
			Seat seat = seats[i];
			if (seat == null) {
				continue;
			}
			if (seat.bot) {
				bots.add(obj("name", seat.user, "seatPos", i));
			} else {
				players.add(obj("playerId", seat.user, "screenName", seat.screenName, "avatarUrl", seat.avatarUrl,
						"platformName", seat.platform, "platformUserId", seat.userId, "seatPos", i));
			}
		}
		long left = Math.max(0, createdAt + window - System.currentTimeMillis());
		sendAll("matchSeatsPos", obj("playersSeatPos", players, "botsSeatPos", bots, "numPlayers", numPlayers,
				"startFriendMatchTimeout", left));
	}

	private void sendAll(String cmd, Object data) {
		for (Seat seat : seats) {
			if (seat != null && seat.session != null) {
				seat.session.send(cmd, data);
			}
		}
	}

	// ---- commands ----

	void command(Session session, String cmd, JsonObject data) {
		int index = seatOf(session.user);
		if (index < 0) {
			return;
		}
		Seat seat = seats[index];
		switch (cmd) {
		case "playersMessage":
			sendAll("playersMessage", obj("playerId", seat.user, "message", str(data, "message")));
			return;
		case "quitPlayer":
			quit(index);
			return;
		case "changeSeatPos":
			int from = num(data, "seatPos", -1);
			int to = num(data, "newSeatPos", -1);
			if (!started && from >= 0 && to >= 0 && from < seats.length && to < seats.length && from != to) {
				Seat moved = seats[from];
				seats[from] = seats[to];
				seats[to] = moved;
				sendSeats();
			}
			return;
		case "completeWithBots":
			if (!started) {
				for (int i = 0; i < seats.length; i++) {
					if (seats[i] == null) {
						seatBot(i);
					}
				}
				sendSeats();
				startIfRemoteOwner();
			}
			return;
		case "startFriendsMatch":
			if (!started) {
				if (full()) {
					start();
				} else {
					session.send("error", obj("commandName", "startFriendsMatch"));
				}
			}
			return;
		case "voteRematch":
			if (finished) {
				vote(seat, data.has("vote") && !data.get("vote").isJsonNull() && data.get("vote").getAsBoolean());
			}
			return;
		default:
			break;
		}
		// Moves: only the player whose turn it is, in the turn's state; anything else is not answered.
		if (!started || finished || index != turnSeat) {
			return;
		}
		switch (cmd) {
		case "drawStock":
			if (turnState == DRAW) {
				draw();
			}
			break;
		case "pickupOpenDiscardPile":
			if (turnState == DRAW && !discard.isEmpty()) {
				List<Card> cards = new ArrayList<>(discard);
				discard.clear();
				seat.hand.addAll(cards);
				sendAll("pickupOpenDiscardPile", obj("playerId", seat.user, "cards", cards));
				afterDraw();
			}
			break;
		case "pickupClosedDiscardPile":
			if (turnState == DRAW) {
				pickupClosed(seat, data);
			}
			break;
		case "meld":
			if (turnState == DISCARD) {
				meld(seat, data);
			}
			break;
		case "discard":
			JsonElement card = data.get("card");
			if (turnState == DISCARD && card != null && card.isJsonObject()) {
				discard(seat, card(card.getAsJsonObject()));
			}
			break;
		default:
			break;
		}
	}

	// ---- the match ----

	void start() {
		cancelPending();
		List<Card> deck = new ArrayList<>();
		for (int deckId = 0; deckId < 2; deckId++) {
			for (int suit = 1; suit <= 4; suit++) {
				for (int value = 1; value <= 13; value++) {
					deck.add(new Card(deckId, value, suit));
				}
			}
		}
		Collections.shuffle(deck, random);
		for (Seat seat : seats) {
			seat.hand.clear();
			seat.hand.addAll(take(deck, HAND));
			seat.vote = null;
		}
		pots.clear();
		pots.add(take(deck, HAND));
		pots.add(take(deck, HAND));
		discard.clear();
		discard.addAll(take(deck, 1));
		stock.clear();
		stock.addAll(deck);
		melds.clear();
		meldCounter = 0;
		teamPot = new boolean[2];
		started = true;
		finished = false;
		rematchOff = false;
		turnSeat = 0;
		turnState = DRAW;
		turnGen++;
		for (Seat seat : seats) {
			if (seat.session != null) {
				seat.session.send("connectMatch", obj("matchRoomName", name, "playerId", seat.user, "friendTable", friendTable));
				sendState(seat);
			}
		}
		scheduleTurn();
	}

	private static List<Card> take(List<Card> deck, int count) {
		List<Card> cards = new ArrayList<>(deck.subList(0, count));
		deck.subList(0, count).clear();
		return cards;
	}

	private void sendState(Seat seat) {
		List<Object> profiles = new ArrayList<>();
		List<Object> players = new ArrayList<>();
		for (int i = 0; i < seats.length; i++) {
			profiles.add(seats[i].profile());
			players.add(obj("id", seats[i].user, "tablePos", i, "team", team(i % 2, -1), "hasPot", teamPot[i % 2],
					"cards", seats[i].hand, "bot", seats[i].bot));
		}
		List<Object> potList = new ArrayList<>();
		for (List<Card> pot : pots) {
			potList.add(obj("cards", pot));
		}
		Map<String, Object> state = obj("id", name, "discardPile", obj("cards", discard),
				"turn", obj("turnState", turnState, "playerId", seats[turnSeat].user), "stock", obj("cards", stock),
				"gameFinished", false, "gotPot", false, "potToStock", false, "players", players, "pots", potList,
				"meldIdCounter", meldCounter, "buracoType", gameType);
		seat.session.send("matchProfiles", obj("profileDatas", profiles));
		seat.session.send("gameState", obj("gameState", state, "playerId", seat.user));
		seat.session.send("playerCards", obj("playerId", seat.user, "cards", seat.hand));
		seat.session.send("turn", turn());
	}

	private Map<String, Object> turn() {
		return obj("playerId", seats[turnSeat].user, "turnState", turnState, "timeOut", TURN_SECONDS);
	}

	private Map<String, Object> team(int team, int outTeam) {
		Map<String, Object> teamMelds = new LinkedHashMap<>();
		for (Meld meld : melds.values()) {
			if (meld.team == team) {
				teamMelds.put(String.valueOf(meld.id), meldJson(meld));
			}
		}
		return obj("id", team, "score", score(team, outTeam, false), "pot", teamPot[team], "melds", teamMelds);
	}

	private static Map<String, Object> meldJson(Meld meld) {
		int points = meld.cards.size() * CARD_POINTS;
		return obj("id", meld.id, "cards", meld.cards, "meldTypeScore", 0, "cardsScore", points, "totalScore", points);
	}

	/** The plain tally: 10 a card melded; at the end -10 a card in hand and 100 for going out. */
	private Map<String, Object> score(int team, int outTeam, boolean end) {
		int tableCards = 0;
		for (Meld meld : melds.values()) {
			if (meld.team == team) {
				tableCards += meld.cards.size() * CARD_POINTS;
			}
		}
		int handPenalty = 0;
		if (end) {
			for (int i = team; i < seats.length; i += 2) {
				handPenalty -= seats[i].hand.size() * CARD_POINTS;
			}
		}
		int goingOut = end && team == outTeam ? GOING_OUT_POINTS : 0;
		return obj("total", tableCards + handPenalty + goingOut, "tableCards", tableCards, "handCardsPenalty", handPenalty,
				"goingOutPoints", goingOut);
	}

	private void beginTurn() {
		turnGen++;
		if (stock.isEmpty()) {
			if (pots.isEmpty()) {
				finish(null);
				return;
			}
			stock.addAll(pots.remove(pots.size() - 1));
			sendAll("potToStock", obj());
		}
		turnState = DRAW;
		sendAll("turn", turn());
		scheduleTurn();
	}

	/** A robot's next move after the robot delay, or the player's time limit for the whole turn. */
	private void scheduleTurn() {
		cancelPending();
		if (!started || finished) {
			return;
		}
		final int gen = turnGen;
		if (seats[turnSeat].session == null) {
			if (anyConnected()) {
				pending = server.later(server.botDelay(), () -> {
					if (gen == turnGen && !finished) {
						autoMove(false);
					}
				});
			}
		} else {
			pending = server.later(TURN_SECONDS * 1000L, () -> {
				if (gen == turnGen && !finished) {
					autoMove(true);
				}
			});
		}
	}

	void cancelPending() {
		if (pending != null) {
			pending.cancel(false);
			pending = null;
		}
	}

	/** Draws from the stock and discards that card: one step, or the whole turn when the time is up. */
	private void autoMove(boolean wholeTurn) {
		Seat seat = seats[turnSeat];
		if (turnState == DRAW) {
			draw();
			if (!wholeTurn || finished) {
				return;
			}
		}
		if (turnState == DISCARD) {
			if (seat.hand.isEmpty()) {
				nextTurn();
			} else {
				discard(seat, seat.hand.get(seat.hand.size() - 1));
			}
		}
	}

	private void draw() {
		Seat seat = seats[turnSeat];
		Card card = stock.remove(0);
		seat.hand.add(card);
		for (Seat other : seats) {
			if (other.session != null) {
				other.session.send("drawStock", other == seat ? obj("playerId", seat.user, "card", card) : obj("playerId", seat.user));
			}
		}
		afterDraw();
	}

	private void afterDraw() {
		turnState = DISCARD;
		sendAll("turn", turn());
		if (seats[turnSeat].session == null) {
			scheduleTurn();
		}
	}

	private void pickupClosed(Seat seat, JsonObject data) {
		List<Card> fromClient = cards(data, "cardsFromClient");
		int meldId = num(data, "meldIdFromClient", -1);
		int team = turnSeat % 2;
		List<Card> hand = new ArrayList<>(seat.hand);
		hand.addAll(discard);
		if (discard.isEmpty() || !fromClient.contains(discard.get(discard.size() - 1)) || !removeAll(hand, fromClient)
				|| !meldOpen(meldId, team)) {
			seat.session.send("invalidMeld", obj());
			return;
		}
		List<Card> taken = new ArrayList<>(discard);
		discard.clear();
		seat.hand.clear();
		seat.hand.addAll(hand);
		Meld meld = addToMeld(meldId, team, fromClient);
		sendAll("pickupClosedDiscardPile", obj("playerId", seat.user, "discardPileCards", taken, "cardsFromClient", fromClient,
				"meldIdFromClient", meldId, "teamId", team, "validMeldId", meld.id, "validatedMeld", meldJson(meld)));
		afterDraw();
		if (seat.hand.isEmpty()) {
			handEmptied(seat, false);
		}
	}

	private void meld(Seat seat, JsonObject data) {
		List<Card> fromClient = cards(data, "cardsFromClient");
		int meldId = num(data, "meldIdFromClient", -1);
		int team = turnSeat % 2;
		List<Card> hand = new ArrayList<>(seat.hand);
		if (fromClient.isEmpty() || !removeAll(hand, fromClient) || !meldOpen(meldId, team)) {
			seat.session.send("invalidMeld", obj());
			return;
		}
		seat.hand.clear();
		seat.hand.addAll(hand);
		Meld meld = addToMeld(meldId, team, fromClient);
		sendAll("meld", obj("playerId", seat.user, "cardsFromClient", fromClient, "meldIdFromClient", meldId,
				"teamId", team, "validMeldId", meld.id, "validatedMeld", meldJson(meld)));
		if (seat.hand.isEmpty()) {
			handEmptied(seat, false);
		}
	}

	private boolean meldOpen(int meldId, int team) {
		return meldId == -1 || (melds.containsKey(meldId) && melds.get(meldId).team == team);
	}

	private Meld addToMeld(int meldId, int team, List<Card> cards) {
		Meld meld = melds.get(meldId);
		if (meldId == -1) {
			meld = new Meld(++meldCounter, team);
			melds.put(meld.id, meld);
		}
		meld.cards.addAll(cards);
		return meld;
	}

	private void discard(Seat seat, Card card) {
		if (!seat.hand.remove(card)) {
			return;
		}
		discard.add(card);
		sendAll("discard", obj("playerId", seat.user, "card", card));
		if (seat.hand.isEmpty()) {
			handEmptied(seat, true);
		} else {
			nextTurn();
		}
	}

	/** The hand is empty: the team takes a pot if it has none and one is left, else the match ends. */
	private void handEmptied(Seat seat, boolean turnOver) {
		int team = turnSeat % 2;
		if (teamPot[team] || pots.isEmpty()) {
			finish(seat);
			return;
		}
		List<Card> pot = pots.remove(pots.size() - 1);
		teamPot[team] = true;
		seat.hand.addAll(pot);
		for (Seat other : seats) {
			if (other.session != null) {
				other.session.send("potTaken", other == seat ? obj("playerId", seat.user, "cards", pot) : obj("playerId", seat.user));
			}
		}
		if (turnOver) {
			nextTurn();
		}
	}

	private void nextTurn() {
		turnSeat = (turnSeat + 1) % seats.length;
		beginTurn();
	}

	/** Ends the match: finishMatch with each team's tally; wentOut is the player who went out, or null. */
	void finish(Seat wentOut) {
		cancelPending();
		turnGen++;
		finished = true;
		int outTeam = -1;
		for (int i = 0; i < seats.length; i++) {
			if (seats[i] == wentOut) {
				outTeam = i % 2;
			}
		}
		List<Object> scoreTeams = new ArrayList<>();
		int[] totals = new int[2];
		for (int team = 0; team < 2; team++) {
			Map<String, Object> score = score(team, outTeam, true);
			totals[team] = (Integer) score.get("total");
			scoreTeams.add(obj("teamId", team, "score", score));
		}
		boolean draw = totals[0] == totals[1];
		sendAll("finishMatch", obj("drawMatch", draw, "winningTeamId", draw ? null : (totals[0] > totals[1] ? 0 : 1),
				"playerId", wentOut != null ? wentOut.user : null, "scoreTeams", scoreTeams));
	}

	private void vote(Seat seat, boolean vote) {
		seat.vote = vote;
		sendAll("voteRematch", obj("playerId", seat.user, "vote", vote));
		if (!vote) {
			rematchOff = true;
		}
		boolean all = !rematchOff;
		for (Seat other : seats) {
			if (other.human() && (other.quit || other.session == null || !Boolean.TRUE.equals(other.vote))) {
				all = false;
			}
		}
		if (all) {
			start();
		}
	}

	// ---- cards ----

	private static Card card(JsonObject json) {
		return new Card(num(json, "deckId", 0), num(json, "value", -1), num(json, "suit", -1));
	}

	private static List<Card> cards(JsonObject data, String name) {
		List<Card> cards = new ArrayList<>();
		if (data.has(name) && data.get(name).isJsonArray()) {
			JsonArray array = data.getAsJsonArray(name);
			for (JsonElement element : array) {
				if (element.isJsonObject()) {
					cards.add(card(element.getAsJsonObject()));
				}
			}
		}
		return cards;
	}

	/** Removes each card once from the hand; false (hand partly changed) when one is missing. */
	private static boolean removeAll(List<Card> hand, List<Card> cards) {
		for (Card card : cards) {
			if (!hand.remove(card)) {
				return false;
			}
		}
		return true;
	}
}
