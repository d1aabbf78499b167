/*
 * Turns game and app actions into analytics events and records them through the shared Answers
 * instance. Callers get the one lazily created sender from getInstance and call one send method
 * per action. Each method either uses a typed Answers event (login, content view, start checkout)
 * or builds a CustomEvent with a fixed name, attaches its arguments as named attributes and passes
 * it to logCustom. The only state is the cached sender and the Answers handle it fetched when it
 * was built, so the only ordering need is to get the instance before sending.
 */
package com.lormeren.analytics.answers;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

public class AnswersEventSender {

	/**
	 * Cached sender, created on the first getInstance call and reused after that while the class
	 * stays loaded.
	 */
	private static AnswersEventSender instance;

	/**
	 * Builds the sender only when the cache is empty, so every later call returns the same object
	 * and the same Answers handle.
	 */
	public static AnswersEventSender getInstance() {
		if (instance == null) {
			instance = new AnswersEventSender();
		}
		return instance;
	}

	/**
	 * Answers handle fetched once in the constructor; every send method logs through it and it is
	 * never replaced.
	 */
	private Answers answersAnalytics;

	/**
	 * Private so that instances come only from getInstance, which keeps the cached instance the
	 * single sender.
	 */
	private AnswersEventSender() {
		answersAnalytics = Answers.getInstance();
	}

	/**
	 * Always reports the login as successful; only the method string varies, so a failed login
	 * cannot be recorded through this method.
	 */
	public void sendLoginEvent(String method) {
		answersAnalytics.logLogin(new LoginEvent()
				.putMethod(method)
				.putSuccess(true));
	}

	public void sendAppOpenEvent() {

	}

	/**
	 * Uses the typed content-view event rather than a custom one, and it carries only the content
	 * name, with no id or type.
	 */
	public void sendViewItemListEvent(String contentName) {
		answersAnalytics.logContentView(new ContentViewEvent().putContentName(contentName));
	}

