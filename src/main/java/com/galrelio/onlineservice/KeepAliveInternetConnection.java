/*
 * Sends a request to a fixed public URL to exercise the network connection and ignores the result.
 * Each update cancels the previous request first. Both callbacks clear the field, so cancelPending
 * only acts on a request that is still running.
 */
package com.galrelio.onlineservice;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.galrelio.buraco.BuracoApplication;

public enum KeepAliveInternetConnection {
	INSTANCE;

	private static final String URL_KEEP_ALIVE = "https://www.google.com";

	private Fetcher fetcher;

	public void update() {
		cancelPending();
		fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
		fetcher.fetch(URL_KEEP_ALIVE, new RequestListener() {
			@Override
			public void onRequestResponse(String response) {
				fetcher = null;
			}

			@Override
			public void onRequestFailed(int httpStatusCode) {
				fetcher = null;
			}
		});
	}

	public void cancelPending() {
		if (fetcher != null) {
			fetcher.cancel();
			fetcher = null;
		}
	}
}
