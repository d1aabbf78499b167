/*
 * Starts SmartAds on a plain activity after StandIns.start(). It waits for AdManager to hold a
 * model built from the remote configuration, then asks to buy remove-ads and expects the cancel
 * event first. One listener is registered for both the cancel and removed event names. The finally
 * block unregisters it whether or not the wait succeeds, so it is not left registered after the
 * test.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lormeren.smartads.adremote.AdRemoteManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SmartAdsTest {

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Test
    public void theAdsLoadTheRemoteConfigurationAndTheRemoveAdsPurchaseStaysUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartAds ads = new SmartAds(activity);
        ads.resume(activity);

        // the stand-in's configuration (no banners) becomes the model
        waitFor(() -> AdManager.instance().getAdModel() != null);
        assertNotNull(AdRemoteManager.instance().getConfigurationData());
        assertFalse(ads.isShowingBanner());

        // CopyOnWriteArrayList lets the listener add from any thread while waitFor reads the list
        // on the test thread.
        final List<String> events = new CopyOnWriteArrayList<>();
        AdManagerEvents.AdManagerEventsListener listener = (name, info) -> events.add(name);
        AdManagerEvents.registerListener(listener, "kadsRemoveCanceled");
        AdManagerEvents.registerListener(listener, "kadsRemoved");
        try {
            ads.purchaseRemoveAds();
            waitFor(() -> !events.isEmpty());
        } finally {
            AdManagerEvents.unregisterListener(listener, "kadsRemoveCanceled");
            AdManagerEvents.unregisterListener(listener, "kadsRemoved");
        }
        // If waitFor timed out with nothing recorded, get(0) throws. Otherwise the first event
        // must be the cancel.
        assertEquals("kadsRemoveCanceled", events.get(0));
        assertFalse(ads.isRemoveAdsPurchased());
    }

    /**
     * Polls up to 200 times, draining the main looper and sleeping 25 ms each time, about 5 s in
     * all. On timeout it returns without error and leaves the failure to the next assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
