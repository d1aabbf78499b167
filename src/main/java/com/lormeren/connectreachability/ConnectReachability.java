/*
 * Reports whether the device has an active network, and whether that network is mobile or some
 * other type, by asking the platform ConnectivityManager. createInstance must run once before
 * instance(). It first sets up the library's Logger and then builds the single object that both
 * query methods work on.
 */
package com.lormeren.connectreachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.connectreachability.helper.ConnectReachabilityInformationHelper;
import com.lormeren.logger.Logger;

/**
 * API for checking connectivity type and availability.
 * 
 *
 */
public class ConnectReachability {

	public static final int MOBILE_NETWORK = 1;
	public static final int WIFI_NETWORK = 2;
	public static final int NO_NETWORK = -1;

	// ------------ Singleton methods ---------------
	private static ConnectReachability instance = null;

	/**
	 * Only the first call has any effect, so later calls keep the existing object even when they
	 * pass another context. Logger.create must run before the constructor, because the constructor
	 * looks the logger up by the library name.
	 */
	public static void createInstance(Context ctx) {
		if (instance == null) {
			ConnectReachabilityInformationHelper libInfoHelper = ConnectReachabilityInformationHelper.instance();
			Logger.create(ctx, libInfoHelper.getLibName(), libInfoHelper.getLibVersion());
			instance = new ConnectReachability(ctx);
		}
	}

	public static ConnectReachability instance() {
		if (instance == null) {
			throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
		}
		return instance;
	}

	// ---------- Class Attributes ---------------
	private Context appCtx;
	private Logger logger;
	private ConnectivityManager manager;

	// ---------- Constructors -----------------

	ConnectReachability(Context ctx) {
		// The singleton stores the application context rather than the one passed in, so an
		// Activity handed to createInstance is not retained.
		this.appCtx = ctx.getApplicationContext();
		this.logger = Logger.getLogger(ConnectReachabilityInformationHelper.instance().getLibName());
		this.manager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Gets a boolean value indicating whether there is a connection to the
	 * internet available.
	 * 
	 * @return
	 */
	public boolean isConnected() {
		NetworkInfo info = this.manager.getActiveNetworkInfo();
		// When there is no active network the call returns null, which counts as not connected; a
		// network that is still connecting counts as connected.
		boolean isConnected = ((info != null) && info.isConnectedOrConnecting());

		logger.debug(String.format("(%s) is connected: " + isConnected, getClass().getName()));

		return isConnected;
	}

	/**
	 * Gets the integer value that describes the connection type to the internet
	 * (see #WIFI_NETWORK, #MOBILE_NETWORK and #NO_NETWORK).
	 * 
	 * @return
	 */
	public int getConnectionType() {
		ConnectivityManager manager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		boolean isConnected = ((info != null) && info.isConnectedOrConnecting());

		if (isConnected) {
			// Any connected type other than TYPE_MOBILE, such as ethernet, is reported as
			// WIFI_NETWORK.
			return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE_NETWORK : WIFI_NETWORK;
		} else {
			return NO_NETWORK;
		}
	}
}
