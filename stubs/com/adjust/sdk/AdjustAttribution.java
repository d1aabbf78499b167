/*
 * Stand-in for the Adjust SDK v4 (com.adjust.sdk:adjust-android), which no registry serves. Only
 * the members the tree calls. Configuration, sessions, deep links and events are accepted and
 * dropped; no attribution or deep link ever comes back.
 */
package com.adjust.sdk;

public class AdjustAttribution {
}
