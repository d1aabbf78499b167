/*
 * Sends a games-info request for a user and auth token and reports the outcome through an
 * IRestResponse callback. The in-flight request is kept in one static Retainer field shared by all
 * callers. Each new call first cancels whatever that field holds, and the field is cleared again
 * once a response or failure arrives. The endpoint comes from an app string resource, and an empty
 * value throws before anything is sent.
 */
package com.lormeren.social.temp;

import android.content.Context;
import android.text.TextUtils;

import com.lormeren.social.R;
import com.lormeren.social.android.AndroidUtil;
import com.lormeren.social.logging.Logger;
import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;

/**
 * server request handler fragment
 *
 */
public class GamesInfoRequest {

	private static Retainer retainer;

	public static void requestGamesInfos(final Context context, final String userId, final String authToken, final IRestResponse onReceiveCallBack) {
        // Cancelling first means the shared field only tracks the newest request.
        cancelPending();

        String url = context.getString(R.string.gs_gamesinfo_endpoint_url);
        Logger.log(GamesInfoRequest.class.getSimpleName(), "FEATURE_SOCIAL - SERVER_INFO RequestGamesInfo URL: " + url);

        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException(">>>> GAMES INFO URL NOT CONFIGURED <<<<\n" +
                                               ">>>> Please, configure the values using 'R.string.gs_gamesinfo_endpoint_url'");
        } 

		UrlParams urlParams = new UrlParams();
		urlParams.addParam("userId", userId);
		urlParams.addParam("authToken", authToken);

		retainer = new Retainer(AndroidUtil.getAppName(context), String.valueOf(AndroidUtil.getAppVersion(context)));
		retainer.retain(url, urlParams.toString(), new RequestListener() {
			@Override
			public void onRequestResponse(String response) {
				onReceiveCallBack.onReceive(true, response);
				retainer = null;
			}

			@Override
			public void onRequestFailed(int erroCode) {
				// Failures pass an empty string, so callers must check the success flag rather
				// than the response text.
				onReceiveCallBack.onReceive(false, "");
				retainer = null;
			}
		});
	}

	public static void cancelPending() {
		if (retainer != null) {
			retainer.cancel();
			retainer = null;
		}
	}

}
