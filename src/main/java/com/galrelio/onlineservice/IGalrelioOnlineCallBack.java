/*
 * Receives the online player count as text from GalrelioOnlineService.
 */
package com.galrelio.onlineservice;

public interface IGalrelioOnlineCallBack {
	void onReceiveTotalOnline(final String totalOnline);
}
