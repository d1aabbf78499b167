/*
 * Stand-in for Answers of Crashlytics (Fabric, com.crashlytics.sdk.android:answers), which no
 * registry serves. Only the members the tree calls. Events are accepted and dropped.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
    }
}
