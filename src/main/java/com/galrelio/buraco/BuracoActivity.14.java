package com.galrelio.buraco;
import com.lormeren.buraco.model.BuracoPlayer;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Pot;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.util.Logger;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.GameStateData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import sfs2x.client.core.BaseEvent;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {
	
	private Scene mScene;
	private IPlayerHand[] players;
	private HandReleaseMultipleExpand humanPlayerHand;
	private GameState gameState;
	private int prefNumPlayers;
	private Deck deck;
	private MeldSprite discardPile;
	private Deck potTop;
	private Deck potBottom;
	private Team playerTeam;
	private Team rivalTeam;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private CardsAnimation cardsAnimation;
	private Card discardPileTop;
	private boolean mpHasGameStarted;
	private Deck[] mpDecksFake;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private Map<String, IPlayerHand> mpPlayers;
	private Map<String, Integer> playerPosFromId;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	private Deck mpDeck;
	private Turn mpTurn;
	private TimerHandler mpCommandTimer;
	private boolean mpIsProcessing;
	private long mpTimeOutCurrentTime;
	private boolean mpHasGameStateReceived;
	private boolean mpHasPlayerCardsReceived;
	private long turnGuardTimeStart;
	private long turnGuardTimeEnd;
	
	public static GameStateJson jsonConverter = new GameStateJson();
	
	private void mpTouchMeldTable() {
		if (!isMpTouchAllowed()) return;
		
		if (mpTurn != null && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
			// With nothing selected and no closed discard pile pending, a tap on the table does
			// nothing.
			if (players[0].getSelectedCards().numCards <= 0 && discardPileTop == null) return;
						
			// Melding is allowed once the player has drawn (DISCARD state), or while picking up
			// the closed discard pile, which must be melded at once.
			if (mpTurn.getTurnState() == TurnState.DISCARD || discardPileTop != null) {
				Deck auxDeck = new Deck();
				if (discardPileTop != null) {
					// The pending discard pile top card counts toward the meld, so it goes first
					// in the cards sent.
					auxDeck.addBottom(discardPileTop);
				} else {
					Logger.log(BuracoActivity.class, "### mpTouchMeldTable : discardPileTop NULL");
				}				
				auxDeck.join(mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards());
				
				// A new meld needs at least three cards, including the discard top when there is
				// one.
				if (auxDeck.numCards >= 3) {
					if (playerMelds.canCreateMeld(auxDeck)) {
						if (discardPileTop == null) {

							// Criacao de jogo
							MeldData meldData = new MeldData();
							meldData.setTeamId(gameState.getOnePlayer(PlayerProfile.instance().getId()).getTeam().getId());
							// -1 asks the server to create a new meld rather than add to an
							// existing one.
							meldData.setMeldIdFromClient(-1);
							
							List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
							auxDeck.startLoop();
							while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
							
							meldData.setCardsFromClient(cards);
							meldData.setPlayerId(PlayerProfile.instance().getId());
							// The waiting screen is shown only if the command was actually sent.
							if (ServerManager.INSTANCE.sendCommand("meld", jsonConverter.toJson(meldData))) {
								showWaitingServerScreen();
							}
							
						} else {
							// Compra do lixo fechado baixando jogo novo
							Sprite cardSprite = CardSpriteManager.get(discardPileTop);
							if (cardSprite != null) {
								// Resets the tint on the discard top card before the pickup is
								// sent.
								cardSprite.setColor(1, 1, 1);
							} else {
								Logger.log(BuracoActivity.class, "### mpTouchMeldTable : cardSprite NULL");
							}

							PickupClosedDiscardPileData pickupClosedDiscardPileData = new PickupClosedDiscardPileData();
							pickupClosedDiscardPileData.setPlayerId(PlayerProfile.instance().getId());
							pickupClosedDiscardPileData.setTeamId(gameState.getOnePlayer(PlayerProfile.instance().getId()).getTeam().getId());
							pickupClosedDiscardPileData.setMeldIdFromClient(-1);
							
							List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
							auxDeck.startLoop();
							while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
							pickupClosedDiscardPileData.setCardsFromClient(cards);
							
							if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jsonConverter.toJson(pickupClosedDiscardPileData))) {
								showWaitingServerScreen();
							}
						}						
					} else {
						showToast(getResources().getString(R.string.hint_invalid_cards));
					}
				} else {
					showToast(getString(R.string.hint_invalid_cards));
				}							
			} else {			
				showToast(getString(R.string.need_to_buy_to_meld));
			}			
		} else {
			// The wait hint is shown only when the player has cards selected outside their turn.
			if (humanPlayerHand.getSelectedCards().numCards > 0) showToast(getString(R.string.wait_your_time));
		}
	}
	
	private void mpTouchMeld(MeldSprite meld) {
		if (!isMpTouchAllowed()) return;
		
		if (mpTurn != null && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
			// Same guard as the table tap: nothing selected and no pending pickup means no action.
			if (players[0].getSelectedCards().numCards <= 0 && discardPileTop == null) return;
			
			if (mpTurn.getTurnState() == TurnState.DISCARD || discardPileTop != null) {								
				Deck auxDeck = new Deck();
				if (discardPileTop != null) {
					auxDeck.addBottom(discardPileTop);
				} else {
					Logger.log(BuracoActivity.class, "### mpTouchMeld : discardPileTop NULL");
				}				
				auxDeck.join(mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards());
				
				if (meld.meld.canBeAdded(auxDeck)) {	
					if (discardPileTop == null) {

						// Mais cartas ao jogo
						MeldData meldData = new MeldData();
						meldData.setPlayerId(PlayerProfile.instance().getId());
						meldData.setTeamId(playerTeam.getId());
						// An existing meld is addressed by the server id recorded when it was
						// built in cmdGameState.
						meldData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meld));
						
						List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
						auxDeck.startLoop();
						while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
						meldData.setCardsFromClient(cards);
						
						if (ServerManager.INSTANCE.sendCommand("meld", jsonConverter.toJson(meldData))) {
							showWaitingServerScreen();
						}
						
					} else {
						// Compra do lixo fechado juntando ao jogo
						Sprite cardSprite = CardSpriteManager.get(discardPileTop);
						if (cardSprite != null) {
							cardSprite.setColor(1, 1, 1);
						} else {
							Logger.log(BuracoActivity.class, "### mpTouchMeld : cardSprite NULL");
						}
						
						PickupClosedDiscardPileData pickupClosedDiscardPileData = new PickupClosedDiscardPileData();
						pickupClosedDiscardPileData.setPlayerId(PlayerProfile.instance().getId());
						pickupClosedDiscardPileData.setTeamId(playerTeam.getId());
						pickupClosedDiscardPileData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meld));
						
						List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
						auxDeck.startLoop();
						while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
						pickupClosedDiscardPileData.setCardsFromClient(cards);

						if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jsonConverter.toJson(pickupClosedDiscardPileData))) {
							showWaitingServerScreen();
						}
					}											
				} else {
					showToast(getResources().getString(R.string.hint_invalid_cards));
				}
			} else {
				showToast(getString(R.string.need_to_buy_to_meld));
			}
		} else {
			if (humanPlayerHand.getSelectedCards().numCards > 0) showToast(getString(R.string.wait_your_time));
		}
	}
	
	private void mpProcessServerCommandOnQueue() {
		hideWaitingServerScreen();
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		// Commands are handled one at a time from the queue; mpIsProcessing stays true until a
		// poll finds the queue empty.
		BaseEvent event = ServerManager.INSTANCE.getCommandOnQueue();
		String cmdData;
		
		if (event != null) {
			mpIsProcessing = true;
			cmdData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");
			Logger.log(BuracoActivity.class, "commandReceived: %s", event.getArguments().get("cmd"));
			
			if (event.getArguments().get("cmd").equals("gameState")) { cmdGameState(cmdData); } else
			if (event.getArguments().get("cmd").equals("playerCards")) { cmdPlayerCards(cmdData); } else
			if (event.getArguments().get("cmd").equals("discard")) { cmdDiscard(cmdData); } else
			if (event.getArguments().get("cmd").equals("drawStock")) { cmdDrawStock(cmdData); } else
			if (event.getArguments().get("cmd").equals("finishMatch")) { cmdFinishMatch(cmdData); } else
			if (event.getArguments().get("cmd").equals("meld")) { cmdMeld(cmdData); } else
			if (event.getArguments().get("cmd").equals("pickupOpenDiscardPile")) { cmdPickUpOpenDiscardPile(cmdData); } else
			if (event.getArguments().get("cmd").equals("pickupClosedDiscardPile")) { cmdPickUpClosedDiscardPile(cmdData); } else
			if (event.getArguments().get("cmd").equals("potTaken")) { cmdPotTaken(cmdData); } else 
			if (event.getArguments().get("cmd").equals("turn")) {
				// A turn command opens the turn guard window now and leaves its end open until
				// something closes it.
				turnGuardTimeStart = System.currentTimeMillis();
				turnGuardTimeEnd = Long.MAX_VALUE;
				cmdTurn(cmdData);
			} else
			if (event.getArguments().get("cmd").equals("potToStock")) { cmdPotToStock(cmdData); } else 
			if (event.getArguments().get("cmd").equals("matchProfiles")) { cmdMatchProfiles(cmdData); }
			
			// The timer is restarted after each command so the next queued one is taken on the
			// next tick.
			mpCommandTimer.reset();
		} else {
			mpIsProcessing = false;
		}
	}
	
	public void cmdGameState(final String cmdData) {
		// Later copies of gameState are ignored so cards are not removed twice from the shared
		// decks.
		if (mpHasGameStateReceived) return;
		
		String myPlayerId = PlayerProfile.instance().getId();
		// Server ids carry the ".GALRELIO" suffix; the local id is normalised so the comparisons
		// below match.
		if (!myPlayerId.contains(".GALRELIO")) myPlayerId += ".GALRELIO";
		
		GameStateData gameStateData = (GameStateData) jsonConverter.fromJson(cmdData, GameStateData.class);
		gameState = gameStateData.getGameState();
		final BuracoType buracoType = gameStateData.getGameState().getBuracoType();
		// The buraco type selects rule set 1, 2 or 3 before updateRules reads it; any other type
		// leaves the previous rules in place.
		switch (buracoType) {
		case BURACO:
			BuracoGameManager.setRules(getApplicationContext(), 1);
			break;
		case BURACO_FECHADO:
			BuracoGameManager.setRules(getApplicationContext(), 2);
			break;
		case BURACO_FECHADO_STBL:
			BuracoGameManager.setRules(getApplicationContext(), 3);
			break;
		}
		updateRules();
		
		playerPosFromId = new HashMap<String, Integer>();
		Deck meldDeck;
		Deck auxDeck = new Deck();
		List<Team> teams;
		List<BuracoPlayer> bPlayers = gameState.getPlayers();
		List<com.lormeren.buraco.model.card.Card> cards;
		mpPlayers.put(myPlayerId, players[0]);
		mScene.registerUpdateHandler(players[0].setupTimeOut());
		
		prefNumPlayers = bPlayers.size();
		handleAdjustMatchStartEvent();
		// Four players sit at their relative seat; any other count puts the single opponent at
		// players[2], across the table.
		if (prefNumPlayers == 4) {									
			int myPos = 0;
			int aux;
			
			// Localiza posição do jogador local.
			for (int i = 0; i < bPlayers.size(); i++) {
				if (bPlayers.get(i).getId().equals(myPlayerId)) {
					myPos = bPlayers.get(i).getTablePos();
					break;
				}
			}

			// Calcula demais posições relativas ao jogador local.
			for (int i = 0; i < bPlayers.size(); i++) {
				if (!bPlayers.get(i).getId().equals(myPlayerId)) {
					// Seat index relative to the local player, wrapped into 0..3. Example: local
					// tablePos 3, other tablePos 1 gives 1-3 = -2, plus 4 = 2, so that player sits
					// at players[2], opposite.
					aux = bPlayers.get(i).getTablePos() - myPos;
					if (aux < 0) aux += prefNumPlayers;
					playerPosFromId.put(bPlayers.get(i).getId(), aux);
					
					mpPlayers.put(bPlayers.get(i).getId(), players[aux]);
					
					cards = bPlayers.get(i).getCards();
					auxDeck.reset();
					
					for (int j = 0; j < cards.size(); j++) {
						// Opponent cards are not revealed, so a face-down card of the same deckId
						// is taken from mpDecksFake for each server card; only the count and
						// deckId matter here.
						auxDeck.addBottom(mpDecksFake[cards.get(j).getDeckId()].removeTop());
					}
					players[aux].add(auxDeck);
					mScene.registerUpdateHandler(players[aux].setupTimeOut());
				} else {
					playerPosFromId.put(bPlayers.get(i).getId(), 0);
				}				
			}
		} else {
			for (int i = 0; i < bPlayers.size(); i++) {			
				if (!bPlayers.get(i).getId().equals(myPlayerId)) {
					playerPosFromId.put(bPlayers.get(i).getId(), 2);
					
					mpPlayers.put(bPlayers.get(i).getId(), players[2]);
					
					cards = bPlayers.get(i).getCards();
					auxDeck.reset();
					for (int j = 0; j < cards.size(); j++) {
						auxDeck.addBottom(mpDecksFake[cards.get(j).getDeckId()].removeTop());
					}
					players[2].add(auxDeck);
					mScene.registerUpdateHandler(players[2].setupTimeOut());
				} else {
					playerPosFromId.put(bPlayers.get(i).getId(), 0);
				}
			}			
		}
		
		mpTurn = gameState.getTurn();
		CardSpriteManager.hide(deck);
		deck.reset();		
		cards = gameState.getStock().getCards();
		// The stock is read last to first with addBottom, so the server's first card ends up on
		// top of the local deck.
		for (int i = cards.size() - 1; i >= 0; i--)
			deck.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
		
		CardSpriteManager.hide(discardPile.meld.cards);
		discardPile.reset();
		cards = gameState.getDiscardPile().getCards();		
		Card newCard;
		for (int i = 0; i < cards.size(); i++) {
			newCard = GameTranslator.convertCardFromServer(mpDeck, cards.get(i), true);
			discardPile.add(mpDeck.remove(newCard));
		}
		// With two pots, index 1 fills potTop and index 0 fills potBottom; the back cards keep the
		// first card of each so it can be shown face down.
		if (gameState.getPots().size() == 2) {
			cards = ((Pot) gameState.getPots().get(1)).getCards();
			for (int i = cards.size() - 1; i >= 0; i--) {
				potTop.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
			}						
			potTopBackCard = potTop.first();
			
			cards = ((Pot) gameState.getPots().get(0)).getCards();
			for (int i = cards.size() - 1; i >= 0; i--) {
				potBottom.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
			}						
			potBottomBackCard = potBottom.first();
		} else
		if (gameState.getPots().size() == 1) {
			cards = ((Pot) gameState.getPots().get(0)).getCards();
			for (int i = cards.size() - 1; i >= 0; i--) {
				potBottom.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
			}
			potBottomBackCard = potBottom.first();
			potTopBackCard = null;
		} else {
			potTopBackCard = null;
			potBottomBackCard = null;
		}
		
		BuracoPlayer me = gameState.getOnePlayer(myPlayerId);
		if (me != null) {
			int myTeamId = me.getTeam().getId();
			teams = gameState.getTeams();
			// Every team whose id differs from the local team becomes rivalTeam, so with more than
			// two teams only the last one scanned from the end is kept.
			for (int i = teams.size() - 1; i >= 0; i--) {
				if (teams.get(i).getId() == myTeamId) {
					playerTeam = teams.get(i);
				} else {
					rivalTeam = teams.get(i);
				}
			}
		} else {
			Logger.log(BuracoActivity.class, "### cmdGameState : myPlayer NULL");
		}
		
		playerTeamMeldToMeldId = new HashMap<MeldSprite, Integer>();
		playerTeamMeldIdToMeld = new HashMap<Integer, MeldSprite>();
		rivalTeamMeldIdToMeld = new HashMap<Integer, MeldSprite>();
		// playerTeam is set only when the local player was found; if gameState lacks the local id,
		// this line is reached with whatever playerTeam held before.
		Map<Integer, com.lormeren.buraco.model.meld.Meld> melds = playerTeam.getMelds();
		meldDeck = new Deck();
		for (Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> meld : melds.entrySet()) {
			com.lormeren.buraco.model.meld.Meld gamePlayerMeld = meld.getValue();
			// The map key is copied into the meld so later meld commands can be matched by id.
			gamePlayerMeld.setId(meld.getKey());
			
			meldDeck.reset();
			// Meld cards are removed from mpDeck as real face-up cards, so each server card must
			// still be present there or remove returns a non-card value.
			for (int i = gamePlayerMeld.getCards().size() - 1; i >= 0; i--) {	
				meldDeck.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck,
						(com.lormeren.buraco.model.card.Card) gamePlayerMeld.getCards().get(i), true)));
			}			
			MeldSprite newMeld = playerMelds.createNewMeld(meldDeck);
			if (newMeld != null) {
				newMeld.meld.points = gamePlayerMeld.getTotalScore();
				
				// Both directions are stored: sprite to id for outgoing meld commands, id to
				// sprite for incoming ones. Rival melds only need id to sprite.
				playerTeamMeldToMeldId.put(newMeld, gamePlayerMeld.getId());
				playerTeamMeldIdToMeld.put(gamePlayerMeld.getId(), newMeld);
			} else {
				Logger.log(BuracoActivity.class, "### [1] cmdGameState : newMeld NULL");
			}
		}
		for (Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> meld : rivalTeam.getMelds().entrySet()) {
			com.lormeren.buraco.model.meld.Meld gameRivalMeld = meld.getValue();
			gameRivalMeld.setId(meld.getKey());
			
			meldDeck.reset();
			for (int i = gameRivalMeld.getCards().size() - 1; i >= 0; i--) {	
				meldDeck.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck,
						(com.lormeren.buraco.model.card.Card) gameRivalMeld.getCards().get(i), true)));
			}			
			MeldSprite newMeld = rivalMelds.createNewMeld(meldDeck);
			if (newMeld != null) {
				newMeld.meld.points = gameRivalMeld.getTotalScore();
				
				rivalTeamMeldIdToMeld.put(gameRivalMeld.getId(), newMeld);
			} else {
				Logger.log(BuracoActivity.class, "### [2] cmdGameState : newMeld NULL");
			}
		}
		
		// The game starts only after both gameState and playerCards have arrived, in either order;
		// each handler sets its flag and then checks.
		mpHasGameStateReceived = true;
		mpCheckAndStartTheGame();
	}
	
	public void cmdPlayerCards(final String cmdData) {
		// Only the first playerCards message deals the local hand; repeats would pull the same
		// cards from mpDeck again.
		if (mpHasPlayerCardsReceived) return;

		PlayerCardsData data;
		
		data = (PlayerCardsData) jsonConverter.fromJson(cmdData, PlayerCardsData.class);
		
		List<com.lormeren.buraco.model.card.Card> cards = data.getCards();
		Card newCard;
		for (int i = 0; i < cards.size(); i++) {
			newCard = GameTranslator.convertCardFromServer(mpDeck, cards.get(i), true);
			players[0].add(mpDeck.remove(newCard));
		}
		
		mpHasPlayerCardsReceived = true;
		mpCheckAndStartTheGame();
	}
	
	public void cmdDiscard(final String cmdData) {
		// Discards arriving before both setup messages are dropped.
		if (!mpHasGameStarted) return;
		
		mpTimeOutCurrentTime = System.currentTimeMillis();
		
		// Hand and sprite changes run on the engine update thread, not the network thread.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {				
				DiscardData data = (DiscardData) jsonConverter.fromJson(cmdData, DiscardData.class);
								
				IPlayerHand playerCards = mpPlayers.get(data.getPlayerId());
				if (playerCards == null) {
					Logger.log(BuracoActivity.class, "### cmdDiscard : player NULL");
					return;
				}
				
				Card playerCard = mpGetCardFromPlayerHand(playerCards.getCards(), data.getCard());
				
				playerCards.remove(playerCard);
				playerCards.update();
				discardPile.meld.add(playerCard);
				discardPile.update();
				cardsAnimation.animate(playerCards, true, null);
				cardsAnimation.animate(discardPile, true, false, null);
				
				hideWaitingServerScreen();
				
				GameSoundsManager.INSTANCE.playCard();
			}
		});
	}
	
	private Card mpGetCardFromPlayerHand(Deck hand, com.lormeren.buraco.model.card.Card card) {
		Card returnCard = GameTranslator.convertCardFromServer(hand, card, false);
		// A card that is not face up in the hand (an opponent's) is swapped in: the real card is
		// taken from mpDeck and replaces the last back card with the same deckId, keeping the hand
		// size.
		if (returnCard == null) {
			// Carta nao visivel na mao: troca a carta virada de mesmo deckId pela carta real.
			returnCard = GameTranslator.convertCardFromServer(mpDeck, card, true);
			returnCard = mpDeck.remove(returnCard);
			if (returnCard != null) {
				Card auxCard;
				for (int i = hand.numCards - 1; i >= 0; i--) {
					auxCard = hand.get(i);
					// rank 0 marks a face-down card.
					if (auxCard.rank == 0 && auxCard.deckId == card.getDeckId()) {
						CardSpriteManager.replaceBackCard(auxCard, returnCard);
						hand.replace(returnCard, i);
						break;
					}
				}
			} else {
				Logger.log(BuracoActivity.class, "### mpGetCardFromPlayerHand : returnCard NULL");
			}
		}
		
		return returnCard;
	}
}
