/*
 * Push message kinds, each holding the exact string the message's type field must carry.
 */
package com.lormeren.social.notification;

public enum NotificationType {

	CHALLENGE_MATCH_TICKET("CHALLENGE_MATCH_TICKET"), CHALLENGE("CHALLENGE"), INSTALL_BROADCAST("INSTALL_BROADCAST");

	private String value;

	private NotificationType(String type) {
		value = type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Exact, case-sensitive lookup: "CHALLENGE" gives CHALLENGE, while "challenge", any other
	 * string or null gives null instead of throwing as valueOf would.
	 */
	public static NotificationType getType(String type) {

		if(type == null) {
			return null;
		}
		if(type.equals(CHALLENGE_MATCH_TICKET.getValue())) {
			return CHALLENGE_MATCH_TICKET;
		}
		else if(type.equals(CHALLENGE.getValue())) {
			return CHALLENGE;
		} else if(type.equals(INSTALL_BROADCAST.getValue())) {
			return INSTALL_BROADCAST;
		}
		return null;
	}
}
