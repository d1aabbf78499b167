package com.lormeren.buraco.exception;

/**
 * Signals a failure in the create-room play response; it adds no state beyond its superclass and
 * only forwards its constructors.
 */
public class MatchMakingCreateRoomPlayResponseException extends AppException {

    /**
     * Construtor vazio
     */
    public MatchMakingCreateRoomPlayResponseException() {
        super();
    }

    /**
     * Construtor com uma mensagem
     *
     * @param message
     *            mensagem da exception
     */
    public MatchMakingCreateRoomPlayResponseException(final String message) {
        super(message);
    }

    /**
     * Construtor com uma causa
     *
     * @param cause
     *            causa da exception (uma outra exception)
     */
    public MatchMakingCreateRoomPlayResponseException(final Throwable cause) {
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
    public MatchMakingCreateRoomPlayResponseException(final String message,
                                                      final Throwable cause) {
        super(message, cause);
    }

}
