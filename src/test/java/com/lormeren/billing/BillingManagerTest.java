/*
 * Drives BillingManager through fetching one product and then purchasing it, and records every
 * listener callback by name in arrival order. The tests check both which callbacks fire and their
 * sequence. setUp creates the Logger and the BillingManager singleton, binds the service and
 * drains the main looper, so that work queued by binding has run before any test call.
 * BillingClient.setTestPurchasesPaid decides whether the purchase comes back paid; because that
 * switch is static, tearDown resets it.
 */
package com.lormeren.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// a plain application: the game's own start fetches the store items through the same manager
@Config(application = Application.class)
public class BillingManagerTest {

    /**
     * Compared through toString, so the expected text looks like [fetched, cancel].
     */
    private final List<String> calls = new ArrayList<>();
    private PurchaseData completed;
    private ProductInfo[] fetched;

    /**
     * onComplete and onFetchedProducts also keep their argument: buy needs the fetched
     * ProductInfo, and the paid test inspects the completed PurchaseData.
     */
    private final BillingManager.BillingManagerListener listener = new BillingManager.BillingManagerListener() {
        @Override
        public void onComplete(PurchaseData purchase) {
            calls.add("complete");
            completed = purchase;
        }

        @Override
        public void onRestore(List<PurchaseData> purchases) {
            calls.add("restore");
        }

        @Override
        public void onError(String error) {
            calls.add("error");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onFetchedProducts(ProductInfo[] productsInfos) {
            calls.add("fetched");
            fetched = productsInfos;
        }
    };

    @Before
    public void setUp() {
        // As the application does before any billing: BillingManager logs through it.
        com.lormeren.util.Logger.createLogger(RuntimeEnvironment.getApplication());
        BillingManager.createInstance(RuntimeEnvironment.getApplication());
        BillingManager.instance().bindService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The paid switch is static, so clearing it here stops a paid setting from reaching the
        // next test.
        BillingClient.setTestPurchasesPaid(false);
    }

    /**
     * The fetch comes first because purchaseProduct takes a ProductInfo. The looper is drained
     * after each step so the listener has run before the next step. fetched[0] throws if the fetch
     * delivered no products.
     */
    private void buy(String productId) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.instance().fetchProductsInfo(new String[]{productId}, listener);
        shadowOf(Looper.getMainLooper()).idle();
        BillingManager.instance().purchaseProduct(activity, fetched[0], listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndNotCompleted() throws Exception {
        buy("com.lormeren.buracoiap.android.coins_600");

        // Exactly two callbacks: an unpaid purchase reports cancel, with neither complete nor
        // error.
        assertEquals("[fetched, cancel]", calls.toString());
        assertNull(completed);
    }

    @Test
    public void aPaidPurchaseCompletesWithItsPurchaseData() throws Exception {
        BillingClient.setTestPurchasesPaid(true);

        buy("com.lormeren.buracoiap.android.coins_600");

        assertEquals("[fetched, complete]", calls.toString());
        assertEquals("com.lormeren.buracoiap.android.coins_600", completed.getProductId());
        assertEquals(PurchaseData.PurchaseState.PURCHASED, completed.getPurchaseState());
    }
}
