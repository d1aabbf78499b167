/*
 * Forwards the app's user and system analytics events to several backends through one shared
 * object. Each public method maps one action to fixed calls on up to four targets: a Google
 * Analytics wrapper (events through sendToGoogleAnalytics, plus direct screen views for some
 * screens), FirebaseEventSender, AnswersEventSender, and AnalyticsEventSender for a few named
 * error events. Which targets a method reaches differs from method to method, so adding a backend
 * means editing each method that should reach it. The collaborator references are fetched once, in
 * the private constructor, so callers must go through getInstance. Arguments such as match ids,
 * game type ids and player counts are either passed on unchanged or folded into a label or
 * category string.
 */
package com.lormeren.analytics;

import android.content.Context;
import android.util.Log;

import com.lormeren.analytics.answers.AnswersEventSender;
import com.lormeren.analytics.firebase.FirebaseEventSender;
import com.lormeren.googleanalytics.GoogleAnalytics;

/**
 * Holds no per-event state: every method reads only its constant strings, its arguments and the
 * three final references, so repeated calls with the same arguments send the same data.
 */
public class EventSender {

    /**
     * Created lazily by the first getInstance call and then reused for the life of the process; it
     * is never reset.
     */
    private static EventSender instance;

    /**
     * Obtained with a Context, like the AnalyticsEventSender below; the Answers sender is obtained
     * without one.
     */
    private final FirebaseEventSender firebaseEventSender;
    private final AnswersEventSender answersEventSender;
    private final AnalyticsEventSender analyticsEventSender;


    /**
     * Returns the cached instance, building it on the first call only. Only the Context passed on
     * that first call reaches the collaborators; on later calls the argument is not read at all.
     */
    public static EventSender getInstance(Context context){
        if (instance == null){
            instance = new EventSender(context);
        }

        return instance;
    }
    
    /**
     * Private so the only way to get an instance is getInstance. It only fetches each
     * collaborator's own instance and keeps the reference; no event is sent from here.
     */
    private EventSender(Context context){
        this.firebaseEventSender = FirebaseEventSender.getInstance(context);
        this.answersEventSender = AnswersEventSender.getInstance();
        this.analyticsEventSender = AnalyticsEventSender.getInstance(context);
    }

   /**
    * Every Google Analytics event in this class passes through here, so the debug log shows each
    * category/action/label triple just before it is handed to
    * GoogleAnalytics.instance().sendEvent. For example, sendClickBackFromFacebookFriendsListEvent
    * logs "Sending to GA [category: FriendsList] [action: back] [label: button.back]".
    * String.format prints a null argument as "null", so the log line is still written for a null
    * argument.
    */
   private void sendToGoogleAnalytics(String category, String action, String label){
       Log.d("TAG", String.format("Sending to GA [category: %s] [action: %s] [label: %s]", category, action, label));
       GoogleAnalytics.instance().sendEvent(category, action, label);
   }

