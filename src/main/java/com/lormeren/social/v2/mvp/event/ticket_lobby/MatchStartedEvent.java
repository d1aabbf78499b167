/*
 * Adds nothing, inheriting the wrapper, ping manager and room name from BaseMatchStartedEvent.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

public class MatchStartedEvent extends BaseMatchStartedEvent {
}
