/*
 * Pair of calls that puts a dialog on screen and takes it away.
 */
package com.lormeren.social.view.dialog;

public interface IDialogLifeCycle {

    void show();

    void close();

}
