/*
 * On each start, reports a screen view named by getLocalClassName and logs that name through the
 * library Logger's test call.
 */
package com.lormeren.googleanalytics;

import android.app.Activity;

import com.lormeren.googleanalytics.helper.GoogleAnalyticsInformationHelper;
import com.lormeren.logger.Logger;

import java.util.HashMap;

public class GoogleAnalyticsTrackedActivity extends Activity {

	@Override
	protected void onStart() {

		super.onStart();

		// Throws unless GoogleAnalytics.createInstance ran earlier.
		GoogleAnalytics.instance().sendView(getLocalClassName());

		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("screenName", getLocalClassName());

		Logger.getLogger(GoogleAnalyticsInformationHelper.getLibName()).test(
				parameters, "TC_GAN_003", true);
	}
}
