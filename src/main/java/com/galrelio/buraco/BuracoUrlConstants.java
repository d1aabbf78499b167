/*
 * Builds full server URLs by joining a fixed base address to one path constant per getter. The
 * login requests share one base and billing verification uses another. Remote configuration and
 * the server clock use a third base, avatars and the configuration file a fourth, and the
 * remaining portal calls a fifth. Several paths embed BuracoConstants.BURACO_APP_ID when the class
 * is initialized, and some still hold %s placeholders, so callers must fill them with
 * String.format before use.
 */
package com.galrelio.buraco;

import com.lormeren.buraco.BuracoBaseUrlConstants;

public class BuracoUrlConstants extends BuracoBaseUrlConstants {

    /**
     * Path constants are relative, with no leading slash, because each base address already ends
     * in one.
     */
    private static final String FACEBOOK_CONNECT_PATH = "site/mobile/login/facebookconnect/v3";
    private static final String FACEBOOK_ATTACH_PATH = "site/mobile/attach/facebook/logintype";
    private static final String GOOGLE_CONNECT_PATH = "site/mobile/login/googleconnect/v3";
    private static final String GUEST_CONNECT_PATH = "site/mobile/login/guestconnect/v3";
    private static final String GALRELIO_CONNECT_PATH = "site/mobile/login/jogatinaconnect/v3";
    private static final String REGISTER_PATH = "rest/mobile/register/new/v1";
    /**
     * Ends with a slash, so anything appended to the returned URL becomes a new path segment.
     */
    private static final String VERIFY_USERNAME_PATH = "rest/mobile/profile/username/verify/";
    private static final String CHANGE_USERNAME_PATH = "rest/mobile/profile/username/change";
    private static final String CHANGE_AVATAR_PATH = "rest/mobile/profile/avatar/change";
    private static final String FORGOT_PASSWORD_PATH = "rest/mobile/mail/forgotpassword";

    private static final String BILLING_VERIFIER_PATH = "billingDirectGateway/probePlayStoreInApp/v3.do";

    private static final String BILLING_OFFLINE_VERIFIER_PATH = "billingDirectGateway/probePlayStoreInApp/v3/offline.do";
    /**
     * The app id is joined in at class initialization, giving a path such as
     * "galrelio-client-service/mobile/config/MOBILE_BETA/v1/BURACO_REAL_ANDROID".
     */
    private static final String MOBILE_BETA_PATH = "galrelio-client-service/mobile/config/MOBILE_BETA/v1/" + BuracoConstants.BURACO_APP_ID;
    private static final String REWARD_DATA_PATH = "galrelio-client-service/mobile/config/MOBILE_MONETIZATION/v1/" + BuracoConstants.BURACO_APP_ID;
    /**
     * Already carries a query string that fixes the action and the game, so any extra parameter
     * would need to start with '&'.
     */
    private static final String FEEDBACK_PATH = "mobile/feedback/send.do?action=init&game=BURACO";
    /**
     * Holds two placeholders, the language and then the version, in that order; the getter leaves
     * them unfilled.
     */
    private static final String FAQ_PATH = "site/apps/faq/" + BuracoConstants.BURACO_APP_ID + "?isApp=true&lang=%s&version=%s";
    private static final String RULES_PATH = "site/apps/rules/" + BuracoConstants.BURACO_APP_ID;
    /**
     * The first placeholder sits in the path and the second fills the version parameter.
     */
    private static final String LATEST_ANDROID_VERSION_PATH = "galrelio-client-service/mobile/config/MOBILE_VERSIONING/v1/%s?version=%s";
    private static final String INSTALLATION_STAT_PATH = "rest/mobile/audit/installation";
    private static final String GAMES_INFOS_PATH = "rest/mobile/game/info/BURACO";
    private static final String GALRELIO_TOTAL_ONLINE_PATH = "rest/mobile/game/totalplayerscategory/BURACO";
    /**
     * Three placeholders fill userId, gameName and numPlayersRanking in that order, while the
     * language and the 100-result limit are fixed.
     */
    private static final String RANKING_PATH = "topranking/mobile.do?action=view&userId=%s&gameName=%s&lang=pt_BR&maxResults=100&numPlayersRanking=%s";
    private static final String CURRENT_TIME_PATH = "galrelio-client-service/currentTime";
    private static final String AVATAR_PATH = "images/avatar/";
    private static final String CONFIGURATION_FILE_PATH = "mobile/conf/conf.bin";
    private static final String BILLING_ITEMS_GET_PATH = "rest/mobile/virtualgood/get/v2/" + BuracoConstants.BURACO_APP_ID;

