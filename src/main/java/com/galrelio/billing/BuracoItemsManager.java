/*
 * Loads the purchasable store catalog and carries out purchases. A catalog fetch reads a JSON list
 * under mobileVirtualGoodList from the billing items URL and looks up each item's store product id
 * through BillingManager. It keeps only the items the store returns, caches them as strings in
 * SharedPreferences and the static storeGoods set, then tells the fetch listener. A purchase goes
 * through BillingManager, and its token is then checked by a verifier URL; only after the server
 * accepts it is the purchase consumed, analytics sent and the purchase listener told. The static
 * fetcher and retainer are shared by all instances, so each new request cancels the one in flight.
 */
package com.galrelio.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormeren.billing.BillingManager;
import com.lormeren.billing.ProductInfo;
import com.lormeren.billing.PurchaseData;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.lormeren.util.Logger;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.billing.model.BillingItem;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Manages the tasks related to the billing items.
 *
 */

public class BuracoItemsManager implements GoogleConnectListener {

    private static final String TAG = "BuracoItemsManager";

    /**
     * Used only inside the hashed text built in getBillingUrlParams and never added as its own
     * request parameter, so only its SHA-1 together with the other values is sent.
     */
    private static final String SECRET = "BILLING_SECRET_PLACEHOLDER";
    /**
     * These names serve both as request keys and as parts of the hashed text, so renaming one
     * changes the token the verifier receives.
     */
    private static final String PARAM_SHA1_TOKEN = "token";
    private static final String PARAM_SECRET = "secret";
    private static final String PARAM_PLAYER_ID = "player_id";
    private static final String PARAM_GAME_ID = "game_id";
    private static final String PARAM_PURCHASE_TOKEN = "purchaseToken";
    private static final String PARAM_PRODUCT_ID = "productId";
    private static final String PARAM_PACKAGE_NAME = "packageName";
    private static final String PARAM_ORDER_ID = "orderId";

    /**
     * Sent as game_id and also included in the hashed text.
     */
    private static final String GAME_ID = "33";
    /**
     * Used both as the SharedPreferences file name and as the key of the string set inside that
     * file.
     */
    private static final String STORE_GOODS_SET_SAVE = "store_goods_saved";

    /**
     * Static so that any instance can cancel the catalog request started by another; each response
     * or failure handler sets it back to null.
     */
    private static Fetcher fetcher;
    /**
     * The single shared verification request, handled the same way as fetcher: replaced and
     * canceled when a new verification starts, and nulled once an answer arrives.
     */
    private static Retainer retainer;

    private BuracoItemPurchaseListener listener;
    private BuracoItemsFetchListener fetchListener;

    private GoogleConnectListener googleConnectListener;
    /**
     * Set to false when fetchAvailableItems(listener) starts, and set to true by the later
     * callbacks that reached a listener.
     */
    boolean hasFetchedItems = false;
    /**
     * Lets one failed Google product lookup be retried once per instance; it is never reset, so
     * later lookup errors on the same instance go straight to failure.
     */
    private boolean hasTried;
    /**
     * Each entry is the toString of a BillingItem, parsed back by new BillingItem(String); it
     * becomes null when fetchAvailableItems(Context) finds nothing saved.
     */
    private static Set<String> storeGoods = new HashSet<>();
    /**
     * Set only by fetchAvailableItems(Context); hasCachedAvailableItems and saveAllItems read
     * preferences through it and so need that call to have run first.
     */
    private static Context appCtx;

    /**
     * Retrieves the available store items to be purchased. It is not getting from server, the right
     * way to get the items is using the fetchAvailableItems method
     *
     * @return the cached store items, or null if nothing was cached yet.
     */
    public static List<BillingItem> getStoreGoods() {
        // Builds a fresh list on every call, or returns null when nothing has been loaded or saved
        // yet.
        return goodsToList();
    }

