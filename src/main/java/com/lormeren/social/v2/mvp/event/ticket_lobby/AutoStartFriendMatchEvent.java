/*
 * Carries no fields; subscribers react to the event type alone.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

public class AutoStartFriendMatchEvent extends BaseEvent {

    public AutoStartFriendMatchEvent() {
        super();
    }
}