    public static String getFacebookConnectUrl() {
        return "https://login-service.example/".concat(FACEBOOK_CONNECT_PATH);
    }

    public static String getFacebookAttachUrl() {
        return "https://login-service.example/".concat(FACEBOOK_ATTACH_PATH);
    }

    public static String getGoogleConnectUrl() {
        return "https://login-service.example/".concat(GOOGLE_CONNECT_PATH);
    }

    public static String getGuestConnectUrl() {
        return "https://login-service.example/".concat(GUEST_CONNECT_PATH);
    }

    public static String getGalrelioConnectUrl() {
        return "https://login-service.example/".concat(GALRELIO_CONNECT_PATH);
    }

    public static String getRegisterUrl() {
        return "https://portal.example/".concat(REGISTER_PATH);
    }

    public static String getVerifyUsernameUrl() {
        return "https://portal.example/".concat(VERIFY_USERNAME_PATH);
    }

    public static String getChangeUsernameUrl() {
        return "https://portal.example/".concat(CHANGE_USERNAME_PATH);
    }

    public static String getChangeAvatarUrl() {
        return "https://portal.example/".concat(CHANGE_AVATAR_PATH);
    }

    public static String getForgotPasswordUrl() {
        return "https://portal.example/".concat(FORGOT_PASSWORD_PATH);
    }

    public static String getBillingVerifierUrl() {
        return "https://store.example/".concat(BILLING_VERIFIER_PATH);
    }

    public static String getBillingOfflineVerifierUrl() {
        return "https://store.example/".concat(BILLING_OFFLINE_VERIFIER_PATH);
    }

    public static String getBillingItemsGetUrl() {
        return "https://portal.example/".concat(BILLING_ITEMS_GET_PATH);
    }

    public static String getRewardDataUrl() {
        return "https://client-service.example/".concat(REWARD_DATA_PATH);
    }

    public static String getBetaConfigUrl() {
        return "https://client-service.example/".concat(MOBILE_BETA_PATH);
    }

    public static String getFeedbackUrl() {
        return "https://portal.example/".concat(FEEDBACK_PATH);
    }

    /**
     * Returns a format string; for example, String.format(url, "en", "2.1") fills lang and
     * version.
     */
    public static String getFaqUrl() {
        return "https://portal.example/".concat(FAQ_PATH);
    }

    public static String getRulesUrl() {
        return "https://portal.example/".concat(RULES_PATH);
    }

    public static String getInstallationStatUrl() {
        return "https://portal.example/".concat(INSTALLATION_STAT_PATH);
    }

    public static String getGamesInfosUrl() {
        return "https://portal.example/".concat(GAMES_INFOS_PATH);
    }

    public static String getGalrelioTotalOnlineUrl() {
        return "https://portal.example/".concat(GALRELIO_TOTAL_ONLINE_PATH);
    }

    /**
     * Returns a format string that needs three arguments, as in String.format(url, "42", "BURACO",
     * "10").
     */
    public static String getRankingUrl() {
        return "https://portal.example/".concat(RANKING_PATH);
    }

    public static String getCurrentTimeUrl() {
        return "https://client-service.example/".concat(CURRENT_TIME_PATH);
    }

    /**
     * A null imageName is treated as empty, which yields the avatar directory itself rather than a
     * file.
     */
    public static String getAvatarUrl(String imageName) {
        return "https://static.example/".concat(AVATAR_PATH).concat(imageName != null ? imageName : "");
    }

    public static String getConfigurationFileUrl() {
        return "https://static.example/".concat(CONFIGURATION_FILE_PATH);
    }

    /**
     * Returns a format string with two placeholders: the path segment and the version.
     */
    public static String getLatestAndroidVersionUrl() {
        return "https://client-service.example/".concat(LATEST_ANDROID_VERSION_PATH);
    }
}
