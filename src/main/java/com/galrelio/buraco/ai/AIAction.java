/*
 * Records one candidate AI move: the cards to play, the table meld they join (null when they form
 * a new meld), the meld that results, and a score used to compare moves. Each constructor clones
 * the cards, settles the resulting meld, then calls scorePoints, which sets the score and copies
 * the resulting meld's flags. The three did methods compare the target meld before the move with
 * the resulting meld.
 */
package com.galrelio.buraco.ai;

import com.galrelio.buraco.Points;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

public class AIAction {

    public Deck cards;

    public MeldSprite dest;

    //if the meld has not been created, then it will be null
    public MeldSprite createdMeld;

    public Meld newMeld;
    public boolean isClean;
    public boolean isGroup;
    public boolean areSameSuit;
    public int score;
    public int numWildCards;
    public int hasDiscardUsed = 0;

    /**
     * The resulting meld is used as given; destiny must hold a meld, since scorePoints reads it to
     * score the gain.
     */
    public AIAction(Deck cardsToUse, MeldSprite destiny, Meld finalMeld) {
        this.cards = cardsToUse.clone();
        this.dest = destiny;
        this.newMeld = finalMeld;

        scorePoints();
    }

    public AIAction(Deck cardsToUse, Meld finalMeld) {
        cards = cardsToUse.clone();
        dest = null;

        // With no resulting meld, one is built from a reset clone of the table's base meld plus
        // the cards, so scoring sees the meld as it would lie.
        if(finalMeld == null) {
            newMeld = MeldsOnTable.meldBase.clone();
            newMeld.reset();
            newMeld.add(cardsToUse);
        }
        else {
            newMeld = finalMeld;
        }

        scorePoints();
    }

    private void scorePoints() {
        // Runs last in each constructor, because it reads newMeld and dest, which must already be
        // set.
        if(dest!= null) {
            int goalPoints = Points.meldPoints(newMeld);
            int fromPoints = Points.meldPoints(dest.meld);

            // Extending scores only the gain: a meld worth 50 that becomes worth 80 gives 30,
            // before the bonus is added.
            score = goalPoints - fromPoints;
            score += getAlmostCanastaPoints();
        }
        else {
            score = Points.meldPoints(newMeld);
        }

        isClean = newMeld.isClean;
        isGroup = newMeld.isGroup;
        areSameSuit = newMeld.areSameSuit;
        numWildCards = newMeld.numWildCards;
    }

    /**
     * Bonus for a resulting meld of 3 to 6 cards, with clean melds worth twice as much; for
     * example, a clean 5-card meld gives 80 and a dirty one gives 40. Melds of 7 or more cards
     * give 0.
     */
    private int getAlmostCanastaPoints() {

        int value = 0;

        if(newMeld.numCards < 7) {
            if(newMeld.isClean){
                if(newMeld.numCards == 3) {
                    value = 10;
                }
                else if (newMeld.numCards == 4) {
                    value = 30;
                }
                else if (newMeld.numCards == 5) {
                    value = 80;
                }
                else if (newMeld.numCards == 6) {
                    value = 150;
                }
            }
            else {
                if(newMeld.numCards == 3) {
                    value = 5;
                }
                else if (newMeld.numCards == 4) {
                    value = 15;
                }
                else if (newMeld.numCards == 5) {
                    value = 40;
                }
                else if (newMeld.numCards == 6) {
                    value = 75;
                }
            }

        }

        return value;
    }

    @Override
    public String toString() {
        if(dest != null) {
            return "AIAction [cards=" + cards + ", dest=" + dest.meld.cards + ", isClean=" + isClean + ", areSameSuit="
                    + areSameSuit + ", isGroup=" + isGroup + ", score=" + score + ", numWildCards=" + numWildCards
                    + ", hasDiscardUsed=" + hasDiscardUsed + "]";
        }
        else {
            return "AIAction [cards=" + cards + ", dest=" + dest + ", isClean=" + isClean + ", areSameSuit="
                    + areSameSuit + ", isGroup=" + isGroup + ", score=" + score + ", numWildCards=" + numWildCards
                    + ", hasDiscardUsed=" + hasDiscardUsed + "]";
        }
    }

    /**
     * True only when an extended meld ends clean with at least 7 cards while the target was dirty
     * or shorter than 7.
     */
    public boolean didMeldTurnIntoCleanCanasta() {
        return dest != null && (!dest.meld.isClean || dest.meld.numCards < 7) && newMeld.isClean && newMeld.numCards >= 7;
    }

    public boolean didDirtyCanastaBecomeCleanCanasta() {
        return dest != null && (!dest.meld.isClean || dest.meld.numCards >= 7) && newMeld.isClean;
    }

    public boolean didMeldTurnIntoDirtyCanasta() {
        return dest != null && (!dest.meld.isClean || dest.meld.numCards >= 7) && !newMeld.isClean;
    }
}
