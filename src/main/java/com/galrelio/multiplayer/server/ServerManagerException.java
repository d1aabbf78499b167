/*
 * Unchecked exception carrying only a message, visible within this package.
 */
package com.galrelio.multiplayer.server;

@SuppressWarnings("serial")
 class ServerManagerException extends RuntimeException {
	ServerManagerException(final String msg) {
		super(msg);
	}
}
