package com.lormeren.social.temp;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the games info call: whether it worked (error code 0), why not, and one entry per
 * game type with the game server to connect to.
 */
public class GamesInfoResponseData implements Serializable {

	/**
	 * Serialized, so changing this id breaks reading data written before the change.
	 */
	private static final long serialVersionUID = 1L;

	private boolean success;
	private int errorCode;
	private String errorMessage;
	/**
	 * There are no setters, so the fields come only from the answer. Any that is absent stays
	 * false, 0 or null.
	 */
	private List<GamesInfoJsonData> serverInfo;

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<GamesInfoJsonData> getServerInfo() {
		return serverInfo;
	}
}
