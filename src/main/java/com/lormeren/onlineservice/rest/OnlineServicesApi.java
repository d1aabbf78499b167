package com.lormeren.onlineservice.rest;

import android.content.Context;
import android.util.Log;

import com.lormeren.onlineservice.rest.model.GenericModel;
import com.lormeren.onlineservice.rest.model.InstallBroadcast;
import com.lormeren.onlineservices.R;
import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineServicesApi {

  public static final String TAG = "OnlineServicesApi";

  /**
   * Shared across all callers; filled by the default load and emptied on each read.
   */
  private static List<String> listFacebookFriendsWithoutPushToken;

  static {
    listFacebookFriendsWithoutPushToken = new ArrayList<>();
  }

  /**
   * Call this method in order to fetch the full list of Facebook Friends which don't have Push
   * Id.
   *
   * @param context   Activity context used to obtain the proper URL
   * @param apiKey    the Application ApiKey
   * @param accessToken   the URL access token
   * @param genericModel  the Generic Model with user and play IDs, for example.
   */
  public static void loadFacebookFriendsWithoutPushToken(final Context context, final String apiKey,
                                                         final String accessToken,
                                                         final GenericModel genericModel) {

    // Results replace the cached list on success; on error the previous list is kept and the error
    // only logged.
    OnlineServicesApi.loadFacebookFriendsWithoutPushToken(context, apiKey, accessToken, genericModel,
        new CallbackData<List<String>>() {

          @Override
          public void onSuccess(List<String> resultData) {
            // Cleared before adding so the cache holds just the latest response, never duplicates.
            listFacebookFriendsWithoutPushToken.clear();
            listFacebookFriendsWithoutPushToken.addAll(resultData);
          }

          @Override
          public void onError(int code, String msgError) {
            Log.e(TAG, String.format("onError - httpStatusCode: %d, message: %s", code, msgError));
          }
        });
  }

  /**
   * Call this method in order to fetch the full list of Facebook Friends which don't have Push
   * Id.
   *
   * @param context   Activity context used to obtain the proper URL
   * @param apiKey    the Application ApiKey
   * @param accessToken   the URL access token
   * @param genericModel  the Generic Model with user and play IDs, for example.
   * @param callbackData  the callback results for success and onError
   */
  public static void loadFacebookFriendsWithoutPushToken(final Context context, final String apiKey,
                                                         final String accessToken,
                                                         final GenericModel genericModel,
                                                         final CallbackData<List<String>> callbackData) {

    requestFacebookFriendsWithoutPushToken(context, apiKey, accessToken, genericModel, callbackData);
  }

  /**
   * Call this method whenever you want to send the Install Broadcast.
   *
   * @param context   Activity context instantiating this object, used to obtain the proper URL
   * @param apiKey    the Application ApiKey
   * @param accessToken   the URL access token required for this operation
   * @param genericModel  the Generic Model with user and play Ids, for example.
   * @param callbackData  the callback results for success and onError
   */
  public static void sendInstallBroadcast(Context context, String apiKey,
                                          String accessToken, GenericModel genericModel,
                                          final CallbackData<Boolean> callbackData) {

    requestSendInstallBroadcast(context, apiKey, accessToken, genericModel, callbackData);
  }


  /**
   * Call this method whenever you want to challenge an offline facebook friend.
   *
   * @param context   Activity context instantiating this object, used to obtain the proper URL
   * @param apiKey    the Application ApiKey
   * @param accessToken   the URL access token required for this operation
   * @param installBroadcast  an instance of the challenge request and others data
   * @param callbackData  the callback results for success and onError
   */
  public static void challengeOfflineFriend(Context context, String apiKey,
                                            String accessToken, InstallBroadcast installBroadcast,
                                            final CallbackData<String> callbackData) {

    requestChallengeOfflineFriend(context, apiKey, accessToken,
        installBroadcast, callbackData);
  }

  /**
   * Returns a copy and then empties the cache, so a second call before a new load returns an empty
   * list.
   */
  public static List<String> getFacebookFriendsWithoutPushTokenList() {
    List<String> listClone = new ArrayList<>();
    listClone.addAll(listFacebookFriendsWithoutPushToken);
    listFacebookFriendsWithoutPushToken.clear();
    return listClone;
  }

  private static void requestFacebookFriendsWithoutPushToken(final Context context,
                                                             final String apiKey,
                                                             final String accessToken,
                                                             final GenericModel genericModel,
                                                             final CallbackData<List<String>> callbackData) {

    executePost(getFriendsWithoutPushTokenUrl(context, accessToken),
        genericModel.getApplicationName(), apiKey, genericModel.toJson(),
        new RequestListener() {
          @Override
          public void onRequestResponse(String content) {
            Log.i(TAG, "content: " + content);

            try {
              JSONObject root = new JSONObject(content);
              // A response without a "facebookIds" array throws and is reported as onError with
              // code -1.
              JSONArray jsonArray = root.getJSONArray("facebookIds");

              // Pre-sized from the array length; an empty array yields an empty list passed to
              // onSuccess.
              List<String> responseList = new ArrayList<>(jsonArray.length());
              for (int i = 0; i < jsonArray.length(); i++) {
                responseList.add(jsonArray.getString(i));
              }
              callbackData.onSuccess(responseList);
            } catch (JSONException e) {
              e.printStackTrace();
              // -1 separates parse failures from HTTP status codes passed by onRequestFailed.
              callbackData.onError(-1, e.getMessage());
            }
          }

          @Override
          public void onRequestFailed(int httpStatusCode) {
            Log.i(TAG, "httpStatusCode: " + httpStatusCode);
            callbackData.onError(httpStatusCode, "requestFailed");
          }
        });
  }

  private static void requestSendInstallBroadcast(final Context context,
                                                  final String apiKey,
                                                  final String accessToken,
                                                  final GenericModel genericModel,
                                                  final CallbackData<Boolean> callbackData) {

    executePost(getInstallBroadcastUrl(context, accessToken),
        genericModel.getApplicationName(), apiKey, genericModel.toJson(),
        new RequestListener() {
          @Override
          public void onRequestResponse(String content) {
            Log.i(TAG, "content: " + content);
            // Any response body counts as success; the content is only logged, never checked.
            callbackData.onSuccess(true);
          }

          @Override
          public void onRequestFailed(int httpStatusCode) {
            Log.i(TAG, "httpStatusCode: " + httpStatusCode);
            callbackData.onError(httpStatusCode, "requestFailed");
          }
        });
  }

  private static void requestChallengeOfflineFriend(Context context,
                                                    String apiKey,
                                                    String accessToken,
                                                    InstallBroadcast installBroadcast,
                                                    final CallbackData<String> callbackData) {

    executePost(getChallengeOfflineFriendUrl(context, accessToken),
        installBroadcast.getApplicationName(), apiKey,
        installBroadcast.toJson(), new RequestListener() {
          @Override
          public void onRequestResponse(String content) {
            // The raw response body is passed on unparsed.
            callbackData.onSuccess(content);
          }

          @Override
          public void onRequestFailed(int httpStatusCode) {
            callbackData.onError(httpStatusCode, "Error trying to send offline challenge!");
          }
        });
  }

  private static void executePost(String url, String applicationName, String apiKey, String body,
                                  RequestListener requestListener) {
    // A new Retainer is created per request with the application name and api key from the
    // caller's model.
    Retainer retainer = new Retainer(applicationName, apiKey);
    retainer.setContentType("application/json");
    // Results arrive through requestListener, not as a return value.
    retainer.retain(url, body, requestListener);
  }

  private static String getInstallBroadcastUrl(Context context, String accessToken) {
    return getOnlineServicesBaseUrl(context)
        + OnlineServicePaths.PATH_INSTALL_BROADCAST
        + accessToken;
  }

  private static String getFriendsWithoutPushTokenUrl(Context context, String accessToken) {
    return getOnlineServicesBaseUrl(context)
        + OnlineServicePaths.PATH_FRIENDS_WITHOUT_PUSH_TOKEN
        + accessToken;
  }

  private static String getChallengeOfflineFriendUrl(Context context, String accessToken) {
    return getOnlineServicesBaseUrl(context)
        + OnlineServicePaths.PATH_CHALLENGE_OFFLINE_FRIEND
        + accessToken;
  }

  private static String getOnlineServicesBaseUrl(Context context) {
    // The base URL comes from a string resource, so it can differ per build or resource
    // configuration.
    return context.getString(R.string.gs_onlineservices_base_url);
  }

}
