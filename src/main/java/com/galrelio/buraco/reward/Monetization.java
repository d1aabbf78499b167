/*
 * Holds the reward and cost amounts the game pays out or charges: daily bonus, rewarded video,
 * match win, loss and tie rewards, and match entry cost, each for single player and multiplayer.
 * One shared instance first loads the values cached in private preferences, then asks the reward
 * server for fresh ones. A good response is written to preferences and read back into the fields;
 * a failed or unparsable one leaves the cached values in use. The match getters fall back to
 * built-in defaults when a stored value is not positive.
 */
package com.galrelio.buraco.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.spiad.http.Fetcher;
import com.lormeren.spiad.http.RequestListener;
import com.lormeren.util.Logger;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.reward.model.RewardItem;

import org.json.JSONException;

public class Monetization {

	/**
	 * Read only by the initial charge getters; this class never writes these keys.
	 */
	private static final String KEY_DEFAULT_RUBIES = "default_rubies";
	private static final String KEY_DEFAULT_COINS = "default_coins";

	/**
	 * Each VALUE_ constant is the fallback for its KEY_ preference when that key has never been
	 * stored; the match reward and spend ones are also used when the stored value is zero or
	 * negative.
	 */
	public static final int VALUE_DEFAULT_DAILY_BONUS = 60;
	private static final String KEY_DEFAULT_DAILY_BONUS = "default_daily_bonus";
	public static final int VALUE_DEFAULT_SEE_VIDEO_REWARD = 20;
	private static final String KEY_DEFAULT_SEE_VIDEO_REWARD = "default_see_video_reward";
	public static final int VALUE_DEFAULT_HEARTS_TO_RUBIES_BONUS_REWARD = 20;
	private static final String KEY_DEFAULT_HEARTS_TO_RUBIES_BONUS_REWARD = "default_hearts_to_rubies_bonus_reward";
	public static final int VALUE_DEFAULT_ONE_HEART_VALUE_WITH_COINS = 50;
	private static final String KEY_DEFAULT_ONE_HEART_VALUE_WITH_COINS = "default_one_heart_value_with_coins";

	/**
	 * SP and MP pairs hold separate amounts for single player and multiplayer matches, picked by
	 * the getters below from the SINGLE_PLAYER or MULTI_PLAYER match type.
	 */
	public static final int VALUE_DEFAULT_VICTORY_REWARD_SP = 30;
	public static final int VALUE_DEFAULT_DEFEAT_REWARD_SP = 5;
	public static final int VALUE_DEFAULT_TIED_MATCH_REWARD_SP = 10;
	public static final int VALUE_DEFAULT_VICTORY_REWARD_MP = 80;
	public static final int VALUE_DEFAULT_DEFEAT_REWARD_MP = 10;
	public static final int VALUE_DEFAULT_TIED_MATCH_REWARD_MP = 20;

	private static final String KEY_DEFAULT_VICTORY_REWARD_SP = "default_victory_reward_sp";
	private static final String KEY_DEFAULT_DEFEAT_REWARD_SP = "default_defeat_reward_sp";
	private static final String KEY_DEFAULT_TIED_MATCH_REWARD_SP = "default_tied_match_reward_sp";
	private static final String KEY_DEFAULT_VICTORY_REWARD_MP = "default_victory_reward_mp";
	private static final String KEY_DEFAULT_DEFEAT_REWARD_MP = "default_defeat_reward_mp";
	private static final String KEY_DEFAULT_TIED_MATCH_REWARD_MP = "default_tied_match_reward_mp";
	public static final int VALUE_DEFAULT_MATCH_SPEND_SP = 30;
	public static final int VALUE_DEFAULT_MATCH_SPEND_MP = 50;
	private static final String KEY_DEFAULT_MATCH_SPEND_SP = "default_match_spend_sp";
	private static final String KEY_DEFAULT_MATCH_SPEND_MP = "default_match_spend_mp";

	private static final String MONETIZATION_PREFS_KEY = "monetization_prefs_key";

