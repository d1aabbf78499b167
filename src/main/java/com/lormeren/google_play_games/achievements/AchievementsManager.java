/*
 * Decides from game results whether each achievement's condition holds, and then either unlocks it
 * at once or queues it for later. Every unlock goes through unlockAchievement. With isUnlockNow
 * true, it calls the GooglePlayGames singleton and sends an analytics event carrying the resolved
 * name. With false, it appends an Achievement to a static list that all instances share, so a
 * later manager can send what an earlier one queued. unlockStoredAchievements replays each queued
 * entry as an immediate unlock and then empties the list.
 */
package com.lormeren.google_play_games.achievements;

import android.content.Context;
import android.util.Log;

import com.lormeren.analytics.EventSender;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.galrelio.buraco.R;
import com.galrelio.library.cards.melds.Meld;

import java.util.ArrayList;
import java.util.List;

public class AchievementsManager {

    // =============================================================================================
    // Class members.
    // =============================================================================================
    private static List<Achievement> achievementsToBeUnlocked = new ArrayList<>();

    // =============================================================================================
    // Instance members.
    // =============================================================================================
    private String TAG = "ACHIEVEMENTS_MANAGER";
    /**
     * Used both to resolve name resource ids and to reach the EventSender instance; it is kept as
     * passed, not converted to the application context.
     */
    private Context context;

    // =============================================================================================
    // Constructor.
    // =============================================================================================
    public AchievementsManager(Context context) {
        this.context = context;
    }

    // =============================================================================================
    // Public methods.
    // =============================================================================================

    public void unlockStoredAchievements() {
        Log.i(TAG, "#unlockStoredAchievements: " + achievementsToBeUnlocked.size() + " achievements.");
        for (Achievement achievement : achievementsToBeUnlocked) {
            // Replaying with true sends the entry straight to the service instead of queueing it,
            // so the loop never adds to the list it is walking.
            unlockAchievement(true, achievement.getAchivementId(), achievement.getAchievementName());
        }
        // Cleared only after the loop, so a second call made right away finds nothing to replay.
        achievementsToBeUnlocked.clear();
    }

    public void unlockPotOfGold(boolean isUnlockNow, int playerWhoGotPotIndex, int lasTurnIndex, int playerIndex) {
        // Both the pot and the last turn must belong to playerIndex; for example, playerIndex 2
        // with pot 2 and last turn 0 unlocks nothing.
        if (playerWhoGotPotIndex == playerIndex && lasTurnIndex == playerIndex) {
            unlockAchievement(isUnlockNow, R.string.achievement_pot_of_gold, R.string.achievement_pot_of_gold_name);
        }
    }

    public void unlockTheFlash(boolean isUnlockNow, int totalRivalMelds) {
        // Only a count of exactly zero qualifies; any other count, negative included, is ignored.
        if (totalRivalMelds == 0) {
            unlockAchievement(isUnlockNow, R.string.achievement_the_flash, R.string.achievement_the_flash_name);
        }
    }

    public void unlockFirstVictory(boolean isUnlockNow, boolean isVictory) {
        if (isVictory) {
            unlockAchievement(isUnlockNow, R.string.achievement_first_victory, R.string.achievement_first_victory_name);
        }
    }

    public boolean unlockSovereign(boolean isUnlockNow, int meldSize, boolean isClean) {
        // A clean meld of 14 or more cards also passes the 13-card test in unlockAceToKing, so one
        // such meld can satisfy both; a clean 13-card meld passes only that one.
        if (meldSize >= 14 && isClean) {
            unlockAchievement(isUnlockNow, R.string.achievement_sovereign, R.string.achievement_sovereign_name);
            // True means the condition held, whether the unlock was sent or only queued; it does
            // not report the service's answer.
            return true;
        }

        return false;
    }

    public boolean unlockAceToKing(boolean isUnlockNow, int meldSize, boolean isClean) {
        if (meldSize >= 13 && isClean) {
            unlockAchievement(isUnlockNow, R.string.achievement_ace_to_king, R.string.achievement_ace_to_king_name);
            return true;
        }

        return false;
    }

    public void unlockOneAndAHalfMan(boolean isUnlockNow, boolean hasSovereignUnlocked, boolean hasAceToKingUnlocked) {
        if (hasSovereignUnlocked && hasAceToKingUnlocked) {
            unlockAchievement(isUnlockNow, R.string.achievement_one_and_a_half_men, R.string.achievement_one_and_a_half_man_name);
        }
    }

    /**
     * Always sent immediately; this method and unlockChallengeIsOn never queue.
     */
    public void unlockTheCallOfBuraco() {
        unlockAchievement(true, R.string.achievement_the_call_of_buraco, R.string.achievement_the_call_of_buraco_name);
    }

    public void unlockChallengeIsOn() {
        unlockAchievement(true, R.string.achievement_challenge_is_on, R.string.achievement_challenge_is_on_name);
    }

    public void unlockFriendlyVictorySTBL(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int gameType) {
        // Each friendly-victory method accepts a single gameType (3 here, 1 and 2 in the next
        // two), so one match can unlock at most one of them.
        if (isFriendMatch && isVictory && gameType == 3) {
            unlockAchievement(isUnlockNow, R.string.achievement_friendly_victory_stbl, R.string.achievement_friendly_victory_stbl_name);
        }
    }

    public void unlockFriendlyVictoryAberto(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int gameType) {
        if (isFriendMatch && isVictory && gameType == 1) {
            unlockAchievement(isUnlockNow, R.string.achievement_friendly_victory_aberto, R.string.achievement_friendly_victory_aberto_name);
        }
    }

