package com.lormeren.smartads.adremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.request.AdServiceRequest;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import org.json.JSONException;

/**
 * Remote configuration file manager. Used to load data from remote JSON file
 * containing Smart Ads settings.
 * 
 */
public class AdRemoteManager {

	// application context
	private Context appCtx;

	// country code string
	private String countryCode;

	// app version
	private String version;

	// base application string
	private String application;

	// listener
	private AdRemoteManagerListener listener;

	// initialized
	private boolean initialized = false;

	// tag of last JSON received
	private static final String SAVED_JSON_STRING_KEY = "ARSavedJsonStringKey";

	// object which loads remote config file
	private AdServiceRequest requestService;

	// object reference with config file data
	private BannerConfigurationData configurationData;

	// singleton
	private static final AdRemoteManager instance = new AdRemoteManager();

	/**
	 * Listener required to inform when remote configuration file was loaded.
	 * 
	 */
	public interface AdRemoteManagerListener {
		/**
		 * Called when remote configuration file has been loaded.
		 * 
		 * @param downloadOk
		 *            <code>true</code> if configuration data is available,
		 *            <code>false</code> otherwise.
		 */
		void onReceiveCallback(boolean downloadOk);
	}

	/**
	 * Private constructor.
	 */
	private AdRemoteManager() {
	}

	/**
	 * Singleton instance.
	 * 
	 * @return instance of this object.
	 */
	public static AdRemoteManager instance() {
		return instance;
	}

	/**
	 * Initialize the remote configuration file manager and start loading the
	 * remote configuration.
	 * 
	 * @param appCtx
	 *            Application context.
	 * @param gameName
	 *            Game name string.
	 * @param listener
	 *            {@link AdRemoteManagerListener} instance.
	 */
	public void init(Context appCtx, String gameName, AdRemoteManagerListener listener) {
		// The application context is kept instead of the passed one, so this long-lived singleton
		// does not hold an Activity.
		this.appCtx = appCtx.getApplicationContext();
		this.listener = listener;
		this.application = gameName;
		// The flag is set before the request is created because loadRemoteConfiguration does
		// nothing while it is false.
		this.initialized = true;

		// get current country code
		getCurrentCountryCode();

		// get current app version
		getAppVersion();

		// load
		configurationData = this.getLastReceivedBannerConfigurationData();

		// setting request service
		requestService = new AdServiceRequest();
		// Country and version must be fetched before these setters run, or null values are sent in
		// the request.
		requestService.setApplication(this.application);
		requestService.setCountryCode(this.countryCode);
		requestService.setVersion(this.version);
		loadRemoteConfiguration();
	}

	/**
	 * Return reference to {@link BannerConfigurationData} with retrieved data.
	 * 
	 * @return Instance of {@link BannerConfigurationData}.
	 */
	public BannerConfigurationData getConfigurationData() {
		return this.configurationData;
	}

	/**
	 * Load remote configuration file.
	 */
	private void loadRemoteConfiguration() {
		if (initialized) {
			// Callbacks run on whatever thread the request service uses; the listener is called
			// once per outcome.
			requestService.loadConfigurationData(new AdServiceRequest.AdServiceRequestListener() {
				@Override
				public void onComplete(String jsonString) {
					SmartAdsInformationHelper.instance().log(String.format("(%s) JSON received: ", AdRemoteManager.class.getName()));
					// parse the JSON string
					try {
						// If parsing fails, configurationData keeps its previous value, so the
						// listener may still report true based on the older cached data. Only a
						// reply that parses replaces the saved copy.
						configurationData = new BannerConfigurationData(jsonString);
						saveReceivedJsonString(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// informs listeners
					if (listener != null) {
						listener.onReceiveCallback(configurationData != null);
					}
				}

				@Override
				public void onError(String data) {
					SmartAdsInformationHelper.instance().log(String.format("(%s) error: %s", AdRemoteManager.class.getName(), data));
					if (listener != null) {
						// On a network error the cached configuration stays in place, yet the
						// listener is told false.
						listener.onReceiveCallback(false);
					}

				}
			});
		}
	}

	/**
	 * Save received JSON string.
	 * 
	 * <pre>
	 * <b>Note:</b> This is important, cause we need to remember last content saved.
	 * </pre>
	 * 
	 * @param jsonString
	 *            JSON content received.
	 */
	private void saveReceivedJsonString(String jsonString) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.appCtx).edit();
		editor.putString(SAVED_JSON_STRING_KEY, jsonString);
		// apply() writes asynchronously; the value is visible in memory at once.
		editor.apply();
	}

	/**
	 * Get the last JSON file received from the server.
	 * 
	 * @return Last JSON file received from the server.
	 */
	private BannerConfigurationData getLastReceivedBannerConfigurationData() {
		BannerConfigurationData confData = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);
		String lastReceivedJsonString = prefs.getString(SAVED_JSON_STRING_KEY, "");
		// An empty string means nothing has been saved yet, so parsing is skipped and null is
		// returned.
		if (lastReceivedJsonString.length() > 0) {
			try {
				confData = new BannerConfigurationData(lastReceivedJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return confData;
	}

	/**
	 * Setter country code.
	 */
	private void getCurrentCountryCode() {
		// The method name reads like a getter, but it only assigns the field.
		this.countryCode = SmartAdsInformationHelper.instance().getCountry();
	}

	/**
	 * Setter app version.
	 */
	private void getAppVersion() {
		// This needs appCtx, so it must run after init has stored the context.
		this.version = SmartAdsInformationHelper.instance().getAppVersion(appCtx);
	}

}
