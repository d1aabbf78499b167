/*
 * Builds the tutorial, lets three seconds of looper time pass for its opening, then sends a back
 * key as a down and an up event. The activity must stay open with a dialog showing. The view whose
 * text equals the leave string is then found in that dialog and clicked, after which the activity
 * must be finishing.
 */
package com.galrelio.buraco.tutorial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelio.buraco.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * The tutorial's way out: back asks first, and only "leave" closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuracoTutorialActivityTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A matching text view often has no listener of its own, so this climbs parents until one has
	 * a listener or the root is reached, then clicks that view.
	 */
	private static void click(View view) {
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	@Test
	public void backAsksAndLeaveClosesTheTutorial() {
		ShadowChoreographer.setPaused(true);
		BuracoTutorialActivity tutorial = Robolectric.buildActivity(BuracoTutorialActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// Both halves are sent, since back handling may act on the release rather than the press.
		tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(tutorial.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());

		View leave = withText(ask.getWindow().getDecorView(), tutorial.getString(R.string.leave));
		assertNotNull(leave);
		click(leave);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(tutorial.isFinishing());
	}
}
