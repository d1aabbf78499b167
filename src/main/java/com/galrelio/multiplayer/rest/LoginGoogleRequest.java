/*
 * Sends a Google sign-in request through a shared Retainer, cancelling any pending one first. The
 * JSON reply is parsed into a LoginResponse with Gson and passed to an ILoginCallback, or onError
 * is called with an empty message on a parse or HTTP failure.
 */
package com.galrelio.multiplayer.rest;

import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.response.LoginResponse;

public class LoginGoogleRequest {

	private static Retainer retainer;
	
	public static void login(final String email, final String authToken, final Long guestId, final String advertisingId, final ILoginCallback callback) {
		
		UrlParams params = new UrlParams();
		params.addParam("applicationName", "BURACO_REAL_ANDROID");
		// Token, email and advertising id are added without null checks, unlike the Facebook flow.
		params.addParam("oauthToken", authToken);
		params.addParam("googleEmail", email);
		params.addParam("advertisingId", advertisingId);

		// A guest id of 0 or null is omitted; otherwise it is sent as its decimal string.
		if (guestId != null && guestId != 0) {
			params.addParam("guestId", "" + guestId);
		}
		
		cancelPending();
		
		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(
				BuracoUrlConstants.getGoogleConnectUrl(), 
				params.toString(),
				new RequestListener() {

					@Override
					public void onRequestResponse(String content) {
						LoginResponse response = null;
						// A null result from Gson, for example for an empty body, and a
						// JsonParseException both lead to onError.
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
	
	public static void cancelPending(){
		
		if(retainer != null ){
			retainer.cancel();
			retainer = null;
		}

	}

}
