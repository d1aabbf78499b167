/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package com.lormeren.smartfoxsocial;

public class SmartFoxSocialException extends RuntimeException {

    public SmartFoxSocialException(String message) {
        super(message);
    }

}
