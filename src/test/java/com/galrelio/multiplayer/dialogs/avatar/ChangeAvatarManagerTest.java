/*
 * Drives the avatar dialog end to end under Robolectric. A guest is logged in against the StandIns
 * servers, and the dialog opens with a callback that records each outcome as a string. The test
 * clicks the third grid cell, presses Save and waits for the first recorded outcome. Choreographer
 * frames are paused so that animations do not advance on their own.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.galrelio.buraco.R;
import com.galrelio.multiplayer.OnlineTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/** Avatar change: the avatar dialog sends the picked avatar to the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarManagerTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Test
	public void pickedAvatarIsSavedAtThePortal() throws Exception {
		ShadowChoreographer.setPaused(true);
		OnlineTestSupport.loginGuest();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Filled only by the callback; the wait below polls it until any outcome arrives.
		final List<String> results = new ArrayList<>();
		ChangeAvatarManager.INSTANCE.showDialog(activity, new IChangeAvatarCallBack() {
			@Override
			public void onError(String error) {
				results.add("error " + error);
			}

			@Override
			public void onCancel() {
				results.add("cancel");
			}

			@Override
			public void onAvatarChanged(String newAvatar) {
				results.add("changed " + newAvatar);
			}
		});
		final Dialog dialog = ChangeAvatarManager.INSTANCE.getDialog();
		assertTrue(dialog.isShowing());

		// the third avatar of the grid (avatar_peq103.jpg, portal id 103), then Save
		final GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		// Calls the grid's listener directly with the view the adapter builds for position 2, so
		// the selection happens without layout or touch handling; position and id are both 2.
		grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(2, null, grid), 2, 2);
		dialog.findViewById(R.id.button_save).performClick();
		OnlineTestSupport.waitFor(() -> !results.isEmpty(), 30000);
		assertEquals("changed avatar_peq103.jpg", results.get(0));
		// Save is enabled again once the change has completed.
		assertTrue(dialog.findViewById(R.id.button_save).isEnabled());
	}
}
