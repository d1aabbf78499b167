package com.lormeren.smartdeeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the game from a deep link: the game activity is started with the default parameters and
 * the deep link's query parameters as string extras, and the deep-link activity is closed.
 */
class DeepLinkHandler {

    /**
     * A query parameter of the deep link replaces a default parameter of the same name.
     */
    public void handleDeepLink(Activity activity, Class gameActivity, Map<String, String> defaultParameters) {
        // Defaults go in first so that the query parameters put afterwards override keys of the
        // same name.
        Map<String, String> parameters = new HashMap<>();
        if (defaultParameters != null) {
            parameters.putAll(defaultParameters);
        }

        Uri uri = activity.getIntent().getData();
        // getQueryParameterNames throws UnsupportedOperationException on an opaque URI, hence the
        // hierarchical check.
        if (uri != null && uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                // For a repeated key, getQueryParameter gives the first occurrence.
                parameters.put(key, uri.getQueryParameter(key));
            }
        }

        Intent intent = new Intent(activity, gameActivity);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            intent.putExtra(parameter.getKey(), parameter.getValue());
        }
        // An instance of the game already running is brought to the front instead of a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
        // Finishing drops the deep-link activity, so Back from the game does not return to it.
        activity.finish();
    }
}