	private static Monetization instance;
	private Context appContext;
	private int dailyBonusValue;
	private int rewardedVideoValue;
	private int heartsToRubiesBonusRewardValue;
	private int oneRubyValueWithCoins;
	private int victoryRewardValueSp;
	private int defeatRewardValueSp;
	private int tiedMatchRewardValueSp;
	private int victoryRewardValueMp;
	private int defeatRewardValueMp;
	private int tiedMatchRewardValueMp;
	private int matchSpendValueSp;
	private int matchSpendValueMp;

	/**
	 * Becomes true only after a server response has been parsed and stored; while false, every
	 * getInstance call starts a new fetch.
	 */
	private boolean hasUpdatedData = false;
	/**
	 * Non-null while a request is in flight; both callbacks set it back to null.
	 */
	private Fetcher rewardFetcher;

	/**
	 * The context is used only when the instance is first created; later calls ignore it. On that
	 * first call the constructor has just started a fetch, and the check below starts another,
	 * cancelling the first.
	 */
	public static Monetization getInstance(Context context) {
		if (instance == null) {
			instance = new Monetization(context);
		}

		if (!instance.hasUpdatedData) {
			instance.loadMonetizationDataFromServer();
		}
		return instance;
	}

	/**
	 * Holds the application context so the singleton does not keep an Activity alive, and loads
	 * the cached values before fetching so the getters have numbers while the request is pending.
	 */
	private Monetization(Context context) {
		appContext = context.getApplicationContext();
		loadMonetizationValues();
		loadMonetizationDataFromServer();
	}

	/**
	 * Fills every field from preferences, using each VALUE_ constant when its key is missing, as
	 * on first launch. Runs at construction and again after each saved server response.
	 */
	private void loadMonetizationValues() {
		Logger.log(getClass(), "loadMonetizationValues");
		SharedPreferences preferences = appContext.getSharedPreferences(MONETIZATION_PREFS_KEY, Context.MODE_PRIVATE);
		dailyBonusValue = preferences.getInt(KEY_DEFAULT_DAILY_BONUS, VALUE_DEFAULT_DAILY_BONUS);
		rewardedVideoValue = preferences.getInt(KEY_DEFAULT_SEE_VIDEO_REWARD, VALUE_DEFAULT_SEE_VIDEO_REWARD);
		heartsToRubiesBonusRewardValue = preferences.getInt(KEY_DEFAULT_HEARTS_TO_RUBIES_BONUS_REWARD,
				VALUE_DEFAULT_HEARTS_TO_RUBIES_BONUS_REWARD);
		oneRubyValueWithCoins = preferences.getInt(KEY_DEFAULT_ONE_HEART_VALUE_WITH_COINS,
				VALUE_DEFAULT_ONE_HEART_VALUE_WITH_COINS);

		victoryRewardValueSp = preferences.getInt(KEY_DEFAULT_VICTORY_REWARD_SP, VALUE_DEFAULT_VICTORY_REWARD_SP);
		defeatRewardValueSp = preferences.getInt(KEY_DEFAULT_DEFEAT_REWARD_SP, VALUE_DEFAULT_DEFEAT_REWARD_SP);
		tiedMatchRewardValueSp = preferences.getInt(KEY_DEFAULT_TIED_MATCH_REWARD_SP,
				VALUE_DEFAULT_TIED_MATCH_REWARD_SP);
		victoryRewardValueMp = preferences.getInt(KEY_DEFAULT_VICTORY_REWARD_MP, VALUE_DEFAULT_VICTORY_REWARD_MP);
		defeatRewardValueMp = preferences.getInt(KEY_DEFAULT_DEFEAT_REWARD_MP, VALUE_DEFAULT_DEFEAT_REWARD_MP);
		tiedMatchRewardValueMp = preferences.getInt(KEY_DEFAULT_TIED_MATCH_REWARD_MP,
				VALUE_DEFAULT_TIED_MATCH_REWARD_MP);
		matchSpendValueSp = preferences.getInt(KEY_DEFAULT_MATCH_SPEND_SP, VALUE_DEFAULT_MATCH_SPEND_SP);
		matchSpendValueMp = preferences.getInt(KEY_DEFAULT_MATCH_SPEND_MP, VALUE_DEFAULT_MATCH_SPEND_MP);

		Logger.log(getClass(), "Loading saved monetization values");
		Logger.log(getClass(), "Daily Bonus value: %s", dailyBonusValue);
		Logger.log(getClass(), "Rewarded Video value: %s", rewardedVideoValue);
		Logger.log(getClass(), "Hearts To Rubies value: %s", heartsToRubiesBonusRewardValue);
		Logger.log(getClass(), "One Ruby X Coins value: %s", oneRubyValueWithCoins);
		Logger.log(getClass(), "Victory SP value: %s, MP value: %s", victoryRewardValueSp, victoryRewardValueMp);
		Logger.log(getClass(), "Defeat SP value: %s, MP value: %s", defeatRewardValueSp, defeatRewardValueMp);
		Logger.log(getClass(), "Tie SP value: %s, MP value: %s", tiedMatchRewardValueSp, tiedMatchRewardValueMp);
		Logger.log(getClass(), "Match Spend SP value: %s, MP value: %s", matchSpendValueSp, matchSpendValueMp);
	}

