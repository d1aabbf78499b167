/*
 * Builds candidate meld plays for a bot from a hand deck and the melds already on the table, and
 * returns them as a sorted AIActionList. Candidates come from same-suit runs that may bridge one
 * missing rank with an isTwoOrJoker card, optional same-rank groups, extensions of table melds,
 * and variants that append such a wild to melds marked isClean. Each candidate is checked by a
 * fresh clone of MeldsOnTable.meldBase and, when its add accepts the cards, stored as an AIAction
 * in the shared actionList field. Each public method replaces that field first, and the
 * wild-variant passes read what earlier passes stored, so their order matters.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-instance enum whose only mutable state is actionList; every builder below appends to that
 * field, so calls on INSTANCE are not independent of one another.
 */
public enum AIActionCreator {
    INSTANCE;

    private static final int MIN_MELD_SIZE = 3;
    /**
     * Missing ranks a single run may bridge; each bridged rank takes one wild, so a run holds at
     * most one inserted wild.
     */
    private static final int MAX_ALLOWED_GAPS = 1;
    /**
     * Indexes into the lists of rank-19 positions built by the two ace-ordering methods.
     */
    private static final int FIRST_LIST_POS = 0;
    private static final int SECOND_LIST_POS = 1;

    /**
     * Target of every private builder through actionList.add; replaced with a new list at the
     * start of each public method and sorted before return, so it holds only the latest call's
     * results.
     */
    public AIActionList actionList;

    /**
     * Fills actionList in a fixed order: new runs per suit, new groups when
     * AIManager.areGroupsAllowed is set, extensions of table melds, then wild variants of isClean
     * candidates and of isClean table melds.
     */
    public AIActionList createAllPossibleBotMelds(final Deck receivedCardsToBeProcessed, final ArrayList<MeldSprite> existingMelds) {
        actionList = new AIActionList(100);
        Deck cardsToBeProcessed = new Deck();

        // separateCardsBySuit and separateCardsByValue sort whatever deck they get in place; here
        // that is this local deck.
        cardsToBeProcessed.join(receivedCardsToBeProcessed);

        // Wild cards also stay in cardsToBeProcessed, so those whose rank is not -1 land in the
        // suit and rank buckets as well.
        Deck twosAndJokers = getAllTwosAndJokersAndSortThem(cardsToBeProcessed);

        // Stays null when groups are off, which makes the extension pass skip every group meld on
        // the table.
        Map<Integer, Deck> separatedCardByValue = null;
        Map<Integer, Deck> separatedCardBySuit = separateCardsBySuit(cardsToBeProcessed);

        createNewSequenceBotMelds(separatedCardBySuit, twosAndJokers);

        if (AIManager.areGroupsAllowed) {
            separatedCardByValue = separateCardsByValue(cardsToBeProcessed);

            // Gets the whole deck, not the rank map; the map built above is used only for
            // extending table groups.
            createNewSameValueBotMelds(cardsToBeProcessed);
        }

        createBotMeldsForAddingCardsToExistingMelds(existingMelds, separatedCardBySuit, separatedCardByValue, twosAndJokers);
        // Must follow the passes above: it reads the actions they stored, table extensions
        // included, and adds wild variants of those marked isClean.
        createAllDirtyBotMeldsForEachCleanBotMeld(twosAndJokers);
        createAllDirtyMeldsForEachExistingCleanMeld(existingMelds, twosAndJokers);

        actionList.sort(false);

        return actionList;
    }

    /**
     * For every table meld, offers each single hand card that the validator accepts when appended
     * to that meld, giving one action per accepted card and meld.
     */
    public AIActionList createBotMeldByAddingOneCardPerTime(final Deck receivedCardsToBeProcessed, final ArrayList<MeldSprite> existingMelds) {
        actionList = new AIActionList(100);
        Deck cardsToBeProcessed = new Deck(receivedCardsToBeProcessed);

        for (MeldSprite meld : existingMelds) {
            addSingleCardToExistingBotMeld(cardsToBeProcessed, meld);
        }

        actionList.sort(false);

        return actionList;
    }

