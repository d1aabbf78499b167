package com.galrelio.buraco;

import android.content.DialogInterface;
import com.lormeren.andengine.ScreenCapture;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
	
	public static float[] POT_X = new float[]{0.0f, 0.0f};
	public static float[] POT_Y = new float[]{0.0f, 0.0f};
	public static float[] POT_R = new float[]{0.0f, 0.0f};

	private Scene mScene;
	
	// Turn management and animations/effects
	private int turn;
	private int turnInc;
	private CardsAnimation cardsAnimation;
	private Card potTopBackCard, potBottomBackCard;
	private boolean canChangeOrientation;
	
	// Arrows on TOP of all cards
	private Sprite sptArrowStock, sptArrowDiscardPile;
	
	// Timers
	private TimerHandler AITimer;
	
	// Round/global status
	private int roundNum;
	private boolean isLastTurn;
	private int totalMainPlayerTurns;
	private boolean mustBuy;
	
	/**
	 * Player who starts the turns of the round.
	 */
	public int firstPlayer;
	
	// Players
	private IPlayerHand[] players;
	private boolean playerWentOut;
	private boolean rivalWentOut;
	private int playerGotPot;
	private int rivalGotPot;
	private boolean isFirstTurn;
	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;
	private int playerMeldedPoints;
	private int rivalMeldedPoints;
	
	// Deck/pot
	private Deck deck;
	private Deck deckOriginal;
	private Deck potTop;
	private Deck potBottom;
	private Deck jokers;
	
	// Game state
	private boolean remainingCards;
	private boolean doSaveStats;
	private SavedGame savedGameState;
	private int pointsPlayerRound;
	private int pointsRivalRound;
	private int pointsPlayerGame;
	private int pointsRivalGame;
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;
	
	// Undo Manager/Savegame
	private AIActionList savedActions;
	private Deck savedDiscard;
	
	// Human Player
	private HandReleaseMultipleExpand humanPlayerHand;
	
	// Melds
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	
	// Discard pile and its legend and count
	private MeldSprite discardPile;
	private Text discardLegend;
	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	// Preferences
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int prefNumPlayers;
	private int prefDirection;
	private int prefTotalPoints;
	private boolean prefAllowJoker;
	private int prefGoOutCond;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;
	
	private int potTurn;

	private boolean screenshotEnabled;

	public void newGame() {		
		onResumeGame();
		updateRules();
		
		handleAdjustMatchStartEvent();
		
		// Add the jokers back to the deck, or take them out of it
		if (prefAllowJoker) {
			// Jokers removed in an earlier game are kept in the jokers deck so a later game with
			// jokers allowed can put them back; the deck is emptied once they return.
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		} else {
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				// Rank -1 marks a joker here; matching cards move from deckOriginal into jokers so
				// the next copy into deck leaves them out.
				if (deckOriginal.card.rank == -1) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}
		deck.copyFrom(deckOriginal);
		
		isLastTurn = false;
		roundNum = 0;
		
		if (prefNumPlayers == 2) {
			turnInc = 2;
		} else {
			turnInc = 1;
		}
		// Negating by prefDirection reverses the seat order; with two players the step of 2 keeps
		// turns on seats 0 and 2 only.
		turnInc *= prefDirection;
		
		totalMainPlayerTurns = 0;
		firstPlayer = 0;
		turn = 0;

		// Clear score
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();
		
		newRound();
	}

	public void newRound() {
		// Clear hand/deck/players
		deck.copyFrom(deckOriginal);
		deck.shuffle();
		
		turn = firstPlayer;
		isLastTurn = false;
		playerGotPot = -1;
		rivalGotPot = -1;
		playerWentOut = false;
		rivalWentOut = false;
		
		roundNum++;
		deckNumCards.setVisible(false);
		deckNumCards.setText("" + deck.numCards);
		
		isFirstTurn = true;
		pointsPlayerRound = 0;
		pointsRivalRound = 0;
		playerMeldedPoints = 0;
		rivalMeldedPoints = 0;
		doSaveStats = false;
		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;

		if (prefTotalPoints > 0) {
			// Threshold is half the target score, e.g. with prefTotalPoints 3000 a team under 1500
			// game points uses the low-score minimum, otherwise the high-score one. A zero
			// preference leaves the minimum at 0.
			if (pointsPlayerGame < (prefTotalPoints * 0.50)) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
				}
			}
			
			if (pointsRivalGame < (prefTotalPoints * 0.50)) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
				}
			}
		}

		// Always resets four hands, even in a two-player game, so the players array must hold four
		// entries.
		for (int t = 0; t < 4; t++) {
			players[t].reset();
		}
		// Clears animation targets on the master cards so no card keeps a position left from the
		// previous round.
		for (int t = 0; t < deckOriginal.numCards; t++) {
			deckOriginal.get(t).toX = 0;
			deckOriginal.get(t).toY = 0;
			deckOriginal.get(t).toRot = 0;
		}
		
		CardSpriteManager.clean();
		MeldHighlightManager.reset();
		
		playerMelds.reset();
		rivalMelds.reset();
		
		discardPile.reset();
		
		// Deal cards between players
		dealCards();
	}
	
	public void startTurn() {
    	players[turn].highlightBackground(false);
	    savedActions.reset();
		checkEnableUndoButton();
		
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
	    discardLegend.setVisible(prefShowMeldArea);
	    playerMeldPointsText.setVisible(prefShowMeldPoints);
	    rivalMeldPointsText.setVisible(prefShowMeldPoints);
	    deckNumCards.setVisible(true);

		for (int t = 0; t < 4; t++) {
		    players[t].cancelTimeOut();
		}
	    players[turn].resetTimeOut(30.0F);
		
		// Snapshot of the discard pile taken at turn start, before any buy, so the turn's actions
		// can be undone against it.
		savedDiscard = discardPile.meld.cards.clone();
		
		mustBuy = true;
		remainingCards = false;
		if (turn == 0) {
			enableTouchStock(true);
			enableTouchDiscardPile(true);
			humanPlayerHand.setExpandEnabled(true);
			
			// mustBuy was set true just above, so on the human's turn the arrows, vibration and
			// sound always run; the else branch is never reached from here.
			if (mustBuy) {
				CardSpriteManager.setTop(sptArrowStock);
				CardSpriteManager.setTop(sptArrowDiscardPile);
				showStockAndDiscardArrows();
				GameSoundsManager.INSTANCE.vibrate();
				GameSoundsManager.INSTANCE.playTurnStart();
			} else {
				hideStockAndDiscardArrows();
			}
		} else {
		    hasAIFinished = false;
		    
			humanPlayerHand.setExpandEnabled(false);
			
			// In four-player games seat 2 plays for the player team and uses playerMelds and the
			// player's meld minimum; seats 1 and 3 play for the rival team. The two card counts
			// passed are an opponent's and the next seat's.
			if (prefNumPlayers == 4) {
				if (turn == 2) {
					final int t = nextTurn(turn);
				    AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer,
				    		canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, players[0].getNumCards(), players[t].getNumCards(), (potBottom.numCards > 0) && (potTop.numCards > 0));
				} else {
					final int t = nextTurn(turn);
					final int u = nextTurn(t);
				    AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
				    		canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, players[u].getNumCards(), players[t].getNumCards(), (potBottom.numCards > 0) && (potTop.numCards > 0));
				}
			} else {
				// With two players the AI's partner count is 0 and the human (seat 0) is the only
				// opponent.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
						canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(), (potBottom.numCards > 0) && (potTop.numCards > 0));
			}
		}
		
		canChangeOrientation = true;
	}
	
	public void endTurn() {
		// Disable counters and compress human player hands
		isFirstTurn = false;
		
	    humanPlayerHand.compress();
	    humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		discardPile.showFrame(false);
		enableTouchDiscardPile(true);
		
		// Is it still the round last turn?
		if (isLastTurn) {
			saveGame();
			
			endRound();
			
		// No, change players and save game
		} else {
			updateMeldedPoints();
        	players[turn].highlightBackground(false);
			nextTurn();
			mustBuy = true;
			saveGame();
			startTurn();
		}
	}
	
	public void endRound() {
		// Record stats only when the saved game has not recorded them yet
		if (!savedGameState.doSaveStats) {
			calculatePoints();
			Stats.endHand(getApplicationContext(), (pointsPlayerRound > pointsRivalRound), prefNumPlayers, AIManager.type, playerWentOut, rivalWentOut, pointsPlayerRound);
		}else{
			calculatePoints();
		}

		isLastTurn = true;
		// Marks that stats are recorded and clears the stored save, since a finished round cannot
		// be resumed.
		doSaveStats = true;
		SaveGameManager.clearSavedGame(getApplicationContext());

		// Reset actions
		savedActions.reset();
		savedDiscard.reset();
		deckNumCards.setVisible(false);
		
		// calculatePoints runs again here before the per-round scores are added to the history
		// lists, so one entry is added per call to endRound.
		calculatePoints();
		
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);
		
		// Show the end of round reward
		displayEndRoundReward();
	}

	private void createBitmapFromTable() {
		if (screenshotEnabled) {
			Logger.log(BuracoActivity.class, "FEATURE_SHOW_TABLE - createBitmapFromTable()");
			
			final ScreenCapture screenCapture = new ScreenCapture(this);
			
			mScene.attachChild(screenCapture);
			// Captures at width 640 with the camera aspect ratio, e.g. 640 * 480 / 800 = 384
			// pixels high. The reward is shown whether the capture succeeds or fails.
			screenCapture.capture((int) (640), (int) (640 * (((float) CAMERA_HEIGHT) / CAMERA_WIDTH)), "table_shot.png", new org.anddev.andengine.entity.util.ScreenCapture.IScreenCaptureCallback() {
			    @Override
			    public void onScreenCaptured(String pFilePath) {
					Logger.log(BuracoActivity.class, "FEATURE_SHOW_TABLE - onScreenCaptured(): " + pFilePath);
					
					displayEndRoundReward();
			    }

			    @Override
			    public void onScreenCaptureFailed(String pFilePath, Exception pException) {
			    	String msg = pException.getMessage();
					Logger.log(BuracoActivity.class, "FEATURE_SHOW_TABLE - onScreenCaptureFailed(): " + pFilePath + " ERROR: " + msg);
					
					displayEndRoundReward();
			    }
			});
		} else {
			displayEndRoundReward();
		}
	}
	
	private void displayEndRoundReward() {
		// The reward dialog is shown on the UI thread because this is reached from engine
		// callbacks.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showEndGameReward();
			}
		});
    }
	
	/**
	 * Returns whether the team may empty its hand. Rule 0 always allows it. Rule 1 needs a meld of
	 * seven or more cards, and rule 2 needs a clean one. A team that has not taken a pot may do so
	 * while any pot cards remain. When discardRule is true, a qualifying meld gives false instead
	 * of true.
	 */
	public boolean canUseAllCards(final boolean isPlayerTeam, final boolean discardRule) {
		if (prefGoOutCond == 0) {
			return true;
		} else if (prefGoOutCond == 1) {
			// The team needs a meld of seven or more cards
		    if (isPlayerTeam) {
		    	if (playerGotPot < 0) {
			    	// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    // Scans from the last meld down; the first meld that meets the rule decides the
			    // result.
			    for (int t = playerMelds.melds.size() - 1; t > -1; t--) {
			    	if (playerMelds.melds.get(t).meld.cards.numCards >= 7) {
			    		return !discardRule;
			    	}
		    	}
		    } else {
		    	if (rivalGotPot < 0) {
			    	// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    for (int t = rivalMelds.melds.size() - 1; t > -1; t--) {
			    	if (rivalMelds.melds.get(t).meld.cards.numCards >= 7) {
			    		return !discardRule;
			    	}
		    	}
		    }
			return false;
		} else {
			// The team needs a clean meld of seven or more cards
			if (isPlayerTeam) {
				if (playerGotPot < 0) {
					// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    for (int t = playerMelds.melds.size() - 1; t > -1; t--) {
			    	if ((playerMelds.melds.get(t).meld.cards.numCards >= 7) && (playerMelds.melds.get(t).meld.isClean)) {
			    		return !discardRule;
			    	}
		    	}
			} else {
		    	if (rivalGotPot < 0) {
		    		// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    for (int t = rivalMelds.melds.size() - 1; t > -1; t--) {
			    	if ((rivalMelds.melds.get(t).meld.cards.numCards >= 7) && (rivalMelds.melds.get(t).meld.isClean)) {
			    		return !discardRule;
			    	}
			    }
			}
		    
			return false;
		}
	}
	
	/**
	 * Called when the player in turn runs out of cards. If their team already holds a pot, or both
	 * pots are empty, they go out and this becomes the last turn. Otherwise they take potTop
	 * first, then potBottom, and play continues.
	 */
	public void handleEndCards(final boolean aiCallBack, final boolean aiFinished) {
		playerWentOut = false;
		rivalWentOut = false;
		
		boolean hasClean = false;
		
		if (prefNumPlayers == 4) {
			// Player team's turn
			if ((turn == 0) || (turn == 2)) {
				// Team already got the pot...
				if (playerGotPot >= 0) {
					playerWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					playerWentOut = true;
					hasClean = true;
				}
			} else {
				// Team already got the pot...
				if (rivalGotPot >= 0) {
					rivalWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					rivalWentOut = true;
					hasClean = true;
				}
			}
		} else {
			// Human player's turn
			if (turn == 0) {
				// Team already got the pot...
				if (playerGotPot >= 0) {
					playerWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					playerWentOut = true;
					hasClean = true;
				}
			} else {
				// Team already got the pot...
				if (rivalGotPot >= 0) {
					rivalWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					rivalWentOut = true;
					hasClean = true;
				}
			}
		}
		
		if (!hasClean) {
			if (potTop.numCards > 0) {
				potTop.startLoop();
				while (potTop.next()) {
					// Each pot card is moved to that pot's screen position before being added to
					// the hand, so the animation starts from the pot.
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				}
				players[turn].showIcon(true);
				players[turn].add(potTop);
				potTop.reset();
				
				potTurn = turn;
				players[potTurn].update();
				cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
					// The done flag makes the callback body run once even if the animation reports
					// its end more than once.
					boolean done = false;
					public void onAnimationEnd() {
						if (!done) {
							done = true;
							potTopBackCard = null;
							
							// For AI turns, AI play resumes only after the pot cards have finished
							// animating into the hand.
							if (aiCallBack) {
								canChangeOrientation = true;
								hasAIFinished = aiFinished;
								handleAIPlayer();
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final HashMap<Object, Object> configs = new HashMap<Object, Object>();
								    configs.put(DialogMaker.Values.TITLE, R.string.pot);
									configs.put(DialogMaker.Values.TEXT_INFO, showPopupFullAdWithText());
								    configs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
									configs.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(final DialogInterface dialog) {
											showBannerIfPossible();
										}
									});
								    if (! isFinishing()) {
								    	DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, configs);
								    }
								}
							});
							GameSoundsManager.INSTANCE.playWarning();
						}
					}
				});
				
				// The seat that took the pot is stored; any value of 0 or more marks the team as
				// having its pot, and -1 means none.
				if (prefNumPlayers == 4) {
					if ((turn == 0) || (turn == 2)) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				} else {
					if (turn == 0) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				}
				
				// Taking a pot cannot be undone, so the undo history is cleared and the game is
				// saved at once.
				savedActions.reset();
				checkEnableUndoButton();
				
				saveGame();
				
				GameSoundsManager.INSTANCE.playPot();
			} else if (potBottom.numCards > 0) {
				potBottom.startLoop();
				while (potBottom.next()) {
					CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
					CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
				}
				players[turn].showIcon(true);
				players[turn].add(potBottom);
				potBottom.reset();
				
				players[turn].update();
				cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
					boolean done = false;
					public void onAnimationEnd() {
						if (!done) {
							done = true;
							potBottomBackCard = null;
							if (aiCallBack) {
								canChangeOrientation = true;
								hasAIFinished = aiFinished;
								handleAIPlayer();
							}
						}
					}
				});
				
				if (prefNumPlayers == 4) {
					if ((turn == 0) || (turn == 2)) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				} else {
					if (turn == 0) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				}
				
				savedActions.reset();
				checkEnableUndoButton();
				
				saveGame();
				
				GameSoundsManager.INSTANCE.playPot();
			} else {
				hasClean = true;
			}
		}
		
		if (hasClean) {
			isLastTurn = true;
			
			// When the AI went out, it is marked finished and the timer is reset so the turn loop
			// moves on.
			if (aiCallBack) {
				hasAIFinished = true;
				AITimer.reset();
			}
		}
	}

}
