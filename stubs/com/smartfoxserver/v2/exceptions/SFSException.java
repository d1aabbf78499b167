/*
 * Stand-in for the SmartFoxServer 2X client API (com.smartfoxserver.v2.exceptions.SFSException),
 * which no registry serves: the checked exception an event listener may throw. See
 * sfs2x.client.SmartFox for the stand-in as a whole.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {

	public SFSException(String message) {
		super(message);
	}
}
