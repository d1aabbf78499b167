/*
 * Stand-in for Answers of Crashlytics (Fabric, com.crashlytics.sdk.android:answers), which no
 * registry serves. Only the members the tree calls. Events are accepted and dropped.
 * AnswersEvent: the custom attributes every event carries.
 */
package com.crashlytics.android.answers;

public abstract class AnswersEvent<T extends AnswersEvent> {
    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        return (T) this;
    }
}
