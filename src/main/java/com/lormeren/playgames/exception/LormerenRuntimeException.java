/*
 * An unchecked exception that carries a message, a cause, or both, and passes them unchanged to
 * RuntimeException.
 */
package com.lormeren.playgames.exception;

/**
 * Silences warnings about members that are not used.
 */
@SuppressWarnings("unused")
public class LormerenRuntimeException extends RuntimeException {

    public LormerenRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public LormerenRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LormerenRuntimeException(Throwable throwable) {
        super(throwable);
    }

}
