/*
 * Wraps Firebase Analytics event logging for the app behind one shared, lazily created instance.
 * Callers get it through getInstance and then call one send method per event. Each send method
 * builds a fresh Bundle and fills it with its arguments. The keys are either literal strings or
 * constants from ParamsKeys. The method then passes the Bundle, with a fixed event name, to
 * FirebaseAnalytics.logEvent. The methods share only the FirebaseAnalytics handle captured at
 * construction, and no call order is needed beyond getting the instance first.
 */
package com.lormeren.analytics.firebase;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.analytics.firebase.ParamsKeys.Login;
import com.lormeren.analytics.firebase.ParamsKeys.MatchLoss;
import com.lormeren.analytics.firebase.ParamsKeys.MatchMaking;
import com.lormeren.analytics.firebase.ParamsKeys.MatchStart;
import com.lormeren.analytics.firebase.ParamsKeys.MatchWin;
import com.lormeren.analytics.firebase.ParamsKeys.RewardVideoWatched;
import com.lormeren.analytics.firebase.ParamsKeys.TableFriends;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Centralizes all Firebase events of the service.
 */

public class FirebaseEventSender {

    /**
     * Holds the object that getInstance hands out; it is null until the first call and is never
     * reset anywhere in this class.
     */
    private static FirebaseEventSender instance;

    /**
     * Assigned once in the constructor and read by every send method, so all events from this
     * class go through this one handle.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The context is only used when the instance is first created; on later calls it is ignored,
     * so passing a different context afterwards changes nothing.
     */
    public static FirebaseEventSender getInstance(Context context) {
        // Lazy creation: both this object and its FirebaseAnalytics handle are built on the first
        // request rather than when the class loads.
        if(instance == null) {
            instance = new FirebaseEventSender(context);
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to build the object; it asks FirebaseAnalytics
     * for its handle using the given context.
     */
    private FirebaseEventSender(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * app_open:
     * This event signifies when your app is opened by the user.
     */
    public void sendAppOpenEvent() {
        // The Bundle is left empty, so app_open is logged with its name and no custom parameters;
        // the many other parameterless events below follow the same pattern.
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("app_open", params);
    }

    /**
     * login:
     * This event indicates that a user has logged in to the app.
     */
    public void sendLoginEvent(String type) {
        Bundle params = new Bundle();

        // Login.TYPE resolves to "param_type"; the caller's string is stored as given, so a null
        // type is put into the Bundle as a null value.
        params.putString(Login.TYPE, type);

        firebaseAnalytics.logEvent("login", params);
    }

    /**
     * view_item_list:
     * This event represents when users view a list of items.
     */
    public void sendViewItemListEvent(String itemCategory) {
        Bundle params = new Bundle();

        // Uses a literal key rather than a ParamsKeys constant, the same "item_category" name
        // written by view_item and the three purchase events.
        params.putString("item_category", itemCategory);

        firebaseAnalytics.logEvent("view_item_list", params);
    }

    /**
     * view_item:
     * This event represents an item shown to a user.
     */
    public void sendViewItemEvent(String itemId, String itemName, String itemCategory,
                                  String currency, double price, long quanity) {
        // Builds six parameters: string id, name, category and currency, price as a double and
        // quanity as a long. For example, price 4.99, currency "USD" and quanity 1 yield
        // price=4.99, currency="USD", quantity=1.
        Bundle params = new Bundle();

        params.putString("item_id", itemId);
        params.putString("item_name", itemName);
        params.putString("item_category", itemCategory);
        params.putDouble("price", price);
        params.putString("currency", currency);
        // The argument spelled quanity is written under the key "quantity"; renaming the argument
        // leaves the logged data unchanged, but changing the key string would not.
        params.putLong("quantity", quanity);

        firebaseAnalytics.logEvent("view_item", params);
    }

    /**
     * begin_checkout:
     * This event represents when a user has entered the checkout process.
     */
    public void sendBeginCheckoutEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("begin_checkout", params);
    }

    /**
     * spend_virtual_currency:
     * For spending virtual currencies within the app.
     */
    public void sendSpendVirtualCurrencyEvent(String virtualCurrencyName, long value) {
        Bundle params = new Bundle();

        params.putString("virtual_currency_name", virtualCurrencyName);
        // The amount is a whole number paired with the currency's name. For example, spending 50
        // of a currency named "coins" logs virtual_currency_name="coins" and value=50.
        params.putLong("value", value);

        firebaseAnalytics.logEvent("spend_virtual_currency", params);
    }

    /**
     * post_score:
     * Sends an instance of a player earning a new score.
     */
    public void sendPostScoreEvent(long score) {
        Bundle params = new Bundle();

        // The score is stored as a long under the literal key "score", with no other parameters
        // attached.
        params.putLong("score", score);

        firebaseAnalytics.logEvent("post_score", params);
    }

    /**
     * unlock_achievement:
     * Track when a user has unlocked an achievement in the app.
     */
    public void sendUnlockAchievementEvent(String achievementId) {
        Bundle params = new Bundle();

        params.putString("achievement_id", achievementId);

        firebaseAnalytics.logEvent("unlock_achievement", params);
    }

    /**
     * reward_video_watched:
     * This event indicates the result of a reward video.
     */
    public void sendRewardVideoWatchedEvent(String result) {
        Bundle params = new Bundle();

        // RewardVideoWatched.RESULT resolves to "param_result"; the result text is whatever the
        // caller passes, and this class neither checks nor limits it.
        params.putString(RewardVideoWatched.RESULT, result);

        firebaseAnalytics.logEvent("reward_video_watched", params);
    }

    /**
     * v_endgame_reward_sp_win:
     */
    public void sendViewEndGameRewardSpWinEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_endgame_reward_sp_win", params);
    }

    /**
     * c_endgame_reward_sp_win:
     */
    public void sendClickEndGameSpWinRewardEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_endgame_reward_sp_win", params);
    }

