/*
 * Shows Android alert and progress dialogs on the activity returned by the ActivityLoader. It
 * tracks at most one of each, so a new request is refused while the previous one is still active.
 * Every show path first checks that the activity exists and is not finishing. Refusals in
 * showDialog and showProgressDialog are logged and also sent to Crashlytics as non-fatal
 * exceptions. The host calls onDestroy to dismiss both tracked dialogs; the friends list dialog is
 * never stored here, so it is not tracked.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.lormeren.mvp.ActivityLoader;
import com.lormeren.social.v2.mvp.view.ticket_lobby.dialog.facebook_friends_list.FacebookFriendsList;

public class TicketLobbyDialogs {

    private static final String TAG = "TicketLobbyDialogs";
    /**
     * loadActivity is called on each availability check and on each show rather than cached in
     * this class.
     */
    private ActivityLoader activityLoader;
    /**
     * Kept after dismissal, so only isShowing decides whether a new alert may be shown.
     */
    private AlertDialog alertDialog;
    /**
     * Non-null means a progress dialog is still held here; only dismissProgressDialog sets it back
     * to null.
     */
    private ProgressDialog progressDialog;

    public TicketLobbyDialogs(ActivityLoader activityLoader) {
        this.activityLoader = activityLoader;
    }

    /**
     * Only the tracked alert dialog blocks this; an open progress dialog or friends list does not.
     * The loaded activity must be an AppCompatActivity, since it is cast before use.
     */
    public void showFacebookFriendsListDialog(String dialogTitle, String backTitle, String confirmTitle) {
        if (!isActivityAvailable()) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            Log.d(TAG, "It wasn't possible to show facebook friends list due another dialog is showing.");
        } else {
            FacebookFriendsList facebookFriendsList = new FacebookFriendsList();
            facebookFriendsList.show((AppCompatActivity) activityLoader.loadActivity(), dialogTitle, backTitle, confirmTitle);
        }
    }

    public void showDialog(DialogData dialogData, String dialogTag) {

        if (isActivityAvailable()) {
            if (alertDialog != null && alertDialog.isShowing()) {
                String message = String.format("It wasn't possible to show %s dialog: alertDialog.isShowing()", dialogTag);
                Log.d(TAG, message);
                Crashlytics.logException(new RuntimeException(message));
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activityLoader.loadActivity());
            builder.setTitle(dialogData.getTitle())
                    .setMessage(dialogData.getMessage());

            // Button text is a string resource id, and a value of 0 or less leaves that button
            // out. For example, confirm 0 with deny set gives a dialog with only a negative
            // button.
            if (dialogData.getConfirmMessage() > 0) {
                builder.setPositiveButton(dialogData.getConfirmMessage(), dialogData.getConfirmClickListener());
            }

            if (dialogData.getDenyMessage() > 0) {
                builder.setNegativeButton(dialogData.getDenyMessage(), dialogData.getDenyClickListener());
            }

            builder.setCancelable(dialogData.isCancelable());
            builder.setOnDismissListener(dialogData.getDismissListener());
            builder.setOnCancelListener(dialogData.getCancelListener());

            // Stored so the isShowing guard and dismissAlertDialog can reach this instance.
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            String message = String.format("It wasn't possible to show %s dialog: !isActivityAvailable()", dialogTag);
            Log.d(TAG, message);
            Crashlytics.logException(new RuntimeException(message));
        }
    }

    public void showProgressDialog(ProgressDialogData progressDialogData, String dialogTag) {

        // Only a progress dialog not yet dismissed refuses the request.
        if (progressDialog != null) {
            String message = String.format("It wasn't possible to show %s progress dialog because there's another one", dialogTag);
            Log.d(TAG, message);
            Crashlytics.logException(new RuntimeException(message));
            return;
        }

        if (isActivityAvailable()) {
            // Loaded again after the check; the message is a string resource id resolved on this
            // activity.
            Activity activity = activityLoader.loadActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(progressDialogData.getMessage()));
            progressDialog.setIndeterminate(progressDialogData.isIndeterminate());
            progressDialog.setCanceledOnTouchOutside(progressDialogData.isCanceledOnTouchOutside());
            progressDialog.show();
        } else {
            String message = String.format("It wasn't possible to show %s progress dialog: !isActivityAvailable()", dialogTag);
            Log.d(TAG, message);
            Crashlytics.logException(new RuntimeException(message));
        }
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even if the dialog was already gone, for example cancelled by an outside touch,
        // and this is what lets the next showProgressDialog through.
        progressDialog = null;
    }

    public void onDestroy() {
        dismissAlertDialog();
        dismissProgressDialog();
    }

    /**
     * True only when the loader returns an activity that is not finishing; a null activity counts
     * as unavailable.
     */
    private boolean isActivityAvailable() {
        Activity activity = activityLoader.loadActivity();
        return activity != null && !activity.isFinishing();
    }
}
