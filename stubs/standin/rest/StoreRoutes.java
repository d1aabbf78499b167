/*
 * Part of the stand-in for the game's REST back ends (plain, in memory): the store. The portal
 * lists the virtual goods (coin and ruby packs, Play product ids com.lormeren.buracoiap.android.*);
 * billing verify checks the request (game id, package, product, the SHA-1 request token of a
 * logged-in player) and then the purchase token. A Play purchase cannot be checked with Google
 * here, so every purchase token is refused (INVALID_PURCHASE) unless a test marked it paid with
 * RestStandIn.markPaid; a marked token is accepted once and answered DUPLICATED_PURCHASE after.
 */
package standin.rest;

import standin.rest.RestStandIn.Reply;
import standin.rest.RestStandIn.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.rest.RestStandIn.empty;
import static standin.rest.RestStandIn.obj;

final class StoreRoutes {

	static final String SKU_PREFIX = "com.lormeren.buracoiap.android.";
	private static final String GAME_ID = "33";
	private static final String PACKAGE_NAME = "com.lormeren.buracoiap";
	/** The request-signing secret the game sends with (its placeholder value). */
	private static final String SECRET = "BILLING_SECRET_PLACEHOLDER";
	/** id, product, value, bonus, type */
	private static final Object[][] GOODS = {
			{ 1, "coins_500", 500, 0, "BURACO_COIN" },
			{ 2, "coins_1200", 1200, 100, "BURACO_COIN" },
			{ 3, "coins_3000", 3000, 500, "BURACO_COIN" },
			{ 4, "rubies_10", 10, 0, "BURACO_RUBY" },
			{ 5, "rubies_25", 25, 2, "BURACO_RUBY" },
			{ 6, "rubies_60", 60, 8, "BURACO_RUBY" },
	};

	private final RestStandIn standIn;
	private final Map<String, String> paidTokens = new HashMap<>();
	private final Set<String> usedTokens = new HashSet<>();

	StoreRoutes(RestStandIn standIn) {
		this.standIn = standIn;
		standIn.route("GET", "portal.example", "/rest/mobile/virtualgood/get/v2/([^/]+)", this::items);
		standIn.route("POST", "store.example", "/billingDirectGateway/probePlayStoreInApp/v3(/offline)?\\.do", this::verify);
	}

	synchronized void markPaid(String purchaseToken, String productId) {
		paidTokens.put(purchaseToken, productId);
	}

	private Reply items(Req req) {
		List<Object> goods = new ArrayList<>();
		if (RestStandIn.APP_ID.equals(req.group(1))) {
			for (Object[] good : GOODS) {
				goods.add(obj("id", String.valueOf(good[0]), "storeId", "GOOGLE_PLAY", "storeProductId", SKU_PREFIX + good[1],
						"value", String.valueOf(good[2]), "bonusValue", String.valueOf(good[3]), "discount", "0", "active", true,
						"application", RestStandIn.APP_ID, "virtualGoodType", good[4]));
			}
		}
		return Reply.json(obj("mobileVirtualGoodList", goods));
	}

	private static boolean sellable(String productId) {
		for (Object[] good : GOODS) {
			if ((SKU_PREFIX + good[1]).equals(productId)) {
				return true;
			}
		}
		return false;
	}

	/** Form game_id, purchaseToken, [token, player_id], productId, packageName, orderId. */
	private Reply verify(Req req) {
		Map<String, String> form = req.form();
		boolean offline = req.group(1) != null;
		String playerId = form.get("player_id");
		String purchaseToken = form.get("purchaseToken");
		if (!GAME_ID.equals(form.get("game_id")) || !PACKAGE_NAME.equals(form.get("packageName")) || empty(purchaseToken)
				|| empty(form.get("orderId")) || !sellable(form.get("productId"))) {
			return refused("INVALID_PURCHASE");
		}
		if (!offline) {
			String expected = sha1("player_id=" + playerId + "&game_id=" + GAME_ID + "&purchaseToken=" + purchaseToken
					+ "&secret=" + SECRET);
			if (empty(playerId) || !expected.equals(form.get("token"))) {
				return refused("INVALID_TOKEN");
			}
			boolean known = false;
			for (Players.Player player : standIn.players.all()) {
				known |= String.valueOf(player.id).equals(playerId);
			}
			if (!known) {
				return refused("UNKNOWN_PLAYER");
			}
		}
		synchronized (this) {
			if (!form.get("productId").equals(paidTokens.get(purchaseToken))) {
				return refused("INVALID_PURCHASE");
			}
			if (!usedTokens.add(purchaseToken)) {
				return refused("DUPLICATED_PURCHASE");
			}
		}
		return Reply.json(obj("success", true));
	}

	private static Reply refused(String errorMessage) {
		return Reply.json(obj("success", false, "errorMessage", errorMessage));
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
