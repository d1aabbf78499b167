package com.lormeren.googleanalytics;

import android.content.Context;

import com.lormeren.googleanalytics.helper.GoogleAnalyticsInformationHelper;
import com.lormeren.logger.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide wrapper with one tracker for general hits and an optional second tracker for
 * purchase hits. Tracker methods do nothing until track has been called.
 */
public class GoogleAnalytics {

	// +-------------------------------------------------------------------------+
	// | Members. |
	// +-------------------------------------------------------------------------+
	/* Instance */
	private static GoogleAnalytics instance;

	/* Internal */
	private Context appCtx;
	private Tracker tracker;

    /* In-App Purchases Use */
    private Tracker ecommerceTracker;
	private Logger logger;

	// +-------------------------------------------------------------------------+
	// | Public. |
	// +-------------------------------------------------------------------------+
	public static void createInstance(Context ctx) {

		// Calls after the first are ignored, so the context and logger from the first call stay in
		// use.
		if (instance == null) {
			Logger.create(ctx, GoogleAnalyticsInformationHelper.getLibName(),
					GoogleAnalyticsInformationHelper.getLibVersion(),
					"TC_GAN_001");

			instance = new GoogleAnalytics(ctx);
		}
	}

	/**
	 * @return {@link GoogleAnalytics} instance.
	 * @throws RuntimeException
	 *             when {@link GoogleAnalytics#createInstance(Context)} wasn't
	 *             called yet.
	 */
	public static GoogleAnalytics instance() {
		// Fails fast so that a missing createInstance call shows up at the first use.
		if (instance == null) {
			throw new RuntimeException(
					"You MUST call createInstance(Context) before using this API.");
		}

		return instance;
	}

	/**
	 * @see {@link GoogleAnalytics#createInstance(Context)}
	 */
	GoogleAnalytics(Context ctx) {
		// Keep context to use when necessary.
		appCtx = ctx.getApplicationContext();

		// Get Logger
		logger = Logger.getLogger(GoogleAnalyticsInformationHelper.getLibName());
	}

    /**
     * @param trackingId            the trackingId in Google Analytics for the current game.
     * @param dispatchInterval      the time interval in seconds that forces local hits to be sent to
     *                              Google Analytics.
     * @param enableUncaughtTracker true if you want to keep track of Exceptions that are not
     *                              caught during the application lifecycle. <br />
     */
    public void track(String trackingId, int dispatchInterval,
    		boolean enableUncaughtTracker) {
		track(trackingId, dispatchInterval, enableUncaughtTracker, false);
	}

	/**
	 * @param trackingId
	 *            the trackingId in Google Analytics for the current game.
	 * @param dispatchInterval
	 *            the time interval in seconds that forces local hits to be sent
	 *            to Google Analytics.
	 * @param enableUncaughtTracker
	 *            true if you want to keep track of Exceptions that are not
	 *            caught during the application lifecycle.
	 * @param enableGooglePlayServices
	 *            true to set the Google Analytics SDK logger to its most
	 *            verbose level.
	 */
	public void track(String trackingId, int dispatchInterval,
			boolean enableUncaughtTracker, boolean enableGooglePlayServices) {

        // Every call creates a new tracker and replaces the previous one. Calling track again
        // therefore drops the earlier tracking id.
        com.google.android.gms.analytics.GoogleAnalytics googleAnalyticsSDK =
                com.google.android.gms.analytics.GoogleAnalytics.getInstance(appCtx);

		Tracker previousTracker = tracker;
		tracker = googleAnalyticsSDK.newTracker(trackingId);

		// The exception handler is installed after the new tracker is assigned, so it reports
		// through this tracker. A handler installed by the previous tracker is removed first.
		if (enableUncaughtTracker) {
			if (previousTracker != null) {
				previousTracker.enableExceptionReporting(false);
			}
			enableUncaughtExceptionReporting();
		}

        // The dispatch period is set on the shared SDK instance, so it also changes the period
        // used by the ecommerce tracker.
        googleAnalyticsSDK.setLocalDispatchPeriod(dispatchInterval);

		HashMap<String, Object> papameters = new HashMap<String, Object>();

		papameters.put("trackingId", trackingId);
		papameters.put("dispatchInterval", dispatchInterval);
		logger.test(papameters, "TC_GAN_002", true);


		if (enableGooglePlayServices) {
			// Level 0 is the SDK's most verbose logger level, as the javadoc describes.
			googleAnalyticsSDK.getLogger().setLogLevel(0);
		}

		tracker.enableAdvertisingIdCollection(true);

	}

    public void eCommerceTrack(String trackingId, int dispatchInterval){
        eCommerceTrack( trackingId,  dispatchInterval, false);
    }