	/**
	 * Copies the amounts from the parsed RewardItem into preferences, asking it once per match
	 * type to split single player and multiplayer values.
	 */
	private void saveMonetizationValues(RewardItem rewardItem) {
		Logger.log(getClass(), "saveMonetizationValues: %s", rewardItem);
		SharedPreferences.Editor preferences = appContext.getSharedPreferences(MONETIZATION_PREFS_KEY, Context.MODE_PRIVATE)
				.edit();

		preferences.putInt(KEY_DEFAULT_DAILY_BONUS, rewardItem.getRewardDailyBonus());
		preferences.putInt(KEY_DEFAULT_SEE_VIDEO_REWARD, rewardItem.getRewardedVideo());
		preferences.putInt(KEY_DEFAULT_HEARTS_TO_RUBIES_BONUS_REWARD, rewardItem.getRewardHeartsToRubiesBonus());

		preferences.putInt(KEY_DEFAULT_VICTORY_REWARD_SP, rewardItem.getRewardVictory(RewardItem.MatchType.SINGLE_PLAYER));
		preferences.putInt(KEY_DEFAULT_DEFEAT_REWARD_SP, rewardItem.getRewardDefeat(RewardItem.MatchType.SINGLE_PLAYER));
		preferences.putInt(KEY_DEFAULT_TIED_MATCH_REWARD_SP, rewardItem.getRewardTied(RewardItem.MatchType.SINGLE_PLAYER));
		preferences.putInt(KEY_DEFAULT_VICTORY_REWARD_MP, rewardItem.getRewardVictory(RewardItem.MatchType.MULTI_PLAYER));
		preferences.putInt(KEY_DEFAULT_DEFEAT_REWARD_MP, rewardItem.getRewardDefeat(RewardItem.MatchType.MULTI_PLAYER));
		preferences.putInt(KEY_DEFAULT_TIED_MATCH_REWARD_MP, rewardItem.getRewardTied(RewardItem.MatchType.MULTI_PLAYER));
		preferences.putInt(KEY_DEFAULT_MATCH_SPEND_SP, rewardItem.getMatchSpend(RewardItem.MatchType.SINGLE_PLAYER));
		preferences.putInt(KEY_DEFAULT_MATCH_SPEND_MP, rewardItem.getMatchSpend(RewardItem.MatchType.MULTI_PLAYER));
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the loadMonetizationValues call that follows already sees the new values.
		preferences.apply();
	}

