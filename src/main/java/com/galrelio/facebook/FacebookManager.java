/*
 * Wraps the Facebook SDK behind one lazily created instance: createInstance initializes the SDK
 * and builds the manager, and instance returns null until then. Login, game request and share
 * dialog results all arrive through the single CallbackManager, so the hosting Activity must pass
 * its onActivityResult calls here or no callback fires. Each operation stores its caller's
 * callback in a field that the SDK callback reads later, so a newer call replaces the receiver of
 * an older pending result. The user from the Graph /me request is cached until logout, and the
 * class also reacts to access token changes as an AccessTokenTracker.
 */
package com.galrelio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lormeren.util.PreferencesUtil;
import com.lormeren.util.Utilities;

import java.util.Arrays;
import java.util.List;

public class FacebookManager extends AccessTokenTracker {

    // Static attributes
    private static FacebookManager instance;

    // Attributes
    private FacebookUser user;
    /**
     * Shared dispatcher that every registered login, request and share callback depends on.
     */
    private CallbackManager callbackManager;
    private FBMLoginCallback loginCallback;

    private FBMRequestUserInfoCallback userInfoCallback;
    private FBMGameRequestCallback gameRequestCallback;
    private FBMPostToWallCallback postToWallCallback;

    /**
     * Error types passed to FBMLoginCallback.onError: a cancel gives USER_CANCELED and an SDK
     * exception gives LOGIN_FAILED.
     */
    public final static int LOGIN_FAILED = -2;
    public final static int USER_CANCELED = -1;


    // Static Methods
    public static void createInstance(Context context){
        // Later calls are ignored, including their context, so the SDK is initialized once.
        if(instance == null){
            FacebookSdk.sdkInitialize(context);
            instance = new FacebookManager(context);
        }
    }

    public static FacebookManager instance(){
        return instance;
    }

    // Private methods
    private FacebookManager(Context context) {
        callbackManager = CallbackManager.Factory.create();
        // Registration happens once here, so login results go to whatever loginCallback holds when
        // they arrive.
        registerCallbacks();
        // Starts tracking, so onCurrentAccessTokenChanged fires until destroy stops it.
        startTracking();
    }

