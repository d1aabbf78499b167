/*
 * Reports a one-time installation record to a server and keeps its progress in the default shared
 * preferences, so the state survives restarts. registerAppStartup is the entry point. It returns
 * at once if the sent flag is set, records the install time on first run, then sends the device
 * identifier, install time, retry count and a fixed app id through a Retainer. The retainer field
 * holds the request in flight, and each new send cancels the previous one. A success reply sets
 * the sent flag so later startups skip sending, while a failed request raises the retry counter
 * that the next attempt reports.
 */
package com.galrelio.installationStat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.installationStat.response.InstallationStatResponse;
import com.galrelio.util.DeviceInfoHelper;

public enum InstallationStatManager{
	
	INSTANCE;
	
	private static final String INSTALLATION_DATE_KEY = "instDateKey";
	
	private static final String INSTALLATION_SENT_KEY = "instSentKey";
	
	private static final String INSTALLATION_RETRIES_KEY = "instRetryKey";
	
	private Retainer retainer;
	
	private static final Gson gson = new GsonBuilder().create();
	
	public void registerAppStartup(final Context context){
		
		// If we've already sent the installation data exit now.
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INSTALLATION_SENT_KEY, false)){
			return;
		}

		// The -1 default only comes back when the key was never written, because createStartupData
		// stores a non-negative seconds value.
		long date = PreferenceManager.getDefaultSharedPreferences(context).getLong(INSTALLATION_DATE_KEY, -1);

		if(date < 0){
			createStartupData(context);
		}

		// Runs on every startup until a successful reply has been stored, so one installation may
		// produce several requests.
		tryToSendInstallationData(context);
	}
	
	/**
	 * Does nothing when no request is pending; otherwise it asks the Retainer to cancel and drops
	 * the reference.
	 */
	public void cancelPending(){
		if(retainer != null){
			retainer.cancel();
			retainer = null;
		}
	}
	
	/**
	 * Sends the installation data; on failure the retry counter is increased.
	 */
	private void tryToSendInstallationData(final Context context){
		
		long date = PreferenceManager.getDefaultSharedPreferences(context).getLong(INSTALLATION_DATE_KEY, -1);
		int numberOfRetries = PreferenceManager.getDefaultSharedPreferences(context).getInt(INSTALLATION_RETRIES_KEY, 0);
		
		UrlParams params = new UrlParams();
		params.addParam("deviceId", DeviceInfoHelper.getDeviceIndentifier());
		// The install time is sent as whole seconds in decimal text, and the retry count as plain
		// text, e.g. "2" after two failed requests.
		params.addParam("date", date+"");
		params.addParam("retries", numberOfRetries+"");
		params.addParam("appId", "BURACO_REAL_ANDROID");
		
		// Cancelling first keeps a single tracked request; overwriting the field without it would
		// leave the earlier request uncancellable.
		cancelPending();
		
		retainer = new Retainer(BuracoApplication.appName, BuracoApplication.appVersion);
		retainer.retain(BuracoUrlConstants.getInstallationStatUrl(), params.toString(), new RequestListener() {
			@Override
			public void onRequestResponse(String json) {
				
				InstallationStatResponse response = null;
				try {
					// Malformed JSON is treated like a missing reply, so the sent flag stays false
					// and the next startup tries again.
					response = gson.fromJson(json, InstallationStatResponse.class);
				} catch (JsonParseException e) {
					response = null;
				}
				
				// A reply that parses but reports no success leaves both the flag and the retry
				// counter unchanged.
				if(response != null && response.isSuccess()){
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putBoolean(INSTALLATION_SENT_KEY, true);
					editor.apply();
				}

				// Clearing the field means a later cancelPending does not try to cancel a request
				// that has already finished.
				InstallationStatManager.this.retainer = null;
			}
			
			@Override
			public void onRequestFailed(int statusCode) {
				// Reads the stored count again instead of the value captured when sending, e.g.
				// stored 2 becomes 3, and the next request reports 3.
				int numberOfRetries = PreferenceManager.getDefaultSharedPreferences(context).getInt(INSTALLATION_RETRIES_KEY, 0);
				numberOfRetries++;
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putInt(INSTALLATION_RETRIES_KEY, numberOfRetries);
				editor.apply();
				
				InstallationStatManager.this.retainer = null;
			}
		});
	}
	
	/**
	 * Create appropriate startup data for installation statistics.
	 */
	private void createStartupData(final Context context){
		// Divides by 1000 so the stored install time is in seconds, not milliseconds.
		long currentTime = System.currentTimeMillis() / 1000;
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(INSTALLATION_DATE_KEY, currentTime);
		// Resets the sent flag and the retry counter together with the new date, so a fresh
		// install record starts at zero retries.
		editor.putBoolean(INSTALLATION_SENT_KEY, false);
		editor.putInt(INSTALLATION_RETRIES_KEY, 0);
		editor.apply();
	}	
}
