/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. There is no Facebook account here: there is never an
 * access token, every login and dialog answers cancelled, graph requests answer with an error, and
 * app events are accepted and dropped. Answers come asynchronously on the main looper.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        TURN
    }

    public static class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
