/*
 * Receives the fetched version, or null when fetching or its status check fails.
 */
package com.galrelio.update;

public interface IAppVersionRequestCallBack {
		void onLatestVersionReceived(AppUpdateVersion version);
}
