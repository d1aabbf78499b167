/*
 * Adds discard-ranking points to cards by raising each Card.points field in place. Both entry
 * points split the given deck into one duplicate-free deck per suit from 1 to 4, then scan each
 * suit's cards pairwise. One scores only unbroken runs of consecutive ranks; the other scores runs
 * that skip at most two ranks in total. Run points peak at the middle cards or are flat per card,
 * and long runs earn extra canasta points. Nothing here resets points, so overlapping runs and
 * repeated calls keep adding to them.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is for add points to a card, this points are used to indicate the best card to discard.
 * In this case, add points to the sequences at the highest level of the table. It means how more values in sequence a card
 * can be, the more points it receives.
 * The IA will query this method.
 */
public final class DiscardCardHardSequenceRankedPoints {

    /**
     * Most missing ranks a gapped run may span in total, which also caps any single gap.
     */
    private static final int MAX_ALLOWED_GAPS = 2;

    public static void addPointsToSequencedCards(Deck rankedCards) {
        for (Deck sameSuitCards : separateCardsBySuitWithoutJokersOrRepeatedCards(rankedCards)) {
            separateSequencesAndAddPointsToCards(sameSuitCards);
        }
    }

    public static void addPointsToSequencedWithGapCards(Deck rankedCards) {
        for (Deck sameSuitCards : separateCardsBySuitWithoutJokersOrRepeatedCards(rankedCards)) {
            separateSequencesWithGapsAndAddPointsToCards(sameSuitCards);
        }
    }

    /**
     * Sorts the caller's deck in place, then for each suit collects the cards whose next neighbour
     * in that order is not the same card, so only the last of adjacent duplicates is kept. A suit
     * with no cards yields no deck, and cards with a suit outside 1 to 4 are left out. The run
     * scans compare neighbouring ranks, so they depend on this order placing each suit's cards by
     * ascending rank.
     */
    private static List<Deck> separateCardsBySuitWithoutJokersOrRepeatedCards(Deck rankedCards) {
        rankedCards.sortByPoints(true);

        List<Deck> cardsBySuit = new ArrayList<>();

        for (int suit = 1; suit <= 4; suit++) {
            if (suit == 5 || suit == 6) continue;

            Deck cardsBySuitWithoutRepeatedCards = null;

            for (int pos = 0; pos < rankedCards.numCards; pos++) {
                Card currentCard = rankedCards.get(pos);
                if (currentCard.suit == suit && !nextCardHasSameValueAndSuit(pos, currentCard, rankedCards)) {
                    if (cardsBySuitWithoutRepeatedCards == null) cardsBySuitWithoutRepeatedCards = new Deck();
                    cardsBySuitWithoutRepeatedCards.addBottom(currentCard);
                }
            }

            if (cardsBySuitWithoutRepeatedCards != null) cardsBySuit.add(cardsBySuitWithoutRepeatedCards);
        }

        return cardsBySuit;
    }

    private static boolean nextCardHasSameValueAndSuit(Integer currentPos, Card currentCard, Deck rankedCards) {
        Integer nextPos = currentPos + 1;
        return nextPos < rankedCards.numCards && currentCard.isSame(rankedCards.get(nextPos));
    }

    /**
     * Neighbours one rank apart extend the current run, and hasCard stops a card shared by two
     * pairs from being added twice. Any other step closes the run, which is scored and emptied.
     * Decks of 0 or 1 card score nothing. E.g. ranks 2,3,4,8,9 score the run 2,3,4 and then the
     * run 8,9.
     */
    private static void separateSequencesAndAddPointsToCards(Deck rankedCards) {
        Deck sequencedCards = new Deck();
        int lastPos = rankedCards.numCards - 1;
        int pos = 0;
        while (pos < lastPos) {
            Card currentCard = rankedCards.get(pos);
            Card nextCard = rankedCards.get(++pos);
            if (nextCard.rank - currentCard.rank == 1) {
                if (!sequencedCards.hasCard(currentCard)) {
                    sequencedCards.addBottom(currentCard);
                }
                if (!sequencedCards.hasCard(nextCard)) {
                    sequencedCards.addBottom(nextCard);
                }
            } else {
                if (sequencedCards.numCards > 0) addSequencePoints(sequencedCards);
                addCanastaPointsToCards(sequencedCards);
                sequencedCards.reset();
            }
        }

        if (sequencedCards.numCards > 0) addSequencePoints(sequencedCards);
        // The final run gets canasta points here, as earlier runs do before they are reset.
        addCanastaPointsToCards(sequencedCards);
    }

    /**
     * Canasta bonus per card: +1000 for 14 cards, +500 for 13, +200 for 7 to 12, and nothing for
     * shorter runs, so an empty run adds nothing.
     */
    private static void addCanastaPointsToCards(Deck sequencedCards) {
        int sequenceSize = sequencedCards.numCards;
        if (sequenceSize == 14) {
            for (Card card : sequencedCards.cards) {
                card.points += 1000;
            }
        } else if (sequenceSize == 13) {
            for (Card card : sequencedCards.cards) {
                card.points += 500;
            }
        } else if (sequenceSize >= 7) {
            for (Card card : sequencedCards.cards) {
                card.points += 200;
            }
        }
    }

