/*
 * Checked exception with a message that callers must catch or declare.
 */
package com.galrelio.buraco.util;

public class InsufficientWalletException extends Exception {
    public InsufficientWalletException(String message) {
        super(message);
    }
}
