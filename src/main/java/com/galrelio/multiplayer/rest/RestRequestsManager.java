/*
 * Sends account requests (email login, registration, username check and change, avatar change,
 * password reset) and hands each raw reply to an IRestResponse without parsing. Every method calls
 * cancelPending first, which cancels both the Retainer and the Fetcher, so starting any request
 * abandons the previous one from this class. Only the username check uses the Fetcher, with its
 * values joined into the URL; the others send UrlParams through the Retainer. Success passes true
 * and the body; failure passes false and an empty string, dropping the HTTP status.
 */
package com.galrelio.multiplayer.rest;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.multiplayer.login.CryptoBusiness;
import com.galrelio.util.DeviceInfoHelper;

public class RestRequestsManager {
	
	/**
	 * Set while a params-based request is pending; cleared by either callback or by cancelPending.
	 */
	private static Retainer retainer;
	/**
	 * Set only while checkUsername's request is pending.
	 */
	private static Fetcher fetcher;
	
	
	/**
	 * Checks both fields, since the pending request could be of either kind.
	 */
	public static void cancelPending(){

		if(fetcher != null ){
			fetcher.cancel();
			fetcher = null;
		}

		if(retainer != null ){
			retainer.cancel();
			retainer = null;
		}
		
	}
	
	/**
	 * Galrelio email/password login; the raw response is passed to the callback without parsing.
	 */
	public static void doLoginGalrelio( String pEmail, String pPassword,
    		final IRestResponse onReceiveCallBack){
		
		UrlParams params = new UrlParams();		
		params.addParam("email", pEmail);
		params.addParam("password", pPassword);
		// The device identifier is sent as advertisingId here but as deviceId in registration.
		params.addParam("advertisingId", DeviceInfoHelper.getDeviceIndentifier());
		params.addParam("applicationName", "BURACO_REAL_ANDROID");

		cancelPending();

		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(BuracoUrlConstants.getGalrelioConnectUrl(), params.toString(), new RequestListener() {
			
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


	public static void doRegisterNewUser( final String pEmail, final String pPwd,
    		final IRestResponse onReceiveCallBack){
		
		String register = pEmail+"|"+pPwd;
		register = CryptoBusiness.hashText(register, "HASH_KEY_PLACEHOLDER");
		
		UrlParams params = new UrlParams();		
		params.addParam("email", pEmail);
		params.addParam("password", pPwd);
		params.addParam("deviceId", DeviceInfoHelper.getDeviceIndentifier());
		// Registration uses the key "application" where the other requests use "applicationName".
		params.addParam("application", "BURACO_REAL_ANDROID");
		params.addParam("registerToken", register);
		
		cancelPending();

		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(BuracoUrlConstants.getRegisterUrl(), params.toString(), new RequestListener() {
			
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
	
	public static void checkUsername( final String pUsername, final String authToken,
			final IRestResponse onReceiveCallBack){

		cancelPending();

		fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion );
		// The username and token are appended raw as path segments, giving base + username + "/" +
		// token; no encoding is applied here.
		fetcher.fetch(BuracoUrlConstants.getVerifyUsernameUrl()+pUsername+"/"+authToken, new RequestListener() {
			
			@Override
			public void onRequestResponse(String content) {
				onReceiveCallBack.onReceive(true, content);
				fetcher = null;
			}
			
			@Override
			public void onRequestFailed(int httpStatusCode) {
				onReceiveCallBack.onReceive(false, "");
				fetcher =  null;
			}
		});
	}
	
	public static void doChangeUsername( final String pUserID, final String pUsername, final String authToken,
			final IRestResponse onReceiveCallBack){
		
		UrlParams params = new UrlParams();		
		params.addParam("newUsername", pUsername);
		params.addParam("userId", pUserID);
		params.addParam("authToken", authToken);

		cancelPending();

		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(BuracoUrlConstants.getChangeUsernameUrl(), params.toString(), new RequestListener() {
			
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
	
	public static void doChangeAvatar( final String pUserID, final int pAvatar, final String authToken,
			final IRestResponse onReceiveCallBack){

		UrlParams params = new UrlParams();		
		// The avatar index is converted to its decimal string; for example, 3 becomes "3".
		params.addParam("newAvatar", ""+pAvatar);
		params.addParam("userId", pUserID);
		params.addParam("authToken", authToken);

		cancelPending();

		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(BuracoUrlConstants.getChangeAvatarUrl(), params.toString(), new RequestListener() {
			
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
	
	public static void forgotPassword(final String pEmail, String lang,
			final IRestResponse onReceiveCallBack){
		
		UrlParams params = new UrlParams();		
		// Concatenating with "" turns a null email into the text "null" instead of passing null.
		params.addParam("email", ""+pEmail);
		params.addParam("lang", lang);

		cancelPending();

		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion );
		retainer.retain(BuracoUrlConstants.getForgotPasswordUrl(), params.toString(), new RequestListener() {
			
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
	

}
