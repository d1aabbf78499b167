/*
 * Puts Google Analytics, Google Play Games events and the AdjustTrackerFacade purchase tracker
 * behind one lazily created singleton. createInstance must run first. It builds the manager from
 * an Activity, keeps the application context, reads the Monetization instance and sets up both
 * Google Analytics trackers from string and boolean resources. Screen views and generic events go
 * to Google Analytics, and purchases go to both its e-commerce tracker and AdjustTrackerFacade.
 * Coin reward and spend events go to Play Games, with counts taken from Monetization. The send
 * methods log what they are about to send.
 */
package com.galrelio.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.billing.PurchaseData;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.util.Logger;
import com.galrelio.billing.model.BillingItem;
import com.galrelio.buraco.R;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.model.RewardItem;

import java.util.Locale;
import java.util.Map;

@Deprecated
public class AnalyticsManager {

    //Singleton access
    private static AnalyticsManager instance;

    /**
     * Function used to instantiate an analytics manager.
     * It must be called once on the Activity created method.
     * Make sure to use any other method from this class only after instantiate it.
     *
     * @param pActivity Activity that will be tracked on Google Analytics
     */
    public static void createInstance(Activity pActivity) {
        // Only the first call builds the manager. Later calls are ignored even when given another
        // Activity, so the first Activity's application context and tracker setup stay in use.
        if (instance == null) {
            instance = new AnalyticsManager(pActivity);
        }
    }

    /**
     * Function used to retrieve analytics manager singleton instance.
     * Always make sure to use it after instantiate an analytics manager,
     * if you try to use it without instantiate returned instance will be null.
     */
    public static AnalyticsManager instance() {
        // Returns null until createInstance has run once.
        return instance;
    }

    //Context keys
    private Context appContext;
    /**
     * Supplies the coin counts reported by the Play Games reward and spend events.
     */
    private Monetization monetization;

    //Analytics keys
    private String currentScreenName;

    private AnalyticsManager(Activity pActivity) {
        // Keeps the application context, not the Activity; later it is used only to read string
        // resources.
        this.appContext = pActivity.getApplicationContext();
        this.monetization = Monetization.getInstance(appContext);
        defineGoogleAnalytics(pActivity);
    }

    private void defineGoogleAnalytics(Activity appActivity) {
        // GoogleAnalytics.createInstance has to run before any GoogleAnalytics.instance() call in
        // this class.
        GoogleAnalytics.createInstance(appActivity);
        // The general tracker takes its id, and whether to report uncaught exceptions, from
        // resources; e-commerce events use a separate tracker id.
        GoogleAnalytics.instance().track(
                appActivity.getString(R.string.ga_trackingId),
                60,
                appActivity.getResources().getBoolean(R.bool.ga_reportUncaughtExceptions)
        );
        GoogleAnalytics.instance().eCommerceTrack(
                appActivity.getString(R.string.ga_eCommerceTrackingId),
                60
        );
    }

    public String getCurrentScreenName() {
        return currentScreenName;
    }

    public void sendScreenName(final String screenName) {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending screen name to GA - ScreenName: %s", screenName));
        // The name is stored before sending, so getCurrentScreenName returns the last name passed
        // here.
        this.currentScreenName = screenName;
        GoogleAnalytics.instance().sendView(screenName);
    }

    public void sendEvent(final String category, final String action,
                          final String label, final long value) {
        Logger.log(getClass(), "Sending event to GA - \n"
                + "Category: " + category + ", \n"
                + "Action: " + action + ", \n"
                + "Label: " + label + ", \n"
                + "Value: " + value);
        GoogleAnalytics.instance().sendEvent(
                category,
                action,
                label,
                value
        );
    }

    public void sendEvent(final String category, final String action,
                          final String label) {
        // Events without a value are sent with 0.
        sendEvent(category, action, label, 0L);
    }

