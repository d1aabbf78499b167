/*
 * The three outcomes of a match.
 */
package com.galrelio.buraco.endgame.model;

public enum MatchResult {

    VICTORY,
    TIE,
    DEFEAT;

    /**
     * Case-sensitive match on the constant names; any other string, such as "victory", gives TIE,
     * and a null value throws.
     */
    public static MatchResult fromString(String value) {
        if (value.equals(VICTORY.toString())) {
            return VICTORY;
        }
        if (value.equals(TIE.toString())) {
            return TIE;
        }
        if (value.equals(DEFEAT.toString())) {
            return DEFEAT;
        }
        return MatchResult.TIE;
    }

}
