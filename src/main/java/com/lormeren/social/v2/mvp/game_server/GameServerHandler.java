/*
 * Keeps one process-wide SmartFoxSocial in a static field and hands it out by ticket. The first
 * request creates it. Later requests reuse it unless they name a non-empty ticket that differs
 * from the current one; then the old instance is stopped and replaced.
 */
package com.lormeren.social.v2.mvp.game_server;

import android.text.TextUtils;
import android.util.Log;

import com.lormeren.smartfoxsocial.SmartFoxSocial;
import com.lormeren.smartfoxsocial.model.SmartFoxConfig;

public class GameServerHandler {

	private static final String TAG = "GameServerHandler";
	private static SmartFoxSocial smartFoxSocial;
	
	public static SmartFoxSocial getSmartFoxSocialInstance(SmartFoxConfig smartFoxSetup) {
		Log.i(TAG, "getSmartFoxSocialInstance()");
		if (smartFoxSocial == null) {
			Log.i(TAG, "smartFoxSocial is null, creating a new instance");
			createNewSmartFoxSocialInstance(smartFoxSetup);
		} else {
			String currentTicket = smartFoxSocial.getCurrentTicket();
			String desiredTicket = smartFoxSetup.getTicket();
			// An empty or null desired ticket means reuse. For example, with current "A", desired
			// "B" stops the old instance and creates a new one, while desired "" returns the
			// instance for "A".
			boolean tryingToConnectUsingAnotherTicket = !TextUtils.isEmpty(desiredTicket) && !currentTicket.equals(desiredTicket);
			if (tryingToConnectUsingAnotherTicket) {
				Log.i(TAG, "Trying to connect using another ticket, creating a new instance.");
				smartFoxSocial.stop();
				createNewSmartFoxSocialInstance(smartFoxSetup);
			}
		}
		return smartFoxSocial;
	}
	
	private static void createNewSmartFoxSocialInstance(SmartFoxConfig smartFoxSetup) {
		Log.i(TAG, "createNewSmartFoxSocialInstance(): " + smartFoxSetup.toString());
		smartFoxSocial = new SmartFoxSocial(smartFoxSetup);
	}

}