    /**
     * The three FriendsList view methods send the same "FriendsList" screen view and the same
     * category and action. They differ only in the label, which tells apart how the list was
     * reached: plain, prefixed "pushChallenge_" or prefixed "pushInstall_". The back, challenge,
     * offline, invite and token-error groups below follow the same three-way prefix scheme.
     */
    public void sendViewFacebookFriendsListEvent(){
        GoogleAnalytics.instance().sendView("FriendsList");
        this.sendToGoogleAnalytics("FriendsList", "view", "FriendsList");
    }
    public void sendViewFacebookFriendsListViaPushChallengeEvent(){
        GoogleAnalytics.instance().sendView("FriendsList");
        this.sendToGoogleAnalytics("FriendsList", "view", "pushChallenge_friendsList");
    }
    public void sendViewFacebookFriendsListViaPushInstallEvent(){
        GoogleAnalytics.instance().sendView("FriendsList");
        this.sendToGoogleAnalytics("FriendsList", "view", "pushInstall_friendsList");
    }
    /**
     * Back presses on the friends list reach Google Analytics only; no screen view and no Firebase
     * or Answers call.
     */
    public void sendClickBackFromFacebookFriendsListEvent(){
        this.sendToGoogleAnalytics("FriendsList", "back", "button.back");
    }
    public void sendClickBackFromFacebookFriendsListViaPushChallengeEvent(){
        this.sendToGoogleAnalytics("FriendsList", "back", "pushChallenge_button.back");
    }
    public void sendClickBackFromFacebookFriendsListViaPushInstallEvent(){
        this.sendToGoogleAnalytics("FriendsList", "back", "pushInstall_button.back");
    }
    /**
     * Category "FriendsOnline" is kept separate from "FriendsOffline" below, so online and offline
     * friend taps can be told apart by category alone.
     */
    public void sendClickFacebookChallengeFriendEvent(){
        this.sendToGoogleAnalytics("FriendsOnline", "click", "button.challenge");
    }
    public void sendClickFacebookChallengeFriendViaPushChallengeEvent(){
        this.sendToGoogleAnalytics("FriendsOnline", "click", "pushChallenge_button.challenge");
    }
    public void sendClickFacebookChallengeFriendViaPushInstallEvent(){
        this.sendToGoogleAnalytics("FriendsOnline", "click", "pushInstall_button.challenge");
    }
    public void sendClickFacebookOfflineFriendEvent(){
        this.sendToGoogleAnalytics("FriendsOffline", "click", "button.offline");
    }
    public void sendClickFacebookOfflineFriendViaPushChallengeEvent(){
        this.sendToGoogleAnalytics("FriendsOffline", "click", "pushChallenge_button.offline");
    }
    public void sendClickFacebookOfflineFriendViaPushInstallEvent(){
        this.sendToGoogleAnalytics("FriendsOffline", "click", "pushInstall_button.offline");
    }

    /**
     * Play request events go to all three backends in a fixed order: Google Analytics, then
     * Firebase, then Answers. If an earlier call throws, the later ones are not reached.
     */
    public void sendViewPlayRequestEvent() {
        this.sendToGoogleAnalytics("challengeFriend", "view", "inviteFriend");
        this.firebaseEventSender.sendViewPlayRequestEvent();
        this.answersEventSender.sendViewPlayRequestEvent();
    }

    /**
     * Accept and decline share the "challengeFriend" category and "click" action. Only the label
     * separates them ("button.accept" versus "button.reject").
     */
    public void sendClickAcceptPlayRequestEvent() {
        this.sendToGoogleAnalytics("challengeFriend", "click", "button.accept");
        this.firebaseEventSender.sendClickAcceptPlayRequestEvent();
        this.answersEventSender.sendClickAcceptPlayRequestEvent();
    }

    public void sendClickDeclinePlayRequestEvent() {
        this.sendToGoogleAnalytics("challengeFriend", "click", "button.reject");
        this.firebaseEventSender.sendClickDeclinePlayRequestEvent();
        this.answersEventSender.sendClickDeclinePlayRequestEvent();
    }

    /**
     * Mirrors the play request group above, using category "challengeAccepted" and the
     * response-named collaborator methods.
     */
    public void sendViewPlayResponseEvent() {
        this.sendToGoogleAnalytics("challengeAccepted", "view", "inviteAccepted");
        this.firebaseEventSender.sendViewPlayResponseEvent();
        this.answersEventSender.sendViewPlayResponseEvent();
    }

    public void sendClickAcceptPlayResponseEvent() {
        this.sendToGoogleAnalytics("challengeAccepted", "click", "button.accept");
        this.firebaseEventSender.sendClickAcceptPlayResponseEvent();
        this.answersEventSender.sendClickAcceptPlayResponseEvent();
    }

