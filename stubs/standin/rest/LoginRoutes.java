/*
 * Part of the stand-in for the game's REST back ends (plain, in memory): the login service and the
 * portal's player paths. Guest login makes or finds a player from its advertisingId/guestId;
 * Facebook and Google logins make or find the player of the account that the sign-in stand-ins'
 * token names (standin.SignInToken), and the Facebook attach gives that account to the player of
 * the loginToken; every other token is refused, and so is the e-mail login (no account is
 * registered here). Nickname and avatar changes check the player's token;
 * games info sends every game type to the game server stand-in with the player's game token;
 * players online counts the players seen logging in recently; the installation stat is recorded.
 */
package standin.rest;

import standin.SignInToken;
import standin.rest.Players.Player;
import standin.rest.RestStandIn.Reply;
import standin.rest.RestStandIn.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.rest.RestStandIn.empty;
import static standin.rest.RestStandIn.obj;

final class LoginRoutes {

	private static final String LOGIN = "login-service.example,games-site-test.example";
	private static final String PORTAL = "portal.example";
	static final String[] GAME_TYPES = { "BURACO", "BURACO_FECHADO", "BURACO_FECHADO_STBL" };
	static final String PLATFORM = "GALRELIO";
	/** errorCode the ticket lobby reads as "authentication required". */
	static final int AUTH_REQUIRED = 10000;
	static final String INVALID_TOKEN = "Invalid Auth access token.";
	/** errorCode of a Facebook account that another player holds (LoginFacebookRequest's). */
	static final int FACEBOOK_ALREADY_LINKED = 25;

	private final RestStandIn standIn;
	private final Map<String, Long> installations = new LinkedHashMap<>();

	private LoginRoutes(RestStandIn standIn) {
		this.standIn = standIn;
	}

	static void register(RestStandIn standIn) {
		LoginRoutes routes = new LoginRoutes(standIn);
		standIn.route("POST", LOGIN, "/site/mobile/login/guestconnect/v3", routes::guestLogin);
		standIn.route("POST", LOGIN, "/site/mobile/login/facebookconnect/v3", routes::facebookLogin);
		standIn.route("POST", LOGIN, "/site/mobile/attach/facebook/logintype", routes::facebookAttach);
		standIn.route("POST", LOGIN, "/site/mobile/login/googleconnect/v3", routes::googleLogin);
		standIn.route("POST", LOGIN, "/site/mobile/login/jogatinaconnect/v3", routes::emailLogin);
		standIn.route("GET", PORTAL, "/rest/mobile/profile/username/verify/([^/]*)/([^/]*)", routes::verifyNickname);
		standIn.route("POST", PORTAL, "/rest/mobile/profile/username/change", routes::changeNickname);
		standIn.route("POST", PORTAL, "/rest/mobile/profile/avatar/change", routes::changeAvatar);
		standIn.route("POST", PORTAL, "/rest/mobile/game/info/BURACO", routes::gamesInfo);
		standIn.route("GET", PORTAL, "/rest/mobile/game/totalplayerscategory/([^/]+)", routes::totalPlayers);
		standIn.route("POST", PORTAL, "/rest/mobile/audit/installation", routes::installation);
	}

	/** Avatar ids the portal knows, as the game's avatar list numbers them. */
	static String avatarFile(int avatarId) {
		if (avatarId == 0) {
			return Players.DEFAULT_AVATAR;
		}
		if (avatarId >= 1 && avatarId <= 20) {
			return "avatar_peq" + avatarId + ".gif";
		}
		boolean jpg = avatarId == 100 || avatarId == 103 || avatarId == 104 || avatarId == 107 || avatarId == 109
				|| (avatarId >= 111 && avatarId <= 117) || (avatarId >= 121 && avatarId <= 128);
		return jpg ? "avatar_peq" + avatarId + ".jpg" : null;
	}

	static String avatarUrl(Req req, String file) {
		return req.base + "static.example/images/avatar/" + file;
	}

	private Reply guestLogin(Req req) {
		Map<String, String> form = req.form();
		String advertisingId = form.get("advertisingId");
		String guestId = form.get("guestId");
		if (!RestStandIn.APP_ID.equals(form.get("applicationName"))) {
			return loginRefused(0, "Unknown application.");
		}
		if ("null".equals(advertisingId)) {
			advertisingId = null;
		}
		if (empty(advertisingId) && empty(guestId)) {
			return loginRefused(0, "The advertisingId or a guestId is required.");
		}
		Long guest = null;
		if (!empty(guestId)) {
			try {
				guest = Long.valueOf(guestId);
			} catch (NumberFormatException e) {
				return loginRefused(0, "Invalid guestId.");
			}
		}
		Player player = standIn.players.loginGuest(advertisingId, guest);
		Map<String, Object> reply = loginAnswer(req, player);
		reply.put("guestId", player.guestId);
		return Reply.json(reply);
	}

	private Reply facebookLogin(Req req) {
		Map<String, String> form = req.form();
		if (empty(form.get("authToken"))) {
			return loginRefused(8, "The Facebook token is missing.");
		}
		Map<String, String> account = SignInToken.read("facebook", form.get("authToken"));
		if (account == null || empty(account.get("id"))) {
			// the back end could not get the Facebook data
			return loginRefused(8, "The Facebook token could not be checked.");
		}
		return Reply.json(loginAnswer(req, standIn.players.loginFacebook(account.get("id"), account.get("name"))));
	}

