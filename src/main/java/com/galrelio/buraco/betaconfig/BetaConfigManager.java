/*
 * Fetches a percentage from the beta-config URL, rolls a random number against it and stores the
 * enabled-or-not result in private preferences. It then reloads that result into a static flag and
 * starts or clears the local-notification cycle to match. A new call cancels any fetch still in
 * flight, so one request is outstanding at a time. Until a response with "percent" is handled,
 * isBetaConfigEnabled returns true.
 */
package com.galrelio.buraco.betaconfig;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lormeren.ln.LormerenLocalNotifications;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaConfigManager {

	private static final String MANAGER_BETA_CONFIG = "manager_beta_config";
	private static final String KEY_BETA_CONFIG = "com.galrelio.buraco.localnotifications.KEY_BETA_CONFIG";

	private static Fetcher rewardFetcher;
	private static boolean betaConfigEnabled = true;
	
	public static void fetchBetaConfig(final Context context) {
		
		// Cancel the previous fetch so an older response cannot overwrite a newer decision.
		if (rewardFetcher != null) {
			rewardFetcher.cancel();
		}
		
		rewardFetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
		rewardFetcher.fetch(BuracoUrlConstants.getBetaConfigUrl() + "?version=2.5.8", new RequestListener() {
			@Override
			public void onRequestResponse(final String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);

					if(jsonResponse.has("percent")) {
						double percent = jsonResponse.getDouble("percent");

						SharedPreferences prefs = context.getSharedPreferences(MANAGER_BETA_CONFIG, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// The roll is redone on every successful fetch, so the stored state can
						// change from one fetch to the next.
						editor.putBoolean(KEY_BETA_CONFIG, defineRandomState(percent));
						editor.apply();

						// Re-read preferences so the static flag matches what was just written
						// before choosing start or clear.
						BetaConfigManager.loadBetaConfig(context);
						if (isBetaConfigEnabled()) {
							LormerenLocalNotifications.startNewCycle(context);
						} else {
							LormerenLocalNotifications.clearCurrentCycle(context);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reached on both success and JSON errors, allowing the next call to start
				// cleanly.
				rewardFetcher = null;
			}
			
			@Override
			public void onRequestFailed(int code) {
				rewardFetcher = null;
			}
		});
	}

	/**
	 * nextDouble gives [0,1), scaled to [0,100); with percent 25 a roll of 24.9 enables and 25.1
	 * does not, so roughly a quarter of rolls enable. 100 or more always enables; 0 enables only
	 * on an exact 0 roll.
	 */
	private static boolean defineRandomState (double percent) {
		Random r = new Random();

		double dNumber = r.nextDouble();
		dNumber *= 100;

		return dNumber <= percent;
	}

	private static void loadBetaConfig(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MANAGER_BETA_CONFIG, Context.MODE_PRIVATE);
		// A missing key reads as enabled.
		betaConfigEnabled =	prefs.getBoolean(KEY_BETA_CONFIG, true);
	}

	public static boolean isBetaConfigEnabled() {
		return betaConfigEnabled;
	}
}
