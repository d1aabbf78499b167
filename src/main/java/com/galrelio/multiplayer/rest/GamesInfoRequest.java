/*
 * Sends one games-info request for a player through a single shared Retainer, cancelling any
 * earlier one first. It reports the outcome to an IRestResponse as true with the raw body, or as
 * false with an empty string on failure.
 */
package com.galrelio.multiplayer.rest;

import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;

public class GamesInfoRequest {
	
	/**
	 * Holds the request in flight; it is null when none is pending and after either reply arrives.
	 */
	private static Retainer retainer;
	
	
	public static void requestGamesInfos(String playerId, String siteAuthToken, final IRestResponse onReceiveCallBack){

		cancelPending();

		UrlParams params = new UrlParams();
		params.addParam("userId", playerId);
		params.addParam("authToken", siteAuthToken);

		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(BuracoUrlConstants.getGamesInfosUrl(), params.toString(), new RequestListener() {
			
			@Override
			public void onRequestResponse(String content) {
				onReceiveCallBack.onReceive(true, content);
				retainer = null;
			}
			
			@Override
			public void onRequestFailed(int httpStatusCode) {
				onReceiveCallBack.onReceive(false, "");
				retainer =  null;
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
