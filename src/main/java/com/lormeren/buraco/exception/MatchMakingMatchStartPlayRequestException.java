package com.lormeren.buraco.exception;

/**
 * Signals a failure while building the match-start play request; it adds no state beyond its
 * superclass and only forwards its constructors.
 */
public class MatchMakingMatchStartPlayRequestException extends AppException {

    /**
     * Construtor vazio
     */
    public MatchMakingMatchStartPlayRequestException() {
        super();
    }

    /**
     * Construtor com uma mensagem
     *
     * @param message
     *            mensagem da exception
     */
    public MatchMakingMatchStartPlayRequestException(final String message) {
        super(message);
    }

    /**
     * Construtor com uma causa
     *
     * @param cause
     *            causa da exception (uma outra exception)
     */
    public MatchMakingMatchStartPlayRequestException(final Throwable cause) {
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
    public MatchMakingMatchStartPlayRequestException(final String message,
                                                     final Throwable cause) {
        super(message, cause);
    }

}
