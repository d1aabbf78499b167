/*
 * Checks that IntentReceiverBroadcast passes the referrer extra of an install-referrer broadcast
 * to InstallInfoUtil. InstallInfoUtil keeps the raw string and a lower-cased source, and a later
 * referrer replaces neither.
 */
package com.lormeren.android.analytics_broker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.galrelio.bi.mobile_tracker.utils.InstallInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverBroadcastTest {

    @Test
    public void theInstallReferrerReachesTheTrackerAndTheFirstAttributedSourceWins() {
        Context context = RuntimeEnvironment.getApplication();
        IntentReceiverBroadcast broker = new IntentReceiverBroadcast();

        // a single pair is parsed like any other, so its source is attributed
        broker.onReceive(context, referrer("source=Facebook"));
        assertEquals("source=Facebook", InstallInfoUtil.getReferrerString());
        assertEquals("facebook", InstallInfoUtil.getSource());

        // This second referrer has a different source and more pairs. Both the source and the raw
        // string must still hold the first broadcast's values.
        broker.onReceive(context, referrer("source=Google&campaignId=Summer&medium=cpc"));
        assertEquals("facebook", InstallInfoUtil.getSource());
        assertEquals("source=Facebook", InstallInfoUtil.getReferrerString());
    }

    private static Intent referrer(String value) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
    }
}
