/*
 * Mutable holder for a dialog lifecycle callback and a social-dialogs flag.
 * SocialActivityDelegate.initEventsBroker takes the callback from it for show and hide
 * notifications.
 */
package com.galrelio.buraco.social;

public class SocialActivityConfig {
    private DialogsLifecycle dialogsLifecycle;
    private boolean socialDialogsEnabled;

    /**
     * Leaves the callback null and the flag false; with a null callback the delegate sends no
     * dialog notifications.
     */
    public SocialActivityConfig() { }

    public SocialActivityConfig(DialogsLifecycle dialogsLifecycle, boolean socialDialogsEnabled) {
        this.dialogsLifecycle = dialogsLifecycle;
        this.socialDialogsEnabled = socialDialogsEnabled;
    }

    public DialogsLifecycle getDialogsLifecycle() {
        return dialogsLifecycle;
    }

    public void setDialogsLifecycle(DialogsLifecycle dialogsLifecycle) {
        this.dialogsLifecycle = dialogsLifecycle;
    }

    public boolean isSocialDialogsEnabled() {
        return socialDialogsEnabled;
    }

    public void setSocialDialogsEnabled(boolean socialDialogsEnabled) {
        this.socialDialogsEnabled = socialDialogsEnabled;
    }
}
