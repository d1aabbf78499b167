/*
 * DialogMaker keeps one dialog with static getters for it, its title and its button, so each check
 * reads whatever dialog was built last. The main looper is idled before the checks so that posted
 * work from the earlier dialog has run.
 */
package com.lormeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The shared complex dialog when one dialog follows another. */
@RunWith(RobolectricTestRunner.class)
public class DialogMakerTest {

	@Test
	public void aDialogShownOverAnotherOrFromItsButtonKeepsItsOwnViews() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// one dialog over another: the first one's late dismissal leaves the second one's views
		DialogMaker.showComplexInfoDialogWithIcon(activity, titled("First"));
		DialogMaker.showComplexInfoDialogWithIcon(activity, titled("Second"));
		// After the first dialog's pending work runs, the title view must still belong to the
		// second dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Second", DialogMaker.getTextViewTitle().getText().toString());

		// a button that opens the next dialog: that dialog stays
		final HashMap<Object, Object> first = titled("Question");
		first.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		first.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogMaker.showComplexInfoDialogWithIcon(activity, titled("Answer"));
			}
		});
		// The question dialog is captured so it can be compared with the one showing after its
		// button opens the answer.
		DialogMaker.showComplexInfoDialogWithIcon(activity, first);
		final Dialog question = DialogMaker.getDialog();
		// getButton returns the button configured through the BUTTON_LINE_1 keys, whose action
		// opens the answer dialog.
		DialogMaker.getButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(question, DialogMaker.getDialog());
		assertTrue(DialogMaker.getDialog().isShowing());
		assertEquals("Answer", DialogMaker.getTextViewTitle().getText().toString());
	}

	private static HashMap<Object, Object> titled(String title) {
		final HashMap<Object, Object> values = new HashMap<>();
		values.put(DialogMaker.Values.TITLE, title);
		return values;
	}
}