    public void sendClickDeclinePlayResponseEvent() {
        this.sendToGoogleAnalytics("challengeAccepted", "click", "button.reject");
        this.firebaseEventSender.sendClickDeclinePlayResponseEvent();
        this.answersEventSender.sendClickDeclinePlayResponseEvent();
    }
    /**
     * The unavailable friend events reach Google Analytics only, with the action telling view
     * ("view") from taps ("click").
     */
    public void sendViewUnavailableFriendEvent() {
        this.sendToGoogleAnalytics("unavailableFriend", "view", "unavailableFriend");
    }
    public void sendClickLaterUnavailableFriendEvent(){
        this.sendToGoogleAnalytics("unavailableFriend", "click", "button.close");
    }
    public void sendClickOpenFriendsListUnavailableFriendEvent(){
        this.sendToGoogleAnalytics("unavailableFriend", "click", "button.otherfriends");
    }
    /**
     * Only this unprefixed invite variant is also forwarded to Firebase and Answers. The
     * pushChallenge and pushInstall variants below reach Google Analytics alone.
     */
    public void sendClickFacebookInviteFriendEvent(){
        this.sendToGoogleAnalytics("Facebook", "click", "button.facebook.invite.friend");

        this.firebaseEventSender.sendClickFacebookInviteFriendEvent();
        this.answersEventSender.sendClickFacebookInviteFriendEvent();
    }
    public void sendClickFacebookInviteFriendViaPushChallengeEvent(){
        this.sendToGoogleAnalytics("Facebook", "click", "pushChallenge_button.facebook.invite.friend");
    }
    public void sendClickFacebookInviteFriendViaPushInstallEvent(){
        this.sendToGoogleAnalytics("Facebook", "click", "pushInstall_button.facebook.invite.friend");
    }
    /**
     * Same split as the single-friend invite: only the unprefixed invite-all variant reaches
     * Firebase and Answers.
     */
    public void sendClickFacebookInviteAllFriendsEvent(){
        this.sendToGoogleAnalytics("Facebook", "click", "button.facebook.invite.all");

        this.firebaseEventSender.sendClickFacebookInviteAllFriendsEvent();
        this.answersEventSender.sendClickFacebookInviteAllFriendsEvent();
    }
    public void sendClickFacebookInviteAllFriendsViaPushChallengeEvent(){
        this.sendToGoogleAnalytics("Facebook", "click", "pushChallenge_button.facebook.invite.all");
    }
    public void sendClickFacebookInviteAllFriendsViaPushInstallEvent(){
        this.sendToGoogleAnalytics("Facebook", "click", "pushInstall_button.facebook.invite.all");
    }

    /**
     * The invite outcome methods (success, error, cancel, for one friend or all friends) skip
     * Google Analytics entirely and call only Firebase and Answers.
     */
    public void sendOnSuccessFacebookInviteFriendEvent(){
        this.firebaseEventSender.sendOnSuccessFacebookInviteFriendEvent();
        this.answersEventSender.sendOnSuccessFacebookInviteFriendEvent();
    }

    public void sendOnErrorFacebookInviteFriendEvent(){
        this.firebaseEventSender.sendOnErrorFacebookInviteFriendEvent();
        this.answersEventSender.sendOnErrorFacebookInviteFriendEvent();
    }

    public void sendOnCancelFacebookInviteFriendEvent(){
        this.firebaseEventSender.sendOnCancelFacebookInviteFriendEvent();
        this.answersEventSender.sendOnCancelFacebookInviteFriendEvent();
    }

    public void sendOnSuccessFacebookInviteAllFriendsEvent(){
        this.firebaseEventSender.sendOnSuccessFacebookInviteAllFriendsEvent();
        this.answersEventSender.sendOnSuccessFacebookInviteAllFriendsEvent();
    }

    public void sendOnErrorFacebookInviteAllFriendsEvent(){
        this.firebaseEventSender.sendOnErrorFacebookInviteAllFriendsEvent();
        this.answersEventSender.sendOnErrorFacebookInviteAllFriendsEvent();
    }

    public void sendOnCancelFacebookInviteAllFriendsEvent(){
        this.firebaseEventSender.sendOnCancelFacebookInviteAllFriendsEvent();
        this.answersEventSender.sendOnCancelFacebookInviteAllFriendsEvent();
    }

    /**
     * Sends a "matchMakingFriends" screen view before the event, and is the only matchmaking
     * method here that reaches all three backends.
     */
    public void sendOnViewFriendsMatchMaking() {
        GoogleAnalytics.instance().sendView("matchMakingFriends");
        this.sendToGoogleAnalytics("matchMakingFriends", "view", "matchMakingFriends");

        this.firebaseEventSender.sendOnViewFriendsMatchMaking();
        this.answersEventSender.sendOnViewFriendsMatchMaking();
    }

    /**
     * The matchmaking error dialog reports its view and its friends-list tap under one category,
     * "matchMakingFriendsDialog".
     */
    public void sendOnViewFriendsMatchMakingErrorDialog(){
        this.sendToGoogleAnalytics("matchMakingFriendsDialog", "view", "matchMakingFriendsDialog");
    }

