/*
 * Callback pair through which a Google sign-in attempt reports success or an error code.
 */
package com.galrelio.billing;

interface GoogleConnectListener {

    void onGoogleConnectSuccess();

    void onGoogleConnectFailed(int errorCode);
}
