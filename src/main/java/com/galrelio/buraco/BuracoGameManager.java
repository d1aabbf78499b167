/*
 * Keeps the chosen Buraco variant and game mode in static fields and turns a variant into four
 * rule preferences.
 */
package com.galrelio.buraco;

import android.content.Context;

public class BuracoGameManager {
		
	public static final int BURACO_OPEN = 1;
	public static final int BURACO_CLOSED = 2;
	public static final int BURACO_STBL = 3;
	
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTIPLAYER = 2;
	
	/**
	 * Static state shared by the whole process, starting as open Buraco in single-player mode.
	 */
	public static int buracoType = BURACO_OPEN;
	public static int gameMode = MODE_SINGLE;

	/**
	 * representa alterações de regras pois existe um sistema de regras
	 * se for passado um valor diferente dos especificados ele e ignorado.
	 */
	public static void setRules(final Context pContext, final int pRules) {
		// For example, pRules 2 (BURACO_CLOSED) stores joker allowed, grouping allowed, open
		// discard off and clean go-out off, then sets buracoType to 2. An unknown value such as 4
		// returns here and leaves buracoType unchanged.
		if (pRules != BURACO_OPEN && pRules != BURACO_CLOSED && pRules != BURACO_STBL) {
			return;
		}
		switch (pRules) {
		case BURACO_OPEN:
			PreferenceRules.setAllowJoker(pContext, true);
			PreferenceRules.setAllowGroup(pContext, false);
			PreferenceRules.setDiscardOpen(pContext, true);
			PreferenceRules.setGoOutClean(pContext, true);
			break;
		case BURACO_CLOSED:
			PreferenceRules.setAllowJoker(pContext, true);
			PreferenceRules.setAllowGroup(pContext, true);
			PreferenceRules.setDiscardOpen(pContext, false);
			PreferenceRules.setGoOutClean(pContext, false);
			break;
		case BURACO_STBL:
			PreferenceRules.setAllowJoker(pContext, true);
			PreferenceRules.setAllowGroup(pContext, false);
			PreferenceRules.setDiscardOpen(pContext, false);
			PreferenceRules.setGoOutClean(pContext, true);
			break;
		default:
			break;
		}
		buracoType = pRules;
	}
}