    public void unlockFriendlyVictoryFechado(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int gameType) {
        if (isFriendMatch && isVictory && gameType == 2) {
            unlockAchievement(isUnlockNow, R.string.achievement_friendly_victory_fechado, R.string.achievement_friendly_victory_fechado_name);
        }
    }

    // Win game without dirty melds with 7 cards or more
    public void unlockMrClean(boolean isUnlockNow, boolean isVictory, List<Meld> melds) {
        if (isVictory) {

            // Set by any dirty meld of 7 cards or more, 7 itself included.
            boolean foundMeldsWithMoreThanSeven = false;

            // An empty list passes the scan, so a victory with no melds unlocks; a null list
            // throws a NullPointerException here, but only on a victory.
            for(Meld meld : melds) {
                if (meld.numCards >= 7 && !meld.isClean) {
                    foundMeldsWithMoreThanSeven = true;
                    break;
                }
            }

            if (!foundMeldsWithMoreThanSeven) {
                unlockAchievement(isUnlockNow, R.string.achievement_mr_clean, R.string.achievement_mr_clean_name);
            }
        }
    }
    public void unlockBuildingEmpires(boolean isUnlockNow, boolean isVictory, List<Meld> melds) {
        if (isVictory) {
            // Counts clean melds of at least 14 cards; for example, three such melds plus a clean
            // 13-card meld give 3, enough here but not for unlockMightyReign, which needs 4.
            int totalCleanMelds = 0;
            for(Meld meld : melds) {
                if (meld.numCards >= 14 && meld.isClean) {
                    totalCleanMelds++;
                }
            }

            if (totalCleanMelds >= 2) {
                unlockAchievement(isUnlockNow, R.string.achievement_building_empires, R.string.achievement_building_empires_name);
            }
        }
    }

    public void unlockMightyReign(boolean isUnlockNow, boolean isVictory, List<Meld> melds) {
        if (isVictory) {
            // Same count as unlockBuildingEmpires with a higher bar, so reaching 4 here means that
            // method's condition also holds for the same melds.
            int totalCleanMelds = 0;
            for(Meld meld : melds) {
                if (meld.numCards >= 14 && meld.isClean) {
                    totalCleanMelds++;
                }
            }

            if (totalCleanMelds >= 4) {
                unlockAchievement(isUnlockNow, R.string.achievement_mighty_reign, R.string.achievement_mighty_reign_name);
            }
        }
    }

    // Win a friend match with a total ally score of at least 1000
    public void unlockTheWinner(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int totalAllyScore) {
        // The four score methods differ only in threshold; a won friend match with 2500 passes
        // this one and unlockTheScorer but not the 3000 or 4000 ones.
        if (isVictory && isFriendMatch && totalAllyScore >= 1000) {
            unlockAchievement(isUnlockNow, R.string.achievement_the_winner, R.string.achievement_the_winner_name);
        }
    }

    // Win a friend match with a total ally score of at least 2000
    public void unlockTheScorer(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int totalAllyScore) {
        if (isFriendMatch && isVictory && totalAllyScore >= 2000) {
            unlockAchievement(isUnlockNow, R.string.achievement_the_scorer, R.string.achievement_the_scorer_name);
        }
    }

    // Win a friend match with a total ally score of at least 3000
    public void unlockScoreMaster(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int totalAllyScore) {
        if (isFriendMatch && isVictory && totalAllyScore >= 3000) {
            unlockAchievement(isUnlockNow, R.string.achievement_score_master, R.string.achievement_score_master_name);
        }
    }

    // Win a friend match with a total ally score of at least 4000
    public void unlockKingOfTheMatch(boolean isUnlockNow, boolean isFriendMatch, boolean isVictory, int totalAllyScore) {
        if (isFriendMatch && isVictory && totalAllyScore >= 4000) {
            unlockAchievement(isUnlockNow, R.string.achievement_king_of_the_match, R.string.achievement_king_of_the_match_name);
        }
    }

    // Empty the main player's hand on the first turn
    public void unlockPotPillager(boolean isUnlockNow, int turn, boolean isMainPlayerTurn, int totalCardsOnHand) {
        // Requires turn to equal exactly 1 and an empty hand at the moment of the call.
        if (turn == 1 && isMainPlayerTurn && totalCardsOnHand == 0) {
            unlockAchievement(isUnlockNow, R.string.achievement_pot_pillager, R.string.achievement_pot_pillager_name);
        }
    }

    // =============================================================================================
    // Private methods.
    // =============================================================================================
    private void unlockAchievement(boolean isUnlockNow, int achievementId, int achievementNameId) {
        // The name is resolved and logged before the service call, so the unlocked line is written
        // before the unlock is attempted; an unknown resource id makes getString throw.
        log(context.getString(achievementNameId), isUnlockNow);

        if (isUnlockNow) {
            GooglePlayGames.instance().unlockAchievement(achievementId);

            EventSender.getInstance(context).sendUnlockAchievementEvent(context.getString(achievementNameId));
        } else {
            // Queues both raw ints; the name is resolved again when the entry is replayed.
            defineToBeUnlocked(new Achievement(achievementId, achievementNameId));
        }

    }

    private void defineToBeUnlocked(Achievement achievement) {
        // No duplicate check: the same achievement queued twice is sent twice on replay.
        achievementsToBeUnlocked.add(achievement);
    }

    private void log(String achievementName, boolean hasBeenUnlocked) {
        if (hasBeenUnlocked) {
            Log.i(TAG, achievementName + " has been unlocked.");
        } else {
            Log.i(TAG, achievementName + " has been saved.");
        }
    }

}
