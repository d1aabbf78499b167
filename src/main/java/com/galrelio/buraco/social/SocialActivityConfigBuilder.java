/*
 * Fluent builder for SocialActivityConfig. Each setter stores its value and returns this for
 * chaining, and createSocialActivityConfig passes both values to the two-argument constructor.
 */
package com.galrelio.buraco.social;

public class SocialActivityConfigBuilder {
    private DialogsLifecycle dialogsLifecycle;
    private boolean socialSocialDialogsEnabled;

    public SocialActivityConfigBuilder() { }

    public SocialActivityConfigBuilder setDialogsLifecycle(DialogsLifecycle dialogsLifecycle) {
        this.dialogsLifecycle = dialogsLifecycle;
        return this;
    }

    public SocialActivityConfigBuilder setSocialSocialDialogsEnabled(boolean socialSocialDialogsEnabled) {
        this.socialSocialDialogsEnabled = socialSocialDialogsEnabled;
        return this;
    }

    /**
     * Unset values reach the config as null and false. Each call builds a new instance from the
     * values held at that moment.
     */
    public SocialActivityConfig createSocialActivityConfig() {
        return new SocialActivityConfig(dialogsLifecycle, socialSocialDialogsEnabled);
    }
}
