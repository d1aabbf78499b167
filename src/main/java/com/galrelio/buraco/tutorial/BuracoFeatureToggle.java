/*
 * Stores one-time "must show" flags for the tutorial, the coins coach marks and the invite-friend
 * feedback in the default shared preferences. Each check reads its flag, and the flag defaults to
 * true, so the item shows until its register method stores false. Coach marks keep separate flags
 * for single player and for every other match type. Writes use apply(), so a check made right
 * after a register call already sees false, even before the disk write finishes.
 */
package com.galrelio.buraco.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrelio.buraco.reward.model.RewardItem;

public class BuracoFeatureToggle {
	
	private static final String TUTORIAL_MUST_SHOW_KEY = "mustShowTutorialKey";
	private static final String COACH_MARK_SP_MUST_SHOW_KEY = "mustShowCoachMarkCoinsSPKey";
	private static final String COACH_MARK_MP_MUST_SHOW_KEY = "mustShowCoachMarkCoinsMPKey";
	private static final String INVITE_FRIEND_FEEDBACK_MUST_SHOW_KEY = "mustShowInviteFriendFeedbackKey";
	
	public static boolean mustShowTutorial(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TUTORIAL_MUST_SHOW_KEY, true);
	}
	
	public static void registerTutorialShown(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(TUTORIAL_MUST_SHOW_KEY , false);
		editor.apply();
	}
	
	/**
	 * Only SINGLE_PLAYER reads the single-player key; any other value, including null, reads the
	 * multiplayer key.
	 */
	public static boolean mustShowCoachMark(Context context, RewardItem.MatchType matchType) {
		if (matchType == RewardItem.MatchType.SINGLE_PLAYER) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(COACH_MARK_SP_MUST_SHOW_KEY, true);
		}
		
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(COACH_MARK_MP_MUST_SHOW_KEY, true);
	}
	
	/**
	 * Picks the key the same way as mustShowCoachMark, so registering one match type leaves the
	 * other still showing.
	 */
	public static void registerCouchMarkShown(Context context, RewardItem.MatchType matchType) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		if (matchType == RewardItem.MatchType.SINGLE_PLAYER) {
			editor.putBoolean(COACH_MARK_SP_MUST_SHOW_KEY , false);
		} else {
			editor.putBoolean(COACH_MARK_MP_MUST_SHOW_KEY , false);
		}
		
		editor.apply();
	}

	public static boolean mustShowInviteFriendFeedback(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INVITE_FRIEND_FEEDBACK_MUST_SHOW_KEY, true);
	}

	public static void registerInviteFriendFeedbackShown(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(INVITE_FRIEND_FEEDBACK_MUST_SHOW_KEY , false);
		editor.apply();
	}
	
}
