/*
 * Receives match-phase events from the server manager: commands delivered directly, commands that
 * were placed on its queue, and connection loss.
 */
package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

public interface IServerCommandCallBack {
	
	public void onCommandReceived(final BaseEvent obj);

	public void onConnectionLost(final BaseEvent obj);

	public void onCommandReceivedOnQueue(final BaseEvent obj);

}
