/*
 * Gives the shared notification receiver base class the fully qualified name of this app's intent
 * service.
 */
package com.lormeren.notification;

import com.lormeren.social.notification.GCMLormerenBroadcastReceiver;

public class GCMBuracoRealBroadcastReceiver extends GCMLormerenBroadcastReceiver {

    @Override
    public String getServiceName() {
        return "com.lormeren.notification.GCMBuracoRealIntentService";
    }
}
