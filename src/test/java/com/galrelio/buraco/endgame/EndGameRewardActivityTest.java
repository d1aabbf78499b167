package com.galrelio.buraco.endgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BannerActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.RewardActivity;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.util.DialogMaker;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * The end-of-match double bonus with the ads stand-in: with no ad, the "no videos" dialog, nothing
 * credited, and the screen still answers and pays the match reward; with a video watched to its
 * end, the match reward and the video's value.
 */
@RunWith(RobolectricTestRunner.class)
public class EndGameRewardActivityTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		// The watched flag is static on RewardedAd; it is cleared so the next test starts with no
		// watched video.
		RewardedAd.setTestAdWatched(false);
		// the menus' video ad is made once a process by the main screen: the next test's makes its own
		ReflectionHelpers.setStaticField(BaseMenuActivity.class, "videoAd", null);
	}

	private static void tick(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Intent nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Banner screens are started alongside the others and are skipped. The result is the first
		// other screen started, or null when none is left.
		while (next != null && next.getComponent().getClassName().equals(BannerActivity.class.getName())) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** The reward screen at the end of a won single-player match, settled. */
	private static EndGameRewardActivity openWonMatchReward() {
		final EndRoundObject won = new EndRoundObject();
		won.setGameMode(1);
		// The player's points exceed the rival's, so the match is won.
		won.setPlayerPoints(1000);
		won.setRivalPoints(200);
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndGameRewardActivity.class)
				.putExtra(EndRoundObject.class.getSimpleName(), won.toString());
		final EndGameRewardActivity reward = Robolectric.buildActivity(EndGameRewardActivity.class, intent).setup().get();
		// Entry animations run out, then the static flags are cleared so the next click is not
		// held back by a lock left from opening the screen.
		tick(5000);
		ViewAnimator.isAnimationPlaying = false;
		BaseMenuActivity.isRequestedNewWindow = false;
		return reward;
	}

	@Test
	public void withNoAdTheDoubleBonusTellsThereIsNoneAndTheScreenStillPays() throws Exception {
		ShadowChoreographer.setPaused(true);
		// the application makes the wallet when its first activity is created
		Robolectric.buildActivity(Activity.class).setup();
		final EndGameRewardActivity reward = openWonMatchReward();
		assertNull(nextStarted(reward));
		// This is read after opening: the match reward is paid only when "not now" answers, so it
		// is not yet in this count.
		final int coins = WalletManager.instance().getValue(WalletType.COIN);

		reward.findViewById(R.id.buttonDuplicateBonus).performClick();
		tick(2000);
		assertEquals(reward.getString(R.string.dialog_text_no_videos_available), DialogMaker.getTextViewDescription().getText().toString());
		assertNull(nextStarted(reward));
		assertEquals(coins, WalletManager.instance().getValue(WalletType.COIN));
		assertFalse(reward.isFinishing());

		// the dialog closed, the screen's lock is freed (on a timer thread) and "not now" answers:
		// the match reward alone, then the scores
		DialogMaker.getDialog().dismiss();
		// The lock is freed on a timer thread, so real time must pass as well as looper time. The
		// wait gives up after 30 s.
		for (final long end = System.currentTimeMillis() + 30000; BaseMenuActivity.isRequestedNewWindow && System.currentTimeMillis() < end; ) {
			tick(100);
			Thread.sleep(50);
		}
		assertFalse(BaseMenuActivity.isRequestedNewWindow);
		reward.findViewById(R.id.buttonNotNow).performClick();
		final int win = Monetization.getInstance(reward).getVictoryRewardValue(RewardItem.MatchType.SINGLE_PLAYER);
		for (final long end = System.currentTimeMillis() + 30000; WalletManager.instance().getValue(WalletType.COIN) == coins && System.currentTimeMillis() < end; ) {
			tick(500);
			Thread.sleep(50);
		}
		assertEquals(coins + win, WalletManager.instance().getValue(WalletType.COIN));
		assertEquals(EndGameActivity.class.getName(), nextStarted(reward).getComponent().getClassName());
	}

	@Test
	public void aWatchedVideoAddsItsValueToTheMatchReward() throws Exception {
		ShadowChoreographer.setPaused(true);
		// Set before the main screen is built, because that screen loads the video ad.
		RewardedAd.setTestAdWatched(true);
		// the main screen makes the wallet and loads the video ad
		Robolectric.buildActivity(MainScreenActivity.class).setup();
		final EndGameRewardActivity reward = openWonMatchReward();
		final int coins = WalletManager.instance().getValue(WalletType.COIN);

		reward.findViewById(R.id.buttonDuplicateBonus).performClick();
		// The double bonus opens the video screen for a result.
		final Intent started = shadowOf(reward).getNextStartedActivityForResult().intent;
		assertEquals(RewardActivity.class.getName(), started.getComponent().getClassName());
		final RewardActivity video = Robolectric.buildActivity(RewardActivity.class, started).setup().get();
		tick(1000);
		assertTrue(video.isFinishing());
		// Robolectric does not route a result between separately built activities, so the video
		// screen's result code is handed back here.
		shadowOf(reward).receiveResult(started, shadowOf(video).getResultCode(), null);
		final Monetization monetization = Monetization.getInstance(reward);
		// The expected credit is the victory reward plus the video's value, paid together.
		final int bonus = monetization.getVictoryRewardValue(RewardItem.MatchType.SINGLE_PLAYER) + monetization.getRewardedVideoValue();
		for (final long end = System.currentTimeMillis() + 30000; WalletManager.instance().getValue(WalletType.COIN) == coins && System.currentTimeMillis() < end; ) {
			tick(500);
			Thread.sleep(50);
		}
		assertEquals(coins + bonus, WalletManager.instance().getValue(WalletType.COIN));
		assertEquals(EndGameActivity.class.getName(), nextStarted(reward).getComponent().getClassName());
	}
}
