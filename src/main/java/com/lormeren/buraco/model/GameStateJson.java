/*
 * Converts game state, cards, players, melds, turn states and multiplayer command payloads to and
 * from JSON through one shared Gson instance. That instance is built on first use and cached in a
 * static field, so every GameStateJson object uses the same adapters. Suit, CardValue and
 * TurnState are written as plain integers by paired serializer and deserializer classes. Card
 * objects are created through an instance creator before Gson fills in their fields.
 */
package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;
import com.lormeren.buraco.model.meld.Meld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;

import java.lang.reflect.Type;
import java.util.List;

public class GameStateJson {

	private static Gson gson;

	private Gson getGson() {
		// Adapters must be registered before create(), because the built Gson does not pick up
		// later registrations; the null check makes this happen only once.
		if (gson == null) {
			final GsonBuilder gsonBuilder = new GsonBuilder();

			// Each enum type gets a serializer and a separate deserializer. Writing uses
			// getValueIntValue or getSuitIntValue, and reading maps the int back through
			// getByValue, so the two mappings must stay inverse for a round trip to restore the
			// same constant.
			gsonBuilder.registerTypeAdapter(CardValue.class, new CardValueSerializer());
			gsonBuilder.registerTypeAdapter(Suit.class, new SuitSerializer());
			gsonBuilder.registerTypeAdapter(CardValue.class, new CardValueDeserializer());
			gsonBuilder.registerTypeAdapter(Suit.class, new SuitDeserializer());
			// Gson calls this creator to obtain each Card before setting its fields from the JSON,
			// so fields missing from the JSON keep the 0 and nulls passed here.
			gsonBuilder.registerTypeAdapter(Card.class, new CardInstanceCreator());

			// TurnState follows the same integer scheme, using getValue and TurnState.getByValue.
			gsonBuilder.registerTypeAdapter(TurnState.class, new TurnStateSerializer());
			gsonBuilder.registerTypeAdapter(TurnState.class, new TurnStateDeserializer());
	
			gson = gsonBuilder.create();

		}
		return gson;
	}
	
	/**
	 * Passing GameState.class makes Gson serialize by that declared type rather than by the
	 * object's runtime class.
	 */
	public String toJson(final GameState gameState) {
		return getGson().toJson(gameState, GameState.class);
	}
	
	/**
	 * No element type is given, so each element is written according to its own runtime class,
	 * with the registered adapters applied.
	 */
	public String toJson(final List<?> list) {
		return getGson().toJson(list);
	}

	public String toJson(final Card card) {
		return getGson().toJson(card, Card.class);
	}

	public String toJson(final BuracoPlayer player) {
		return getGson().toJson(player, BuracoPlayer.class);
	}

	public String toJson(final Meld meld) {
		return getGson().toJson(meld, Meld.class);
	}

	public String toJson(final TurnData turnData) {
		return getGson().toJson(turnData, TurnData.class);
	}

	public String toJson(final DiscardData discardData) {
		return getGson().toJson(discardData, DiscardData.class);
	}

	public String toJson(final DrawStockData drawStockData) {
		return getGson().toJson(drawStockData, DrawStockData.class);
	}

	public String toJson(final MeldData meldData) {
		return getGson().toJson(meldData, MeldData.class);
	}

	public String toJson(final PickupOpenDiscardPileData pickupOpenDiscardPileData) {
		return getGson().toJson(pickupOpenDiscardPileData, PickupOpenDiscardPileData.class);
	}

	public String toJson(final PickupClosedDiscardPileData pickupClosedDiscardPileData) {
		return getGson().toJson(pickupClosedDiscardPileData, PickupClosedDiscardPileData.class);
	}

	public String toJson(final PotTakenData potTakenData) {
		return getGson().toJson(potTakenData, PotTakenData.class);
	}

	public String toJson(final TurnState turnState) {
		return getGson().toJson(turnState, TurnState.class);
	}

	/**
	 * Returns an object of the class requested.
	 */
	public <T> T fromJson(final String jsonData, final Class<T> classe) {
		// Reads the JSON into the given class with the same adapters, so enum fields must hold the
		// integer codes that toJson writes. For example, a Suit written as its int value is read
		// back through Suit.getByValue. Malformed JSON makes Gson throw.
		return getGson().fromJson(jsonData, classe);
	}


	/**
	 * The command payload overloads below follow the same pattern, each passing its payload's
	 * class as the declared type.
	 */
	public String toJson(final PlayNowData playNowData) {
		return getGson().toJson(playNowData, PlayNowData.class);
	}

	public String toJson(final PlayNowRankedData playNowRankedData) {
		return getGson().toJson(playNowRankedData, PlayNowRankedData.class);
	}

	public String toJson(final CancelPlayNowRankedData cancelPlayNow) {
		return  getGson().toJson(cancelPlayNow, CancelPlayNowRankedData.class);
	}

	public String toJson(final QuitPlayerData quitPlayerData) {
		return getGson().toJson(quitPlayerData, QuitPlayerData.class);
	}

	public String toJson(final PlayersMessageData playerMessageData) {
		return getGson().toJson(playerMessageData, PlayersMessageData.class);
	}

	public String toJson(final DisconnectPlayerData disconnectPlayerData) {
		return getGson().toJson(disconnectPlayerData, DisconnectPlayerData.class);
	}

	public String toJson(final VoteRematchData voteRematchData) {
		return getGson().toJson(voteRematchData, VoteRematchData.class);
	}

	private class SuitSerializer implements JsonSerializer<Suit> {
		@Override
		public JsonElement serialize(final Suit obj, final Type type, final JsonSerializationContext context) {
			// Writes only the suit's integer value, not the constant name.
			return new JsonPrimitive(obj.getSuitIntValue());
		}
	}

	private class CardValueSerializer implements JsonSerializer<CardValue> {
		@Override
		public JsonElement serialize(final CardValue obj, final Type type, final JsonSerializationContext context) {
			return new JsonPrimitive(obj.getValueIntValue());
		}
	}
	
	private class SuitDeserializer implements JsonDeserializer<Suit> {
		@Override
		public Suit deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
			// Expects a JSON primitive. An object or array throws IllegalStateException, and a
			// non-numeric string throws NumberFormatException, before getByValue is reached.
			return Suit.getByValue(json.getAsJsonPrimitive().getAsInt());
		}
	}

	private class CardValueDeserializer implements JsonDeserializer<CardValue> {
		@Override
		public CardValue deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
			// Same parsing as the suit deserializer, with the integer mapped through
			// CardValue.getByValue.
			return CardValue.getByValue(json.getAsJsonPrimitive().getAsInt());
		}
	}
	
	private class CardInstanceCreator implements InstanceCreator<Card> {
		@Override
		public Card createInstance(final Type type) {
			return new Card(0, null, null);
		}
	}

	private class TurnStateSerializer implements JsonSerializer<TurnState> {
		@Override
		public JsonElement serialize(final TurnState obj, final Type type, final JsonSerializationContext context) {
			// Writes the turn state's integer from getValue, so TurnState, like Suit and
			// CardValue, appears as a number in the JSON.
			return new JsonPrimitive(obj.getValue());
		}
	}
	
	private class TurnStateDeserializer implements JsonDeserializer<TurnState> {
		@Override
		public TurnState deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
			return TurnState.getByValue(json.getAsJsonPrimitive().getAsInt());
		}
	}
}
