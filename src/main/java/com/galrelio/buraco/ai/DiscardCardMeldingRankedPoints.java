/*
 * Scores how worthwhile it is for the bot to add cards to a meld, from the resulting meld in
 * AIAction.newMeld and the change flags on the action. Both methods test the same chain in order
 * and the first match wins: a clean 14-card meld, a clean 13-card meld, a meld that became a clean
 * canasta, a dirty canasta that turned clean, a new dirty canasta, an 11- or 12-card same-suit
 * meld with at most one wild card, and then small sizes. The rival-meld version starts from 90 and
 * the own-meld version from 50, and they differ in a few of the values.
 */
package com.galrelio.buraco.ai;

public final class DiscardCardMeldingRankedPoints {
    /**
     * The clean 14- and 13-card checks come first so they outrank the canasta flags; for example,
     * a clean 13-card meld that also just became a clean canasta returns 800, not 500.
     */
    public static Integer getRankedPointsWhenAddingOnRivalMeld(final AIAction botMeld) {
        Integer points = 90;
        Integer cards = botMeld.newMeld.numCards;
        if (botMeld.newMeld.numCards == 14 && botMeld.newMeld.isClean) {
            points = 1000;
        } else if (botMeld.newMeld.numCards == 13 && botMeld.newMeld.isClean) {
            // real 13-card canasta
            points = 800;
        } else if (botMeld.didMeldTurnIntoCleanCanasta()) {
            // clean canasta
            points = 500;
        } else if (botMeld.didDirtyCanastaBecomeCleanCanasta()) {
            // clean canasta
            points = 400;
        } else if (botMeld.didMeldTurnIntoDirtyCanasta()) {
            // dirty canasta
            points = 300;
        } else if (cards > 10 && botMeld.newMeld.areSameSuit && botMeld.newMeld.numWildCards <= 1) {
            // ALMOST Canasta!
            if (cards == 12) {
                points = 400;
            } else if (cards == 11) {
                // A same-suit meld of 13 or more cards that fails the clean checks reaches this
                // branch, matches neither size, and keeps the default of 90.
                points = 200;
            }
        } else if (cards == 6) {
            points = 200;
        } else if (cards == 5) {
            points = 100;
        }
        return points;
    }

    /**
     * Compared with the rival version, a new dirty canasta scores 100 instead of 300, six cards
     * give 60 instead of 200, and five cards get no bonus, so they keep the default of 50.
     */
    public static Integer getRankedPointsWhenAddingOnOwnMeld(final AIAction botMeld) {
        Integer points = 50;
        Integer cards = botMeld.newMeld.numCards;
        if (botMeld.newMeld.numCards == 14 && botMeld.newMeld.isClean) {
            points = 1000;
        } else if (botMeld.newMeld.numCards == 13 && botMeld.newMeld.isClean) {
            // real 13-card canasta
            points = 800;
        } else if (botMeld.didMeldTurnIntoCleanCanasta()) {
            // clean canasta
            points = 500;
        } else if (botMeld.didDirtyCanastaBecomeCleanCanasta()) {
            // clean canasta
            points = 400;
        } else if (botMeld.didMeldTurnIntoDirtyCanasta()) {
            // dirty canasta
            points = 100;
        } else if (cards > 10 && botMeld.newMeld.areSameSuit && botMeld.newMeld.numWildCards <= 1) {
            // ALMOST Canasta!
            if (cards == 12) {
                points = 400;
            } else if (cards == 11) {
                points = 200;
            }
        } else if (cards == 6) {
            points = 60;
        }
        return points;
    }
}