    public void sendOnClickShowFriendsListOnMatchMakingErrorDialog(){
        this.sendToGoogleAnalytics("matchMakingFriendsDialog", "click", "button.friendslist");
    }

    public void sendOnClickBackFromFriendsMatchMaking(){
        this.sendToGoogleAnalytics("matchMakingFriends", "click", "button.back");
    }

    /**
     * rematchUrlParam is handed unchanged to both senders. It is not logged here and not sent to
     * Google Analytics.
     */
    public void sendSystemMatchMakingSuccess(String rematchUrlParam){
        this.firebaseEventSender.sendSystemMatchMakingSuccess(rematchUrlParam);
        this.answersEventSender.sendSystemMatchMakingSuccess(rematchUrlParam);
    }

    /**
     * The collaborator methods are named sendSystemMatchMakingSuccessRematching, so this name and
     * theirs differ.
     */
    public void sendSystemMatchMakingSuccessRematch(){
        this.firebaseEventSender.sendSystemMatchMakingSuccessRematching();
        this.answersEventSender.sendSystemMatchMakingSuccessRematching();
    }

    /**
     * Home screen taps use category "home", also used by sendOnClickHomeGameSelectionTableEvent
     * further down.
     */
    public void sendOnClickPlayFacebookFriends(){
        this.sendToGoogleAnalytics("home", "click", "button.playFacebookFriends");
    }

    public void sendOnViewFacebookLoginPlayFriend(){
        this.sendToGoogleAnalytics("FacebookLoginPlayFriend", "view", "FacebookLoginFriend");
    }

    public void sendOnClickFacebookLoginPlayFriend(){
        this.sendToGoogleAnalytics("FacebookLoginPlayFriend", "click", "button.facebookLogin");
    }

    public void sendOnClickBackFacebookLoginPlayFriend(){
        this.sendToGoogleAnalytics("FacebookLoginPlayFriend", "back", "button.back");
    }

    /**
     * The four login outcomes share sendFacebookLoginPlayFriend, which puts the outcome in the
     * action slot. Success becomes category "FacebookLoginPlayFriend", action "success", label
     * "login.facebook".
     */
    public void sendOnSuccessFacebookLoginPlayFriend(){
        this.sendFacebookLoginPlayFriend("success");
    }

    public void sendOnErrorFacebookLoginPlayFriend(){
        this.sendFacebookLoginPlayFriend("error");
    }

    public void sendOnCanceledFacebookLoginPlayFriend(){
        this.sendFacebookLoginPlayFriend("canceled");
    }

    public void sendOnFailedFacebookLoginPlayFriend(){
        this.sendFacebookLoginPlayFriend("failed");
    }

    /**
     * matchId is appended to the label with no separator, so matchId "42" gives label
     * "friendMatchGameplay42"; a null matchId gives "friendMatchGameplaynull". The screen view
     * name stays fixed, whatever the match.
     */
    public void sendOnViewFriendMatchGameplay(String matchId){
        GoogleAnalytics.instance().sendView("friendMatchGameplay");

        this.sendToGoogleAnalytics("friendMatchGameplay", "view", "friendMatchGameplay" + matchId);
    }

    /**
     * Of the reconnect screens, only this first one is forwarded to Firebase and Answers; the
     * "again" and "unavailable" screens below reach Google Analytics alone.
     */
    public void sendOnViewFriendMatchGameplayReconnect() {
        this.sendToGoogleAnalytics("friendMatchGameplayReconnect", "view", "friendMatchGameplayReconnect");

        this.firebaseEventSender.sendOnViewFriendMatchGameplayReconnect();
        this.answersEventSender.sendOnViewFriendMatchGameplayReconnect();
    }

    public void sendOnViewFriendMatchGameplayReconnectAgain() {
        this.sendToGoogleAnalytics("friendMatchGameplayReconnectAgain", "view", "friendMatchGameplayReconnectAgain");
    }

    /**
     * The two buttons on the reconnect-again screen share category and action and are told apart
     * by label: "button.ReconnectAgain" or "button.Home".
     */
    public void sendOnClickFriendMatchGameplayReconnectAgain(){
        this.sendToGoogleAnalytics("friendMatchGameplayReconnectAgain", "click", "button.ReconnectAgain");
    }

