/*
 * Shows the reconnecting progress dialog through TicketLobbyDialogs, which gets its activity from
 * an ActivityLoader, then dismisses it and shows it again. It checks that the second show produces
 * a new, showing dialog instead of leaving the dismissed one.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.dialog;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.mvp.ActivityLoader;
import com.lormeren.social.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketLobbyDialogsTest {

    @Test
    public void aSecondReconnectingProgressShowsAfterTheFirstWasDismissed() {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The loader hands back the same built activity on every call.
        TicketLobbyDialogs dialogs = new TicketLobbyDialogs(new ActivityLoader() {
            @Override
            public Activity loadActivity() {
                return activity;
            }
        });
        ProgressDialogData data = new ProgressDialogData();
        data.setMessage(R.string.ticket_lobby_reconnecting);

        dialogs.showProgressDialog(data, "Reconnecting");
        // ShadowDialog keeps the most recently shown dialog, so comparing the captures before and
        // after tells the two instances apart.
        Dialog first = ShadowDialog.getLatestDialog();
        dialogs.dismissProgressDialog();
        dialogs.showProgressDialog(data, "Reconnecting");

        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }
}
