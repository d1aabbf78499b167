package com.lormeren.smartdeeplink;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The activity that will be responsible to handle where to redirect the user according to the deep link url.
 * The syntax of the deep link url must be as follow:
 * "scheme://host/FEATURE_NAME/?key1=value&key2=value&key3=value"
 *
 * 1. The FEATURE_NAME is the name of the feature you want to load. Eg: /battle/?location=lobby
 * With the implementation above, when the user clicks in the deep link the FEATURE_NAME of your deep link will be
 * available on the onLoadFeature callback.
 *
 * 2. The parameters you set in the query string will be sent as a map to you the onLoadFeature callback.
 * You can set whatever you want in the query string parameters. If the deep link does not have any query string etc.
 * the map of parameters will be an empty map, but will never be null.
 */
public abstract class SmartDeepLinkActivity extends Activity {

    private static final String TAG = "DeepLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_deeplink);

        logDeepLinkInfos();
    }

    /**
     * A fresh handler is made on each call; nothing is kept between calls.
     */
    public void handleDeepLink(Class gameActivity, Map<String, String> defaultParameters) {
        DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
        deepLinkHandler.handleDeepLink(this, gameActivity, defaultParameters);
    }

    private void logDeepLinkInfos() {
        // Assumes the launching intent carries a data URI; there is no null check here.
        Uri uri = getIntent().getData();

        Set<String> deepLinkParameters = uri.getQueryParameterNames();
        // Takes only the first path segment, so "/battle/?location=lobby" yields "battle"; a URI
        // with no path segments makes get(0) throw.
        String deepLinkFeature = uri.getPathSegments().get(0);

        Log.d(TAG, "DeepLink Feature: " + deepLinkFeature);
        // Always a new map, so onLoadFeature never receives null; with no query string it stays
        // empty.
        Map<String, String> parameters = new HashMap<>();
        for (String deepLinkKey : deepLinkParameters) {
            // For a repeated key, getQueryParameter returns only the first value.
            parameters.put(deepLinkKey, uri.getQueryParameter(deepLinkKey));
            Log.d(TAG, String.format("[key: %s] [value: %s]", deepLinkKey, uri.getQueryParameter(deepLinkKey)));
        }

        // Runs from onCreate, after setContentView, so the subclass callback fires while the
        // activity is still being created.
        onLoadFeature(deepLinkFeature, parameters);
    }

    /**
     * This callback will be called with the feature deep link and query string parameters.
     * @param feature the first path segment of the deep link
     * @param parameters parameters never null. If the deep link does not have any deep link parameter, be sure that the map will be empty.
     */
    public abstract void onLoadFeature(String feature, Map<String, String> parameters);
}
