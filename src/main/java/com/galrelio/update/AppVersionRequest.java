/*
 * Fetches the latest version data over HTTP and keeps at most one request in the static fetcher,
 * because each new call cancels any pending one first. The callback receives the parsed version
 * only when the response's callStatus.status is SUCCESS_WITH_CONTENT. It receives null on any
 * other status, on a JSON error or on a failed request. After completion the fetcher is cleared,
 * so a later cancelPending does nothing.
 */
package com.galrelio.update;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionRequest {

    public static Fetcher fetcher;

    public static void getLatestAppVersion(final IAppVersionRequestCallBack onReceiveCallBack) {

        cancelPending();

        fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);

        // The URL template from BuracoUrlConstants is filled with two fixed arguments by
        // String.format.
        String versionUrl = String.format(
                BuracoUrlConstants.getLatestAndroidVersionUrl(),
                "BURACO_REAL_ANDROID",
                "2.5.8");

        fetcher.fetch(versionUrl, new RequestListener() {
            @Override
            public void onRequestResponse(String response) {

                try {
                    JSONObject jsonLatestVersion = new JSONObject(response);
                    // The whole response is wrapped, so the version keys are read from its top
                    // level alongside callStatus.
                    AppUpdateVersion latestVersion = new AppUpdateVersion(jsonLatestVersion);
                    // A missing callStatus or status throws JSONException, which is handled below
                    // like a non-success status.
                    String status = latestVersion.getJson().getJSONObject("callStatus").getString("status");
                    if (status.equals("SUCCESS_WITH_CONTENT")) {
                        if (onReceiveCallBack != null) {
                            onReceiveCallBack.onLatestVersionReceived(latestVersion);
                        }
                    } else {
                        if (onReceiveCallBack != null) {
                            onReceiveCallBack.onLatestVersionReceived(null);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onReceiveCallBack != null) {
                        onReceiveCallBack.onLatestVersionReceived(null);
                    }
                }

                fetcher = null;
            }

            @Override
            public void onRequestFailed(int statusCode) {

                if (onReceiveCallBack != null) {
                    onReceiveCallBack.onLatestVersionReceived(null);
                }
                fetcher = null;
            }
        });

    }

    public static void cancelPending() {
        if (fetcher != null) {
            fetcher.cancel();
            fetcher = null;
        }
    }
}
