package com.galrelio.buraco;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.Toast;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import java.util.HashMap;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {
    public static float[] POT_X = new float[]{0.0f, 0.0f};
    public static float[] POT_Y = new float[]{0.0f, 0.0f};
    public static float[] POT_R = new float[]{0.0f, 0.0f};
    public static GameStateJson jsonConverter = new GameStateJson();

    private boolean prefShowHints;
    private boolean prefShowMeldArea;
    private boolean prefShowMeldPoints;
    private int prefNumPlayers;
    private int prefDirection;
    private int prefTotalPoints;
    private int prefMinPointsToMeldLowScore;
    private int prefMinPointsToMeldHighScore;
    private int prefGoOutCond;
    private boolean prefAllowJoker;
    private boolean prefAllowGroup;
    private boolean prefOpenDiscard;
    private boolean prefDiscardFirstAuto;
    private boolean pref2AWorth500;
    private boolean prefAAWorth1000;
    private boolean prefAllowAA;
    private boolean prefAllowHalfCleanRuns;

    private Scene mScene;

    private CardsAnimation cardsAnimation;

    private Deck deck;
    private Deck deckOriginal;
    private Deck jokers;

    private MeldSprite discardPile;
    private Text discardLegend;
    private Sprite sptArrowStock;
    private Sprite sptArrowDiscardPile;

    private IPlayerHand[] players;
    private ChangeableText deckNumCards;
    private Card potTopBackCard;
    private Card potBottomBackCard;
    private Card discardPileTop;

    private HandReleaseMultipleExpand humanPlayerHand;

    private Card cardBought;

    private MeldsOnTable playerMelds;
    private ChangeableText playerMeldPointsText;
    private int playerMeldedPoints;
    private MeldsOnTable rivalMelds;
    private ChangeableText rivalMeldPointsText;
    private int rivalMeldedPoints;

    private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
    private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;

    private int playerGotPot;
    private int rivalGotPot;
    private int prefOrientationType;

    private long orientationDelay;
    private int screenOrientation;
    private boolean canChangeOrientation;

    private float cardWidth;
    private float cardHeight;

    private Deck mpDeck;
    private Deck[] mpDecksFake;
    private Map<String, IPlayerHand> mpPlayers;
    private Turn mpTurn;
    private boolean mpHasMatchProfileReceived;
    private boolean mpHasPlayerCardsReceived;

    private boolean hasGameStarted;
    private boolean mpHasGameStarted;
    private boolean mpHasGameStateReceived;
    private boolean mpHasGameFinished;
    private boolean mpAllPlayersAvailable;

    private Toast toast;

    private boolean isResumed;
    private boolean mustShowDisconnectionAlert;

    private TimerHandler waitingServerTimer;

    private Dialog loadingSpinView;

    private void updateRules() {
        // Any value other than "2" is treated as a four-player game.
        prefNumPlayers = PreferenceRules.getNumPlayers(getApplicationContext()).equals("2") ? 2 : 4;
        prefDirection = 1;
        // Type 3 is the fallback for any difficulty value that is neither "easy" nor "normal".
        AIManager.setType(3);

        if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
            AIManager.setType(1);
        } else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
            AIManager.setType(2);
        } else {
            AIManager.setType(3);
        }

        prefTotalPoints = -1;
        prefDiscardFirstAuto = true;
        prefMinPointsToMeldLowScore = 0;
        prefMinPointsToMeldHighScore = 0;
        prefAllowJoker = PreferenceRules.getAllowJoker(getApplicationContext()) ? true : false;
        prefAllowGroup = PreferenceRules.getAllowGroup(getApplicationContext()) ? true : false;
        prefOpenDiscard = PreferenceRules.getDiscardOpen(getApplicationContext()) ? true : false;

        // Discard pile type and the AI flag must be kept in agreement, since both depend on
        // whether the discard pile is open.
        if (prefOpenDiscard) {
            discardPile.setType(1);
            AIManager.isDiscardOpen = true;
        } else {
            discardPile.setType(3);
            AIManager.isDiscardOpen = false;
        }

        pref2AWorth500 = true;
        prefAAWorth1000 = true;
        prefAllowAA = true;
        prefAllowHalfCleanRuns = false;
        prefGoOutCond = PreferenceRules.getGoOutClean(getApplicationContext()) ? 2 : 1;

        // RULES is rebuilt from 1 on every call so that adding 2 for groups does not accumulate
        // across repeated calls. It must be set before the melds' updateRules calls below read it.
        MeldsOnTable.RULES = 1;
        if (prefAllowGroup) {
            MeldsOnTable.RULES += 2;
        }
        MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;

        playerMelds.updateRules();
        rivalMelds.updateRules();

        Points.doAKWorth500 = pref2AWorth500;
        Points.doAAWorth1000 = prefAAWorth1000;
        Points.isAAAlowed = prefAllowAA;
        Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

        AIManager.areGroupsAllowed = prefAllowGroup;
        AIManager.numPlayers = prefNumPlayers;
    }

    /**
     * Ignores the reading when the angle is unknown, when orientation changes are locked (for
     * example during the deal animation), or when the orientation preference is not 1.
     */
    private void onChangeOrientation(final int orientationI) {
        if (orientationI == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        if (!canChangeOrientation) {
            return;
        }

        if (prefOrientationType != 1) {
            return;
        }

        long millis = System.currentTimeMillis();
        // Rotation changes are rate-limited: after a switch, sensor readings within 1000 ms are
        // ignored so the layout does not flip back and forth near a boundary angle.
        if (millis - orientationDelay < 1000) {
            return;
        }

        int type;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int type_default;
        int type_left;
        int type_upside_down;
        int type_right;
        // The sensor angle is relative to the device's natural orientation, so the mapping from
        // angle to layout type depends on whether the display currently reports rotation 0/180 or
        // 90/270; the two branches swap the meaning of each quadrant.
        if (defaultDisplay.getRotation() == Surface.ROTATION_0 || defaultDisplay.getRotation() == Surface.ROTATION_180) {
            type_default = 1;
            type_left = 3;
            type_upside_down = 4;
            type_right = 2;
        } else {
            type_default = 2;
            type_left = 4;
            type_upside_down = 3;
            type_right = 1;
        }

        // Quadrants are 90 degrees wide and centred on 0, 90, 180 and 270: for example 30 or 330
        // gives the default type, 100 gives left, 200 gives upside down and 260 gives right. Exact
        // boundary values such as 45 fall into the next quadrant.
        if (orientationI < 45 || orientationI > 315) {
            type = type_default;
        } else if (orientationI < 135) {
            type = type_left;
        } else if (orientationI < 225) {
            type = type_upside_down;
        } else {
            type = type_right;
        }

        // Some device orientations are not used and fall back to another one
        if (defaultDisplay.getRotation() == Surface.ROTATION_0 || defaultDisplay.getRotation() == Surface.ROTATION_180) {
            if (type == type_upside_down) {
                type = type_default;
            }
        } else {
            if (type == type_left) {
                type = type_right;
            }
        }

        // The switch only happens when the resolved type differs from the current one; the
        // timestamp is taken here so the 1000 ms guard above starts from the last real change.
        if (type != screenOrientation) {
            orientationDelay = System.currentTimeMillis();
            screenOrientation = type;

            // Layout constants and entities are rebuilt on the engine update thread so they are
            // not changed while the scene is being updated or drawn.
            mEngine.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    updateOrientationConstants();
                    showBannerIfPossible();
                    updateScreenEntities();
                }
            });
        }
    }


    /**
     * Hints are shown only when enabled and while the activity is resumed; a single Toast is
     * reused so repeated hints replace the previous text instead of stacking up.
     */
    private void showToast(final String text) {
        if (!prefShowHints) {
            return;
        }

        if (!isResumed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                    // The toast sits one card height plus 5 dp above the bottom, so it stays clear
                    // of the human player's hand.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (cardHeight + offset));
                }

                toast.show();
            }
        });
    }

    private void showLoadingSpin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one loading dialog exists at a time, and none is created while the activity
                // is finishing. Both show and hide run on the UI thread, which keeps their checks
                // and the field update in order.
                if ((loadingSpinView == null) && (!isFinishing())) {
                    loadingSpinView = DialogMaker.showLoading(BuracoActivity.this, false, null, null);
                }
            }
        });
    }

    private void hideLoadingSpin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingSpinView != null) {
                    loadingSpinView.dismiss();
                    loadingSpinView = null;
                } else {
                    Logger.log(BuracoActivity.class, "### hideLoadingSpin : loadingSpinView NULL");
                }
            }
        });
    }

    /**
     * Resets the per-match flags and builds two face-down decks of 52 back cards each (13 * 4),
     * one per value of the last Card argument. All of them are parked off-screen at negative card
     * size until they are dealt.
     */
    public void mpInitGame() {
        mpHasGameStateReceived = false;
        mpHasMatchProfileReceived = false;
        mpHasPlayerCardsReceived = false;
        mpAllPlayersAvailable = true;
        mustShowDisconnectionAlert = true;

        mpDecksFake[0] = new Deck();
        mpDecksFake[1] = new Deck();
        for (int i = 0; i < 13 * 4; i++) {
            Card card = new Card(0, 0, 0, 0, 0);
            CardSpriteManager.addBackCard(card);
            CardSpriteManager.get(card).setPosition(-cardWidth, -cardHeight);
            mpDecksFake[0].addBottom(card);

            card = new Card(0, 0, 0, 0, 1);
            CardSpriteManager.addBackCard(card);
            CardSpriteManager.get(card).setPosition(-cardWidth, -cardHeight);
            mpDecksFake[1].addBottom(card);
        }

        // Put jokers in the original deck
        if (jokers.numCards != 0) {
            jokers.startLoop();
            while (jokers.next()) {
                deckOriginal.addBottom(jokers.card);
            }
            jokers.reset();
        }

        mpDeck = new Deck();
        mpDeck.copyFrom(deckOriginal);
        mpDeck.startLoop();
        while (mpDeck.next()) {
            CardSpriteManager.get(mpDeck.card).setPosition(-cardWidth, -cardHeight);
        }

        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                updateOrientationConstants();
                showBannerIfPossible();
            }
        });

        mpPlayers = new HashMap<String, IPlayerHand>();

        // Queued server commands are processed only after every structure above exists, because
        // handlers may use mpPlayers, mpDeck and the fake decks.
        deck.reset();
        hasGameStarted = true;
        mpProcessServerCommandOnQueue();
        waitingServerTimer.reset();
    }

    /**
     * Locks orientation during the deal animation and lets mpStartGame unlock it once the timer
     * has fired.
     */
    public void mpPrepareStart() {
        mpHasGameStarted = true;
        ServerManager.INSTANCE.registerStartMatch();
        hideLoadingSpin();

        canChangeOrientation = false;
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                updateOrientationConstants();
                showBannerIfPossible();
                updateScreenEntities();
            }
        });

        for (int i = 0; i < 4; i++) {
            players[i].showBackground(true);
        }

        // The stock count is zero-padded to two digits, so 7 is shown as "07".
        if (deck.numCards < 10) {
            deckNumCards.setText("0" + deck.numCards);
        } else {
            deckNumCards.setText(deck.numCards + "");
        }
        if (potBottomBackCard != null) {
            cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
        } else {
            Logger.log(BuracoActivity.class, "### mpPrepareStart : potBottomBackCard NULL");
        }
        if (potTopBackCard != null) {
            cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
        } else {
            Logger.log(BuracoActivity.class, "### mpPrepareStart : potTopBackCard NULL");
        }

        // Hands are animated from index 3 down to 0 so that player 0's hand is processed last.
        for (int i = 3; i >= 0; i--) {
            players[i].update();
            cardsAnimation.animate(players[i], true, null);
        }

        // Waits one card-move duration so the deal animation finishes before touch and arrows are
        // enabled. The handler unregisters itself so it fires only once.
        TimerHandler timer = new TimerHandler(AnimationSpeed.CARD_MOVE[1], new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler tth) {
                mScene.unregisterUpdateHandler(tth);
                mpStartGame();
            }
        });
        mScene.registerUpdateHandler(timer);
    }

    public void mpStartGame() {
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);

        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);
        mpUpdateMeldedPoints();

        // A negative pot index means that team has not taken the pot, so no icon is shown.
        if (playerGotPot >= 0) {
            players[playerGotPot].showIcon(true);
        }
        if (rivalGotPot >= 0) {
            players[rivalGotPot].showIcon(true);
        }

        deckNumCards.setVisible(true);
        CardSpriteManager.setTop(deckNumCards);

        canChangeOrientation = true;

        // When it is not this player's turn, nothing is enabled. A null turn is only logged.
        if ((mpTurn != null) && mpTurn.isPlayerTurn(PlayerProfile.instance().getId())) {
            if (mpTurn.getTurnState() == TurnState.DRAW) {
                enableTouchStock(true);
                CardSpriteManager.setTop(sptArrowStock);
                showStockAndDiscardArrows();

                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowDiscardPile);
                if (!humanPlayerHand.isExpanded) {
                    sptArrowDiscardPile.setVisible(true);
                } else {
                    sptArrowDiscardPile.setVisible(false);
                }
            } else {
                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowDiscardPile);
                if (!humanPlayerHand.isExpanded) {
                    sptArrowDiscardPile.setVisible(true);
                } else {
                    sptArrowDiscardPile.setVisible(false);
                }
                showOnlyDiscardArrow();
                enableTouchMelds(true);
            }
        } else if (mpTurn == null) {
            Logger.log(BuracoActivity.class, "### mpStartGame : mpTurn NULL");
        }
    }

    /**
     * Totals are recomputed from all melds on every call rather than updated incrementally, so
     * removing or replacing a meld in the maps is reflected correctly.
     */
    private void mpUpdateMeldedPoints() {
        playerMeldedPoints = 0;
        for (MeldSprite meldSprite : playerTeamMeldIdToMeld.values()) {
            playerMeldedPoints += meldSprite.meld.points;
        }
        if (prefNumPlayers == 4) {
            playerMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
        } else {
            playerMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
        }
        playerMelds.updateFrame();

        rivalMeldedPoints = 0;
        for (MeldSprite meldSprite : rivalTeamMeldIdToMeld.values()) {
            rivalMeldedPoints += meldSprite.meld.points;
        }
        if (prefNumPlayers == 4) {
            rivalMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
        } else {
            rivalMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
        }
        rivalMelds.updateFrame();
    }

    private void mpTouchStock() {
        if (!isMpTouchAllowed()) {
            return;
        }

        if ((mpTurn != null) && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
            if (mpTurn.getTurnState() == TurnState.DRAW) {
                CardSpriteManager.setTop(sptArrowDiscardPile);

                DrawStockData data = new DrawStockData();
                data.setPlayerId(PlayerProfile.instance().getId());
                ServerManager.INSTANCE.sendCommand("drawStock", jsonConverter.toJson(data));

                showWaitingServerScreen();
            } else {
                showToast(getString(R.string.you_already_bought));
            }
        } else {
            showToast(getString(R.string.wait_your_time));
        }
    }

    private void mpTouchDiscard() {
        if (!isMpTouchAllowed()) {
            return;
        }

        if ((mpTurn != null) && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
            // With a closed discard pile, touching it during the draw phase only toggles a tinted
            // selection of the top card; nothing is sent to the server here. With an open pile,
            // the pickup is requested immediately.
            if (mpTurn.getTurnState() == TurnState.DRAW) {
                if (prefOpenDiscard) {
                    CardSpriteManager.setTop(sptArrowDiscardPile);

                    PickupOpenDiscardPileData data = new PickupOpenDiscardPileData();
                    data.setPlayerId(PlayerProfile.instance().getId());
                    ServerManager.INSTANCE.sendCommand("pickupOpenDiscardPile", jsonConverter.toJson(data));

                    showWaitingServerScreen();
                } else {
                    if (discardPileTop != null) { // Deselect the discard pile top card
                        Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                        if (cardSprite != null) {
                            cardSprite.setColor(1.0f, 1.0f, 1.0f);
                        } else {
                            Logger.log(BuracoActivity.class, "### mpTouchDiscard : TurnState.DRAW : if -> discardPileTop != null : cardSprite NULL");
                        }
                        discardPileTop = null;

                        // Updates the arrows
                        CardSpriteManager.setTop(sptArrowStock);
                    } else {
                        discardPileTop = discardPile.meld.cards.last();
                        if (discardPileTop != null) {
                            Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                            if (cardSprite != null) {
                                cardSprite.setColor(0.83f, 0.75f, 0.43f);
                            } else {
                                Logger.log(BuracoActivity.class, "### mpTouchDiscard : TurnState.DRAW : else -> discardPileTop != null : cardSprite NULL");
                            }
                        }
                    }
                }
            } else {
                // Outside the draw phase, touching the pile means discarding, which needs exactly
                // one selected card. The card taken this turn cannot be discarded.
                if (mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards().numCards != 1) {
                    showToast(getResources().getString(R.string.hint_discard_one));
                } else {
                    Card tmpCard = mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards().getTop();
                    if ((cardBought != null) && (tmpCard.isSameWithDeckId(cardBought))) {
                        showToast(getString(R.string.cannot_discard_bought_card));
                    } else {
                        DiscardData data = new DiscardData();
                        data.setCard(GameTranslator.createCardFromGame(mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards().getTop()));
                        data.setPlayerId(PlayerProfile.instance().getId());
                        // When the command cannot be sent, the turn stays local and the player is
                        // offered a retry instead of a waiting screen.
                        if (ServerManager.INSTANCE.sendCommand("discard", jsonConverter.toJson(data))) {
                            showWaitingServerScreen();
                        } else {
                            GameSoundsManager.INSTANCE.playWarning();
                            showTryAgainDialog(true);
                        }
                    }
                }
            }
        } else {
            showToast(getString(R.string.wait_your_time));
        }
    }

    /**
     * The connection-lost dialog is suppressed once the match has ended or a finish message is
     * queued, because the disconnect is then expected. Dismissing the dialog closes the activity
     * with no transition animation.
     */
    private void showConnectionLost() {
        if (mpHasGameFinished) {
            Logger.log("BuracoActivity", "Prevent showConnectionLost(). Cause: mpHasGameFinished == true");
            return;
        }

        if (ServerManager.INSTANCE.hasFinishMatchEnqueued()) {
            Logger.log("BuracoActivity", "Prevent showConnectionLost(). Cause: ServerManager.INSTANCE.hasFinishMatchEnqueued() == true");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> values = new HashMap<Object, Object>();
                values.put(DialogMaker.Values.TITLE, R.string.lost_connection);
                values.put(DialogMaker.Values.TEXT_INFO, R.string.try_again_lost_connection);
                values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BuracoActivity.this.showBannerIfPossible();

                        GameSoundsManager.INSTANCE.playAction();
                        BuracoActivity.this.cancelPlayerTimeoutLimit();
                        BuracoActivity.this.finish();
                        BuracoActivity.this.overridePendingTransition(0, 0);
                    }
                });
                if (!isFinishing()) {
                    DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, values);
                }
            }
        });
    }
}
