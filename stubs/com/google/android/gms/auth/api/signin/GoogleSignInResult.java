/*
 * Stand-in for Google Sign-In of Google Play services (play-services-auth), which no registry
 * serves. Only the members the tree calls. There is no Google account here: every sign-in answers
 * unsuccessful, with no account, and no token is ever given.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
