/*
 * Callbacks for a dialog's two choices, agreeing or disagreeing.
 */
package com.lormeren.social.view.dialog;

public interface IDialogActions {

    void onClickAgree();

    void onClickDisagree();

}
