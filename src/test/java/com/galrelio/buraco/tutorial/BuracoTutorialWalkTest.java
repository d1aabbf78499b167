package com.galrelio.buraco.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.lormeren.ui.button.ButtonSprite;

import java.lang.reflect.Field;
import java.time.Duration;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.StandIns;

/**
 * The tutorial walked as a player walks it, from the welcome balloon to "play now": draw, meld,
 * discard and sort, each step opened by the one before.
 */
@RunWith(RobolectricTestRunner.class)
public class BuracoTutorialWalkTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	/**
	 * Advances the main looper's clock, running everything posted within that time.
	 */
	private static void tick(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Reads a field declared on the runtime class itself, private ones included. Fields inherited
	 * from a superclass are not found.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * The game's drawing surface, found depth-first under the window; null if absent.
	 */
	private static RenderSurfaceView surface(View view) {
		if (view instanceof RenderSurfaceView) {
			return (RenderSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RenderSurfaceView found = surface(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap at scene point (x, y); the surface shares the screen with the tutorial's header. */
	private static void tap(BuracoTutorialActivity tutorial, float x, float y) throws Exception {
		RenderSurfaceView view = surface(tutorial.getWindow().getDecorView());
		// Scene points are scaled to surface pixels, because the header leaves the surface smaller
		// than the camera. For example, a camera 800 wide on a 400-pixel surface maps x 100 to 50.
		x = x * view.getWidth() / (int) field(tutorial, "CAMERA_WIDTH");
		y = y * view.getHeight() / (int) field(tutorial, "CAMERA_HEIGHT");
		long time = SystemClock.uptimeMillis();
		// Down and up come 50 ms apart at the same point, then 3 seconds pass so the step's
		// animations and balloon finish.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		tick(50);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		tick(3000);
	}

	private static void tapMiddle(BuracoTutorialActivity tutorial, RectangularShape shape) throws Exception {
		// The centre is taken from the scaled size, so scaled buttons are still hit in the middle.
		tap(tutorial, shape.getX() + shape.getWidthScaled() / 2, shape.getY() + shape.getHeightScaled() / 2);
	}

	/** Taps the button of the balloon on show ("continue", at the end "play now"). */
	private static void tapBalloon(BuracoTutorialActivity tutorial) throws Exception {
		ButtonSprite button = (ButtonSprite) field(tutorial, "baloonButton");
		assertNotNull(button);
		tapMiddle(tutorial, button);
	}

	private static void tapCard(BuracoTutorialActivity tutorial, Card card) throws Exception {
		IEntity sprite = CardSpriteManager.get(card);
		// This taps a point just inside the card's top-left corner.
		tap(tutorial, sprite.getX() + 5, sprite.getY() + 20);
	}

	@Test
	public void walksFromTheWelcomeToPlayNow() throws Exception {
		ShadowChoreographer.setPaused(true);
		BuracoTutorialActivity tutorial = Robolectric.buildActivity(BuracoTutorialActivity.class).setup().get();
		tick(3000);

		// welcome, then the deal; stock, discard pile, pots and how to draw are explained
		for (int i = 0; i < 5; i++) {
			tapBalloon(tutorial);
		}
		Deck hand = ((IPlayerHand[]) field(tutorial, "players"))[0].getCards();
		// The hand size is read before the draw, and every later count is checked against it.
		int dealt = hand.numCards;
		tap(tutorial, BuracoTutorialActivity.STOCK_X + 10, BuracoTutorialActivity.STOCK_Y + 10);
		assertEquals(dealt + 1, hand.numCards);

		// the meld: the cards it enables, then the meld area
		tapBalloon(tutorial);
		// This is a copy, so the loop goes over the cards as they were enabled even if the field
		// changes as cards are picked.
		Deck meld = ((Deck) field(tutorial, "enabledPlayerCards")).clone();
		for (int i = 0; i < meld.numCards; i++) {
			tapCard(tutorial, meld.get(i));
		}
		tap(tutorial, BuracoTutorialActivity.PLAYER_MELDS_AREA_X + 20, BuracoTutorialActivity.PLAYER_MELDS_AREA_Y + 20);
		MeldsOnTable melds = (MeldsOnTable) field(tutorial, "playerMelds");
		assertEquals(1, melds.melds.size());
		assertEquals(meld.numCards, melds.melds.get(0).meld.numCards);
		// The hand gained the drawn card and lost the melded ones. For example, 11 dealt, 1 drawn
		// and 3 melded leaves 9.
		assertEquals(dealt + 1 - meld.numCards, hand.numCards);

		// the discard: the rival's area, then the card it enables onto the pile
		for (int i = 0; i < 3; i++) {
			tapBalloon(tutorial);
		}
		tapCard(tutorial, ((Deck) field(tutorial, "enabledDiscardCard")).getTop());
		MeldSprite pile = (MeldSprite) field(tutorial, "discardPile");
		int piled = pile.meld.numCards;
		tap(tutorial, BuracoTutorialActivity.DISCARD_X + 10, BuracoTutorialActivity.DISCARD_Y + 10);
		assertEquals(piled + 1, pile.meld.numCards);
		// After one more card goes to the pile, the drawn card is spent: 11 dealt and 3 melded
		// leaves 8.
		assertEquals(dealt - meld.numCards, hand.numCards);

		// sorting: "continue" shows only after the hand was sorted
		tapBalloon(tutorial);
		// The same button object is read before and after sorting. Sorting enables it rather than
		// replacing it.
		ButtonSprite hidden = (ButtonSprite) field(tutorial, "baloonButton");
		assertFalse(hidden.isEnabled);
		tapMiddle(tutorial, (ButtonSprite) field(tutorial, "orderCardsButton"));
		assertTrue(hidden.isEnabled);
		tapBalloon(tutorial);

		// the end: "play now" closes the tutorial
		assertFalse(tutorial.isFinishing());
		tapBalloon(tutorial);
		assertTrue(tutorial.isFinishing());
	}
}