    public void eCommerceTrack(String trackingId, int dispatchInterval,
                        boolean enableGooglePlayServices) {

        com.google.android.gms.analytics.GoogleAnalytics googleAnalyticsSDK =
                com.google.android.gms.analytics.GoogleAnalytics.getInstance(appCtx);

        // This tracker receives only the purchase maps sent by sendEcommerceEvent.
        ecommerceTracker = googleAnalyticsSDK.newTracker(trackingId);

        googleAnalyticsSDK.setLocalDispatchPeriod(dispatchInterval);

        HashMap<String, Object> papameters = new HashMap<String, Object>();

        papameters.put("trackingId", trackingId);
        papameters.put("dispatchInterval", dispatchInterval);
        logger.test(papameters, "TC_GAN_002", true);

        if (enableGooglePlayServices) {
            googleAnalyticsSDK.getLogger().setLogLevel(0);
        }

        ecommerceTracker.enableAdvertisingIdCollection(true);
    }

	private void enableUncaughtExceptionReporting() {
		if (tracker != null) {
			tracker.enableExceptionReporting(true);

			// The tracker's reporter passes crashes on to the previous default handler, so
			// reporting is added on top of existing crash handling rather than replacing it.
		}
	}

	public void sendView(String tag) {
		// Screen views and events are dropped without error until track has set a tracker.
		if (tracker != null) {
			tracker.setScreenName(tag);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	/**
	 * 
	 * @param category
	 *            The event category.
	 * @param action
	 *            The event action.
	 * @param label
	 *            The event label.
	 * @param value
	 *            The event value, or null to send none.
	 */
	public void sendEvent(String category, String action, String label,
			Long value) {
		if (tracker != null) {

			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
					.setCategory(category).setAction(action).setLabel(label);

			if (value != null) {
				builder.setValue(value);
			}

			tracker.send(builder.build());
		}
	}

	/**
	 * @param category
	 *            The event category.
	 * @param action
	 *            The event action.
	 * @param label
	 *            The event label.
	 */
	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, null);
	}


	/**
	 * Null arguments are left out of the built map.
	 * 
	 * @param transactionId
	 *            The transaction ID.
	 * @param affiliation
	 *            The store or affiliation from which this transaction occurred.
	 * @param revenue
	 *            Specifies the total revenue or grand total associated with the
	 *            transaction (i.e., revenue plus tax plus shipping).
	 * @param tax
	 *            The tax associated with the transaction.
	 * @param shipping
	 *            Specifies the total shipping cost of the transaction.
	 * @param currencyCode
	 *            The currency code of the transaction.
	 * @return The map to be sent to {@link Tracker#send(Map)}.
	 */
	public Map<String, String> getTransactionMap(String transactionId,
			String affiliation, Double revenue, Double tax, Double shipping,
			String currencyCode) {
		HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();

		if (transactionId != null) {
			builder.setTransactionId(transactionId);
		}

		if (affiliation != null) {
			builder.setAffiliation(affiliation);
		}

		if (revenue != null) {
			builder.setRevenue(revenue);
		}

		if (tax != null) {
			builder.setTax(tax);
		}

		if (shipping != null) {
			builder.setShipping(shipping);
		}

		if (currencyCode != null) {
			builder.setCurrencyCode(currencyCode);
		}

		return builder.build();
	}

	/**
	 * Null arguments are left out of the built map.
	 * 
	 * @param transactionId
	 *            Transaction ID.
	 * @param name
	 *            The Product or Service Name.
	 * @param sku
	 *            The Product identifier (SKU).
	 * @param category
	 *            Product Category.
	 * @param price
	 *            Specifies the price for a single unit of the item.
	 * @param quantity
	 *            Specifies the number of product units sold.
	 * @param currencyCode
	 *            The currency code of the transaction.
	 * @return The map to be sent to {@link Tracker#send(Map)}.
	 */
	public Map<String, String> getTransactionItemMap(String transactionId,
			String name, String sku, String category, Double price,
			Long quantity, String currencyCode) {
		HitBuilders.ItemBuilder builder = new HitBuilders.ItemBuilder();

		if (transactionId != null) {
			builder.setTransactionId(transactionId);
		}

		if (name != null) {
			builder.setName(name);
		}

		if (sku != null) {
			builder.setSku(sku);
		}

		if (category != null) {
			builder.setCategory(category);
		}

		if (price != null) {
			builder.setPrice(price);
		}

		if (quantity != null) {
			builder.setQuantity(quantity);
		}

		if (currencyCode != null) {
			builder.setCurrencyCode(currencyCode);
		}

		return builder.build();
	}

	public void sendEcommerceEvent(Map<String, String> transaction,
			Map<String, String> transactionItem) {

		// Each tracker is checked separately, so a purchase reaches either tracker, both, or
		// neither. The transaction is sent before its item.
		if (tracker != null) {
			tracker.send(transaction);
			tracker.send(transactionItem);
		}

        if (ecommerceTracker != null) {
            ecommerceTracker.send(transaction);
            ecommerceTracker.send(transactionItem);
        }
	}

}
