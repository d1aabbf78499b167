/*
 * A smoke test that drives the app's analytics entry points after StandIns.start:
 * AnalyticsManager, EventSender, UserProperties, CustomEvents and both AdjustTrackerFacade
 * classes. Apart from checking that the manager exists, it asserts nothing. It passes as long as
 * none of these calls throws.
 */
package com.galrelio.analytics;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.model.RewardItem;
import com.lormeren.analytics.AdjustTrackerFacade;
import com.lormeren.analytics.EventSender;
import com.lormeren.analytics.firebase.UserProperties;
import com.lormeren.customevents.CustomEvents;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Test
    public void theEventsTheScreensSendReachTheStandIns() {
        // the application creates the manager (and its Google Analytics trackers) on the first activity
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AnalyticsManager analytics = AnalyticsManager.instance();
        assertNotNull(analytics);
        // The application context, not the activity, is what EventSender and UserProperties are
        // fetched with below.
        Context context = activity.getApplicationContext();

        analytics.sendScreenName("MainScreen");
        analytics.sendEvent("MainScreen", "view", "MainScreen");
        analytics.sendPurchaseEvent("order-1", "coins_100", "coins_100", 1.99, 1L, "USD");
        analytics.sendCoinRewardVideo();
        analytics.sendCoinRewardMatchWin(RewardItem.MatchType.SINGLE_PLAYER);
        analytics.sendCoinSpendMatch("closed", RewardItem.MatchType.MULTI_PLAYER);

        // EventSender and UserProperties are both obtained through getInstance with that same
        // context.
        EventSender events = EventSender.getInstance(context);
        events.sendLoginEvent("guest");
        events.sendViewItemListEvent("store_coins");
        events.sendRewardVideoWatchedEvent("store");
        UserProperties.getInstance(context).setCoinsAmount(500);
        UserProperties.getInstance(context).setBotDifficultyLevel("hard");

        CustomEvents.instance().registerEndOfGame();
        // the application started the Adjust tracker: the event reaches the stand-in
        AdjustTrackerFacade.trackGeneric(context, R.string.adjusttracker_click_table_start_match,
                Collections.singletonMap("screen", "table"));
        // The game's own AdjustTrackerFacade is a different class from the library one used above;
        // it is named in full because both share a simple name.
        com.galrelio.buraco.adjusttracker.AdjustTrackerFacade.trackPurchaseEvent(1.99, "USD");
    }
}
