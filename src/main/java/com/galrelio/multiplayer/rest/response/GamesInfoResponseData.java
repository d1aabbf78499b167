package com.galrelio.multiplayer.rest.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the games info call: one entry per game type (BURACO, BURACO_FECHADO,
 * BURACO_FECHADO_STBL) with the game server to connect to.
 */
public class GamesInfoResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private ArrayList<GamesInfoJsonData> serverInfo;

	public boolean isSuccess() {
		return success;
	}

	public ArrayList<GamesInfoJsonData> getServerInfo() {
		return serverInfo;
	}

	@Override
	public String toString() {
		return "GamesInfoResponseData [success=" + success + ", serverInfo=" + serverInfo + "]";
	}
}
