/*
 * Groups string constants for analytics events into nested Category, Action and Message holders;
 * the action and message values both end in an underscore.
 */
package com.galrelio.analytics;

public class AnalyticsEvent {
    public static class Category {
        public static final String LOCAL_NOTIFICATIONS_CLICK = "localNotificationsClick";
    }

    public static class Action {
        public static final String DAY_INDEX = "dayIndex_";
    }

    public static class Message {
        public static final String MESSAGE_INDEX = "messageIndex_";
    }
}