    /**
     * Creates an action for every single card that can be added to an existing meld.
     *
     * @param mCards A deck of cards
     * @param oldMeld Existing meld to add
     */
    private void addSingleCardToExistingBotMeld(Deck mCards, MeldSprite oldMeld) {
        // An empty hand gives no actions for this meld.
        if (mCards.numCards <= 0) {
            return;
        }

        Deck cards1 = new Deck();
        Deck cards2 = new Deck();

        for (Card card1 : mCards.cards) {
            cards1.reset();
            cards1.join(oldMeld.meld.cards);
            // cards1 is rebuilt for every hand card, so each trial is the table meld plus exactly
            // one card.
            cards1.addBottom(card1);

            // Each trial gets its own clone of meldBase as validator; on success that clone is
            // stored as the action's new meld.
            Meld meld = MeldsOnTable.meldBase.clone();

            if (meld.add(cards1)) {
                cards2.reset();
                // The action's card deck holds only the card leaving the hand, not the table
                // meld's cards.
                cards2.addBottom(card1);
                AIAction act = new AIAction(cards2, oldMeld, meld);
                actionList.add(act);
            }
        }
    }

    /**
     * Sequence melds are matched to the hand bucket of their mainSuit and group melds to the
     * bucket of their mainRank; a meld with no matching bucket, or any group while the rank map is
     * null, yields nothing.
     */
    private void createBotMeldsForAddingCardsToExistingMelds(final ArrayList<MeldSprite> existingMelds, final Map<Integer, Deck> separatedCardsBySuit, final Map<Integer, Deck> separatedCardsByValue, final Deck twosAndJokers) {
        for (MeldSprite meld : existingMelds) {
            Meld realMeld = meld.meld;
            Integer suit = realMeld.mainSuit;
            Integer rank = realMeld.mainRank;

            if (!realMeld.isGroup) {
                if (separatedCardsBySuit != null && separatedCardsBySuit.containsKey(suit)) {
                    createBotMeldsByAddingToExistingSequenceMelds(separatedCardsBySuit.get(suit), twosAndJokers, meld, suit);
                }
            } else {
                if (separatedCardsByValue != null && separatedCardsByValue.containsKey(rank)) {
                    createBotMeldsByAddingToExistingSameValueMelds(separatedCardsByValue.get(rank), meld);
                }
            }
        }
    }


    private void createNewSameValueBotMelds(Deck cardsToBeProcessed) {
        createAllSameValueBotMelds(cardsToBeProcessed);
    }

    /**
     * Collects every isTwoOrJoker card; the rank sort fixes which one get(0) and first() return
     * when later steps need a default wild.
     */
    private Deck getAllTwosAndJokersAndSortThem(Deck cardsToBeProcessed) {
        Deck twosAndJokers = new Deck();

        for (Card card : cardsToBeProcessed.cards) {
            if (card.isTwoOrJoker()) {
                twosAndJokers.addBottom(card);
            }
        }

        twosAndJokers.sortByRank(true);

        return twosAndJokers;
    }

    /**
     * Each suit bucket is searched with the full wild pool; createAllSequenceBotMelds works on a
     * copy of it and drops the wilds of that suit.
     */
    private void createNewSequenceBotMelds(final Map<Integer, Deck> separatedCardsBySuit, final Deck twosAndJokers) {
        for (Map.Entry<Integer, Deck> entry : separatedCardsBySuit.entrySet()) {
            Integer suit = entry.getKey();
            Deck value = entry.getValue();

            createAllSequenceBotMelds(value, twosAndJokers, suit);
        }
    }

    /**
     * Walks backward from the count at entry, so actions appended during the walk are not
     * revisited. For each isClean action it appends every wild except the first rank-7 card in
     * that action's cards, matched by deck id, then revalidates: actions with a table destination
     * go through addCardsToExistingMeld, the rest become new-meld candidates.
     */
    private void createAllDirtyBotMeldsForEachCleanBotMeld(Deck twosAndJokers) {
        for (int i = actionList.numActions - 1; i >= 0; --i) {
            final AIAction act = actionList.get(i);

            if (act.newMeld.isClean) {
                Card card1 = getCardTwoNotAsWild(act.cards);

                for (Card card2 : twosAndJokers.cards) {
                    if (!card2.isSameWithDeckId(card1)) {
                        Deck cards = new Deck();
                        // Starts from the action's whole validated meld, not from act.cards, which
                        // for table actions holds only the hand cards.
                        cards.join(act.newMeld.cards);

                        cards.addBottom(card2);

                        if (isTableBotMeld(act)) {
                            // Rebuilds the action against its table meld so that meld's cards are
                            // stripped from the action again; continue keeps it from also being
                            // offered as a new meld.
                            addCardsToExistingMeld(cards, act.dest);
                            continue;
                        }
                        createBotMeldOfNewMeld(cards);
                    }
                }
            }
        }
    }

