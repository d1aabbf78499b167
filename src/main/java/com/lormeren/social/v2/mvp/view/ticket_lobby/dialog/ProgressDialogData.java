package com.lormeren.social.v2.mvp.view.ticket_lobby.dialog;

/**
 * What a progress dialog of the ticket lobby shows: the message (a string resource id), whether
 * its progress is indeterminate and whether a tap outside closes it.
 */
public class ProgressDialogData {

    /**
     * Stays 0 until a string resource id is set.
     */
    private int message;
    private boolean indeterminate;
    /**
     * Both flags default to false. A tap outside leaves the dialog open unless this is set.
     */
    private boolean canceledOnTouchOutside;

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
