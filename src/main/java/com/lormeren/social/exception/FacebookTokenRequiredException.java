package com.lormeren.social.exception;

/**
 * The events broker needs a Facebook session for what it was asked to do.
 */
public class FacebookTokenRequiredException extends Exception {

    public FacebookTokenRequiredException() {
        // The builder's init methods declare this but never throw it.
        super("A Facebook access token is required.");
    }
}