	/**
	 * Builds a custom view_item event with six attributes. For example, item id abc, price 1.99
	 * and quantity 2 give item_id abc, price 1.99 and quantity 2, with price and quantity passed
	 * as numbers and the other four as text.
	 */
	public void sendViewItemEvent(String itemId, String itemName, String itemCategory, String currency, double price, long quantity) {
		CustomEvent screenEvent = new CustomEvent("view_item");
		screenEvent.putCustomAttribute("item_id", itemId);
		screenEvent.putCustomAttribute("item_name", itemName);
		screenEvent.putCustomAttribute("item_category", itemCategory);
		screenEvent.putCustomAttribute("price", price);
		screenEvent.putCustomAttribute("currency", currency);
		screenEvent.putCustomAttribute("quantity", quantity);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * Sends the typed start-checkout event with no cart details attached; the item arguments used
	 * by the view and purchase methods are not available here.
	 */
	public void sendBeginCheckoutEvent() {
		answersAnalytics.logStartCheckout(new StartCheckoutEvent());
	}

	/**
	 * Records a spend with the currency name as text and the amount as a number; for example, a
	 * name and value 50 become virtual_currency_name and value 50.
	 */
	public void sendSpendVirtualCurrencyEvent(String virtualCurrencyName, long value) {
		CustomEvent screenEvent = new CustomEvent("spend_virtual_currency");
		screenEvent.putCustomAttribute("virtual_currency_name", virtualCurrencyName);
		screenEvent.putCustomAttribute("value", value);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * Attaches only the numeric score, with no game mode or match type beside it.
	 */
	public void sendPostScoreEvent(long score) {
		CustomEvent screenEvent = new CustomEvent("post_score");
		screenEvent.putCustomAttribute("score", score);
		answersAnalytics.logCustom(screenEvent);
	}

	public void sendUnlockAchievementEvent(String achievementId) {
		CustomEvent screenEvent = new CustomEvent("unlock_achievement");
		screenEvent.putCustomAttribute("achievement_id", achievementId);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * The result string is passed through unchanged under param_result, so the callers decide
	 * which values appear.
	 */
	public void sendRewardVideoWatchedEvent(String paramResult) {
		CustomEvent screenEvent = new CustomEvent("reward_video_watched");
		screenEvent.putCustomAttribute("param_result", paramResult);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * The argument-free events from here on are bare CustomEvents whose names start with v_, c_ or
	 * s_. These match the View, Click and System words in most of the method names.
	 */
	public void sendViewEndGameRewardSpWinEvent() {
		answersAnalytics.logCustom(new CustomEvent("v_endgame_reward_sp_win"));
	}

	public void sendClickEndGameSpWinRewardEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_endgame_reward_sp_win"));
	}

	public void sendSystemEndGameSpWinRewardNoVideoEvent() {
		answersAnalytics.logCustom(new CustomEvent("s_endgame_reward_sp_win_novideo"));
	}

	/**
	 * The tutorial view and the tutorial finish are logged as two separate events with no
	 * attributes.
	 */
	public void sendViewTutorial() {
		answersAnalytics.logCustom(new CustomEvent("v_tutorial"));
	}

	public void sendClickTutorialFinish() {
		answersAnalytics.logCustom(new CustomEvent("c_tutorial_finish"));
	}

	public void sendSystemEndGameRewardSpWinViewedEvent() {
		answersAnalytics.logCustom(new CustomEvent("s_endgame_reward_sp_win_viewed"));
	}

	/**
	 * Match start carries only mode and type. The win, loss and tie methods below add both scores
	 * and use the same mode and type keys, so all four events share those attributes.
	 */
	public void sendStartMatchEvent(String gameMode, String matchType) {
		CustomEvent screenEvent = new CustomEvent("match_start");
		screenEvent.putCustomAttribute("param_game_mode", gameMode);
		screenEvent.putCustomAttribute("param_match_type", matchType);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * Win, loss and tie build identical attribute sets and differ only in the event name:
	 * match_win, match_loss or match_tie.
	 */
	public void sendWinMatchEventEvent(String gameMode, String matchType, long playerScore, long opponentScore) {
		CustomEvent screenEvent = new CustomEvent("match_win");
		screenEvent.putCustomAttribute("param_player_score", playerScore);
		screenEvent.putCustomAttribute("param_opponent_score", opponentScore);
		screenEvent.putCustomAttribute("param_game_mode", gameMode);
		screenEvent.putCustomAttribute("param_match_type", matchType);
		answersAnalytics.logCustom(screenEvent);
	}

	public void sendLossMatchEventEvent(String gameMode, String matchType, long playerScore, long opponentScore) {
		CustomEvent screenEvent = new CustomEvent("match_loss");
		screenEvent.putCustomAttribute("param_player_score", playerScore);
		screenEvent.putCustomAttribute("param_opponent_score", opponentScore);
		screenEvent.putCustomAttribute("param_game_mode", gameMode);
		screenEvent.putCustomAttribute("param_match_type", matchType);
		answersAnalytics.logCustom(screenEvent);
	}

	public void sendTieMatchEventEvent(String gameMode, String matchType, long playerScore, long opponentScore) {
		CustomEvent screenEvent = new CustomEvent("match_tie");
		screenEvent.putCustomAttribute("param_player_score", playerScore);
		screenEvent.putCustomAttribute("param_opponent_score", opponentScore);
		screenEvent.putCustomAttribute("param_game_mode", gameMode);
		screenEvent.putCustomAttribute("param_match_type", matchType);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * The three purchase outcomes reuse the view_item attribute keys and differ only in event
	 * name. A renamed key has to be changed in all four methods for the events to stay comparable.
	 */
	public void sendOnPurchaseSuccessEvent(String itemId, String itemName, String itemCategory, String currency, double price, long quantity) {
		CustomEvent screenEvent = new CustomEvent("purchase_success");
		screenEvent.putCustomAttribute("item_id", itemId);
		screenEvent.putCustomAttribute("item_name", itemName);
		screenEvent.putCustomAttribute("item_category", itemCategory);
		screenEvent.putCustomAttribute("price", price);
		screenEvent.putCustomAttribute("currency", currency);
		screenEvent.putCustomAttribute("quantity", quantity);
		answersAnalytics.logCustom(screenEvent);
	}

	public void sendOnPurchaseErrorEvent(String itemId, String itemName, String itemCategory, String currency, double price, long quantity) {
		CustomEvent screenEvent = new CustomEvent("purchase_error");
		screenEvent.putCustomAttribute("item_id", itemId);
		screenEvent.putCustomAttribute("item_name", itemName);
		screenEvent.putCustomAttribute("item_category", itemCategory);
		screenEvent.putCustomAttribute("price", price);
		screenEvent.putCustomAttribute("currency", currency);
		screenEvent.putCustomAttribute("quantity", quantity);
		answersAnalytics.logCustom(screenEvent);
	}

	public void sendOnPurchaseInvalidEvent(String itemId, String itemName, String itemCategory, String currency, double price, long quantity) {
		CustomEvent screenEvent = new CustomEvent("purchase_invalid");
		screenEvent.putCustomAttribute("item_id", itemId);
		screenEvent.putCustomAttribute("item_name", itemName);
		screenEvent.putCustomAttribute("item_category", itemCategory);
		screenEvent.putCustomAttribute("price", price);
		screenEvent.putCustomAttribute("currency", currency);
		screenEvent.putCustomAttribute("quantity", quantity);
		answersAnalytics.logCustom(screenEvent);
	}

	/**
	 * Each invite flow logs one click event and then success, error or cancel. Success and error
	 * use the s_ prefix, while cancel is logged with c_.
	 */
	public void sendClickFacebookInviteFriendEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_fb_invite_friend"));
	}

	public void sendOnSuccessFacebookInviteFriendEvent() {
		answersAnalytics.logCustom(new CustomEvent("s_fb_invite_friend_success"));
	}

	public void sendOnErrorFacebookInviteFriendEvent() {
		answersAnalytics.logCustom(new CustomEvent("s_fb_invite_friend_error"));
	}

	public void sendOnCancelFacebookInviteFriendEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_fb_invite_friend_cancel"));
	}

	public void sendClickFacebookInviteAllFriendsEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_fb_invite_all_friends"));
	}

	public void sendOnSuccessFacebookInviteAllFriendsEvent() {
		answersAnalytics.logCustom(new CustomEvent("s_fb_invite_all_friends_success"));
	}

	public void sendOnErrorFacebookInviteAllFriendsEvent() {
		answersAnalytics.logCustom(new CustomEvent("s_fb_invite_all_friends_error"));
	}

	public void sendOnCancelFacebookInviteAllFriendsEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_fb_invite_all_friends_cancel"));
	}

	/**
	 * Request and response screens each have a v_ event. Accept and decline are separate c_
	 * events, so one view can be followed by either of two clicks.
	 */
	public void sendOnViewFriendsMatchMaking() {
		answersAnalytics.logCustom(new CustomEvent("v_friends_matchmaking"));
	}

	public void sendViewPlayRequestEvent() {
		answersAnalytics.logCustom(new CustomEvent("v_play_request"));
	}

	public void sendClickAcceptPlayRequestEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_accept_play_request"));
	}

	public void sendClickDeclinePlayRequestEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_decline_play_request"));
	}

	public void sendViewPlayResponseEvent() {
		answersAnalytics.logCustom(new CustomEvent("v_play_response"));
	}

	public void sendClickAcceptPlayResponseEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_accept_play_response"));
	}

	public void sendClickDeclinePlayResponseEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_decline_play_response"));
	}

	/**
	 * Matchmaking success carries the game mode. The rematch variant below carries no attributes,
	 * and errors carry free-text state and step fields.
	 */
	public void sendSystemMatchMakingSuccess(String gameMode) {
		CustomEvent event = new CustomEvent("s_match_making_success");
		event.putCustomAttribute("param_game_mode", gameMode);
		answersAnalytics.logCustom(event);
	}

	public void sendSystemMatchMakingSuccessRematching() {
		CustomEvent event = new CustomEvent("s_match_making_success_rematch");
		answersAnalytics.logCustom(event);
	}

	/**
	 * Both error fields are passed as text exactly as given; nothing is attached about the game
	 * mode.
	 */
	public void sendSystemMatchMakingError(String errorState, String errorStep) {
		CustomEvent event = new CustomEvent("s_match_making_error");
		event.putCustomAttribute("param_error_state", errorState);
		event.putCustomAttribute("param_error_step", errorStep);
		answersAnalytics.logCustom(event);
	}

	public void sendOnViewFriendMatchGameplayReconnect() {
		answersAnalytics.logCustom(new CustomEvent("v_game_screen_reconnect"));
	}

	/**
	 * The coach mark has one view event and two click events, one for ok and one for the game
	 * selection table.
	 */
	public void sendOnClickHomeCoachMarkNewOkEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_home_coachmarknew_ok"));
	}

	public void sendViewCoachMarkNewEvent() {
		answersAnalytics.logCustom(new CustomEvent("v_home_coachmarknew"));
	}

	public void sendOnClickHomeCoachMarkNewGameSelectionTableEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_home_coachmarknew_gamesltabl"));
	}

	public void sendOnClickHomeGameSelectionTableEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_home_gameseltable"));
	}

	public void sendViewTableFriendsGameSelectionEvent() {
		answersAnalytics.logCustom(new CustomEvent("v_tablefriends_gamesel"));
	}

	public void sendOnClickGameSelectionTableFriendsBackEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_tablefriends_gamesel"));
	}

	public void sendOnClickGameSelectionTableFriendsCreateTableEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_tablefriends_gamesel_newtable"));
	}

	public void sendViewLobbyTableFriendsEvent() {
		answersAnalytics.logCustom(new CustomEvent("v_tablefriends_lobby"));
	}

	public void sendOnClickAbandonTableFriendsEvent() {
		answersAnalytics.logCustom(new CustomEvent("c_tablefriends_abandon"));
	}

	/**
	 * The eight methods from here through sendOnClickShareViaOthersTableFriendsEvent each attach
	 * the player count under param_number_of_players as a number, not text.
	 */
	public void sendOnClickStartMatchTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_tablefriends_startmatch");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	/**
	 * Uses the same attribute as the manual start above, but with the s_ prefix for a start that
	 * happens without a click.
	 */
	public void sendOnSystemAutoStartMatchTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("s_tablefriends_autostartmatch");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	public void sendOnClickCompleteWithBotsTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_tablefriends_completewithbots");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	public void sendOnClickOpenChatTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_tablefriends_openchat");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	public void sendOnClickFacebookFriendsListEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_fb_friends_list");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	public void sendOnClickShareViaWhatsAppTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_tablefriends_sharewhatsapp");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	public void sendOnClickShareViaFacebookMessengerTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_tablefriends_sharefbmessenger");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	public void sendOnClickShareViaOthersTableFriendsEvent(int numberOfPlayers) {
		CustomEvent event = new CustomEvent("c_tablefriends_shareothers");
		event.putCustomAttribute("param_number_of_players", numberOfPlayers);
		answersAnalytics.logCustom(event);
	}

	/**
	 * Despite the method name, the event logged is v_tablefriends_gameplay, with the match type as
	 * its single attribute.
	 */
	public void sendOnViewTicketMatchGameplay(String matchType) {
		CustomEvent event = new CustomEvent("v_tablefriends_gameplay");
		event.putCustomAttribute("param_match_type", matchType);
		answersAnalytics.logCustom(event);
	}

}
