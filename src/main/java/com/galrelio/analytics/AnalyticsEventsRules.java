/*
 * Picks the end-of-game screen name: "endGameFriends" for a friend match, otherwise "endGameMP"
 * when the game mode is 2 and "endGameSP" for any other mode.
 */
package com.galrelio.analytics;

public class AnalyticsEventsRules {
    public String defineAnalyticsScreenName(int pGameMode, boolean pIsFriendMatch) {
        return ((pIsFriendMatch) ? "endGameFriends" : "endGame" + ((pGameMode == 2) ? "MP" : "SP"));
    }
}
