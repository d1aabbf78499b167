/*
 * Keeps the local player's profile in the default SharedPreferences through static methods: two
 * VIP end dates (keys labelled MP and SP), player id, guest id, user name, email and a login
 * token. VIP end dates are stored as a compact integer day value and compared against today's
 * value. User name and email are also held in static fields that act as a read-through cache,
 * which the setters refresh and logout clears. setPlayerId drops the guest id, and isGuestUser
 * checks that guest id.
 */
package com.galrelio.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.util.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GalrelioPlayerManager {
    private static final String SAVED_MP_VIP_EXPIRE_DATE_KEY = "mpSavedLoginVipKey";
    private static final String SAVED_SP_VIP_EXPIRE_DATE_KEY = "spSavedVipKey";
    private static final String SAVED_USERNAME_KEY = "mpSavedUsernameKey";
    private static final String SAVED_EMAIL_KEY = "mpSavedEmailKey";
    private static final String SAVED_GUEST_ID_KEY = "mpSavedGuestIdKey";
    private static final String SAVED_PLAYER_ID_KEY = "mpSavedPlayerIdKey";
    private static final String SAVED_PLAYER_BOUGHT_HEART_KEY = "savedPlayerBoughtHeartKey";
    private static final String SAVED_LOGIN_TOKEN_KEY = "savedLoginTokenKey";

    /**
     * Days added to today when no end date is given or the given one cannot be parsed.
     */
    private static final int DEFAULT_VIP_PERIOD = 30;

    /**
     * In-memory copies of the stored name and email; null means they have not yet been read from
     * preferences.
     */
    private static String userName;
    private static String userEmail;

    /**
     * Expects endDate in yyyyMMdd form; null or any parse failure falls back to today plus
     * DEFAULT_VIP_PERIOD days. Only the day is kept, because getDateValue drops the time of day.
     * The new value overwrites any earlier MP end date.
     */
    public static void setMPVipWithEndDate(final String endDate, final Context context) {
        Calendar endVipDate = Calendar.getInstance();
        if (endDate == null) {
            endVipDate.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
        } else {
            try {
                endVipDate.setTime(new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault()).parse(endDate));
            } catch (Exception ex) {
                ex.printStackTrace();
                endVipDate = Calendar.getInstance();
                endVipDate.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
            }
        }
        int vipEndDateNum = getDateValue(endVipDate);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(SAVED_MP_VIP_EXPIRE_DATE_KEY, vipEndDateNum);
        edit.apply();
    }

    /**
     * Same rules as setMPVipWithEndDate, but for the SP end date key.
     */
    public static void setSPVipWithEndDate(final String endDate, final Context context) {
        Calendar endVipDate = Calendar.getInstance();
        if (endDate == null) {
            endVipDate.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
        } else {
            try {
                endVipDate.setTime(new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault()).parse(endDate));
            } catch (Exception ex) {
                ex.printStackTrace();
                endVipDate = Calendar.getInstance();
                endVipDate.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
            }
        }
        int vipEndDateNum = getDateValue(endVipDate);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(SAVED_SP_VIP_EXPIRE_DATE_KEY, vipEndDateNum);
        edit.apply();
    }

    public static void setMPVipExpired(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(SAVED_MP_VIP_EXPIRE_DATE_KEY);
        edit.apply();
    }

    public static void setSPVipExpired(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(SAVED_SP_VIP_EXPIRE_DATE_KEY);
        edit.apply();
    }

    /**
     * Removes each stored end date that is no longer in the future, so an expired or missing entry
     * leaves no key behind.
     */
    public static boolean isVip(final Context context) {
        if (!isVipInSP(context)) {
            setSPVipExpired(context);
        }

        if (!isVipInMP(context)) {
            setMPVipExpired(context);
        }

        return false;
    }

    /**
     * Clears the MP end date, ids, name, email, bought-heart flag and login token. It also nulls
     * the cached name and email, so the next getters reread preferences. The SP end date key is
     * not touched.
     */
    public static void logout(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(SAVED_MP_VIP_EXPIRE_DATE_KEY);
        edit.remove(SAVED_PLAYER_ID_KEY);
        edit.remove(SAVED_USERNAME_KEY);
        edit.remove(SAVED_EMAIL_KEY);
        edit.remove(SAVED_GUEST_ID_KEY);
        edit.remove(SAVED_PLAYER_BOUGHT_HEART_KEY);
        edit.remove(SAVED_LOGIN_TOKEN_KEY);
        edit.apply();

        userEmail = null;
        userName = null;
    }

    /**
     * A missing key reads as 0, which is below every real day value, so no entry means not VIP.
     * The comparison is strict, so on the stored end day itself the result is already false.
     */
    private static boolean isVipInSP(final Context context) {
        int todayDate = getDateValue(Calendar.getInstance());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int vipEndDate = sharedPreferences.getInt(SAVED_SP_VIP_EXPIRE_DATE_KEY, 0);
        return vipEndDate > todayDate;
    }

    /**
     * Same check as isVipInSP, on the MP key.
     */
    private static boolean isVipInMP(final Context context) {
        int todayDate = getDateValue(Calendar.getInstance());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int vipEndDate = sharedPreferences.getInt(SAVED_MP_VIP_EXPIRE_DATE_KEY, 0);
        return vipEndDate > todayDate;
    }

    /**
     * Encodes a day as year times 1000 plus day of year, so day 45 of year Y becomes Y*1000+45.
     * Day of year never exceeds 366, so comparing these integers orders days correctly across year
     * boundaries.
     */
    private static int getDateValue(final Calendar futureCalendar) {
        int dateValue = 0;
        dateValue += futureCalendar.get(Calendar.YEAR) * 1000;
        dateValue += futureCalendar.get(Calendar.DAY_OF_YEAR);
        return dateValue;
    }

    public static String getPlayerId(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SAVED_PLAYER_ID_KEY, null);
    }

    /**
     * Removing the guest id here makes isGuestUser return false once a player id is set.
     */
    public static void setPlayerId(final String playerId, final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(SAVED_PLAYER_ID_KEY, playerId);
        edit.remove(SAVED_GUEST_ID_KEY);
        edit.apply();
    }

    public static void setUserName(final String username, final Context context) {
        userName = username;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(SAVED_USERNAME_KEY, username);
        edit.apply();
    }

    /**
     * Falls back to a single space when nothing is stored and caches that too. Later calls return
     * the cached value without rereading until setUserName or logout replaces the field.
     */
    public static String getUserName(final Context context) {
        if (userName == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            userName = sharedPreferences.getString(SAVED_USERNAME_KEY, " ");
        }
        return userName;
    }

    public static void setUserEmail(final String email, final Context context) {
        userEmail = email;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(SAVED_EMAIL_KEY, email);
        edit.apply();
    }

    /**
     * Same caching and single-space default as getUserName.
     */
    public static String getUserEmail(final Context context) {
        if (userEmail == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            userEmail = sharedPreferences.getString(SAVED_EMAIL_KEY, " ");
        }
        return userEmail;
    }

    /**
     * A guestId of 0 cannot be told apart from no guest id, since getGuestId and isGuestUser treat
     * 0 as absent.
     */
    public static void setGuestId(final Context context, final long guestId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SAVED_GUEST_ID_KEY, guestId).apply();
    }

    /**
     * @return the saved guest id, or 0 if there is none
     */
    public static long getGuestId(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(SAVED_GUEST_ID_KEY, 0);
    }

    public static void removeGuestId(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(SAVED_GUEST_ID_KEY);
        edit.apply();
    }

    /**
     * @return condition of being a guest user or no
     */
    public static boolean isGuestUser(final Context context) {
        return getGuestId(context) != 0;
    }

    /**
     * The token goes through PreferencesUtil rather than the editor calls used elsewhere in this
     * class.
     */
    public static void setLoginToken(final Context context, final String token) {
        PreferencesUtil.savePreference(context, SAVED_LOGIN_TOKEN_KEY, token);
    }

    public static String getLoginToken(final Context context) {
        return PreferencesUtil.getStringPreference(context, SAVED_LOGIN_TOKEN_KEY, null);
    }

    public static void removeLoginToken(final Context context) {
        PreferencesUtil.removePreference(context, SAVED_LOGIN_TOKEN_KEY);
    }
}
