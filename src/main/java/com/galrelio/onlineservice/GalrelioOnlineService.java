/*
 * Reports how many players are online by fetching the count from a server, or by guessing from the
 * local hour when no server count is available. The single enum instance holds the last count as a
 * string, the time of the last answered fetch, at most one pending Fetcher and one callback.
 * updateTotalOnline starts a throttled fetch. Its response either stores the server count and
 * notifies the registered callback, or fills in the guess. getTotalOnlineWithCallBack and
 * getTotalOnline read that shared state.
 */
package com.galrelio.onlineservice;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;

import java.util.Calendar;
import java.util.Random;

public enum GalrelioOnlineService {
	INSTANCE;

	private static final long CACHE_EXPIRATION_TIME_IN_MS = 60 * 1000; // 1 minute

	private static Random random = new Random();
	private static Gson gson = new Gson();

	private static final int NUM_PLAYERS_HOUR_18_22 = 6000;
	private static final int NUM_PLAYERS_HOUR_22_0 = 4000;
	private static final int NUM_PLAYERS_HOUR_14_18 = 3000;
	private static final int NUM_PLAYERS_HOUR_10_14 = 1500;
	private static final int NUM_PLAYERS_HOUR_7_10 = 1000;
	private static final int NUM_PLAYERS_HOUR_2_7 = 500;
	private static final int NUM_PLAYERS_HOUR_0_2 = NUM_PLAYERS_HOUR_2_7 * 2;

	private IGalrelioOnlineCallBack callBack;
	private Fetcher fetcher;

	private String totalOnline = null;

	private boolean hasUpdatedOnline = false;
	private boolean hasEstimatedNumber = false;

	private long lastTimeUpdated = 0;

	/**
	 * Its body runs at most once per process, since hasEstimatedNumber is never reset, and if it
	 * runs after a server answer it overwrites that count. By hour: 0-1 gives 1000, 2-6 gives 500,
	 * 7-9 gives 1000, 10-13 gives 1500, 14-17 gives 3000, 18-21 gives 6000 and 22-23 gives 4000.
	 * It then adds 0 to 999, so at hour 15 the result lies in 3000..3999.
	 */
	private void estimateTotalPlayersOnline() {
		if (!hasEstimatedNumber) {
			hasEstimatedNumber = true;

			int numApproximated;

			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			if (hour >= 2) {
				if (hour < 7) {
					numApproximated = NUM_PLAYERS_HOUR_2_7;
				} else if (hour < 10) {
					numApproximated = NUM_PLAYERS_HOUR_7_10;
				} else {
					if (hour < 14) {
						numApproximated = NUM_PLAYERS_HOUR_10_14;
					} else if (hour < 18) {
						numApproximated = NUM_PLAYERS_HOUR_14_18;
					} else if (hour < 22) {
						numApproximated = NUM_PLAYERS_HOUR_18_22;
					} else {
						numApproximated = NUM_PLAYERS_HOUR_22_0;
					}
				}
			} else {
				numApproximated = NUM_PLAYERS_HOUR_0_2;
			}

			// variates the approximation a little
			numApproximated += random.nextInt(1000);

			totalOnline = "" + numApproximated;
		}
	}

	/**
	 * lastTimeUpdated starts at 0, so the first call always fetches.
	 */
	public void updateTotalOnline() {
		// Throttles refetches. lastTimeUpdated is set only when a response arrives, so after
		// onRequestFailed the next call fetches again straight away.
		if ((System.currentTimeMillis() - lastTimeUpdated) < CACHE_EXPIRATION_TIME_IN_MS) {
			return;
		}

		// Cancels and forgets any earlier request, so the field only ever holds the newest
		// Fetcher.
		cancelPending();
		fetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
		fetcher.fetch(BuracoUrlConstants.getGalrelioTotalOnlineUrl(), new RequestListener() {
			@Override
			public void onRequestResponse(String response) {
				GalrelioTotalOnlineResponse jTotalOnline = null;
				try {
					jTotalOnline = gson.fromJson(response, GalrelioTotalOnlineResponse.class);
				} catch (JsonParseException e) {
					jTotalOnline = null;
				}
				// A non-success, empty or unparsable body falls back to the estimate, and the
				// registered callBack is not called on that path.
				if (jTotalOnline != null && jTotalOnline.isSuccess()) {
					totalOnline = "" + jTotalOnline.getTotalPlayers();

					hasUpdatedOnline = true;

					if (callBack != null) {
						callBack.onReceiveTotalOnline(totalOnline);
					}
				} else {
					estimateTotalPlayersOnline();
				}

				lastTimeUpdated = System.currentTimeMillis();
				fetcher = null;
			}

			@Override
			public void onRequestFailed(int httpStatusCode) {
				estimateTotalPlayersOnline();
				fetcher = null;
			}
		});
	}

	public void cancelPending() {
		if (fetcher != null) {
			fetcher.cancel();
			fetcher = null;
		}
	}

	/**
	 * If a server count is already known, this answers at once, clears the stored callback so
	 * later refreshes notify no one, and then refreshes. Otherwise it keeps this callback,
	 * replacing any earlier one, and calls it on the next successful response.
	 */
	public void getTotalOnlineWithCallBack(final IGalrelioOnlineCallBack callBack) {
		if (hasUpdatedOnline) {
			this.callBack = null;
			callBack.onReceiveTotalOnline(totalOnline);
			updateTotalOnline();
		} else {
			this.callBack = callBack;
			updateTotalOnline();
		}
	}

	/**
	 * Never returns null, because with no count yet the estimate fills one in.
	 */
	public String getTotalOnline() {
		if (totalOnline == null) {
			estimateTotalPlayersOnline();
		}
		return totalOnline;
	}
}
