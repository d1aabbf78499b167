/*
 * Stand-in for the SmartFoxServer 2X client API (sfs2x.client.core.BaseEvent), which no registry
 * serves: an event of a type (see SFSEvent) with its arguments. See sfs2x.client.SmartFox.
 */
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent {

	private final String type;
	private final Map<String, Object> arguments;

	public BaseEvent(String type, Map<String, Object> arguments) {
		this.type = type;
		this.arguments = arguments;
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		return "BaseEvent{" + type + ", " + arguments + "}";
	}
}
