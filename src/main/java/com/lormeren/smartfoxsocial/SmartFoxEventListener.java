/*
 * Callback for non-extension events, given the type name and the converted Event, which may be
 * null.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.model.events.Event;

interface SmartFoxEventListener {

    void onEventReceived(String eventName, Event eventData);

}
