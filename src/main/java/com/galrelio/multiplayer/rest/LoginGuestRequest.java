/*
 * Requests a guest login with the device identifier and an optional earlier guest id, via one
 * shared Retainer that is cancelled before each new call. The JSON reply becomes a
 * LoginGuestResponse for the ILoginGuestCallback, and any parse or HTTP failure calls onError with
 * an empty string.
 */
package com.galrelio.multiplayer.rest;

import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.util.DeviceInfoHelper;

public class LoginGuestRequest {

	private static Retainer retainer;
	
	public static void login(final Long guestId, final ILoginGuestCallback callback) {
		
		UrlParams params = new UrlParams();
		
		// The advertising id comes from DeviceInfoHelper rather than from the caller.
		params.addParam("advertisingId", DeviceInfoHelper.getDeviceIndentifier());

		// Passing null or 0 sends the request without a guestId; for example, 17 sends guestId
		// "17".
		if (guestId != null && guestId != 0) {
			params.addParam("guestId", "" + guestId);
		}
		
		params.addParam("applicationName", "BURACO_REAL_ANDROID");
		
		cancelPending();
		
		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(
				BuracoUrlConstants.getGuestConnectUrl(), 
				params.toString(),
				new RequestListener() {

					@Override
					public void onRequestResponse(String content) {
						LoginGuestResponse response = null;
						try {
							response = new GsonBuilder().create()
									.fromJson(content, LoginGuestResponse.class);
						} catch (JsonParseException e) {
							response = null;
						}
						
						if (response != null) {
							callback.onResponseReceived(response);
						} else {
							callback.onError("");
						}

						// Cleared on both reply paths, so a later cancelPending call does nothing.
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
