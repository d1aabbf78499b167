/*
 * Carries the content and callbacks of one alert dialog as a single mutable object. Nothing here
 * builds or shows a dialog; it only holds what its setters receive until the dialog code reads it
 * back.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.dialog;

import android.content.DialogInterface;

/**
 * What an alert dialog of the ticket lobby shows and does: string resource ids for title, message
 * and buttons (0 = no such button), the listeners, and whether back or a tap outside cancels it
 * (yes unless set otherwise).
 */
public class DialogData {

    /**
     * Title and message are resource ids too, and stay at 0 when never set, since int fields start
     * at 0.
     */
    private int title;
    private int message;
    /**
     * The confirm label goes with confirmClickListener and the deny label with denyClickListener,
     * so a label set without its listener gives a button with no click action of its own.
     */
    private int confirmMessage;
    private int denyMessage;
    /**
     * Listeners may stay null; storing them here does not register them with any dialog.
     */
    private DialogInterface.OnClickListener confirmClickListener;
    private DialogInterface.OnClickListener denyClickListener;
    /**
     * On Android a dismiss listener runs on every close, while a cancel listener runs only when
     * back or a tap outside cancels the dialog, which the cancelable flag allows.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    private boolean cancelable = true;

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(int confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public int getDenyMessage() {
        return denyMessage;
    }

    public void setDenyMessage(int denyMessage) {
        this.denyMessage = denyMessage;
    }

    public DialogInterface.OnClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public DialogInterface.OnClickListener getDenyClickListener() {
        return denyClickListener;
    }

    public void setDenyClickListener(DialogInterface.OnClickListener denyClickListener) {
        this.denyClickListener = denyClickListener;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
