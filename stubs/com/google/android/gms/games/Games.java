/*
 * Stand-in for Google Play Games services (play-services-games), which no registry serves. Only
 * the members the tree calls. Scores, achievements and events are accepted: each call is written to
 * the log (tag "Games", e.g. "unlock <id>") and dropped. The leaderboards and achievements intents
 * carry the actions of Play Games' own screens, which are not written.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    /**
     * Does nothing here; the client stays connected.
     */
    public static void signOut(GoogleApiClient client) {
    }

    public static void setGravityForPopups(GoogleApiClient client, int gravity) {
    }

    public static void setViewForPopups(GoogleApiClient client, View gamesContentView) {
    }

    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {
            }

            public Builder setShowConnectingPopup(boolean showConnectingPopup) {
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i("Games", "submitScore " + leaderboardId + " " + score);
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id) {
            Log.i("Games", "unlock " + id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            Log.i("Games", "increment " + id + " " + numSteps);
        }
    }

    public static final class Events {
        private Events() {
        }

        public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            Log.i("Games", "event " + eventId + " " + incrementAmount);
        }
    }
}
