/*
 * Stand-in for Google Sign-In of Google Play services (play-services-auth), which no registry
 * serves. Only the members the tree calls. The Google sign-in screen is not written: whoever plays
 * the user answers it; an answer that carries Auth.EXTRA_EMAIL signs that account in, and
 * GoogleAuthUtil gives a token (in the form standin.SignInToken documents) only for an account
 * signed in that way.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import standin.SignInToken;

public final class GoogleAuthUtil {
    private static final Set<String> signedIn = new HashSet<>();

    private GoogleAuthUtil() {
    }

    /**
     * scope is ignored; the real method returns an OAuth token for it.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        synchronized (signedIn) {
            if (!signedIn.contains(accountName)) {
                throw new GoogleAuthException("This Google account is not signed in here (sign-in stand-in)");
            }
        }
        return SignInToken.make("google", "email", accountName);
    }

    /** The stand-in's own: the sign-in screen's answer signed this account in. */
    public static void signedIn(String email) {
        synchronized (signedIn) {
            signedIn.add(email);
        }
    }
}
