package com.galrelio.multiplayer.rest.response;

import java.io.Serializable;

/**
 * Answer of the portal's profile calls (nickname check and change, avatar change): whether it
 * worked and, if not, why.
 */
public class DefaultResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean successful;
	private String errorMessage;

	public boolean isSuccessful() {
		return successful;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "DefaultResponse [successful=" + successful + ", errorMessage=" + errorMessage + "]";
	}
}
