/*
 * Stand-in for Answers of Crashlytics (Fabric, com.crashlytics.sdk.android:answers), which no
 * registry serves. Only the members the tree calls. Events are accepted and dropped.
 */
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logStartCheckout(StartCheckoutEvent event) {
    }
}
