/*
 * Checks Points.meldPoints and Points.cardsPoints on melds and hands built in code. setUp restores
 * three static rule flags before each test, because one test turns two of them off and static
 * values persist between tests. meld() lays out ranks in one suit with the two and the joker as
 * wilds, and bonus() isolates a meld's bonus by subtracting the card values from its score.
 */
package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Scoring of the melds and hands at the end of a round.
 */
public class PointsTest {

	@Before
	public void setUp() {
		Points.doAKWorth500 = true;
		Points.doAAWorth1000 = true;
		Points.isHalfCleanAllowed = false;
	}

	private static Meld meld(int suit, int... ranks) {
		HashSet<Integer> wild = new HashSet<Integer>();
		wild.add(Card.TWO);
		wild.add(Card.JOKER);
		Deck deck = new Deck();
		for (int rank : ranks) {
			// A joker takes the JOKER_ONE suit and a fourth argument of 1; every other card takes
			// the given suit and rank - 6.
			deck.addBottom(new Card(rank == Card.JOKER ? Card.JOKER_ONE : suit, rank, 0, rank == Card.JOKER ? 1 : rank - 6));
		}
		// The rule flags are OR-ed together, so the meld accepts both sequences and same-rank
		// sets.
		Meld meld = new Meld(wild, Meld.RULE_SEQ_RANKS | Meld.RULE_SAME_RANK);
		meld.add(deck);
		return meld;
	}

	private static int bonus(Meld meld) {
		// Example: the clean eight-to-ace canasta scores 275, its cards are worth 6 * 10 + 15 =
		// 75, and that leaves a bonus of 200.
		return Points.meldPoints(meld) - Points.cardsPoints(meld.cards);
	}

	@Test
	public void canastaBonusIsCleanOrDirtyFromSevenCards() {
		// 8 to ace of hearts: 200 + six cards of 10 + the ace's 15
		assertEquals(275, Points.meldPoints(meld(Card.HEART, Card.EIGHT, Card.NINE, Card.TEN, Card.JACK, Card.QUEEN, Card.KING, Card.ACE)));
		// the joker stands for the ten: 100 + 5 * 10 + 15 + the joker's 50
		assertEquals(215, Points.meldPoints(meld(Card.HEART, Card.EIGHT, Card.NINE, Card.JOKER, Card.JACK, Card.QUEEN, Card.KING, Card.ACE)));
		// six cards: no bonus
		assertEquals(0, bonus(meld(Card.HEART, Card.NINE, Card.TEN, Card.JACK, Card.QUEEN, Card.KING, Card.ACE)));
	}

	@Test
	public void aceToKingAndAceToAceBonusesFollowTheirRules() {
		Meld aceToKing = meld(Card.SPADE, Card.ACE, Card.TWO, Card.THREE, Card.FOUR, Card.FIVE, Card.SIX, Card.SEVEN,
				Card.EIGHT, Card.NINE, Card.TEN, Card.JACK, Card.QUEEN, Card.KING);
		Meld aceToAce = meld(Card.SPADE, Card.ACE, Card.TWO, Card.THREE, Card.FOUR, Card.FIVE, Card.SIX, Card.SEVEN,
				Card.EIGHT, Card.NINE, Card.TEN, Card.JACK, Card.QUEEN, Card.KING, Card.ACE);
		assertEquals(13, aceToKing.numCards);
		assertEquals(14, aceToAce.numCards);

		// With both flags on, the 13-card run from ace to king earns 500 and the 14-card run from
		// ace to ace earns 1000.
		assertEquals(500, bonus(aceToKing));
		assertEquals(1000, bonus(aceToAce));

		// With both flags off, each run earns 200, the same bonus as the clean seven-card canasta
		// in the first test.
		Points.doAKWorth500 = false;
		Points.doAAWorth1000 = false;
		assertEquals(200, bonus(aceToKing));
		assertEquals(200, bonus(aceToAce));
	}

	@Test
	public void cardsLeftInHandCountTheirValues() {
		Deck hand = new Deck();
		hand.addBottom(new Card(Card.CLUB, Card.THREE));
		hand.addBottom(new Card(Card.CLUB, Card.TWO));
		hand.addBottom(new Card(Card.DIAMOND, Card.QUEEN));
		hand.addBottom(new Card(Card.HEART, Card.ACE));
		hand.addBottom(new Card(Card.JOKER_TWO, Card.JOKER));

		// The three counts 5, the two counts 10 like the queen, the ace counts 15 and the joker
		// counts 50.
		assertEquals(5 + 10 + 10 + 15 + 50, Points.cardsPoints(hand));
		// An empty deck adds nothing and scores 0.
		assertEquals(0, Points.cardsPoints(new Deck()));
	}
}
