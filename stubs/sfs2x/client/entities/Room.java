/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.entities.Room), which no registry
 * serves: a room on the server, known here only by its name (the stand-in does not track room
 * joins; a request addressed to a room carries the room's name). See sfs2x.client.SmartFox.
 */
package sfs2x.client.entities;

public class Room {

	private final String name;

	public Room(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Room{" + name + "}";
	}
}
