/*
 * Empty class; unlike the other events here, it does not extend BaseEvent.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

public class LoadGameInfoEvent {
}
