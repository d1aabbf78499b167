package com.galrelio.library.cards.hands.expand;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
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
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

/**
 * Player hand drawn as one row of cards that the touch strip can expand into several rows. It
 * supports tap-to-toggle selection, long press to select every card of one rank, and a set of keys
 * shown only while expanded.
 */
public class HandReleaseMultipleExpandLongPress implements IPlayerHand {
	// constant for the width of the background border
	public static final int BACKGROUND_BORDER = 5;
	// constant to say how many seconds you have to wait to long press a card and select all the cards of the same rank
	public static final float LONG_PRESS_TIME = 1.2f;
	// engine
	protected Engine mEngine;
	// timer to detect long presses
	protected TimerHandler longPressTimer;
	// align of the hand (1 = left, 3 = right, 4 = bottom, any other = top)
	public int align = 4;
	// rotation of the cards in degrees
	public float rotation;
	// screen dimensions
	private int screenWidth, screenHeight;
	// vertical space between lines of cards when the hand is expanded
	private float lineSpace, firstLineY;
	// card dimensions
	public float cardWidth = 1, cardHeight = 1;
	// starting point of the hand, width and height of the area occupied by the hand
	protected float startX, startY;
	public float width = 0, height = 0;
	// cards in the hand
	public Deck cards = null, selectedCards = null;	
	// card being touched
	public Card evidenceCard = null;
	// icon representing the hand on the table
	public Sprite icon = null;
	// keys to compress the hand and to select all/none of the cards
	protected Sprite keyDown, keyAll, keyNone;
	// key currently being touched
	private Sprite selectedKey;
	// keys to sort cards by rank/suit
	protected Sprite keySortRank, keySortSuit;
	// name of the player to whom the hand belongs to
	public String name = "";
	public boolean mIsActive = false;
	// hand area to touch the cards
	public Rectangle touchArea = null;
	// entity to show that it's the hand turn with a visual warning message
	public Entity turnWarning;
	// graphic to provide background around the turn warning
	public Rectangle turnWarningBkg = null;
	// warning message that shows exactly when it's the hand turn
	public Text turnWarningText;
	// direction of the vector along which the cards of the hand are placed
	protected int dirX, dirY;
	// maximum number of cards per line when the hand is expanded
	private int cardsPerLine = 0;
	// usefull variable to know if sorting keys are used or not
	public boolean usingSortKeys;
	// counters to avoid recurrent touches when moving the finger
	protected int numEvts = 0, maxEvts = 5;
	// variables to control the expansion of the hand and number of lines
	public boolean isExpanded;
	public int numLines;
	// variables to control a card being long pressed
	protected boolean wasLongPressProcessed;
	protected Card longPressCard;
	protected boolean isTouchedDown = false;
	// variable to highlight or not the hand
	private boolean isHighlighted = false;
	// time out stuff
	public Rectangle timeOutBkg = null;
	public TimerHandler timeOutTimer;
	public long timeOutCurrentTime;
	public float timeOutSeconds = 0, timeOutMaxSeconds = 0;
	private float timeOutScale = 0;
	public boolean timeOutFixedColor = false;
	// sorting type that is being used for sorting the cards
	private int cardsSortType = 9;
	// animation of the cards
	private CardsAnimation cardsAnimation = new CardsAnimation(null);
	
