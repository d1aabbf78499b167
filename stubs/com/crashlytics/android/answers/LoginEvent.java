/*
 * Stand-in for Answers of Crashlytics (Fabric, com.crashlytics.sdk.android:answers), which no
 * registry serves. Only the members the tree calls. Events are accepted and dropped.
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