    /**
     * s_endgame_reward_sp_win_novideo:
     */
    public void sendSystemEndGameSpWinRewardNoVideoEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_endgame_reward_sp_win_novideo", params);
    }

    /**
     * v_tutorial:
     */
    public void sendViewTutorial() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_tutorial", params);
    }

    /**
     * c_tutorial_finish:
     */
    public void sendClickTutorialFinish() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_tutorial_finish", params);
    }

    /**
     * s_endgame_reward_sp_win_viewed:
     */
    public void sendSystemEndGameRewardSpWinViewedEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_endgame_reward_sp_win_viewed", params);
    }

    /**
     * match_start:
     */
    public void sendStartMatchEvent(String gameMode, String matchType) {
        Bundle params = new Bundle();

        // MatchStart keys resolve to "param_game_mode" and "param_match_type". MatchWin, MatchLoss
        // and MatchMaking.GAME_MODE reuse the same strings, as does TableFriends.MATCH_TYPE, so
        // these events share parameter names.
        params.putString(MatchStart.GAME_MODE, gameMode);
        params.putString(MatchStart.MATCH_TYPE, matchType);

        firebaseAnalytics.logEvent("match_start", params);
    }

    /**
     * match_win:
     */
    public void sendWinMatchEventEvent(String gameMode, String matchType,
                                       long playerScore, long opponentScore) {
        Bundle params = new Bundle();

        // MatchWin declares only the two score keys and inherits GAME_MODE and MATCH_TYPE from
        // MatchStart, so all four keys are reached through MatchWin. For example, a 3 to 1 win
        // logs param_player_score=3 and param_opponent_score=1.
        params.putLong(MatchWin.PLAYER_SCORE, playerScore);
        params.putLong(MatchWin.OPPONENT_SCORE, opponentScore);
        params.putString(MatchWin.GAME_MODE, gameMode);
        params.putString(MatchWin.MATCH_TYPE, matchType);

        firebaseAnalytics.logEvent("match_win", params);
    }

    /**
     * match_loss:
     */
    public void sendLossMatchEventEvent(String gameMode,
                                        String matchType,
                                        long playerScore, long opponentScore) {
        Bundle params = new Bundle();

        // MatchLoss declares no fields of its own; every key here is inherited through MatchWin
        // and MatchStart. The loss event therefore carries exactly the same four parameter names
        // as match_win.
        params.putLong(MatchLoss.PLAYER_SCORE, playerScore);
        params.putLong(MatchLoss.OPPONENT_SCORE, opponentScore);
        params.putString(MatchLoss.GAME_MODE, gameMode);
        params.putString(MatchLoss.MATCH_TYPE, matchType);

        firebaseAnalytics.logEvent("match_loss", params);
    }

    /**
     * match_tie:
     */
    public void sendTieMatchEventEvent(String gameMode, String matchType,
                                       long playerScore, long opponentScore) {
        Bundle params = new Bundle();

        // The keys come from MatchLoss. MatchTie also only extends MatchWin, so these resolve to
        // the same four strings that MatchTie constants would give.
        params.putLong(MatchLoss.PLAYER_SCORE, playerScore);
        params.putLong(MatchLoss.OPPONENT_SCORE, opponentScore);
        params.putString(MatchLoss.GAME_MODE, gameMode);
        params.putString(MatchLoss.MATCH_TYPE, matchType);

        firebaseAnalytics.logEvent("match_tie", params);
    }

    /**
     * Play Store Billing
     */

    /**
     * purchase_success:
     * This event signifies an item was purchased by a user.
     */
    public void sendOnPurchaseSuccessEvent(String itemId, String itemName,
                                           String itemCategory, String currency,
                                           double price, long quanity) {
        // Uses the same six keys and value types as sendViewItemEvent; only the event name
        // differs, so view_item and the purchase events carry parameters under identical names.
        Bundle params = new Bundle();

        params.putString("item_id", itemId);
        params.putString("item_name", itemName);
        params.putString("item_category", itemCategory);
        params.putDouble("price", price);
        params.putString("currency", currency);
        params.putLong("quantity", quanity);

        firebaseAnalytics.logEvent("purchase_success", params);
    }

    /**
     * purchase_error:
     * This event signifies that a user failed to purchase an item.
     */
    public void sendOnPurchaseErrorEvent(String itemId, String itemName,
                                         String itemCategory, String currency,
                                         double price, long quanity) {
        // The failure case logs the same item fields as a successful purchase; nothing about the
        // error itself is attached, only the distinct event name purchase_error.
        Bundle params = new Bundle();

        params.putString("item_id", itemId);
        params.putString("item_name", itemName);
        params.putString("item_category", itemCategory);
        params.putDouble("price", price);
        params.putString("currency", currency);
        params.putLong("quantity", quanity);

        firebaseAnalytics.logEvent("purchase_error", params);
    }

    /**
     * purchase_invalid:
     * This event signifies that an item was purchased with an invalid transaction.
     */
    public void sendOnPurchaseInvalidEvent(String itemId, String itemName,
                                           String itemCategory, String currency,
                                           double price, long quanity) {
        // Also identical in shape to the success and error methods; only the event name
        // purchase_invalid tells this outcome apart.
        Bundle params = new Bundle();

        params.putString("item_id", itemId);
        params.putString("item_name", itemName);
        params.putString("item_category", itemCategory);
        params.putDouble("price", price);
        params.putString("currency", currency);
        params.putLong("quantity", quanity);

        firebaseAnalytics.logEvent("purchase_invalid", params);
    }

    /**
     * Facebook
     */

    /**
     * c_fb_invite_friend:
     */
    public void sendClickFacebookInviteFriendEvent() {
        // Each Facebook invite outcome (click, success, error, cancel) is a separate parameterless
        // event name, rather than one event carrying a result parameter as reward_video_watched
        // does.
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_fb_invite_friend", params);
    }

    /**
     * s_fb_invite_friend_success:
     */
    public void sendOnSuccessFacebookInviteFriendEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_fb_invite_friend_success", params);
    }

    /**
     * s_fb_invite_friend_error:
     */
    public void sendOnErrorFacebookInviteFriendEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_fb_invite_friend_error", params);
    }

    /**
     * c_fb_invite_friend_cancel:
     */
    public void sendOnCancelFacebookInviteFriendEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_fb_invite_friend_cancel", params);
    }

    /**
     * c_fb_invite_all_friends:
     */
    public void sendClickFacebookInviteAllFriendsEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_fb_invite_all_friends", params);
    }

    /**
     * s_fb_invite_all_friends_success:
     */
    public void sendOnSuccessFacebookInviteAllFriendsEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_fb_invite_all_friends_success", params);
    }

    /**
     * s_fb_invite_all_friends_error:
     */
    public void sendOnErrorFacebookInviteAllFriendsEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_fb_invite_all_friends_error", params);
    }

    /**
     * c_fb_invite_all_friends_cancel:
     */
    public void sendOnCancelFacebookInviteAllFriendsEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_fb_invite_all_friends_cancel", params);
    }

    /**
     * v_friends_matchmaking:
     */
    public void sendOnViewFriendsMatchMaking() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_friends_matchmaking", params);
    }

    /**
     * v_play_request:
     */
    public void sendViewPlayRequestEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_play_request", params);
    }

    /**
     * c_accept_play_request:
     */
    public void sendClickAcceptPlayRequestEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_accept_play_request", params);
    }

    /**
     * c_decline_play_request:
     */
    public void sendClickDeclinePlayRequestEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_decline_play_request", params);
    }

    /**
     * v_play_response:
     */
    public void sendViewPlayResponseEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_play_response", params);
    }

    /**
     * c_accept_play_response:
     */
    public void sendClickAcceptPlayResponseEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_accept_play_response", params);
    }

    /**
     * c_decline_play_response:
     */
    public void sendClickDeclinePlayResponseEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_decline_play_response", params);
    }

    /**
     * s_match_making_success:
     */
    public void sendSystemMatchMakingSuccess(String gameMode) {
        Bundle params = new Bundle();

        // MatchMaking.GAME_MODE is "param_game_mode", the same string MatchStart uses, so
        // matchmaking success and match_start report game mode under one name.
        params.putString(MatchMaking.GAME_MODE, gameMode);

        firebaseAnalytics.logEvent("s_match_making_success", params);
    }

    /**
     * v_game_screen_reconnect:
     */
    public void sendOnViewFriendMatchGameplayReconnect() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_game_screen_reconnect", params);
    }

    /**
     * s_match_making_error:
     */
    public void sendSystemMatchMakingError(String errorState,
                                           String errorStep) {
        Bundle params = new Bundle();

        // Both error values are caller-supplied strings stored under "param_error_state" and
        // "param_error_step"; this method does not log the game mode.
        params.putString(MatchMaking.ERROR_STATE, errorState);
        params.putString(MatchMaking.ERROR_STEP, errorStep);

        firebaseAnalytics.logEvent("s_match_making_error", params);
    }

    /**
     * s_match_making_success_rematch:
     */
    public void sendSystemMatchMakingSuccessRematching() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("s_match_making_success_rematch", params);
    }

    /**
     * v_home_coachmarknew:
     */
    public void sendViewCoachMarkNewEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_home_coachmarknew", params);
    }

    /**
     * c_home_coachmarknew_ok:
     */
    public void sendOnClickHomeCoachMarkNewOkEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_home_coachmarknew_ok", params);
    }

    /**
     * c_home_coachmarknew_gamesltabl:
     */
    public void sendOnClickHomeCoachMarkNewGameSelectionTableEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_home_coachmarknew_gamesltabl", params);
    }

    /**
     * c_home_gameseltable:
     */
    public void sendOnClickHomeGameSelectionTableEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_home_gameseltable", params);
    }

    /**
     * v_tablefriends_gamesel:
     */
    public void sendViewTableFriendsGameSelectionEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_tablefriends_gamesel", params);
    }

    /**
     * c_tablefriends_gamesel:
     */
    public void sendOnClickGameSelectionTableFriendsBackEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_tablefriends_gamesel", params);
    }

    /**
     * c_tablefriends_gamesel_newtable:
     */
    public void sendOnClickGameSelectionTableFriendsCreateTableEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_tablefriends_gamesel_newtable", params);
    }

    /**
     * v_tablefriends_lobby:
     */
    public void sendViewLobbyTableFriendsEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("v_tablefriends_lobby", params);
    }

    /**
     * c_tablefriends_abandon:
     */
    public void sendOnClickAbandonTableFriendsEvent() {
        Bundle params = new Bundle();

        firebaseAnalytics.logEvent("c_tablefriends_abandon", params);
    }

    /**
     * c_tablefriends_startmatch:
     */
    public void sendOnClickStartMatchTableFriendsEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        // The count is stored with putInt under "param_number_of_players". All eight methods that
        // take numberOfPlayers use this same key, so, for example, a four-player table logs
        // param_number_of_players=4 on each of them.
        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_tablefriends_startmatch", params);
    }

    /**
     * s_tablefriends_autostartmatch:
     */
    public void sendOnSystemAutoStartMatchTableFriendsEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("s_tablefriends_autostartmatch", params);
    }

    /**
     * c_tablefriends_completewithbots:
     */
    public void sendOnClickCompleteWithBotsTableFriendsEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_tablefriends_completewithbots", params);
    }

    /**
     * c_tablefriends_openchat:
     */
    public void sendOnClickOpenChatTableFriendsEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_tablefriends_openchat", params);
    }

    /**
     * c_fb_friends_list:
     */
    public void sendOnClickFacebookFriendsListEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        // Although the event name is a Facebook one, the player count is stored under the
        // TableFriends key, the same name the table-friends events use.
        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_fb_friends_list", params);
    }

    /**
     * c_tablefriends_sharewhatsapp:
     */
    public void sendOnClickShareViaWhatsAppTableFriendsEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_tablefriends_sharewhatsapp", params);
    }

    /**
     * c_tablefriends_sharefbmessenger:
     */
    public void sendOnClickShareViaFacebookMessengerTableFriendsEvent(int numberOfPlayers) {
        Bundle params = new Bundle();

        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_tablefriends_sharefbmessenger", params);
    }

    /**
     * c_tablefriends_shareothers:
     */
    public void sendOnClickShareViaOthersTableFriendsEvent(int numberOfPlayers) {

        // The same int key and shape as the WhatsApp and Messenger share events, told apart only
        // by the event name c_tablefriends_shareothers.
        Bundle params = new Bundle();

        params.putInt(TableFriends.NUMBER_OF_PLAYERS, numberOfPlayers);

        firebaseAnalytics.logEvent("c_tablefriends_shareothers", params);
    }

    /**
     * v_tablefriends_gameplay:
     */
    public void sendOnViewTicketMatchGameplay(String matchType) {
        Bundle params = new Bundle();

        // TableFriends.MATCH_TYPE resolves to "param_match_type", the same string match_start,
        // match_win, match_loss and match_tie use, so this gameplay view shares that parameter
        // name.
        params.putString(TableFriends.MATCH_TYPE, matchType);

        firebaseAnalytics.logEvent("v_tablefriends_gameplay", params);
    }
}