    private void registerCallbacks() {
        // Login callback
        FacebookCallback<LoginResult> loginResultCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginCallback != null) loginCallback.onUserData(loginResult);
            }

            @Override
            public void onCancel() {
                if (loginCallback != null) loginCallback.onError("User cancelled...", USER_CANCELED);
            }

            @Override
            public void onError(FacebookException exception) {
                if (loginCallback != null) loginCallback.onError("Facebook exception: " +
                        exception.toString(), LOGIN_FAILED);
            }
        };

        LoginManager.getInstance().registerCallback(callbackManager, loginResultCallback);
    }


    // Public methods
    public void destroy(){
        // After this, token changes no longer reach onCurrentAccessTokenChanged.
        stopTracking();
    }

    public boolean isValidSession() {
        return (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
    }

    /**
     * An expired token still counts as not revoked; only a missing token returns true.
     */
    public boolean isSessionRevoked() {
        return AccessToken.getCurrentAccessToken() == null;
    }

    public String getAccessToken() {
        // Requires a current token: with none, getCurrentAccessToken returns null and this throws
        // NullPointerException, so check isValidSession first.
        return AccessToken.getCurrentAccessToken().getToken();
    }

    public FacebookUser getUser() {
        return user;
    }

    public void login(Activity activity, FBMLoginCallback callback) {
        loginCallback = callback;

        if (!isValidSession()) {
            List<String> permissions = Arrays.asList("email","public_profile");
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        } else {
            // With a valid session no login dialog opens and the callback gets null instead of a
            // LoginResult, so callers must handle both.
            loginCallback.onUserData(null);
        }
    }

    public void logout() {
        // Clearing the cache makes the next requestMe query the Graph API again.
        user = null;
        LoginManager.getInstance().logOut();
    }

    public void requestMe(FBMRequestUserInfoCallback callback) {
        userInfoCallback = callback;

        // Only the first call after login or logout hits the network; later calls return the
        // cached user synchronously to the given callback.
        if (user == null) {
            Bundle params = new Bundle();
            params.putString("fields", "id, name, email");

            GraphRequest meRequest =
                    new GraphRequest(AccessToken.getCurrentAccessToken(),
                            "/me", params, HttpMethod.GET,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    if (response.getError() == null) {
                                        if (userInfoCallback != null) {
                                            // The user is cached only if a callback is still set
                                            // when the response arrives.
                                            user = new FacebookUser(response.getJSONObject());
                                            userInfoCallback.onUserInfoData(user);
                                        }
                                    }
                                    else {
                                        if (userInfoCallback != null) userInfoCallback.
                                                onError("Could not get response from graph request: " +
                                                        response.getError().toString());
                                    }
                                }
                            });

            meRequest.executeAsync();
        } else {
            callback.onUserInfoData(user);
        }
    }

    public void openRequestDialog(Activity activity, String message) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);

        FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (gameRequestCallback != null) gameRequestCallback.onRequestData(result);
            }

            @Override
            public void onCancel() {
                if (gameRequestCallback != null) gameRequestCallback.onError("User cancelled...");
            }

            @Override
            public void onError(FacebookException e) {
                if (gameRequestCallback != null) gameRequestCallback.onError("Facebook exception: " +
                        e.toString());
            }
        };

        // Each call registers a new callback on the shared CallbackManager for this dialog;
        // results are routed to gameRequestCallback as it stands at that time.
        requestDialog.registerCallback(callbackManager, callback);

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setMessage(message)
                .build();

        requestDialog.show(gameRequestContent);
    }

    public void postToWall(Activity activity, String name, String caption, String description,
                              String link, String picture, FBMPostToWallCallback callback) {
        postToWallCallback = callback;

        ShareDialog shareDialog = new ShareDialog(activity);
        FacebookCallback<Sharer.Result> dialogCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (postToWallCallback != null) {
                    postToWallCallback.onPostSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (postToWallCallback != null) postToWallCallback.onError("User cancelled...");
            }

            @Override
            public void onError(FacebookException e) {
                if (postToWallCallback != null) postToWallCallback.onError("Facebook exception: " +
                        e.toString());
            }
        };
        // Share results come back through the shared CallbackManager and go to postToWallCallback
        // as read when they arrive.
        shareDialog.registerCallback(callbackManager, dialogCallback);

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();

        shareDialog.show(shareLinkContent);
    }

    public void saveUserId(Context context) {
        if (user != null) {
            // Saves the cached user's id under facebook_user_id, or deletes the key when nothing
            // is cached, so call it after requestMe has filled the user.
            PreferencesUtil.savePreference(context, "facebook_user_id", user.getId());
        } else {
            PreferencesUtil.removePreference(context, "facebook_user_id");
        }
    }

    public String getUserId(Context context) {
        // Returns null when no id has been saved.
        return PreferencesUtil.getStringPreference(context, "facebook_user_id", null);
    }

    public boolean isFacebookAppInstalled(Context context) {
        return Utilities.isAppInstalled(context, "com.facebook.katana");
    }

    // Forwards activity results to the Facebook callback manager
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting Activity's onActivityResult; the CallbackManager
        // dispatches from here to the login, request and share callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Interfaces
    public interface FBMLoginCallback {
        /**
         * data is a LoginResult after a dialog login, or null when the session was already valid.
         */
        public void onUserData(Object data);
        public void onError(String error, int errorType);
    }

    public interface FBMRequestUserInfoCallback {
        /**
         * data is the cached or freshly built FacebookUser.
         */
        public void onUserInfoData(Object data);
        public void onError(String error);
    }

    public interface FBMGameRequestCallback {
        public void onRequestData(Object data);
        public void onError(String error);
    }

    public interface FBMPostToWallCallback {
        public void onPostSuccess();
        public void onError(String error);
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        // Makes the tracked new token the SDK's current token.
        AccessToken.setCurrentAccessToken(currentAccessToken);
    }
}
