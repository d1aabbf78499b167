/*
 * Part of the stand-in for the game's REST back ends (plain, in memory): the client service
 * (current time, monetization, versioning, beta and tracker configs, push, share URLs, friend room
 * config by ticket), spiad save, the ad configuration and the BI data broker.
 * Spiad keeps one record per player: a save that names the record's current version replaces the
 * data and bumps the version; a save with another or no version is stale, so the record wins (keys
 * it lacks are taken from the save) and the version is still bumped, so the client, which keeps
 * its own wallet only when the answer is its version + 1, loads the record instead.
 * BI events are checked for their framing, then dropped; the ads config has no banners.
 */
package standin.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.rest.Players.Player;
import standin.rest.RestStandIn.Reply;
import standin.rest.RestStandIn.Req;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static standin.rest.RestStandIn.empty;
import static standin.rest.RestStandIn.obj;
import static standin.rest.RestStandIn.str;

final class ServiceRoutes {

	private static final String CLIENT = "client-service.example,client.example";
	private static final String CONFIG = "/(?:galrelio-)?client-service/mobile/config/([A-Z_]+)/v1/([^/]*)";
	/** The latest release this back end knows (the game's versionName and versionCode). */
	private static final String LATEST_VERSION_NAME = "2.5.8";
	private static final int LATEST_VERSION_CODE = 162;
	private static final String SUCCESS = "SUCCESS_WITH_CONTENT";
	private static final String BI_PRODUCER = "mobileapp";

	private final RestStandIn standIn;
	private final Map<String, Object[]> ticketRooms = new HashMap<>();

	ServiceRoutes(RestStandIn standIn) {
		this.standIn = standIn;
		standIn.route("GET", CLIENT, "/galrelio-client-service/currentTime", this::currentTime);
		standIn.route("GET", CLIENT, CONFIG, this::config);
		standIn.route("POST", "spiad-service.example", "/client-service/spiad/save", this::spiadSave);
		standIn.route("POST", CLIENT, "/galrelio-client-service/mobile/push/(installbroadcast|friends|challenge/match/ticket)", this::push);
		standIn.route("POST", CLIENT + ",portal.example", "/galrelio-client-service/social/share/play/url/([^/]+)", this::shareUrl);
		standIn.route("GET", CLIENT + ",portal.example", "/galrelio-client-service/social/friendroom/config/([^/]+)", this::friendRoom);
		standIn.route("GET", "www.config-host.example,www.config-server.example", "/site/mobile/configuration/v2", this::adsConfig);
		standIn.route("POST", "bi-data-broker-service.example", "/bi-data-broker-service/event/v1(?:/debug)?", this::biEvent);
	}

	void registerTicketRoom(String ticket, String gameType, int numberOfPlayers) {
		synchronized (ticketRooms) {
			ticketRooms.put(ticket, new Object[] { gameType, numberOfPlayers });
		}
	}

	private Reply currentTime(Req req) {
		return Reply.json(obj("currentTime", System.currentTimeMillis() / 1000L));
	}

	/** MOBILE_MONETIZATION, MOBILE_VERSIONING, MOBILE_BETA (?version=) and MOBILE_TRACKER configs. */
	private Reply config(Req req) {
		String type = req.group(1);
		if (!RestStandIn.APP_ID.equals(req.group(2)) || empty(req.query.get("version"))) {
			return Reply.text(404, "No configuration for application '" + req.group(2) + "'");
		}
		Map<String, Object> status = obj("status", SUCCESS);
		switch (type) {
		case "MOBILE_MONETIZATION":
			// The values the game itself falls back on (Monetization's defaults).
			return Reply.json(obj("callStatus", status, "configVersion", "1", "params",
					obj("REWARDEDVIDEO", 20, "DAILYBONUS", 60, "HEARTS_TO_RUBIES_BONUS", 20, "MATCHWIN_SP", 30,
							"MATCHTIED_SP", 10, "MATCHLOST_SP", 5, "MATCHWIN_MP", 80, "MATCHTIED_MP", 20, "MATCHLOST_MP", 10,
							"MATCH_SPEND_SP", 30, "MATCH_SPEND_MP", 50)));
		case "MOBILE_VERSIONING":
			String latest = String.valueOf(LATEST_VERSION_CODE);
			return Reply.json(obj("callStatus", status, "configVersion", "1", "latestVersionName", LATEST_VERSION_NAME,
					"currentSingleplayerVersion", latest, "currentSingleplayerVersionRequired", false,
					"currentMultiplayerVersion", latest, "currentMultiplayerVersionRequired", false));
		case "MOBILE_BETA":
			return Reply.json(obj("callStatus", status, "configVersion", "1", "percent", 100));
		case "MOBILE_TRACKER":
			return Reply.json(obj("heartbeat", 120, "minIntervalToSend", 10, "sessionTimeout", 1800,
					"operationMode", "TRACK_AND_SEND"));
		default:
			return Reply.text(404, "No configuration " + type);
		}
	}

