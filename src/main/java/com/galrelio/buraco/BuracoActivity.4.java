package com.galrelio.buraco;
import android.util.SparseArray;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.IAIProcessFinished;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

    // ===========================================================
    // Constants
    // ===========================================================
    private static int CAMERA_WIDTH = 800;
    private static int CAMERA_HEIGHT = 480;

    // ===========================================================
    // Fields
    // ===========================================================
    private int prefNumPlayers;

    private boolean hasGameStarted;
    private boolean isStockSelected;
    private boolean isStockTouchedDown;

    // Menu Background
    private Sprite sptMenuBackground;
    private TextureRegion mMenuBackgroundTextureRegion;

    private Scene mScene;
    private IEntity mLayer;
    private Font mFont;

    private ChangeableText playerMeldPointsText;
    private ChangeableText rivalMeldPointsText;

    private BitmapTextureAtlas keyTexture;
    private TextureRegion arrowTextureRegion;
    private TextureRegion btnExpandCardsTextureRegion;

    private Sprite keyDown;
    private Sprite keyNone;

    public static int[] DIST_PLAYER_ALIGN = new int[] { 0, 0, 0, 0 };

    // Deck - Cards
    private Deck deck;
    private Deck deckOriginal;
    private Deck potTop;
    private Deck potBottom;

    // Deck - Card Textures
    private TextureRegion cardBackTexture; // current card back image
    private TextureRegion cardBackTexture2; // second card back image
    private BitmapTextureAtlas[] cardTexture;

    private float cardWidth; // current card size
    private float cardHeight; // current card size
    private float cardScale; // card scale

    // Deck - Sprites
    private Sprite sptArrowStock;
    private Sprite sptArrowDiscardPile;

    // Deck - Animation
    private CardsAnimation cardsAnimation;

    // Players
    private IPlayerHand[] players;

    public static float STOCK_X = 0;
    public static float STOCK_Y = 0;
    public static float ARROW_STOCK_X = 0;
    public static float ARROW_STOCK_Y = 0;
    public static float ARROW_STOCK_Y_END = 0;
    public static float ARROW_STOCK_R = 0;
    public static float ARROW_DISCARD_X = 0;
    public static float ARROW_DISCARD_Y = 0;
    public static float ARROW_DISCARD_Y_END = 0;
    public static float ARROW_DISCARD_R = 0;

    public static float DISCARD_X = 0;
    public static float DISCARD_Y = 0;
    public static float DISCARD_R = 0;
    public static float DISCARD_W = 0;
    public static float PLAYER_MELDS_AREA_X = 0;
    public static float PLAYER_MELDS_AREA_Y = 0;
    public static float PLAYER_MELDS_AREA_WIDTH = 0;
    public static float PLAYER_MELDS_AREA_HEIGHT = 0;
    public static float PLAYER_MELDS_AREA_ROT = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
    public static float RIVAL_MELDS_AREA_X = 0;
    public static float RIVAL_MELDS_AREA_Y = 0;
    public static float RIVAL_MELDS_AREA_WIDTH = 0;
    public static float RIVAL_MELDS_AREA_HEIGHT = 0;
    public static float RIVAL_MELDS_AREA_ROT = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;

    private MeldSprite discardPile;

    private Sprite sptBtnExpandCards;

    // Meld Areas
    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;

    // Players
    private SparseArray<GamePlayerProfile> playersProfiles;
    private SparseArray<GamePlayerProfile> originalPlayersProfiles;

    // Human Player Hand
    private HandReleaseMultipleExpand humanPlayerHand;

    private boolean isStockTouchEnabled;

    // Direction flags of the bouncing arrows over the stock and the discard pile
    private boolean arrowMove1;
    private boolean arrowMove2;
    private Text discardLegend;
    private ChangeableText deckNumCards;

    private Rectangle stockTouchArea;

    public TimerHandler newRoundTimer;

    private AIActionList savedActions;
    private Deck savedDiscard;
    private ArrayList<Integer> pointsPlayerPerRound;
    private ArrayList<Integer> pointsRivalPerRound;

    // Batch Player AI Timer
    private TimerHandler AITimer;

    // General timer for Multiplayer.
    private TimerHandler mpCommandTimer;

    private TimerHandler waitingServerTimer;
    private ButtonPositionManager screenButtonsPositionManager;

    @Override
    public void onLoadComplete() {
        this.sptMenuBackground = new Sprite(0, 0, this.mMenuBackgroundTextureRegion) {
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }
        };
        this.sptMenuBackground.setWidth(CAMERA_WIDTH);
        this.sptMenuBackground.setHeight(CAMERA_HEIGHT);
        mScene.attachChild(this.sptMenuBackground);

        mLayer = new Entity();
        mScene.attachChild((Entity)mLayer);

        // 108 cards is two 52-card decks plus four jokers; each pot holds 11 cards.
        deck = new Deck(108);
        deckOriginal = new Deck(108);
        potTop = new Deck(11);
        potBottom = new Deck(11);

        AnimationSpeed.setDealingDuration(0);

        // These statics are shared by every MeldsOnTable, so they must be set before the first
        // meld area below is constructed.
        MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
        MeldsOnTable.RULES = 3;
        MeldsOnTable.SORT_TYPE = 9;
        // Rank 7 and -1 are both treated as wild ranks for melding and highlighting.
        MeldsOnTable.WILD_RANKS.add(7);
        MeldsOnTable.WILD_RANKS.add(-1);
        MeldsOnTable.DIRECTION = 1;
        MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
        MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
        MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
        MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
        MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;

        // The area constants are read at construction, so they must already hold their orientation
        // values here; they default to 0 until set.
        playerMelds = new MeldsOnTable(
                PLAYER_MELDS_AREA_X,
                PLAYER_MELDS_AREA_Y,
                PLAYER_MELDS_AREA_ROT,
                PLAYER_MELDS_AREA_WIDTH,
                PLAYER_MELDS_AREA_HEIGHT,
                PLAYER_MELDS_AREA_MARGIN_X,
                PLAYER_MELDS_AREA_MARGIN_Y,
                PLAYER_MELDS_AREA_MARGIN_END_X,
                PLAYER_MELDS_AREA_MARGIN_END_Y,
                cardWidth,
                cardHeight);
        playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
            @Override
            public void onSelect() {

                if(BuracoGameManager.gameMode == 1)
                    onTouchMeldsTable();
                else {
                    try {
                        mpTouchMeldTable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new IMeldSelectCallBack() {
            @Override
            public void onSelect(MeldSprite meld) {

                if(BuracoGameManager.gameMode == 1)
                    onTouchMeld(meld);
                else
                    mpTouchMeld(meld);

            }

            @Override
            public void onMeldCompressed() {
                setArrowsAtTop();
                CardSpriteManager.setTop(sptBtnExpandCards);
            }
        });

        mScene.attachChild(playerMelds.touchArea);
        mScene.registerTouchArea(playerMelds.touchArea);
        playerMelds.enableTouchMelds();
        playerMelds.enableTouchTable();
        playerMelds.createFrame(1f);
        playerMelds.showFrame(false);

        rivalMelds = new MeldsOnTable(
                RIVAL_MELDS_AREA_X,
                RIVAL_MELDS_AREA_Y,
                RIVAL_MELDS_AREA_ROT,
                RIVAL_MELDS_AREA_WIDTH,
                RIVAL_MELDS_AREA_HEIGHT,
                RIVAL_MELDS_AREA_MARGIN_X,
                RIVAL_MELDS_AREA_MARGIN_Y,
                RIVAL_MELDS_AREA_MARGIN_END_X,
                RIVAL_MELDS_AREA_MARGIN_END_Y,
                cardWidth,
                cardHeight);
        // The rival area gets no touch callbacks, but its meldCallBack is still set below so that
        // compressing a rival meld also restores the arrows and expand button on top.
        rivalMelds.setOnTouchCallBack(null, null);

        mScene.registerTouchArea(rivalMelds.touchArea);
        rivalMelds.createFrame(1.0f);
        rivalMelds.showFrame(false);
        rivalMelds.meldCallBack = new IMeldSelectCallBack() {
            @Override
            public void onSelect(MeldSprite meld) {}

            @Override
            public void onMeldCompressed() {
                setArrowsAtTop();
                CardSpriteManager.setTop(sptBtnExpandCards);
            }
        };

        // Both card backs are 85 x 122 regions from the third atlas, at x 0 and x 255 of the
        // second row.
        this.cardBackTexture = TextureRegionFactory.extractFromTexture(
                this.cardTexture[2], 0, 122, 85, 122, false);
        this.cardBackTexture2 = TextureRegionFactory.extractFromTexture(
                this.cardTexture[2], 255, 122, 85, 122, false);

        CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
        // Pools of 48 back-side sprites are made for each back image and reused for face-down
        // cards.
        CardSpriteManager.createBackCardsPool(this.cardBackTexture, 48);
        CardSpriteManager.createBackCardsPool2(this.cardBackTexture2, 48);

        // The engine may be null if the activity is torn down during loading; stopping here leaves
        // the scene partly built, so later code must not assume every field was set.
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### [1] onLoadComplete : mEngine NULL");
            return;
        }

        // The animation and sprite manager only advance when their handlers are registered with
        // the engine, so they must be in place before createCards and dealing.
        mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
        this.cardsAnimation = new CardsAnimation(this.deck);
        this.mEngine.registerUpdateHandler(this.cardsAnimation.timedTimer);
        this.mEngine.registerUpdateHandler(this.cardsAnimation.callBackHandler);

        createCards();

        discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, new IMeldSelectCallBack() {
            @Override
            public void onSelect(MeldSprite meld) {

                if(BuracoGameManager.gameMode == 1)
                    onTouchDiscardPile();
                else
                    mpTouchDiscard();
            }

            @Override
            public void onMeldCompressed() {}
        });
        discardPile.setType(1);
        discardPile.setDirection(1);
        discardPile.meld.sortBy(0);
        discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
        discardPile.setMaxWidth(DISCARD_W);
        mScene.attachChild(discardPile.touchArea);
        mScene.attachChild(discardPile.frame, 0);
        discardPile.showFrame(false);
        mScene.registerTouchArea(discardPile.touchArea);

        sptArrowStock = new Sprite(0, 0, arrowTextureRegion);
        sptArrowStock.setScaleCenter(0, 0);
        sptArrowStock.setRotationCenter(0, 0);
        sptArrowStock.setScale(cardScale);
        sptArrowStock.setVisible(false);
        CardSpriteManager.addEntity(sptArrowStock);
        sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
        sptArrowStock.setRotation(ARROW_STOCK_R);

        sptArrowDiscardPile = new Sprite(0, 0, arrowTextureRegion);
        sptArrowDiscardPile.setScaleCenter(0, 0);
        sptArrowDiscardPile.setRotationCenter(0, 0);
        sptArrowDiscardPile.setScale(cardScale);
        sptArrowDiscardPile.setVisible(false);
        CardSpriteManager.addEntity(sptArrowDiscardPile);
        sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);
        sptArrowDiscardPile.setRotation(ARROW_DISCARD_R);

        TimerHandler arrowTimer = new TimerHandler(0.5f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // The two arrows bounce in opposite phase: each tick flips a direction flag and
                // starts a 0.5 s move matching the timer's 0.5 s period, so each move ends just as
                // the next begins.
                if (arrowMove1) {
                    sptArrowStock.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_STOCK_Y, ARROW_STOCK_Y_END);
                    sptArrowStock.registerEntityModifier(movY);
                    arrowMove1 = false;
                } else {
                    sptArrowStock.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_STOCK_Y_END, ARROW_STOCK_Y);
                    sptArrowStock.registerEntityModifier(movY);
                    arrowMove1 = true;
                }
                if (arrowMove2) {
                    sptArrowDiscardPile.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_DISCARD_Y_END, ARROW_DISCARD_Y);
                    sptArrowDiscardPile.registerEntityModifier(movY);
                    arrowMove2 = false;
                } else {
                    sptArrowDiscardPile.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_DISCARD_Y, ARROW_DISCARD_Y_END);
                    sptArrowDiscardPile.registerEntityModifier(movY);
                    arrowMove2 = true;
                }
            }
        });
        mScene.registerUpdateHandler(arrowTimer);

        stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
                    final float pTouchAreaLocalY) {

                // The top stock sprite is looked up on every touch event, even when the stock is
                // empty or touch is disabled; each use below is guarded by numCards and a null
                // check.
                final Sprite sprite = CardSpriteManager.get(cardsAnimation.stock
                        .getTop());
                if (isStockTouchEnabled) {
                    try {
                        switch (pSceneTouchEvent.getAction()) {
                            case TouchEvent.ACTION_DOWN:
                                if (cardsAnimation.stock.numCards > 0) {
                                    if (sprite != null) {
                                        sprite.setColor(0.83f, 0.75f, 0.43f);
                                    } else {
                                        Logger.log(BuracoActivity.class,
                                                "### stockTouchArea:onAreaTouched - sprite NULL");
                                    }
                                }
                                isStockTouchedDown = true;
                                isStockSelected = true;
                                break;

                            case TouchEvent.ACTION_MOVE:
                                // A move that did not begin with a down on this area is consumed
                                // without any effect, so a drag that only passes over the stock
                                // never selects it.
                                if (!isStockTouchedDown) {
                                    return true;
                                }
                                // Local coordinates are tested against the area's own size so that
                                // dragging off the stock deselects it and dragging back reselects
                                // it, as a standard button press-cancel gesture does.
                                if (pTouchAreaLocalX < stockTouchArea.getWidth()
                                        && pTouchAreaLocalX > 0
                                        && pTouchAreaLocalY < stockTouchArea.getHeight()
                                        && pTouchAreaLocalY > 0) {
                                    if (!isStockSelected) {
                                        if (cardsAnimation.stock.numCards > 0) {
                                            if (sprite != null) {
                                                sprite.setColor(0.83f, 0.75f, 0.43f);
                                            } else {
                                                Logger.log(BuracoActivity.class,
                                                        "### [1] stockTouchArea:onAreaTouched:ACTION_MOVE - sprite NULL");
                                            }
                                        }
                                        isStockSelected = true;
                                    }
                                } else {
                                    if (isStockSelected) {
                                        if (cardsAnimation.stock.numCards > 0) {
                                            if (sprite != null) {
                                                sprite.setColor(1.0f, 1.0f, 1.0f);
                                            } else {
                                                Logger.log(BuracoActivity.class,
                                                        "### [2] stockTouchArea:onAreaTouched:ACTION_MOVE - sprite NULL");
                                            }
                                        }
                                        isStockSelected = false;
                                    }
                                }
                                break;

                            case TouchEvent.ACTION_UP:
                                // The draw fires only if the finger is released while still over
                                // the stock; releasing after dragging off leaves isStockSelected
                                // false and draws nothing.
                                if (isStockSelected) {
                                    if (cardsAnimation.stock.numCards > 0) {
                                        if (sprite != null) {
                                            sprite.setColor(1.0f, 1.0f, 1.0f);
                                        } else {
                                            Logger.log(BuracoActivity.class,
                                                    "### stockTouchArea:onAreaTouched:ACTION_UP - sprite NULL");
                                        }
                                    }
                                    isStockSelected = false;
                                    // The draw is handed to the UI thread because touch callbacks
                                    // arrive on the engine thread, and the game logic here may
                                    // open dialogs or touch Android views.
                                    BuracoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if(BuracoGameManager.gameMode == 1)
                                                onTouchStock();
                                            else
                                                mpTouchStock();
                                        }
                                    });
                                }
                                isStockTouchedDown = false;
                                break;

                            case TouchEvent.ACTION_CANCEL:
                                if (cardsAnimation.stock.numCards > 0) {
                                    if (sprite != null) {
                                        sprite.setColor(1.0f, 1.0f, 1.0f);
                                    } else {
                                        Logger.log(BuracoActivity.class,
                                                "### stockTouchArea:onAreaTouched:ACTION_CANCEL - sprite NULL");
                                    }
                                }
                                isStockSelected = false;
                                isStockTouchedDown = false;
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception during handling is swallowed and the event is reported as
                        // consumed, so a failed touch never reaches touch areas registered beneath
                        // the stock.
                        e.printStackTrace();
                        return true;
                    }
                } else {
                    // With touch disabled, a highlight left from an earlier press is cleared so
                    // the stock card is not stuck tinted, and the event is passed on.
                    if (isStockSelected) {
                        if (cardsAnimation.stock.numCards > 0) {
                            if (sprite != null) {
                                sprite.setColor(1.0f, 1.0f, 1.0f);
                            } else {
                                Logger.log(BuracoActivity.class,
                                        "### stockTouchArea:onAreaTouched : !isStockTouchEnabled - sprite NULL");
                            }
                        }
                        isStockSelected = false;
                        isStockTouchedDown = false;
                    }
                    return false;
                }

                return false;
            }
        };
        stockTouchArea.setVisible(false);
        stockTouchArea.setRotationCenter(0f, 0f);
        mScene.attachChild(stockTouchArea);
        mScene.registerTouchArea(stockTouchArea);

        // The untouched deck is copied and shuffled before the AI is initialised, so deckOriginal
        // keeps a separate shuffled order.
        deckOriginal.copyFrom(deck);
        deckOriginal.riffle();

        AIManager.init(this.discardPile.meld, this.deck, prefNumPlayers, new IAIProcessFinished() {
            @Override
            public void onProcessFinished() {
                handleAIPlayer();
            }
        });

        // Discard Pile Legend
        discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
        discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        discardLegend.setAlpha(.7f);
        discardLegend.setVisible(false);
        discardLegend.setRotationCenter(0f, 0f);
        CardSpriteManager.addEntity(discardLegend, 0);

        // Deck Number of Cards Left
        deckNumCards = new ChangeableText(0, 0, mFont, "00", 3);
        deckNumCards.setVisible(false);
        deckNumCards.setRotationCenter(0f, 0f);
        CardSpriteManager.addEntity(deckNumCards);

        updateDiscardLegendPosition();
        updateStockNumCardsPosition();

        // Meld point texts start off-screen at the camera's bottom-right corner and hidden, and
        // allow up to 12 characters.
        playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
        playerMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        playerMeldPointsText.setAlpha(.7f);
        playerMeldPointsText.setVisible(false);

        rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
        rivalMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        rivalMeldPointsText.setAlpha(.7f);
        rivalMeldPointsText.setVisible(false);

        MeldHighlightManager.setTextFont(mFont);

        // A one-shot 1 s timer that starts the next round through initGame; it is registered now
        // and reset when a round ends.
        newRoundTimer = new TimerHandler(1.0f, false, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                initGame();
            }
        });

        // Checked again because the engine can vanish while the intervening setup runs.
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### [2] onLoadComplete : mEngine NULL");
            return;
        }
        mEngine.registerUpdateHandler(newRoundTimer);

        savedActions = new AIActionList(100);
        savedDiscard = new Deck();
        pointsPlayerPerRound = new ArrayList<Integer>();
        pointsRivalPerRound = new ArrayList<Integer>();

        // Mode 2 polls queued server commands every 0.1 s; any other mode runs the local AI on a
        // timer tied to card move speed. Only one of these timers is ever created.
        if(BuracoGameManager.gameMode == 2) {

            mpCommandTimer = new TimerHandler(0.1f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    mpProcessServerCommandOnQueue();
                }
            });
            // Marking the timer as already triggered keeps it idle until it is reset.
            mpCommandTimer.setTimerCallbackTriggered(true);
            mEngine.registerUpdateHandler(mpCommandTimer);
        }
        else {

            // The AI acts 1.35 times the card move duration apart, so each AI move can finish
            // animating before the next one starts.
            AITimer = new TimerHandler(AnimationSpeed.cardMove * 1.35f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    // AI turns only run after the game has started, so ticks during setup do
                    // nothing.
                    if (hasGameStarted) handleAIPlayer();
                }
            });
            mEngine.registerUpdateHandler(AITimer);
        }
        TextureRegion key = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
        keyDown = new Sprite(0, 0, key);
        keyDown.setRotationCenter(0, 0);
        keyDown.setScaleCenter(0, 0);
        keyDown.setScale(cardScale);

        key = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66,
                false);
        keyNone = new Sprite(0, 0, key);
        keyNone.setRotationCenter(0, 0);
        keyNone.setScaleCenter(0, 0);
        keyNone.setScale(cardScale);

        sptBtnExpandCards = new Sprite(0, 0, btnExpandCardsTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Any touch on the button, including moves and releases, expands the hand, and the
                // event is always consumed.
                humanPlayerHand.expand();
                return true;
            }
        };
        sptBtnExpandCards.setScaleCenter(0, 0);
        sptBtnExpandCards.setRotationCenter(0, 0);
        sptBtnExpandCards.setScale(cardScale);
        sptBtnExpandCards.setVisible(false);

        TextureRegion TR_playerInfo = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
        playersProfiles = new SparseArray<GamePlayerProfile>();
        originalPlayersProfiles = new SparseArray<GamePlayerProfile>();

        // Seat 0 is the human hand; seats 1 to 3 are AI hands. Each seat gets two separate profile
        // instances, one of them kept as the original.
        for (int i = 0; i < 4; i++) {
            Sprite playerInfo = new Sprite(0, 0, TR_playerInfo);

            // player
            if (i == 0) {
                // The info icon is scaled to a seventh of the card height; AI hands get the same
                // size through their constructor.
                playerInfo.setScale((cardHeight / 7) / playerInfo.getWidth());
                humanPlayerHand = new HandReleaseMultipleExpand(false, 40f,
                        DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT,
                        cardWidth, cardHeight, mEngine, keyDown, keyNone,
                        sptBtnExpandCards);

                players[i] = humanPlayerHand;
                mScene.registerTouchArea(players[i].getTouchShape());

                playersProfiles.put(i, createHumanPlayerProfile());
                originalPlayersProfiles.put(i, createHumanPlayerProfile());

                humanPlayerHand.setMarginBottonScaleFactor(.55f);
            } else {
                players[i] = new AIHand(DIST_PLAYER_ALIGN[i], (cardHeight / 7),
                        (CAMERA_WIDTH * 0.65f)
                                + (AIHand.BACKGROUND_BORDER * 2), CAMERA_WIDTH,
                        CAMERA_HEIGHT, cardWidth, cardHeight);
                playersProfiles.put(i, createSPBot(i));
                originalPlayersProfiles.put(i, createSPBot(i));
            }

            players[i].setIcon(playerInfo);
            players[i].setupTimeOut();
        }

        // While the hand is expanded, all table touch is disabled and the table is dimmed and
        // hidden; compressing the hand reverses each step.
        IHandExpandCallBack expandCallBack = new IHandExpandCallBack() {
            @Override
            public void onExpand() {
                enableTouchDiscardPile(false);
                enableTouchMelds(false);
                enableTouchStock(false);
                showBlackScreen();
                setComponentsVisibility(false);
            }

            @Override
            public void onCompress() {
                enableTouchDiscardPile(true);
                enableTouchMelds(true);
                enableTouchStock(true);
                hideBlackScreen();
                setComponentsVisibility(true);
            }
        };
        humanPlayerHand.setExpandCallBack(expandCallBack);

        configureScreenButtons();
        setupBlackScreen();
        updateRules();
        configurePreferenceMenu();

        if(BuracoGameManager.gameMode == 2) {

            setupWaitingServerScreen();
            setupPlayerTimeoutLimit();
            waitingServerTimer.reset();
        }

        // The meld frames are inserted just below the current top child so they are drawn over the
        // table but under the last attached entity.
        mScene.attachChild(playerMelds.frame, mScene.getChildCount() - 1);
        mScene.attachChild(rivalMelds.frame, mScene.getChildCount() - 1);
        playerMelds.addFrameText(playerMeldPointsText, 1); // Player Frame
        rivalMelds.addFrameText(rivalMeldPointsText, 1); // Rival Frame
        mScene.attachChild(sptBtnExpandCards);
        mScene.registerTouchArea(sptBtnExpandCards);
        screenButtonsPositionManager.updateButtons();
        // Orientation-dependent layout runs on the update thread, after all entities exist, so it
        // does not race the engine's drawing of the scene.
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