    public void sendPurchaseEvent(String transactionId,
                                  String itemName,
                                  String sku,
                                  Double price,
                                  Long quantity,
                                  String currencyCode) {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending PurchaseEvent to GA, Adjust - \n" +
                        "TransactionId: %s, \n" +
                        "ItemName: %s, \n" +
                        "SKU: %s, \n" +
                        "Price: %.2f, \n" +
                        "Quantity: %d, \n" +
                        "CurrencyCode: %s",
                transactionId, itemName, sku, price, quantity, currencyCode));
        // Builds the transaction and its single item from the same id, price and currency, passing
        // null for the other fields. Both maps then go out together in one e-commerce call.
        Map<String, String> transaction = GoogleAnalytics.
                instance().
                getTransactionMap(transactionId, null, price,
                        null, null, currencyCode);
        Map<String, String> item = GoogleAnalytics.
                instance().
                getTransactionItemMap(
                        transactionId,
                        itemName,
                        sku,
                        null,
                        price,
                        quantity,
                        currencyCode);
        GoogleAnalytics.instance().sendEcommerceEvent(transaction, item);
        // The same price and currency are also reported to AdjustTrackerFacade, without the SKU or
        // quantity.
        AdjustTrackerFacade.trackPurchaseEvent(price, currencyCode);
    }

    public void sendPurchaseEventGA(String priceFormatted, Double price, String itemType,
                                    String inAppId, PurchaseData purchaseData, BillingItem
                                            billingItem) {
        String currency;
        // Only the BURACO_RUBY virtual good type maps to the ruby currency label; any other type
        // is labeled as coins.
        if (billingItem.getVirtualGoodType().equals("BURACO_RUBY"))
            currency = appContext.getString(R.string.ga_currency_ruby);
        else
            currency = appContext.getString(R.string.ga_currency_coin);
        String cartType = appContext.getString(R.string.ga_shop);
        String store = appContext.getString(R.string.ga_google_play);
        // Converts the price to whole cents with rounding. For example, 0.29 * 100 is
        // 28.999999999999996 in double arithmetic and rounds to 29, where a plain cast would give
        // 28.
        int priceInt = (int) Math.round(price * 100.0);
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending BusinessEvent to GameAnalytics - \n" +
                        "CurrencyCode: %s, \n" +
                        "Price In Cents: %d, \n" +
                        "ItemType: %s, \n" +
                        "SKU: %s, \n" +
                        "CartType: %s, \n" +
                        "Purchase Data: %s, \n" +
                        "Store: %s, \n" +
                        "DataSignature: %s",
                priceFormatted, priceInt, currency, inAppId, cartType, purchaseData.getDataString(),
                store, purchaseData.getDataSignature()));

    }

    /**
     * Each Play Games event logs its count and then submits the same count under an event id read
     * from string resources. The value is fetched from Monetization twice, once for the log and
     * once for the submit.
     */
    public void sendCoinRewardVideo() {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending CoinRewardVideo to PlayGames Analytics - Count: %d",
                monetization.getRewardedVideoValue()));
        GooglePlayGames.instance().submitEvent(appContext.getString(R.string.event_coin_reward_video),
                monetization.getRewardedVideoValue());
    }

    public void sendCoinRewardDailyBonus() {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending CoinRewardDailyBonus to PlayGames Analytics - Count: %d",
                monetization.getDailyBonusValue()));
        GooglePlayGames.instance().submitEvent(appContext.getString(R.string.event_coin_reward_daily_bonus),
                monetization.getDailyBonusValue());
    }

    /**
     * The reward counts for a win, tie or loss depend on the match type passed in.
     */
    public void sendCoinRewardMatchWin(RewardItem.MatchType type) {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending CoinRewardMatchWin to PlayGames Analytics - Count: %d",
                monetization.getVictoryRewardValue(type)));
        GooglePlayGames.instance().submitEvent(appContext.getString(R.string.event_coin_reward_match_win),
                monetization.getVictoryRewardValue(type));
    }

    public void sendCoinRewardMatchTie(RewardItem.MatchType type) {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending CoinRewardMatchTie to PlayGames Analytics - Count: %d",
                monetization.getTiedMatchRewardValue(type)));
        GooglePlayGames.instance().submitEvent(appContext.getString(R.string.event_coin_reward_match_tie),
                monetization.getTiedMatchRewardValue(type));
    }

    public void sendCoinRewardMatchLoss(RewardItem.MatchType type) {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending CoinRewardMatchLoss to PlayGames Analytics - Count: %d",
                monetization.getDefeatRewardValue(type)));
        GooglePlayGames.instance().submitEvent(appContext.getString(R.string.event_coin_reward_match_loss),
                monetization.getDefeatRewardValue(type));
    }

    public void sendCoinSpendMatch(String pType, RewardItem.MatchType type) {
        Logger.log(getClass(), String.format(Locale.getDefault(),
                "Sending CoinSpendMatch to PlayGames Analytics - Count: %d",
                monetization.getMatchSpendValue(type)));
        GooglePlayGames.instance().submitEvent(appContext.getString(R.string.event_coin_spend_match),
                monetization.getMatchSpendValue(type));
    }

    /**
     * Reads the connectivity service from the given context, not from the stored application
     * context.
     */
    public void reportConnectionStatus(Context pActivity) {
        final ConnectivityManager connMgr = (ConnectivityManager) pActivity.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = null;
        // A missing ConnectivityManager is treated the same as having no active network.
        if (connMgr != null) {
            activeInfo = connMgr.getActiveNetworkInfo();
        }
        String connectionType;
        if (activeInfo != null) {
            // Mobile networks report "3gOrEdgeConnection". Any other active type, Ethernet
            // included, is labeled "WifiConnection", and no active network gives "NoConnection".
            if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = "3gOrEdgeConnection";
            } else {
                connectionType = "WifiConnection";
            }
        } else {
            connectionType = "NoConnection";
        }
        // Sent with value 0 through the three-argument sendEvent.
        sendEvent("ServerConnection", "ConnectionType", connectionType);
    }
}
