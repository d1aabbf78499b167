/*
 * Stand-in for Google Sign-In of Google Play services (play-services-auth), which no registry
 * serves. Only the members the tree calls. The Google sign-in screen is not written: whoever plays
 * the user answers it; an answer that carries Auth.EXTRA_EMAIL signs that account in, and
 * GoogleAuthUtil gives a token (in the form standin.SignInToken documents) only for an account
 * signed in that way.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
    /** The account's e-mail, on the sign-in screen's answer. */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.standin.EMAIL";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        private GoogleSignInApi() {
        }

        /** The intent of the sign-in screen, which whoever plays the user answers. */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /**
         * Always a finished, failed result, even for an account signed in before; the real call
         * can succeed silently.
         */
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null));
        }

        /** Null for a null intent; successful, and that account signed in, when it carries an e-mail. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String email = data.getStringExtra(EXTRA_EMAIL);
            if (email == null || email.isEmpty()) {
                return new GoogleSignInResult(null);
            }
            GoogleAuthUtil.signedIn(email);
            return new GoogleSignInResult(new GoogleSignInAccount(email));
        }
    }
}
