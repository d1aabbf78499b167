/*
 * Receives connection-phase events from the server manager: login success or error, commands
 * delivered directly, a failed connection and a lost connection.
 */
package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

public interface IServerConnectionCallBack {
	
	public void onLogin(final BaseEvent obj);

	public void onLoginError(final BaseEvent obj);

	public void onCommandReceived(final BaseEvent obj);

	public void onConnectionFailed(final BaseEvent obj);

	public void onConnectionLost(final BaseEvent obj);

}
