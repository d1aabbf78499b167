/*
 * Lets an activity supply its own screen name, which BroadcastManager reports with each ad event.
 */
package com.lormeren.smartads.mobiletracker;

public interface NamedActivity {
	public String getLocalName();
}
