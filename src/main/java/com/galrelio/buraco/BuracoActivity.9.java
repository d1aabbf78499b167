package com.galrelio.buraco;

import android.content.DialogInterface;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

    public static float STOCK_X = 0, STOCK_Y = 0, STOCK_R = 0;
    public static float[] POT_X = new float[] { 0, 0 }, POT_Y = new float[] { 0, 0 }, POT_R = new float[] { 0, 0 };
    public static float DISCARD_X = 0, DISCARD_Y = 0, DISCARD_R = 0;



    private Scene mScene;

    private IPlayerHand[] players;
    private MeldsOnTable rivalMelds, playerMelds;


    private MeldSprite discardPile;
  private Deck deck, potTop, potBottom;
    private CardsAnimation cardsAnimation;



    // Pref game modes
    private boolean prefShowMeldArea, prefShowMeldPoints;
    private int prefNumPlayers, prefDirection, prefTotalPoints;
    private boolean prefAllowJoker, prefAllowGroup, prefOpenDiscard, prefDiscardFirstAuto,
            pref2AWorth500, prefAAWorth1000, prefAllowAA;
    private int prefAceUsage;
    private boolean prefAllowHalfCleanRuns;
    private int prefGoOutCond;
    private int prefMinPointsToMeldLowScore, prefMinPointsToMeldHighScore;

    // GAME
    public int firstPlayer;
    private int turn, roundNum;
    private boolean isLastTurn;






    private boolean canChangeOrientation;

    private boolean mustBuy;
    // REMAINING
    private boolean remainingCards;
    // POTS MANAGEMENT
    private int potTurn;
    private int playerGotPot, rivalGotPot;
    private Card potTopBackCard, potBottomBackCard;

    private boolean playerWentOut, rivalWentOut;



    // AI
  private boolean hasAIFinished;

    // MISC
    private boolean hasGameStarted;

    private Text discardLegend;

    // SCORE MANAGEMENT
    private ArrayList<Integer> pointsPlayerPerRound;
    private ArrayList<Integer> pointsRivalPerRound;

    // Deck panel
    private ChangeableText deckNumCards;

    // Meld Points
    private ChangeableText playerMeldPointsText;
    private ChangeableText rivalMeldPointsText;

    // Stats saving
    private boolean doSaveStats;


    // Game state saving
    private SavedGame savedGameState;

    // Timer that drives the AI actions
    private TimerHandler AITimer;


    public void handleAIPlayer() {
        Logger.log("AITimer", "handleAIPlayer: " + System.currentTimeMillis());
        // CHECK CONDITIONS IN WHICH THE AI MUST CONTINUE DOING SOMETHING BEFORE USING HIS ACTION
        // IF ANY, DO THE ACTION AND RETURN

        // 1. UPDATE POINTS
        updateMeldedPoints();

        // 2. REMAINING CARDS
        if (remainingCards) {
            Logger.log("AITimer", "handleAIPlayer remainingCards");
            // Cards left in the discard pile after a take-back (action 7) go to the AI's hand
            // before anything else, and the timer is re-armed so the next action comes on the next
            // tick.
            players[turn].add(discardPile.meld.removeAll());
            remainingCards = false;
            players[turn].update();
            discardPile.update();
            discardPile.showFrame(true);
            cardsAnimation.animate(players[turn], true, null);
            AITimer.reset();
            return;
        }

        // 3. HAS AI FINISHED?
        if (hasAIFinished) {
            Logger.log("AITimer", "handleAIPlayer hasAIFinished");
            // endTurn runs on a plain Timer 250 ms later and is posted back to the UI thread, so
            // the last animation can start before the turn passes; runOnUiThread is needed because
            // TimerTask runs on its own thread.
            Timer t = new Timer();
            t.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            endTurn();
                        }
                    });
                }
            }, 250);
            return;
        }

        // 4. NO CONDITIONS APPLIED. ACT
        switch (AIManager.getNextAction()) {
            case 6: // buy from stock
                AIBuyFromStock();
                break;
            case 5: // buy from discard pile
                AIBuyFromDiscardPile();
                break;
            case 2: // create new meld
                AICreateNewMeld();
                break;
            case 3: // add card to meld
                AIAddCardToMeld();
                break;
            case 1: // discard
                AIDiscard();
                break;
            case 4: // go out
                handleEndCards(true, false);
                break;
            // The top discard is taken off the pile and melded at once, and the rest of the pile
            // is left for the "remaining cards" step on the next tick; mustBuy is cleared because
            // this counts as the buy.
            case 7: // take back the top discard and meld it
                discardPile.meld.remove(discardPile.meld.cards.last());
               remainingCards = true;
                discardPile.update();
                // A null AIManager.meld means the AI found no meld on the table to extend, so the
                // card starts a new meld instead.
                if (AIManager.meld == null) {
                    AICreateNewMeld();
                } else {
                    AIAddCardToMeld();
                }
                mustBuy = false;
                break;
            case 0: // wait
                Logger.log("AITimer", "ACTION_WAIT");
                break;
            default:
                Logger.log("AITimer", "handleAIPlayer switch default, doing nothing from here...");
                break;
        }
    }

    public void AIBuyFromStock() {
        // All AI actions do their work on the engine update thread; without an engine they return
        // without acting, and AITimer is not re-armed.
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIBuyFromStock : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                cardsAnimation.updateStockSprites();
                players[turn].add(deck.removeTop());
                players[turn].update();
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();

                // Counts below 10 get a leading zero so the stock counter always shows two digits,
                // e.g. 7 cards shows "07" and 12 shows "12".
                if (deck.numCards < 10) {
                    deckNumCards.setText("0" + deck.numCards);
                } else {
                    deckNumCards.setText("" + deck.numCards);
                }

                // When the stock runs out, the top pot refills it first, then the bottom pot; only
                // when both are empty does the round enter its last turn.
                if (deck.numCards == 0) {
                    if (potTop.numCards > 0) {
                        // Records whose draw emptied the stock, so potTurn names the player in
                        // turn when the top pot was moved into the stock.
                        potTurn = turn;
                        GameSoundsManager.INSTANCE.playWarning();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                HashMap<Object, Object> map = new HashMap<Object, Object>();
                                map.put(DialogMaker.Values.TITLE, R.string.pot);
                                map.put(DialogMaker.Values.TEXT_INFO, showPopupFullAdWithText());
                                map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                                map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showBannerIfPossible();
                                    }
                                });
                                // The dialog is skipped while the activity is finishing, because
                                // showing a dialog on a closing activity is not allowed; the pot
                                // still moves into the stock either way.
                                if (!BuracoActivity.this.isFinishing()) {
                                    DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, map);
                                }
                            }
                        });
                        // The pot's cards are joined into the stock before the pot is reset, so
                        // none of its cards are lost; reversing the two calls would empty the pot
                        // before it is used.
                        deck.join(potTop);
                        potTop.reset();
                        cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                            @Override
                            public void onAnimationEnd() {
                                // The pot's back card is pushed under the stock sprites once it
                                // lands, and the counter is refreshed only then, after the
                                // animation has placed it.
                                CardSpriteManager.setBottomLowLevel(potTopBackCard);
                                if (deck.numCards < 10) {
                                    deckNumCards.setText("0" + deck.numCards);
                                } else {
                                    deckNumCards.setText("" + deck.numCards);
                                }
                                // Clearing the reference marks the top pot as used; dealCards
                                // checks these back cards for null before moving them.
                                potTopBackCard = null;
                            }
                        });
                    } else if (potBottom.numCards > 0) {
                        deck.join(potBottom);
                        potBottom.reset();
                        cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                            @Override
                            public void onAnimationEnd() {
                                CardSpriteManager.setBottomLowLevel(potBottomBackCard);
                                if (deck.numCards < 10) {
                                    deckNumCards.setText("0" + deck.numCards);
                                } else {
                                    deckNumCards.setText("" + deck.numCards);
                                }
                                potBottomBackCard = null;
                            }
                        });
                    } else {
                        isLastTurn = true;
                    }
                }
            }
        });
    }

    public void AIBuyFromDiscardPile() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIBuyFromDiscardPile : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                discardPile.onUnselected();
                discardPile.showFrame(true);
                players[turn].add(discardPile.meld.removeAll());
                players[turn].update();
                discardPile.update();
                mustBuy = false;
                cardsAnimation.animate(discardPile, true, false, null);
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();
            }
        });
    }

    public void AICreateNewMeld() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AICreateNewMeld : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                MeldsOnTable meldsOnTable;
                // In a four-player game seat 2 plays for the human's team and melds into
                // playerMelds; every other AI seat, and the only AI in two-player games, uses
                // rivalMelds.
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldsOnTable = playerMelds;
                    } else {
                        meldsOnTable = rivalMelds;
                    }
                } else {
                    meldsOnTable = rivalMelds;
                }
                MeldSprite newMeld = meldsOnTable.createNewMeld(AIManager.deck);
                // A null result means the table refused the meld; the hand is left unchanged and
                // the timer is re-armed so the AI can choose again.
                if (newMeld != null) {
                    GameSoundsManager.INSTANCE.playCard();
                    checkNewMeldSound(newMeld.meld);
                    players[turn].remove(AIManager.deck);
                    players[turn].update();

                    cardsAnimation.animate(players[turn], true, null);
                    AITimer.reset();
                    meldsOnTable.update();
                    cardsAnimation.animate(meldsOnTable, true, null);

                    // Seat 2 is the partner of the human in four-player games, so only its melds
                    // count toward the human's achievements.
                    if (turn == 2) {
                        checkMeldAchievements(newMeld.meld.numCards, newMeld.meld.isClean);
                    }
                } else {
                    AITimer.reset();
                }
            }
        });
    }

    public void AIAddCardToMeld() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIAddCardToMeld : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                MeldsOnTable meldsOnTable;
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldsOnTable = playerMelds;
                    } else {
                        meldsOnTable = rivalMelds;
                    }
                } else {
                    meldsOnTable = rivalMelds;
                }
                // Size and clean state are read before addToMeld changes the meld, so the sound
                // check can compare before with after, for example a run going from 6 to 7 cards.
                int beforeNumCards = AIManager.meld.meld.numCards;
                boolean beforeClean = AIManager.meld.meld.isClean;
                if (meldsOnTable.addToMeld(AIManager.meld, AIManager.deck)) {
                    GameSoundsManager.INSTANCE.playCard();
                    checkAddCardsToMeldSound(beforeNumCards, beforeClean, AIManager.meld.meld);
                    players[turn].remove(AIManager.deck);
                    players[turn].update();
                    cardsAnimation.animate(players[turn], true, null);
                    AITimer.reset();
                    meldsOnTable.update();
                    cardsAnimation.animate(meldsOnTable, true, null);
                } else {
                    AITimer.reset();
                }
            }
        });
    }

    public void AIDiscard() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIDiscard : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
              players[turn].remove(AIManager.card);
              players[turn].update();
              discardPile.meld.add(AIManager.card);
              discardPile.update();

                // An empty hand after the discard ends the round through handleEndCards, and
                // hasAIFinished is not set on that path, so this turn does not also reach endTurn.
                if (players[turn].getNumCards() == 0) {
                    handleEndCards(true, true);
                } else {
                    cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {

                        @Override
                        public void onAnimationEnd() {
                            // Orientation changes are allowed again only after the hand's move
                            // animation ends, so cards are not laid out again mid-move.
                            canChangeOrientation = true;
                        }
                    });
                    hasAIFinished = true;
                    AITimer.reset();
                }

                cardsAnimation.animate(discardPile, true, false, null);
            }
        });
    }

    /**
     * Deal order: one card face up to the discard pile, then 11 cards for each pot, then 11 cards
     * for each seated player. With four players that takes 1 + 22 + 44 = 67 cards from the stock;
     * with two players it takes 1 + 22 + 22 = 45.
     */
    public void dealCards() {
        discardPile.reset();
        discardPile.add(deck.removeTop());
        potTop.join(deck.removeTopDeck(11));
        potBottom.join(deck.removeTopDeck(11));
        // Each pot's first card is kept as the one sprite that stands for the whole face-down pot
        // on the table.
        potTopBackCard = potTop.first();
        potBottomBackCard = potBottom.first();

        if (prefNumPlayers == 4) {
            for (int i = 0; i < 4; i++) {
                players[i].reset();
                players[i].add(deck.removeTopDeck(11));
            }
        } else {
            players[0].reset();
            players[0].add(deck.removeTopDeck(11));
            players[2].reset();
            players[2].add(deck.removeTopDeck(11));
        }

        playerMelds.reset();
        rivalMelds.reset();

        for (int i = 0; i < 4; i++) {
            players[i].showBackground(true);
        }

        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);

        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);

        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);

        // hasGameStarted stays false until the deal animation's timer fires and sets it to true.
        hasGameStarted = false;


        updateMeldedPoints();

        deckNumCards.setText("" + deck.numCards);

        // we need to reset the drawing low level when restarting a game
        CardSpriteManager.resetLowLevel();

        canChangeOrientation = false;
        // The layout waits one card-move duration, so the sprites dealt above are hidden and sent
        // to their places in a single pass, then the timer removes itself so it fires once.
        TimerHandler th = new TimerHandler(AnimationSpeed.CARD_MOVE[0], new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
              try {
                CardSpriteManager.hideAll();
                if (potBottomBackCard != null) {
                  cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
                } else {
                  Logger.log(BuracoActivity.class, "### dealCards : TimerHandler : potBottomBackCard NULL");
                }
                if (potTopBackCard != null) {
                  cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
                  CardSpriteManager.setTop(potTopBackCard);
                } else {
                  Logger.log(BuracoActivity.class, "### dealCards : TimerHandler : potTopBackCard NULL");
                }

                // Hands are animated from seat 3 down to seat 0.
                for (int i = 3; i >= 0; i--) {
                  players[i].update();
                  cardsAnimation.animate(players[i], true, null);
                }
                discardPile.startX = DISCARD_X;
                discardPile.startY = DISCARD_Y;
                discardPile.rotation = DISCARD_R;
                discardPile.update();
                cardsAnimation.animate(discardPile, false, true, null);
                cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);

                mScene.unregisterUpdateHandler(pTimerHandler);

                hasGameStarted = true;

                deckNumCards.setText("" + deck.numCards);
                deckNumCards.setVisible(true);
                CardSpriteManager.setTop(deckNumCards);

                for (int i = 0; i < 4; i++) {
                  players[i].showBackground(true);
                }
                // The turn starts and the state is saved only after the deal is laid out; an
                // exception here is logged, and the turn is then not started.
                startTurn();

                saveGame();
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        mScene.registerUpdateHandler(th);
    }

    // SAVE GAME
    private void saveGame() {
        // Everything needed to resume the round is saved: piles, pots, turn, who took a pot or
        // went out, the game-mode preferences and the per-round scores.
        savedGameState.discardPile = discardPile.meld.cards.save();
        savedGameState.firstPlayer = firstPlayer;
        savedGameState.roundNum = roundNum;
        savedGameState.mustBuy = mustBuy;
        savedGameState.stock = deck.save();
        savedGameState.potTop = potTop.save();
        savedGameState.potBottom = potBottom.save();
        savedGameState.turn = turn;
        savedGameState.aiType = AIManager.type;
        savedGameState.playerGotPot = playerGotPot;
        savedGameState.rivalGotPot = rivalGotPot;
        // isLastTurn is stored under the hasRoundFinished field.
        savedGameState.hasRoundFinished = isLastTurn;
        savedGameState.playerWentOut = playerWentOut;
        savedGameState.rivalWentOut = rivalWentOut;

        // PREFERENCES - Game Modes
        savedGameState.prefNumPlayers = prefNumPlayers;
        savedGameState.prefDirection = prefDirection;
        savedGameState.prefTotalPoints = prefTotalPoints;
        savedGameState.prefAllowJoker = prefAllowJoker;
        savedGameState.prefAllowGroup = prefAllowGroup;
        savedGameState.prefOpenDiscard = prefOpenDiscard;
        savedGameState.prefDiscardFirstAuto = prefDiscardFirstAuto;
        savedGameState.pref2AWorth500 = pref2AWorth500;
        savedGameState.prefAAWorth1000 = prefAAWorth1000;
        savedGameState.prefAllowAA = prefAllowAA;
        savedGameState.prefAceUsage = prefAceUsage;
        savedGameState.prefAllowHalfCleanRuns = prefAllowHalfCleanRuns;
        savedGameState.prefGoOutCond = prefGoOutCond;
        savedGameState.prefMinPointsToMeldLowScore = prefMinPointsToMeldLowScore;
        savedGameState.prefMinPointsToMeldHighScore = prefMinPointsToMeldHighScore;

        savedGameState.doSaveStats = doSaveStats;

        // SCORE MANAGEMENT
        savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
        for (int i = 0; i < pointsPlayerPerRound.size(); i++) {
            savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
        }
        savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
        for (int i = 0; i < pointsRivalPerRound.size(); i++) {
            savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
        }

        // All four seats are always saved, even in two-player games where seats 1 and 3 are empty.
        savedGameState.playersCards = new String[4];
        for (int i = 0; i < 4; i++)
            savedGameState.playersCards[i] = players[i].save();

        savedGameState.playerMelds = playerMelds.save();
        savedGameState.rivalMelds = rivalMelds.save();

        SaveGameManager.saveGame(getApplicationContext(), savedGameState);
    }

}
