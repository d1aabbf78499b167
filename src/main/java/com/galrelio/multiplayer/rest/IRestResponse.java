/*
 * Callback for raw replies: a success flag plus the body, which is empty on failure.
 */
package com.galrelio.multiplayer.rest;

public interface IRestResponse {
	
	public void onReceive( final boolean success, final String content);

}
