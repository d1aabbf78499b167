/*
 * Stand-in for Google Sign-In of Google Play services (play-services-auth), which no registry
 * serves. Only the members the tree calls. There is no Google account here: every sign-in answers
 * unsuccessful, with no account, and no token is ever given.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
