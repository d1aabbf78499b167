/*
 * Handles push messages. onMessage parses the "inviteData" extra into ChallengeOfflineFriendData,
 * asks the subclass for a PendingIntent that matches the message type and payload, and posts it
 * through OfflineFriendChallengeNotification. Registration events and errors are only logged.
 */
package com.lormeren.social.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lormeren.onlineservice.model.PayloadItem;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public abstract class GCMSocialIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		log("Device registered: " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		log("Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		// A plain builder without excludeFieldsWithoutExposeAnnotation, so @Expose has no effect
		// and every field is read by its @SerializedName key.
		Gson gsonInviteData = new GsonBuilder().create();

		String inviteDataString = bundle.getString("inviteData");

		ChallengeOfflineFriendData challengeOfflineFriendNotificationData = null;
		// A missing or empty extra is logged with the whole bundle and ends handling.
		if (!TextUtils.isEmpty(inviteDataString)) {
			challengeOfflineFriendNotificationData = gsonInviteData.fromJson(inviteDataString, ChallengeOfflineFriendData.class);
		} else {
			log("There's no invite data:"+bundle.toString());
			return;
		}
		
		ArrayList<PayloadItem> payload = challengeOfflineFriendNotificationData.getPayload();
		String type = challengeOfflineFriendNotificationData.getType();
		
		// Unrecognised or missing types reach the subclass as a null NotificationType.
		PendingIntent pendingIntent = this.loadPendingIntent(context, NotificationType.getType(type), payload);
		if(pendingIntent == null || type == null) {
			return;
		}
		// Both challenge kinds need a payload, while install broadcasts are posted without
		// checking it.
		if(NotificationType.CHALLENGE.getValue().equals(type) ||
				NotificationType.CHALLENGE_MATCH_TICKET.getValue().equals(type)) {
			if (payload != null) {
				// Reusing notification id 47 for every message means a new post replaces any
				// notification from an earlier message that is still shown.
				new OfflineFriendChallengeNotification()
				.generateOfflineChallengeNotification(context, 47,
						challengeOfflineFriendNotificationData, bundle.getString("alert"), pendingIntent);
			} else {
				log("It didn't receive payload - message:"+bundle.toString());
			}
			return;
		} else if(NotificationType.INSTALL_BROADCAST.getValue().equals(type)) {
			new OfflineFriendChallengeNotification()
			.generateInstallBroadcastNotification(context, 47,
					challengeOfflineFriendNotificationData, bundle.getString("alert"), pendingIntent);
			
			return;
		}
		// Reached when a non-null PendingIntent came back for a type string that matches none of
		// the three values.
		log("Invalid notification type:"+bundle.toString());
		return;
		
	}

	@Override
	public void onError(Context context, String errorId) {
		log("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		log("Received recoverable error: " + errorId);
		// Adds only logging; the base class's decision on whether to retry is returned unchanged.
		return super.onRecoverableError(context, errorId);
	}

	private void log(String message) {
		Log.i(GCMSocialIntentService.class.getSimpleName(), message);
	}

	/**
	 * Implemented by the app to build the tap target; returning null suppresses the notification.
	 */
	public abstract PendingIntent loadPendingIntent(Context context, NotificationType type, ArrayList<PayloadItem> payload);
	
}
