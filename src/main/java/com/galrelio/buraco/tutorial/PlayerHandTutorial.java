/*
 * Keeps one player's tutorial hand on screen. The cards live in a Deck kept in sort order, and a
 * second Deck holds the selected cards. update computes each card's target position and rotation,
 * and CardsAnimation moves the cards there. A rectangle serves as both the background and the
 * touch area: dragging over it previews the card under the finger, releasing toggles that card's
 * selection, and the touch can also expand the hand into several rows with two key sprites.
 * setAlign picks the screen edge and sets the origin, direction and row geometry that update,
 * expand and compress read, so it has to run before them. An optional timeout bar, driven by a
 * repeating engine timer, shrinks and changes colour as the countdown runs.
 */
package com.galrelio.buraco.tutorial;

import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class PlayerHandTutorial implements IPlayerHand {
    /**
     * Edge selector read by setAlign, expand, compress, update and the swipe test. setAlign has
     * branches for 4, 1 and 3, and every other value takes its default branch.
     */
    public int align = 4;
    /**
     * Margin in unscaled units. Every use multiplies it by CardSpriteManager.cardScale, so with a
     * scale of 2 the margin is 10.
     */
    public static int BACKGROUND_BORDER = 5;
    public float cardWidth = 1.0f;
    public float cardHeight = 1.0f;
    /**
     * Length of the hand's long side. setAlign sets it to screenWidth for align 4 and the default
     * branch, and to screenHeight for aligns 1 and 3.
     */
    public float width = 0.0f;
    public float height = 0.0f;
    private int screenWidth;
    private int screenHeight;
    /**
     * Coordinate across the hand of the first row in expanded mode. Later rows are offset from it
     * by multiples of lineSpace.
     */
    private float firstLineY;
    /**
     * Wall-clock milliseconds when the current countdown started. The timer callback measures
     * elapsed time from here.
     */
    public long timeOutCurrentTime;
    public boolean isExpanded;
    public boolean usingSortKeys;
    /**
     * The default of 9 makes add and sort() call sortByValueSuit(true).
     */
    public int sortType = 9;
    /**
     * Seconds left on the countdown. At 0 the timer callback hides the bar and stops re-arming
     * itself.
     */
    public float timeOutSeconds;
    public Text turnWarningText;
    public Rectangle touchArea = null;
    public Entity turnWarning;
    public Deck cards = null;
    public Deck selectedCards = null;
    /**
     * Card under the finger during a drag. It is tinted with the colour it would get if the touch
     * were released now.
     */
    public Card evidenceCard = null;
    public Sprite icon = null;
    public Rectangle timeOutBkg = null;
    public TimerHandler timeOutTimer;
    /**
     * Row count while expanded, derived in expand and capped to what fits on screen.
     */
    public int numLines;
    public String name = "";
    public boolean mIsActive = false;
    public float rotation;
    public float timeOutMaxSeconds;
    public boolean timeOutFixedColor;

    protected int dirX;//1=Right ; -1=Left
    /**
     * dirX and dirY form the unit step along which update lays out cards. Each setAlign branch
     * makes exactly one of them nonzero.
     */
    protected int dirY;
    /**
     * Origin of the hand strip, set by setAlign. The touch area, icon and timeout bar are
     * positioned relative to it.
     */
    protected float startX;
    protected float startY;
    private IButtonCallBack cardClickedCallBack;
    protected boolean isTouchedDown = false;
    /**
     * Number of whole cards that fit along width without overlapping, e.g. (int)(800 / 90) = 8.
     * update overlaps cards only when a row holds more than this.
     */
    private int cardsPerLine = 0;
    /**
     * numEvts and maxEvts throttle hit testing. After a processed event numEvts is 0, so moves
     * push it to 1 through 5 and only the fifth passes the `< maxEvts` check.
     */
    protected int numEvts = 0;
    protected int maxEvts = 5;
    protected Engine mEngine;
    protected Sprite keyDown;
    protected Sprite keyNone;
    private IHandExpandCallBack expandCallBack;
    /**
     * Cards that may be touched. Null means every card is touchable.
     */
    private Deck allowedCards;
    /**
     * Highlight state that compress restores. expand changes the colour without overwriting this
     * field.
     */
    private boolean isHighlighted = false;
    private float timeOutScale = 0.0f;
    private CardsAnimation cardsAnimation = new CardsAnimation(null);
    /**
     * When false, touches on the hand are consumed without any effect.
     */
    private boolean selectedEnable = true;
    private boolean expandEnabled = true;
    /**
     * Key sprite currently previewed under the finger in expanded mode, or null.
     */
    private Sprite selectedKey;
    /**
     * Distance between rows when expanded. With cardHeight 100 and cardScale 1 it is 100 + 5 =
     * 105.
     */
    private float lineSpace;

    /**
     * Builds the turn-warning entity, the key sprites and the touch-area rectangle, and registers
     * them with CardSpriteManager. setAlign runs twice: once before the rectangle exists and once
     * after.
     */
    public PlayerHandTutorial(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, Engine pEngine, Sprite mKeyDown, Sprite mKeyNone) {
        screenWidth = mScreenWidth;
        screenHeight = mScreenHeight;
        cardWidth = mCardWidth;
        cardHeight = mCardHeight;
        cards = new Deck(11);
        selectedCards = new Deck(11);
        width = screenWidth;
        height = cardHeight;
        mEngine = pEngine;
        isExpanded = false;
        keyDown = mKeyDown;
        keyNone = mKeyNone;
        selectedKey = null;
        lineSpace = cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale;
        usingSortKeys = false;

        // startX and startY are still zero here. setAlign later moves the warning for aligns 4, 1
        // and 3.
        turnWarning = new Entity(startX, startY + cardHeight * 0.75f);
        turnWarning.setVisible(false);
        CardSpriteManager.addEntity(turnWarning);

        // touchArea is still null, so this call only fills startX, startY, width, rotation and the
        // row fields that the rectangle below is built from.
        setAlign(mAlign);

        // The rectangle is one scaled border taller than the cards and 10 scaled units high beyond
        // the card height. Its anonymous subclass carries the whole touch gesture logic.
        touchArea = new Rectangle(startX, startY - BACKGROUND_BORDER * CardSpriteManager.cardScale, width, height + 10 * CardSpriteManager.cardScale) {
            // Per-gesture state. Press position, release position and duration feed the swipe test
            // on release.
            boolean doSlide;
            float x1, x2, y1, y2;
            long timeBetweenDownAndUp;

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // The touch is still reported as handled, so it does not pass to entities
                // underneath.
                if (!selectedEnable) return true;
                try {
                    switch (pSceneTouchEvent.getAction()) {
                        case TouchEvent.ACTION_DOWN:
                            // Setting the counter to maxEvts lets the fall-through increment
                            // exceed the threshold, so a press is hit-tested at once instead of
                            // waiting for moves.
                            numEvts = maxEvts;
                            x1 = pSceneTouchEvent.getX();
                            y1 = pSceneTouchEvent.getY();
                            timeBetweenDownAndUp = System.currentTimeMillis();
                            doSlide = false;
                            // fall through: a touch down is handled like a move
                        case TouchEvent.ACTION_MOVE:
                            numEvts++;
                            // Skips hit testing until enough moves have accumulated. This limits
                            // recolouring and re-animation during a drag.
                            if (numEvts < maxEvts) return true;

                            boolean touchedCard = false;
                            // Scans from the last card down and stops at the first hit. expand
                            // raises cards in deck order, so the last card is drawn on top and
                            // wins where cards overlap.
                            for (int i = cards.numCards - 1; i >= 0 && !touchedCard; i--) {
                                Sprite card = CardSpriteManager.get(cards.get(i));
                                // Cards outside allowedCards are invisible to the finger and can
                                // never be previewed or toggled.
                                if (card.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && (allowedCards == null || allowedCards.hasCard(cards.get(i)))) {
                                    touchedCard = true;

                                    // Work happens only when the finger reaches a different card.
                                    // The old preview card gets back the tint of its real
                                    // selection state before the new card is tinted.
                                    if (evidenceCard != cards.get(i)) {
                                        if (evidenceCard != null) {
                                            if (selectedCards.indexOf(evidenceCard) >= 0) {
                                                CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                            } else {
                                                CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                            }
                                        }

                                        // The preview shows the toggled state: an unselected card
                                        // turns gold and a selected one turns white.
                                        if (selectedCards.indexOf(cards.get(i)) < 0) {
                                            card.setColor(0.83f, 0.75f, 0.43f);
                                        } else {
                                            card.setColor(1, 1, 1);
                                        }

                                        evidenceCard = cards.get(i);
                                        // Recomputes the layout targets and animates the cards to
                                        // them after the preview changes.
                                        update();
                                        cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
                                    }

                                    // Touching a card cancels any key preview, so a release acts
                                    // on the card and not on a key.
                                    if (selectedKey != null) {
                                        selectedKey.setColor(1, 1, 1);
                                        selectedKey = null;
                                    }
                                }
                            }
                            // The finger is on no allowed card, so any card preview is dropped and
                            // its real tint restored.
                            if (!touchedCard) {
                                if (evidenceCard != null) {
                                    if (selectedCards.indexOf(evidenceCard) >= 0) {
                                        CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                    } else {
                                        CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                    }

                                    evidenceCard = null;
                                    update();
                                    cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
                                }
                                if (selectedKey != null) {
                                    selectedKey.setColor(1, 1, 1);
                                    selectedKey = null;
                                }

                                // In compressed mode, a touch whose local Y is negative expands
                                // the hand. In expanded mode the finger can preview one of the two
                                // keys instead.
                                if (!isExpanded) {
                                    if (pTouchAreaLocalY < 0.0f) {
                                        expand();
                                    }
                                } else if (keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if (selectedKey != keyDown) {
                                        if (selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyDown;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                    }
                                } else if (keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if (selectedKey != keyNone) {
                                        if (selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyNone;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                    }
                                }
                            }
                            // Restarts the throttle so the next four moves are skipped.
                            numEvts = 0;
                            return true;
                        case TouchEvent.ACTION_UP:
                            x2 = pSceneTouchEvent.getX();
                            y2 = pSceneTouchEvent.getY();
                            // After this subtraction the field holds the gesture duration in
                            // milliseconds, not a timestamp.
                            timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp;

                            // Swipe test, expanded mode only. Distances are compared to 20% of
                            // screenWidth, e.g. 160 px on an 800 px screen. Align 4 needs a
                            // downward swipe, align 1 a swipe toward smaller X, and the others a
                            // swipe toward larger X, with less than the same amount of drift on
                            // the other axis.
                            if (isExpanded) {
                                if (align == 4) {
                                    if (y2 - y1 > screenWidth * 0.2f && Math.abs(x2 - x1) < screenWidth * 0.2f) {
                                        doSlide = true;
                                    }
                                } else if (align == 1) {
                                    if (x1 - x2 > screenWidth * 0.2f && Math.abs(y2 - y1) < screenWidth * 0.2f) {
                                        doSlide = true;
                                    }
                                } else {
                                    if (x2 - x1 > screenWidth * 0.2f && Math.abs(y2 - y1) < screenWidth * 0.2f) {
                                        doSlide = true;
                                    }
                                }
                                // A swipe of 500 ms or less clears all previews and compresses,
                                // then returns early. The release toggles nothing and the click
                                // callback is not called.
                                if (doSlide && timeBetweenDownAndUp < 500) {
                                    if (evidenceCard != null) {
                                        if (selectedCards.indexOf(evidenceCard) >= 0) {
                                            CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                        } else {
                                            CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                        }

                                        evidenceCard = null;
                                        update();
                                        cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
                                    }
                                    if (selectedKey != null) {
                                        selectedKey.setColor(1, 1, 1);
                                        selectedKey = null;
                                    }

                                    compress();
                                    update();
                                    cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
                                    return true;
                                }
                            }

                            // Releasing over a previewed card toggles its membership in
                            // selectedCards and sets the tint to match the new state.
                            if (evidenceCard != null) {
                                if (selectedCards.indexOf(evidenceCard) >= 0) {
                                    selectedCards.remove(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                } else {
                                    selectedCards.addBottom(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                }
                                evidenceCard = null;
                            } else if (selectedKey != null) {
                                if (selectedKey == keyDown) {
                                    compress();
                                } else if (selectedKey == keyNone) {
                                    deselectAll();
                                }
                                selectedKey.setColor(1, 1, 1);
                                selectedKey = null;
                            }

                            // Runs after every non-swipe release, so compress and deselectAll
                            // above are followed by a fresh layout and animation.
                            update();
                            cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);

                            // Called on every non-swipe release, even when nothing changed.
                            if (cardClickedCallBack != null) {
                                cardClickedCallBack.onClick();
                            }

                        // ACTION_UP falls through to here, so every action returns true.
                        default:
                            return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };

        // The keys stay hidden until expand shows them.
        keyDown.setVisible(false);
        keyNone.setVisible(false);
        CardSpriteManager.addEntity(keyDown);
        CardSpriteManager.addEntity(keyNone);

        touchArea.setVisible(false);
        // Scale and rotation pivot on the rectangle's corner, so setAlign's rotation and expand's
        // Y stretch keep that corner at the placed position.
        touchArea.setScaleCenter(0, 0);
        touchArea.setRotationCenter(0, 0);
        CardSpriteManager.addEntity(touchArea);

        // Now that touchArea exists, this call sizes, rotates and positions it, and hides the
        // keys.
        setAlign(mAlign);

        // Paints the background dark and half transparent, clears isHighlighted and hides the turn
        // warning.
        highlightBackground(false);
    }

    /**
     * Applies sortType to any deck. add uses it on a scratch copy to find insertion points. A
     * sortType outside 1 to 10 leaves the order unchanged.
     */
    private void sort(Deck mDeck) {
        switch (sortType) {
            case 1:
                mDeck.sortByRank(true);
                break;
            case 2:
                mDeck.sortByRank(false);
                break;
            case 3:
                mDeck.sortByPoints(true);
                break;
            case 4:
                mDeck.sortByPoints(false);
                break;
            case 5:
                mDeck.sortByValue(true);
                break;
            case 6:
                mDeck.sortByValue(false);
                break;
            case 7:
                mDeck.sortByPointsSuit(true);
                break;
            case 8:
                mDeck.sortByPointsSuit(false);
                break;
            case 9:
                mDeck.sortByValueSuit(true);
                break;
            case 10:
                mDeck.sortByValueSuit(false);
                break;
        }

    }

    /**
     * Works out how many rows fit, stretches the background to hold them and pushes the
     * background, icon and timeout bar outward. It then places the two keys, raises everything in
     * draw order and lays the cards out in rows. If the hand is already expanded it repositions
     * everything instantly, which setAlign relies on after a rotation.
     */
    public void expand() {
        if (!expandEnabled) return;

        try {
            highlightBackground(false, false);
            int maxLines;
            if (align == 4 || align == 2) {
                //Up until 78% of the cards' height, use compress-up alghoritm
                maxLines = (int) ((screenHeight - cardHeight * 0.78) / (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
            } else {
                // Example: with screenHeight 480, cardHeight 100 and cardScale 1, (480 - 78) / 105
                // = 3.83, so maxLines is 3. Aligns 1 and 3 measure against screenWidth instead.
                maxLines = (int) ((screenWidth - cardHeight * 0.78) / (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
            }

            // Example: 14 cards with cardsPerLine 8 gives ceil(1.75) = 2 rows. An empty hand gives
            // 0, which update raises to 1.
            numLines = (int) Math.ceil((float) cards.numCards / (float) cardsPerLine);
            if (numLines > maxLines) {
                numLines = maxLines;
            }

            // Distance the background grows beyond its compressed size: a full row pitch for each
            // extra row plus 78% of a card and a border. With 2 rows, cardHeight 100 and scale 1
            // that is 105 + 83 = 188.
            float yOffset = (numLines - 1) * (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale) + (cardHeight * 0.78f + BACKGROUND_BORDER * CardSpriteManager.cardScale);
            // Y scale that makes the rectangle cover that extra distance. A 110-unit-high area
            // gives (110 + 188) / 110 ≈ 2.71.
            float stretchAmount = (touchArea.getHeight() + yOffset) / touchArea.getHeight();

            float buttonOffset = BACKGROUND_BORDER * CardSpriteManager.cardScale;
            // Divides the free width into four equal steps. keyNone sits at buttonOffset and
            // keyDown at four steps further, so with width 800, offset 5 and key width 60 keyDown
            // lands at 735, flush with the far margin.
            final float topBtnSpacing = (width - 2 * buttonOffset - keyDown.getWidthScaled()) / 4;

            // First expansion: the callback runs before any state changes, and then the layout is
            // animated.
            if (!isExpanded) {
                if (expandCallBack != null) {
                    expandCallBack.onExpand();
                }

                isExpanded = true;
                // Clears any running compress animation so it does not fight the new moves.
                touchArea.clearEntityModifiers();
                if (icon != null) {
                    icon.clearEntityModifiers();
                }
                if (timeOutBkg != null) {
                    timeOutBkg.clearEntityModifiers();
                }

                switch (align) {
                    case 1:
                        keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), topBtnSpacing * 4 + buttonOffset);
                        keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), buttonOffset);

                        touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX + yOffset, touchArea.getY(), touchArea.getY(), new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                // The keys appear only once the background has finished sliding
                                // out.
                                keyDown.setVisible(true);
                                keyNone.setVisible(true);
                            }
                        }, EaseQuadOut.getInstance()));
                        // Scales the rectangle's Y from 1 to stretchAmount. Because the pivot is
                        // its corner, it grows away from the origin.
                        touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0], 1, 1, 1, stretchAmount, EaseQuadOut.getInstance()));

                        if (icon != null) {
                            icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX() + yOffset, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
                        }

                        if (timeOutBkg != null) {
                            timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX + yOffset, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
                        }
                        break;

                    case 3:
                        keyDown.setPosition(screenWidth - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled()/2, (cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
                        keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);

                        touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX - yOffset, touchArea.getY(), touchArea.getY(), new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                keyDown.setVisible(true);
                                keyNone.setVisible(true);
                            }
                        }, EaseQuadOut.getInstance()));
                        touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0], 1, 1, 1, stretchAmount, EaseQuadOut.getInstance()));

                        if (icon != null) {
                            icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX() - yOffset, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
                        }

                        if (timeOutBkg != null) {
                            timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX - yOffset, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
                        }
                        break;

                    case 4:
                        keyDown.setPosition(topBtnSpacing * 4 + buttonOffset, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled()/2);
                        keyNone.setPosition(buttonOffset, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled()/2);

                        touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), touchArea.getX(), touchArea.getY(), startY - yOffset, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                keyDown.setVisible(true);
                                keyNone.setVisible(true);
                            }
                        }, EaseQuadOut.getInstance()));
                        touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0], 1, 1, 1, stretchAmount, EaseQuadOut.getInstance()));

                        if (icon != null) {
                            icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX(), icon.getY(), startY - yOffset, EaseQuadOut.getInstance()));
                        }

                        if (timeOutBkg != null) {
                            timeOutBkg.clearEntityModifiers();
                            // For align 4 the bar moves up to the top of the stretched background.
                            timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX, timeOutBkg.getY(), startY - yOffset, EaseQuadOut.getInstance()));
                        }
                        break;
                }

                // Each setTop call raises its entity above the earlier ones. The result is
                // background, then keys, cards in deck order, icon, turn warning and timeout bar
                // on top.
                CardSpriteManager.setTop(touchArea);
                CardSpriteManager.setTop(keyDown);
                CardSpriteManager.setTop(keyNone);
                for (int i = 0; i < cards.numCards; i++) {
                    CardSpriteManager.setTop(cards.get(i));
                }
                if (icon != null) {
                    CardSpriteManager.setTop(icon);
                }
                CardSpriteManager.setTop(turnWarning);
                if (timeOutBkg != null) {
                    CardSpriteManager.setTop(timeOutBkg);
                }

                // With isExpanded now true, update computes row positions. The hand itself is then
                // passed to the animator.
                update();
                cardsAnimation.animate(this, false, AnimationSpeed.CARD_MOVE[0], null);
            } else {
                // Already expanded, for example re-entered from setAlign. Running animations stop
                // and the end positions are set directly.
                touchArea.clearEntityModifiers();
                if (icon != null) {
                    icon.clearEntityModifiers();
                }
                if (timeOutBkg != null) {
                    timeOutBkg.clearEntityModifiers();
                }

                // Already expanded: place everything directly, without animation
                switch (align) {
                    case 1:
                        keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), topBtnSpacing * 4 + buttonOffset);
                        keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), buttonOffset);
                        touchArea.setPosition(startX + yOffset, startY);
                        touchArea.setScaleY(stretchAmount);
                        if (icon != null) {
                            icon.setPosition(startX + yOffset, icon.getY());
                        }
                        if (timeOutBkg != null) {
                            timeOutBkg.setPosition(startX + yOffset, startY);
                        }
                        break;
                    case 3:
                        keyDown.setPosition(screenWidth - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled()/2, (cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
                        keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);
                        touchArea.setPosition(startX - yOffset, startY);
                        touchArea.setScaleY(stretchAmount);
                        if (icon != null) {
                            icon.setPosition(startX - yOffset, icon.getY());
                        }
                        if (timeOutBkg != null) {
                            timeOutBkg.setPosition(startX - yOffset, startY);
                        }
                        break;
                    case 4:
                        keyDown.setPosition(topBtnSpacing * 4 + buttonOffset, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled()/2);
                        keyNone.setPosition(buttonOffset, screenHeight - (keyDown.getHeightScaled() * 0.6f - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - keyDown.getHeightScaled()/2);
                        touchArea.setPosition(startX, startY - yOffset);
                        touchArea.setScaleY(stretchAmount);
                        if (icon != null) {
                            icon.setPosition(icon.getX(), startY - yOffset);
                        }
                        if (timeOutBkg != null) {
                            timeOutBkg.setPosition(startX, startY - yOffset);
                        }
                        break;
                }

                // The keys show at once here because there is no slide-out to wait for.
                keyDown.setVisible(true);
                keyNone.setVisible(true);
                CardSpriteManager.setTop(touchArea);
                CardSpriteManager.setTop(keyDown);
                CardSpriteManager.setTop(keyNone);
                for (int i = 0; i < cards.numCards; i++) {
                    CardSpriteManager.setTop(cards.get(i));
                }
                if (icon != null) {
                    CardSpriteManager.setTop(icon);
                }
                CardSpriteManager.setTop(turnWarning);
                if (timeOutBkg != null) {
                    CardSpriteManager.setTop(timeOutBkg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the background, icon and timeout bar to the single-strip position and hides the
     * keys. It does not lay out the cards; the touch handler calls update and animate after it.
     */
    public void compress() {
        if (!isExpanded) return;

        try {
            // isExpanded is cleared first so a later update uses the single-strip layout.
            isExpanded = false;
            numLines = 1;
            keyDown.setVisible(false);
            keyNone.setVisible(false);
            // Drops any expand animation still running before the return moves start.
            touchArea.clearEntityModifiers();
            if (icon != null) {
                icon.clearEntityModifiers();
            }
            if (timeOutBkg != null) {
                timeOutBkg.clearEntityModifiers();
            }

            switch (align) {
                case 4:
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), touchArea.getX(), touchArea.getY(), startY - BACKGROUND_BORDER * CardSpriteManager.cardScale, EaseQuadOut.getInstance()));
                    if (icon != null) {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX(), icon.getY(), startY, EaseQuadOut.getInstance()));
                    }
                    if (timeOutBkg != null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX, timeOutBkg.getY(), startY - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1, EaseQuadOut.getInstance()));
                    }
                    break;
                case 3:
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX - BACKGROUND_BORDER * CardSpriteManager.cardScale, touchArea.getY(), touchArea.getY(), EaseQuadOut.getInstance()));
                    if (icon != null) {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), startX, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
                    }
                    if (timeOutBkg != null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
                    }
                    break;
                case 1:
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX + BACKGROUND_BORDER * CardSpriteManager.cardScale, touchArea.getY(), touchArea.getY(), EaseQuadOut.getInstance()));
                    if (icon != null) {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), startX, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
                    }
                    if (timeOutBkg != null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX + BACKGROUND_BORDER * CardSpriteManager.cardScale + 1, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
                    }
                    break;
            }

            // expand changed the colour without saving it, so this restores the saved highlight
            // colour and matching turn-warning visibility.
            highlightBackground(isHighlighted);
            if (expandCallBack != null) {
                expandCallBack.onCompress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every card not yet selected and tints it gold. Cards already selected are skipped, so
     * no card is added twice.
     */
    public void selectAll() {
        cards.startLoop();
        while (cards.next()) {
            if (selectedCards.indexOf(cards.card) < 0) {
                selectedCards.addBottom(cards.card);
                CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
            }
        }
    }

    /**
     * Clears the selection tint, empties both decks, hides the highlight, icon and background.
     */
    public void reset() {
        deselectAll();
        cards.reset();
        highlightBackground(false);
        showIcon(false);
        showBackground(false, true);
    }

    /**
     * Finds where the card belongs by sorting a scratch copy. Example: a hand [3, 7, 9] sorted
     * ascending plus a 5 gives the copy [3, 5, 7, 9], where the 5 is at index 1, so it is inserted
     * at index 1. With sortType 0 the copy stays unsorted and the card goes last.
     */
    public void add(Card card) {
        if (card == null) return;

        Deck tempDeck = cards.clone();
        tempDeck.addBottom(card);
        sort(tempDeck);
        cards.addAt(card, tempDeck.indexOf(card));
    }

    /**
     * Merges all incoming cards into a sorted copy, then inserts only the incoming ones in copy
     * order. Earlier indices are already filled when each insert happens. Example: hand [3, 9]
     * plus [7, 5] gives the copy [3, 5, 7, 9], so the 5 goes in at 1 and the 7 at 2.
     */
    public void add(Deck deck) {
        Deck tempDeck = cards.clone();
        deck.startLoop();
        while (deck.next()) {
            if (deck.card != null) {
                tempDeck.addBottom(deck.card);
            }
        }
        sort(tempDeck);
        tempDeck.startLoop();
        while (tempDeck.next()) {
            if (deck.indexOf(tempDeck.card) >= 0) {
                cards.addAt(tempDeck.card, tempDeck.indexOf(tempDeck.card));
            }
        }
    }

    public Card get(int index) {
        return cards.get(index);
    }

    public Deck getCards() {
        return cards;
    }

    public Deck getSelectedCards() {
        return selectedCards.clone();
    }

    public int getNumCards() {
        return cards.numCards;
    }

    /**
     * Only the tint is reset here. removeSelectedCards empties selectedCards separately.
     */
    public void remove(Card card) {
        if (selectedCards.indexOf(card) >= 0) {
            CardSpriteManager.get(card).setColor(1, 1, 1);
        }
        cards.remove(card);
    }

    public void remove(Deck deck) {
        deck.startLoop();
        while (deck.next()) {
            if (selectedCards.indexOf(deck.card) >= 0) {
                CardSpriteManager.get(deck.card).setColor(1, 1, 1);
            }
            cards.remove(deck.card);
        }
    }

    public Deck removeAll() {
        Deck removedDeck = cards.clone();
        reset();
        return removedDeck;
    }

    /**
     * The selection is captured before the cards are removed and the selection deck is emptied.
     */
    public Deck removeSelectedCards() {
        Deck selectedArray = selectedCards.clone();
        remove(selectedCards);
        selectedCards.reset();
        return selectedArray;
    }
    public void allowNone(){}
    public void allowSuit(int suit){}
    public void allowRank(int rank){}

    /**
     * Resets each selected card to white, then empties the selection.
     */
    public void deselectAll() {
        selectedCards.startLoop();
        while (selectedCards.next()) {
            CardSpriteManager.get(selectedCards.card).setColor(1, 1, 1);
        }
        selectedCards.reset();
    }

    /**
     * Sets toX, toY and toRot on each card without moving anything; CardsAnimation does the
     * moving. Expanded mode splits the cards into rows and compressed mode uses one strip along
     * width.
     */
    public void update() {
        if (isExpanded) {
            if (numLines <= 0) {
                numLines = 1;
            }

            int cardsPerFirstLine, cardsPerSecondLine;
            float offsetX, secondOffsetX, spaceX, spaceY;

            // The first row takes the remainder. Example: 17 cards in 3 rows with cardsPerLine 8
            // gives 5 per row with remainder 2, so rows of 7, 5 and 5.
            cardsPerFirstLine = cards.numCards / numLines;
            int restOfSplit = cards.numCards % numLines;
            if (restOfSplit != 0) {
                int inputMagnitude = cardsPerFirstLine + restOfSplit;
                // If the first row would then hold more than fit, the other rows each take one
                // more. Example: 23 cards, 3 rows, cardsPerLine 7: the first row would get 9, so
                // the rows become 8 and 8 and the first row gets 23 - 16 = 7.
                if (inputMagnitude > this.cardsPerLine) {
                    cardsPerFirstLine++;
                    inputMagnitude = cards.numCards - (numLines - 1) * cardsPerFirstLine;
                }
                cardsPerSecondLine = cardsPerFirstLine;
                cardsPerFirstLine = inputMagnitude;
            } else {
                cardsPerSecondLine = cardsPerFirstLine;
            }

            //For first line
            if (cardsPerFirstLine > this.cardsPerLine) {
                //compress cards
                offsetX = BACKGROUND_BORDER * CardSpriteManager.cardScale;
                // Overlap layout: the first card sits at the border and the last ends at the far
                // border. Example: width 800, border 5, card 90 and 10 cards give a step of (800 -
                // 10 - 90) / 9 ≈ 77.8.
                spaceX = ((touchArea.getWidth() - 2 * offsetX - cardWidth) / (float) (cardsPerFirstLine - 1));
            } else {
                //space betwen cards
                offsetX = ((touchArea.getWidth() - cardsPerFirstLine * cardWidth) / (float) (cardsPerFirstLine + 1));
                // Even gaps: with 5 cards of 90 on 800 the gap is (800 - 450) / 6 ≈ 58.3 and the
                // step is 148.3.
                spaceX = cardWidth + offsetX;
            }

            //For second line
            if (cardsPerSecondLine > this.cardsPerLine) {
                secondOffsetX = BACKGROUND_BORDER * CardSpriteManager.cardScale;
                // spaceY is the step along the row for the second and later rows, computed the
                // same way as spaceX.
                spaceY = ((touchArea.getWidth() - 2 * secondOffsetX - cardWidth) / (float) (cardsPerSecondLine - 1));
            } else {
                secondOffsetX = ((touchArea.getWidth() - (cardsPerSecondLine * cardWidth))) / (float) (cardsPerSecondLine + 1);
                spaceY = secondOffsetX + cardWidth;
            }

            this.cards.startLoop();
            switch (align) {
                case 4:
                case 1:
                    for (int i = 0; this.cards.next(); i++) {
                        if (i < cardsPerFirstLine) {
                            // With align 4 (dirX 1) cards run right along X at height firstLineY.
                            // With align 1 (dirY 1) they run down along Y at X = firstLineY.
                            this.cards.card.toX = dirX * (startX + offsetX + i % cardsPerFirstLine * spaceX) + dirY * firstLineY;
                            this.cards.card.toY = dirX * firstLineY + dirY * (i % cardsPerFirstLine * spaceX + offsetX);
                        } else {
                            int j = i - cardsPerFirstLine;
                            // j / cardsPerSecondLine + 1 is the row number after the first. Align
                            // 4 rows stack upward by lineSpace and align 1 rows stack rightward.
                            this.cards.card.toX = dirX * (startX + secondOffsetX + j % cardsPerSecondLine * spaceY) + dirY * (firstLineY + lineSpace * (j / cardsPerSecondLine + 1));
                            this.cards.card.toY = dirX * (firstLineY - (j / cardsPerSecondLine + 1) * lineSpace) + dirY * (j % cardsPerSecondLine * spaceY + secondOffsetX);
                        }

                        this.cards.card.toRot = rotation;
                    }
                    break;
                default:
                    for (int i = 0; this.cards.next(); i++) {
                        if (i < cardsPerFirstLine) {
                            // Other aligns run the cards upward from the screen bottom at X =
                            // firstLineY, with later rows moved left by lineSpace.
                            this.cards.card.toX = firstLineY;
                            this.cards.card.toY = screenHeight - (i % cardsPerFirstLine * spaceX + offsetX);
                        } else {
                            int j = i - cardsPerFirstLine;
                            this.cards.card.toX = firstLineY - (j / cardsPerSecondLine + 1) * lineSpace;
                            this.cards.card.toY = screenHeight - (j % cardsPerSecondLine * spaceY + secondOffsetX);
                        }

                        this.cards.card.toRot = rotation;
                    }
                    break;
            }
        } else {
            if (this.cards.numCards > cardsPerLine) {
                float offset = (float) BACKGROUND_BORDER * CardSpriteManager.cardScale;
                // Overlapping strip. With 12 cards, width 800, border 5 and card 90, the step is
                // (800 - 10 - 90) / 11 ≈ 63.6, applied along dirX or dirY from the start point.
                float space = ((width - 2 * offset - cardWidth) / (float) (cards.numCards - 1));
                this.cards.startLoop();
                for (int i = 0; this.cards.next(); i++) {
                    this.cards.card.toX = startX + dirX * (i % cards.numCards * space + offset);
                    this.cards.card.toY = startY + dirY * (i % cards.numCards * space + offset);
                    this.cards.card.toRot = rotation;
                }
            } else {
                // Fitting strip. With 5 cards of 90 on 800 the gap is 58.3, and card i starts (i +
                // 1) gaps plus i card widths from the start point.
                float space = ((width - cardWidth * cards.numCards) / (float) (cards.numCards + 1));
                this.cards.startLoop();
                for (int i = 0; this.cards.next(); i++) {
                    this.cards.card.toX = startX + dirX * ((i % cards.numCards + 1) * space + i % cards.numCards * cardWidth);
                    this.cards.card.toY = startY + dirY * ((i % cards.numCards + 1) * space + i % cards.numCards * cardWidth);
                    this.cards.card.toRot = rotation;
                }
            }
        }
    }

    /**
     * Stores a known sort code, or 0 for any other value so that sort() leaves the order
     * unchanged. The hand is then sorted in place.
     */
    public void sortBy(int mSortType) {
        switch (mSortType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                sortType = mSortType;
                break;
            default:
                sortType = 0;
                break;
        }
        sort();
    }

    /**
     * Sorts the hand itself but does not lay it out. Callers must run update and an animation to
     * move the sprites.
     */
    public void sort() {
        switch (sortType) {
            case 1:
                this.cards.sortByRank(true);
                break;
            case 2:
                this.cards.sortByRank(false);
                break;
            case 3:
                this.cards.sortByPoints(true);
                break;
            case 4:
                this.cards.sortByPoints(false);
                break;
            case 5:
                this.cards.sortByValue(true);
                break;
            case 6:
                this.cards.sortByValue(false);
                break;
            case 7:
                this.cards.sortByPointsSuit(true);
                break;
            case 8:
                this.cards.sortByPointsSuit(false);
                break;
            case 9:
                this.cards.sortByValueSuit(true);
                break;
            case 10:
                this.cards.sortByValueSuit(false);
                break;
        }
    }

    /**
     * Sets origin, rotation, long-side length, direction, cards per row and first-row position for
     * the chosen edge. Once touchArea exists it also re-places the background, icon, turn warning
     * and timeout bar.
     */
    public void setAlign(int mAlign) {
        align = mAlign;

        switch (mAlign) {
            case 4:
                startX = 0;
                // Example: screenHeight 480, height 100 and cardScale 1 give startY = 375, with
                // the first expanded row at 480 - 170 - 5 = 305.
                startY = screenHeight - height - BACKGROUND_BORDER * CardSpriteManager.cardScale;
                rotation = 0;
                width = screenWidth;
                dirX = 1;
                dirY = 0;
                cardsPerLine = (int) (width / cardWidth);
                firstLineY = (screenHeight - cardHeight * 1.7f - BACKGROUND_BORDER * CardSpriteManager.cardScale);

                // During the first constructor call touchArea is null, so only the fields above
                // are set.
                if (touchArea != null) {
                    if (icon != null) {
                        icon.clearEntityModifiers();
                        icon.setPosition(screenWidth - icon.getWidthScaled(), startY);
                    }
                    touchArea.setWidth(width);
                    touchArea.setRotation(rotation);
                    // An expanded hand is rebuilt for the new edge through expand's
                    // already-expanded branch.
                    if (isExpanded) {
                        expand();
                    } else {
                        keyDown.setVisible(false);
                        keyNone.setVisible(false);
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX, startY - BACKGROUND_BORDER * CardSpriteManager.cardScale);
                    }
                }


                turnWarning.setPosition(startX, startY + cardHeight * 0.75f);
                if (turnWarningText != null) {
                    turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
                }

                if (timeOutBkg != null) {
                    timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
                    if (!isExpanded) {
                        timeOutBkg.clearEntityModifiers();
                        timeOutBkg.setPosition(startX, startY - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1);
                    }
                }
                break;

            default:
                // Starts at the right edge with dirX -1 and rotation 180, so cards run from right
                // to left. This branch leaves the turn warning and timeout bar where they are.
                startX = screenWidth;
                startY = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
                rotation = 180;
                width = screenWidth;
                dirX = -1;
                dirY = 0;
                cardsPerLine = (int) (width / cardWidth);
                firstLineY = (cardHeight * 0.5f + BACKGROUND_BORDER * CardSpriteManager.cardScale);

                if (touchArea != null) {
                    if (icon != null) {
                        icon.clearEntityModifiers();
                        icon.setPosition(icon.getWidthScaled(), startY);
                    }
                    touchArea.setWidth(width);
                    touchArea.setRotation(rotation);
                    if (isExpanded) {
                        expand();
                    } else {
                        keyDown.setVisible(false);
                        keyNone.setVisible(false);
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX, startY);
                    }
                }

                break;

            case 1:
                // The long side is screenHeight, cards run down along Y, and everything is rotated
                // 90 degrees.
                startX = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY = 0;
                rotation = 90;
                width = screenHeight;
                dirX = 0;
                dirY = 1;
                cardsPerLine = (int) (width / cardWidth);
                firstLineY = (cardHeight * 1.7f + BACKGROUND_BORDER * CardSpriteManager.cardScale);

                if (touchArea != null) {
                    if (icon != null) {
                        icon.clearEntityModifiers();
                        icon.setPosition(startX, screenHeight - icon.getWidthScaled());
                    }

                    touchArea.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
                    touchArea.setRotation(rotation);
                    if (isExpanded) {
                        expand();
                    } else {
                        keyDown.setVisible(false);
                        keyNone.setVisible(false);
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX + BACKGROUND_BORDER * CardSpriteManager.cardScale, startY);
                    }
                }

                turnWarning.setPosition(startX - cardHeight * 0.75f, startY);
                if (turnWarningText != null) {
                    turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
                }

                if (timeOutBkg != null) {
                    timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
                    if (!isExpanded) {
                        timeOutBkg.clearEntityModifiers();
                        timeOutBkg.setPosition(startX + BACKGROUND_BORDER * CardSpriteManager.cardScale + 1, startY);
                    }
                }

                break;

            case 3:
                // Mirrors align 1 on the right edge. Cards run up from the bottom with dirY -1 and
                // rotation -90.
                startX = screenWidth - height - BACKGROUND_BORDER * CardSpriteManager.cardScale;
                startY = screenHeight;
                rotation = -90;
                width = screenHeight;
                dirX = 0;
                dirY = -1;
                cardsPerLine = (int) (width / cardWidth);
                firstLineY = (screenWidth - cardHeight * 1.7f - BACKGROUND_BORDER * CardSpriteManager.cardScale);

                if (touchArea != null) {
                    if (icon != null) {
                        icon.clearEntityModifiers();
                        icon.setPosition(startX, icon.getWidthScaled());
                    }

                    touchArea.setWidth(width);
                    touchArea.setRotation(rotation);
                    if (isExpanded) {
                        expand();
                    } else {
                        keyDown.setVisible(false);
                        keyNone.setVisible(false);
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX, startY);
                    }
                }

                turnWarning.setPosition(startX + cardHeight * 0.75f, startY);
                if (turnWarningText != null) {
                    turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
                }

                if (timeOutBkg != null) {
                    timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
                    if (!isExpanded) {
                        timeOutBkg.clearEntityModifiers();
                        timeOutBkg.setPosition(startX - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1, startY);
                    }
                }

                break;
        }

        // Keys, icon, warning and bar take the rotation chosen by whichever branch ran.
        keyDown.setRotation(rotation);
        keyNone.setRotation(rotation);
        if (icon != null) {
            icon.setRotation(rotation);
        }

        turnWarning.setRotation(rotation);

        if (timeOutBkg != null) {
            timeOutBkg.setRotation(rotation);
        }
    }

    public IShape getTouchShape() {
        return touchArea;
    }

    public String save() {
        return cards.save();
    }

    /**
     * Clears the hand, then reads a comma-separated list. Each entry longer than two characters is
     * decoded into rank and suit, and the first matching card in mDeck is moved into the hand in
     * sorted position. Entries with no match are skipped, and the result is true whatever
     * happened.
     */
    public boolean load(String cardString, Deck mDeck) {
        reset();
        String[] cardsFromString = cardString.split(",");
        for (int i = 0; i < cardsFromString.length; i++) {
            if (cardsFromString[i].length() > 2) {
                int cardRank = SaveGameManager.decodeRank(cardsFromString[i]);
                int cardSuit = SaveGameManager.decodeSuit(cardRank, cardsFromString[i]);

                boolean cardFound = false;
                mDeck.startLoop();
                while (!cardFound && mDeck.next()) {
                    if (mDeck.card.rank == cardRank && mDeck.card.suit == cardSuit) {
                        cardFound = true;
                        add(mDeck.card);
                        mDeck.remove(mDeck.card);
                    }
                }
            }
        }
        return true;
    }

    /**
     * With an empty hand, showWithoutCards decides whether a requested background is shown.
     */
    public void showBackground(boolean doShow, boolean showWithoutCards) {
        if (doShow && cards.numCards == 0) {
            touchArea.setVisible(showWithoutCards);
        } else {
            touchArea.setVisible(doShow);
        }
    }

    public void showBackground(boolean doShow) {
        touchArea.setVisible(doShow);
    }

    /**
     * With saveFlag false only the colour changes. isHighlighted and the turn warning stay as they
     * were, which lets compress restore them.
     */
    public void highlightBackground(boolean doHighlight, boolean saveFlag) {
        if (doHighlight) {
            touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
        } else {
            touchArea.setColor(0, 0, 0, 0.5f);
        }

        if (saveFlag) {
            isHighlighted = doHighlight;
        }
    }

    /**
     * Saves the state, recolours the background and shows or hides the turn warning to match.
     */
    public void highlightBackground(boolean doHighlight) {
        isHighlighted = doHighlight;

        if (doHighlight) {
            touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
        } else {
            touchArea.setColor(0, 0, 0, 0.5f);
        }

        showTurnWarning(doHighlight);
    }

    /**
     * The icon starts hidden. showIcon re-runs setAlign to position it for the current edge.
     */
    public void setIcon(Sprite mIcon) {
        icon = mIcon;
        icon.setScaleCenter(0, 0);
        icon.setRotationCenter(0, 0);
        icon.setRotation(rotation);
        icon.setVisible(false);
        CardSpriteManager.addEntity(icon);
    }

    public void showIcon(boolean doShow) {
        if (icon == null) return;

        icon.setVisible(doShow);
        setAlign(align);
    }

    public Sprite getIcon() {
        return icon;
    }

    public void setName(String pName) {
        name = pName;
    }

    public String getName() {
        return name;
    }

    public void setActive(boolean pIsActive) {
        mIsActive = pIsActive;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Clears the restriction and repaints every card white.
     */
    public void allowAll() {
        allowedCards = null;
        updateAllowedCards();
    }

    /**
     * Adds to any earlier allowed set instead of replacing it. allowAll is the only way to clear
     * it. Passing an empty deck the first time leaves a non-null empty set, so no card can be
     * touched.
     */
    public void allowCards(Deck allowedCards) {
        if (this.allowedCards == null) {
            this.allowedCards = new Deck();
        }
        this.allowedCards.join(allowedCards);
        updateAllowedCards();
    }

    public void showTurnWarning(boolean doShow) {
        // The warning is raised above other entities before being shown or hidden.
        CardSpriteManager.setTop(turnWarning);
        turnWarning.setVisible(doShow);
    }

    public IEntity getTurnWarning() {
        return turnWarning;
    }

    /**
     * The text is centred along width inside the warning entity. setAlign re-centres it on aligns
     * 4, 1 and 3.
     */
    public void setTurnWarningText(Text pText) {
        turnWarningText = pText;
        turnWarningText.setScaleCenter(0, 0);
        turnWarningText.setRotationCenter(0, 0);
        turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
        turnWarning.attachChild(turnWarningText);
    }

    /**
     * Creates the hidden bar and its 0.1-second timer only once, and later calls return the same
     * handler. The handler is returned for the caller to run rather than started here.
     */
    public TimerHandler setupTimeOut() {
        if (timeOutBkg == null) {
            timeOutBkg = new Rectangle(0, 0, 1, 5 * CardSpriteManager.cardScale);
            timeOutBkg.setColor(1, 0.847f, 0, 1);
            timeOutBkg.setRotationCenter(0, 0);
            timeOutBkg.setScaleCenter(0, 0);
            timeOutBkg.setVisible(false);
            timeOutSeconds = 0;
            CardSpriteManager.addEntity(timeOutBkg);
            timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    // Remaining time uses whole elapsed seconds. Example: 30 s maximum and 7400 ms
                    // elapsed give 23 s and a scale of 0.767. Below a scale of 0.5 the colour
                    // switches to code 2, and below 0.25 to code 3.
                    if (timeOutSeconds > 0) {
                        timeOutSeconds = timeOutMaxSeconds - ((System.currentTimeMillis() - timeOutCurrentTime) / 1000);
                        timeOutSeconds = timeOutSeconds < 0 ? 0 : timeOutSeconds;
                        timeOutScale = timeOutSeconds / (float) timeOutMaxSeconds;
                        if (!timeOutFixedColor) {
                            if (timeOutScale < 0.25f) {
                                setTimeOutColor(3);
                            } else if (timeOutScale < 0.5f) {
                                setTimeOutColor(2);
                            }
                        }
                        timeOutBkg.setScaleX(timeOutScale);
                        // Re-arms the handler for another 0.1-second tick. Without this the
                        // countdown would stop after one update.
                        timeOutTimer.reset();
                    } else {
                        // Once time is up the bar is hidden and the handler is not re-armed, so
                        // ticking stops.
                        timeOutBkg.setVisible(false);
                    }
                }
            });
        }
        return timeOutTimer;
    }

    /**
     * Restarts the countdown at full length with colour 1 and a colour that changes with time. Before
     * setupTimeOut there is no bar or timer, and only the times are stored.
     */
    public void resetTimeOut(float pSeconds) {
        CardSpriteManager.setTop(timeOutBkg);
        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;
        timeOutFixedColor = false;
        setTimeOutColor(1);
        // Sets the reference point for the elapsed-time computation in the timer callback.
        timeOutCurrentTime = System.currentTimeMillis();
        if (timeOutBkg != null) {
            timeOutBkg.setVisible(true);
            // Re-arms the timer so the countdown ticks again after a cancel or an earlier expiry.
            timeOutTimer.setTimerCallbackTriggered(true);
            timeOutTimer.reset();
        }
    }

    /**
     * Same restart as the one-argument form, but the bar returns to full width at once and keeps
     * the given colour for the whole countdown.
     */
    public void resetTimeOut(float pSeconds, int pColor) {
        CardSpriteManager.setTop(timeOutBkg);
        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;
        if (timeOutBkg != null) timeOutBkg.setScaleX(1);
        timeOutFixedColor = true;
        setTimeOutColor(pColor);
        timeOutCurrentTime = System.currentTimeMillis();
        if (timeOutBkg != null) {
            timeOutBkg.setVisible(true);
            timeOutTimer.setTimerCallbackTriggered(true);
            timeOutTimer.reset();
        }
    }

    /**
     * Codes 1 to 4 select the bar colour. Other codes leave the colour as it is, and nothing
     * happens before setupTimeOut.
     */
    public void setTimeOutColor(int pColor) {
        if (timeOutBkg == null) return;
        switch (pColor) {
            case 3:
                timeOutBkg.setColor(0.9922f, 0, 0);
                break;
            case 2:
                timeOutBkg.setColor(1, 0.847f, 0);
                break;
            case 1:
                timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
                break;
            case 4:
                timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
                break;
        }
    }

    public IEntity getTimeOut() {
        return timeOutBkg;
    }

    /**
     * Setting the time to 0 and disabling the trigger stops the ticks. setupTimeOut must have run
     * first.
     */
    public void cancelTimeOut() {
        timeOutBkg.setVisible(false);
        timeOutSeconds = 0;
        timeOutTimer.setTimerCallbackTriggered(false);
    }

    public void setXOffset(float xScreenOffset) {
    }

    public void setYOffset(float yScreenOffset) {
    }

    @Override
    public boolean areCardsFacedUp() {
        return true;
    }

    public IHandExpandCallBack getExpandCallBack() {
        return expandCallBack;
    }

    public void setExpandCallBack(final IHandExpandCallBack expandCallBack) {
        this.expandCallBack = expandCallBack;
    }

    /**
     * Returns the two key sprites only while expanded, and null otherwise.
     */
    public ArrayList<IEntity> getExpandedButtons() {
        if (isExpanded) {
            ArrayList<IEntity> buttons = new ArrayList<IEntity>();
            buttons.add(keyDown);
            buttons.add(keyNone);
            return buttons;
        }

        return null;
    }

    public boolean isSelectedEnable() {
        return selectedEnable;
    }

    public void setSelectedEnable(boolean selectedEnable) {
        this.selectedEnable = selectedEnable;
    }

    public boolean isExpandEnabled() {
        return expandEnabled;
    }

    public void setExpandEnabled(boolean expandEnabled) {
        this.expandEnabled = expandEnabled;
    }

    /**
     * Greys out cards outside allowedCards and paints the rest plain white, whatever their
     * selection tint was. A null set makes every card white.
     */
    private void updateAllowedCards() {
        cards.startLoop();
        while (cards.next()) {
            if (allowedCards != null) {
                if (allowedCards.hasCard(cards.card)) {
                    CardSpriteManager.get(cards.card).setColor(1, 1, 1);
                } else {
                    CardSpriteManager.get(cards.card).setColor(0.5f, 0.5f, 0.5f);
                }
            } else {
                CardSpriteManager.get(cards.card).setColor(1, 1, 1);
            }
        }
    }

    public IButtonCallBack getCardClickedCallBack() {
        return cardClickedCallBack;
    }

    public void setCardClickedCallBack(IButtonCallBack cardClickedCallBack) {
        this.cardClickedCallBack = cardClickedCallBack;
    }
}
