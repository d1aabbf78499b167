/*
 * Tests the stats screen: it opens from the main screen's stats button, and it shows, then clears,
 * hand records written by Stats.endHand. stored reads the saved record straight from
 * GameStatsManager. That lets assertions check the stored numbers apart from what the pages
 * display. texts gathers every TextView's text under a view so the pages can be searched as plain
 * strings. Frames are paused and idle advances 600 ms of looper time after each step that posts
 * work.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrelio.buraco.R;
import com.galrelio.buraco.Stats;
import com.google.android.material.tabs.TabLayout;
import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StatsBuracoActivityTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Records are keyed by resource strings, so the lookup uses the translated texts. getValue
	 * takes group, item, then tab, in that order.
	 */
	private static float stored(Context context, int tab, int group, int item) {
		final GameStatsData data = (GameStatsData) GameStatsManager.load(context);
		return data.getValue(context.getString(group), context.getString(item), context.getString(tab)).getValue();
	}

	/**
	 * Walks the tree depth first and adds each TextView's text, including subclasses such as
	 * buttons; other leaf views add nothing. It returns the same list so a call can start with a
	 * new one.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void statsButtonOfTheMainScreenOpensTheStats() {
		ShadowChoreographer.setPaused(true);
		BaseMenuActivity.isRequestedNewWindow = false;
		final MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		idle();
		// Cleared so the next started activity comes from the click alone.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.buttonGameStats).performClick();
		idle();
		assertEquals(StatsBuracoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void handsAreShownByPlayersAndLevelAndCanBeCleared() {
		ShadowChoreographer.setPaused(true);
		final Context context = RuntimeEnvironment.getApplication();
		// two rounds against an easy bot, two players: one won going out with 300, one lost with 100
		Stats.endHand(context, true, 2, 1, true, false, 300);
		Stats.endHand(context, false, 2, 1, false, true, 100);
		// one round of four players against hard bots
		Stats.endHand(context, true, 4, 3, false, false, 50);
		// Two hands were recorded in the two-player easy group.
		assertEquals(2f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_easy, R.string.stats_hand_num), 0f);
		assertEquals(300f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_easy, R.string.stats_hand_highscore), 0f);
		// The average score is (300 + 100) / 2 = 200.
		assertEquals(200f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_easy, R.string.stats_hand_avgscore), 0f);
		assertEquals(1f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_easy, R.string.stats_hand_rival_go_out), 0f);
		// The four-player round leaves the two-player hard group at zero.
		assertEquals(0f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_hard, R.string.stats_hand_num), 0f);
		assertEquals(1f, stored(context, R.string.stats_tab_hand_4p, R.string.stats_group_hard, R.string.stats_hand_won), 0f);

		final StatsBuracoActivity stats = Robolectric.buildActivity(StatsBuracoActivity.class).setup().visible().get();
		idle();
		final TabLayout tabs = stats.findViewById(R.id.tab_layout);
		// One tab per player count that has hands, two-player first.
		assertEquals(2, tabs.getTabCount());
		assertEquals(context.getString(R.string.stats_tab_hand_2p), tabs.getTabAt(0).getText().toString());
		assertEquals(context.getString(R.string.stats_tab_hand_4p), tabs.getTabAt(1).getText().toString());
		final ViewPager pager = stats.findViewById(R.id.view_pager);
		final List<String> shown = texts(pager, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains(context.getString(R.string.stats_group_easy)));
		// One won hand out of two gives 1 / 2 = 50%, shown as "1 (50%)".
		assertTrue(shown.toString(), shown.contains("1 (50%)"));

		// clearing asks first; confirming zeroes the stored hands and the pages show the zeroes
		stats.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear));
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button cancels, so the count stays at 2.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_easy, R.string.stats_hand_num), 0f);
		stats.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0f, stored(context, R.string.stats_tab_hand_2p, R.string.stats_group_easy, R.string.stats_hand_num), 0f);
		assertEquals(0f, stored(context, R.string.stats_tab_hand_4p, R.string.stats_group_hard, R.string.stats_hand_won), 0f);
		// Clearing zeroes the values but keeps both tabs.
		assertEquals(2, ((TabLayout) stats.findViewById(R.id.tab_layout)).getTabCount());
	}
}