    public void sendOnClickHomeFriendMatchGameplayReconnectAgain(){
        this.sendToGoogleAnalytics("friendMatchGameplayReconnectAgain", "click", "button.Home");
    }

    public void sendOnViewFriendMatchGameplayReconnectUnavailable() {
        this.sendToGoogleAnalytics("friendMatchGameplayReconnectUnavailable", "view", "friendMatchGameplayReconnectUnavailable");
    }

    public void sendOnClickHomeFriendMatchGameplayReconnectUnavailable(){
        this.sendToGoogleAnalytics("friendMatchGameplayReconnectUnavailable", "view", "button.Home");
    }

    /**
     * gameTypeId follows "button." in the label, so gameTypeId "7" gives label "button.7". Any
     * value is accepted as is, with no check.
     */
    public void sendOnClickSelectGameTypeFriends(String gameTypeId){
        this.sendToGoogleAnalytics("gametypeFriends", "click", "button." + gameTypeId);
    }

    public void sendOnClickBackGameTypeFriends(){
        this.sendToGoogleAnalytics("gametypeFriends", "back", "button.back");
    }

    /**
     * Shared by the four login outcome methods above: fixed category and label, with the outcome
     * string passed in as the action.
     */
    private void sendFacebookLoginPlayFriend( String action){
        this.sendToGoogleAnalytics("FacebookLoginPlayFriend", action, "login.facebook");
    }

    /**
     * From here to the match events, the methods only forward to Firebase and Answers, passing
     * each argument unchanged and in the same order.
     */
    public void sendAppOpenEvent(){
        this.firebaseEventSender.sendAppOpenEvent();
        this.answersEventSender.sendAppOpenEvent();
    }

    public void sendLoginEvent(String loginMethod){
        this.firebaseEventSender.sendLoginEvent(loginMethod);
        this.answersEventSender.sendLoginEvent(loginMethod);
    }

    public void sendViewItemListEvent(String item_list_name){
        this.firebaseEventSender.sendViewItemListEvent(item_list_name);
        this.answersEventSender.sendViewItemListEvent(item_list_name);
    }

    /**
     * The six item fields (id, name, category, currency, value, quantity) are passed through
     * unchanged. The view, purchase success, purchase error and invalid purchase methods all use
     * this parameter list.
     */
    public void sendViewItemEvent(String item_id, String item_name, String item_category, String currency, double value, long quantity){
        this.firebaseEventSender.sendViewItemEvent(item_id, item_name, item_category, currency, value, quantity);
        this.answersEventSender.sendViewItemEvent(item_id, item_name, item_category, currency, value, quantity);
    }

    public void sendOnPurchaseSuccessEvent(String item_id, String item_name, String item_category, String currency, double value, long quantity){
        this.firebaseEventSender.sendOnPurchaseSuccessEvent(item_id, item_name, item_category, currency, value, quantity);
        this.answersEventSender.sendOnPurchaseSuccessEvent(item_id, item_name, item_category, currency, value, quantity);
    }

    public void sendOnPurchaseErrorEvent(String item_id, String item_name, String item_category, String currency, double value, long quantity){
        this.firebaseEventSender.sendOnPurchaseErrorEvent(item_id, item_name, item_category, currency, value, quantity);
        this.answersEventSender.sendOnPurchaseErrorEvent(item_id, item_name, item_category, currency, value, quantity);
    }

    public void sendBeginCheckoutEvent(){
        this.firebaseEventSender.sendBeginCheckoutEvent();
        this.answersEventSender.sendBeginCheckoutEvent();
    }

    /**
     * internalName and spentValue go to both senders as given; no check is made on the sign or
     * size of spentValue.
     */
    public void sendSpendVirtualCurrencyEvent(String internalName, long spentValue){
        this.firebaseEventSender.sendSpendVirtualCurrencyEvent(internalName, spentValue);
        this.answersEventSender.sendSpendVirtualCurrencyEvent(internalName, spentValue);
    }

    /**
     * The score is passed as a long to both senders, unchanged.
     */
    public void sendPostScoreEvent(long score){
        this.firebaseEventSender.sendPostScoreEvent(score);
        this.answersEventSender.sendPostScoreEvent(score);
    }

