/*
 * Keeps the Flurry rewarded-video settings in one lazily created instance, stored as strings in
 * the rewarded-video section of the inherited provider settings. Setters write string values and
 * getters read them back with optString. The overrides give the key lists and per-key checks used
 * to validate a config, and any failure is recorded on the ConfigValidationResult that is passed
 * in rather than thrown. FlurryAdapter reads its API key, ad space, test flag and video limits
 * from this instance.
 */
package com.supersonic.adapters.flurry;

import android.text.TextUtils;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class FlurryConfig extends AbstractAdapterConfig {
	// adapter data fields keys
	final static String KEY_AD_SPACE = "adSpace";
	/**
	 * KEY_AD_SPACE above is package-visible because FlurryAdapter passes it to
	 * validateOptionalKeys before showing a video.
	 */
	private final String KEY_API_KEY = "apiKey";
	private final String KEY_TEST_MODE = "testMode";
	
	// configurations
	private final String PROVIDER_NAME = "Flurry";
	/**
	 * Shared by every caller of getConfigObj, so a setter call changes the values the adapter
	 * reads.
	 */
	private static FlurryConfig mInstance;
	
	
	private FlurryConfig() { }
	
	/**
	 * get singleton instance 
	 */
	public static synchronized FlurryConfig getConfigObj() {
		// The method is synchronized, so two threads cannot each create an instance here.
		if (mInstance == null) {
			mInstance = new FlurryConfig();
		}
		
		return mInstance;
	}
	
	/***************************************************************************
	 * 					public methods - setters and getters					*
	 ***************************************************************************/
	
	/**
	 * get API key
	 */
	public String getApiKey() {
		return mProviderSettings.getRewardedVideoSettings().optString(KEY_API_KEY);
	}
	
	/**
	 * get ad space
	 */
	public String getAdSpace() {
		return mProviderSettings.getRewardedVideoSettings().optString(KEY_AD_SPACE);
	}
	
	/**
	 * get test mode flag for the application
	 */
	public boolean isEnabledTestMode() {
		String temp = mProviderSettings.getRewardedVideoSettings().optString(KEY_TEST_MODE);
		// An absent or empty value means false. Otherwise Boolean.valueOf returns true only for
		// "true", ignoring case, so a value such as "yes" gives false.
		return TextUtils.isEmpty(temp)? false : Boolean.valueOf(temp);
	}
	
	/**
	 * get max videos that will be present in a single user session
	 */
	int getMaxVideos() {
		return super.getMaxVideosToPresent();
	}
	
	/**
	 * get max videos that will be present in a single session and single ad request
	 */
	int getMaxAdsPerIteration() {
		return super.getMaxRVAdsPerIterationToPresent();
	}
	
	/**
	 * set api key
	 * @param apiKey
	 */
	public void setApiKey(String apiKey) {
		mProviderSettings.setRewardedVideoSettings(KEY_API_KEY, apiKey);
	}

	/**
	 * set ad space
	 * @param adSpace
	 */
	public void setAdSpace(String adSpace) {
		mProviderSettings.setRewardedVideoSettings(KEY_AD_SPACE, adSpace);
	}

	
	/**
	 * set test mode
	 * @param testMode
	 */
	public void setTestMode(boolean testMode) {
		// Stored as text so that isEnabledTestMode parses it back, for example true becomes "true"
		// and reads back as true.
		mProviderSettings.setRewardedVideoSettings(KEY_TEST_MODE, String.valueOf(testMode));
	}
	
	/***************************************************************************
	 * 						abstract methods implementation						*
	 ***************************************************************************/
	
	@Override
	protected String getProviderName() {
		return PROVIDER_NAME;
	}
	
	@Override
	protected ArrayList<String> initializeMandatoryFields() {
		ArrayList<String> mandatoryItems = new ArrayList<String>();
		mandatoryItems.add(KEY_API_KEY);
		mandatoryItems.add(KEY_AD_SPACE);
		// No branch in validateMandatoryField checks this key's value.
		mandatoryItems.add("requestUrl");
		
		return mandatoryItems;
	}
	
	@Override
	protected ArrayList<String> initializeOptionalFields() {
		ArrayList<String> optionalItems = new ArrayList<String>();
		optionalItems.add("maxAdsPerSession");
		// validateOptionalField has no branch for this key, so its value is not checked there.
		optionalItems.add("maxAdsPerIteration");
		optionalItems.add(KEY_TEST_MODE);
		
		return optionalItems;
	}
	
	@Override
	protected void validateOptionalField(JSONObject jsonObj, String optionalKey, ConfigValidationResult mValidationResult) {
		String value;
		
		try {
			if ("maxAdsPerSession".equals(optionalKey)) {
				// optInt gives 0 for a missing or non-numeric value, so validateMaxVideos receives
				// 0 rather than an exception.
				int tempInt = jsonObj.optInt(optionalKey);
				validateMaxVideos(tempInt, mValidationResult);
			}
			else if (KEY_TEST_MODE.equals(optionalKey)) {
				value = jsonObj.optString(optionalKey);
				validateTestMode(value, mValidationResult);
			}
			
		} catch (Throwable e) {
			// An exception from any check marks the config invalid with a generic invalid-value
			// error for this key instead of propagating.
			mValidationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(optionalKey, getProviderName(), null));
		}
	}
	
	@Override
	protected void validateMandatoryField(JSONObject jsonObj, String mandatoryKey, ConfigValidationResult mValidationResult) {
		String value;
		
		try {
			// Both checked mandatory keys are read as strings, and the API key and ad space must
			// be non-empty.
			value = jsonObj.optString(mandatoryKey);
			
			if (KEY_API_KEY.equals(mandatoryKey)) {
				validateApiKey(value, mValidationResult);
			}
			else if (KEY_AD_SPACE.equals(mandatoryKey)) {
				validateAdSpace(value, mValidationResult);
			}
			
		} catch (Throwable e) {
			mValidationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(mandatoryKey, getProviderName(), null));
		}
	}

	@Override
	protected void adapterPostValidation(JSONObject jsonObj, ConfigValidationResult mValidationResult) {
		// nothing to add
	}

	/***************************************************************************
	 * 				 			private methods									*
	 ***************************************************************************/

	private void validateTestMode(String value, ConfigValidationResult validator) {
		// The raw string is checked here, while isEnabledTestMode does its own parsing when the
		// value is read.
		validateBoolean(KEY_TEST_MODE, value, validator);
	}
	
	private void validateApiKey(String apiKey, ConfigValidationResult validator) {
		validateNonEmptyString(KEY_API_KEY, apiKey, validator);
	}
	
	private void validateAdSpace(String adSpace, ConfigValidationResult validator) {
		validateNonEmptyString(KEY_AD_SPACE, adSpace, validator);
	}
}
