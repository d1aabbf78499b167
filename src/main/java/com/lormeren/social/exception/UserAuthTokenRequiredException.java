package com.lormeren.social.exception;

/**
 * The events broker was started without the user's web auth token.
 */
public class UserAuthTokenRequiredException extends Exception {

    public UserAuthTokenRequiredException() {
        // Thrown when the token is null or empty, before the broker is configured.
        super("The user's web auth token is required to start the events broker.");
    }
}
