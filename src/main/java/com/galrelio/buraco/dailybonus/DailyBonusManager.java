/*
 * Decides when a player is due the daily bonus by comparing server time with a cached "next
 * eligible" timestamp. setPlayerId must be called before verifyDailyBonus, which requests the
 * current server time. The response goes to checkDailyBonus: once the server time passes the
 * cached moment, the listener is asked to grant the bonus, and the next midnight is cached only if
 * it confirms. The cached value is also exchanged through the Spiad mechanism, sent by
 * spiadRequestingData and overwritten by onSpiadDataResponse. The askingForTime flag, guarded by
 * the instance lock, keeps a single time request in flight.
 */
package com.galrelio.buraco.dailybonus;

import android.content.Context;

import com.lormeren.spiad.SpiadCacheManager;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.spiad.SpiadObject;
import com.lormeren.spiad.SpiadResponseReceiver;
import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.lormeren.util.Logger;
import com.galrelio.buraco.BuracoUrlConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonusManager implements SpiadResponseReceiver {
	
	private static final String PLAYER_ID = "player_id";
	
	private static final String LAST_GIVEN_DAILY_BONUS = "last_given_daily_bonus";
	private static final String DAILY_BONUS_PREFS = "DAILY_BONUS_PREFS";
	/**
	 * Singleton made by createInstance; instance() returns null until then.
	 */
	private static DailyBonusManager instance; 
	
	private Context appContext;
	private Fetcher fetcher;
	private DailyBonusReceiver listener;
	private SpiadCacheManager cacheManager;
	/**
	 * Read and written only under the manager's lock.
	 */
	private boolean askingForTime = false;

	public static void createInstance(Context ctx) {
		if(instance == null) {
			instance = new DailyBonusManager(ctx);
		}
	}

	public static DailyBonusManager instance() {
		return instance;
	}

	private DailyBonusManager(Context ctx) {
		appContext = ctx.getApplicationContext();
		SpiadManager.createInstance(ctx);
		SpiadManager.instance().registerSpiadReceiver(this);

		// Holds the cached date string, keyed by the statement setPlayerId sets.
		cacheManager = new SpiadCacheManager(ctx, "DailyBonusCache");
	}
	
	public void setPlayerId(String playerId) {
		cacheManager.setCurrentStatement(playerId);
	}
	
	public void setListener(DailyBonusReceiver listener) {
		this.listener = listener;
	}
	
	public void verifyDailyBonus() {
		// Without a player set there is no cache to compare against, so nothing is requested.
		if (cacheManager.getCurrentStatement() != null){
			askForTime();
		} else{
			Logger.log(this.getClass(), "verifyDailyBonus playerId == null");
		}
	}
	
	public void clear() {
		if (fetcher != null) {
			fetcher.cancel();
			fetcher = null;
		}
		cacheManager.clear();
	}
	
	private void askForTime() {
		
		synchronized (this) {
			// A call made while a time request is pending returns here and relies on that
			// request's result.
			if (askingForTime) {
				return;
			}
			
			askingForTime = true;
		}
		Logger.log(this.getClass(), "askForTime");
		
		if (fetcher != null) {
			fetcher.cancel();
		}
		
		fetcher = new Fetcher();
		fetcher.fetch(BuracoUrlConstants.getCurrentTimeUrl(), new RequestListener() {
			@Override
			public void onRequestResponse(String response) {
				Logger.log(this.getClass(), "askForTime onRequestResponde: %s", response);
				// These blocks lock the manager, not the anonymous listener, so they share the
				// manager's lock with askForTime.
				synchronized (DailyBonusManager.this) {
					checkDailyBonus(response);
					askingForTime = false;
				}
				fetcher = null;
			}
			
			@Override
			public void onRequestFailed(int arg) {
				Logger.log(this.getClass(), "askForTime onRequestFailed");
				synchronized (DailyBonusManager.this) {
					askingForTime = false;
				}
				fetcher = null;
			}
		});
	}
	
	private void checkDailyBonus(String response) {
		Date date = null;
		try {
			JSONObject obj = new JSONObject(response);
			// The server sends seconds; Date wants milliseconds, so 90 becomes 90000.
			date = new Date(obj.getLong("currentTime") * 1000L);
			Logger.log(this.getClass(), "checkDailyBonus currentTime: %s", date.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// First run with no cached value just schedules tomorrow and grants nothing.
		if (cacheManager.getCacheData() != null) {
			Logger.log(this.getClass(), "checkDailyBonus date != null: " + (date != null));
			if (date != null && isTodayAfterLastGivenDailyBonus(date)) {
				// The listener returns true to confirm it granted the bonus; otherwise the cached
				// date stays and the player remains due on the next check.
				if (listener != null && listener.onDailyBonusReceived()) {
					setNextDailyBonusTomorrow(date);
				}
			}
		} else {
			Logger.log(this.getClass(), "checkDailyBonus lastGiven == null, initializing for daily bonus tomorrow.");
			// Without a server time there is nothing to schedule from
			if (date != null) {
				setNextDailyBonusTomorrow(date);
			}
		}
	}
	
	private void setNextDailyBonusTomorrow(Date serverTimestamp) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
		Logger.log(this.getClass(), "setNextDailyBonusTomorrow(%s)", sdf.format(serverTimestamp));
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(serverTimestamp);
		// Truncate to midnight in the default time zone, then add a day: 23:30 and 00:10 on the
		// same day both yield 00:00:00 of the next day. Milliseconds are left unchanged, but the
		// stored format drops them.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		
		Date nextDay = cal.getTime();
		cacheManager.saveCacheData(sdf.format(nextDay));

		Logger.log(this.getClass(), "setNextDailyBonusTomorrow nextDay: %s", cacheManager.getCacheData());
	}
	
	private boolean isTodayAfterLastGivenDailyBonus(Date date) {
		Logger.log(this.getClass(), "isTodayAfterLastGivenDailyBonus");
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
			
			String strLastGiven = cacheManager.getCacheData();
			Date lastGivenDate = sdf.parse(strLastGiven);
			Logger.log(this.getClass(), "isTodayAfterLastGivenDailyBonus lastGiven: %s, current: %s", sdf.format(lastGivenDate), sdf.format(date));
			// Strictly later: a server time exactly at the cached midnight is not yet due.
			return date.getTime() > lastGivenDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable cached value is replaced with the next midnight, and false is
			// returned, so no bonus is given on this check.
			setNextDailyBonusTomorrow(date);
		}
		return false;
	}

	@Override
	public void onSpiadDataResponse(SpiadObject spiadObject, String currentLocalVersion) {
		// A missing local version counts as 0.
		int localVersion = currentLocalVersion != null ? Integer.valueOf(currentLocalVersion) : 0;
		
		Logger.log(this.getClass(), "onSpiadDataResponse: %s, currentLocalVersion: ", spiadObject, currentLocalVersion);
		
		// Remote data is ignored only when exactly one version ahead of local: with local 3,
		// remote 4 is left alone, while remote 3 or 7 overwrites the cache.
		if (spiadObject.getVersion() != localVersion + 1) {
			Logger.log(this.getClass(), "SPIAD version %d is different from localVersion %d", spiadObject.getVersion(), localVersion);
			synchronized (this) {
				try {
					JSONObject data = new JSONObject(spiadObject.getData());
					cacheManager.saveCacheData(data.getString(LAST_GIVEN_DAILY_BONUS));
					Logger.log(this.getClass(), "Updating LAST GIVEN DAILY BONUS date: %s", cacheManager.getCacheData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Logger.log(this.getClass(), "SPIAD version %d is OK with local version %d", spiadObject.getVersion(), localVersion);
		}
	}

	@Override
	public void onSpiadRequestFailed() {
	}

	@Override
	public JSONObject spiadRequestingData() {
		JSONObject data = new JSONObject();
		try {
			data.put(LAST_GIVEN_DAILY_BONUS, cacheManager.getCacheData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}
}
