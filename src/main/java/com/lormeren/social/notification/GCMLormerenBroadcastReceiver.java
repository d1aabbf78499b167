/*
 * Forwards each incoming push intent to a subclass-chosen service in this app's package, started
 * as a wakeful service.
 */
package com.lormeren.social.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;

public abstract class GCMLormerenBroadcastReceiver extends GCMBroadcastReceiver {

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Runs after super.onReceive because setComponent changes this same intent object.
		startWakefulService(context,
                intent.setComponent(new ComponentName(context.getPackageName(),
                        getServiceName())));
		
	}
	
	/**
	 * Must return the service's fully qualified class name, since it is paired with the package
	 * name.
	 */
	public abstract String getServiceName();
}
