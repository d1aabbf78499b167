/*
 * Builds "game" category events for the start and end of play. The six-argument constructor names
 * the event gameStart, and the eight-argument one names it gameOver and also records outcome and
 * duration. Each constructor fixes the protected keys before filling values through setKeyValue,
 * which skips the protection check. Every public setter also bypasses it, so only addEventProperty
 * is blocked from these keys.
 */
package com.galrelio.bi.mobile_tracker.events;

public class GameEvent extends TrackerEvents {

    private static String GAME = "game";

    private static String MODE = "mode";
    private static String DIFFICULTY_NAME = "difficultyName";
    private static String DIFFICULTY_VALUE = "difficultyValue";
    private static String GAME_ID = "gameId";
    private static String VARIANT = "variant";
    private static String PLAYERS = "players";
    private static String OUTCOME = "playerOutcome";
    private static String DURATION = "duration";

    public GameEvent(String gameId, GameMode mode, String difficultyName, int difficultyValue,
                     String variant, String players) {
        this.category = GAME;
        this.name = EventName.GAME_START.value;
        setProtectedKeys();

        setGameId(gameId);
        setMode(mode);
        setDifficultyName(difficultyName);
        setDifficultyValue(difficultyValue);
        setVariant(variant);
        setPlayers(players);
    }

    public GameEvent(String gameId, GameMode mode, String difficultyName, int difficultyValue,
                     String variant, String players, String outcome, String duration) {
        this.category = GAME;
        this.name = EventName.GAME_OVER.value;
        setProtectedKeys();

        setGameId(gameId);
        setMode(mode);
        setDifficultyName(difficultyName);
        setDifficultyValue(difficultyValue);
        setVariant(variant);
        setPlayers(players);
        setOutcome(outcome);
        setDuration(duration);
    }

    /**
     * The list is the same for both event names, so even a gameStart event refuses playerOutcome
     * and duration through addEventProperty.
     */
    private void setProtectedKeys() {
        this.protectedKeys = new String[]{GAME_ID, MODE, DIFFICULTY_NAME, DIFFICULTY_VALUE,
                VARIANT, PLAYERS, OUTCOME, DURATION };
    }

    public void setGameId(String gameId) {
        setKeyValue(GAME_ID, gameId);
    }

    public void setMode(GameMode mode) {
        // Stores the enum's lowercase string, e.g. MULTIPLAYER becomes "multiplayer"; a null mode
        // throws NullPointerException here.
        setKeyValue(MODE, mode.value);
    }

    public void setDifficultyName(String difficultyName) {
        setKeyValue(DIFFICULTY_NAME, difficultyName);
    }

    public void setDifficultyValue(int difficultyValue) {
        // Property values are strings, so the number is stored as decimal text, e.g. 3 becomes
        // "3".
        setKeyValue(DIFFICULTY_VALUE, Integer.toString(difficultyValue));
    }

    public void setVariant(String variant) {
        setKeyValue(VARIANT, variant);
    }

    public void setPlayers(String players) {
        setKeyValue(PLAYERS, players);
    }

    public void setOutcome(String outcome) {
        setKeyValue(OUTCOME, outcome);
    }

    public void setDuration(String duration) {
        setKeyValue(DURATION, duration);
    }

    /**
     * value is private yet readable in GameEvent's constructors because a nested enum shares the
     * enclosing class's private access.
     */
    public enum EventName {
        GAME_START("gameStart"),
        GAME_OVER("gameOver");

        private String value;

        EventName(String value) {
            this.value = value;
        }
    }

    public enum GameMode {
        SINGLEPLAYER("singleplayer"),
        MULTIPLAYER("multiplayer");

        private String value;

        GameMode(String value) {
            this.value = value;
        }
    }


}