	/** Form authToken (Facebook's) and loginToken (the player's web token). */
	private Reply facebookAttach(Req req) {
		Map<String, String> form = req.form();
		Map<String, String> account = SignInToken.read("facebook", form.get("authToken"));
		if (account == null || empty(account.get("id"))) {
			return loginRefused(8, "The Facebook token could not be checked.");
		}
		Player player = standIn.players.byToken(form.get("loginToken"));
		if (player == null) {
			return loginRefused(8, INVALID_TOKEN);
		}
		Player holder = standIn.players.attachFacebook(player, account.get("id"));
		if (holder != null) {
			return Reply.json(obj("success", false, "errorCode", FACEBOOK_ALREADY_LINKED,
					"errorMessage", "This Facebook account belongs to another player.",
					"avatarUrlOfActiveUser", avatarUrl(req, holder.avatar), "screenNameOfActiveUser", holder.username));
		}
		return Reply.json(obj("success", true, "errorCode", 0));
	}

	/** Form googleEmail and oauthToken, the token GoogleAuthUtil gave for that e-mail. */
	private Reply googleLogin(Req req) {
		Map<String, String> form = req.form();
		Map<String, String> account = SignInToken.read("google", form.get("oauthToken"));
		if (account == null || empty(account.get("email")) || !account.get("email").equals(form.get("googleEmail"))) {
			return loginRefused(0, "The Google credentials could not be checked.");
		}
		return Reply.json(loginAnswer(req, standIn.players.loginGoogle(account.get("email"))));
	}

	private Reply emailLogin(Req req) {
		Map<String, String> form = req.form();
		if (empty(form.get("email")) || empty(form.get("password"))) {
			return loginRefused(0, "E-mail and password are required.");
		}
		// No account is registered here.
		return loginRefused(0, "Invalid e-mail or password.");
	}

	private static Map<String, Object> loginAnswer(Req req, Player player) {
		return obj("success", true, "errorCode", 0, "idUser", String.valueOf(player.id), "username", player.username,
				"avatarPath", avatarUrl(req, player.avatar), "authToken", player.authToken,
				"webAuthToken", player.webAuthToken, "vip", false, "showStoreOnLogin", false);
	}

	private static Reply loginRefused(int errorCode, String message) {
		return Reply.json(obj("success", false, "errorCode", errorCode, "errorMessage", message));
	}

	private static Reply done(String refusal) {
		return Reply.json(refusal == null ? obj("successful", true) : obj("successful", false, "errorMessage", refusal));
	}

	private Reply verifyNickname(Req req) {
		Player player = standIn.players.byToken(req.group(2));
		if (player == null) {
			return done(INVALID_TOKEN);
		}
		return done(standIn.players.nicknameRefusal(player, req.group(1)));
	}

	private Reply changeNickname(Req req) {
		Map<String, String> form = req.form();
		Player player = standIn.players.byTokenAndId(form.get("authToken"), form.get("userId"));
		if (player == null) {
			return done(INVALID_TOKEN);
		}
		return done(standIn.players.rename(player, form.get("newUsername")));
	}

	private Reply changeAvatar(Req req) {
		Map<String, String> form = req.form();
		Player player = standIn.players.byTokenAndId(form.get("authToken"), form.get("userId"));
		if (player == null) {
			return done(INVALID_TOKEN);
		}
		String file;
		try {
			file = avatarFile(Integer.parseInt(form.get("newAvatar")));
		} catch (NumberFormatException e) {
			file = null;
		}
		if (file == null) {
			return done("Unknown avatar.");
		}
		synchronized (standIn.players) {
			player.avatar = file;
		}
		return done(null);
	}

	/** Form userId + authToken (the code's UrlParams and the ticket lobby's Retrofit form). */
	private Reply gamesInfo(Req req) {
		Map<String, String> form = req.form();
		Player player = standIn.players.byTokenAndId(form.get("authToken"), form.get("userId"));
		if (player == null) {
			return Reply.json(obj("success", false, "errorCode", AUTH_REQUIRED, "errorMessage", INVALID_TOKEN));
		}
		String online = String.valueOf(standIn.players.online());
		List<Object> serverInfo = new ArrayList<>();
		for (String type : GAME_TYPES) {
			serverInfo.add(obj("key", type, "value", obj("authToken", player.authToken, "gameName", type.toLowerCase(),
					"platform", PLATFORM, "serverHost", standIn.gameServerHost(), "serverPort", standIn.gameServerPort(),
					"totalPlayers", online)));
		}
		return Reply.json(obj("success", true, "errorCode", 0, "serverInfo", serverInfo));
	}

	private Reply totalPlayers(Req req) {
		if (!"BURACO".equals(req.group(1))) {
			return Reply.json(obj("success", false, "totalPlayers", 0));
		}
		return Reply.json(obj("success", true, "totalPlayers", standIn.players.online()));
	}

	/** Form deviceId, date (seconds), retries, appId: each device's first startup is kept once. */
	private Reply installation(Req req) {
		Map<String, String> form = req.form();
		long date;
		try {
			date = Long.parseLong(form.get("date"));
		} catch (NumberFormatException e) {
			date = -1;
		}
		if (empty(form.get("deviceId")) || !RestStandIn.APP_ID.equals(form.get("appId")) || date <= 0) {
			return Reply.json(obj("success", false));
		}
		synchronized (installations) {
			installations.putIfAbsent(form.get("deviceId"), date);
		}
		return Reply.json(obj("success", true));
	}
}
