package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.ChatMessage;

/**
 * A chat message from another player of the ticket room arrived.
 */
public class ChatMessageReceivedEvent extends BaseEvent {

    private ChatMessage chatMessage;

    /**
     * The message is held as given, only to carry it to listeners on the bus.
     */
    public ChatMessageReceivedEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
