/*
 * Wraps Google Play Games and Google Sign-In behind one process-wide object that connects, submits
 * scores, events and achievements, opens the leaderboard and achievement screens, and fetches an
 * OAuth token for the signed-in account. createInstance must run before instance() returns
 * anything, and a listener must be set before any flow that needs an activity. Every screen and
 * sign-in flow reports back by request code, so the host activity must forward its
 * onActivityResult calls here. While disconnected, writes are cached and then published in
 * onConnected, unless the player has explicitly signed out. That sign-out and the popup position
 * are kept in default SharedPreferences across launches.
 */
package com.lormeren.playgames.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lormeren.playgames.exception.LormerenRuntimeException;
import com.lormeren.smartconsole.SCLogger;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.io.IOException;

public class GooglePlayGames implements GoogleApiClient.ConnectionCallbacks,
                                            GoogleApiClient.OnConnectionFailedListener {
    /**
     * Codes passed to GooglePlayGamesListener.onError: 1 for a general or configuration error, 2
     * for a failure such as a network error, timeout or license problem, 3 when the user backed
     * out, and 4 when onActivityNeeded returned null.
     */
    public static final int ERROR_CODE_LOGIN_ERROR      = 1;
    public static final int ERROR_CODE_LOGIN_FAILED     = 2;
    public static final int ERROR_CODE_LOGIN_USER_CANCELED = 3;
    public static final int ERROR_NO_ACTIVITY_PROVIDED = 4;
    /**
     * Keys in the default SharedPreferences; INITIALIZED marks that the other two have been
     * written at least once.
     */
    private static final String PLAYER_SIGNED_OUT = "player_signed_out";
    private static final String SHOULD_SHOW_TOP_POPUPS = "should_show_top_popups";
    private static final String INITIALIZED = "initialized";
    private static final String TAG = "GooglePlayGames";
    /**
     * Request codes 50 to 53 tell the flows apart when their results come back through
     * onActivityResult; they must stay distinct from each other and from any codes the host
     * activity uses itself.
     */
    private static final int ACHIEVEMENTS_REQUEST_CODE = 52;
    private static final int LEADERBOARD_REQUEST_CODE = 51;
    private static final int RESOLUTION_REQUEST_CODE = 50;
    private static final int RC_SIGN_IN_CODE = 53;
    /**
     * Set once by createInstance; instance() returns null until then.
     */
    private static GooglePlayGames instance;
    /**
     * True once the player signs out or cancels the resolution screen. It is persisted, it stops
     * connect() from starting a connection, and it makes writes be dropped instead of cached.
     */
    private boolean playerSignedOut = false;
    /**
     * Set while a resolution activity is showing, so that later onConnectionFailed calls don't
     * launch a second one; cleared when the result arrives or when connect() or a show method is
     * called.
     */
    private boolean resolvingConnectionFailure = false;
    private GoogleApiClient apiClient;
    private GoogleApiClient apiGoogleSignInClient;
    private Context appCtx;
    private GooglePlayGamesListener playGamesListener = null;
    /**
     * Action to replay once a connection succeeds, such as reopening the screen that triggered the
     * connect. It runs in onConnected in place of onConnectionSuccess, and is cleared on
     * disconnect, on failure and on a sign-in result.
     */
    private Runnable currentConnectFallback = null;
    private boolean shouldShowTopPopups = true;
    private GPGCacheManager cacheManager;
    private SharedPreferences prefs;
    /**
     * Kept only in memory, so the signed-in toast appears on the first successful connection of
     * each process.
     */
    private boolean showFirstLoginMessage = true;

    /**
     * Order matters: setupConfigs must load shouldShowTopPopups before the Games client is built,
     * because the builder fixes the popup gravity from it.
     */
    private GooglePlayGames(Context context) {
        log(TAG, "constructor called");
        this.appCtx = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);
        setupConfigs();
        Games.GamesOptions gamesOps = Games.GamesOptions.builder()
                .setShowConnectingPopup(true)
                .build();

        configureGoogleSignInApiClient();

        this.apiClient = new GoogleApiClient.Builder(this.appCtx, this, this)
                .addApi(Games.API, gamesOps)
                .addScope(Games.SCOPE_GAMES)
                .setGravityForPopups(shouldShowTopPopups ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER)
                .build();

        // Queued writes go to their own private preferences file, separate from the default
        // preferences that hold the flags; this local prefs shadows the field.
        String PREFERENCE_CACHE_FILE_KEY = "events_cache_manager";
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CACHE_FILE_KEY,
                Context.MODE_PRIVATE);
        this.cacheManager = new GPGCacheManager(prefs);
    }

    public static GooglePlayGames instance() {
        return GooglePlayGames.instance;
    }

    /**
     * Creates the singleton on the first call only; later calls ignore their context, and the
     * instance holds only the application context, not an activity.
     */
    public static void createInstance(Context ctx) {
        if (GooglePlayGames.instance == null) {
            GooglePlayGames.instance = new GooglePlayGames(ctx);
        }
    }

    /**
     * Separate client for Google Sign-In that also asks for the account's email, which
     * processRequestSignedUserCredentials needs to request a token.
     */
    private void configureGoogleSignInApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        this.apiGoogleSignInClient = new GoogleApiClient.Builder(appCtx, this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * On first launch nothing is stored yet, so the field defaults (not signed out, top popups)
     * are written back and the INITIALIZED marker is set. After that, the stored values replace
     * the defaults.
     */
    private void setupConfigs() {
        boolean initialized = this.prefs.getBoolean(INITIALIZED, false);
        if (!initialized) {
            saveConfigs();
        } else {
            this.playerSignedOut = this.prefs.getBoolean(PLAYER_SIGNED_OUT, false);
            this.shouldShowTopPopups = this.prefs.getBoolean(SHOULD_SHOW_TOP_POPUPS, false);
        }
        log(TAG, "setupConfigs: initialized - " + initialized + ", playerSignedOut - " + playerSignedOut);
    }

    /**
     * apply() writes asynchronously; the in-memory fields already hold the new values, so reads in
     * this process don't wait for the write.
     */
    private void saveConfigs() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(INITIALIZED, true);
        editor.putBoolean(PLAYER_SIGNED_OUT, this.playerSignedOut);
        editor.putBoolean(SHOULD_SHOW_TOP_POPUPS, this.shouldShowTopPopups);
        editor.apply();
    }

    public void setGooglePlayGamesListener(GooglePlayGamesListener googlePlayGamesListener) {
        playGamesListener = googlePlayGamesListener;
    }

    /**
     * The resolving flag is cleared first, so each call here can start a new attempt even if an
     * earlier resolution never reported back. The result arrives later through onConnected or
     * onConnectionFailed.
     */
    public void connect() {
        this.resolvingConnectionFailure = false;
        log(TAG, "connect()");
        log(TAG, "playerSignedOut: %s - resolvingConnectionFailure: %s - apiClient.isConnected: %s - apiClient.isConnecting: %s",
                this.playerSignedOut, this.resolvingConnectionFailure,
                this.apiClient.isConnected(), this.apiClient.isConnecting());
        log(TAG, "apiGoogleSignInClient.isConnected: %s - apiGoogleSignInClient.isConnecting: %s",
                this.apiGoogleSignInClient.isConnected(),
                this.apiGoogleSignInClient.isConnecting());
        if (shouldStartConnecting()) {
            log(TAG, "trying to connect...");
            this.apiClient.connect();
        }
    }

    /**
     * An explicit sign-out blocks connecting until signInGooglePlayGames clears the flag; a client
     * that is already connected or connecting is left alone, so repeated calls are harmless.
     */
    private boolean shouldStartConnecting() {
        return !this.playerSignedOut
                && !this.resolvingConnectionFailure
                && !this.apiClient.isConnected()
                && !this.apiClient.isConnecting();
    }

    /**
     * Dropping the pending fallback first means an action queued by a show method won't fire on
     * some later connection.
     */
    public void disconnect() {
        this.currentConnectFallback = null;
        log(TAG, "disconnect()");
        log(TAG, "trying to disconnect...");
        if (this.apiClient.isConnected() || this.apiClient.isConnecting()) {
            this.apiClient.disconnect();
        }
    }

    /**
     * Throws if no listener is set; reports 4 if the listener has no activity. Otherwise it opens
     * the sign-in screen, whose result comes back as RC_SIGN_IN_CODE.
     */
    public void signInGoogle() {
        log(TAG, "signInGoogle()");
        log(TAG, "apiGoogleSignInClient.isConnected: %s - apiGoogleSignInClient.isConnecting: %s",
                this.apiGoogleSignInClient.isConnected(),
                this.apiGoogleSignInClient.isConnecting());

        if(playGamesListener == null) {
            throw new LormerenRuntimeException("It has tried to sign in to Google without setting " +
                    "the listener. Please, consider set it through " +
                    "GooglePLayGames:setGooglePlayGamesListener().");
        }

        Activity activity = playGamesListener.onActivityNeeded();
        if (activity == null) {
            Crashlytics.logException(new RuntimeException("The activity has not been provided."));
            playGamesListener.onError(ERROR_NO_ACTIVITY_PROVIDED);
            return;
        }
        startGoogleLoginFlow(activity);
    }

    private void startGoogleLoginFlow(Activity activity) {
        log(TAG, "startGoogleLoginFlow() - Activity.isFinishing(): %s ", activity != null ? activity.isFinishing() : "activity null");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiGoogleSignInClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN_CODE);
    }

    /**
     * Clears a persisted sign-out before connecting, because connect() would otherwise refuse to
     * start.
     */
    public void signInGooglePlayGames() {
        log(TAG, "signInGooglePlayGames()");
        saveSignFlags();
        this.connect();
    }

    /**
     * The sign-out flag is persisted even when not connected. When leaderboardUINeeded is true,
     * only the client connection is dropped and Games.signOut is not called; the
     * reconnect-required results from the leaderboard and achievement screens use that path.
     */
    public void signOutGooglePlayGames(boolean leaderboardUINeeded) {
        log(TAG, "signOutGooglePlayGames()");
        saveSignOutFlags();
        if (this.apiClient.isConnected()) {
            log(TAG, "trying to sign out...");
            if (!leaderboardUINeeded) {
                Games.signOut(this.apiClient);
            }
            this.apiClient.disconnect();
        } else {
            log(TAG, "already signed out, nothing will be done...");
        }
    }

    public boolean isConnected() {
        return this.apiClient.isConnected();
    }

    public boolean playerExplicitySignedOut() {
        return playerSignedOut;
    }

    /**
     * Applies the new gravity to the live client and persists it, so the constructor builds the
     * next session's client with the same setting.
     */
    public void setGravityForPopups(boolean shouldShowTopPopups) {
        this.shouldShowTopPopups = shouldShowTopPopups;
        Games.setGravityForPopups(this.apiClient, (this.shouldShowTopPopups) ?
                Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        saveConfigs();
    }

    /**
     * Exceptions from the Games call are printed and swallowed, so a bad view or an unready client
     * never reaches the caller.
     */
    public void setViewForPopups(View view) {
        try {
            Games.setViewForPopups(this.apiClient, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When disconnected, it queues itself as the connect fallback so the screen opens as soon as
     * onConnected fires. If connect() won't start, for example after an explicit sign-out, the
     * fallback just stays queued until something else connects or clears it.
     */
    public void showLeaderboards() {
        this.resolvingConnectionFailure = false;
        if (isConnected()) {
            log(TAG, "showLeaderboards: presenting leaderboards UI...");
            if (playGamesListener != null) {
                Activity activity = playGamesListener.onActivityNeeded();
                if (activity != null) {
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent
                            (this.apiClient), LEADERBOARD_REQUEST_CODE);
                } else {
                    playGamesListener.onError(ERROR_NO_ACTIVITY_PROVIDED);
                }
            }
        } else {
            log(TAG, "showLeaderboards: not connected...");
            this.currentConnectFallback = new Runnable() {
                @Override
                public void run() {
                    showLeaderboards();
                }
            };
            connect();
        }
    }

    /**
     * Submits <b>+value+</b> points for the event with identifier <b>+eventId+</b>.
     *
     * @param eventId Google Play Games event id
     * @param value   score increment
     */
    public void submitEvent(String eventId, int value) {
        log(TAG, "submitEvent(eventId: %s, value: %d)", eventId, value);
        // Sending is immediate only when connected. Otherwise the increment is cached for
        // onConnected to publish, unless the player explicitly signed out, in which case it is
        // dropped.
        if (isConnected()) {
            log(TAG, "submitEvent: isConnected() - sending right now");
            Games.Events.increment(this.apiClient, eventId, value);
        } else {
            if (!this.playerSignedOut) {
                log(TAG, "submitEvent: not connected, caching event, eventId-%s, value-%d", eventId, value);
                this.cacheManager.addObject(
                        GPGCacheManager.ObjectType.EVENT,
                        eventId,
                        value
                );
            } else {
                log(TAG, "submitEvent: playerSignedOut, not sending and not caching - " +
                        "eventId-%s, value-%d", eventId, value);
            }
        }
    }

    /**
     * Increments the event with identifier eventId by one.
     * @param eventId Google Play Games event id
     */
    public void submitEvent(String eventId) {
        log(TAG, "submitEvent(eventId: %s)", eventId);
        // Same path as the two-argument overload, except the cache entry is stored without a
        // value.
        if (isConnected()) {
            log(TAG, "submitEvent: isConnected() - sending right now");
            Games.Events.increment(this.apiClient, eventId, 1);
        } else {
            if (!this.playerSignedOut) {
                log(TAG, "submitEvent: not connected, caching event, eventId-%s", eventId);
                this.cacheManager.addObject(
                        GPGCacheManager.ObjectType.EVENT,
                        eventId
                );
            } else {
                log(TAG, "submitEvent: playerSignedOut, not sending and not caching - " +
                        "eventId-%s", eventId);
            }
        }
    }

    /**
     * Mirrors showLeaderboards: it queues itself as the fallback when disconnected and reports 4
     * when the listener has no activity to start the screen from.
     */
    public void showAchievements() {
        this.resolvingConnectionFailure = false;
        if (isConnected()) {
            log(TAG, "showAchievements: presenting achievements UI...");
            if (playGamesListener != null) {
                Activity activity = playGamesListener.onActivityNeeded();
                if (activity != null) {
                    activity.startActivityForResult
                            (Games.Achievements.getAchievementsIntent(this.apiClient),
                                    ACHIEVEMENTS_REQUEST_CODE);
                } else {
                    playGamesListener.onError(ERROR_NO_ACTIVITY_PROVIDED);
                }
            }
        } else {
            log(TAG, "showAchievements: not connected...");
            this.currentConnectFallback = new Runnable() {
                @Override
                public void run() {
                    showAchievements();
                }
            };
            connect();
        }
    }

    public void submitScore(int leaderboardResId, int value) {
        // Callers pass a string resource id, and the leaderboard id is read from resources, so an
        // unknown id makes getString throw before any send or cache step.
        String leaderboardId = this.appCtx.getString(leaderboardResId);

        if (isConnected()) {
            log(TAG, "submitScore: submiting score: " + value + " for boardId: " + leaderboardId);
            Games.Leaderboards.submitScore(this.apiClient, leaderboardId, value);
        } else {
            if (!this.playerSignedOut) {
                log(TAG, "submitScore: not connected...");
                log(TAG, "submitScore: caching score, board-" + leaderboardId + ", score-" + value);
                this.cacheManager.addObject(
                        GPGCacheManager.ObjectType.SCORE,
                        leaderboardId,
                        value
                );
            } else {
                log(TAG, "submitEvent: playerSignedOut, not sending and not caching, " +
                        "board-" + leaderboardId + ", score-" + value);
            }
        }
    }

    public void unlockAchievement(int achievementResId) {
        // Like submitScore, this resolves the achievement id from a string resource; offline
        // unlocks are cached under the ACHIEVEMENT type without a step count.
        String achievementId = this.appCtx.getString(achievementResId);

        if (isConnected()) {
            log(TAG, "addObject: unlocking achievement id: " + achievementId);
            Games.Achievements.unlock(this.apiClient, achievementId);
        } else {
            if (!playerSignedOut) {
                log(TAG, "addObject: not connected...");
                log(TAG, "addObject: caching achievement, achievement id-" + achievementId);
                this.cacheManager.addObject(
                        GPGCacheManager.ObjectType.ACHIEVEMENT,
                        achievementId
                );
            } else {
                log(TAG, "submitEvent: playerSignedOut, not sending and not caching, " +
                        "achievement id-" + achievementId);
            }
        }
    }

    /**
     * Offline increments use the same ACHIEVEMENT type as unlocks but carry numSteps, which is how
     * the cache keeps the two apart.
     */
    public void incrementAchievement(int achievementResId, int numSteps) {
        String achievementId = this.appCtx.getString(achievementResId);

        if (isConnected()) {
            log(TAG, "addObject: incrementing " + numSteps + " steps for achievement id: " + achievementId);
            Games.Achievements.increment(this.apiClient, achievementId, numSteps);
        } else {
            if (!playerSignedOut) {
                log(TAG, "addObject: not connected...");
                log(TAG, "addObject: caching achievement, achievement id-" + achievementId + ", steps-" + numSteps);
                this.cacheManager.addObject(
                        GPGCacheManager.ObjectType.ACHIEVEMENT,
                        achievementId,
                        numSteps
                );
            } else {
                log(TAG, "submitEvent: playerSignedOut, not sending and not caching, " +
                        "achievement id-" + achievementId + ", steps-" + numSteps);
            }
        }
    }

    /**
     * Convenience overload that adds exactly one step.
     */
    public void incrementAchievement(int achievementResId) {
        this.incrementAchievement(achievementResId, 1);
    }

    /**
     * Queued writes are published before the fallback or the success callback runs, so a
     * leaderboard opened by the fallback already reflects scores submitted while offline. A
     * fallback replaces onConnectionSuccess for that connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        log(TAG, "onConnected: " + bundle);
        if (this.showFirstLoginMessage) {
            Toast.makeText(this.appCtx, com.lormeren.playgames.R.string.play_signed_in,
                    Toast.LENGTH_LONG).show();
            this.showFirstLoginMessage = false;
        }
        this.cacheManager.publishPendingObjects(this.apiClient);
        if (this.currentConnectFallback != null) {
            this.currentConnectFallback.run();
            this.currentConnectFallback = null;
        } else if (this.playGamesListener != null) {
            this.playGamesListener.onConnectionSuccess();
        }
    }

    /**
     * Failures while a resolution is already showing are ignored. With a resolution available, the
     * flag is set before the resolution activity starts, and its outcome returns as
     * RESOLUTION_REQUEST_CODE. Without one, the fallback is dropped and the error code is mapped;
     * for example TIMEOUT gives 2, CANCELED gives 3, and any other code gives 1.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log(TAG, "onConnectionFailed: " + connectionResult.toString());
        if (!this.resolvingConnectionFailure) {
            if (connectionResult.hasResolution()) {
                log(TAG, "onConnectionFailed: trying resolution...");
                try {
                    this.resolvingConnectionFailure = true;
                    if (playGamesListener != null) {
                        log(TAG, "onConnectionFailed: playGamesListener != null");
                        Activity activity = playGamesListener.onActivityNeeded();
                        log(TAG, "onConnectionFailed: playGamesListener.onActivityNeeded() " + (activity != null ? "!= null" : "== null"));
                        if (activity != null) {
                            log(TAG, "onConnectionFailed: startResolutionForResult RESOLUTION_REQUEST_CODE");
                            connectionResult.startResolutionForResult(activity, GooglePlayGames.RESOLUTION_REQUEST_CODE);
                        } else {
                            log(TAG, "onConnectionFailed: onError ERROR_NO_ACTIVITY_PROVIDED");
                            playGamesListener.onError(ERROR_NO_ACTIVITY_PROVIDED);
                        }
                    }
                } catch (Exception e) {
                    // If starting the resolution throws, the resolving flag and fallback are reset
                    // so a later connect() can try again, and the listener gets 1.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    this.resolvingConnectionFailure = false;
                    this.currentConnectFallback = null;
                    if (this.playGamesListener != null) {
                        this.playGamesListener.onError(ERROR_CODE_LOGIN_ERROR);
                    }
                }
            } else {
                log(TAG, "onConnectionFailed: no resolution, showing error...");
                this.resolvingConnectionFailure = false;
                this.currentConnectFallback = null;
                Crashlytics.logException(new GPGLoginErrorException(connectionResult.toString()));
                int error = ERROR_CODE_LOGIN_ERROR;
                if (connectionResult.getErrorCode() == ConnectionResult.CANCELED
                        || connectionResult.getErrorCode() == ConnectionResult.INTERRUPTED) {
                    error = ERROR_CODE_LOGIN_USER_CANCELED;
                } else if (connectionResult.getErrorCode() == ConnectionResult.NETWORK_ERROR
                        || connectionResult.getErrorCode() == ConnectionResult.TIMEOUT) {
                    error = ERROR_CODE_LOGIN_FAILED;
                }
                if (this.playGamesListener != null) {
                    this.playGamesListener.onError(error);
                }
            }
        }
    }

    /**
     * Only logged; any reconnection after a suspension is left to the client library.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        log(TAG, "onConnectionSuspended: " + cause);
    }

    /**
     * If the sign-in client isn't connected, the interactive sign-in screen is opened. Otherwise a
     * silent sign-in is tried, and its result is processed right away when cached or in a callback
     * when it is still pending.
     */
    public void requestSignedUserCredentials() {
        log(TAG, "requestSignedUserCredentials()");
        if (!this.apiGoogleSignInClient.isConnected()) {
            log(TAG, "apiGoogleSignInClient.isConnected() == false");
            this.currentConnectFallback = new Runnable() {
                @Override
                public void run() {
                    requestSignedUserCredentials();
                }
            };
            signInGoogle();
        } else {
            log(TAG, "apiGoogleSignInClient.isConnected() == true");
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiGoogleSignInClient);
            if ( opr.isDone() ) {
                Log.d(TAG, "Got cached sign-in");
                GoogleSignInResult result = opr.get();
                this.processRequestSignedUserCredentials(result);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult result) {
                        processRequestSignedUserCredentials(result);
                    }
                });
            }
        }
    }

    /**
     * Runs on an AsyncTask background thread because GoogleAuthUtil.getToken blocks and may not be
     * called on the main thread, so the listener's callbacks also arrive off the main thread. A
     * null or unsuccessful result gives 1, an IOException gives 2, and a GoogleAuthException gives
     * 1.
     */
    private void processRequestSignedUserCredentials(final GoogleSignInResult result) {
        log(TAG, "processRequestSignedUserCredentials()");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                log(TAG, "processRequestSignedUserCredentials().run() - " +
                        "GoogleSignInResult.isSuccess() == %s",
                        result != null ? result.isSuccess() : "null");
                try {
                    if (result != null && result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();
                        String account = acct.getEmail();
                        // Requests an access token for the profile and email scopes of the
                        // signed-in account's email, and passes it to the listener together with
                        // that email.
                        String token = GoogleAuthUtil.getToken(
                                appCtx,
                                account,
                                "oauth2:profile email"
                        );
                        if (playGamesListener != null) {
                            playGamesListener.onCredentialsGranted(account, token);
                        }
                    } else {
                        if (playGamesListener != null) {
                            playGamesListener.onError(ERROR_CODE_LOGIN_ERROR);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error when processing GoogleSignInResult.", e);
                    Crashlytics.logException(e);
                    if (playGamesListener != null) {
                        playGamesListener.onError(ERROR_CODE_LOGIN_FAILED);
                    }
                } catch (GoogleAuthException e) {
                    Log.e(TAG, "Error when processing GoogleSignInResult.", e);
                    Crashlytics.logException(e);
                    if (playGamesListener != null) {
                        playGamesListener.onError(ERROR_CODE_LOGIN_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Entry point the host activity must call from its own onActivityResult; codes not listed here
     * are ignored, so the host can share the callback with its own requests.
     */
    public void onActivityResult(int request, int response, Intent intent) {
        String intentString = (intent != null && intent.getExtras() != null) ? intent.getExtras().toString() : "null";
        log(TAG, "onActivityResult: code - " + request + ", result - " + response + ", intent - " + intentString);
        switch (request) {
            case GooglePlayGames.RESOLUTION_REQUEST_CODE:
                requestForResolution(response);
                break;
            case GooglePlayGames.LEADERBOARD_REQUEST_CODE:
                requestForLeaderboards(response, intent);
                break;
            case GooglePlayGames.ACHIEVEMENTS_REQUEST_CODE:
                requestForAchievements(response, intent);
                break;
            case RC_SIGN_IN_CODE:
                // The sign-in result is handled directly, so the fallback queued by
                // requestSignedUserCredentials is discarded here rather than replayed.
                this.currentConnectFallback = null;
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                processRequestSignedUserCredentials(result);
                break;
        }
    }

    /**
     * RESULT_OK retries connect(). RESULT_CANCELED persists an explicit sign-out, so later
     * connect() calls do nothing and offline writes are dropped until signInGooglePlayGames is
     * called. Sign-in and license failures give 2, a misconfigured app gives 1, and any other code
     * logs the Play services availability text and gives 1.
     */
    void requestForResolution(int result) {
        this.resolvingConnectionFailure = false;
        switch (result) {
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                log(TAG, "onActivityResult: sign in failed...");
                if (this.playGamesListener != null) {
                    this.playGamesListener.onError(ERROR_CODE_LOGIN_FAILED);
                }
                break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                log(TAG, "onActivityResult: app misconfigured...");
                if (this.playGamesListener != null) {
                    this.playGamesListener.onError(ERROR_CODE_LOGIN_ERROR);
                }
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                log(TAG, "onActivityResult: license failed...");
                if (this.playGamesListener != null) {
                    this.playGamesListener.onError(ERROR_CODE_LOGIN_FAILED);
                }
                break;
            case Activity.RESULT_OK:
                log(TAG, "onActivityResult: result_ok");
                connect();
                break;
            case Activity.RESULT_CANCELED:
                log(TAG, "onActivityResult: result_canceled");
                this.playerSignedOut = true;
                saveConfigs();
                log(TAG, "onActivityResult: remembering that the user canceled the sign in");
                if (this.playGamesListener != null) {
                    this.playGamesListener.onError(ERROR_CODE_LOGIN_USER_CANCELED);
                }
                break;
            default:
                if (playGamesListener != null) {
                    Activity activity = playGamesListener.onActivityNeeded();
                    if (activity != null) {
                        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                        int googlePlaySvcsAvailability = googleAPI.isGooglePlayServicesAvailable(activity);
                        log(TAG, "onActivityResult: error - " +
                                googleAPI.getErrorString(googlePlaySvcsAvailability));
                    }
                    this.playGamesListener.onError(ERROR_CODE_LOGIN_ERROR);
                }
                break;
        }
    }

    /**
     * A reconnect-required result from the achievements screen signs out without calling
     * Games.signOut and persists the signed-out flag; any other result is only logged.
     */
    void requestForAchievements(int result, Intent intent) {
        log(TAG, "requestForAchievements(" + result + ", " + intent + ")");
        if (result == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            this.signOutGooglePlayGames(true);
        }
    }

    /**
     * Same handling as requestForAchievements, for results from the leaderboards screen.
     */
    void requestForLeaderboards(int result, Intent intent) {
        log(TAG, "requestForLeaderboards(" + result + ", " + intent + ")");
        if (result == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            this.signOutGooglePlayGames(true);
        }
    }

    /**
     * RESULT_OK restarts the credentials request, cancel gives 3, and any other result gives 1.
     */
    void requestForOauthToken(int result, Intent intent) {
        if (result == Activity.RESULT_OK) {
            log(TAG, "Oauth token intent extras: " + intent.getExtras());
            this.requestSignedUserCredentials();
        } else if (result == Activity.RESULT_CANCELED) {
            log(TAG, "requestForOauthToken result: " + result);
            if (this.playGamesListener != null) {
                this.playGamesListener.onError(ERROR_CODE_LOGIN_USER_CANCELED);
            }
        } else {
            log(TAG,"requestForOauthToken result: "+ result);
            if (this.playGamesListener != null) {
                this.playGamesListener.onError(ERROR_CODE_LOGIN_ERROR);
            }
        }
    }

    /**
     * bluePrint is always run through String.format, even with no args, and the tagged text goes
     * both to Logcat and to SCLogger.instance().
     */
    public static void log(String tag, String bluePrint, Object... args) {
        String toLog = "[FEATURE_PLAY_GAMES] - " + String.format(bluePrint, args);
        Log.d(tag, toLog);
        SCLogger.instance().log(tag, toLog);
    }

    /**
     * Writes preferences only when the flag actually changes, so repeated sign-ins don't cause
     * extra writes.
     */
    private void saveSignFlags() {
        if (playerSignedOut) {
            playerSignedOut = false;
            saveConfigs();
        }
    }

    private void saveSignOutFlags() {
        playerSignedOut = true;
        saveConfigs();
    }

    /**
     * onActivityNeeded may return null, and callers then report 4. onCredentialsGranted receives
     * the account email and the OAuth token, and is called from a background thread.
     */
    public interface GooglePlayGamesListener {
        void onConnectionSuccess();
        Activity onActivityNeeded();
        void onError(int code);
        void onCredentialsGranted(String user, String pass);
    }
}
