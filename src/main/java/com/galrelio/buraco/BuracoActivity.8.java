package com.galrelio.buraco;

import android.content.DialogInterface;
import android.view.View;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import java.util.HashMap;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Main activity of the game.
 */
public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

    private HandReleaseMultipleExpand humanPlayerHand;

    private Sprite sptArrowStock;       // Arrow indicating the position of the stock
    private Deck deck;
    private MeldSprite discardPile;
    private boolean mustBuy;            // Indicates the player must still buy a card
    private boolean isFirstTurn;        // Indicates if it is the first turn or not
    private boolean isStockTouchEnabled;
    private Card cardBought;
    private Card discardPileTop;

    private IPlayerHand[] players;
    // Actions in which the player put cards in melds. For undoing purposes
    private AIActionList savedActions;

    // User preference: (1) a dirty meld is needed to go out (2) a clean meld is needed to go out
    private int prefGoOutCond;
    // User preference: the whole discard pile is picked at once
    private boolean prefOpenDiscard;
    private boolean prefDiscardFirstAuto;

    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;

    private int playerMeldedPoints;
    private int minPointsToMeldPlayer;  // Points needed to meld for the first time

    private int turn;               // 0 - Player   (any other - other players)
    private boolean playerWentOut;  // To keep track if the player went out or not

    private boolean canChangeOrientation;
    private CardsAnimation cardsAnimation;
    private int totalMainPlayerTurns;

