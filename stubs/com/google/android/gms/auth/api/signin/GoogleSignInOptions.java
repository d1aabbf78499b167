/*
 * Stand-in for Google Sign-In of Google Play services (play-services-auth), which no registry
 * serves. Only the members the tree calls. The Google sign-in screen is not written: whoever plays
 * the user answers it; an answer that carries Auth.EXTRA_EMAIL signs that account in, and
 * GoogleAuthUtil gives a token (in the form standin.SignInToken documents) only for an account
 * signed in that way.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * requestEmail and the options passed in change nothing here.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
