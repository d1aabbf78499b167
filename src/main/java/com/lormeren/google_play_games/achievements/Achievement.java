/*
 * Pairs two ints for a deferred achievement unlock: the id later handed to the games service and
 * the string resource id that is resolved to the achievement's name.
 */
package com.lormeren.google_play_games.achievements;

public class Achievement {

    private int achivementId;
    private int achievementName;

    public Achievement(int achivementId, int achievementName) {
        this.achivementId = achivementId;
        this.achievementName = achievementName;
    }

    public int getAchivementId() {
        return achivementId;
    }

    public void setAchivementId(int achivementId) {
        this.achivementId = achivementId;
    }

    public int getAchievementName() {
        return achievementName;
    }

    public void setAchievementName(int achievementName) {
        this.achievementName = achievementName;
    }
}
