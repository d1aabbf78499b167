/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 * AbstractAdapterConfig: an adapter's settings (a JSON object) and their checks: mandatory keys
 * must be set, then each key goes to the adapter's own validate methods.
 */
package com.supersonic.mediationsdk.config;

import com.supersonic.mediationsdk.model.ProviderSettings;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractAdapterConfig {
    private static final String KEY_MAX_ADS_PER_SESSION = "maxAdsPerSession";
    private static final String KEY_MAX_ADS_PER_ITERATION = "maxAdsPerIteration";

    protected ProviderSettings mProviderSettings = new ProviderSettings();

    protected abstract String getProviderName();

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract void validateOptionalField(JSONObject jsonObj, String optionalKey, ConfigValidationResult result);

    protected abstract void validateMandatoryField(JSONObject jsonObj, String mandatoryKey, ConfigValidationResult result);

    protected abstract void adapterPostValidation(JSONObject jsonObj, ConfigValidationResult result);

    public ConfigValidationResult isRVConfigValid() {
        ConfigValidationResult result = new ConfigValidationResult();
        JSONObject settings = mProviderSettings.getRewardedVideoSettings();
        for (String key : initializeMandatoryFields()) {
            if (!result.isValid()) {
                return result;
            }
            if (!settings.has(key)) {
                result.setInvalid(ErrorBuilder.buildKeyNotSetError(key, getProviderName(), null));
            } else {
                validateMandatoryField(settings, key, result);
            }
        }
        for (String key : initializeOptionalFields()) {
            if (!result.isValid()) {
                return result;
            }
            if (settings.has(key)) {
                validateOptionalField(settings, key, result);
            }
        }
        if (result.isValid()) {
            adapterPostValidation(settings, result);
        }
        return result;
    }

    public ConfigValidationResult validateOptionalKeys(ArrayList<String> keys) {
        ConfigValidationResult result = new ConfigValidationResult();
        JSONObject settings = mProviderSettings.getRewardedVideoSettings();
        for (String key : keys) {
            if (!result.isValid()) {
                break;
            }
            validateOptionalField(settings, key, result);
        }
        return result;
    }

    /** Without a "maxAdsPerSession" setting there is no cap. */
    protected int getMaxVideosToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt(KEY_MAX_ADS_PER_SESSION, Integer.MAX_VALUE);
    }

    /** Without a "maxAdsPerIteration" setting there is no cap. */
    protected int getMaxRVAdsPerIterationToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt(KEY_MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }

    protected void validateMaxVideos(int maxVideos, ConfigValidationResult result) {
        if (maxVideos <= 0) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(KEY_MAX_ADS_PER_SESSION, getProviderName(), "maxVideos value should be any integer >= 1"));
        }
    }

    protected void validateBoolean(String key, String value, ConfigValidationResult result) {
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "value should be 'true'/'false'"));
        }
    }

    protected void validateNonEmptyString(String key, String value, ConfigValidationResult result) {
        if (value == null || value.length() == 0) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "value is empty"));
        }
    }
}