    /**
     * Fetches the items available to purchase from the server and from the Google store.
     *
     * @param context the context application.
     */
    public static void fetchAvailableItems(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // outlive or pin an Activity.
        appCtx = context.getApplicationContext();
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences(STORE_GOODS_SET_SAVE, 0);
        // Loads the saved set before the network request so getStoreGoods can answer right away;
        // getStringSet returns null here if nothing was ever saved.
        storeGoods = prefs.getStringSet(STORE_GOODS_SET_SAVE, null);

        Logger.logDebug(TAG, "FEATURE_BILLING",
                "fetchAvailableItems(Context)", "");
        // A throwaway instance with no listeners, so this path only refreshes the cache and its
        // result reaches no caller.
        new BuracoItemsManager().fetchAvailableItemsPriv();
    }

    /**
     * @return true if there's a previously fetched inventory, false otherwise.
     */
    public static boolean hasCachedAvailableItems() {
        // Checks only whether the key exists, not whether the saved set holds any items.
        SharedPreferences prefs = appCtx.getSharedPreferences(STORE_GOODS_SET_SAVE, 0);

        return prefs.contains(STORE_GOODS_SET_SAVE);
    }

    /**
     * Saves all items available to buy to user.
     */
    private static void saveAllItems(List<BillingItem> items) {
        // A null list leaves both the memory set and the saved set unchanged.
        if (items != null) {
            Set<String> tempSet = new HashSet<>();
            for (BillingItem item : items) {
                // Items with the same string form collapse into one entry, and list order is lost.
                tempSet.add(item.toString());
            }
            storeGoods = tempSet;

            SharedPreferences.Editor edit = appCtx.getSharedPreferences(STORE_GOODS_SET_SAVE, 0).edit();
            // apply writes in the background, but storeGoods is already replaced, so reads in this
            // process see the new items at once.
            edit.putStringSet(STORE_GOODS_SET_SAVE, storeGoods).apply();
        }
    }

