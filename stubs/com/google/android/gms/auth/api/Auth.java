/*
 * Stand-in for Google Sign-In of Google Play services (play-services-auth), which no registry
 * serves. Only the members the tree calls. There is no Google account here: every sign-in answers
 * unsuccessful, with no account, and no token is ever given.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        private GoogleSignInApi() {
        }

        /** The intent of the sign-in screen; no activity here answers it. */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null));
        }

        /** As the real API: null for a null intent, else the (here always unsuccessful) result. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return data == null ? null : new GoogleSignInResult(null);
        }
    }
}
