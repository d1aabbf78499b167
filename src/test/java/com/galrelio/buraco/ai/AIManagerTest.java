/*
 * Tests how the easy, normal and hard bots choose which card to discard. Each test writes a hand,
 * the bought card and the turn state straight into the static fields of AIManager. It then calls
 * getNextAction, expects a discard action and checks the card left in AIManager.card.
 */
package com.galrelio.buraco.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * The bot's choice of the card to discard (easy bot, in the discard state of its turn).
 */
public class AIManagerTest {

	@Before
	public void setUp() {
		// WILD_RANKS is static and shared between tests, so it is cleared and refilled with
		// exactly the two and the joker before each test.
		MeldsOnTable.WILD_RANKS.clear();
		MeldsOnTable.WILD_RANKS.add(Card.TWO);
		MeldsOnTable.WILD_RANKS.add(Card.JOKER);
		AIManager.setType(AIManager.TYPE_EASY);
		AIManager.state = AIManager.STATE_DISCARD;
		AIManager.hasProcessed = true;
	}

	private static Deck hand(Card... cards) {
		Deck deck = new Deck();
		for (Card card : cards) {
			// addBottom keeps the cards in argument order.
			deck.addBottom(card);
		}
		return deck;
	}

	@Test
	public void discardsNeitherAWildCardNorTheCardJustBought() {
		Card two = new Card(Card.HEART, Card.TWO);
		Card bought = new Card(Card.CLUB, Card.KING);
		Card five = new Card(Card.SPADE, Card.FIVE);
		AIManager.playerHandCards = hand(two, bought, five);
		// This is a separate Card with the same suit and rank as bought, not the same object.
		AIManager.cardBought = new Card(Card.CLUB, Card.KING);

		assertEquals(AIManager.ACTION_DISCARD, AIManager.getNextAction());
		assertSame(five, AIManager.card);
	}

	@Test
	public void discardsAWildCardRatherThanTheCardJustBought() {
		Card joker = new Card(Card.JOKER_ONE, Card.JOKER);
		Card bought = new Card(Card.CLUB, Card.KING);
		AIManager.playerHandCards = hand(bought, joker);
		AIManager.cardBought = bought;

		assertEquals(AIManager.ACTION_DISCARD, AIManager.getNextAction());
		assertSame(joker, AIManager.card);
	}

	@Test(timeout = 10000)
	public void everyBotDiscardsTheCardJustBoughtWhenTheHandHoldsNothingElse() {
		// Each pass resets every static field the loop touches, so one bot type's run leaves
		// nothing for the next.
		for (int type : new int[] { AIManager.TYPE_EASY, AIManager.TYPE_NORMAL, AIManager.TYPE_HARD }) {
			AIManager.setType(type);
			AIManager.state = AIManager.STATE_DISCARD;
			AIManager.hasProcessed = true;
			AIManager.discardPile = new Meld();
			AIManager.playerTeamMelds = new ArrayList<>();
			AIManager.rivalTeamMelds = new ArrayList<>();
			AIActionCreator.INSTANCE.actionList = new AIActionList(1);
			Card bought = new Card(Card.CLUB, Card.KING);
			AIManager.playerHandCards = hand(bought, new Card(Card.CLUB, Card.KING));
			AIManager.cardBought = bought;

			assertEquals(AIManager.ACTION_DISCARD, AIManager.getNextAction());
			// The hand holds two equal kings and either one may be chosen, so the card is compared
			// with isSame instead of assertSame.
			assertTrue(AIManager.card.isSame(bought));
		}
	}
}