    /**
     * Converts the saved store items to list of billing items.
     *
     * @return the billing items list.
     */
    private static List<BillingItem> goodsToList() {

        if (storeGoods != null) {
            List<BillingItem> billingItems = new ArrayList<>();
            // Follows the set's iteration order, so the returned list has no fixed order.
            for (String storeGood : storeGoods) {
                try {
                    // An entry that fails to parse is dropped and the rest are kept; for example
                    // three saved entries with one malformed give a list of two.
                    billingItems.add(new BillingItem(storeGood));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return billingItems;
        }
        // Returns null, not an empty list, so callers can tell that nothing was ever cached.
        return null;
    }

    /**
     * Set the listener used to inform the result of an item purchase.
     *
     * @param listener a listener.
     */
    public void setListener(BuracoItemPurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the items list from the billing service containing the items available to purchase and
     * forwards all items found on Google's store billing service to
     * {@link BuracoItemsFetchListener#onItemsFetchSuccess(java.util.List)} and calls
     * {@link BuracoItemsFetchListener#onItemsFetchFailed()} if either config service or Google's
     * store fails.
     *
     * @param fetchListener the listener that will be used by this method to return the service calls'
     *                      result.
     */
    public void fetchAvailableItems(final BuracoItemsFetchListener fetchListener) {
        Logger.logDebug(TAG, "FEATURE_BILLING",
                "fetchAvailableItems(BuracoItemsFetchListener)",
                "Retriving billing items list in order to load them from Google store: "
                        + BuracoUrlConstants.getBillingItemsGetUrl());

        // Stored on the instance because fetchProductsFromGoogle reports to this field, not to the
        // argument.
        this.fetchListener = fetchListener;
        // Cancels whatever catalog request is in flight, even one started by another instance,
        // since the fetcher is static.
        if (fetcher != null) {
            fetcher.cancel();
        }
        fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
        fetcher.fetch(BuracoUrlConstants.getBillingItemsGetUrl(), new RequestListener() {
            @Override
            public void onRequestResponse(String response) {
                Logger.logDebug(TAG, "FEATURE_BILLING",
                        "fetchAvailableItems(BuracoItemsFetchListener)",
                        "onRequestResponse: " + response);
                List<BillingItem> billingItems = new ArrayList<>();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getJSONArray throws when the key is missing, which is treated like any other
                    // parse failure.
                    JSONArray itemsArray = jsonResponse.getJSONArray("mobileVirtualGoodList");
                    for (int i = 0; i < itemsArray.length(); ++i) {
                        billingItems.add(new BillingItem(itemsArray.getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (fetchListener != null) {
                        fetchListener.onItemsFetchFailed();
                    }
                    // Stops before the Google lookup, so a partly parsed list is never reported as
                    // a success.
                    return;
                }
                List<String> productIds = new ArrayList<>();
                for (int i = 0; i < billingItems.size(); ++i) {
                    // Ids are added in the same order as billingItems, one per item, with no
                    // removal of duplicates.
                    productIds.add(billingItems.get(i).getStoreProductId());
                }

                fetchProductsFromGoogle(productIds, billingItems);
                // The catalog request is over here; the Google lookup that follows is not tracked
                // by fetcher.
                fetcher = null;
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
                Logger.logDebug(TAG, "FEATURE_BILLING",
                        "fetchAvailableItems(BuracoItemsFetchListener)",
                        "onRequestFailed: httpStatusCode - " + httpStatusCode);
                if (fetchListener != null) {
                    fetchListener.onItemsFetchFailed();
                } else {
                    Logger.logDebug(TAG, "FEATURE_BILLING",
                            "fetchAvailableItems(BuracoItemsFetchListener)",
                            "Unable to callback the retriving of the billing items due listener is null.");
                }
                fetcher = null;
            }
        });

        // Runs right after the request is started and before any callback, so a later success or
        // failure can set it back to true.
        hasFetchedItems = false;
    }

    /**
     * Cancels any pending request that may be active.
     */
    public void cancelPending() {

        // Nulling each field after canceling lets the next fetch or verification start without
        // canceling a finished request.
        if (retainer != null) {
            retainer.cancel();
            retainer = null;
        }

        if (fetcher != null) {
            fetcher.cancel();
            fetcher = null;
        }
    }

    /**
     * Fetches the items list from the billing service containing the items available to purchase and,
     * unless the player explicitly signed out of Google Play Games while disconnected, loads them from
     * Google's store billing service so they get cached.
     */
    private void fetchAvailableItemsPriv() {
        Logger.logDebug(TAG, "FEATURE_BILLING",
                "fetchAvailableItemsPriv()",
                "Retriving billing items list in order to load them from Google store: "
                        + BuracoUrlConstants.getBillingItemsGetUrl());
        if (fetcher != null) {
            fetcher.cancel();
        }
        fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
        fetcher.fetch(BuracoUrlConstants.getBillingItemsGetUrl(), new RequestListener() {
            @Override
            public void onRequestResponse(String response) {
                Logger.logDebug(TAG, "FEATURE_BILLING",
                        "fetchAvailableItemsPriv()", "onRequestResponse: " + response);
                List<BillingItem> billingItems = new ArrayList<>();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray itemsArray = jsonResponse.getJSONArray("mobileVirtualGoodList");
                    for (int i = 0; i < itemsArray.length(); ++i) {
                        billingItems.add(new BillingItem(itemsArray.getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    // Unlike the public variant, a parse error does not stop here: items parsed
                    // before the error still go on, and with none parsed the Google lookup runs
                    // with an empty id list.
                    e.printStackTrace();
                }
                List<String> productIds = new ArrayList<>();
                for (int i = 0; i < billingItems.size(); ++i) {
                    productIds.add(billingItems.get(i).getStoreProductId());
                }

                // Skips the Google lookup only when the player is disconnected and has explicitly
                // signed out; connected, or disconnected without an explicit sign-out, both
                // proceed.
                if (GooglePlayGames.instance().isConnected() ||
                        !GooglePlayGames.instance().playerExplicitySignedOut()) {
                    fetchProductsFromGoogle(productIds, billingItems);
                }

                fetcher = null;
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
                Logger.logDebug(TAG, "FEATURE_BILLING",
                        "fetchAvailableItemsPriv()", "onRequestFailed: httpStatusCode - "
                                + httpStatusCode);
                // This instance comes from fetchAvailableItems(Context), which never sets
                // fetchListener, so on that path this branch only logs.
                if (fetchListener != null) {
                    fetchListener.onItemsFetchFailed();
                } else {
                    Logger.logDebug(TAG, "FEATURE_BILLING",
                            "fetchAvailableItemsPriv()",
                            "Unable to callback the retriving of the billing items due listener is null.");
                }
                fetcher = null;
            }
        });
    }

    /**
     * Fetches the items from Google's store billing service according to the billing items available
     * returned by the billing config service.
     *
     * @param productIds  the ids related to billing items available to purchase.
     * @param billingItem a list of billing items that will be affected.
     */
    private void fetchProductsFromGoogle(final List<String> productIds,
                                         final List<BillingItem> billingItem) {
        Logger.logDebug(TAG, "FEATURE_BILLING",
                "fetchProductsFromGoogle(List<String> productIds, List<BillingItem> list)",
                "Retriving the Google store items.");

        // The array keeps the list order; the listener below also carries purchase callbacks that
        // are empty for a lookup.
        BillingManager.instance().fetchProductsInfo(productIds.toArray(new String[productIds
                .size()]), new BillingManager.BillingManagerListener() {

            String warningMessage = "Unable to callback the fetching of Google store items event due listener is null.";

            @Override
            public void onFetchedProducts(ProductInfo[] products) {

                // Every billing item is compared with every returned product; for ids A, B, C
                // where the store returns A and C, validItems is [A, C] with their product info
                // attached.
                List<BillingItem> validItems = new ArrayList<>();
                for (int i = 0; i < billingItem.size(); i++) {

                    for (ProductInfo product : products) {

                        if (billingItem.get(i).getStoreProductId().equals(
                                product.getProductId())) {
                            BillingItem item = billingItem.get(i);
                            // Changes the item objects of the list that was passed in, not copies.
                            item.setProductInfo(product);
                            validItems.add(item);
                        }
                    }
                }

                // An empty result does not overwrite the cache, so a failed or empty store answer
                // keeps the previous items.
                if (validItems.size() > 0) {
                    saveAllItems(validItems);
                }

                Logger.logDebug(TAG, "FEATURE_BILLING",
                        "fetchProductsFromGoogle(List<String> productIds, List<BillingItem> list)",
                        " Google store items was successfully loaded.");
                if (fetchListener != null) {
                    // Reported as a success even when validItems is empty.
                    fetchListener.onItemsFetchSuccess(validItems);
                    hasFetchedItems = true;
                } else {
                    Logger.logDebug(
                            TAG,
                            "FEATURE_BILLING",
                            "fetchProductsFromGoogle(List<String> productIds, List<BillingItem> list)",
                            warningMessage);
                }
            }

            @Override
            public void onError(String message) {
                Logger.logDebug(
                        TAG,
                        "FEATURE_BILLING",
                        "fetchProductsFromGoogle(List<String> productIds, List<BillingItem> list)",
                        "Unable to retrieve the Google store items: " + message);
                // The first error repeats the same lookup with the same arguments; a second error
                // reports failure.
                if (!hasTried) {
                    hasTried = true;
                    fetchProductsFromGoogle(productIds, billingItem);
                } else {
                    if (fetchListener != null) {
                        fetchListener.onItemsFetchFailed();
                        hasFetchedItems = true;
                    } else {
                        Logger.logDebug(
                                TAG,
                                "FEATURE_BILLING",
                                "fetchProductsFromGoogle(List<String> productIds, List<BillingItem> list)",
                                warningMessage);
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(PurchaseData purchaseData) {
            }

            @Override
            public void onRestore(List<PurchaseData> purchases) {
            }
        });
    }

    /**
     * Package-private entry for a purchase; an empty or null userId later sends the purchase to
     * the offline verifier without a player id or hash.
     */
    void purchaseItem(final Activity activity, final BillingItem item, final String userId) {
        if (item != null) {
            BillingManager.instance().purchaseProduct(activity, item.getProductInfo(),
                    new BillingManager.BillingManagerListener() {
                        @Override
                        public void onComplete(PurchaseData purchaseData) {
                            // The store's confirmation alone does not count as success; the
                            // purchase must first pass server verification.
                            validateWithGalrelio(purchaseData, item, userId);
                        }

                        @Override
                        public void onError(String message) {
                            Logger.log(getClass(), "Purchase error: " + message);

                            // When Google sign-in is missing, a one-shot retry is stored and
                            // sign-in started; it runs only if this object's
                            // onGoogleConnectSuccess or onGoogleConnectFailed is called, and
                            // success calls purchaseItem again with the same arguments.
                            if (!GooglePlayGames.instance().isConnected() ||
                                    GooglePlayGames.instance().playerExplicitySignedOut()) {
                                // Retry the purchase once the player signs in to Google
                                googleConnectListener = new GoogleConnectListener() {
                                    @Override
                                    public void onGoogleConnectSuccess() {
                                        purchaseItem(activity, item, userId);
                                    }

                                    @Override
                                    public void onGoogleConnectFailed(int errorCode) {
                                        if (listener != null) {
                                            listener.onGoogleLoginFailed(errorCode);
                                            hasFetchedItems = true;
                                        }
                                    }
                                };
                                GooglePlayGames.instance().signInGoogle();

                            } else {
                                // With Google connected, the store error is reported as a plain
                                // purchase failure.
                                if (listener != null) {
                                    listener.onPurchaseFailed();
                                    hasFetchedItems = true;
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                listener.onPurchaseCanceled();
                            }
                        }

                        @Override
                        public void onFetchedProducts(ProductInfo[] products) {
                        }

                        @Override
                        public void onRestore(List<PurchaseData> purchases) {

                            // Only the first restored purchase matching this item's product id is
                            // verified; if none matches, no listener is called.
                            for (PurchaseData purchase : purchases) {
                                if (purchase.getProductId().equals(item.getStoreProductId())) {
                                    validateWithGalrelio(purchase, item, userId);
                                    break;
                                }
                            }

                        }
                    });
        } else {
            if (listener != null) {
                listener.onPurchaseFailed();
            }
        }

    }


    private void validateWithGalrelio(PurchaseData purchaseData, BillingItem item, String userId) {
        // Chains server verification with a listener that consumes the purchase only when the
        // server accepts it.
        sendPurchaseToBilling(purchaseData, userId, getBillingDirectListener(purchaseData, item));
    }

    private BillingDirectListener getBillingDirectListener(final PurchaseData purchaseData,
                                                           final BillingItem item) {
        return new BillingDirectListener() {

            @Override
            public void onValidPurchase() {
                // Consumption waits for server acceptance, so a rejected or unverified purchase
                // stays unconsumed in the store.
                BillingManager.instance().consumePurchase(purchaseData,
                        new BillingManager.BillingConsumptionListener() {
                            @Override
                            public void onConsumptionFinished(boolean success, PurchaseData data) {

                                // Analytics are sent whether or not consumption succeeded, before
                                // the listener is told.
                                sendPurchaseEvents(item, data);

                                if (listener != null) {
                                    if (success) {
                                        listener.onPurchaseSuccess();
                                    } else {
                                        listener.onPurchaseConsumeFailed(data);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onInvalidPurchase(PurchaseData data) {
                Logger.log("BuracoItemsManager", "onInvalidPurchase: data %s", data.toString());
                if (listener != null) {
                    // An invalid purchase is not consumed; only the purchase listener is told.
                    listener.onPurchaseInvalid();
                }
            }

            @Override
            public void onValidationError() {
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
            }
        };
    }

    private void sendPurchaseEvents(BillingItem item, PurchaseData purchaseData) {
        // Stays null when price_amount_micros is missing, and that null is passed on to both
        // analytics calls.
        Double priceAmountMicros = null;

        try {
            // Converts micros to currency units; for example 4990000 micros gives 4.99.
            priceAmountMicros = item.getProductInfo().getLong("price_amount_micros") / 1000000.0;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log(TAG, "sendPurchaseEvents - price amount micros that is being sent: %f", priceAmountMicros);

        AnalyticsManager.instance().sendPurchaseEvent(purchaseData.getOrderId(),
                item.getProductInfo().getTitle(), item.getProductInfo().getProductId(),
                priceAmountMicros, 1L, item.getProductInfo().getPriceCurrencyCode());

        AnalyticsManager.instance().sendPurchaseEventGA(item.getProductInfo().getPriceCurrencyCode(),
                priceAmountMicros,
                item.getValue(),
                item.getProductInfo().getProductId(),
                purchaseData, item
        );
    }

    private void sendPurchaseToBilling(PurchaseData purchaseData, String userId,
                                       BillingDirectListener listener) {

        // Creating the purchase validation parameters
        UrlParams params = getBillingUrlParams(purchaseData, userId);

        // Only one verification runs at a time; starting one cancels the previous request.
        if (retainer != null) {
            retainer.cancel();
        }
        retainer = new Retainer(BuracoApplication.appName,
                BuracoApplication.appVersion);

        String url = BuracoUrlConstants.getBillingVerifierUrl();
        // A null or empty userId switches to the offline verifier URL, matching the parameters
        // that leave out the hash and player id.
        if (TextUtils.isEmpty(userId)) {
            url = BuracoUrlConstants.getBillingOfflineVerifierUrl();
        }
        // The parameters are sent as the request body in their toString form.
        retainer.retain(url, params.toString(),
                getBillingVerifierRequestListener(purchaseData, listener));
    }

    private RequestListener getBillingVerifierRequestListener(final PurchaseData purchaseData,
                                                              final BillingDirectListener listener) {
        return new RequestListener() {
            @Override
            public void onRequestResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    // Success, or the server reporting a duplicated purchase, both lead to
                    // consumption; errorMessage is read only when success is false, and a missing
                    // key throws and ends as a validation error.
                    if (json.getBoolean("success") || json.getString("errorMessage")
                            .equals("DUPLICATED_PURCHASE")) {
                        if (listener != null) {
                            listener.onValidPurchase();
                        }
                    } else {

                        // Only INVALID_PURCHASE is reported as invalid; any other error message is
                        // treated as a validation error.
                        if (json.getString("errorMessage").equals("INVALID_PURCHASE")) {
                            if (listener != null) {
                                listener.onInvalidPurchase(purchaseData);
                            }
                        } else {
                            if (listener != null) {
                                listener.onValidationError();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onValidationError();
                    }
                }

                // Cleared after every outcome, including parse errors, so the next verification
                // does not cancel a finished request.
                retainer = null;
            }

            @Override
            public void onRequestFailed(int httpStatusCode) {
                if (listener != null) {
                    listener.onValidationError();
                }

                retainer = null;
            }
        };
    }

    /**
     * Always adds game_id, purchaseToken, productId, packageName and orderId; token and player_id
     * are added only for a non-empty userId.
     */
    private UrlParams getBillingUrlParams(PurchaseData purchaseData, String userId) {
        UrlParams params = new UrlParams();
        params.addParam(PARAM_GAME_ID, GAME_ID);
        params.addParam(PARAM_PURCHASE_TOKEN, purchaseData.getPurchaseToken());
        if (!TextUtils.isEmpty(userId)) {
            // The text must keep this exact key order and format for the hash to match; for userId
            // 42 and token t it reads player_id=42&game_id=33&purchaseToken=t&secret= followed by
            // SECRET, with no URL encoding.
            String plainText = PARAM_PLAYER_ID + "=" + userId + "&"
                    + PARAM_GAME_ID + "=" + GAME_ID + "&"
                    + PARAM_PURCHASE_TOKEN + "=" + purchaseData.getPurchaseToken() + "&"
                    + PARAM_SECRET + "=" + SECRET;
            // Gives 40 uppercase hex characters, or an empty string if hashing fails, which is
            // then sent as the token.
            String sha1Hash = getSHA1Hash(plainText);
            params.addParam(PARAM_SHA1_TOKEN, sha1Hash);
            params.addParam(PARAM_PLAYER_ID, userId);
        }
        params.addParam(PARAM_PRODUCT_ID, purchaseData.getProductId());
        // A fixed package name literal, not the package of the running app's context.
        params.addParam(PARAM_PACKAGE_NAME, "com.lormeren.buracoiap");
        params.addParam(PARAM_ORDER_ID, purchaseData.getOrderId());
        return params;
    }

    private String getSHA1Hash(String plainText) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // Hashes the UTF-8 bytes of the text, so non-ASCII user ids give multi-byte input.
            byte[] bytes = plainText.getBytes("UTF-8");
            messageDigest.update(bytes, 0, bytes.length);
            byte[] sha1Buffer = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte sha1byte : sha1Buffer) {
                // Each byte becomes two uppercase hex digits; byte -1 gives FF and byte 10 gives
                // 0A, so the 20-byte digest yields 40 characters.
                stringBuilder.append(String.format("%02X", sha1byte));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when SHA-1 or UTF-8 is unavailable.
        return "";
    }

    @Override
    public void onGoogleConnectSuccess() {
        // One-shot: the pending retry is cleared after forwarding, so a second connect event does
        // nothing.
        if (googleConnectListener != null) {
            googleConnectListener.onGoogleConnectSuccess();
            googleConnectListener = null;
        }
    }

    @Override
    public void onGoogleConnectFailed(int errorCode) {
        if (googleConnectListener != null) {
            googleConnectListener.onGoogleConnectFailed(errorCode);
            googleConnectListener = null;
        }
    }

    /**
     * Reports the three outcomes of server verification: accepted, rejected as invalid, or a
     * request or parse error.
     */
    private interface BillingDirectListener {

        void onValidPurchase();

        void onInvalidPurchase(PurchaseData purchaseData);

        void onValidationError();
    }

    /**
     * Listener for the response of a purchase request.
     */
    public interface BuracoItemPurchaseListener {

        /**
         * Performed in case the payment is confirmed.
         */
        void onPurchaseSuccess();

        /**
         * Performed in the case of an error in the purchase process.
         */
        void onPurchaseFailed();

        /**
         * Performed in the case of the user canceling the purchase process.
         */
        void onPurchaseCanceled();

        /**
         * Reports that the billing service rejected the purchase as invalid.
         */
        void onPurchaseInvalid();

        /**
         * Reports that a validated purchase could not be consumed.
         *
         * @param data The purchase that could not be consumed.
         */
        void onPurchaseConsumeFailed(PurchaseData data);

        /**
         * Called when the sign-in started for a purchase retry fails, with the error code from the
         * sign-in attempt.
         */
        void onGoogleLoginFailed(int errorCode);
    }

    /**
     * Listener for the response of a billing items fetch request.
     */
    public interface BuracoItemsFetchListener {

        /**
         * Success on retrieving the billing items.
         *
         * @param items the items that can be purchased from the billing service.
         */
        void onItemsFetchSuccess(List<BillingItem> items);

        /**
         * Failed on retrieving the billing items.
         */
        void onItemsFetchFailed();

        void onGoogleLoginFailed(int errorCode);
    }

}
