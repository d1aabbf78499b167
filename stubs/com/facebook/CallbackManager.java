/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * CallbackManager: hands an activity result to the callback registered for its request code (the
 * login's, see LoginManager); other results are not its own.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** What Factory.create makes; the SDK's own classes register their results on it. */
    final class Impl implements CallbackManager {
        public interface Callback {
            boolean onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
