/*
 * A checked exception that carries only a detail message and is visible only within its package.
 */
package com.galrelio.buraco;

class ReconnectDialogException extends Exception {
    public ReconnectDialogException(String detailMessage) {
        super(detailMessage);
    }
}
