/*
 * Checked exception that carries only a detail message.
 */
package com.galrelio.buraco;

class ActivityFinishingException extends Exception {

	public ActivityFinishingException(String detailMessage) {
		super(detailMessage);
	}

}
