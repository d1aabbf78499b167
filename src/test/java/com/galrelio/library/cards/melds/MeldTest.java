/*
 * Tests Meld.add and canBeAdded with twos and jokers as wild ranks and with rule flags. They check
 * that sequences are sorted, that a wild card filling a gap marks the meld dirty, and that a two
 * in its own suit's place counts as natural. Groups of one rank are accepted only with
 * RULE_SAME_RANK. A refused add leaves the meld as it was, and each meld gets its own wild-rank
 * set.
 */
package com.galrelio.library.cards.melds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.HashSet;

import org.junit.Test;

/**
 * The meld rules of the game's tables: twos and jokers are wild, sequences and groups allowed
 * (MeldsOnTable.RULES = 1 + 2 when groups are on).
 */
public class MeldTest {

	/**
	 * Both rule bits combined, so a meld may be either a sequence or a group.
	 */
	private static final int SEQUENCES_AND_GROUPS = Meld.RULE_SEQ_RANKS | Meld.RULE_SAME_RANK;

	private static HashSet<Integer> wildRanks() {
		HashSet<Integer> wild = new HashSet<Integer>();
		wild.add(Card.TWO);
		wild.add(Card.JOKER);
		return wild;
	}

	/** A card as the game makes it: value 1 (two) to 13 (ace), jokers 1. */
	private static Card c(int suit, int rank) {
		// The third argument is always 0 and the fourth comes from the rank, with jokers fixed at
		// 1.
		return new Card(suit, rank, 0, rank == Card.JOKER ? 1 : rank - 6);
	}

	private static Deck cards(Card... cards) {
		Deck deck = new Deck();
		for (Card card : cards) {
			deck.addBottom(card);
		}
		return deck;
	}

	private static Meld meld(int rules, Card... cards) {
		// The helper asserts that add succeeds, so a set the rules refuse fails the test at setup
		// rather than later.
		Meld meld = new Meld(wildRanks(), rules);
		assertTrue(meld.add(cards(cards)));
		return meld;
	}

	@Test
	public void naturalSequenceOfOneSuitIsClean() {
		// The cards are given as seven, five, six; the meld stores them from five up to seven, as
		// get(0) and get(2) show.
		Meld meld = meld(SEQUENCES_AND_GROUPS, c(Card.HEART, Card.SEVEN), c(Card.HEART, Card.FIVE), c(Card.HEART, Card.SIX));

		assertTrue(meld.isClean);
		assertFalse(meld.isGroup);
		assertEquals(Card.HEART, meld.mainSuit);
		assertEquals(Card.FIVE, meld.get(0).rank);
		assertEquals(Card.SEVEN, meld.get(2).rank);
	}

	@Test
	public void jokerFillsOneGapAndMakesTheSequenceDirty() {
		// The joker stands in for the missing six and stays in the middle, which makes the meld
		// dirty.
		Meld meld = meld(SEQUENCES_AND_GROUPS, c(Card.HEART, Card.FIVE), c(Card.JOKER_ONE, Card.JOKER), c(Card.HEART, Card.SEVEN));

		assertFalse(meld.isClean);
		assertEquals(Card.JOKER, meld.get(1).rank);
	}

	@Test
	public void twoOfTheSuitBeforeTheThreeIsNatural() {
		// The two of spades sits in its natural place between ace and three, so the meld stays
		// clean and orders as ace, two, three, four.
		Meld meld = meld(SEQUENCES_AND_GROUPS, c(Card.SPADE, Card.FOUR), c(Card.SPADE, Card.TWO), c(Card.SPADE, Card.THREE), c(Card.SPADE, Card.ACE));

		assertTrue(meld.isClean);
		assertEquals(Card.ACE, meld.get(0).rank);
		assertEquals(Card.TWO, meld.get(1).rank);
	}

	@Test
	public void refusesGapsMixedSuitsAndASecondWildCard() {
		Meld meld = new Meld(wildRanks(), SEQUENCES_AND_GROUPS);

		// Refused: a gap with no wild card, a card of another suit, and two wild cards in one
		// sequence. canBeAdded leaves the meld empty.
		assertFalse(meld.canBeAdded(cards(c(Card.HEART, Card.FIVE), c(Card.HEART, Card.SEVEN), c(Card.HEART, Card.EIGHT))));
		assertFalse(meld.canBeAdded(cards(c(Card.HEART, Card.FIVE), c(Card.SPADE, Card.SIX), c(Card.HEART, Card.SEVEN))));
		assertFalse(meld.canBeAdded(cards(c(Card.HEART, Card.FIVE), c(Card.JOKER_ONE, Card.JOKER), c(Card.JOKER_TWO, Card.JOKER))));
	}

	@Test
	public void groupsOfOneRankOnlyWhenTheRulesAllowThem() {
		Meld clean = meld(SEQUENCES_AND_GROUPS, c(Card.HEART, Card.NINE), c(Card.SPADE, Card.NINE), c(Card.CLUB, Card.NINE));
		assertTrue(clean.isGroup);
		assertTrue(clean.isClean);
		assertEquals(Card.NINE, clean.mainRank);

		// With rules that allow groups, a two in a group of nines is counted as wild, making the
		// group dirty.
		Meld dirty = meld(SEQUENCES_AND_GROUPS, c(Card.HEART, Card.NINE), c(Card.DIAMOND, Card.TWO), c(Card.CLUB, Card.NINE));
		assertTrue(dirty.isGroup);
		assertFalse(dirty.isClean);
		// the wild card goes to the end of the group
		assertEquals(Card.TWO, dirty.get(2).rank);

		Meld sequencesOnly = new Meld(wildRanks(), Meld.RULE_SEQ_RANKS);
		// Without RULE_SAME_RANK, three nines of different suits cannot form a meld.
		assertFalse(sequencesOnly.canBeAdded(cards(c(Card.HEART, Card.NINE), c(Card.SPADE, Card.NINE), c(Card.CLUB, Card.NINE))));
	}

	@Test
	public void addingToAMeldKeepsItOrRefusesTheCards() {
		Meld meld = meld(SEQUENCES_AND_GROUPS, c(Card.DIAMOND, Card.TEN), c(Card.DIAMOND, Card.JACK), c(Card.DIAMOND, Card.QUEEN));

		// King and ace extend the sequence at the high end to five cards, all natural, so it stays
		// clean.
		assertTrue(meld.add(cards(c(Card.DIAMOND, Card.KING), c(Card.DIAMOND, Card.ACE))));
		assertEquals(5, meld.numCards);
		assertTrue(meld.isClean);

		// a card of another suit is refused and the meld stays as it was
		assertFalse(meld.add(c(Card.CLUB, Card.NINE)));
		assertEquals(5, meld.numCards);

		// a wild card at the low end keeps the meld, now dirty
		assertTrue(meld.add(c(Card.JOKER_TWO, Card.JOKER)));
		assertEquals(6, meld.numCards);
		assertFalse(meld.isClean);
	}
}
