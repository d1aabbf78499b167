/*
 * Stand-in for the Google Play Billing client library (com.android.billingclient:billing), which
 * no registry serves. Only the members the tree calls. There is no Play store here: the client
 * connects at once, describes every product it is asked about from its id alone, and answers every
 * purchase flow USER_CANCELED (unpaid), so nothing is ever bought. Only a test may make it answer
 * paid, with setTestPurchasesPaid(true): then a purchase flow answers OK with a PURCHASED purchase
 * of the asked product. Every answer comes asynchronously on the main looper, as the real
 * client's.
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
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean testPurchasesPaid = false;
    private static int purchaseCounter = 0;

    /**
     * Test-only switch: true makes every later purchase flow answer paid (OK + PURCHASED);
     * false (the default) answers every purchase unpaid (USER_CANCELED).
     */
    public static void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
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
        mainHandler().post(() -> {
            if (purchasesUpdatedListener == null) {
                return;
            }
            if (paid && sku != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchaseOf(sku.getSku()));
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "No purchase here (billing stand-in)"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler().post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken()));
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

    private Purchase purchaseOf(String sku) {
        int n = ++purchaseCounter;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "TEST.ORDER." + n);
            json.put("packageName", context != null ? context.getPackageName() : "");
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "test-purchase-token-" + n);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