    /**
     * Every isClean table meld is offered once per wild in the hand; the validator in
     * addCardsToExistingMeld decides which are kept.
     */
    private void createAllDirtyMeldsForEachExistingCleanMeld(ArrayList<MeldSprite> existingMelds, Deck twosAndJokers) {
        Deck cards;

        for (MeldSprite meld : existingMelds) {
            Meld realMeld = meld.meld;
            if (realMeld.isClean) {
                for (Card card : twosAndJokers.cards) {
                    cards = new Deck(realMeld.cards);
                    cards.addBottom(card);
                    addCardsToExistingMeld(cards, meld);
                }
            }
        }
    }

    /**
     * Method used to evaluate if a bot generated bot meld was generated on the table from a new meld added in his hand.
     * By verifying if the dest field is different of null we understand that this meld has a destination on the table.
     *
     * @param act Bot action
     * @return Whether if is an action that has a meld that goes to the table
     */
    private boolean isTableBotMeld(final AIAction act) {
        return act.dest != null;
    }

    /**
     * Method used to get the card two that is not being used as a wild card of a meld.
     *
     * @param meldCards The meld to get the card two.
     * @return Returns the two that is not being used as a wild card in this meld.
     */
    private Card getCardTwoNotAsWild(Deck meldCards) {
        // Returns the first rank-7 card in the deck, or null when there is none.
        for (Card card : meldCards.cards) {
            if (card.rank == 7) {
                return card;
            }
        }
        return null;
    }

    /**
     * Groups cards by rank after sorting the argument in place, so each bucket keeps rank-sort
     * order; cards of rank -1 go to no bucket.
     */
    private Map<Integer, Deck> separateCardsByValue(Deck cardsToBeProcessed) {
        Map<Integer, Deck> separatedCardByValue = new HashMap<>();

        cardsToBeProcessed.sortByRank(true);

        final int size = cardsToBeProcessed.numCards;

        for (int i = 0; i < size; ++i) {
            Card card = cardsToBeProcessed.get(i);

            if (card.rank != -1) {
                Integer value = card.rank;

                if (!separatedCardByValue.containsKey(value)) {
                    separatedCardByValue.put(value, new Deck());
                }

                separatedCardByValue.get(card.rank).addBottom(card);
            }
        }
        return separatedCardByValue;
    }

    /**
     * Groups by suit after sortByValueSuit(true) reorders the argument in place; rank -1 cards are
     * left out, and a bucket is created only when it gets a card, so none is empty.
     */
    private Map<Integer, Deck> separateCardsBySuit(final Deck mCards) {
        Map<Integer, Deck> separatedCardsBySuit = new HashMap<>();

        mCards.sortByValueSuit(true);

        final int size = mCards.numCards;

        for (int i = 0; i < size; ++i) {
            Card card = mCards.get(i);

            if (card.rank != -1) {
                Integer suit = card.suit;

                if (!separatedCardsBySuit.containsKey(suit)) {
                    separatedCardsBySuit.put(suit, new Deck());
                }

                separatedCardsBySuit.get(card.suit).addBottom(card);
            }
        }

        return separatedCardsBySuit;
    }

    /**
     * Offers the table group plus all hand cards of its rank as one candidate; no subsets are
     * tried, so if the validator rejects the whole set nothing is stored.
     */
    private void createBotMeldsByAddingToExistingSameValueMelds(final Deck receivedPlayerHandCardsOfOneSuit, final MeldSprite oldMeld) {
        Deck cardsToVerify = new Deck(oldMeld.meld.cards);
        cardsToVerify.join(receivedPlayerHandCardsOfOneSuit);
        addCardsToExistingMeld(cardsToVerify, oldMeld);
    }

