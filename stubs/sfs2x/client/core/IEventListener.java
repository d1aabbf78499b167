/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.core.IEventListener), which no
 * registry serves: receives the events of the types it was added for. See sfs2x.client.SmartFox.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {

	void dispatch(BaseEvent event) throws SFSException;
}
