package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

/**
 * Server command connectServer: connect again to this host, on the same port.
 */
public class ConnectServerData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hostName;

	public String getHostName() {
		return hostName;
	}
}