	/** ?token=<webAuthToken>, JSON {applicationName, contentType, data, playerId, version}. */
	private Reply spiadSave(Req req) {
		Player player = standIn.players.byToken(req.query.get("token"));
		if (player == null) {
			return Reply.json(401, obj("success", false, "errorMessage", LoginRoutes.INVALID_TOKEN));
		}
		JsonObject body = req.json();
		JsonObject data = parseObject(str(body, "data"));
		if (body == null || data == null || !RestStandIn.APP_ID.equals(str(body, "applicationName"))) {
			return Reply.json(400, obj("success", false, "errorMessage", "Invalid spiad data."));
		}
		if (!String.valueOf(player.id).equals(str(body, "playerId"))) {
			return Reply.json(403, obj("success", false, "errorMessage", "The token is not this player's."));
		}
		String sentVersion = str(body, "version");
		synchronized (standIn.players) {
			JsonObject record = parseObject(player.spiadData);
			if (record == null) {
				record = data;
			} else if (String.valueOf(player.spiadVersion).equals(sentVersion)) {
				for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
					record.add(entry.getKey(), entry.getValue());
				}
			} else {
				for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
					if (!record.has(entry.getKey())) {
						record.add(entry.getKey(), entry.getValue());
					}
				}
			}
			player.spiadData = record.toString();
			player.spiadVersion++;
			return Reply.json(obj("applicationName", RestStandIn.APP_ID, "contentType", "application/json",
					"playerId", player.id, "version", player.spiadVersion, "data", player.spiadData));
		}
	}

	private static JsonObject parseObject(String text) {
		try {
			JsonElement element = text == null ? null : JsonParser.parseString(text);
			return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** ?token=, JSON {applicationName, facebookAuthToken} or the challenge's install broadcast. */
	private Reply push(Req req) {
		Player player = standIn.players.byToken(req.query.get("token"));
		if (player == null) {
			return Reply.text(401, "AuthException: " + LoginRoutes.INVALID_TOKEN);
		}
		JsonObject body = req.json();
		if (body == null || empty(str(body, "applicationName"))) {
			return Reply.text(400, "A JSON body with applicationName is required.");
		}
		switch (req.group(1)) {
		case "friends":
			// Nothing calls this route; no friend is listed as lacking a push token.
			return Reply.json(obj("facebookIds", new ArrayList<>()));
		case "installbroadcast":
			return Reply.json(obj("success", true));
		default:
			// A challenge would be pushed to the friend's device; no push service runs here.
			return Reply.json(obj("success", true));
		}
	}

	/** ?token=<webAuthToken>, JSON {advertisingId, ticket, shareChannel} -> {url}. */
	private Reply shareUrl(Req req) {
		Player player = standIn.players.byToken(req.query.get("token"));
		if (player == null) {
			return Reply.text(401, "AuthException: " + LoginRoutes.INVALID_TOKEN);
		}
		JsonObject body = req.json();
		String ticket = str(body, "ticket");
		String channel = str(body, "shareChannel");
		if (!RestStandIn.APP_ID.equals(req.group(1)) || empty(ticket)
				|| !("FACEBOOK_MESSENGER".equals(channel) || "WHATSAPP".equals(channel) || "OTHERS".equals(channel))) {
			return Reply.text(400, "ticket and shareChannel (FACEBOOK_MESSENGER, WHATSAPP, OTHERS) are required.");
		}
		String advertisingId = str(body, "advertisingId");
		String url = req.base + "client.example/buraco/?ticket=" + PortalPages.encode(ticket) + "&adgroup=" + channel
				+ "&profileId=" + player.id + "&advertisingId=" + PortalPages.encode(advertisingId != null ? advertisingId : "");
		return Reply.json(obj("url", url));
	}

	/** The friend room of a ticket (?token=<webAuthToken>): where its game server is. */
	private Reply friendRoom(Req req) {
		if (standIn.players.byToken(req.query.get("token")) == null) {
			return Reply.text(401, "AuthException: " + LoginRoutes.INVALID_TOKEN);
		}
		Object[] room;
		synchronized (ticketRooms) {
			room = ticketRooms.get(req.group(1));
		}
		if (room == null) {
			return Reply.text(404, "No room for ticket " + req.group(1));
		}
		return Reply.json(obj("ticket", req.group(1), "platform", LoginRoutes.PLATFORM, "serverName", standIn.gameServerHost(),
				"serverPort", standIn.gameServerPort(), "gameType", room[0], "numberOfPlayers", room[1]));
	}

	/** ?applicationName&country&version: a configuration with no banner (ads never fill). */
	private Reply adsConfig(Req req) {
		if (empty(req.query.get("applicationName")) || empty(req.query.get("country"))) {
			return Reply.text(400, "applicationName and country are required.");
		}
		return Reply.json(obj("environment", "PRODUCTION", "s3MobileBannerConfiguration",
				obj("configurationVersion", 1.0, "parameters", new ArrayList<>(), "banners", new ArrayList<>())));
	}

	/** int32 total length | u8 + producer | u8 + schema | serialized package; answers "true". */
	private Reply biEvent(Req req) {
		byte[] body = req.body;
		boolean valid = false;
		if (body.length > 6 && ByteBuffer.wrap(body).getInt() == body.length) {
			int producerLength = body[4] & 0xff;
			int schemaAt = 5 + producerLength;
			if (schemaAt < body.length) {
				String producer = new String(body, 5, producerLength, StandardCharsets.US_ASCII);
				int payloadAt = schemaAt + 1 + (body[schemaAt] & 0xff);
				valid = BI_PRODUCER.equals(producer) && body[schemaAt] != 0 && payloadAt < body.length;
			}
		}
		return valid ? Reply.text(200, "true") : Reply.text(400, "false");
	}
}
