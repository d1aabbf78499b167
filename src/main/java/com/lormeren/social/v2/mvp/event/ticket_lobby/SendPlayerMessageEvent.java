package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

/**
 * The player typed a chat message to send to the ticket room.
 */
public class SendPlayerMessageEvent extends BaseEvent {

    private String message;

    /**
     * The text is kept as typed, with no trimming or length check.
     */
    public SendPlayerMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
