/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    private final List<String> recipients;

    private GameRequestContent(List<String> recipients) {
        this.recipients = recipients;
    }

    /** The friends the request is for (null when none was named). */
    public List<String> getRecipients() {
        return recipients;
    }

    public enum ActionType {
        TURN
    }

    public static class Builder {
        private List<String> recipients;

        /**
         * Message, title and action type are dropped here; the SDK keeps them.
         */
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(recipients);
        }
    }
}
