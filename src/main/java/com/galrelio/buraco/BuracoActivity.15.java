package com.galrelio.buraco;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Score;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.util.Logger;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.FinishMatchData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.ScoreTeam;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import java.util.List;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {
	private Scene mScene;

    private Deck deck;
	private Deck mpDeck;

	private int totalMainPlayerTurns;
	private int turn;
	
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
    private MeldSprite discardPile;

	private CardsAnimation cardsAnimation;

	private ChangeableText deckNumCards; 

	private boolean isLastTurn;

    public static float[] POT_X = new float[] { 0, 0 };
    public static float[] POT_Y = new float[] { 0, 0 };
    public static float[] POT_R = new float[] { 0, 0 };
    
    private Deck potBottom;
    private Deck potTop;
   
    private Card potTopBackCard;
	private Card potBottomBackCard;
	private Card discardPileTop;
    
    // PARTIDA MULTI-JOGADOR //
    
    private Team playerTeam;
    
    private IPlayerHand[] players;
	private Map<String, IPlayerHand> mpPlayers;
    private Turn mpTurn;
	private Card cardBought;
    private int pointsPlayerRound;
	private int pointsRivalRound;
	private int pointsPlayerGoingOut;
	private int pointsPlayerCleanRuns;
	private int pointsPlayerDirtyRuns;
	private int pointsPlayerRunsAK;
	private int pointsPlayerRunsAA;
	private int pointsPlayerCardsMelded;
	private int pointsPlayerCardsHands;
	private int pointsPlayerPot;
	private int pointsRivalGoingOut;
	private int pointsRivalCleanRuns;
	private int pointsRivalDirtyRuns;
	private int pointsRivalRunsAK;
	private int pointsRivalRunsAA;
	private int pointsRivalCardsMelded;
	private int pointsRivalCardsHands;
	private int pointsRivalPot;
    private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
    private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
    private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;

    public static GameStateJson jsonConverter = new GameStateJson();
	private boolean mpHasGameStarted;
	private long mpTimeOutCurrentTime;
	private boolean mpHasGameFinished;
	
	
	/**
	 * This runs only after the match has started and while the stock has cards. It stamps
	 * mpTimeOutCurrentTime before queueing the UI work on the update thread.
	 */
	public void cmdDrawStock(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		if (deck.numCards == 0) return;
		this.mpTimeOutCurrentTime = System.currentTimeMillis();
        runOnUpdateThread(new Runnable() {

			@Override
			public void run() {

                Sprite cardSprite = CardSpriteManager.get(cardsAnimation.stock.getTop());
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : sprite NULL");
                }
                if (discardPileTop != null) {
                    Sprite discardCardSprite = CardSpriteManager.get(discardPileTop);
                    if (discardCardSprite != null) {
                        discardCardSprite.setColor(1, 1, 1);
                    }
                    discardPileTop = null;
                } else {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : discardPileTop NULL");
                }
                
                // The stock sprite and discard highlight are reset before parsing, so they are
                // cleared even when the command is malformed or belongs to another player.
                final DrawStockData drawStock = jsonConverter.fromJson(jsonCmd, DrawStockData.class);

                // Only the local player's draw reveals the real card. Other players keep the
                // face-down card from the stock, so the opponent's hand never holds face values.
                if (drawStock != null && drawStock.getPlayerId().equals(PlayerProfile.instance().getId())) {
                    // The server card is matched against mpDeck and removed from it. This keeps
                    // each face card from being revealed twice, and mpDeck shrinks by one per
                    // reveal.
                    final Card realCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, drawStock.getCard(), true));
                    // The sprite of the back card at the top of the stock is swapped for the real
                    // card before the deck entry is replaced, so the sprite and the deck entry
                    // stay paired.
                    CardSpriteManager.replaceBackCard(deck.getTop(), realCard);
                    deck.replace(realCard, 0);
                    showOnlyDiscardArrow();
                } else if (drawStock == null) {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : drawStock NULL");
                }
                cardsAnimation.updateStockSprites();
                
                // drawStock is dereferenced here even when it was null above. The null branch only
                // logs.
                IPlayerHand player = mpPlayers.get(drawStock.getPlayerId());
                if (player != null) {
                    // The top of the stock goes to the drawing player. For the local player that
                    // is the card just revealed at index 0.
                    player.add(deck.removeTop());
    			    player.update();
    			    cardsAnimation.animate(player, true, null);
                } else {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : player NULL");
                }
                
                CardSpriteManager.setTop(deckNumCards);
                // The counter is zero-padded to two digits, so 7 cards show as "07" and 12 as
                // "12".
                if (deck.numCards < 10)
                    deckNumCards.setText("0" + deck.numCards);
                else
                    deckNumCards.setText("" + deck.numCards);
                
				GameSoundsManager.INSTANCE.playCard();
				hideWaitingServerScreen();
			}
		});
	}

	/**
	 * In mode 2 this shuts down the multiplayer match only once, guarded by mpHasGameFinished. In
	 * mode 1 it ends the round instead.
	 */
	private void finishMatchTest() {
		if (BuracoGameManager.gameMode == 2 && !mpHasGameFinished) {
			mpHasGameFinished = true;
			isLastTurn = true;
			deckNumCards.setVisible(false);
            // Queued match commands are cleared before callbacks are dropped and the connection
            // closes, so no stale command is replayed after the match ends.
            ServerManager.INSTANCE.clearMatchCommandsFromEndGameCommandQueue();
			PlayerProfile.instance().setCurrentInterruptedGame(null);
			ServerManager.INSTANCE.clearCallBacks();
        	ServerManager.INSTANCE.disconnect();
			hideWaitingServerScreen();
        	displayEndRoundReward();
		}
    	if (BuracoGameManager.gameMode == 1) {
    		endRound();
		}
	}
 
	/**
	 * The per-team score breakdown is copied into the player or rival fields. Any team id other
	 * than playerTeam's counts as the rival. Null entries are logged and skipped. This path does
	 * not disconnect from the server, unlike finishMatchTest.
	 */
	public void cmdFinishMatch(final String jsonCmd) {
		FinishMatchData finish = jsonConverter.fromJson(jsonCmd, FinishMatchData.class);
		List<ScoreTeam> scores = finish.getScoreTeams();
		// The list is walked from last to first. If two entries share a team, the first entry in
		// the list wins because it is written last.
		for (int i = scores.size()-1; i >= 0; i--) {
			ScoreTeam teamScore = scores.get(i);
			if (teamScore == null) {
				Logger.log(BuracoActivity.class, "### cmdFinishMatch : scoreTeam NULL");
			} else {
				Score score = teamScore.getScore();
				if (score == null) {
					Logger.log(BuracoActivity.class, "### cmdFinishMatch : score NULL");
				} else {
					if (teamScore.getTeamId() == playerTeam.getId()) {
						this.pointsPlayerRound = score.getTotal();
						this.pointsPlayerGoingOut = score.getGoingOutPoints();
						this.pointsPlayerCardsHands = score.getHandCardsPenalty();
						this.pointsPlayerCardsMelded = score.getTableCards();
						this.pointsPlayerCleanRuns = score.getCleanCanasta();
						this.pointsPlayerDirtyRuns = score.getDirtyCanasta();
						this.pointsPlayerPot = score.getPotPenalty();
						this.pointsPlayerRunsAA = score.getAceToAceCanasta();
						this.pointsPlayerRunsAK = score.getAceToKingCanasta();
					} else {
						this.pointsRivalRound = score.getTotal();
						this.pointsRivalGoingOut = score.getGoingOutPoints();
						this.pointsRivalCardsHands = score.getHandCardsPenalty();
						this.pointsRivalCardsMelded = score.getTableCards();
						this.pointsRivalCleanRuns = score.getCleanCanasta();
						this.pointsRivalDirtyRuns = score.getDirtyCanasta();
						this.pointsRivalPot = score.getPotPenalty();
						this.pointsRivalRunsAA = score.getAceToAceCanasta();
						this.pointsRivalRunsAK = score.getAceToKingCanasta();
					}
				}
			}
		}
    	// The finished flag is set after the scores are stored, so a later finishMatchTest skips
    	// its own teardown.
    	this.mpHasGameFinished = true;
    	
    	this.isLastTurn = true;
        deckNumCards.setVisible(false);
        
        PlayerProfile.instance().setCurrentInterruptedGame(null);
	    hideWaitingServerScreen();
		ServerManager.INSTANCE.clearMatchCommandsFromEndGameCommandQueue();
        displayEndRoundReward();
	}
	
	public void cmdMeld(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldData meldData = jsonConverter.fromJson(jsonCmd, MeldData.class);
				doMeld(meldData);
			}
		});
	}
	
	/**
	 * This applies a server-validated meld to the UI. It returns true only when a new meld was
	 * created or an existing one with a known id was extended. Cards leave the player's hand in
	 * every case, even when this returns false.
	 */
	public boolean doMeld(final MeldData meldData) {
		final boolean hasAddedOrCreatedNewMeld;
		
		IPlayerHand player = mpPlayers.get(meldData.getPlayerId());
		player.deselectAll();
		
		Deck drawnCards = new Deck();
		for (com.lormeren.buraco.model.card.Card gameCard : meldData.getCardsFromClient()) {
			// Each server card is matched to the card object already in the hand, so the hand and
			// the meld share the same sprites.
			Card plainCard = mpGetCardFromPlayerHand(player.getCards(), gameCard);
			drawnCards.addBottom(plainCard);
		}
		
		player.remove(drawnCards);
		
		int server_meld = meldData.getMeldIdFromClient();
		
		// A meld id of -1 means create a new meld. Any other value names an existing meld on the
		// melding team's side.
		if (server_meld == -1) {
            if (meldData.getTeamId() == playerTeam.getId()) {
                MeldSprite newMeld = playerMelds.createNewMeld(drawnCards);
                if (newMeld != null) {
                	checkNewMeldSound(newMeld.meld);
                	// The meld's points come from the server's validated total, not from local
                	// scoring.
                	newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    // Only player-team melds are mapped in both directions. Rival melds need
                    // id-to-meld lookup alone.
                    playerTeamMeldToMeldId.put(newMeld, meldData.getValidMeldId());
                    playerTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
                    playerMelds.update();
                    cardsAnimation.animate(playerMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                    checkMeldAchievements(newMeld.meld.numCards, newMeld.meld.isClean);
                    // Achievement checks apply only to melds of the player's team. The rival
                    // branches skip them.
                    new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,
                    		turn == 0, players[0].getNumCards());
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            } else {
                MeldSprite newMeld = rivalMelds.createNewMeld(drawnCards);
                if (newMeld != null) {
                	checkNewMeldSound(newMeld.meld);
                	newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    rivalTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
                    rivalMelds.update();
                    cardsAnimation.animate(rivalMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            }
		} else {
            if (meldData.getTeamId() == playerTeam.getId()) {
                // add cards to player meld
                if (playerTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
                    MeldSprite meld = playerTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
                    
                    // The size and cleanliness from before the add are captured, so the sound
                    // check can compare the meld before and after.
                    int numCards = meld.meld.numCards;
                    boolean isClean = meld.meld.isClean;
                    
                    meld.add(drawnCards);
                    meld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    checkAddCardsToMeldSound(numCards, isClean, meld.meld);
                    playerMelds.update();
                    cardsAnimation.animate(playerMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                    checkMeldAchievements(meld.meld.numCards, meld.meld.isClean);
                    new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,
                    		turn == 0, players[0].getNumCards());
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            } else {
                // add cards to rival meld
                if (rivalTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
                    MeldSprite meld = rivalTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
                    
                    int numCards = meld.meld.numCards;
                    boolean isClean = meld.meld.isClean;
                    
                    meld.add(drawnCards);
                    meld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    checkAddCardsToMeldSound(numCards, isClean, meld.meld);
                    rivalMelds.update();
                    cardsAnimation.animate(rivalMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            }
        }

		player.update();
		cardsAnimation.animate(player, true, null);

        // Arrows are reset only when the current turn belongs to the local player.
        if (mpTurn != null) {
            if (mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
                setArrowsAtTop();
            }
        } else {
			Logger.log(BuracoActivity.class, "### doMeld : mpTurn NULL");
        }
        mpUpdateMeldedPoints();
        
        hideWaitingServerScreen();
		GameSoundsManager.INSTANCE.playCard();
		
		return hasAddedOrCreatedNewMeld;
	}
	
	/**
	 * Taking the open pile moves every card to the player's hand. cardBought is recorded only when
	 * the server reports a single card, and is set to null otherwise.
	 */
	public void cmdPickUpOpenDiscardPile(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		mpTimeOutCurrentTime = System.currentTimeMillis();
        
		runOnUpdateThread(new Runnable() {		
			@Override
			public void run() {
                discardPile.onUnselected();

				PickupOpenDiscardPileData pickupCard = jsonConverter.fromJson(jsonCmd, PickupOpenDiscardPileData.class);

                if (pickupCard.getCards().size() == 1) {
                    // This must read the pile top before removeAll below empties the pile.
                    cardBought = discardPile.meld.cards.getTop();
                } else {
                    cardBought = null;
				}
                
                discardPile.showFrame(true);
                
                IPlayerHand player = mpPlayers.get(pickupCard.getPlayerId());
                
                if (player == null) {
					Logger.log(BuracoActivity.class, "### cmdPickUpOpenDiscardPile : player NULL");
                } else {
                    // get cards
                    player.add(discardPile.meld.removeAll());
                    // update player's hand
                    player.update();
                    // update discard pile
                    discardPile.update();
                    cardsAnimation.animate(discardPile, false, false, null);
                    cardsAnimation.animate(player, true, null);
                    
                	hideWaitingServerScreen();
    				GameSoundsManager.INSTANCE.playCard();
    				new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,
    						turn == 0, players[0].getNumCards());
                }
			}
		});
	}
	
	/**
	 * For the closed pile, the top card goes into the hand first, so doMeld can find it there and
	 * meld it immediately.
	 */
	public void cmdPickUpClosedDiscardPile(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		this.mpTimeOutCurrentTime = System.currentTimeMillis();
		
        runOnUpdateThread(new Runnable() {
            
            @Override
            public void run() {
                discardPile.onUnselected();
                
                final PickupClosedDiscardPileData pickupCard = jsonConverter.fromJson(jsonCmd, PickupClosedDiscardPileData.class);
                
                discardPile.showFrame(true);
                
                final IPlayerHand player = mpPlayers.get(pickupCard.getPlayerId());
                
                discardPileTop = discardPile.meld.cards.last();
                final Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
                    Logger.log(BuracoActivity.class, "### cmdPickUpClosedDiscardPile : cardSprite NULL");
                }
                discardPile.meld.remove(discardPileTop);
                // player must be non-null here, because it is used without a check, unlike in the
                // open-pile handler.
                player.add(discardPileTop);
                discardPileTop = null;
                
                // new meld
                MeldData meld = new MeldData();
                meld.setCardsFromClient(pickupCard.getCardsFromClient());
                meld.setMeldIdFromClient(pickupCard.getMeldIdFromClient());
                meld.setPlayerId(pickupCard.getPlayerId());
                meld.setTeamId(pickupCard.getTeamId());
                meld.setValidatedMeld(pickupCard.getValidatedMeld());
                meld.setValidMeldId(pickupCard.getValidMeldId());
                
                hideWaitingServerScreen();

                // show new melded card, then hand over the rest of the pile
                if (doMeld(meld)) {
                    // The handover waits one card-move duration, so the meld animation plays
                    // before the pile moves to the hand.
                    TimerHandler timerHandler = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
                        
                        @Override
                        public void onTimePassed(TimerHandler pTimerHandler) {
                            // The handler unregisters itself, so it fires only once.
                            mScene.unregisterUpdateHandler(pTimerHandler);
                            // get cards
                            player.add(discardPile.meld.removeAll());
                            // update player's hand
                            player.update();
                            // update discard pile
                            discardPile.update();
                            cardsAnimation.animate(discardPile, false, false, null);
                            cardsAnimation.animate(player, true, null);
							
							GameSoundsManager.INSTANCE.playCard();
                        }
                    });
                    
                    mScene.registerUpdateHandler(timerHandler);
                }
            }
        });
	}

    /**
     * The JSON is parsed on the calling thread. Only the sprite work runs on the update thread.
     */
    public void cmdPotTaken(final String jsonCmd) {
        final PotTakenData potTaken = jsonConverter.fromJson(jsonCmd, PotTakenData.class);
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                IPlayerHand player = mpPlayers.get(potTaken.getPlayerId());
                if (player == null) {
					Logger.log(BuracoActivity.class, "### cmdPotTaken : player NULL");
                    return;
                }
                if (potTaken.getPlayerId().equals(PlayerProfile.instance().getId())) {
                    // The top pot is taken first while it still has cards. The bottom pot is used
                    // only once potTop is empty. Index 1 of the POT arrays belongs to the top pot
                    // and index 0 to the bottom pot.
                    if (potTop.numCards > 0) {
                        potTop.reset();

						List<com.lormeren.buraco.model.card.Card> cards = potTaken.getCards();
						// The server list is walked backwards with addBottom, which rebuilds the
						// pot in server order.
						for (int i = cards.size()-1; i >= 0; i--) {
							final com.lormeren.buraco.model.card.Card card = cards.get(i);
							final Card realCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true));
							potTop.addBottom(realCard);
                        }
                        

                        // The face-down placeholder sprite is swapped for the newly revealed top
                        // card before the pot cards are positioned.
                        CardSpriteManager.replaceBackCard(potTopBackCard, potTop.getTop());
                        
                        potTop.startLoop();
                        while (potTop.next()) {
                            // Every pot card is snapped to the pot's position and rotation, so the
                            // hand animation starts from the pot.
                            CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
                            CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
                        }
                        
                        player.add(potTop);
                        
                        // The pot deck is reset after its cards move to the hand. The back-card
                        // reference is cleared, so that pot is never revealed again.
                        potTop.reset();
                        potTopBackCard = null;
                    } else {
                        potBottom.reset();

						List<com.lormeren.buraco.model.card.Card> cards = potTaken.getCards();
						for (int i = cards.size()-1; i >= 0; i--) {
							final com.lormeren.buraco.model.card.Card card = cards.get(i);
							final Card realCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true));
							potBottom.addBottom(realCard);
                        }
                        
                        CardSpriteManager.replaceBackCard(potBottomBackCard, potBottom.getTop());
                        
                        potBottom.startLoop();
                        while (potBottom.next()) {
                            CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
                            CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
                        }
                        
                        player.add(potBottom);
                        
                        potBottom.reset();
                        potBottomBackCard = null;
                    }
                } else {
                    // A rival taking the pot never reveals its cards. The face-down pot cards move
                    // to the rival's hand as they are.
                    if (potTop.numCards > 0) {
                        potTop.startLoop();
                        while (potTop.next()) {
                            CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
                            CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
                        }
                        
                        player.add(potTop);
                        
                        potTop.reset();
                        potTopBackCard = null;
                    } else {
                        potBottom.startLoop();
                        while (potBottom.next()) {
                            CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
                            CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
                        }
                        
                        player.add(potBottom);
                        
                        potBottom.reset();
                        potBottomBackCard = null;
                    }
                }
                
                player.showIcon(true);    
                
                player.update();
                cardsAnimation.animate(player, true, null);
				GameSoundsManager.INSTANCE.playPot();
            }
        });
    }

}
