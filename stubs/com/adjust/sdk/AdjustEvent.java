/*
 * Stand-in for the Adjust SDK v4 (com.adjust.sdk:adjust-android), which no registry serves. Only
 * the members the tree calls. Configuration, sessions, deep links and events are accepted and
 * dropped; no attribution or deep link ever comes back.
 */
package com.adjust.sdk;

public class AdjustEvent {
    public AdjustEvent(String eventToken) {
    }

    public void setRevenue(double revenue, String currency) {
    }

    public void addCallbackParameter(String key, String value) {
    }

    public void addPartnerParameter(String key, String value) {
    }
}
