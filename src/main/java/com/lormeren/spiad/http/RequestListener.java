/*
 * Results from Request, delivered on its background thread; statusCode -1 means an exception.
 */
package com.lormeren.spiad.http;

public interface RequestListener {
    void onRequestResponse(String response);
    void onRequestFailed(int statusCode);
}
