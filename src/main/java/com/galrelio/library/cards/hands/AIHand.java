/*
 * Keeps a hand of cards in random order, draws a translucent background strip along one screen
 * edge, and works out where each card should go. setAlign turns align, showDist, maxLength and the
 * icon state into a start corner, a rotation, a unit direction and a usable length. update reads
 * those values to write each card's target position and rotation. showCards, hideCards and
 * showIcon change these inputs and then run setAlign again. An optional countdown bar is built by
 * setupTimeOut, which must run before cancelTimeOut and before resetTimeOut has any visible
 * effect.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

public class AIHand implements IPlayerHand {

	// The alignment of the hand in the screen.
	public int align = 2;
	// The distance of the background rectangle from the side of the screen.
	public float showDist = 0;
	/**
	 * showDist minus one scaled border, recomputed whenever showCards or hideCards changes
	 * showDist.
	 */
	public float cardsShowDist = 0;
	// The maximum length of the background rectangle
	public float maxLength = 0;
	/**
	 * Length left for cards: maxLength minus a border at each end, and minus the icon's scaled
	 * width while the icon is shown. setAlign sets it and update reads it; with maxLength 300 and
	 * cardScale 1 it is 290.
	 */
	public float cardsMaxLength = 0;
	// The maximum number of cards that this hand can hold.
	public int maxCards = 0;
	// The cards in the hand.
	public Deck cards = null;
	
	// The screen width
	public int screenWidth = 480;
	public int screenHeight = 800;

	// The icon representing the current player using the hand.
	public Sprite icon = null;

	/**
	 * True while cards are faced up; areCardsFacedUp returns it.
	 */
	public boolean showCards = false;

	public String name = "";
	public boolean mIsActive = false;
	
	/**
	 * Countdown bar created by setupTimeOut; null until then, and every timeout method except
	 * setupTimeOut depends on it.
	 */
	public Rectangle timeOutBkg = null;
	/**
	 * Seconds left; the timer callback keeps repeating only while this is positive.
	 */
	public float timeOutSeconds = 0.0f;
	public float timeOutMaxSeconds = 0.0f;
	/**
	 * When true, the timer callback leaves the bar colour alone as time runs down.
	 */
	public boolean timeOutFixedColor = false;

	public TimerHandler timeOutTimer;

	/**
	 * Wall-clock millis at which the current countdown started; elapsed time is measured from it.
	 */
	public long timeOutCurrentTime;

	protected Rectangle bkg = null;
	protected boolean iconIsShown = false;
	/**
	 * startX and startY are where card layout begins: the background corner inset by the border
	 * and, when shown, by the icon.
	 */
	public float startX;

	protected float startY;

	public float cardWidth;

	public float cardHeight;
	/**
	 * Unit step the cards are laid along; exactly one of dirX and dirY is nonzero after setAlign.
	 */
	protected int dirX;
	protected int dirY;
	protected int cardsBestNum;
	protected float rotation;
	/**
	 * Border in unscaled units; every use multiplies it by CardSpriteManager.cardScale.
	 */
	public static int BACKGROUND_BORDER = 5;

	/**
	 * Fraction of time left, from 0 to 1, used as the bar's x scale.
	 */
	private float timeOutScale = 0;


	/**
	 * Copies the geometry and derives the inset values. It builds a hidden background and
	 * registers it, then places it with setAlign; icon is still null here, so setAlign skips the
	 * icon.
	 */
	public AIHand(int align, float showDist, float maxLength, int screenWidth,
			int screenHeight, float cardWidth, float cardHeight) {
		this.align = align;
		this.showDist = showDist;
		this.cardsShowDist = showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
		this.maxLength = maxLength;
		this.cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;

		cards = new Deck(11);
		bkg = new Rectangle(0, 0, this.maxLength, this.showDist);
		// Rotating and scaling about the top-left corner lets setAlign place the strip by its
		// position and rotation alone.
		bkg.setRotationCenter(0, 0);
		bkg.setScaleCenter(0, 0);
		bkg.setVisible(false);
		bkg.setColor(0, 0, 0, 0.5f);
		iconIsShown = false;
		CardSpriteManager.addEntity(bkg);
		setAlign(align);
	}
	
	/**
	 * Faces the cards up, resizes the strip to the new depth and darkens it to 0.8 alpha. It then
	 * re-aligns, because every start position depends on showDist.
	 */
	public void showCards(float showDist) {
		// Set whether or not the cards should be faced up.
		showCards = true;
		// Set the showDist.
		this.showDist = showDist;
		this.cardsShowDist = showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
		// Set the height of the background.
		bkg.setHeight(showDist);
		bkg.setColor(0, 0, 0, 0.8f);
		setAlign(align);
	}

	/**
	 * Same as showCards but faces cards down and restores 0.5 alpha.
	 */
	public void hideCards(float showDist) {
		// Set whether or not the cards should be faced up.
		showCards = false;
		this.showDist = showDist;
		this.cardsShowDist = showDist - BACKGROUND_BORDER * CardSpriteManager.cardScale;
		bkg.setHeight(showDist);
		bkg.setColor(0, 0, 0, 0.5f);
		setAlign(align);
	}
	
	@Override
	public void setXOffset(float xOffset) {
		// Not used by this hand.
	}

	@Override
	public void setYOffset(float yOffset) {
		// Not used by this hand.
	}
	
	/**
	 * Stores only showDist: cardsShowDist, the background height and the layout stay as they were
	 * until setAlign or showCards/hideCards runs.
	 */
	public void setShowDist(float showDist) {
		this.showDist = showDist;
	}

	/**
	 * Empties the hand, hides the strip, restores its normal colour and hides the icon; hiding the
	 * icon also re-aligns.
	 */
	@Override
	public void reset() {
		cards.reset();
		showBackground(false, false);
		highlightBackground(false);
		showIcon(false);
	}

	@Override
	public void add(Card card) {
		if (card == null) {
			return;
		}
		// Insert the card at a random position.
		int newCardIndex = (int) (Math.random() * cards.numCards);
		cards.addAt(card, newCardIndex);
	}

	/**
	 * Inserts each non-null card of the given deck at its own random index; the given deck itself
	 * is not emptied.
	 */
	@Override
	public void add(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			if (deck.card != null) {
				int newCardIndex = (int) (Math.random() * cards.numCards);
				cards.addAt(deck.card, newCardIndex);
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
		// This hand never selects cards, so a new empty deck is returned.
		return new Deck();
	}

	@Override
	public int getNumCards() {
		return cards.numCards;
	}

	@Override
	public void remove(Card card) {
		cards.remove(card);
	}

	/**
	 * Walks the given deck and removes each of its cards from this hand.
	 */
	@Override
	public void remove(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			cards.remove(deck.card);
		}
	}

	@Override
	public Deck removeAll() {
		// Clone first, because reset empties cards; the returned deck holds what the hand held.
		Deck newCards = cards.clone();
		reset();
		return newCards;
	}

	@Override
	public Deck removeSelectedCards() {
		return new Deck();
	}

	@Override
	public void allowAll() {
	}

	@Override
	public void allowNone() {
	}

	@Override
	public void allowSuit(int suit) {
	}

	@Override
	public void allowRank(int rank) {
	}

	@Override
	public void allowCards(Deck deck) {
	}

	@Override
	public boolean areCardsFacedUp() {
		return showCards;
	}

	/**
	 * Picks the strip placement by align: 1 runs cards down +y, 3 up -y, 4 along +x at the bottom,
	 * 5 and 6 along +x raised by 0.6 card heights, and any other value along -x from showDist.
	 * Each case places the background and bar, insets the card start by one border, then reserves
	 * icon space.
	 */
	@Override
	public void setAlign(int align) {
		this.align = align;
		// Set the positions of the background rectangle and icon.
		switch (align) {
		case 1:
			// Set the rectangle position.
			startX = showDist;
			// Centres the strip vertically; with screenHeight 800, cardHeight 100 and maxLength
			// 400 it starts at (800-100-400)/2 = 150.
			startY = (screenHeight - cardHeight - maxLength) / 2;
			bkg.setPosition(startX, startY);
			if(timeOutBkg != null) {
				timeOutBkg.setPosition(startX + 1, startY);
			}
			cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
			startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Set where the cards start.
			startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Make room for the icon, if it's shown.
			if (iconIsShown) {
				// The icon sits at the start of the strip and its scaled width equals the strip
				// depth, so cards start past it and lose that much length.
				startY += icon.getWidthScaled();
				cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
			}
			// Set the rotation of the hand and icon.
			rotation = 90.0f;
			dirX = 0;
			dirY = 1;
			break;
		case 3:
			// Set the rectangle position.
			startX = screenWidth - showDist;
			// Mirror of case 1: with the same numbers, 700 - 150 = 550, and cards step upward from
			// there.
			startY = (screenHeight - cardHeight)
					- ((screenHeight - cardHeight - maxLength) / 2);
			bkg.setPosition(startX, startY);
			if(timeOutBkg != null) {
				timeOutBkg.setPosition(startX - 1, startY);
			}
			cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
			startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Set where the cards start.
			startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Make room for the icon, if it's shown.
			if (iconIsShown) {
				startY -= icon.getWidthScaled();
				cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
			}
			// Set the rotation of the hand and icon.
			rotation = -90.0f;
			dirX = 0;
			dirY = -1;
			break;
		case 4:
			startX = (screenWidth - maxLength) / 2;
			startY = screenHeight - showDist;
			bkg.setPosition(startX, startY);
			if(timeOutBkg != null) {
				timeOutBkg.setPosition(startX, startY - 1);
			}
			startX += BACKGROUND_BORDER * CardSpriteManager.cardScale;
			startY += BACKGROUND_BORDER * CardSpriteManager.cardScale;
			rotation = 0f;
			cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
			if (iconIsShown) {
				startX += icon.getWidthScaled();
				cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
			}
			dirX = 1;
			dirY = 0;
			break;
		case 5:
		case 6:
			// Set the rectangle position.
			startX = (screenWidth - maxLength) / 2;
			// Like case 4 but lifted by 0.6 of a card height above showDist.
			startY = screenHeight - showDist - (cardHeight * 0.6f);
			bkg.setPosition(startX, startY);
			if(timeOutBkg != null) {
				timeOutBkg.setPosition(startX, startY - 1);
			}
			startX += AIHand.BACKGROUND_BORDER * CardSpriteManager.cardScale;
			startY += AIHand.BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Set the rotation of the hand and icon.
			rotation = 0f;
			// Make room for the icon, if it's shown.
			cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
			if (iconIsShown) {
				startX += icon.getWidthScaled();
				cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
			}
			dirX = 1;
			dirY = 0;
			break;
		default:
			// Set the rectangle position.
			startX = screenWidth
					- ((screenWidth - maxLength) / 2);
			startY = showDist;
			bkg.setPosition(startX, startY);
			if(timeOutBkg != null) {
				timeOutBkg.setPosition(startX, startY + 1);
			}
			cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale;
			startX -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Set where the cards start.
			startY -= BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Make room for the icon, if it's shown.
			if (iconIsShown) {
				startX -= icon.getWidthScaled();
				cardsMaxLength = maxLength - 2 * BACKGROUND_BORDER * CardSpriteManager.cardScale - icon.getWidthScaled();
			}
			// Set the rotation of the hand and icon.
			rotation = 180.0f;
			dirX = -1;
			dirY = 0;
			break;
		}
		// Rotation is applied after the switch for the strip, icon and bar; the icon takes the
		// strip's position, which is the space reserved above.
		bkg.setRotation(rotation);
		if (icon != null) {
			icon.setRotation(rotation);
			icon.setPosition(bkg);
		}
		if(timeOutBkg != null) {
			timeOutBkg.setRotation(rotation);
		}
	}

	/**
	 * Writes only target fields (toX, toY, toRot); i % numCards equals i because i stays below
	 * numCards.
	 */
	@Override
	public void update() {
		// First, we'll determine how many cards can be shown before the
		// cards overlap each other.
		cardsBestNum = (int) (cardsMaxLength / (cardWidth * 1.025));
		// If there are too many cards, they overlap along the hand.
		float cardPadding;
		int i = 0;
		if (cards.numCards > cardsBestNum) {
			cardPadding = AIHand.BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// Overlap case: the first card starts one padding in and the last ends one padding
			// short. For 8 cards, gap = (290 - 10 - 50) / 7 ≈ 32.9, and card 7 sits at 235 and
			// ends at 285.
			float gap = (cardsMaxLength - 2 * cardPadding - cardWidth)
					/ (cards.numCards - 1);
			cards.startLoop();
			while (cards.next()) {
				cards.card.toX = startX
						+ (dirX * ((i % cards.numCards) * gap + cardPadding));
				cards.card.toY = startY
						+ (dirY * ((i % cards.numCards) * gap + cardPadding));
				cards.card.toRot = rotation;
				i++;
			}
		} else {
			// We can fit them all without overlapping.
			float gap = (cardsMaxLength - (cardWidth * cards.numCards))
					/ (cards.numCards + 1);
			cards.startLoop();
			while (cards.next()) {
				cards.card.toX = startX
						+ (dirX
								* ((i % cards.numCards + 1) * gap + (i
										% cards.numCards * cardWidth)));
				cards.card.toY = startY
						+ (dirY
								* ((i % cards.numCards + 1) * gap + (i
										% cards.numCards * cardWidth)));
				cards.card.toRot = rotation;
				i++;
			}
		}
	}

	@Override
	public IShape getTouchShape() {
		// The background strip doubles as this hand's touch area.
		return bkg;
	}

	@Override
	public ArrayList<IEntity> getExpandedButtons() {
		return null;
	}

	@Override
	public String save() {
		// The hand's save string is exactly its Deck's save output.
		String data = cards.save();
		return data;
	}

	/**
	 * Rebuilds the hand from a comma-separated save string by moving matching cards out of the
	 * supplied deck. Entries of two characters or fewer are skipped, as are entries with no match
	 * in the deck; it returns true in every case.
	 */
	@Override
	public boolean load(String data, Deck deck) {
		reset();
		String[] cards = data.split(",");
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].length() > 2) {
				int rank = SaveGameManager.decodeRank(cards[i]);
				int suit = SaveGameManager.decodeSuit(rank, cards[i]);
				deck.startLoop();
				while (deck.next()) {
					// Only the first card with the decoded rank and suit is moved. The break is
					// needed because the deck was just changed while it was being walked.
					if (deck.card.rank == rank && deck.card.suit == suit) {
						this.add(deck.card);
						deck.remove(deck.card);
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * An empty hand uses showIfEmpty to decide; otherwise show decides.
	 */
	@Override
	public void showBackground(boolean show, boolean showIfEmpty) {
		if (show && cards.numCards == 0) {
			bkg.setVisible(showIfEmpty);
		} else {
			bkg.setVisible(show);
		}
	}

	/**
	 * An empty hand never shows its background here.
	 */
	@Override
	public void showBackground(boolean show) {
		if (show && cards.numCards == 0) {
			bkg.setVisible(false);
		} else {
			bkg.setVisible(show);
		}
	}

	@Override
	public void sort() {
	}

	@Override
	public void sortBy(int mode) {
	}

	@Override
	public void highlightBackground(boolean show) {
		if (show) {
			// Opaque highlight; turning it off sets 0.5 alpha even after showCards chose 0.8.
			bkg.setColor(0.83f, 0.75f, 0.43f, 1.0f);
		} else {
			bkg.setColor(0, 0, 0, 0.5f);
		}
	}

	/**
	 * Does nothing until setIcon has run; otherwise re-aligns, since the icon changes the card
	 * start and length.
	 */
	@Override
	public void showIcon(boolean show) {
		if (icon == null) {
			return;
		}
		icon.setVisible(show);
		// Set whether or not the icon is shown.
		iconIsShown = show;
		// Reset the alignment.
		setAlign(align);
	}

	@Override
	public void showTurnWarning(boolean show) {
	}

	@Override
	public void deselectAll() {
	}

	@Override
	public Sprite getIcon() {
		return icon;
	}

	/**
	 * Scales the icon so its width equals showDist, which is the space setAlign reserves. A
	 * 64-wide icon with showDist 48 gets scale 0.75. The icon stays hidden and unaligned until
	 * showIcon(true).
	 */
	@Override
	public void setIcon(Sprite icon) {
		this.icon = icon;
		icon.setScaleCenter(0, 0);
		this.icon.setRotationCenter(0, 0);
		this.icon.setPosition(bkg);
		this.icon.setRotation(rotation);
		this.icon.setVisible(false);
		this.icon.setScale(showDist / this.icon.getWidth());
		CardSpriteManager.addEntity(this.icon);
	}

	@Override
	public IEntity getTurnWarning() {
		return null;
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
	public void setActive(boolean isActive) {
		this.mIsActive = isActive;
	}
	
	@Override
	public TimerHandler setupTimeOut() {
		if(timeOutBkg == null){
			timeOutBkg = new Rectangle(0, 0, maxLength, 5*CardSpriteManager.cardScale);
			timeOutBkg.setColor(1, 0.847f, 0, 1);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);
			// Zero seconds makes the callback take its hiding branch until resetTimeOut starts a
			// countdown.
			timeOutSeconds = 0;
			
			CardSpriteManager.addEntity(timeOutBkg);
			
			timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if (timeOutSeconds > 0) {
						// Long division by 1000 drops fractions, so the bar shrinks in
						// whole-second steps: with 10 seconds total and 2500 ms elapsed, 10 - 2 =
						// 8 seconds left and the scale is 0.8.
						timeOutSeconds = timeOutMaxSeconds
								- ((System.currentTimeMillis() - timeOutCurrentTime) / 1000);
						timeOutSeconds = timeOutSeconds < 0 ? 0
								: timeOutSeconds;
						timeOutScale = timeOutSeconds/timeOutMaxSeconds;
						if(!timeOutFixedColor) {
							// Unless the colour is fixed, the bar turns yellow below half of the
							// time left and red below a quarter.
							if(timeOutScale < 0.25f) {
								setTimeOutColor(3);
							} else if(timeOutScale < 0.5f) {
								setTimeOutColor(2);
							}
						}
						
						timeOutBkg.setScaleX(timeOutScale);

						// Re-arms the one-shot timer so it fires again in 0.1 seconds; once time
						// reaches 0 the bar is hidden and the timer is no longer reset.
						timeOutTimer.reset();
					} else {
						timeOutBkg.setVisible(false);
					}
				}
			});
		}
		
		return timeOutTimer;
	}
	
	@Override
	public void resetTimeOut(float totalTime) {
		// Before setupTimeOut() there is no bar: setTop, the scale and setTimeOutColor then do
		// nothing.
		CardSpriteManager.setTop(this.timeOutBkg);
		this.timeOutMaxSeconds = totalTime;
		this.timeOutSeconds = this.timeOutMaxSeconds;
		if(this.timeOutBkg != null)
			this.timeOutBkg.setScaleX(1);
		this.timeOutFixedColor = false;
		this.setTimeOutColor(1);
		this.timeOutCurrentTime = System.currentTimeMillis();
		if(this.timeOutBkg != null)
		{
			this.timeOutBkg.setVisible(true);
			this.timeOutTimer.setTimerCallbackTriggered(true);
			this.timeOutTimer.reset();
		}
	}
	
	@Override
	public void resetTimeOut(float totalTime, int color) {
		CardSpriteManager.setTop(this.timeOutBkg);
		this.timeOutMaxSeconds = totalTime;
		this.timeOutSeconds = this.timeOutMaxSeconds;
		if(this.timeOutBkg != null)
			this.timeOutBkg.setScaleX(1);
		this.timeOutFixedColor = true;
		this.setTimeOutColor(color);
		this.timeOutCurrentTime = System.currentTimeMillis();
		if(this.timeOutBkg != null)
		{
			this.timeOutBkg.setVisible(true);
			this.timeOutTimer.setTimerCallbackTriggered(true);
			this.timeOutTimer.reset();
		}
	}
	
	/**
	 * Unknown codes leave the colour unchanged.
	 */
	public void setTimeOutColor(int color) {
		if(this.timeOutBkg == null)
			return;
		switch(color) {
		case 4:
			timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f); // Blue
			break;
		case 1:
			timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f); // Green
			break;
		case 2:
			timeOutBkg.setColor(1, 0.847f, 0); // Yellow
			break;
		case 3:
			timeOutBkg.setColor(0.9922f, 0.0f, 0.0f); // Red
			break;
		default:
			break;
		}
	}
	
	@Override
	public void cancelTimeOut() {
		timeOutBkg.setVisible(false);
		timeOutSeconds = 0;
		timeOutTimer.setTimerCallbackTriggered(false);
	}

	@Override
	public IEntity getTimeOut() {
		return timeOutBkg;
	}
}