    public void sendUnlockAchievementEvent(String achievementId){
        this.firebaseEventSender.sendUnlockAchievementEvent(achievementId);
        this.answersEventSender.sendUnlockAchievementEvent(achievementId);
    }

    public void sendRewardVideoWatchedEvent(String placement){
        this.firebaseEventSender.sendRewardVideoWatchedEvent(placement);
        this.answersEventSender.sendRewardVideoWatchedEvent(placement);
    }

    /**
     * Same six-field signature as the other purchase events, with camelCase parameter names.
     */
    public void sendOnPurchaseInvalidEvent(String itemId, String itemName, String itemCategory, String currency, double value, long quantity){
        this.firebaseEventSender.sendOnPurchaseInvalidEvent(itemId, itemName, itemCategory, currency, value, quantity);
        this.answersEventSender.sendOnPurchaseInvalidEvent(itemId, itemName, itemCategory, currency, value, quantity);
    }

    /**
     * The end-game reward methods (view, click, no-video and viewed) each take no arguments and
     * only call the matching method on Firebase and Answers.
     */
    public void sendViewEndGameRewardSpWinEvent(){
        this.firebaseEventSender.sendViewEndGameRewardSpWinEvent();
        this.answersEventSender.sendViewEndGameRewardSpWinEvent();
    }

    public void sendClickEndGameSpWinRewardEvent(){
        this.firebaseEventSender.sendClickEndGameSpWinRewardEvent();
        this.answersEventSender.sendClickEndGameSpWinRewardEvent();
    }

    public void sendSystemEndGameSpWinRewardNoVideoEvent(){
        this.firebaseEventSender.sendSystemEndGameSpWinRewardNoVideoEvent();
        this.answersEventSender.sendSystemEndGameSpWinRewardNoVideoEvent();
    }

    /**
     * Tutorial view and finish reach Firebase and Answers only.
     */
    public void sendViewTutorial(){
        this.firebaseEventSender.sendViewTutorial();
        this.answersEventSender.sendViewTutorial();
    }

    public void sendClickTutorialFinish(){
        this.firebaseEventSender.sendClickTutorialFinish();
        this.answersEventSender.sendClickTutorialFinish();
    }

    public void sendSystemEndGameRewardSpWinViewedEvent(){
        this.firebaseEventSender.sendSystemEndGameRewardSpWinViewedEvent();
        this.answersEventSender.sendSystemEndGameRewardSpWinViewedEvent();
    }

    /**
     * The match lifecycle runs start, then one of win, loss or tie. The three result methods share
     * the same arguments, so the outcome is carried by which method is called, not by a parameter.
     */
    public void sendStartMatchEvent(String game, String matchType){
        this.firebaseEventSender.sendStartMatchEvent(game, matchType);
        this.answersEventSender.sendStartMatchEvent(game, matchType);
    }

    public void sendWinMatchEventEvent(String game, String matchType, long playerScore, long opponentScore){
        this.firebaseEventSender.sendWinMatchEventEvent(game, matchType, playerScore, opponentScore);
        this.answersEventSender.sendWinMatchEventEvent(game, matchType, playerScore, opponentScore);
    }

    public void sendLossMatchEventEvent(String game, String matchType, long playerScore, long opponentScore){
        this.firebaseEventSender.sendLossMatchEventEvent(game, matchType, playerScore, opponentScore);
        this.answersEventSender.sendLossMatchEventEvent(game, matchType, playerScore, opponentScore);
    }

    public void sendTieMatchEventEvent(String game, String matchType, long playerScore, long opponentScore){
        this.firebaseEventSender.sendTieMatchEventEvent(game, matchType, playerScore, opponentScore);
        this.answersEventSender.sendTieMatchEventEvent(game, matchType, playerScore, opponentScore);
    }

    /**
     * Sends a fixed custom event name through AnalyticsEventSender, then a Google Analytics event;
     * Firebase and Answers are not called.
     */
    public void sendOnErrorOfflineChallengeFriend(){
        this.analyticsEventSender.sendCustomEvent("s_challenge_offline_friend_error");
        this.sendToGoogleAnalytics("challengeERROR", "view", "challengeERROR");
    }

