/*
 * Part of the stand-in for the game's REST back ends (plain, in memory): the pages and files the
 * game opens in web views or loads as images. The feedback form (filled from the request's
 * fields, with the game's jogatinahelp:// help links; a sent form is kept in memory), the FAQ and
 * rules pages, the ranking page (players known here; matches are not scored here), the invitation
 * page a share URL opens, avatar images (a plain coloured square per name) and the ad timing file
 * conf.bin (Base64 of key=value pairs, the game's own default values).
 */
package standin.rest;

import standin.rest.RestStandIn.Reply;
import standin.rest.RestStandIn.Req;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class PortalPages {

	private static final String PORTAL = "portal.example";
	private static final long STARTED = System.currentTimeMillis() / 1000L;

	private final RestStandIn standIn;
	private final List<Map<String, String>> feedback = new ArrayList<>();

	private PortalPages(RestStandIn standIn) {
		this.standIn = standIn;
	}

	static void register(RestStandIn standIn) {
		PortalPages pages = new PortalPages(standIn);
		standIn.route("GET", PORTAL, "/mobile/feedback/send\\.do", pages::feedbackForm);
		standIn.route("POST", PORTAL, "/mobile/feedback/send\\.do", pages::feedbackSent);
		standIn.route("GET", PORTAL, "/site/apps/faq/([^/]+)", pages::faq);
		standIn.route("GET", PORTAL, "/site/apps/rules/([^/]+)", pages::rules);
		standIn.route("GET", PORTAL, "/topranking/mobile\\.do", pages::ranking);
		standIn.route("GET", "client.example", "/buraco/?", pages::invitation);
		standIn.route("GET", "static.example", "/images/avatar/(avatar_[a-z0-9_]+\\.(?:png|gif|jpg))", PortalPages::avatar);
		standIn.route("GET", "static.example", "/mobile/conf/conf\\.bin", PortalPages::configurationFile);
	}

	static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply page(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1>" + body + "</body></html>");
	}

	private Reply feedbackForm(Req req) {
		if (!"init".equals(req.query.get("action")) || !"BURACO".equals(req.query.get("game"))) {
			return Reply.text(400, "action=init and game=BURACO are required.");
		}
		StringBuilder form = new StringBuilder("<p><a href=\"jogatinahelp://ajuda\">Help</a> | <a href=\"jogatinahelp://faq\">FAQ</a>"
				+ " | <a href=\"jogatinahelp://regras\">Rules</a> | <a href=\"jogatinahelp://jogar-sozinho\">Playing with bots</a>"
				+ " | <a href=\"jogatinahelp://jogando-online\">Playing online</a></p>"
				+ "<form method=\"post\" action=\"send.do\"><input type=\"hidden\" name=\"action\" value=\"send\">");
		for (Map.Entry<String, String> field : req.query.entrySet()) {
			if (!field.getKey().equals("action")) {
				form.append("<input type=\"hidden\" name=\"").append(escape(field.getKey())).append("\" value=\"")
						.append(escape(field.getValue())).append("\">");
			}
		}
		form.append("<p>").append(escape(req.query.get("userNickname"))).append(" (").append(escape(req.query.get("userEmail")))
				.append(")</p><textarea name=\"message\"></textarea><button type=\"submit\">Send</button></form>");
		return page("Feedback", form.toString());
	}

	private Reply feedbackSent(Req req) {
		Map<String, String> form = req.form();
		if (!"send".equals(form.get("action")) || RestStandIn.empty(form.get("message"))) {
			return page("Feedback", "<p>Please write a message.</p>");
		}
		synchronized (feedback) {
			feedback.add(form);
		}
		return page("Feedback", "<p>Thank you, " + escape(form.get("userNickname")) + ". Your message was received.</p>");
	}

	private Reply faq(Req req) {
		return page("Buraco FAQ", "<p>Application " + escape(req.group(1)) + ", version " + escape(req.query.get("version"))
				+ ", language " + escape(req.query.get("lang")) + ".</p><p>Q: How do I play online? A: Log in and pick a game type.</p>");
	}

	private Reply rules(Req req) {
		return page("Buraco rules", "<p>Application " + escape(req.group(1)) + ".</p><p>Open, closed and closed STBL"
				+ " Buraco: meld runs of the same suit, take the pot, go out with a clean canasta.</p>");
	}

	private Reply ranking(Req req) {
		StringBuilder list = new StringBuilder("<p>" + escape(req.query.get("gameName")) + ", "
				+ escape(req.query.get("numPlayersRanking")) + " players. No ranked match is recorded here.</p><ol>");
		for (Players.Player player : standIn.players.all()) {
			boolean me = String.valueOf(player.id).equals(req.query.get("userId"));
			list.append("<li>").append(me ? "<b>" : "").append(escape(player.username)).append(me ? "</b>" : "").append("</li>");
		}
		return page("Ranking", list.append("</ol>").toString());
	}

	private Reply invitation(Req req) {
		if (RestStandIn.empty(req.query.get("ticket"))) {
			return Reply.text(404, "No ticket.");
		}
		return page("Buraco invitation", "<p>You were invited to a Buraco table. Ticket: " + escape(req.query.get("ticket")) + "</p>");
	}

	private static Reply avatar(Req req) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((req.group(1).hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	private static Reply configurationFile(Req req) {
		String pairs = "last=" + STARTED + "&BURACO_REAL_ANDROID_AD_TIME=45&BURACO_REAL_ANDROID_AD_NUM_EVENTS_2P=15"
				+ "&BURACO_REAL_ANDROID_AD_NUM_EVENTS_4P=12";
		return Reply.text(200, Base64.getEncoder().encodeToString(pairs.getBytes(StandardCharsets.UTF_8)));
	}
}
