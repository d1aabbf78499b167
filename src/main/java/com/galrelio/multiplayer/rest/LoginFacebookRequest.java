/*
 * Builds Facebook login and account-link requests, sends each through one shared Retainer, and
 * parses the JSON reply with Gson into a typed response for an ILoginCallback. Both methods share
 * the retainer field and call cancelPending before sending, so starting either one cancels
 * whichever of the two is still pending. Parse failures and HTTP failures both end in onError with
 * an empty message, and either reply path clears the field.
 */
package com.galrelio.multiplayer.rest;

import android.text.TextUtils;

import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.multiplayer.login.CryptoBusiness;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.response.FacebookLinkResponse;
import com.galrelio.multiplayer.rest.response.LoginResponse;

public class LoginFacebookRequest {

	/**
	 * Result codes exposed to callers; this class itself never compares anything against them.
	 */
	public static final int LOGIN_FACEBOOK_ALREADY_LINKED		 = 25;
	public static final int LOGIN_FACEBOOK_CANT_LINK_AGAIN 	     = 26;
	public static final int LOGIN_COULD_NOT_GET_FACEBOOK_DATA	 = 8;
	public static final int LOGIN_MUST_SEND_EMAIL_ERROR 		 = 9;

	private static Retainer retainer;
	
	/**
	 * Optional arguments that are null are left out of the request, but locale is added
	 * unconditionally.
	 */
	public static void login(String facebookAuthToken, String pushToken, String advertisingId, String overrideEmail, Long guestId, String locale, final ILoginCallback callback) {
		
		UrlParams params = new UrlParams();
		params.addParam("applicationName", "BURACO_REAL_ANDROID");
		if (facebookAuthToken != null) {
			params.addParam("authToken", facebookAuthToken);
		}
		if (advertisingId != null) {
			params.addParam("advertisingId", advertisingId);
		}
		if (overrideEmail != null) {
			// The override email is sent together with a keyed hash of itself, so both values must
			// be computed from the same string.
			params.addParam("overridenEmail", overrideEmail);
			params.addParam("overridenEmailToken", CryptoBusiness.hashText(overrideEmail, "HASH_KEY_PLACEHOLDER"));
		}
		// A zero guest id is treated like null and omitted; for example, guestId 0 sends no
		// guestId, while 42 sends "42".
		if (guestId != null && guestId != 0) {
			params.addParam("guestId",  String.valueOf(guestId));
		}
		// The push token is skipped when it is null or empty, unlike the other optional values,
		// which are only null-checked.
		if (!TextUtils.isEmpty(pushToken)) {
			params.addParam("deviceToken", pushToken);
		}

		params.addParam("locale", locale);

		// Cancel runs after the params are built but before the new retainer replaces the field,
		// so the old request has cancel called on it rather than just losing its reference.
		cancelPending();
		
		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(
				BuracoUrlConstants.getFacebookConnectUrl(), 
				params.toString(),
				new RequestListener() {

					@Override
					public void onRequestResponse(String content) {
						LoginResponse response = null;
						// Gson may return null, for example for empty content, as well as throw;
						// both cases fall through to onError.
						try {
							response = new GsonBuilder().create()
									.fromJson(content, LoginResponse.class);
						} catch (JsonParseException e) {
							response = null;
						}
						
						if (response != null) {
							callback.onResponseReceived(response);
						} else {
							callback.onError("");
						}

						retainer = null;
					}

					@Override
					public void onRequestFailed(int httpStatusCode) {
						callback.onError("");

						retainer = null;
					}
		});
	}
	
	/**
	 * Link sends the loginToken but no locale or push token, and the reply is parsed as a
	 * FacebookLinkResponse instead of a LoginResponse.
	 */
	public static void link(String facebookAuthToken, String loginToken, String advertisingId, Long guestId, final ILoginCallback callback) {
		
		UrlParams params = new UrlParams();
		params.addParam("applicationName", "BURACO_REAL_ANDROID");
		if (facebookAuthToken != null) {
			params.addParam("authToken", facebookAuthToken);
		}
		if (advertisingId != null) {
			params.addParam("advertisingId", advertisingId);
		}

		if (loginToken != null) {
			params.addParam("loginToken", loginToken);
		}

		if (guestId != null && guestId != 0) {
			params.addParam("guestId",  String.valueOf(guestId));
		}
		
		cancelPending();
		
		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(
				BuracoUrlConstants.getFacebookAttachUrl(), 
				params.toString(),
				new RequestListener() {

					@Override
					public void onRequestResponse(String content) {
						FacebookLinkResponse response = null;
						try {
							response = new GsonBuilder().create()
									.fromJson(content, FacebookLinkResponse.class);
						} catch (JsonParseException e) {
							response = null;
						}
						
						if (response != null) {
							callback.onResponseReceived(response);
						} else {
							callback.onError("");
						}

						retainer = null;
					}

					@Override
					public void onRequestFailed(int httpStatusCode) {
						callback.onError("");

						retainer = null;
					}
		});
	}
	
	public static void cancelPending(){
		
		if(retainer != null ){
			retainer.cancel();
			retainer = null;
		}

	}

}
