/*
 * Checks two coach marks. The main screen's shows on the first build only, and back closes it
 * before any leave dialog. The match-fee one shows on the single-player new game screen: the test
 * marks the tutorial seen, makes sure the wallet can meet the fee, taps the four-player option and
 * expects the mark with the fee amount. Its help opens the FAQ, and its exit hides it and clears
 * the single-player flag while the multi-player one stays set.
 * BaseMenuActivity.isRequestedNewWindow and ViewAnimator.isAnimationPlaying are static and persist
 * across activities in one process, so the tests reset them before building screens or tapping.
 */
package com.galrelio.coach_mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrelio.animation.MainScreenAnimations;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.tutorial.BuracoFeatureToggle;
import com.galrelio.help.FAQActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.singleplayer.SPNewGameActivity;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CoachMarksTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void theMainScreenShowsItsCoachMarkOnTheFirstRunOnly() {
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		// an earlier main screen of this process may have left its endless animations running
		MainScreenAnimations.stop();
		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idle();
		final View darkBackground = main.findViewById(R.id.viewCoachMarkDarkBg);
		assertEquals(View.VISIBLE, darkBackground.getVisibility());
		// Should-show is already false while the mark is visible, so showing it once records it.
		assertFalse(new MainScreenCoachMark(main, main.getWindow().getDecorView()).shouldShowCoachMark());
		// the back key first closes the coach mark: no question to leave
		final android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		main.onBackPressed();
		idle();
		assertFalse(main.isFinishing());
		// Comparing by identity proves back created no new dialog.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == before);

		final MainScreenActivity second = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idle();
		// Not VISIBLE covers both GONE and INVISIBLE.
		assertTrue(second.findViewById(R.id.viewCoachMarkDarkBg).getVisibility() != View.VISIBLE);
		// now the back key asks whether to leave
		second.onBackPressed();
		idle();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theFirstPaidMatchShowsTheMatchFeeBeforeItStarts() {
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		final Context context = RuntimeEnvironment.getApplication();
		// the application makes the wallet when its first activity is created
		Robolectric.buildActivity(android.app.Activity.class).setup();
		BuracoFeatureToggle.registerTutorialShown(context);
		final int fee = Monetization.getInstance(context).getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER);
		// The fee comes from Monetization, so the test follows the configured value; a wallet
		// holding less gets apply(COIN, fee) before the screen is built.
		if (WalletManager.instance().getValue(WalletType.COIN) < fee) {
			WalletManager.instance().apply(WalletType.COIN, fee);
		}
		final SPNewGameActivity newGame = Robolectric.buildActivity(SPNewGameActivity.class).setup().get();
		idle();
		final View coachMark = newGame.findViewById(R.id.relativeLayoutMainCouchMark);
		assertTrue(BuracoFeatureToggle.mustShowCoachMark(context, RewardItem.MatchType.SINGLE_PLAYER));
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
		// The click handler is called directly with the four-player image view.
		newGame.onClickFourPlayersButton(newGame.findViewById(R.id.imageViewFourPlayers));
		idle();
		assertEquals(View.VISIBLE, coachMark.getVisibility());
		// Only the fee digits are checked: a fee of 30 needs "30" somewhere in the amount text.
		assertTrue(((TextView) newGame.findViewById(R.id.textViewCoinAmout)).getText().toString().contains(String.valueOf(fee)));

		// its help opens the FAQ; its exit closes it for good
		shadowOf(newGame).clearNextStartedActivities();
		// With the started list cleared, the next recorded activity is the one this help tap
		// opens.
		newGame.findViewById(R.id.textViewTutorialHelp).performClick();
		idle();
		assertEquals(FAQActivity.class.getName(), shadowOf(newGame).getNextStartedActivity().getComponent().getClassName());
		newGame.findViewById(R.id.textViewTutorialExit).performClick();
		idle();
		assertEquals(View.GONE, coachMark.getVisibility());
		// Exit records the single-player mark as done, so mustShowCoachMark turns false.
		assertFalse(BuracoFeatureToggle.mustShowCoachMark(context, RewardItem.MatchType.SINGLE_PLAYER));
		// the online fee keeps its own coach mark
		assertTrue(BuracoFeatureToggle.mustShowCoachMark(context, RewardItem.MatchType.MULTI_PLAYER));
	}
}
