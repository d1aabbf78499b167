/*
 * Declares the contract for a player's hand of cards. It covers adding and removing single cards
 * or whole decks, selection and the filters deciding which cards may be picked, sorting and
 * alignment, and the name, icon, background and turn-warning display. It also covers a timeout
 * timer and saving the hand to a String and loading it back. The constants give int codes for the
 * int parameters of those methods.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;

public interface IPlayerHand {

	/**
	 * Sort codes run from 0 to 10. The other groups start at 1, so codes in different groups share
	 * values and an int alone does not say which group it came from.
	 */
	public static final int SORT_NONE = 0;
	public static final int SORT_BY_RANK_ASC = 1;
	public static final int SORT_BY_RANK_DEC = 2;
	public static final int SORT_BY_POINTS_ASC = 3;
	public static final int SORT_BY_POINTS_DEC = 4;
	public static final int SORT_BY_VALUE_ASC = 5;
	public static final int SORT_BY_VALUE_DEC = 6;
	public static final int SORT_BY_POINTS_SUIT_ASC = 7;
	public static final int SORT_BY_POINTS_SUIT_DEC = 8;
	public static final int SORT_BY_VALUE_SUIT_ASC = 9;
	public static final int SORT_BY_VALUE_SUIT_DEC = 10;
	
	/**
	 * Alignment codes run from 1 to 8: four sides, then four corners in the order bottom-left,
	 * bottom-right, top-left, top-right.
	 */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_TOP = 2;
	public static final int ALIGN_RIGHT = 3;
	public static final int ALIGN_BOTTOM = 4;
	public static final int ALIGN_BOTTOM_LEFT = 5;
	public static final int ALIGN_BOTTOM_RIGHT = 6;
	public static final int ALIGN_TOP_LEFT = 7;
	public static final int ALIGN_TOP_RIGHT = 8;
	
	/**
	 * Four colour codes, 1 to 4, numbered like the alignment and type groups.
	 */
	public static final int TIMEOUT_COLOR_GREEN = 1;
	public static final int TIMEOUT_COLOR_YELLOW = 2;
	public static final int TIMEOUT_COLOR_RED = 3;
	public static final int TIMEOUT_COLOR_BLUE = 4;
	
	/**
	 * Two player kinds, AI and human, as codes 1 and 2.
	 */
	public static final int TYPE_AI = 1;
	public static final int TYPE_HUMAN = 2;
	
	public void add(Card card);
	public void remove(Card card);

	public void add (Deck deck);
	
	public void remove (Deck deck);
	
	public Deck removeSelectedCards();

	public Deck removeAll();
	
	public Card get (int index);

	public Deck getCards();

	public void sort();
	
	public void sortBy(int sortType);
	
	public void setAlign(int align);
	
	public void showTurnWarning(boolean show);
	
	public void allowCards(Deck cards);

	public void deselectAll();
	
	public void allowAll();
	
	public void allowNone();

	public void allowRank(int rank);
	
	public void allowSuit(int suit);
	
	public void setName(String name);
	
	public String getName();
	
	public void setIcon(Sprite icon);
	
	public Sprite getIcon();
	
	public void update();
	
	public void reset();

	public boolean isActive();
	
	public void setActive(boolean active);
	
	public IShape getTouchShape();
	
	public ArrayList<IEntity> getExpandedButtons();
	
	public IEntity getTurnWarning();

	public Deck getSelectedCards();
	
	public int getNumCards();

	public void setYOffset(float yOffset);
	
	public void setXOffset(float xOffset);
	
	public IEntity getTimeOut();
	
	public void highlightBackground(boolean highlight);
	
	public boolean areCardsFacedUp();
	
	public void showBackground(boolean showBackground);
	
	public void showBackground(boolean show, boolean animate);
	
	public void showIcon(boolean show);
	
	/**
	 * Returns the hand's state as a String; load takes such a String plus a Deck and reports
	 * success as a boolean.
	 */
	public String save();
	
	public boolean load(String dataToLoad, Deck deck);
	
	/**
	 * Returns an engine TimerHandler; resetTimeOut restarts it with a duration in float seconds,
	 * optionally with one of the colour codes above.
	 */
	public TimerHandler setupTimeOut();
	
	public void resetTimeOut(float duration);
	
	public void resetTimeOut(float duration, int color);
	
	public void cancelTimeOut();

}
