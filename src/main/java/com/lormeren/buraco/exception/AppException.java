package com.lormeren.buraco.exception;

/**
 * Checked base of the app's own exceptions; the match-making exceptions extend it.
 */
public class AppException extends Exception {

    /**
     * Fixed at 1; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public AppException() {
        super();
    }

    public AppException(final String message) {
        super(message);
    }

    public AppException(final Throwable cause) {
        super(cause);
    }

    public AppException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
