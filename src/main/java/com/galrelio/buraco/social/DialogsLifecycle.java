/*
 * Callbacks told when a social dialog is shown and when it is hidden.
 */
package com.galrelio.buraco.social;

public interface DialogsLifecycle {
    void onShowDialog();

    void onHideDialog();
}