    /**
     * Pyramid scoring: the middle card or cards get 10 per card in the run, and each step outward
     * gets 10 less. Size 4 gives 30,40,40,30, size 3 gives 20,30,20 and size 2 gives 20,20. The
     * even branch starts one step higher so the two middle cards share the peak.
     */
    private static void addSequencePoints(Deck sequencedCards) {
        int sequenceSize = sequencedCards.numCards;
        int pointsInc = sequenceSize * 10;
        int actualPoints, maxRank, pos = 0;
        if (sequenceSize % 2 == 0) {
            maxRank = sequenceSize / 2;
            actualPoints = pointsInc - (maxRank - 1) * 10;
            while (pos < sequenceSize) {
                sequencedCards.get(pos).points += actualPoints;
                if (pos < maxRank - 1) {
                    actualPoints += 10;
                } else if (pos >= maxRank) {
                    actualPoints -= 10;
                }
                pos++;
            }
        } else {
            maxRank = sequenceSize / 2;
            actualPoints = pointsInc - maxRank * 10;
            while (pos < sequenceSize) {
                sequencedCards.get(pos).points += actualPoints;
                if (pos < maxRank) {
                    actualPoints += 10;
                } else if (pos >= maxRank) {
                    actualPoints -= 10;
                }
                pos++;
            }
        }
    }

    /**
     * Tries a run from every start position, so overlapping windows each add points and a card can
     * be scored several times. A step of one rank extends the run. A gap is absorbed while it and
     * the running total stay within MAX_ALLOWED_GAPS; otherwise the run so far is scored if it had
     * a gap, and a fresh run begins at the card beyond that gap. Gap-free runs earn nothing here.
     * E.g. ranks 3,4,6,7: from 3 the one-gap run 3,4,6,7 gives 32 per card, from 4 the run 4,6,7
     * gives 24 per card, and from 6 nothing.
     */
    private static void separateSequencesWithGapsAndAddPointsToCards(Deck rankedCards) {
        Deck sequencedCards = new Deck();
        int lastPos = rankedCards.numCards - 1;
        int pos = 0;
        while (pos < lastPos) {
            int gapTotal = 0;
            int i = pos;
            while (i < lastPos) {
                Card currentCard = rankedCards.get(i);
                Card nextCard = rankedCards.get(++i);
                int rankDiff = nextCard.rank - currentCard.rank;
                if (rankDiff == 1) {
                    if (!sequencedCards.hasCard(currentCard)) {
                        sequencedCards.addBottom(currentCard);
                    }
                    if (!sequencedCards.hasCard(nextCard)) {
                        sequencedCards.addBottom(nextCard);
                    }
                } else {
                    int diff = (rankDiff - 1);
                    int newGapTotal = gapTotal + diff;
                    if (diff > MAX_ALLOWED_GAPS || newGapTotal > MAX_ALLOWED_GAPS) {
                        if (sequencedCards.numCards > 0 && gapTotal > 0) {
                            addSequencePointsWithGap(sequencedCards, gapTotal);
                        }
                        sequencedCards.reset();
                        // start a new sequence from the current position
                        gapTotal = 0;
                        continue;
                    }
                    if (!sequencedCards.hasCard(currentCard)) {
                        sequencedCards.addBottom(currentCard);
                    }
                    // Before a second gap joins a run that has exactly one, the one-gap run is
                    // scored as it stands, so its cards also earn the higher one-gap rate.
                    if (gapTotal == 1 && sequencedCards.numCards > 0) {
                        addSequencePointsWithGap(sequencedCards, gapTotal);
                    }
                    if (!sequencedCards.hasCard(nextCard)) {
                        sequencedCards.addBottom(nextCard);
                    }
                    gapTotal = newGapTotal;
                }
            }

            if (sequencedCards.numCards > 0 && gapTotal > 0) {
                addSequencePointsWithGap(sequencedCards, gapTotal);
            }

            sequencedCards.reset();
            pos++;
        }
    }

    /**
     * Flat points for every card: 8 times the run size with one gap, 6 times with two, so a 5-card
     * one-gap run adds 40 to each card. gapTotal reaches here only as 1 or 2, because callers
     * require it above 0 and the scan never stores a total above 2.
     */
    private static void addSequencePointsWithGap(Deck sequencedCards, int gapTotal) {
        int sequenceSize = sequencedCards.numCards;
        int points = 0;
        if (gapTotal == 1) {
            points = sequenceSize * 8;
        } else if (gapTotal == 2) {
            points = sequenceSize * 6;
        }

        for (Card card : sequencedCards.cards) {
            card.points += points;
        }
        addCanastaWithGapPointsToCards(sequencedCards, gapTotal);
    }

    /**
     * The canasta bonus shrinks by 20% per gap, a factor of 0.8 for one gap and 0.6 for two. A
     * 7-card one-gap run adds 160 per card, and a 13-card two-gap run adds 300. Size counts only
     * the cards present, not the skipped ranks.
     */
    private static void addCanastaWithGapPointsToCards(Deck sequencedCards, int gapTotal) {
        int sequenceSize = sequencedCards.numCards;
        float discountPercentage = 1.0f - ((gapTotal * 2.0f) / 10.0f);
        if (sequenceSize == 14) {
            for (Card card : sequencedCards.cards) {
                card.points += (int) (discountPercentage * 1000);
            }
        } else if (sequenceSize == 13) {
            for (Card card : sequencedCards.cards) {
                card.points += (int) (discountPercentage * 500);
            }
        } else if (sequenceSize >= 7) {
            for (Card card : sequencedCards.cards) {
                card.points += (int) (discountPercentage * 200);
            }
        }
    }
}
