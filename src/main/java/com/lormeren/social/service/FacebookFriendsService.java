/*
 * Wraps Facebook Graph API requests and SDK dialogs for loading the user's friends and sending
 * invites, and reports each outcome through the nested Callback interfaces. Loading friends is a
 * chain of steps. First it asks /me/permissions whether user_friends is granted. If it is not, it
 * starts a read-permission login. Once the permission is granted, it issues the /me/friends or
 * /me/invitable_friends request. All results arrive asynchronously. Login and dialog results reach
 * the callbacks registered on the CallbackManager the caller passes in, which the Facebook SDK
 * feeds from the host's activity results.
 */
package com.lormeren.social.service;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.lormeren.social.R;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.model.FbFriends;
import com.lormeren.social.model.Friend;
import com.lormeren.social.repo.FacebookFriendsRepo;

import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsService {

    /**
     * Error codes this service reports itself through Callback.onError, alongside codes copied
     * straight from a Graph API error: 4004 when the SDK delivers no response object, and 4002 or
     * 4003 when the single-friend or app invite dialog fails.
     */
    public static final int CODE_ERROR_GRAPH_RESPONSE_NULL = 4004;
    public static final int CODE_ON_INVITE_FRIEND_ERROR = 4002;
    public static final int CODE_ON_INVITE_ALL_FRIENDS_ERROR = 4003;
    public static final int FACEBOOK_ERROR_DUPLICATED_POST = 506;
    public static final int FACEBOOK_ERROR_LINK_WITH_PROBLEM = 1609005;
    public static final int FACEBOOK_ERROR_NO_API_PERMISSION = 10;
    public static final int FACEBOOK_ERROR_API_PERMISSION_START = 200;
    public static final int FACEBOOK_ERROR_API_PERMISSION_END = 299;
    public static final int FACEBOOK_ERROR_NO_RESPONSE = 0;
    /**
     * Internal codes that only move between the permission helpers and the friend-list callbacks.
     * 3002 means the permission is missing and a login to request it should start; 3003 means that
     * login ended without it. The friend-list methods turn 3002 into a login and 3003 into
     * FACEBOOK_ERROR_NO_API_PERMISSION, so their callers never see either code.
     */
    private static final int CODE_ON_NEED_TO_EXTEND_PERMISSION = 3002;
    private static final int CODE_ON_EXTEND_PERMISSION_NOT_GRANTED = 3003;

    /**
     * Created in the constructor, once per service instance; in this class only
     * saveAsInvitedFriend uses it.
     */
    FacebookFriendsRepo facebookFriendsRepo;

    public FacebookFriendsService() {
        facebookFriendsRepo  = new FacebookFriendsRepo();
    }

    public void saveAsInvitedFriend(Friend friend){
        facebookFriendsRepo.saveAsInvitedFriend(friend);
    }

    /**
     * Load user's invitable friends list.
     * @param fragment
     * @param callback
     * @param callbackManager
     */
    public void getInvitableFriendsList(final Fragment fragment, final GetFriendsCallback<FbFriends> callback,
                                        final CallbackManager callbackManager){
        // The anonymous callback also serves as the continuation after a permission login. Its
        // onError passes itself to extendPermission, so a grant comes back into onSuccess and
        // starts the fetch.
        verifyPermission("user_friends", new GetFriendsCallback<String>() {
            @Override
            public void onExtendPermissionCancel(String permission) {
                callback.onExtendPermissionCancel(permission);
            }

            @Override
            public void onSuccess(String success) {
                doGetInvitableFriendsList(callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String error, int errorCode) {
                // For 3002 it starts the login prompt. For 3003 the user went through the login
                // without granting, and this is reported as FACEBOOK_ERROR_NO_API_PERMISSION (10).
                // Any other code, including Graph errors and 4004, goes to the caller unchanged.
                if (errorCode == CODE_ON_NEED_TO_EXTEND_PERMISSION)
                    extendPermission(fragment, "user_friends", this, callbackManager);
                else if(errorCode == CODE_ON_EXTEND_PERMISSION_NOT_GRANTED)
                    callback.onError("Couldn't grant user_friends permission.", FACEBOOK_ERROR_NO_API_PERMISSION);
                else
                    callback.onError(error, errorCode);
            }
        });
    }

    /**
     *  Load user's game friends list.
     * @param fragment
     * @param callback
     * @param callbackManager
     */
    public void getGameFriendsList(final Fragment fragment, final GetFriendsCallback<FbFriends> callback,
                                   final CallbackManager callbackManager){
        // Same permission flow as getInvitableFriendsList, but it ends in the /me/friends request
        // instead.
        verifyPermission("user_friends", new GetFriendsCallback<String>() {
            @Override
            public void onExtendPermissionCancel(String permission) {
                callback.onExtendPermissionCancel(permission);
            }

            @Override
            public void onSuccess(String success) {
                doGetGameFriendsList(callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String error, int errorCode) {
                if (errorCode == CODE_ON_NEED_TO_EXTEND_PERMISSION)
                    extendPermission(fragment, "user_friends", this, callbackManager);
                else if(errorCode == CODE_ON_EXTEND_PERMISSION_NOT_GRANTED)
                    callback.onError("Couldn't grant user_friends permission.", FACEBOOK_ERROR_NO_API_PERMISSION);
                else
                    callback.onError(error, errorCode);
            }
        });
    }

    /**
     * Unlike the two public list methods, this skips the permission check, so a direct call relies
     * on user_friends already being granted. It asks for at most 100 entries, and the whole
     * response JSON is handed to FbFriends.
     */
    public void doGetGameFriendsList(final Callback<FbFriends> callback){
        Bundle parameters = new Bundle();
        parameters.putInt("limit", 100);
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A null response becomes 4004. A Graph error passes the SDK's own message
                        // and code through, so onError can receive Facebook error codes as well as
                        // this class's own.
                        if (response == null) {
                            callback.onError("Error trying to call /me/friends. GraphResponse == null", CODE_ERROR_GRAPH_RESPONSE_NULL);
                            return;
                        }
                        if (response.getError() != null) {
                            callback.onError(response.getError().getErrorMessage(),
                                             response.getError().getErrorCode());
                            return;
                        }
                        callback.onSuccess(new FbFriends(response.getJSONObject()));
                    }
                }).executeAsync();
    }


    private void doGetInvitableFriendsList(final Callback<FbFriends> callback){
        Bundle parameters = new Bundle();
        // Same shape as the game friends request but with a page size of 25; the response is
        // parsed by FbFriends in the same way.
        parameters.putInt("limit", 25);
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            callback.onError("Error trying to call /me/invitable_friends. GraphResponse == null", CODE_ERROR_GRAPH_RESPONSE_NULL);
                            return;
                        }
                        if (response.getError() != null) {
                            callback.onError(response.getError().getErrorMessage(),
                                             response.getError().getErrorCode());
                            return;
                        }

                        callback.onSuccess(new FbFriends(response.getJSONObject()));
                    }
                }).executeAsync();
    }

    /**
     * Asks the server for the current token's permission list instead of reading the local
     * AccessToken. It reports 3002 when the permission is absent or not marked granted, which the
     * friend-list callbacks answer by starting a login.
     */
    private void verifyPermission(final String permission, final Callback<String> callback){
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            callback.onError("Error trying to call /me/permissions. GraphResponse == null", CODE_ERROR_GRAPH_RESPONSE_NULL);
                            return;
                        }
                        if (response.getError() != null) {
                            callback.onError(response.getError().getErrorMessage(),
                                             response.getError().getErrorCode());
                            return;
                        }

                        if(handlePermissionsResponse(response, permission))
                            callback.onSuccess(permission + " granted");
                        else
                            callback.onError(permission + " not granted", CODE_ON_NEED_TO_EXTEND_PERMISSION);
                    }
                }).executeAsync();
    }

    /**
     * Scans the data array for the first entry whose permission name matches, and returns true
     * only if that entry's status equals "granted". For example, {permission: user_friends,
     * status: declined} gives false. A missing array or field, or a null JSON body, is caught and
     * also gives false, which verifyPermission then reports as not granted.
     */
    private boolean handlePermissionsResponse(GraphResponse response, String permission) {
        boolean isPermissionGranted = false;
        try {
            JSONArray permissionsResponse = response.getJSONObject().getJSONArray("data");
            for (int i = 0; i < permissionsResponse.length(); i++)
            {
                JSONObject data = permissionsResponse.getJSONObject(i);
                String name = data.getString("permission");
                if (name.equals(permission))
                {
                    isPermissionGranted = data.getString("status").equals("granted");
                    break;
                }
            }
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }

        return isPermissionGranted;
    }

    /**
     * Checks the permission set cached on the access token, which is used right after a login
     * refreshes it; an exact string match returns true.
     */
    private boolean handlePermissionsResponse(AccessToken accessToken, String permission) {
        Set<String> permissions = accessToken.getPermissions();
        for (String fbPermission : permissions) {
            if (fbPermission.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the read-permission login for a single permission and registers no callback of its
     * own, unlike the private overload below.
     */
    public void extendPermission(Fragment fragment, String permission){
        LoginManager.getInstance().logInWithReadPermissions(
                fragment,
                Collections.singletonList(permission)
        );
    }

    /**
     * Registers the login callback before starting the login, so the result has somewhere to go. A
     * successful login is not enough on its own: the user can log in while declining the
     * permission, so onSuccess re-checks the refreshed token and reports 3003 if the permission is
     * still absent. A login error is reported the same way.
     */
    private void extendPermission(Fragment fragment, final String permission, final GetFriendsCallback<String> callback, final CallbackManager callbackManager){
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if(handlePermissionsResponse(AccessToken.getCurrentAccessToken(), permission))
                            callback.onSuccess(permission + " granted");
                        else
                            callback.onError(permission + " not granted", CODE_ON_EXTEND_PERMISSION_NOT_GRANTED);
                    }

                    @Override
                    public void onCancel() {
                        callback.onExtendPermissionCancel(permission);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callback.onError(permission + " not granted", CODE_ON_EXTEND_PERMISSION_NOT_GRANTED);
                    }
                });

        // Must come after registerCallback; the login result is delivered through callbackManager
        // to the callback registered above.
        loginManager.logInWithReadPermissions(fragment, Collections.singletonList(permission));
    }

    /**
     * Sends a turn-type game request to exactly one friend id, titled with the app name, with a
     * localized message that includes that name. On success the caller receives the dialog
     * result's toString text; dialog failures map to 4002.
     */
    public void inviteFriend(Fragment fragment, final Callback<String> callback, CallbackManager callbackManager,
                             Friend friend){
        // Needs the fragment to be attached to an activity, since the app name is read through its
        // application context.
        String appName = AndroidUtil.getAppName(fragment.getActivity().getApplicationContext());

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(appName)
                .setMessage(fragment.getString(R.string.gs_facebook_invite_dialog_message, appName))
                .setRecipients(Collections.singletonList(friend.getId()))
                .setActionType(GameRequestContent.ActionType.TURN)
                .build();


        // The callback is registered before show, so the dialog's outcome can be routed through
        // callbackManager.
        GameRequestDialog dialog = new GameRequestDialog(fragment);
        dialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        callback.onSuccess("# tratar essa mensagem: " + result.toString());
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callback.onError(exception.getMessage(), CODE_ON_INVITE_FRIEND_ERROR);
                    }
                });

        dialog.show(content);
    }

    /**
     * Both string resources must be non-empty, or IllegalArgumentException is thrown before any
     * dialog is built.
     */
    public void inviteAllFriends(Fragment fragment, final Callback<String> callback,
                                 CallbackManager callbackManager){

        String appLinkUrl = fragment.getString(R.string.gs_facebook_app_link_url);
        if(TextUtils.isEmpty(appLinkUrl))
            throw new IllegalArgumentException("The resource 'gs_facebook_app_link_url' cannot be null. " +
                    "Please configure your app link based on Facebook doc.");

        String previewImageUrl = fragment.getString(R.string.gs_facebook_preview_url);
        if(TextUtils.isEmpty(previewImageUrl))
            throw new IllegalArgumentException("The resource 'gs_facebook_preview_url' cannot be null. " +
                    "Please configure your app link based on Facebook doc.");

        // The invite dialog is built and shown only when AppInviteDialog.canShow() returns true;
        // otherwise the method returns without calling the callback. Dialog failures map to 4003.
        if (AppInviteDialog.canShow()) {
            AppInviteContent.Builder builder = new AppInviteContent.Builder();
            builder.setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl);
            AppInviteContent content = builder.build();

            AppInviteDialog dialog = new AppInviteDialog(fragment);
            dialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            callback.onSuccess("# tratar essa mensagem: " + result.toString());
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            callback.onError(exception.getMessage(), CODE_ON_INVITE_ALL_FRIENDS_ERROR);
                        }
                    });
            dialog.show(content);
        }
    }

    /**
     * Result contract for the asynchronous operations here. errorCode carries either a Graph API
     * error code or one of this class's codes.
     */
    public interface Callback<T>{
        void onSuccess(T success);
        void onCancel();
        void onError(String error, int errorCode);
    }

    /**
     * Adds onExtendPermissionCancel, which receives the permission name when the user cancels the
     * login that asks for it.
     */
    public interface GetFriendsCallback<T> extends Callback<T> {
        void onExtendPermissionCancel(String permission);
    }
}
