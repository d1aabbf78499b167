/*
 * Stand-in for Answers of Crashlytics (Fabric, com.crashlytics.sdk.android:answers), which no
 * registry serves. Only the members the tree calls. Events are accepted and dropped.
 */
package com.crashlytics.android.answers;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
}
