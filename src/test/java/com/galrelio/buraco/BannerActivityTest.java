package com.galrelio.buraco;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The interstitial screen: with no ad to show (the ad stand-in has no fill) it closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

	@Test
	public void withNoInterstitialTheBannerScreenClosesItself() throws Exception {
		final BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		assertFalse(banner.isFinishing());

		// its timer runs on a thread of its own and hands the close to the main thread
		for (final long end = System.currentTimeMillis() + 30000; !banner.isFinishing() && System.currentTimeMillis() < end; ) {
			// The real sleep lets the timer thread post the close, and the idle runs what it
			// posted. The 30 s of wall time bound the wait, so a close that never comes fails at
			// the assert.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(banner.isFinishing());
	}
}
