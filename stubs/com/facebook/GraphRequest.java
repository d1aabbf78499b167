/*
 * Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-android-sdk), plain and
 * offline. Only the members the tree calls. The Facebook login screen is not written: LoginManager
 * starts it for a result and whoever plays the user answers it; an answer with an account makes
 * that account's access token (in the form standin.SignInToken documents) the current one. Graph
 * answers /me, its permissions and its friends for the current token; the game-request and share
 * screens are started for a result and answered as the login screen is; ShareDialog's instance
 * show and the app-invite dialog answer cancelled, and app events are accepted and dropped.
 * GraphRequest: executeAsync answers, on the main looper, for the account the token was given for:
 * /me (id, name, email), /me/permissions (each permission of the token, granted), /me/friends (every
 * friend the login's answer named, id and name) and /me/invitable_friends (those of them who do not
 * play the game yet); with no such token error 104, and for any other path error 100.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.SignInToken;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and method are ignored here, unlike the SDK, which sends both.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        // With no callback nothing is answered; the SDK would still send the request.
        if (callback == null) {
            return;
        }
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse answer() {
        Map<String, String> account = accessToken == null ? null : SignInToken.read("facebook", accessToken.getToken());
        if (account == null) {
            return new GraphResponse(null, new FacebookRequestError(104, "An access token is required to request this resource."));
        }
        String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
        try {
            if (path.equals("me")) {
                JSONObject me = new JSONObject().put("id", account.get("id")).put("name", account.get("name"));
                if (account.get("email") != null && !account.get("email").isEmpty()) {
                    me.put("email", account.get("email"));
                }
                return new GraphResponse(me, null);
            }
            if (path.equals("me/permissions")) {
                JSONArray data = new JSONArray();
                for (String permission : accessToken.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
                Map<String, String> friends = new LinkedHashMap<>();
                if (path.equals("me/friends")) {
                    friends.putAll(SignInToken.friends(account, "friends"));
                }
                friends.putAll(SignInToken.friends(account, "invitable"));
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> friend : friends.entrySet()) {
                    data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(null, new FacebookRequestError(100, "Unsupported get request: " + graphPath));
    }
}
