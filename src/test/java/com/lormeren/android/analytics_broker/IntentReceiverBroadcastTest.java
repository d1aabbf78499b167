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

        // a single pair is not split: only the raw string is kept
        broker.onReceive(context, referrer("source=Facebook"));
        assertEquals("source=Facebook", InstallInfoUtil.getReferrerString());
        assertEquals("unknown", InstallInfoUtil.getSource());

        broker.onReceive(context, referrer("source=Google&campaignId=Summer&medium=cpc"));
        assertEquals("google", InstallInfoUtil.getSource());
        assertEquals("summer", InstallInfoUtil.getCampaignId());

        broker.onReceive(context, referrer("source=facebook&campaignid=winter"));
        assertEquals("google", InstallInfoUtil.getSource());
        assertEquals("source=Google&campaignId=Summer&medium=cpc", InstallInfoUtil.getReferrerString());
    }

    private static Intent referrer(String value) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
    }
}
