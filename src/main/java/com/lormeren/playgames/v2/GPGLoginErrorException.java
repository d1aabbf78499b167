package com.lormeren.playgames.v2;

/**
 * RuntimeException thrown on an error when trying to
 * login with the user on <i>Google Play Games</i>.
 */
class GPGLoginErrorException extends RuntimeException {

    /**
     * Constructor
     * @param msg message
     */
    public GPGLoginErrorException(String msg) {
        // Unchecked, so login failures propagate without throws declarations.
        super(msg);
    }

}