	/**
	 * Starts an asynchronous request for the reward data; the result arrives in the listener
	 * below, which updates the stored values and the fields.
	 */
	public void loadMonetizationDataFromServer() {
		// Only one request is kept: a pending one is cancelled before a new one replaces it.
		if (rewardFetcher != null) {
			rewardFetcher.cancel();
		}

		rewardFetcher = new Fetcher(BuracoApplication.appName, BuracoApplication.appVersion);
		rewardFetcher
				.fetch(BuracoUrlConstants.getRewardDataUrl() + "?version=2.5.8",
						new RequestListener() {
							@Override
							public void onRequestResponse(String response) {
								try {
									// Parsing throws JSONException on a malformed body, which
									// skips both the save and the reload.
									RewardItem rewardItem = new RewardItem(response);
									saveMonetizationValues(rewardItem);
									loadMonetizationValues();
									hasUpdatedData = true;
								} catch (JSONException e) {
									e.printStackTrace();
								}
								rewardFetcher = null;
							}

							@Override
							public void onRequestFailed(int httpStatusCode) {
								// An HTTP failure likewise leaves the cached values and
								// hasUpdatedData unchanged.
								rewardFetcher = null;
							}
						});
	}

	/**
	 * Read from preferences on every call instead of from a field; gives 2 when the key is absent.
	 * The coins getter below does the same with 500.
	 */
	public int getDefaultInitialChargeRubies() {
		return appContext.getSharedPreferences(MONETIZATION_PREFS_KEY, Context.MODE_PRIVATE).getInt(KEY_DEFAULT_RUBIES,
				2);
	}

	public int getDefaultInitialChargeCoins() {
		return appContext.getSharedPreferences(MONETIZATION_PREFS_KEY, Context.MODE_PRIVATE).getInt(KEY_DEFAULT_COINS,
				500);
	}

	/**
	 * Unlike the match getters, the four getters from here return the stored value as it is, even
	 * zero or negative.
	 */
	public int getDailyBonusValue() {
		return dailyBonusValue;
	}

	public int getRewardedVideoValue() {
		return rewardedVideoValue;
	}

	public int getHeartsToRubiesBonusRewardValue() {
		return heartsToRubiesBonusRewardValue;
	}

	public int getOneRubyValueWithCoins() {
		return oneRubyValueWithCoins;
	}

	/**
	 * Example: if the server sent 0 for the single player victory reward, the field holds 0 and
	 * this returns 30; a MULTI_PLAYER call with a stored 95 returns 95. Any matchType other than
	 * SINGLE_PLAYER, null included, takes the multiplayer branch.
	 */
	public int getVictoryRewardValue(RewardItem.MatchType matchType) {
		return matchType == RewardItem.MatchType.SINGLE_PLAYER ? (victoryRewardValueSp > 0 ? victoryRewardValueSp : VALUE_DEFAULT_VICTORY_REWARD_SP)
				: (victoryRewardValueMp > 0 ? victoryRewardValueMp : VALUE_DEFAULT_VICTORY_REWARD_MP);
	}

	public int getDefeatRewardValue(RewardItem.MatchType matchType) {
		return matchType == RewardItem.MatchType.SINGLE_PLAYER ? (defeatRewardValueSp > 0 ? defeatRewardValueSp : VALUE_DEFAULT_DEFEAT_REWARD_SP)
				: (defeatRewardValueMp > 0 ? defeatRewardValueMp : VALUE_DEFAULT_DEFEAT_REWARD_MP);
	}

	public int getTiedMatchRewardValue(RewardItem.MatchType matchType) {
		return matchType == RewardItem.MatchType.SINGLE_PLAYER
				? (tiedMatchRewardValueSp > 0 ? tiedMatchRewardValueSp : VALUE_DEFAULT_TIED_MATCH_REWARD_SP)
				: (tiedMatchRewardValueMp > 0 ? tiedMatchRewardValueMp : VALUE_DEFAULT_TIED_MATCH_REWARD_MP);
	}

	/**
	 * Same rule for the cost of a match: a non-positive stored value becomes 30 for single player
	 * and 50 for multiplayer.
	 */
	public int getMatchSpendValue(RewardItem.MatchType matchType) {
		return matchType == RewardItem.MatchType.SINGLE_PLAYER
				? (matchSpendValueSp > 0 ? matchSpendValueSp : VALUE_DEFAULT_MATCH_SPEND_SP)
				: (matchSpendValueMp > 0 ? matchSpendValueMp : VALUE_DEFAULT_MATCH_SPEND_MP);
	}
}
