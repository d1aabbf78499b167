/*
 * Stand-in for the Google Play Billing client library (com.android.billingclient:billing), which
 * no registry serves. Only the members the tree calls. There is no Play store here: the client
 * connects at once, describes every product it is asked about from its id alone, and answers every
 * purchase flow USER_CANCELED (unpaid), so nothing is ever bought. Only a test may make it answer
 * paid, with setTestPurchasesPaid(true): then a purchase flow answers OK with a PURCHASED purchase
 * of the asked product. Other test-only switches: setTestPurchasesPending (OK with a PENDING
 * purchase), setTestConsumeFails (consume answers ERROR) and testRedeliverLastPurchase (Play hands
 * the last purchase to the listener again, as it does for one not yet consumed). As Play, a token
 * consumed once answers ITEM_NOT_OWNED when consumed again. Every answer comes asynchronously on
 * the main looper, as the real client's.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean testPurchasesPaid = false;
    private static int purchaseCounter = 0;
    private static boolean testPurchasesPending = false;
    private static boolean testConsumeFails = false;
    private static final java.util.Set<String> consumedTokens = new java.util.HashSet<>();
    private static BillingClient lastPurchaseClient;
    private static Purchase lastPurchase;

    /**
     * Test-only switch: true makes every later purchase flow answer paid (OK + PURCHASED);
     * false (the default) answers every purchase unpaid (USER_CANCELED).
     */
    public static void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
    }

    /** Test-only switch: true makes every later purchase flow answer OK with a PENDING purchase. */
    public static void setTestPurchasesPending(boolean pending) {
        testPurchasesPending = pending;
    }

    /** Test-only switch: true makes every later consume answer ERROR. */
    public static void setTestConsumeFails(boolean fails) {
        testConsumeFails = fails;
    }

    /** Test-only: hands the last purchase made to its client's listener again (OK). */
    public static void testRedeliverLastPurchase() {
        final BillingClient client = lastPurchaseClient;
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(lastPurchase);
        client.mainHandler().post(() -> client.purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the real client, whose build throws IllegalArgumentException without a listener
         * or without enablePendingPurchases, this builds either way; with no listener, purchase
         * flows answer nothing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler().post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(describe(sku, params.getSkuType()));
        }
        mainHandler().post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails sku = params.getSkuDetails();
        final boolean paid = testPurchasesPaid;
        final boolean pending = testPurchasesPending;
        mainHandler().post(() -> {
            if (purchasesUpdatedListener == null) {
                return;
            }
            if ((paid || pending) && sku != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchaseOf(sku.getSku(), pending));
                lastPurchaseClient = this;
                lastPurchase = purchases.get(0);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "No purchase here (billing stand-in)"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = testConsumeFails ? BillingResponseCode.ERROR
                : consumedTokens.add(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler().post(() -> listener.onConsumeResponse(result(code, ""), params.getPurchaseToken()));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private SkuDetails describe(String sku, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", sku);
            json.put("type", type != null ? type : SkuType.INAPP);
            json.put("title", sku);
            json.put("description", sku);
            json.put("price", "");
            json.put("price_amount_micros", 0);
            json.put("price_currency_code", "");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Purchase purchaseOf(String sku, boolean pending) {
        int n = ++purchaseCounter;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "TEST.ORDER." + n);
            json.put("packageName", context != null ? context.getPackageName() : "");
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            // 4 is how the purchase JSON marks a pending purchase (see Purchase)
            json.put("purchaseState", pending ? 4 : 0);
            json.put("purchaseToken", "test-purchase-token-" + n);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
