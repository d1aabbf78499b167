package com.galrelio.buraco.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * The black host of a rewarded video: a video the player closes before its reward closes the host
 * with the canceled result.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		// The flag is static, so it is reset for later tests that expect a rewarded close.
		RewardedAd.setTestAdClosedUnrewarded(false);
	}

	@Test
	public void aVideoClosedBeforeItsRewardClosesTheBlackScreenAsCanceled() {
		// From here on, the ad closes without granting its reward.
		RewardedAd.setTestAdClosedUnrewarded(true);
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final VideoAd videoAd = new VideoAd(host);
		// Idling lets the ad finish loading before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(videoAd.isRewardedVideoAvailable());

		RewardActivity.showActivityForResult(host, videoAd);
		// The intent RewardActivity was asked to start is reused to build it, so it carries the
		// video's extras.
		final Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		final ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class, started).setup();
		// the ad shows over it and the player closes it; back on the black screen
		shadowOf(Looper.getMainLooper()).idle();
		// Pause and resume stand for the ad covering the black screen and then leaving it.
		// Returning with no reward is what finishes it as canceled.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(controller.get().isFinishing());
		assertEquals(RewardActivity.REWARD_RESULT_CODE_CANCELED, shadowOf(controller.get()).getResultCode());
	}
}