    /**
     * The three missing-token variants each pair a custom event name for AnalyticsEventSender with
     * a Google Analytics label that uses the same push-prefix scheme as the friends list methods.
     */
    public void sendFacebookFriendsListUnavailableTokenEvent() {
        this.analyticsEventSender.sendCustomEvent("s_no_token_error");
        this.sendToGoogleAnalytics("FriendsList", "error", "unavailable.token");
    }

    public void sendFacebookFriendsListUnavailableTokenViaPushChallengeEvent() {
        this.analyticsEventSender.sendCustomEvent("s_push_challenge_no_token_error");
        this.sendToGoogleAnalytics("FriendsList", "error", "pushChallenge_unavailable.token");
    }

    public void sendFacebookFriendsListUnavailableTokenViaPushInstallEvent() {
        this.analyticsEventSender.sendCustomEvent("s_push_install_no_token_error");
        this.sendToGoogleAnalytics("FriendsList", "error", "pushInstall_unavailable.token");
    }

    /**
     * error and debugMessage are forwarded unchanged to both senders, in that order.
     */
    public void sendSystemMatchMakingError(String error, String debugMessage){
        this.firebaseEventSender.sendSystemMatchMakingError(error, debugMessage);
        this.answersEventSender.sendSystemMatchMakingError(error, debugMessage);
    }

    /**
     * Coach mark taps and views send Google Analytics first, then Firebase and Answers.
     */
    public void sendOnClickHomeCoachMarkNewGameSelectionTableEvent(){
        this.sendToGoogleAnalytics("homeCoachMarkNew", "click", "button.TableFriendsnew");

        this.firebaseEventSender.sendOnClickHomeCoachMarkNewGameSelectionTableEvent();
        this.answersEventSender.sendOnClickHomeCoachMarkNewGameSelectionTableEvent();
    }

    /**
     * Calls the collaborator methods named sendOnClickHomeCoachMarkNewOkEvent, not a method named
     * after this one.
     */
    public void sendClickCoachMarkOkEvent(){
        this.sendToGoogleAnalytics("homeCoachMarknew", "click", "button.gotit");

        this.firebaseEventSender.sendOnClickHomeCoachMarkNewOkEvent();
        this.answersEventSender.sendOnClickHomeCoachMarkNewOkEvent();
    }

    public void sendViewCoachMarkNewEvent(){
        this.sendToGoogleAnalytics("homeCoachMarknew", "view", "button.homeCoachMarkNew");

        this.firebaseEventSender.sendViewCoachMarkNewEvent();
        this.answersEventSender.sendViewCoachMarkNewEvent();
    }

    public void sendOnClickHomeGameSelectionTableEvent(){
        this.sendToGoogleAnalytics("home", "click", "button.GameSelectionTable");

        this.firebaseEventSender.sendOnClickHomeGameSelectionTableEvent();
        this.answersEventSender.sendOnClickHomeGameSelectionTableEvent();
    }

    /**
     * Forwards to the senders' sendViewTableFriendsGameSelectionEvent methods, so the method names
     * differ on each side.
     */
    public void sendViewTicketMatchGameSelectionEvent()
    {
        this.sendToGoogleAnalytics("GameSelectionTableFriends", "view", "GameSelectionTableFriends");

        this.firebaseEventSender.sendViewTableFriendsGameSelectionEvent();
        this.answersEventSender.sendViewTableFriendsGameSelectionEvent();
    }

    /**
     * The back, create-table and lobby methods that follow keep the same order: Google Analytics
     * first, then Firebase, then Answers.
     */
    public void sendOnClickGameSelectionTableFriendsButtonBackEvent(){
        this.sendToGoogleAnalytics("GameSelectionTableFriends", "back", "button.back");

        this.firebaseEventSender.sendOnClickGameSelectionTableFriendsBackEvent();
        this.answersEventSender.sendOnClickGameSelectionTableFriendsBackEvent();
    }

    public void sendOnClickGameSelectionTableFriendsCreateTableEvent(){
        this.sendToGoogleAnalytics("GameSelectionTableFriends", "click", "button.CreateTable");

        this.firebaseEventSender.sendOnClickGameSelectionTableFriendsCreateTableEvent();
        this.answersEventSender.sendOnClickGameSelectionTableFriendsCreateTableEvent();
    }

