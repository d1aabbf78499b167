/*
 * Match-started bus event holding an owner-user flag, set in the constructor but also exposed as a
 * public, writable field.
 */
package com.lormeren.social.v2.mvp.api;

import com.lormeren.social.v2.mvp.event.ticket_lobby.BaseMatchStartedEvent;

public class ClientMatchStartedEvent extends BaseMatchStartedEvent {

    public boolean isOwnerUser;

    public ClientMatchStartedEvent(boolean isOwnerUser) {
        this.isOwnerUser = isOwnerUser;
    }

    public boolean isOwnerUser() {
        return this.isOwnerUser;
    }

}
