package com.lormeren.buraco.exception;

/**
 * Signals a failure while building the create-room play request; it adds no state beyond its
 * superclass.
 */
public class MatchMakingCreateRoomPlayRequestException extends AppException {

    /**
     * Construtor vazio
     */
    public MatchMakingCreateRoomPlayRequestException() {
        super();
    }

    /**
     * Construtor com uma mensagem
     *
     * @param message
     *            mensagem da exception
     */
    public MatchMakingCreateRoomPlayRequestException(final String message) {
        super(message);
    }

    /**
     * Construtor com uma causa
     *
     * @param cause
     *            causa da exception (uma outra exception)
     */
    public MatchMakingCreateRoomPlayRequestException(final Throwable cause) {
        super(cause);
    }

    /**
     * Construtor com uma mensagem e uma causa
     *
     * @param message
     *            mensagem da exception
     * @param cause
     *            causa da exception (uma outra exception)
     */
    public MatchMakingCreateRoomPlayRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
