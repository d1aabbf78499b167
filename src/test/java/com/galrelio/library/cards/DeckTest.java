/*
 * Tests Deck save and load. save writes each card as a code with its deck id in parentheses and a
 * trailing comma. load moves the same card objects out of a master deck into the loading deck,
 * skipping entries the master lacks.
 */
package com.galrelio.library.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The save form of a pile ("KC(1),0 1(0),..." read back against the master deck of the game).
 */
public class DeckTest {

	@Test
	public void savesEveryCardWithDeckIdAndLoadsThemBackFromTheMasterDeck() {
		Card kingOfHearts = new Card(Card.HEART, Card.KING, 10, Card.KING, 1);
		Card joker = new Card(Card.JOKER_ONE, Card.JOKER, 50, Card.JOKER, 0);
		Card tenOfSpades = new Card(Card.SPADE, Card.TEN, 10, Card.TEN, 0);
		Deck pile = new Deck();
		pile.addBottom(kingOfHearts);
		pile.addBottom(joker);
		pile.addBottom(tenOfSpades);

		String saved = pile.save();
		// Three cards give three comma-ended entries, in the order they were added to the pile.
		assertEquals("KC(1),01(0),TE(0),", saved);

		Deck master = new Deck();
		master.addBottom(tenOfSpades);
		master.addBottom(new Card(Card.CLUB, Card.FIVE));
		master.addBottom(joker);
		master.addBottom(kingOfHearts);

		Deck loaded = new Deck();
		// Each entry is matched in the master by code and deck id. The matched object is moved, so
		// assertSame holds and the master loses it.
		loaded.load(saved, master);

		assertEquals(3, loaded.numCards);
		assertSame(kingOfHearts, loaded.get(0));
		assertSame(joker, loaded.get(1));
		assertSame(tenOfSpades, loaded.get(2));
		// the loaded cards leave the master deck
		assertEquals(1, master.numCards);
		assertEquals(Card.FIVE, master.getTop().rank);
	}

	@Test
	public void aSavedCardMissingFromTheMasterDeckIsSkipped() {
		Deck master = new Deck();
		master.addBottom(new Card(Card.DIAMOND, Card.ACE));

		Deck loaded = new Deck();
		// Only one of the two entries finds the master's single card. The other finds nothing and
		// is skipped, so one card is loaded and the master ends empty.
		loaded.load("AO(0),AO(1),", master);

		assertEquals(1, loaded.numCards);
		assertEquals(0, master.numCards);
	}
}