    /**
     * Extends a table sequence with same-suit hand cards. It merges them with the meld's cards,
     * sorts by rank, drops repeats, places rank-19 cards by the meld's own, and removes this
     * suit's wilds from the pool. Then for each start index it walks adjacent pairs, growing a run
     * on consecutive ranks and bridging a missing rank with a pool wild; a run is offered whenever
     * it is longer than the meld and still holds all the meld's cards.
     */
    private void createBotMeldsByAddingToExistingSequenceMelds(final Deck receivedPlayerHandCardsOfOneSuit, Deck receivedTwosAndJokers, final MeldSprite oldMeld, final Integer suit) {
        Deck playerHandCardsOfOneSuit = new Deck(receivedPlayerHandCardsOfOneSuit);
        Deck twosAndJokers = new Deck(receivedTwosAndJokers);
        Deck oldMeldCards = new Deck(oldMeld.meld.cards);

        Deck handAndExistingMeldCards = new Deck();
        handAndExistingMeldCards.join(oldMeldCards);
        handAndExistingMeldCards.join(playerHandCardsOfOneSuit);
        handAndExistingMeldCards.sortByRank(true);
        removeRepeatedCards(handAndExistingMeldCards);

        organizeAcesCardAccordingToOldMeld(handAndExistingMeldCards, oldMeldCards);
        removeAllCardsOfSuit(twosAndJokers, suit);

        Deck generatedMeldCards = new Deck();

        // Counted after the ace step, which may add a card at the top, so the walk covers that
        // card.
        final int lastCardPosition = handAndExistingMeldCards.numCards - 1;

        for (int i = 0; i < lastCardPosition; ++i) {
            int currentPosition = i;
            int nGaps = 0;

            while (currentPosition < lastCardPosition) {
                Card cardToCompare1 = handAndExistingMeldCards.get(currentPosition++);
                Card cardToCompare2 = handAndExistingMeldCards.get(currentPosition);

                // Example: the pair of ranks 12 and 14 gives 2, one missing rank; with a wild in
                // the pool the run continues as 12, wild, 14.
                int gaps = calculateCardValueDifferenceIgnoringWildCards(cardToCompare1, cardToCompare2);

                if (gaps == 1) {
                    if (!generatedMeldCards.hasCard(cardToCompare1)) {
                        generatedMeldCards.addBottom(cardToCompare1);
                    }

                    if (!generatedMeldCards.hasCard(cardToCompare2)) {
                        generatedMeldCards.addBottom(cardToCompare2);
                    }
                } else if ((gaps - 1) <= 2) {
                    nGaps += (gaps - 1);

                    if (nGaps <= MAX_ALLOWED_GAPS && twosAndJokers.numCards != 0) {

                        if (!generatedMeldCards.hasCard(cardToCompare1)) {
                            generatedMeldCards.addBottom(cardToCompare1);
                        }

                        // The run so far is offered before the wild is appended, so the shorter
                        // extension is a candidate too.
                        if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                            addCardsToExistingMeld(generatedMeldCards, oldMeld);
                        }

                        generatedMeldCards.addBottom(getBestWildCardForSuit(twosAndJokers, suit, oldMeld.meld.wildCard));

                        if (!generatedMeldCards.hasCard(cardToCompare2)) {
                            generatedMeldCards.addBottom(cardToCompare2);
                        }
                    } else {
                        if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                            addCardsToExistingMeld(generatedMeldCards, oldMeld);
                        }

                        // Clearing before break leaves nothing for the check after the walk, which
                        // would otherwise offer this run a second time.
                        generatedMeldCards.reset();
                        break;
                    }
                } else {
                    if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                        addCardsToExistingMeld(generatedMeldCards, oldMeld);
                    }

                    generatedMeldCards.reset();
                    break;
                }
            }

            // Trace: meld ranks 10, 11, 12, hand rank 14 and one wild of another suit. At the pair
            // 12 and 14 the three-card run is not longer than the meld, so nothing is offered; the
            // wild and 14 follow, and here the run 10, 11, 12, wild, 14 is offered.
            if (generatedMeldCards.numCards > oldMeld.meld.numCards && generatedMeldCards.hasCards(oldMeldCards)) {
                addCardsToExistingMeld(generatedMeldCards, oldMeld);
            } else if (generatedMeldCards.numCards == oldMeld.meld.numCards) {
                Card possibleWildCard = twosAndJokers.first();

                if (oldMeld.meld.cards.hasCard(possibleWildCard)) {
                    generatedMeldCards.addBottom(possibleWildCard);

                    if (generatedMeldCards.hasCards(oldMeldCards)) {
                        addCardsToExistingMeld(generatedMeldCards, oldMeld);
                    }
                }
            }

            generatedMeldCards.reset();

            // A same-suit wild that started this walk goes back on the pool's top, where
            // getBestWildCardForSuit finds it by suit for later runs.
            Card currentCard = handAndExistingMeldCards.get(i);

            if (currentCard.isTwoOrJoker()) {
                twosAndJokers.addTop(currentCard);
            }
        }
    }

    /**
     * Distance between two ranks, never negative. The special cases match only in the argument
     * order written: (19, 7) gives 1 and (19, 8) gives 2, while (7, 19) falls to the default and
     * gives 12. Otherwise it is the plain difference, e.g. (12, 10) gives -2, flipped to 2.
     */
    private int calculateCardValueDifference(Card currentCard, Card cardFromThePosition) {
        int gap;

        // An ace may sit below the two or above the king
        if (currentCard.rank == 19 && cardFromThePosition.rank == 7) {
            gap = 1;
        } else if (currentCard.rank == 19 && cardFromThePosition.rank == 8) {
            gap = 2;
        } else if (currentCard.rank == 18 && cardFromThePosition.rank == 19) {
            gap = 1;
        } else if (currentCard.rank == 17 && cardFromThePosition.rank == 19) {
            gap = 2;
        } else {
            gap = cardFromThePosition.rank - currentCard.rank;
        }

        if (gap < 0) {
            gap *= -1;
        }

        return gap;
    }

    /**
     * A wild as the first card of a pair always counts as adjacent, so it never ends a run; the
     * second card is not checked in that case.
     */
    private int calculateCardValueDifferenceIgnoringWildCards(Card currentCard, Card cardFromThePosition) {
        int gaps;

        if (currentCard.isTwoOrJoker()) {
            gaps = 1;
        } else {
            gaps = calculateCardValueDifference(currentCard, cardFromThePosition);
        }

        return gaps;
    }

    /**
     * Expects a rank-sorted deck, where rank-19 cards sit at the end. With two of them the first
     * moves to the top and the second stays last, so one can start a low run and the other end a
     * high one. With one, it is added at the top without being removed, so the same card sits at
     * both ends and the deck grows by one.
     */
    private void organizeAcesCard(Deck cardsToBeProcessed) {
        List<Integer> acesPositions = new ArrayList<>(2);

        for (int i = 0; i < cardsToBeProcessed.numCards; ++i) {
            if (cardsToBeProcessed.get(i).rank == 19) {
                acesPositions.add(i);
            }
        }

        if (acesPositions.size() == 2) {
            // Removing the first ace card from its position and putting it on the top of the deck
            Card curCard = cardsToBeProcessed.get(acesPositions.get(FIRST_LIST_POS));

            cardsToBeProcessed.remove(acesPositions.get(FIRST_LIST_POS).intValue());

            cardsToBeProcessed.addTop(curCard);
        } else if (acesPositions.size() == 1) {
            cardsToBeProcessed.addTop(cardsToBeProcessed.get(acesPositions.get(FIRST_LIST_POS)));
        }
    }

    /**
     * Same placement as organizeAcesCard, but with two rank-19 cards it chooses which one moves to
     * the top by comparing deck ids with the table meld's first or last card; when neither end of
     * the meld has rank 19, the first one found moves. It reads the meld's first card, so the meld
     * must not be empty.
     */
    private void organizeAcesCardAccordingToOldMeld(Deck handAndExistingMeldCards, Deck oldMeldCards) {
        List<Integer> acesPositions = new ArrayList<>(2);

        for (int i = 0; i < handAndExistingMeldCards.numCards; ++i) {
            if (handAndExistingMeldCards.get(i).rank == 19) {
                acesPositions.add(i);
            }
        }

        if (acesPositions.size() == 2) {
            Card curCard;
            boolean startsWithAce = oldMeldCards.get(0).rank == 19;
            boolean endsWithAce = oldMeldCards.get(oldMeldCards.numCards - 1).rank == 19;

            if (startsWithAce) {
                if (handAndExistingMeldCards.get(acesPositions.get(FIRST_LIST_POS)).isSameWithDeckId(oldMeldCards.get(0))) {
                    // The first ace is the meld's own, so the second ace goes on the top of the deck
                    curCard = handAndExistingMeldCards.get(acesPositions.get(SECOND_LIST_POS));
                    handAndExistingMeldCards.remove(acesPositions.get(SECOND_LIST_POS).intValue());
                } else {
                    // The second ace is the meld's own, so the first goes on the top of the deck
                    curCard = handAndExistingMeldCards.get(acesPositions.get(FIRST_LIST_POS));
                    handAndExistingMeldCards.remove(acesPositions.get(FIRST_LIST_POS).intValue());
                }
                handAndExistingMeldCards.addTop(curCard);
            } else if (endsWithAce) {
                if (handAndExistingMeldCards.get(acesPositions.get(FIRST_LIST_POS)).isSameWithDeckId(oldMeldCards.get(oldMeldCards.numCards - 1))) {
                    curCard = handAndExistingMeldCards.get(acesPositions.get(FIRST_LIST_POS));
                    handAndExistingMeldCards.remove(acesPositions.get(FIRST_LIST_POS).intValue());
                } else {
                    curCard = handAndExistingMeldCards.get(acesPositions.get(SECOND_LIST_POS));
                    handAndExistingMeldCards.remove(acesPositions.get(SECOND_LIST_POS).intValue());
                }

                handAndExistingMeldCards.addTop(curCard);
            } else {
                curCard = handAndExistingMeldCards.get(acesPositions.get(FIRST_LIST_POS));
                handAndExistingMeldCards.remove(acesPositions.get(FIRST_LIST_POS).intValue());
                handAndExistingMeldCards.addTop(curCard);
            }
        } else if (acesPositions.size() == 1) {
            handAndExistingMeldCards.addTop(handAndExistingMeldCards.get(acesPositions.get(FIRST_LIST_POS)));
        }
    }

    /**
     * Works on a rank-sorted deck so equal cards are adjacent, and walks backward so a removal
     * never shifts an index still to be visited. Example: ranks 10, 10, 11 become 10, 11. Rank-19
     * repeats are kept so the ace step can spread them to opposite ends.
     */
    private void removeRepeatedCards(Deck handAndExistingMeldCard) {
        for (int i = handAndExistingMeldCard.numCards - 1; i >= 0; --i) {
            Card currentElement = handAndExistingMeldCard.get(i);

            if (i > 0 && currentElement.isSame(handAndExistingMeldCard.get(i - 1)) && currentElement.rank != 19) {
                handAndExistingMeldCard.remove(i);
            }
        }
    }

    /**
     * Picks, in order: the pool card sharing a deck id with the meld's current wild (the last such
     * match), the first pool card of the given suit, else the pool's first card. Callers check
     * that the pool is non-empty first. Since same-suit wilds were removed earlier, the suit step
     * only finds ones put back with addTop.
     */
    private Card getBestWildCardForSuit(Deck twosAndJokers, Integer suit, final Card meldWildCard) {
        Card wildCard = null;

        if (meldWildCard != null) {
            for (Card card : twosAndJokers.cards) {
                if (card.isSameWithDeckId(meldWildCard)) {
                    wildCard = card;
                }
            }
        }

        if (wildCard == null) {
            for (Card card : twosAndJokers.cards) {
                if (card.suit == suit) {
                    wildCard = card;
                    break;
                }
            }
        }

        if (wildCard == null) {
            wildCard = twosAndJokers.get(0);
        }

        return wildCard;
    }

    /**
     * Walks backward so removing index i leaves the lower indices unchanged.
     */
    private void removeAllCardsOfSuit(Deck twosAndJokers, Integer suit) {
        for (int i = twosAndJokers.numCards - 1; i >= 0; --i) {
            if (twosAndJokers.get(i).suit == suit) {
                twosAndJokers.remove(i);
            }
        }
    }

    /**
     * Validates the full run with a fresh meldBase clone; on success the copy taken beforehand is
     * stripped of the table meld's cards, so the action lists only what comes from the hand, and
     * oldMeld is kept as its destination.
     */
    private void addCardsToExistingMeld(final Deck generatedMeldCards, MeldSprite oldMeld) {
        Deck meldCards = new Deck(generatedMeldCards);

        Meld meld = MeldsOnTable.meldBase.clone();

        if (meld.add(generatedMeldCards)) {
            removeOldMeldCardFromGeneratedMeldCards(meldCards, oldMeld.meld);
            AIAction act = new AIAction(meldCards, oldMeld, meld);
            actionList.add(act);
        }
    }

    /**
     * Each table card removes at most one card with its deck id, searching from the end.
     */
    private void removeOldMeldCardFromGeneratedMeldCards(final Deck generatedMeldCards, final Meld oldMeld) {
        for (Card oldMeldCard : oldMeld.cards.cards) {
            for (int i = generatedMeldCards.numCards - 1; i >= 0; --i) {
                if (generatedMeldCards.get(i).isSameWithDeckId(oldMeldCard)) {
                    generatedMeldCards.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Finds runs in one suit bucket. After sorting, repeat removal, ace placement and dropping
     * this suit's wilds, each pass walks from startPosition and offers every run of at least
     * MIN_MELD_SIZE: before a wild is inserted, when the walk breaks, and when it ends. The first
     * non-consecutive pair of a pass makes the next pass begin at that pair's second card; a pass
     * with no such pair ends the search.
     */
    private void createAllSequenceBotMelds(final Deck receivedPlayerHandCardsOfOneSuit, Deck receivedTwosAndJokers, final Integer suit) {
        Deck playerHandCardsOfOneSuit = new Deck(receivedPlayerHandCardsOfOneSuit);
        Deck twosAndJokers = new Deck(receivedTwosAndJokers);

        playerHandCardsOfOneSuit.sortByRank(true);
        removeRepeatedCards(playerHandCardsOfOneSuit);
        organizeAcesCard(playerHandCardsOfOneSuit);
        removeAllCardsOfSuit(twosAndJokers, suit);

        Deck generatedMeldCards = new Deck();

        boolean shouldContinue = true;
        int currentPosition = 0;
        int startPosition;
        final int lastCardPosition = playerHandCardsOfOneSuit.numCards - 1;

        // Trace with ranks 10, 11, 12, 14, 15 and one wild of another suit: the first pass offers
        // 10, 11, 12 before the wild, then 10, 11, 12, wild, 14, 15 at the end, and sets the next
        // start at 14; that pass builds only 14, 15, offers nothing and stops.
        while (shouldContinue) {
            startPosition = currentPosition;
            shouldContinue = false;
            int nGaps = 0;

            while (currentPosition < lastCardPosition) {
                Card cardToCompare1 = playerHandCardsOfOneSuit.get(currentPosition++);
                Card cardToCompare2 = playerHandCardsOfOneSuit.get(currentPosition);

                int gaps = calculateCardValueDifference(cardToCompare1, cardToCompare2);

                if (gaps == 1) {
                    if (!generatedMeldCards.hasCard(cardToCompare1)) {
                        generatedMeldCards.addBottom(cardToCompare1);
                    }

                    if (!generatedMeldCards.hasCard(cardToCompare2)) {
                        generatedMeldCards.addBottom(cardToCompare2);
                    }
                } else {
                    if (nGaps == 0) {
                        shouldContinue = true;
                        // currentPosition has already been advanced, so this is the index of the
                        // pair's second card.
                        startPosition = currentPosition;
                    }

                    if ((gaps - 1) <= 2) {
                        nGaps += (gaps - 1);

                        // The pool is never consumed, so every run may draw from it; nGaps caps
                        // each run at one inserted wild.
                        if (nGaps <= MAX_ALLOWED_GAPS && twosAndJokers.numCards != 0) {
                            if (!generatedMeldCards.hasCard(cardToCompare1)) {
                                generatedMeldCards.addBottom(cardToCompare1);
                            }
                            if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                                createBotMeldOfNewMeld(generatedMeldCards);
                            }

                            // Add the best wild card on the deck
                            generatedMeldCards.addBottom(getBestWildCardForSuit(twosAndJokers, suit, null));

                            if (!generatedMeldCards.hasCard(cardToCompare2)) {
                                generatedMeldCards.addBottom(cardToCompare2);
                            }
                        } else {
                            if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                                createBotMeldOfNewMeld(generatedMeldCards);
                            }

                            generatedMeldCards.reset();
                            break;
                        }
                    } else {
                        if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                            createBotMeldOfNewMeld(generatedMeldCards);
                        }

                        generatedMeldCards.reset();
                        break;
                    }
                }
            }

            currentPosition = startPosition;

            if (generatedMeldCards.numCards >= MIN_MELD_SIZE) {
                createBotMeldOfNewMeld(generatedMeldCards);
            }

            // The card this pass started from, if it is a wild of this suit, goes back on the
            // pool's top for the next pass.
            final Card currentCard = playerHandCardsOfOneSuit.get(currentPosition);

            if (currentCard.isTwoOrJoker()) {
                twosAndJokers.addTop(currentCard);
            }

            generatedMeldCards.reset();
        }
    }

    /**
     * Validates with a fresh meldBase clone; stores and returns the action on success, or returns
     * null so callers can tell a rejection apart.
     */
    private AIAction createBotMeldOfNewMeld(final Deck generatedMeld) {
        AIAction act = null;
        Meld meld = MeldsOnTable.meldBase.clone();

        if (meld.add(generatedMeld)) {
            act = new AIAction(generatedMeld, meld);
            actionList.add(act);
        }
        return act;
    }

    /**
     * Builds groups of equal rank. Wilds are set aside; each remaining card collects every later
     * card of its rank, and those are removed so each rank is grouped only once. A group under
     * MIN_MELD_SIZE is padded with the first wild and offered if it then reaches three; a group of
     * three or more is offered as is and, if a wild exists, again with one.
     */
    private void createAllSameValueBotMelds(final Deck mCards) {
        AIActionList acts = new AIActionList(100);
        Deck cards = new Deck();
        Deck existingCards = new Deck();
        Deck twosAndJokers = new Deck();

        int count = 0;

        for (Card card : mCards.cards) {
            if (card.isTwoOrJoker()) {
                twosAndJokers.addBottom(card);
            } else {
                existingCards.addBottom(card);
            }
        }

        for (int i = 0; i < existingCards.numCards; ++i) {
            Card card1 = existingCards.get(i);
            ++count;

            // count equals i + 1 here, so the loop stops before the last remaining card, which has
            // no later card to group with.
            if (count >= existingCards.numCards) {
                break;
            }

            cards.reset();
            cards.addBottom(card1);

            // Removing only at indices above i keeps the outer index valid. Example: ranks 12, 12,
            // 12, 15 give the group 12, 12, 12 and leave 12, 15, where the loop then stops.
            for (int j = existingCards.numCards - 1; j >= count; --j) {
                if (card1.rank == existingCards.get(j).rank) {
                    cards.addBottom(existingCards.remove(j));
                }
            }

            // Only one wild is added, so a lone card plus a wild stays at two and is not offered;
            // a pair reaches three with that wild.
            if (cards.numCards < MIN_MELD_SIZE) {
                if (twosAndJokers.numCards != 0) {
                    cards.addBottom(twosAndJokers.get(0));

                    if (cards.numCards >= MIN_MELD_SIZE) {
                        AIAction act = createBotMeldOfNewMeld(cards);
                        if (act != null) {
                            acts.add(act);
                        }
                    }
                }
            } else {
                AIAction act = createBotMeldOfNewMeld(cards);
                if (act != null) {
                    acts.add(act);
                }

                if (twosAndJokers.numCards != 0) {
                    cards.addBottom(twosAndJokers.get(0));
                    act = createBotMeldOfNewMeld(cards);
                    if (act != null) {
                        acts.add(act);
                    }
                }
            }
        }

        // Accepted actions that use the first wild are copied with each other wild in its place;
        // these variants reach actionList through createBotMeldOfNewMeld but are not added to
        // acts.
        if (twosAndJokers.numCards > 1) {
            for (int i = 0; i < acts.numActions; i++) {
                int index = acts.get(i).cards.indexOf(twosAndJokers.get(0));

                if (index >= 0) {
                    Deck c = new Deck();

                    for (int j = 1; j < twosAndJokers.numCards; j++) {
                        c.reset();
                        c.join(acts.get(i).cards);
                        c.replace(twosAndJokers.get(j), index);
                        createBotMeldOfNewMeld(c);
                    }
                }
            }
        }
    }
}