	// when using the sorting keys
	public HandReleaseMultipleExpandLongPress(int align, int screenWidth, int screenHeight, float cardWidth, float cardHeight, Engine engine, Sprite keyDown, Sprite keyAll, Sprite keyNone, Sprite keySortRank, Sprite keySortSuit) {
		// width and height of the screen in pixels
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// dimension of the cards
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		// initializing the cards and selected cards
		this.cards = new Deck(11);
		this.selectedCards = new Deck(11);
		// initializing width and height of the area filled by the hand
		this.width = screenWidth;
		this.height = cardHeight;
		this.mEngine = engine;
		// initially hand is not expanded
		this.isExpanded = false;
		// keys to all or none selected cards
		this.keyAll = keyAll;
		this.keyDown = keyDown;
		this.keyNone = keyNone;
		// keys to sort for rank or suit
		this.keySortRank = keySortRank;
		this.keySortSuit = keySortSuit;
		// stuff for selecting keys
		selectedKey = null;
		// vertical space between lines of cards when the hand is expanded
		lineSpace = cardHeight+5;
		// setting up long press stuff
		wasLongPressProcessed = false;
		longPressCard = null;
		usingSortKeys = true;
		// Fires LONG_PRESS_TIME after the last reset. It acts only if the card under the finger is
		// still the one the timer was reset for, so sliding to another card restarts the wait.
		longPressTimer = new TimerHandler(LONG_PRESS_TIME, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if(!wasLongPressProcessed && evidenceCard == longPressCard && longPressCard != null) {
					// ok, the card was long pressed (more than 1 second) and it is still under the finger, then we have to select all the cards with the same rank
					deselectAll();	// unselect all cards
					// select all the cards with the same rank
					cards.startLoop(); while(cards.next()) {
						if(cards.card.rank == evidenceCard.rank) {
							selectedCards.addBottom(cards.card);
							CardSpriteManager.get(cards.card).setColor(.83f, .75f, .43f);
						}
					}
					// Setting this makes ACTION_MOVE stop hit-testing and ACTION_UP skip the
					// toggle, so the selection built here is not undone when the finger lifts.
					wasLongPressProcessed = true;
				}
			}
		});
		mEngine.registerUpdateHandler(longPressTimer);
		// .... one line that states it's the hand turn
		turnWarningBkg = new Rectangle(0, 0, this.width, cardHeight * 0.75f);
		turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.8f);
		turnWarningBkg.setRotationCenter(0, 0);
		// startX and startY are still 0 here, because setAlign has not run yet. setAlign
		// repositions this entity.
		turnWarning = new Entity(startX, startY + cardHeight * 0.75f);
		turnWarning.attachChild(turnWarningBkg);
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);
		// setting the alignment so everything gets fitted into the correct place
		setAlign(align);
		// initialize the touch area and place it at the beginning
		touchArea = new Rectangle(startX, startY-5, this.width, this.height+10) {
			boolean doSlide = false;
			long timeBetweenDownAndUp;
			float x1, y1, x2, y2;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				try {
					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// Preset so that the numEvts++ in the fall-through reaches maxEvts and the
						// down event is always hit-tested.
						numEvts = maxEvts;
						wasLongPressProcessed = false;
						longPressCard = null;
						doSlide = false;
						x1 = pSceneTouchEvent.getX();
						y1 = pSceneTouchEvent.getY();
						timeBetweenDownAndUp = System.currentTimeMillis();
						// fall through to process the touch like a move
					case TouchEvent.ACTION_MOVE:
						if(!wasLongPressProcessed) {
							numEvts++;
							if(numEvts >= maxEvts) {
								Sprite vargo; boolean stuff = false;
								// Scans from the last card down. When sprites overlap, the card
								// with the highest index is taken as the one on top, and it is the
								// only one picked.
								int z = cards.numCards-1;
								// check for the topmost touch being made over a card
								while(z >= 0 && !stuff) {
									vargo = CardSpriteManager.get(cards.get(z));	// vargo is the card
									if(vargo.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {	// it was clicked over the card
										// this is the case in which it was clicked over a card
										if(evidenceCard != cards.get(z)) {
											// it was clicked over a different card
											if(evidenceCard != null) {
												// reset last selected card
												if(selectedCards.indexOf(evidenceCard) >= 0) {
													CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,0.43f);
												} else {
													CardSpriteManager.get(evidenceCard).setColor(1,1,1);
												}
											}
											// The highlight previews the result of lifting the
											// finger: unselected cards turn gold and selected
											// cards turn white. The real toggle happens on
											// ACTION_UP.
											if(selectedCards.indexOf(cards.get(z)) < 0) {
												// and selecting new card
												vargo.setColor(.83f, .75f, .43f);
											} else {
												// and deselecting new card
												vargo.setColor(1,1,1);
											}
											evidenceCard = cards.get(z);
											longPressCard = evidenceCard;
											
											// Restarts the long-press countdown for the newly
											// entered card.
											longPressTimer.reset();

											// Relayout is needed because in a single overlapping
											// row the cards after the touched one shift aside to
											// uncover it.
											update();
											cardsAnimation.animate(cards, false, null);
										}
										if(selectedKey != null) {
											selectedKey.setColor(1,1,1);
											selectedKey = null;
										}
										stuff = true;
									}
									z--;
								}
								if(!stuff) {
									// touch was not over a card
									if(evidenceCard != null) {
										// reset last selected card
										if(selectedCards.indexOf(evidenceCard) >= 0) {
											CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,0.43f);
										} else {
											CardSpriteManager.get(evidenceCard).setColor(1,1,1);
										}
										evidenceCard = null;
										update();
										cardsAnimation.animate(cards, false, null);
									}
									if(selectedKey != null) {
										// reset last selected key
										selectedKey.setColor(1,1,1);
										selectedKey = null;
									}
									if(!isExpanded) {
										// if user is touching just under the top border, then we will expand the hand
										if(pTouchAreaLocalY < 0) {
											expand();
										}
									} else {
										// user is touching the area where the keys are
										if(keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keyDown) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keyDown;
												selectedKey.setColor(.83f, .75f, .43f);
												// compress hand to the first row
												compress();
												update();
												cardsAnimation.animate(cards, false, null);
											}
										} else if(keyAll.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keyAll) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keyAll;
												selectedKey.setColor(.83f, .75f, .43f);
												// select all cards, don't sort them
												selectAll();
											}
										} else if(keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keyNone) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keyNone;
												selectedKey.setColor(.83f, .75f, .43f);
												// deselect all the cards, don't sort them
												deselectAll();
											}
										} else if(keySortRank.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keySortRank) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keySortRank;
												selectedKey.setColor(.83f, .75f, .43f);
												// sort cards by rank
												if(cardsSortType != 1) {
													sortBy(1);
													update();
													cardsAnimation.animate(cards, true, null);
												}
											}
										} else if(keySortSuit.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keySortSuit) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keySortSuit;
												selectedKey.setColor(.83f, .75f, .43f);
												// sort cards by suit
												if(cardsSortType != 9) {
													sortBy(9);
													update();
													cardsAnimation.animate(cards, true, null);
												}
											}
										}
									}
								}
								// Restart the skip count so that the next maxEvts moves are
								// ignored.
								numEvts = 0;
							}
						}
						break;
					case TouchEvent.ACTION_UP:
						x2 = pSceneTouchEvent.getX();
						y2 = pSceneTouchEvent.getY();
						timeBetweenDownAndUp = System.currentTimeMillis()-timeBetweenDownAndUp;
						if(isExpanded) {
							// At rotation 0 a downward swipe collapses the hand; otherwise a swipe
							// toward smaller X does. Both thresholds use 20% of screenWidth. For
							// example, on an 800-pixel screen the swipe must travel over 160 px,
							// with under 160 px of drift on the other axis.
							if(rotation == 0) {
								// check a top-down slide should just collapse the hand
								if(y2-y1 > (screenWidth * 0.2f) && Math.abs(x2-x1) < (screenWidth * 0.2f)) {
									doSlide = true;
								}
							} else if(x1-x2 > (screenWidth * 0.2f) && Math.abs(y2-y1) < (screenWidth * 0.2f)) {
								doSlide = true;
							}
							// slide took less than 0.5 seconds
							if(doSlide && timeBetweenDownAndUp < 500) {
								if(evidenceCard != null) {
									// reset last selected card
									if(selectedCards.indexOf(evidenceCard) >= 0) {
										CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,0.43f);
									} else {
										CardSpriteManager.get(evidenceCard).setColor(1,1,1);
									}
									evidenceCard = null;
									update();
									cardsAnimation.animate(cards, false, null);
								}
								if(selectedKey != null) {
									// reset last selected key
									selectedKey.setColor(1,1,1);
									selectedKey = null;
								}
								compress();
								update();
								cardsAnimation.animate(cards, false, null);
								break;
							}
						}
						// A tap toggles the card under the finger. After a long press the
						// selection was already set by the timer, so it is left alone.
						if(evidenceCard != null && !wasLongPressProcessed) {
							// add the touched card to selectedCards or remove it
							if(selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1,1,1);
							} else {
								// add evidenceCard at the end (bottom) of Selected
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(.83f, .75f, .43f);
							}
						} else if(selectedKey != null) {
							if(selectedKey == keyDown) {
								// compress hand into 1 row
								compress();
							} else if(selectedKey == keyAll) {
								// select all cards
								selectAll();
							} else if(selectedKey == keyNone) {
								// deselect all cards
								deselectAll();
							} else if(selectedKey == keySortRank) {
								// sort cards by rank
								if(cardsSortType != 1) {
									sortBy(1);
									update();
									cardsAnimation.animate(cards, true, null);
								}
							} else if(selectedKey == keySortSuit) {
								// sort cards by suit
								if(cardsSortType != 9) {
									sortBy(9);
									update();
									cardsAnimation.animate(cards, true, null);
								}
							}
							// The key lit during the gesture always returns to white on release.
							selectedKey.setColor(1,1,1);
						}
						evidenceCard = null;
						selectedKey = null;
						update();
						cardsAnimation.animate(cards, false, null);
						break;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Always consumes the event, even when the handler threw, so touches on this area
				// never pass through.
				return true;
			}
		};
		// make keys initially invisible until the hand is expanded
		this.keyDown.setVisible(false);
		this.keyAll.setVisible(false);
		this.keyNone.setVisible(false);
		this.keySortRank.setVisible(false);
		this.keySortSuit.setVisible(false);
		CardSpriteManager.addEntity(this.keyDown);
		CardSpriteManager.addEntity(this.keyAll);
		CardSpriteManager.addEntity(this.keyNone);
		CardSpriteManager.addEntity(this.keySortRank);
		CardSpriteManager.addEntity(this.keySortSuit);
		touchArea.setVisible(false);
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		highlightBackground(false);
		CardSpriteManager.addEntity(touchArea);
		setAlign(align);
	}

	// when not using the sorting keys
	public HandReleaseMultipleExpandLongPress(int align, int screenWidth, int screenHeight, float cardWidth, float cardHeight, Engine engine, Sprite keyDown, Sprite keyAll, Sprite keyNone) {
		// width and height of the screen in pixels
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// dimension of the cards
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		// initializing the cards and selected cards
		this.cards = new Deck(11);
		this.selectedCards = new Deck(11);
		// initializing width and height of the area filled by the hand
		this.width = screenWidth;
		this.height = cardHeight;
		this.mEngine = engine;
		// initially hand is not expanded
		this.isExpanded = false;
		// keys to all or none selected cards
		this.keyAll = keyAll;
		this.keyDown = keyDown;
		this.keyNone = keyNone;
		// stuff for selecting keys
		selectedKey = null;
		// vertical space between lines of cards when the hand is expanded
		lineSpace = cardHeight+5;
		// setting up long press stuff
		wasLongPressProcessed = false;
		longPressCard = null;
		usingSortKeys = false;
		longPressTimer = new TimerHandler(LONG_PRESS_TIME, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if(!wasLongPressProcessed && evidenceCard == longPressCard && longPressCard != null) {
					// ok, the card was long pressed (more than 1 second) and it is still under the finger, then we have to select all the cards with the same rank
					deselectAll();	// unselect all cards
					// select all the cards with the same rank
					cards.startLoop(); while(cards.next()) {
						if(cards.card.rank == evidenceCard.rank) {
							selectedCards.addBottom(cards.card);
							CardSpriteManager.get(cards.card).setColor(.83f, .75f, .43f);
						}
					}
					wasLongPressProcessed = true;
				}
			}
		});
		mEngine.registerUpdateHandler(longPressTimer);
		// .... one line that states it's the hand turn
		turnWarningBkg = new Rectangle(0, 0, this.width, cardHeight * 0.75f);
		turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.8f);
		turnWarningBkg.setRotationCenter(0, 0);
		turnWarning = new Entity(startX, startY + cardHeight * 0.75f);
		turnWarning.attachChild(turnWarningBkg);
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);
		// setting the alignment so everything gets fitted into the correct place
		setAlign(align);
		// initialize the touch area and place it at the beginning
		touchArea = new Rectangle(startX, startY-5, this.width, this.height+10) {
			boolean doSlide = false;
			long timeBetweenDownAndUp;
			float x1, y1, x2, y2;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				try {
					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						numEvts = maxEvts;
						wasLongPressProcessed = false;
						longPressCard = null;
						doSlide = false;
						x1 = pSceneTouchEvent.getX();
						y1 = pSceneTouchEvent.getY();
						timeBetweenDownAndUp = System.currentTimeMillis();
						// fall through to process the touch like a move
					case TouchEvent.ACTION_MOVE:
						if(!wasLongPressProcessed) {
							numEvts++;
							if(numEvts >= maxEvts) {
								Sprite vargo; boolean stuff = false;
								int z = cards.numCards-1;
								// check for the topmost touch being made over a card
								while(z >= 0 && !stuff) {
									vargo = CardSpriteManager.get(cards.get(z));	// vargo is the card
									if(vargo.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {	// it was clicked over the card
										// this is the case in which it was clicked over a card
										if(evidenceCard != cards.get(z)) {
											// it was clicked over a different card
											if(evidenceCard != null) {
												// reset last selected card
												if(selectedCards.indexOf(evidenceCard) >= 0) {
													CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,0.43f);
												} else {
													CardSpriteManager.get(evidenceCard).setColor(1,1,1);
												}
											}
											if(selectedCards.indexOf(cards.get(z)) < 0) {
												// and selecting new card
												vargo.setColor(.83f, .75f, .43f);
											} else {
												// and deselecting new card
												vargo.setColor(1,1,1);
											}
											evidenceCard = cards.get(z);
											longPressCard = evidenceCard;
											
											longPressTimer.reset();

											update();
											cardsAnimation.animate(cards, false, null);
										}
										if(selectedKey != null) {
											selectedKey.setColor(1,1,1);
											selectedKey = null;
										}
										stuff = true;
									}
									z--;
								}
								if(!stuff) {
									// touch was not over a card
									if(evidenceCard != null) {
										// reset last selected card
										if(selectedCards.indexOf(evidenceCard) >= 0) {
											CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,0.43f);
										} else {
											CardSpriteManager.get(evidenceCard).setColor(1,1,1);
										}
										evidenceCard = null;
										update();
										cardsAnimation.animate(cards, false, null);
									}
									if(selectedKey != null) {
										// reset last selected key
										selectedKey.setColor(1,1,1);
										selectedKey = null;
									}
									if(!isExpanded) {
										// if user is touching just under the top border, then we will expand the hand
										if(pTouchAreaLocalY < 0) {
											expand();
										}
									} else {
										// user is touching the area where the keys are
										if(keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keyDown) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keyDown;
												selectedKey.setColor(.83f, .75f, .43f);
												// compress hand to the first row
												compress();
												update();
												cardsAnimation.animate(cards, false, null);
											}
										} else if(keyAll.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keyAll) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keyAll;
												selectedKey.setColor(.83f, .75f, .43f);
												// select all cards, don't sort them
												selectAll();
											}
										} else if(keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
											if(selectedKey != keyNone) {
												if(selectedKey != null) {
													selectedKey.setColor(1,1,1);
												}
												selectedKey = keyNone;
												selectedKey.setColor(.83f, .75f, .43f);
												// deselect all the cards, don't sort them
												deselectAll();
											}
										}
									}
								}
								numEvts = 0;
							}
						}
						break;
					case TouchEvent.ACTION_UP:
						x2 = pSceneTouchEvent.getX();
						y2 = pSceneTouchEvent.getY();
						timeBetweenDownAndUp = System.currentTimeMillis()-timeBetweenDownAndUp;
						if(isExpanded) {
							if(rotation == 0) {
								// check a top-down slide should just collapse the hand
								if(y2-y1 > (screenWidth * 0.2f) && Math.abs(x2-x1) < (screenWidth * 0.2f)) {
									doSlide = true;
								}
							} else if(x1-x2 > (screenWidth * 0.2f) && Math.abs(y2-y1) < (screenWidth * 0.2f)) {
								doSlide = true;
							}
							// slide took less than 0.5 seconds
							if(doSlide && timeBetweenDownAndUp < 500) {
								if(evidenceCard != null) {
									// reset last selected card
									if(selectedCards.indexOf(evidenceCard) >= 0) {
										CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,0.43f);
									} else {
										CardSpriteManager.get(evidenceCard).setColor(1,1,1);
									}
									evidenceCard = null;
									update();
									cardsAnimation.animate(cards, false, null);
								}
								if(selectedKey != null) {
									// reset last selected key
									selectedKey.setColor(1,1,1);
									selectedKey = null;
								}
								compress();
								update();
								cardsAnimation.animate(cards, false, null);
								break;
							}
						}
						if(evidenceCard != null && !wasLongPressProcessed) {
							// add the touched card to selectedCards or remove it
							if(selectedCards.indexOf(evidenceCard) >= 0) {
								selectedCards.remove(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(1,1,1);
							} else {
								// add evidenceCard at the end (bottom) of Selected
								selectedCards.addBottom(evidenceCard);
								CardSpriteManager.get(evidenceCard).setColor(.83f, .75f, .43f);
							}
						} else if(selectedKey != null) {
							if(selectedKey == keyDown) {
								// compress hand into 1 row
								compress();
							} else if(selectedKey == keyAll) {
								// select all cards
								selectAll();
							} else if(selectedKey == keyNone) {
								// deselect all cards
								deselectAll();
							}
							selectedKey.setColor(1,1,1);
						}
						evidenceCard = null;
						selectedKey = null;
						update();
						cardsAnimation.animate(cards, false, null);
						break;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
		// make keys initially invisible until the hand is expanded
		this.keyDown.setVisible(false);
		this.keyAll.setVisible(false);
		this.keyNone.setVisible(false);
		CardSpriteManager.addEntity(this.keyDown);
		CardSpriteManager.addEntity(this.keyAll);
		CardSpriteManager.addEntity(this.keyNone);
		touchArea.setVisible(false);
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		highlightBackground(false);
		CardSpriteManager.addEntity(touchArea);
		setAlign(align);
	}
	
	/**
	 * Sorts the given deck, not the hand. add() uses it on a scratch copy to find where a new card
	 * belongs. Type 0 or an unknown type leaves the order as it is.
	 */
	private void sort(Deck cards) {
		// sort the cards
		switch(this.cardsSortType) {
		case 1:
			cards.sortByRank(true);
			break;
		case 2:
			cards.sortByRank(false);
			break;
		case 3:
			cards.sortByPoints(true);
			break;
		case 4:
			cards.sortByPoints(false);
			break;
		case 5:
			cards.sortByValue(true);
			break;
		case 6:
			cards.sortByValue(false);
			break;
		case 7:
			cards.sortByPointsSuit(true);
			break;
		case 8:
			cards.sortByPointsSuit(false);
			break;
		case 9:
			cards.sortByValueSuit(true);
			break;
		case 10:
			cards.sortByValueSuit(false);
			break;
		}
	}
	
	/**
	 * Calling this on an already expanded hand snaps everything to its final place without
	 * animation. setAlign relies on that after a realignment.
	 */
	public void expand() {
		// storeState false keeps isHighlighted unchanged, so compress() can restore the highlight
		// that was showing before expanding.
		highlightBackground(false, false);	// "false" to indicate that highlight status was not changed
		// compute number of expanded lines
		float height;
		// Only align 4 uses the screen height as the space available for rows; every other
		// alignment uses the screen width.
		if(align == 4 || align == 2) {
			height = screenHeight;
		} else {
			height = screenWidth;
		}
		// the max number of lines is what fits in the screen
		numLines = (int) (((height - (cardHeight*0.5)) / (cardHeight + 5)));
		if((int) Math.ceil(cards.numCards / (float)cardsPerLine) > numLines) {
			// treat the case when we run out of space (a hand with many many cards)
			numLines = (int) numLines;
		} else {
			// Uses only as many rows as the cards need. Example: 10 cards with cardsPerLine 8
			// gives ceil(1.25) = 2.
			numLines = (int) Math.ceil(cards.numCards / (float)cardsPerLine);
		}
		// Extra distance the strip grows by. Example: with 2 rows and cardHeight 100, 1*105 + 55 =
		// 160.
		float yAcum = (float)((numLines-1)*(cardHeight + 5) + ((cardHeight*0.5) + 5));
		// Scale that stretches the strip to cover the extra rows. Example: with a strip height of
		// 110 (cardHeight+10) and yAcum 160, the scale is 270/110 ≈ 2.45.
		float yScale = (touchArea.getHeight() + yAcum) / touchArea.getHeight();
		// Splits the width left after one key and the 5-px margins into four gaps, giving five key
		// slots. keyAll is at slot 0, keyNone at 1, the sort keys at 2 and 3, and keyDown at 4.
		float xShift = (width - 10 - keyDown.getWidthScaled()) / 4;
		if(!isExpanded) {
			isExpanded = true;
			int z;
			// hand is not expanded, so let's expand it and show the keys
			// first place the keys
			if(align == 1) {
				// placing the keys
				keyDown.setPosition((cardHeight * 0.5f - keyDown.getHeightScaled()) * 0.5f + keyDown.getHeightScaled(), 5 + xShift*4);
				keyAll.setPosition((cardHeight * 0.5f - keyAll.getHeightScaled()) * 0.5f + keyAll.getHeightScaled(), 5);
				keyNone.setPosition((cardHeight * 0.5f - keyNone.getHeightScaled()) * 0.5f + keyNone.getHeightScaled(), 5 + xShift);
				if(usingSortKeys) {
					keySortRank.setPosition((cardHeight * 0.5f - keySortRank.getHeightScaled()) * 0.5f + keySortRank.getHeightScaled(), 5 + xShift*2);
					keySortSuit.setPosition((cardHeight * 0.5f - keySortSuit.getHeightScaled()) * 0.5f + keySortSuit.getHeightScaled(), 5 + xShift*3);
				}
				touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, touchArea.getX(), startX+yAcum, touchArea.getY(), touchArea.getY(),
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
						}
						@Override
						public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							// Keys appear only after the strip has finished growing, so they do
							// not show over the moving strip.
							keyDown.setVisible(true);
							keyAll.setVisible(true);
							keyNone.setVisible(true);
							if(usingSortKeys) {
								keySortRank.setVisible(true);
								keySortSuit.setVisible(true);
							}
						}
					},
					EaseStrongOut.getInstance()
				));
				touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove, 1, 1, 1, yScale, EaseStrongOut.getInstance()));
				// if there is an icon, it is shifted to the new location
				if(icon != null) {
					icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, icon.getX(), icon.getX()+yAcum, icon.getY(), icon.getY(), EaseStrongOut.getInstance()));
				}
				if(timeOutBkg != null) {
					timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, timeOutBkg.getX(), startX+yAcum, timeOutBkg.getY(), timeOutBkg.getY(), EaseStrongOut.getInstance()));
				}
			} else if(align == 4) {
				// placing the keys
				keyDown.setPosition(5 + xShift*4, screenHeight - (cardHeight * 0.5f - keyDown.getHeightScaled()) * 0.5f - keyDown.getHeightScaled());
				keyAll.setPosition(5, screenHeight - (cardHeight * 0.5f - keyAll.getHeightScaled()) * 0.5f - keyAll.getHeightScaled());
				keyNone.setPosition(5 + xShift, screenHeight - (cardHeight * 0.5f - keyNone.getHeightScaled()) * 0.5f - keyNone.getHeightScaled());
				if(usingSortKeys) {
					keySortRank.setPosition(5 + xShift*2, screenHeight - (cardHeight * 0.5f - keySortRank.getHeightScaled()) * 0.5f - keySortRank.getHeightScaled());
					keySortSuit.setPosition(5 + xShift*3, screenHeight - (cardHeight * 0.5f - keySortSuit.getHeightScaled()) * 0.5f - keySortSuit.getHeightScaled());
				}
				touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, touchArea.getX(), touchArea.getX(), touchArea.getY(), startY-yAcum,
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
						}
						@Override
						public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							keyDown.setVisible(true);
							keyAll.setVisible(true);
							keyNone.setVisible(true);
							if(usingSortKeys) {
								keySortRank.setVisible(true);
								keySortSuit.setVisible(true);
							}
						}
					},
					EaseStrongOut.getInstance()
				));
				touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove, 1, 1, 1, yScale, EaseStrongOut.getInstance()));
				// if there is an icon, it is shifted to the new location
				if(icon != null) {
					icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, icon.getX(), icon.getX(), icon.getY(), startY-yAcum, EaseStrongOut.getInstance()));
				}
				if(timeOutBkg != null) {
					timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, timeOutBkg.getX(), timeOutBkg.getX(), timeOutBkg.getY(), startY-yAcum, EaseStrongOut.getInstance()));
				}
			}
			// bring the touch area and the keys to the top
			CardSpriteManager.setTop(touchArea);
			CardSpriteManager.setTop(keyDown);
			CardSpriteManager.setTop(keyAll);
			CardSpriteManager.setTop(keyNone);
			if(usingSortKeys) {
				CardSpriteManager.setTop(keySortRank);
				CardSpriteManager.setTop(keySortSuit);
			}
			// bring all cards to the top
			for(z = 0; z < cards.numCards; z++) {
				CardSpriteManager.setTop(cards.get(z));
			}
			if(icon != null) {
				CardSpriteManager.setTop(icon);
			}
			update();
			// The hand itself is passed here, while the other calls pass the card deck.
			cardsAnimation.animate(HandReleaseMultipleExpandLongPress.this, false, null);
			// and bring the phase turn to the top
			CardSpriteManager.setTop(turnWarning);
			if(timeOutBkg != null) {
				CardSpriteManager.setTop(timeOutBkg);
			}
		} else {
			int z;
			// hand is expanded, so let's place everything again at once, show the keys and bring all the elements to the top of the screen
			touchArea.clearEntityModifiers();
			if(icon != null) {
				icon.clearEntityModifiers();
			}
			if(timeOutBkg != null) {
				timeOutBkg.clearEntityModifiers();
			}
			if(align == 1) {
				// placing the keys
				keyDown.setPosition((cardHeight * 0.5f - keyDown.getHeightScaled()) * 0.5f + keyDown.getHeightScaled(), 5 + xShift*4);
				keyAll.setPosition((cardHeight * 0.5f - keyAll.getHeightScaled()) * 0.5f + keyAll.getHeightScaled(), 5);
				keyNone.setPosition((cardHeight * 0.5f - keyNone.getHeightScaled()) * 0.5f + keyNone.getHeightScaled(), 5 + xShift);
				if(usingSortKeys) {
					keySortRank.setPosition((cardHeight * 0.5f - keySortRank.getHeightScaled()) * 0.5f + keySortRank.getHeightScaled(), 5 + xShift*2);
					keySortSuit.setPosition((cardHeight * 0.5f - keySortSuit.getHeightScaled()) * 0.5f + keySortSuit.getHeightScaled(), 5 + xShift*3);
				}
				touchArea.setPosition(startX+yAcum, startY);
				touchArea.setScaleY(yScale);
				// if there is an icon, it is placed at the new location
				if(icon != null) {
					icon.setPosition(startX+yAcum, icon.getY());
				}
				if(timeOutBkg != null) {
					timeOutBkg.setPosition(startX+yAcum, startY);
				}
			} else if(align == 4) {
				// placing the keys
				keyDown.setPosition(5 + xShift*4, screenHeight - (cardHeight * 0.5f - keyDown.getHeightScaled()) * 0.5f - keyDown.getHeightScaled());
				keyAll.setPosition(5, screenHeight - (cardHeight * 0.5f - keyAll.getHeightScaled()) * 0.5f - keyAll.getHeightScaled());
				keyNone.setPosition(5 + xShift, screenHeight - (cardHeight * 0.5f - keyNone.getHeightScaled()) * 0.5f - keyNone.getHeightScaled());
				if(usingSortKeys) {
					keySortRank.setPosition(5 + xShift*2, screenHeight - (cardHeight * 0.5f - keySortRank.getHeightScaled()) * 0.5f - keySortRank.getHeightScaled());
					keySortSuit.setPosition(5 + xShift*3, screenHeight - (cardHeight * 0.5f - keySortSuit.getHeightScaled()) * 0.5f - keySortSuit.getHeightScaled());
				}
				touchArea.setPosition(startX, startY-yAcum);
				touchArea.setScaleY(yScale);
				// if there is an icon, it is placed at the new location
				if(icon != null) {
					icon.setPosition(icon.getX(), startY-yAcum);
				}
				if(timeOutBkg != null) {
					timeOutBkg.setPosition(startX, startY-yAcum);
				}
			}
			keyDown.setVisible(true);
			keyAll.setVisible(true);
			keyNone.setVisible(true);
			if(usingSortKeys) {
				keySortRank.setVisible(true);
				keySortSuit.setVisible(true);
			}
			// bring the touch area and the keys to the top
			CardSpriteManager.setTop(touchArea);
			CardSpriteManager.setTop(keyDown);
			CardSpriteManager.setTop(keyAll);
			CardSpriteManager.setTop(keyNone);
			if(usingSortKeys) {
				CardSpriteManager.setTop(keySortRank);
				CardSpriteManager.setTop(keySortSuit);
			}
			// bring all cards to the top
			for(z = 0; z < cards.numCards; z++) {
				CardSpriteManager.setTop(cards.get(z));
			}
			if(icon != null) {
				CardSpriteManager.setTop(icon);
			}
			// and bring the phase turn to the top
			CardSpriteManager.setTop(turnWarning);
			if(timeOutBkg != null) {
				CardSpriteManager.setTop(timeOutBkg);
			}
		}
	}
	
	/**
	 * Does nothing when the hand is already compressed. Keys hide at once, before the strip slides
	 * back.
	 */
	public void compress() {
		if(!isExpanded) {
			return;
		}
		isExpanded = false;
		// hand is expanded, so let's compress it
		numLines = 1;
		keyDown.setVisible(false);
		keyAll.setVisible(false);
		keyNone.setVisible(false);
		if(usingSortKeys) {
			keySortRank.setVisible(false);
			keySortSuit.setVisible(false);
		}
		// shift the touch area back
		if(align == 1) {
			touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, touchArea.getX(), startX+5, touchArea.getY(), touchArea.getY(), EaseStrongOut.getInstance()));
			// if there is an icon, it is shifted to the new location
			if(icon != null) {
				icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, icon.getX(), startX, icon.getY(), icon.getY(), EaseStrongOut.getInstance()));
			}
			if(timeOutBkg != null) {
				timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, timeOutBkg.getX(), startX+5, timeOutBkg.getY(), timeOutBkg.getY(), EaseStrongOut.getInstance()));
			}
		} else if(align == 4) {
			touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, touchArea.getX(), touchArea.getX(), touchArea.getY(), startY-5, EaseStrongOut.getInstance()));
			// if there is an icon, it is shifted to the new location
			if(icon != null) {
				icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, icon.getX(), icon.getX(), icon.getY(), startY, EaseStrongOut.getInstance()));
			}
			if(timeOutBkg != null) {
				timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, timeOutBkg.getX(), timeOutBkg.getX(), timeOutBkg.getY(), startY-5, EaseStrongOut.getInstance()));
			}
		}
		// Restores the highlight saved before expand() forced it off.
		this.highlightBackground(isHighlighted);
	}
	
	/**
	 * Skips cards already selected, so repeated calls never add a card twice.
	 */
	public void selectAll() {
		// select all the cards that are not selected yet
		cards.startLoop(); while(cards.next()) {
			if(selectedCards.indexOf(cards.card) < 0) {
				selectedCards.addBottom(cards.card);
				CardSpriteManager.get(cards.card).setColor(.83f, .75f, .43f);
			}
		}
	}
	
	@Override
	public void reset() {
		deselectAll();
		cards.reset();
		highlightBackground(false);
		showIcon(false);
		showBackground(false, true);
	}
	
	@Override
	public void add(Card card) {
		if(card == null) {
			// just to avoid adding nulls
			return;
		}
		int locX;
		// Sorting a clone gives the index the new card would have in sorted order, so the hand
		// keeps its order without re-sorting the sprites already laid out.
		Deck aux = cards.clone();
		aux.addBottom(card);
		sort(aux);
		locX = aux.indexOf(card);	// index of the card once sorted
		cards.addAt(card, locX);
	}

	@Override
	public void add(Deck cardsToAdd) {
		Deck aux;
		aux = cards.clone();
		cardsToAdd.startLoop(); while(cardsToAdd.next()) {
			if(cardsToAdd.card != null) {
				aux.addBottom(cardsToAdd.card);
			}
		}
		// Walking the sorted copy in ascending order means every earlier card is already in place,
		// so each aux index is a valid insert position in cards. Null entries in cardsToAdd are
		// skipped.
		sort(aux);
		aux.startLoop(); while(aux.next()) {
			if(cardsToAdd.indexOf(aux.card) >= 0) {
				cards.addAt(aux.card, aux.indexOf(aux.card));
			}
		}
	}
	
	@Override
	public Card get(int index) {
		return cards.get(index);
	}
	
	@Override
	public Deck getCards() {
		return cards;
	}

	@Override
	public Deck getSelectedCards() {
		// Returns a copy, so callers cannot change the selection through it.
		return selectedCards.clone();
	}

	@Override
	public int getNumCards() {
		return cards.numCards;
	}

	@Override
	public void remove(Card card) {
		// A selected card has its sprite colour reset and leaves selectedCards as well.
		if(selectedCards.indexOf(card) >= 0) {
			CardSpriteManager.get(card).setColor(1,1,1);
			selectedCards.remove(card);
		}
		cards.remove(card);
	}
	
	@Override
	public void remove(Deck deckToRemove) {
		deckToRemove.startLoop(); while(deckToRemove.next()) {
			if(selectedCards.indexOf(deckToRemove.card) >= 0) {
				CardSpriteManager.get(deckToRemove.card).setColor(1,1,1);
				selectedCards.remove(deckToRemove.card);
			}
			cards.remove(deckToRemove.card);
		}
	}

	@Override
	public boolean areCardsFacedUp() {
		return true;
	}
	
	@Override
	public Deck removeAll() {
		Deck r;
		r = cards.clone();
		reset();
		return r;
	}
	
	@Override
	public Deck removeSelectedCards() {
		// The copy is taken first because selectedCards is emptied right after.
		Deck r = selectedCards.clone();
		remove(selectedCards);
		selectedCards.reset();
		return r;
	}

	@Override
	public void deselectAll() {
		// turn back all the cards that were selected to their non-flashing state (white color)
		selectedCards.startLoop(); while(selectedCards.next()) {
			CardSpriteManager.get(selectedCards.card).setColor(1,1,1);
		}
		// and reset selectedCards deck to make it empty
		selectedCards.reset();
	}
	
	@Override
	public void update() {
		// update location of all the cards in the hand
		int x;
		int cardsInFirstRow, cardsInFirstRowCompensated, cardsInOtherRows;
		float spaceBetweenCards, horizontalSpaceToLeft, spaceBetweenOtherCards, horizontalSpaceToLeftOther;
		// Index of the touched card, or a negative value when there is none. Only the compressed
		// layout uses it.
		int cardsEvidence = cards.indexOf(evidenceCard);
		if(isExpanded) {
			// Guards the divisions below when numLines was never set by expand().
			if(numLines <= 0) {
				numLines = 1;
			}
			cardsInFirstRow = cards.numCards / numLines;
			if((cards.numCards % numLines) != 0) {
				// the remaining cards go to the first row
				cardsInFirstRowCompensated = cardsInFirstRow + (cards.numCards % numLines);
				if(cardsInFirstRowCompensated > cardsPerLine) {
					// too many cards for the first row, so every other row takes one more card
					cardsInFirstRow++;
					cardsInFirstRowCompensated = cards.numCards - (numLines-1) * cardsInFirstRow;
				}
			} else {
				cardsInFirstRowCompensated = cardsInFirstRow;
			}
			cardsInOtherRows = cardsInFirstRow;
			if(cardsInFirstRowCompensated > cardsPerLine) {
				// cards will overlap each other
				spaceBetweenCards = (touchArea.getWidth()-10-cardWidth) / (cardsInFirstRowCompensated - 1);
				horizontalSpaceToLeft = 5;
			} else {
				// When the cards fit, the gaps are equal on both sides and between cards. Example:
				// a width of 800, cardWidth 100 and 4 cards gives gaps of (800-400)/5 = 80.
				horizontalSpaceToLeft = (touchArea.getWidth()-(cardWidth*cardsInFirstRowCompensated)) / (cardsInFirstRowCompensated+1);
				spaceBetweenCards = cardWidth + horizontalSpaceToLeft;
			}
			if(cardsInOtherRows > cardsPerLine) {
				// cards will overlap each other
				spaceBetweenOtherCards = (touchArea.getWidth() - 10 - cardWidth) / (cardsInOtherRows - 1);
				horizontalSpaceToLeftOther = 5;
			} else {
				horizontalSpaceToLeftOther = (touchArea.getWidth()-(cardWidth*cardsInOtherRows)) / (cardsInOtherRows+1);
				spaceBetweenOtherCards = horizontalSpaceToLeftOther + cardWidth;
			}
			cards.startLoop();
			for(x = 0; x < cards.numCards; x++) {
				cards.next();
				// update the cards position to move any card if needed
				if(x < cardsInFirstRowCompensated) {
					// position in the first row
					cards.card.toX = (dirX)*(startX + horizontalSpaceToLeft + spaceBetweenCards*((float)(x%cardsInFirstRowCompensated))) + (dirY)*(firstLineY);
					cards.card.toY = (dirX)*(firstLineY) + (dirY)*( horizontalSpaceToLeft + spaceBetweenCards*((float)(x%cardsInFirstRowCompensated)) );
				} else {
					// position in the other rows
					cards.card.toX = dirX*(startX + horizontalSpaceToLeftOther + spaceBetweenOtherCards*((float)((x-cardsInFirstRowCompensated)%cardsInOtherRows)))  +  dirY*(firstLineY + lineSpace*((float)((x-cardsInFirstRowCompensated)/cardsInOtherRows+1)));
					cards.card.toY = dirX*( firstLineY - lineSpace*((float)((x-cardsInFirstRowCompensated)/cardsInOtherRows+1)) ) + dirY*(horizontalSpaceToLeftOther + spaceBetweenOtherCards*((float)((x-cardsInFirstRowCompensated)%cardsInOtherRows)));
				}
				cards.card.toRot = rotation;
			}
		} else {
			// hand is compressed in 1 line
			if(cards.numCards > cardsPerLine) {
				// cards overlap each other, the cards after the touched one leave space to show it completely
				spaceBetweenCards = (width-10-cardWidth) / (cards.numCards-1);
				horizontalSpaceToLeft = cardWidth-spaceBetweenCards;
				cards.startLoop();
				for(x = 0; x < cards.numCards; x++) {
					cards.next();
					if(x > cardsEvidence && cardsEvidence >= 0) {
						cards.card.toX = startX + dirX*(spaceBetweenCards*((float)(x%cards.numCards)) + 5 + horizontalSpaceToLeft);
						cards.card.toY = startY + dirY*(spaceBetweenCards*((float)(x%cards.numCards)) + 5 + horizontalSpaceToLeft);
					} else {
						cards.card.toX = startX + dirX*(spaceBetweenCards*((float)(x%cards.numCards)) + 5);
						cards.card.toY = startY + dirY*(spaceBetweenCards*((float)(x%cards.numCards)) + 5);
					}
					cards.card.toRot = rotation;
				}
			} else {
				// all the cards fit without overlapping
				spaceBetweenCards = (width - cardWidth*cards.numCards) / (cards.numCards+1);
				cards.startLoop();
				for(x = 0; x < cards.numCards; x++) {
					cards.next();
					cards.card.toX = startX + dirX*(spaceBetweenCards*((float)(x%cards.numCards)+1) + cardWidth*((float)(x%cards.numCards)));
					cards.card.toY = startY + dirY*(spaceBetweenCards*((float)(x%cards.numCards)+1) + cardWidth*((float)(x%cards.numCards)));
					cards.card.toRot = rotation;
				}
			}
		}
	}
	
	@Override
	public void sort() {
		// sort the cards
		switch(this.cardsSortType) {
		case 1:
			cards.sortByRank(true);
			break;
		case 2:
			cards.sortByRank(false);
			break;
		case 3:
			cards.sortByPoints(true);
			break;
		case 4:
			cards.sortByPoints(false);
			break;
		case 5:
			cards.sortByValue(true);
			break;
		case 6:
			cards.sortByValue(false);
			break;
		case 7:
			cards.sortByPointsSuit(true);
			break;
		case 8:
			cards.sortByPointsSuit(false);
			break;
		case 9:
			cards.sortByValueSuit(true);
			break;
		case 10:
			cards.sortByValueSuit(false);
			break;
		}
	}
	
	@Override
	public void sortBy(int sortID) {
		// define the sortID of the cards
		switch(sortID) {
		case 1:
			this.cardsSortType = 1;
			break;
		case 2:
			this.cardsSortType = 2;
			break;
		case 3:
			this.cardsSortType = 3;
			break;
		case 4:
			this.cardsSortType = 4;
			break;
		case 5:
			this.cardsSortType = 5;
			break;
		case 6:
			this.cardsSortType = 6;
			break;
		case 7:
			this.cardsSortType = 7;
			break;
		case 8:
			this.cardsSortType = 8;
			break;
		case 9:
			this.cardsSortType = 9;
			break;
		case 10:
			this.cardsSortType = 10;
			break;
		default:
			this.cardsSortType = 0;
			break;
		}
		// and sort it
		sort();
	}
	
	@Override
	public void setAlign(int newAlign) {
		align = newAlign;
		// try to change alignment to the correct location in the screen
		if(newAlign == 1) {
			// left alignment. the hand is aligned to the left of the screen
			startX = height + BACKGROUND_BORDER;
			startY = 0;
			rotation = (float) 90;
			width = this.screenHeight;
			dirX = 0;
			dirY = 1;
			// Number of cards that fit side by side without overlapping. Example: a width of 800
			// and cardWidth 100 gives 8.
			cardsPerLine = (int)(width/cardWidth);
			firstLineY = cardHeight*1.5f+BACKGROUND_BORDER;
			if(touchArea != null) {
				if(icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(startX, screenHeight - icon.getWidthScaled());
				}
				touchArea.setWidth(width+5);
				touchArea.setRotation(this.rotation);
				if(isExpanded) {
					// Re-running expand() while expanded snaps the strip and keys to the new
					// alignment.
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if(usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX+5, startY);
				}
			}
			// and finally place the turn warning line
			turnWarning.setPosition(startX - cardHeight*0.75f, startY);
			turnWarningBkg.setWidth(width+5);
			if(turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}
			if(timeOutBkg != null) {
				timeOutBkg.setWidth(width+5);
				if(!isExpanded) {
					timeOutBkg.setPosition(startX+5, startY);
				}
			}
		} else if(newAlign == 3) {
			// right alignment. the hand is aligned to the right of the screen
			startX = screenWidth - height - BACKGROUND_BORDER;
			startY = screenHeight;
			rotation = (float) -90;
			width = this.screenHeight;
			dirX = 0;
			dirY = -1;
			cardsPerLine = (int)(width/cardWidth);
			firstLineY = this.screenWidth - cardHeight*1.5f - BACKGROUND_BORDER;
			if(touchArea != null) {
				if(icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(startX, icon.getWidthScaled());
				}
				touchArea.setWidth(width);
				touchArea.setRotation(this.rotation);
				if(isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if(usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);
				}
			}
			turnWarning.setPosition(startX + cardHeight*0.75f, startY);
			turnWarningBkg.setWidth(width+5);
			if(turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}
		} else if(newAlign == 4) {
			// bottom alignment. the hand is aligned to the bottom of the screen (default case)
			startX = 0;
			startY = screenHeight - height - BACKGROUND_BORDER;
			rotation = (float) 0;
			width = screenWidth;
			dirX = 1;
			dirY = 0;
			cardsPerLine = (int)(width/cardWidth);
			firstLineY = screenHeight - cardHeight*1.5f - BACKGROUND_BORDER;
			if(touchArea != null) {
				if(icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(this.screenWidth - icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(this.rotation);
				if(isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if(usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY-5);
				}
			}
			// and finally place the turn warning line
			turnWarning.setPosition(startX, startY + cardHeight*0.75f);
			turnWarningBkg.setWidth(width+5);
			if(turnWarningText != null) {
				turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
			}
			if(timeOutBkg != null) {
				timeOutBkg.setWidth(width+5);
				if(!isExpanded) {
					timeOutBkg.setPosition(startX, startY-5);
				}
			}
		} else {
			// top alignment. the hand is aligned to the top of the screen
			startX = screenWidth;
			startY = height + BACKGROUND_BORDER;
			rotation = (float) 180;
			width = screenWidth;
			dirX = -1;
			dirY = 0;
			cardsPerLine = (int)(width/cardWidth);
			firstLineY = cardHeight*0.5f+BACKGROUND_BORDER;
			if(touchArea != null) {
				if(icon != null) {
					icon.clearEntityModifiers();
					icon.setPosition(icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(this.rotation);
				if(isExpanded) {
					expand();
				} else {
					keyDown.setVisible(false);
					keyAll.setVisible(false);
					keyNone.setVisible(false);
					if(usingSortKeys) {
						keySortRank.setVisible(false);
						keySortSuit.setVisible(false);
					}
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);
				}
			}
		}
		// Applied for every alignment so the keys, icon, warning and timeout bar turn with the
		// cards.
		keyDown.setRotation(this.rotation);
		keyAll.setRotation(this.rotation);
		keyNone.setRotation(this.rotation);
		if(usingSortKeys) {
			keySortRank.setRotation(this.rotation);
			keySortSuit.setRotation(this.rotation);
		}
		if(icon != null) {
			icon.setRotation(this.rotation);
		}
		turnWarning.setRotation(this.rotation);
		if(timeOutBkg != null) {
			timeOutBkg.setRotation(this.rotation);
		}
	}
	
	@Override
	public IShape getTouchShape() {
		return touchArea;
	}
	
	@Override
	public void allowRank(int minRank) {
	}
	
	@Override
	public void allowSuit(int suit) {
	}
	
	@Override
	public void allowCards(Deck cards) {
	}
	
	@Override
	public void allowAll() {
	}
	
	@Override
	public void allowNone() {
	}
	
	@Override
	public ArrayList<IEntity> getExpandedButtons() {
		// This hand does not expose its expand keys through this call.
		return null;
	}

	@Override
	public String save() {
		return cards.save();
	}
	
	@Override
	public boolean load(String data, Deck deck) {
		// parse the cards
		String[] cardData = data.split(",");
		int r, s, x;
		// Clears the hand and selection first, so loading replaces the cards rather than adding to
		// them.
		this.reset();
		for(x = 0; x < cardData.length; x++) {
			r = SaveGameManager.decodeRank(cardData[x]);
			s = SaveGameManager.decodeSuit(r, cardData[x]);
			deck.startLoop(); while(deck.next()) {
				if(deck.card.rank == r && deck.card.suit == s) {
					// put the card in the hand
					this.add(deck.card);
					deck.remove(deck.card);
					// Stops at the first match, so a duplicate entry takes a second matching card
					// only if the deck still has one.
					break;
				}
			}
		}
		return true;
	}

	@Override
	public void showBackground(boolean show, boolean highlighted) {
		// An empty hand shows its strip only when it is highlighted.
		if(show && cards.numCards == 0) {
			touchArea.setVisible(highlighted);
		} else {
			touchArea.setVisible(show);
		}
	}

	@Override
	public void showBackground(boolean show) {
		touchArea.setVisible(show);
	}
	
	@Override
	public void setXOffset(float xOffSet) {
	}
	
	@Override
	public void setYOffset(float yOffSet) {
	}
	
	@Override
	public void showIcon(boolean show) {
		if(icon == null) {
			return;
		}
		icon.setVisible(show);
		// Realigning puts the icon back in its resting place for the current alignment.
		setAlign(align);
	}
	
	@Override
	public Sprite getIcon() {
		return icon;
	}

	@Override
	public void setIcon(Sprite newIcon) {
		icon = newIcon;
		icon.setScaleCenter(0, 0);
		icon.setRotationCenter(0, 0);
		icon.setRotation(this.rotation);
		icon.setVisible(false);
		CardSpriteManager.addEntity(icon);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean isActive() {
		return mIsActive;
	}
	
	@Override
	public void setActive(boolean active) {
		mIsActive = active;
	}
	
	@Override
	public void showTurnWarning(boolean show) {
		// bring the turn warning to the top
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(show);
	}
	
	/**
	 * storeState false changes only the colour, leaving the remembered state for compress() to
	 * restore. Unlike the one-argument form, this does not toggle the turn warning.
	 */
	public void highlightBackground(boolean highlight, boolean storeState) {
		if(highlight) {
			touchArea.setColor(0.83f, 0.75f, 0.43f, 1);
		} else {
			touchArea.setColor(0,0,0,0.5f);
		}
		if(storeState) {
			isHighlighted = highlight;
		}
	}

	@Override
	public void highlightBackground(boolean highlight) {
		isHighlighted = highlight;
		if(highlight) {
			touchArea.setColor(0.83f, 0.75f, 0.43f, 1);
		} else {
			touchArea.setColor(0,0,0,0.5f);
		}
		showTurnWarning(highlight);
	}
	
	@Override
	public IEntity getTurnWarning() {
		return turnWarning;
	}
	
	public void setTurnWarningText(Text text) {
		turnWarningText = text;
		turnWarningText.setScaleCenter(0, 0);
		turnWarningText.setRotationCenter(0, 0);
		turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
		turnWarning.attachChild(turnWarningText);
	}
	
	@Override
	public TimerHandler setupTimeOut() {
		if(timeOutBkg == null) {
			timeOutBkg = new Rectangle(0, 0, 1, 5);
			timeOutBkg.setColor(1, 0.847f, 0, 1);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);
			timeOutSeconds = 0;
			CardSpriteManager.addEntity(timeOutBkg);
			timeOutTimer = new TimerHandler(0.05f, new ITimerCallback() {
				public void onTimePassed(final TimerHandler pTimerHandler) {
					// While time is left the callback resets its own timer, so it ticks every 0.05
					// s. Once timeOutSeconds reaches 0 it hides the bar and stops rescheduling.
					if(timeOutSeconds > 0) {
						// we have time to run out, so let's update the time left and the timeOutBkg
						timeOutSeconds = timeOutMaxSeconds - ((System.currentTimeMillis() - timeOutCurrentTime) / 1000);
						timeOutSeconds = (timeOutSeconds < 0) ? 0 : timeOutSeconds;
						// compute the new percent of timeOutMaxSeconds that is left, and resize and recolor the timeOutBack based on this result
						timeOutScale = timeOutSeconds / timeOutMaxSeconds;
						// A fixed colour set by the two-argument resetTimeOut is never replaced as
						// time runs down.
						if(!timeOutFixedColor) {
							if(timeOutScale < 0.25f) {
								setTimeOutColor(3);
							} else if(timeOutScale < 0.5f) {
								setTimeOutColor(2);
							}
						}
						timeOutBkg.setScaleX(timeOutScale);
						timeOutTimer.reset();
					} else {
						// time has ran out, so let's hide the timeOutBkg
						timeOutBkg.setVisible(false);
					}
				}
			});
		}
		return timeOutTimer;
	}
	
	@Override
	public void resetTimeOut(float timeOutSeconds) {
		// Before setupTimeOut() there is no bar: setTop and setTimeOutColor then do nothing.
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = timeOutSeconds;
		this.timeOutSeconds = timeOutMaxSeconds;
		timeOutFixedColor = false;
		setTimeOutColor(1);
		timeOutCurrentTime = System.currentTimeMillis();
		Log.d("Hand", "start up timeout of " + timeOutSeconds + " seconds, variable colors, time: " + timeOutCurrentTime);
		if(timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.reset();
		}
	}
	
	@Override
	public void resetTimeOut(float timeOutSeconds, int color) {
		Log.d("Hand", "start up timeout of " + timeOutSeconds + " seconds, color " + color + ", time: " + timeOutCurrentTime);
		CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = timeOutSeconds;
		this.timeOutSeconds = timeOutMaxSeconds;
		timeOutFixedColor = true;
		setTimeOutColor(color);
		timeOutCurrentTime = System.currentTimeMillis();
		if(timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.reset();
		}
	}
	
	/**
	 * Ids other than 1 to 4 leave the colour unchanged.
	 */
	public void setTimeOutColor(int colorID) {
		if(timeOutBkg == null) {
			return;
		}
		switch(colorID) {
		case 1:
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
			break;
		case 2:
			timeOutBkg.setColor(1, 0.847f, 0);
			break;
		case 3:
			timeOutBkg.setColor(0.9922f, 0, 0);
			break;
		case 4:
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
			break;
		}
	}
	
	@Override
	public IEntity getTimeOut() {
		return timeOutBkg;
	}
	
	@Override
	public void cancelTimeOut() {
		// The bar hides on the timer's next tick, not immediately.
		timeOutSeconds = 0;
	}
}