//******************************** OTHER TOUCH EVENTS ********************************//

    /** Called when the human player touches the discard pile. */
    public void onTouchDiscardPile() {
        if (turn == 0) {
            try {
                if (!mustBuy) {
                    // Cannot discard before reaching the minimum points to meld
                    if (minPointsToMeldPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsToMeldPlayer) {
                        return;
                    } else {

                        if (players[0].getSelectedCards().numCards != 1) {
                            showToast(getResources().getString(R.string.hint_discard_one));
                        } else {

                            // Discarding the last card means going out, so the go-out condition
                            // must already be met by the melds.
                            if (players[0].getNumCards() == 1 && !canUseAllCards(true,false)) {

                                // Player cannot go out yet
                                int hint;
                                // A value of 2 requires a clean run to go out; any other value
                                // shows the dirty-run hint.
                                if (prefGoOutCond == 2) {
                                    hint = R.string.hint_clean_run;
                                } else {
                                    hint = R.string.hint_dirty_run;
                                }

                                HashMap<Object, Object> mapDialog = new HashMap<Object, Object>();
                                mapDialog.put(DialogMaker.Values.TITLE, R.string.dialog_cant_go_out);
                                mapDialog.put(DialogMaker.Values.TEXT_INFO, hint);
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_undo_last);
                                // Both dialog buttons run the same undo of the last saved action.
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        undoLast();
                                    }
                                });
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        undoLast();
                                    }
                                });
                                mapDialog.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        showBannerIfPossible();
                                    }
                                });
                                // Skips showing a dialog while the activity is finishing, since it
                                // would have no live window.
                                if (!isFinishing()) {
                                    DialogMaker.showComplexInfoDialogWithIcon(this, mapDialog);
                                }
                            } else {
                                // Player tried to discard one card from hand
                                if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
                                    // Player tried to discard the card bought
                                    if (isFirstTurn) {
                                        if (prefDiscardFirstAuto) {
                                            if (savedActions.numActions == 0) {
                                                showToast(getResources().getString(R.string.hint_cant_discard));
                                            } else {
                                                HashMap<Object, Object> mapDialog = new HashMap<Object, Object>();
                                                mapDialog.put(DialogMaker.Values.TITLE, R.string.dialog_cant_discard);
                                                mapDialog.put(DialogMaker.Values.TEXT_INFO, R.string.hint_cant_discard_undo);
                                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
                                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_continue);
                                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        undoLast();
                                                    }
                                                });
                                                mapDialog.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        showBannerIfPossible();
                                                    }
                                                });
                                                if (!isFinishing()) {
                                                    DialogMaker.showComplexInfoDialogWithIcon(this, mapDialog);
                                                }
                                            }
                                        } else {
                                            // On the first turn, without automatic discard, the
                                            // bought card goes back to the pile and the player is
                                            // forced to buy again from the stock.
                                            mustBuy = true;
                                            CardSpriteManager.setTop(sptArrowStock);
                                            hideStockAndDiscardArrows();

                                            showToast(getResources().getString(R.string.hint_buy_again));

                                            // Hand and pile are only changed if the pile accepted
                                            // the card.
                                            if (discardPile.meld.add(players[0].getSelectedCards())) {
                                                players[0].removeSelectedCards();
                                                players[0].update();

                                                discardPile.update();
                                                cardsAnimation.animate(players[0], false, null);

                                                // Orientation changes are held off until the pile
                                                // animation finishes, then allowed again.
                                                canChangeOrientation = false;
                                                cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        canChangeOrientation = true;
                                                    }
                                                });
                                            }
                                        }
                                    } else { // Not first turn
                                        if (savedActions.numActions == 0) {
                                            showToast(getResources().getString(R.string.hint_cant_discard));
                                        } else {
                                            HashMap<Object, Object> mapDialog = new HashMap<Object, Object>();
                                            mapDialog.put(DialogMaker.Values.TITLE, R.string.dialog_cant_discard);
                                            mapDialog.put(DialogMaker.Values.TEXT_INFO, R.string.hint_cant_discard_undo);
                                            mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
                                            mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_continue);
                                            mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    undoLast();
                                                }
                                            });
                                            mapDialog.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    showBannerIfPossible();
                                                }
                                            });
                                            if (!isFinishing()) {
                                                DialogMaker.showComplexInfoDialogWithIcon(this, mapDialog);
                                            }
                                        }
                                    }
                                } else {
                                    // Discard one card from hand
                                    if (discardPile.meld.add(players[0].getSelectedCards())) {
                                        // Touch on the pile is turned off right away so a second
                                        // tap during the animation cannot discard again.
                                        enableTouchDiscardPile(false);

                                        players[0].removeSelectedCards();
                                        players[0].update();

                                        discardPile.update();
                                        cardsAnimation.animate(players[0], false, null);

                                        canChangeOrientation = false;
                                        cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
                                            @Override
                                            public void onAnimationEnd() {
                                                canChangeOrientation = true;
                                                // The turn ends only after the discard animation,
                                                // and on the UI thread because the callback may
                                                // arrive from the engine thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        endTurn();
                                                    }
                                                });
                                            }
                                        });

                                        // Player only discarded their last card
                                        if (players[0].getNumCards() == 0) {
                                            handleEndCards(false, false);
                                        }

                                        cardBought = null;
                                        players[0].deselectAll();
                                        hideStockAndDiscardArrows();

                                        // Saved meld actions are cleared here, so nothing done
                                        // this turn can be undone once a card is discarded.
                                        savedActions.reset();

                                        checkEnableUndoButton();

                                        GameSoundsManager.INSTANCE.playCard();
                                    }
                                }
                            }
                        }
                    }
                } else { // Player pick the discard pile
                    // Nothing in the discard pile
                    if (discardPile.meld.numCards == 0) {
                        // An empty pile has nothing to pick, so the touch is ignored.
                        return;
                    }

                    if (prefOpenDiscard) {
                        // Pick the whole discard pile
                        cardBought = null;

                        // With a single card on the pile, that card becomes the bought card, so
                        // the rule against discarding it applies.
                        if (discardPile.meld.numCards == 1) {
                            // Player can't buy the only card on the discard pile if it is the same as the only card in their hand
                            if (players[0].getNumCards() == 1 && players[0].get(0).isSame(discardPile.meld.get(0))) {
                                showToast(getResources().getString(R.string.hint_cant_pick_discard_single));
                                return;
                            } else {
                                cardBought = discardPile.meld.get(0);
                            }
                        }

                        discardPile.showFrame(true);

                        // The whole pile moves into the hand and the pile is left empty.
                        players[0].add(discardPile.meld.removeAll());
                        players[0].update();

                        discardPile.update();

                        cardsAnimation.animate(players[0], true, null);
                        cardsAnimation.animate(discardPile, false, false, null);

                        GameSoundsManager.INSTANCE.playCard();

                        // The purchase is done; from now on touching the pile means discarding.
                        mustBuy = false;
                        showOnlyDiscardArrow();
                    } else {
                        // Toggle the selection of the top card of the discard pile
                        if (discardPileTop != null) {
                            Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                            if (cardSprite != null) {
                                // White tint clears the selection highlight.
                                cardSprite.setColor(1f, 1f, 1f);
                            } else {
                                Logger.log(BuracoActivity.class, "### [1] onTouchDiscardPile : mustBuy : cardSprite NULL");
                            }

                            // Clearing discardPileTop means the player is back to having to buy
                            // before melding.
                            discardPileTop = null;
                            CardSpriteManager.setTop(sptArrowStock);
                        } else {
                            // The selected top card gets a tinted highlight while it is held as
                            // the candidate for a meld.
                            discardPileTop = discardPile.meld.cards.last();
                            Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                            if (cardSprite != null) {
                                cardSprite.setColor(0.83f, 0.75f, 0.43f);
                            } else {
                                Logger.log(BuracoActivity.class, "### [2] onTouchDiscardPile : mustBuy : cardSprite NULL");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.wait_your_time));
        }
    }

    /** Called when the human player touches the table, meaning they want to create a new meld. */
    public void onTouchMeldsTable() {
        if (turn == 0) {
            // Melding needs a bought card, unless the discard top is selected to be used in the
            // meld; with nothing selected the touch is ignored silently.
            if (mustBuy && discardPileTop == null) {
                if (!(humanPlayerHand.getSelectedCards().numCards > 0)) {
                    return;
                }
                showToast(getString(R.string.need_to_buy_to_meld));
            } else {
                try {
                    // The candidate meld is the selected discard top, if any, plus the cards
                    // selected in hand.
                    Deck usedCards = new Deck();
                    if (discardPileTop != null) {
                        usedCards.addBottom(discardPileTop);
                    } else {
                        Logger.log(BuracoActivity.class, "### [1] onTouchMeldsTable : discardPileTop NULL");
                    }
                    usedCards.join(players[0].getSelectedCards());

                    // A new meld needs at least three cards; a touch with nothing selected gives
                    // no hint.
                    if (usedCards.numCards < 3) {
                        if (usedCards.numCards != 0) {
                            showToast(getResources().getString(R.string.hint_invalid_cards));
                        }
                    } else {
                        // Check if these cards can be turn into a new meld
                        if (playerMelds.canCreateMeld(usedCards)) {
                            // Player is going to keep only one card in his hand
                            if (players[0].getNumCards() - usedCards.numCards == 1) {
                                // Check if the remaining card is the one he just bought
                                if (cardBought == null) {
                                    Logger.log(BuracoActivity.class, "### onTouchMeldsTable : cardBought NULL");

                                } else {
                                    Deck cards = players[0].getCards();

                                    cards.startLoop();
                                    Card card = null;
                                    // Keeps the last hand card that is not among the used cards;
                                    // with one left, that is the single remaining card.
                                    while (cards.next()) {
                                        if (usedCards.indexOf(cards.card) < 0) {
                                            card = cards.card;
                                        }
                                    }

                                    // It is the bought card, the game will say he can't discard this single card
                                    if (cardBought.isSame(card)) {
                                        showToast(getString(R.string.cannot_meld_last_card_cannot_discard));
                                        return;
                                    }
                                }
                            }

                            // New meld
                            MeldSprite createdMeld = playerMelds.createNewMeld(usedCards);

                            // Cards left in the player's hand after this move
                            int nextPlayerCards = players[0].getNumCards() - usedCards.numCards;
                            // Taking the discard top brings the whole pile into the hand, so its
                            // size is added to the cards left.
                            if (discardPileTop != null) {
                                nextPlayerCards = nextPlayerCards + discardPile.meld.cards.numCards;
                            } else {
                                Logger.log(BuracoActivity.class, "### [2] onTouchMeldsTable : discardPileTop NULL");
                            }

                            // Ending with one card or none is only allowed when the go-out
                            // condition is met; otherwise the new meld is rolled back.
                            if ((nextPlayerCards <= 1) && !canUseAllCards(true,false)) {
                                if (prefGoOutCond == 1) {
                                    showToast(getString(R.string.need_dirty_meld_to_beat));
                                } else if (prefGoOutCond == 2) {
                                    showToast(getString(R.string.need_clean_meld_to_beat));
                                }
                                playerMelds.removeMeld(createdMeld);

                                if (discardPileTop != null) {
                                    // Returns the selected discard top to its normal size after
                                    // the rollback.
                                    CardSpriteManager.setScale(discardPileTop, 1.0f);
                                } else {
                                    Logger.log(BuracoActivity.class, "### [3] onTouchMeldsTable : discardPileTop NULL");
                                }

                                humanPlayerHand.update();
                                cardsAnimation.animate(humanPlayerHand, false, null);
                                return;
                            } else {
                                checkNewMeldSound(createdMeld.meld);

                                // Moves that take the discard pile are not saved for undo; only
                                // melds made from hand cards are undoable.
                                AIAction newMeldAction = new AIAction(usedCards, createdMeld.meld);
                                if (discardPileTop != null) {
                                    // The top card is taken out first because it is already in the
                                    // meld; the rest of the pile then goes to the hand.
                                    discardPile.meld.remove(discardPileTop);
                                    discardPile.showFrame(true);

                                    players[0].add(discardPile.meld.removeAll());
                                    discardPile.update();

                                    Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                                    if (cardSprite != null) {
                                        cardSprite.setColor(1f, 1f, 1f);
                                    } else {
                                        Logger.log(BuracoActivity.class, "### onTouchMeldsTable : cardSprite NULL");
                                    }

                                    mustBuy = false;
                                    discardPileTop = null;
                                    // Marks the action as having used the discard pile.
                                    newMeldAction.hasDiscardUsed = 1;

                                    showOnlyDiscardArrow();
                                } else {
                                    newMeldAction.createdMeld = createdMeld;
                                    savedActions.add(newMeldAction);
                                    checkEnableUndoButton();
                                }

                                updateMeldedPoints();

                                players[0].removeSelectedCards();
                                players[0].update();
                                cardsAnimation.animate(players[0], true, null);

                                playerMelds.update();

                                // Called on every meld, with the current turn count and the cards
                                // left in hand.
                                new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,turn == 0, players[0].getNumCards());

                                // Player went out
                                if (players[0].getNumCards() == 0) {
                                    handleEndCards(false, false);
                                } else {
                                    playerWentOut = false;
                                }

                                // playerWentOut may have been set by handleEndCards; only then
                                // does the turn end, after the meld animation.
                                if (playerWentOut) {
                                    canChangeOrientation = false;
                                    cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
                                        @Override
                                        public void onAnimationEnd() {
                                            canChangeOrientation = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    endTurn();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    cardsAnimation.animate(playerMelds, true, null);
                                }

                                GameSoundsManager.INSTANCE.playCard();

                                checkMeldAchievements(createdMeld.meld.numCards, createdMeld.meld.isClean);
                            }
                        } else {
                            if (usedCards.numCards != 0) {
                                showToast(getResources().getString(R.string.hint_invalid_cards));
                            }
                        }
                    }

                    setArrowsAtTop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (humanPlayerHand.getSelectedCards().numCards > 0) {
                showToast(getString(R.string.wait_your_time));
            }
        }
    }

    /**
     * Plays a canasta sound only for clean melds: 14 cards, 13 cards, or 7 and more, checked in
     * that order.
     */
    private void checkNewMeldSound(Meld meld) {
        if (meld.isClean) {
            if (meld.numCards == 14) {
                GameSoundsManager.INSTANCE.playCanasta1000();
            } else if (meld.numCards == 13) {
                GameSoundsManager.INSTANCE.playCanasta500();
            } else if (meld.numCards >= 7) {
                GameSoundsManager.INSTANCE.playCanastaClean();
            }
        }
    }

    /** Called when the human player touches any meld. */
    public void onTouchMeld(final MeldSprite mMeld) {
        if (turn == 0) {
            if (mustBuy && discardPileTop == null) {
                if (!(humanPlayerHand.getSelectedCards().numCards > 0)) {
                    return;
                }
                showToast(getString(R.string.need_to_buy_to_meld));
            } else {
                try {
                    Deck usedCards = new Deck();
                    if (discardPileTop != null) {
                        usedCards.addBottom(discardPileTop);
                    } else {
                        Logger.log(BuracoActivity.class, "### onTouchMeld : discardPileTop NULL");
                    }
                    usedCards.join(players[0].getSelectedCards());

                    // Check if these cards can be added to the meld
                    if (mMeld.meld.canBeAdded(usedCards)) {
                        // Player is going to keep only one card in his hand
                        if (players[0].getNumCards() - usedCards.numCards == 1) {
                            // Check if the remaining card is the one he just bought
                            if (cardBought == null) {
                                Logger.log(BuracoActivity.class, "### onTouchMeld : cardBought NULL");

                            } else {
                                Deck cards = players[0].getCards();

                                cards.startLoop();
                                Card card = null;
                                while (cards.next()) {
                                    if (usedCards.indexOf(cards.card) < 0) {
                                        card = cards.card;
                                    }
                                }

                                // It is the bought card, the game will say he can't discard this single card
                                if (cardBought.isSame(card)) {
                                    showToast(getString(R.string.cannot_meld_last_card_cannot_discard));
                                    return;
                                }
                            }
                        }

                        // Update meld
                        int lastSize = mMeld.meld.numCards;
                        boolean lastClean = mMeld.meld.isClean;
                        playerMelds.addToMeld(mMeld, usedCards);
                        checkAddCardsToMeldSound(lastSize, lastClean, mMeld.meld);

                        // Cards left in the player's hand after this move
                        int nextPlayerCards = players[0].getNumCards() - usedCards.numCards;
                        // Taking the discard top brings the whole pile into the hand, so its size
                        // is added to the cards left.
                        if (discardPileTop != null) {
                            nextPlayerCards = nextPlayerCards + discardPile.meld.cards.numCards;
                        } else {
                            Logger.log(BuracoActivity.class, "### [1] onTouchMeld : discardPileTop NULL");
                        }

                        // Trying to go out with only 1 card
                        if ((nextPlayerCards <= 1) && !canUseAllCards(true,false)) {
                            if (prefGoOutCond == 1) {
                                showToast(getString(R.string.need_dirty_meld_to_beat));
                            } else if (prefGoOutCond == 2) {
                                showToast(getString(R.string.need_clean_meld_to_beat));
                            }

                            mMeld.meld.remove(usedCards);

                            if (discardPileTop != null) {
                                CardSpriteManager.setScale(discardPileTop, 1.0f);
                            } else {
                                Logger.log(BuracoActivity.class, "### [2] onTouchMeld : discardPileTop NULL");
                            }

                            humanPlayerHand.update();
                            cardsAnimation.animate(humanPlayerHand, false, null);
                            return;
                        } else {
                            // This action records the touched meld, so an undo can take the cards
                            // back out of it.
                            AIAction newMeldAction = new AIAction(usedCards, mMeld, mMeld.meld);
                            if (discardPileTop != null) {
                                discardPile.meld.remove(discardPileTop);
                                discardPile.showFrame(true);
                                players[0].add(discardPile.meld.removeAll());
                                discardPile.update();

                                Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                                if (cardSprite != null) {
                                    cardSprite.setColor(1f, 1f, 1f);
                                } else {
                                    Logger.log(BuracoActivity.class, "### onTouchMeld : cardSprite NULL");
                                }

                                mustBuy = false;
                                discardPileTop = null;
                                newMeldAction.hasDiscardUsed = 1;

                                showOnlyDiscardArrow();
                            } else {
                                // Only additions from hand cards are saved for undo; additions
                                // that used the discard pile are not.
                                if (players[0].getSelectedCards().cards.size() > 0) {
                                    savedActions.add(newMeldAction);
                                    checkEnableUndoButton();
                                    GameSoundsManager.INSTANCE.playCard();
                                }
                            }

                            updateMeldedPoints();

                            players[0].removeSelectedCards();
                            players[0].update();
                            cardsAnimation.animate(players[0], true, null);

                            playerMelds.update();

                            new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns, turn == 0, players[0].getNumCards());

                            // An empty hand here means the player went out by adding to a meld.
                            if (players[0].getNumCards() == 0) {
                                handleEndCards(false, false);
                            } else {
                                playerWentOut = false;
                            }

                            // The turn ends only after the meld animation when the player went
                            // out.
                            if (playerWentOut) {
                                canChangeOrientation = false;
                                cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
                                    @Override
                                    public void onAnimationEnd() {
                                        canChangeOrientation = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                endTurn();
                                            }
                                        });
                                    }
                                });
                            } else {
                                cardsAnimation.animate(playerMelds, true, null);
                            }

                            GameSoundsManager.INSTANCE.playCard();

                            checkMeldAchievements(mMeld.meld.numCards, mMeld.meld.isClean);
                        }
                    } else {
                        if (usedCards.numCards != 0) {
                            showToast(getResources().getString(R.string.hint_invalid_cards));
                        }
                    }

                    setArrowsAtTop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (humanPlayerHand.getSelectedCards().numCards > 0) {
                showToast(getString(R.string.wait_your_time));
            }
        }
    }

    /**
     * Plays a sound when the meld reaches 7 cards, reaches 14, reaches 13, or turns from dirty to
     * clean; several checks can pass at once, e.g. 6 to 13 clean calls it twice.
     */
    private void checkAddCardsToMeldSound(int lastSize, boolean lastClean, Meld meld) {
        if (lastSize < 7 && meld.numCards >= 7) {
            checkNewMeldSound(meld);
        }

        if (lastSize < 14 && meld.numCards == 14) {
            checkNewMeldSound(meld);
        }

        // The dirty-to-clean check runs only when the 13-card check did not.
        if (lastSize < 13 && meld.numCards == 13) {
            checkNewMeldSound(meld);
        } else {
            if (!lastClean && meld.isClean) {
                checkNewMeldSound(meld);
            }
        }
    }
//******************************** END OTHER TOUCH EVENTS ********************************//

    // *************************************************** START Touch info methods***************************************************
    public void enableTouchStock(boolean enable) {
        // Only stores the flag; it is read wherever stock touches are handled.
        isStockTouchEnabled = enable;
    }

    public void enableTouchDiscardPile(boolean enable) {
        discardPile.setTouchEnabled(enable);
    }

    /**
     * Player and rival melds are enabled or disabled together.
     */
    public void enableTouchMelds(boolean enable) {
        playerMelds.setTouchEnabled(enable);
        rivalMelds.setTouchEnabled(enable);
    }
    // *************************************************** END Touch info methods***************************************************

}
