/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.entities.managers.IRoomManager),
 * which no registry serves: looks rooms up by name. See sfs2x.client.SmartFox.
 */
package sfs2x.client.entities.managers;

import sfs2x.client.entities.Room;

public interface IRoomManager {

	/** The room of that name, or null for a null name. */
	Room getRoomByName(String name);
}
