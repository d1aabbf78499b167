/*
 * Callback for a due daily bonus; returning true confirms it was granted.
 */
package com.galrelio.buraco.dailybonus;

public interface DailyBonusReceiver {
	
	boolean onDailyBonusReceived();
}
