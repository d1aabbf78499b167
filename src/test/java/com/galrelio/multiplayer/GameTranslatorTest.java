/*
 * Plain JUnit tests of GameTranslator's mapping between the server card model and the local Card.
 * One test checks that every server card of both decks survives a trip to a local card and back.
 * One checks that a deck lookup takes the same card of the other deck only when asked to. One
 * checks that a discard serialized by GameStateJson carries server value and suit codes.
 */
package com.galrelio.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;

import org.junit.Test;

public class GameTranslatorTest {

    @Test
    public void everyServerCardComesBackFromItsLocalCard() {
        Suit[] suits = {Suit.HEARTS, Suit.SPADES, Suit.DIAMONDS, Suit.CLUBS};
        // Decks 0 and 1 each get every non-joker value in the four suits, plus the two jokers,
        // which have their own suits.
        for (int deckId = 0; deckId <= 1; deckId++) {
            for (CardValue value : CardValue.values()) {
                if (value == CardValue.JOKER) {
                    continue;
                }
                for (Suit suit : suits) {
                    assertRoundTrip(new com.lormeren.buraco.model.card.Card(deckId, value, suit));
                }
            }
            assertRoundTrip(new com.lormeren.buraco.model.card.Card(deckId, CardValue.JOKER, Suit.JOKER_ONE));
            assertRoundTrip(new com.lormeren.buraco.model.card.Card(deckId, CardValue.JOKER, Suit.JOKER_TWO));
        }
    }

    /**
     * Server card to local card and back must give a card equal to the original.
     */
    private static void assertRoundTrip(com.lormeren.buraco.model.card.Card serverCard) {
        Card local = GameTranslator.createCardFromServer(serverCard);
        assertEquals(serverCard, GameTranslator.createCardFromGame(local));
    }

    @Test
    public void aCardMissingFromItsDeckIsTakenFromTheOtherDeckOnlyWhenForced() {
        // The ace of hearts of deck 1 is the only card left in the deck
        Card twin = new Card(4, 19, 0, 0, 1);
        Deck deck = new Deck(twin);
        com.lormeren.buraco.model.card.Card aceOfHeartsDeck0 =
                new com.lormeren.buraco.model.card.Card(0, CardValue.ACE, Suit.HEARTS);

        // Without forcing, the lookup finds no card of deck 0 and returns null.
        assertNull(GameTranslator.convertCardFromServer(deck, aceOfHeartsDeck0, false));

        // Forced, it returns the same object from the other deck and rewrites its deckId to the
        // requested deck 0.
        assertSame(twin, GameTranslator.convertCardFromServer(deck, aceOfHeartsDeck0, true));
        assertEquals(0, twin.deckId);
    }

    @Test
    public void aDiscardTravelsWithTheServerCardCodes() {
        DiscardData data = new DiscardData();
        data.setPlayerId("42");
        // local queen of spades (suit 3, rank 17) of the second deck
        data.setCard(GameTranslator.createCardFromGame(new Card(3, 17, 0, 0, 1)));

        // Serialized with the game's own GameStateJson, then parsed back with Gson to read the
        // fields.
        JsonObject json = JsonParser.parseString(new GameStateJson().toJson(data)).getAsJsonObject();

        assertEquals("42", json.get("playerId").getAsString());
        JsonObject card = json.getAsJsonObject("card");
        assertEquals(1, card.get("deckId").getAsInt());
        // Value and suit are the server enums' integer codes, not the local card's numbers.
        assertEquals(CardValue.QUEEN.getValueIntValue(), card.get("value").getAsInt());
        assertEquals(Suit.SPADES.getSuitIntValue(), card.get("suit").getAsInt());
    }
}
