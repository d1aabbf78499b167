/*
 * Builds and posts a system notification for a parsed push message. Both public methods take the
 * same steps: the title is facebookName, " - " and the game name, the text is the alert, and the
 * large icon is downloaded on the calling thread before building, so callers must not be on the
 * main thread. defineNotification makes sure the channel exists and applies the shared styling.
 */
package com.lormeren.social.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lormeren.social.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OfflineFriendChallengeNotification {

	/**
	 * Every notification from this class goes to this one channel; CHANNEL_NAME is its label in
	 * system settings.
	 */
	private static final String CHANNEL_ID = "gofc_notification_channel";
	private static final String CHANNEL_NAME = "Notifications";

	public void generateOfflineChallengeNotification(Context context, int notificationId,
			ChallengeOfflineFriendData challengeOfflineFriendNotificationData, String alert, PendingIntent pendingIntent) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// For example, a facebookName of "X" gives "X - " followed by the gs_game_name string.
		String title = challengeOfflineFriendNotificationData.getFacebookName()
				.concat(" - ")
				.concat(context.getString(R.string.gs_game_name));
		
		String message = alert;
		// Blocks until the download ends or fails; a failure leaves photo null, and the
		// notification then has no large icon.
		Bitmap photo = loadFacebookFriendProfilePicture(challengeOfflineFriendNotificationData.getFacebookPhotoUrl());

		
		NotificationCompat.Builder notification = defineNotification(context, title, message, photo);
		if(pendingIntent != null) {
			notification.setContentIntent(pendingIntent);	
		}
		
		notificationManager.notify(notificationId, notification.build());
	}
	
	/**
	 * Same steps as generateOfflineChallengeNotification; only the caller's INSTALL_BROADCAST
	 * branch differs.
	 */
	public void generateInstallBroadcastNotification(Context context, int notificationId,
			ChallengeOfflineFriendData challengeOfflineFriendNotificationData, String alert, PendingIntent pendingIntent) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = challengeOfflineFriendNotificationData.getFacebookName()
				.concat(" - ")
				.concat(context.getString(R.string.gs_game_name));
		
		String message = alert;
		Bitmap photo = loadFacebookFriendProfilePicture(challengeOfflineFriendNotificationData.getFacebookPhotoUrl());

		
		NotificationCompat.Builder notification = defineNotification(context, title, message, photo);
		if(pendingIntent != null) {
			notification.setContentIntent(pendingIntent);	
		}
		
		notificationManager.notify(notificationId, notification.build());
	}

	/**
	 * Define a notification according to param
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param largeIcon
	 * @return
	 */
	private NotificationCompat.Builder defineNotification(Context context, String title, String message, Bitmap largeIcon) {

		// Needed before posting from API 26 on, where a notification on a missing channel is not
		// shown; the platform accepts re-creating an existing channel id, so this runs on every
		// build.
		createNotificationChannel(context);
		return new NotificationCompat.Builder(context, CHANNEL_ID)
		.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		.setColor(context.getResources().getColor(R.color.gofc_notification_circle_color_bg))
		.setSmallIcon(R.drawable.gofc_notification_small_icon)
		.setContentTitle(title)
		.setContentText(message)
		.setLargeIcon(largeIcon)
		.setAutoCancel(true);
	}

	private void createNotificationChannel(Context context) {
		// Channels exist only from Build.VERSION_CODES.O (API 26); older versions skip this step
		// and the builder ignores the channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * Load Facebook friend image url to set as notification image
	 * 
	 * @param facebookPhotoUrl URL to load image from Facebook
	 * 
	 * @return Bitmap with friend image loaded
	 * 
	 */
	private Bitmap loadFacebookFriendProfilePicture(String facebookPhotoUrl) {

		Bitmap bmp = null;

		try
		{
			// String.replace changes every "http:" to "https:", and then the fixed 120-by-120
			// width and height query is appended.
			URL url = new URL(facebookPhotoUrl.replace("http:", "https:")+"/?width=120&height=120");
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			InputStream input = connection.getInputStream();
			// decodeStream returns null rather than throwing when the bytes are not a decodable
			// image.
			bmp = BitmapFactory.decodeStream(input);
			input.close();
		}
		catch (IOException e)
		{
			// Only IOException is caught, which covers malformed URLs and connection or read
			// failures; the method then returns null.
			log("It wasn't possible to load the friend picture on offline challenge notification.");
		}

		return bmp;
	}

	private void log(String msg) {
		Log.i(OfflineFriendChallengeNotification.class.getSimpleName(), msg);
	}
}
