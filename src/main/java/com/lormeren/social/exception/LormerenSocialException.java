package com.lormeren.social.exception;

/**
 * An unexpected state of the social features, reported to the crash log.
 */
public class LormerenSocialException extends RuntimeException {

    public LormerenSocialException(String message) {
        // Unchecked, so methods throwing it need no throws clause.
        super(message);
    }
}
