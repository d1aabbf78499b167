package com.lormeren.spiad.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a request, written by toString as "key=value&key2=value2" with keys and values
 * URL-encoded (UTF-8, form encoding), in the order they were added. The same text serves as a
 * query string and as a form POST body. A parameter whose value is null is left out.
 */
public class UrlParams {
    private final List<String[]> params = new ArrayList<>();

    public void addParam(String key, String value) {
        // A null key or value is dropped silently, so optional parameters can be added without
        // checks.
        if (key == null || value == null) {
            return;
        }
        // Duplicate keys are kept, and each one is written in the order it was added.
        params.add(new String[]{key, value});
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String[] param : params) {
            // Each pair after the first is preceded by '&'. No parameters give "".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(param[0])).append('=').append(encode(param[1]));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            // Form encoding turns a space into '+', not %20. For example, "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