    public void sendViewLobbyTableFriendsEvent()
    {
        this.sendToGoogleAnalytics("LobbyTable", "view", "LobbyCreateTable");

        this.firebaseEventSender.sendViewLobbyTableFriendsEvent();
        this.answersEventSender.sendViewLobbyTableFriendsEvent();
    }

    /**
     * Leaving the lobby uses "abandon" as the action, not "click" or "back".
     */
    public void sendOnClickAbandonTableFriendsEvent(){
        this.sendToGoogleAnalytics("LobbyTable", "abandon", "Lobby.abandon");

        this.firebaseEventSender.sendOnClickAbandonTableFriendsEvent();
        this.answersEventSender.sendOnClickAbandonTableFriendsEvent();
    }

    /**
     * The Google Analytics category is picked by getLobbyTableCategory, but the raw numOfPlayers
     * goes to Firebase and Answers. So numOfPlayers 3 reaches Google Analytics only as
     * "LobbyTable4players", while the other two backends get the exact value 3. The lobby methods
     * down to the share buttons follow this pattern.
     */
    public void sendOnClickStartMatchTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.startMatch");

        this.firebaseEventSender.sendOnClickStartMatchTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnClickStartMatchTableFriendsEvent(numOfPlayers);
    }

    /**
     * An automatic start is logged with action "click" like the button start, and only the label
     * "auto.startMatch" separates it from a tap.
     */
    public void sendOnSystemAutoStartMatchTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "auto.startMatch");

        this.firebaseEventSender.sendOnSystemAutoStartMatchTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnSystemAutoStartMatchTableFriendsEvent(numOfPlayers);
    }

    public void sendOnClickCompleteWithBotsTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.robot");

        this.firebaseEventSender.sendOnClickCompleteWithBotsTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnClickCompleteWithBotsTableFriendsEvent(numOfPlayers);
    }

    /**
     * The chat, friends list and share buttons all follow the lobby pattern above, differing only
     * in label and collaborator method.
     */
    public void sendOnClickOpenChatTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.chat");

        this.firebaseEventSender.sendOnClickOpenChatTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnClickOpenChatTableFriendsEvent(numOfPlayers);
    }

    public void sendOnClickFacebookFriendsListEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.FriendsFacebook");

        this.firebaseEventSender.sendOnClickFacebookFriendsListEvent(numOfPlayers);
        this.answersEventSender.sendOnClickFacebookFriendsListEvent(numOfPlayers);
    }

    public void sendOnClickShareViaWhatsAppTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.WhatsApp");

        this.firebaseEventSender.sendOnClickShareViaWhatsAppTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnClickShareViaWhatsAppTableFriendsEvent(numOfPlayers);
    }

    public void sendOnClickShareViaFacebookMessengerTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.Messenger");

        this.firebaseEventSender.sendOnClickShareViaFacebookMessengerTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnClickShareViaFacebookMessengerTableFriendsEvent(numOfPlayers);
    }

    public void sendOnClickShareViaOthersTableFriendsEvent(int numOfPlayers){
        this.sendToGoogleAnalytics(getLobbyTableCategory(numOfPlayers), "click", "button.Others");

        this.firebaseEventSender.sendOnClickShareViaOthersTableFriendsEvent(numOfPlayers);
        this.answersEventSender.sendOnClickShareViaOthersTableFriendsEvent(numOfPlayers);
    }

    /**
     * tableId reaches only Firebase and Answers. Google Analytics gets a fixed screen view and
     * label, so its hits for different tables look the same.
     */
    public void sendOnViewTicketMatchGameplay(String tableId){
        GoogleAnalytics.instance().sendView("GameplayTableFriends");
        this.sendToGoogleAnalytics("GameplayTableFriends", "view", "GameplayTableFriends");

        this.firebaseEventSender.sendOnViewTicketMatchGameplay(tableId);
        this.answersEventSender.sendOnViewTicketMatchGameplay(tableId);
    }

    // Any table size other than 2 is reported under the 4-player category.
    private String getLobbyTableCategory(int numOfPlayers){
        String category;
        // Only an exact 2 picks the two-player category. For example, 2 gives
        // "LobbyTable2players", while 3, 4, 0 or -1 all give "LobbyTable4players".
        if(numOfPlayers == 2){
            category = "LobbyTable2players";
        }else{
            category = "LobbyTable4players";
        }
        return category;
    }
}
