package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.endgame.EndGameActivity;
import com.galrelio.buraco.endgame.EndGameRewardActivity;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.endgame.model.EndRoundScoreItem;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.tutorial.BuracoFeatureToggle;
import com.galrelio.buraco.tutorial.BuracoTutorialActivity;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.singleplayer.SPNewGameActivity;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.ui.button.ButtonSprite;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * A single-player match as a player plays it: the new-game screen, the deal, the turns on the
 * AndEngine stand-in (touches through the RenderSurfaceView, ticks by Robolectric's clock), undo,
 * sorting and the closed pile, the bots at each level, the pots, the end of the round with its
 * scores, the end screens, the save, the options and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@Before
	public void setUp() {
		// Frames run only as tick() moves the looper clock, so scene animations advance only with
		// the test's ticks.
		ShadowChoreographer.setPaused(true);
		// power-save mode: the menus skip their animations and run what follows them at once
		shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
		// Static menu locks outlive a test; cleared so the first click of each test is not
		// dropped.
		BaseMenuActivity.isRequestedNewWindow = false;
		ViewAnimator.isAnimationPlaying = false;
	}

	private static void tick(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int count(String saved) {
		// Saved piles are lists of cards each ending in a comma. split drops the trailing empty
		// piece, so a two-card pile counts 2; null and empty count 0.
		return saved == null || saved.isEmpty() ? 0 : saved.split(",").length;
	}

	private static SavedGame saved() {
		return (SavedGame) SaveGameManager.getSavedGame(RuntimeEnvironment.getApplication());
	}

	private static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the runtime class itself are found; a field of a superclass
		// throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Ticks the clock until the condition holds: bots and the menus' locks run on real threads. */
	private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall time because the work waited on runs on real threads that looper
		// time does not drive.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited 30 s for " + what, System.currentTimeMillis() < deadline);
			// Each round runs 250 ms of posted main-thread work, then sleeps 20 ms of real time
			// for the other threads.
			tick(250);
			Thread.sleep(20);
		}
	}

	/** A menu button's click, once the lock of the click before (let go by a timer thread) is free. */
	private static void press(View button) throws InterruptedException {
		// A click made while the previous click's lock is still held would be ignored.
		waitUntil("the menus' lock", () -> !BaseMenuActivity.isRequestedNewWindow);
		button.performClick();
		tick(2000);
	}

	/** Chooses open Buraco and two players on the new-game screen; returns the screen. */
	private static SPNewGameActivity chooseOpenBuracoForTwo() throws InterruptedException {
		SPNewGameActivity screen = Robolectric.buildActivity(SPNewGameActivity.class).setup().get();
		// Lets the screen's entry settle before its first click.
		tick(1000);
		press(screen.findViewById(R.id.buttonOpenBuraco));
		press(screen.findViewById(R.id.buttonTwoPlayers));
		return screen;
	}

	/** A new open-Buraco game for two, started from the new-game screen and dealt. */
	private static BuracoActivity newGame() throws InterruptedException {
		// Tutorial and coach mark marked as seen so the game starts at once; the tutorial test
		// leaves the tutorial unmarked.
		BuracoFeatureToggle.registerTutorialShown(RuntimeEnvironment.getApplication());
		BuracoFeatureToggle.registerCouchMarkShown(RuntimeEnvironment.getApplication(), RewardItem.MatchType.SINGLE_PLAYER);
		SPNewGameActivity screen = chooseOpenBuracoForTwo();
		Intent game = nextStarted(screen);
		assertEquals(BuracoActivity.class.getName(), game.getComponent().getClassName());
		return startGame(game);
	}

	private static BuracoActivity startGame(Intent intent) {
		BuracoActivity game = Robolectric.buildActivity(BuracoActivity.class, intent).setup().get();
		// Three seconds for the deal to play out; the save read right after must already hold the
		// dealt game.
		tick(3000);
		return game;
	}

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

	/** A tap at scene point (x, y); the camera is the display, as is the surface. */
	private static void tap(Activity game, float x, float y) {
		// Touches go straight to the surface, with scene coordinates used as view coordinates.
		RenderSurfaceView view = surface(game.getWindow().getDecorView());
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart make a tap; the 1.5 s after it let the card moves it starts end.
		tick(50);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		tick(1500);
	}

	private static void tapStock(Activity game) {
		tap(game, BuracoActivity.STOCK_X + 10, BuracoActivity.STOCK_Y + 10);
	}

	private static void tapDiscardPile(Activity game) {
		tap(game, BuracoActivity.DISCARD_X + 10, BuracoActivity.DISCARD_Y + 10);
	}

	private static void tapCard(Activity game, Card card) {
		IEntity sprite = CardSpriteManager.get(card);
		tap(game, sprite.getX() + 5, sprite.getY() + 20);
	}

	/** The next activity started by the given one, passing over the ad banners it opens. */
	private static Intent nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes each intent it returns, so looping drains the banner
		// screens and leaves the next real screen.
		while (next != null && next.getComponent().getClassName().equals(BannerActivity.class.getName())) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** Ticks until seat 0 has the turn again; the bots think on their own threads. */
	private static void waitForTheTurn(BuracoActivity game) throws Exception {
		// Seat 0 with mustBuy set means the bot has ended its turn and the player's turn begins
		// with a draw.
		waitUntil("the bot's turn to end", () -> saved() != null && saved().turn == 0 && saved().mustBuy);
	}

	private static Deck hand(BuracoActivity game, int seat) throws Exception {
		// In a two-player game seats 0 and 2 hold hands; 1 and 3 stay empty.
		return ((IPlayerHand[]) field(game, "players"))[seat].getCards();
	}

	@Test
	public void newGameOffersTheTutorialFirstThenPaysTheFeeAndDeals() throws Exception {
		BuracoFeatureToggle.registerCouchMarkShown(RuntimeEnvironment.getApplication(), RewardItem.MatchType.SINGLE_PLAYER);
		SPNewGameActivity screen = chooseOpenBuracoForTwo();
		// Coins are read before the game starts so the fee can be checked after it.
		int coins = WalletManager.instance().getValue(WalletType.COIN);
		int fee = Monetization.getInstance(RuntimeEnvironment.getApplication()).getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER);
		assertTrue(fee > 0 && coins >= fee);

		// the first match offers the tutorial; its end brings the match on
		Intent tutorial = nextStarted(screen);
		assertEquals(BuracoTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		shadowOf(screen).receiveResult(tutorial, Activity.RESULT_CANCELED, null);
		tick(5000);
		Intent game = nextStarted(screen);
		assertEquals(BuracoActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(coins - fee, WalletManager.instance().getValue(WalletType.COIN));

		startGame(game);
		SavedGame dealt = saved();
		assertEquals(11, count(dealt.playersCards[0]));
		assertEquals(11, count(dealt.playersCards[2]));
		assertEquals(0, count(dealt.playersCards[1]) + count(dealt.playersCards[3]));
		assertEquals(11, count(dealt.potTop));
		assertEquals(11, count(dealt.potBottom));
		assertEquals(1, count(dealt.discardPile));
		// 108 cards less two hands and two pots of 11 and the one card face up: 108 - 44 - 1 = 63
		// in the stock.
		assertEquals(108 - 4 * 11 - 1, count(dealt.stock));
		assertEquals(0, dealt.turn);
		assertTrue(dealt.mustBuy);
		assertTrue(StandIns.adjustTracked(screen.getString(R.string.adjusttracker_match_start)));
	}

	@Test
	public void takingTheOpenDiscardPileTakesAllOfIt() throws Exception {
		BuracoActivity game = newGame();
		tapDiscardPile(game);
		// The 11 dealt cards plus the single card of the pile: 12.
		assertEquals(12, hand(game, 0).numCards);
		assertEquals(0, ((MeldSprite) field(game, "discardPile")).meld.numCards);
		// the pile is taken: the stock can no longer be drawn from
		tapStock(game);
		assertEquals(12, hand(game, 0).numCards);
	}

	@Test
	public void playerDrawsOnceDiscardsAndTheBotPlaysItsTurn() throws Exception {
		BuracoActivity game = newGame();
		int stock = count(saved().stock);
		tapStock(game);
		// The second tap draws nothing: one draw per turn, so the hand stays at 12 and the stock
		// loses 1.
		tapStock(game);
		SavedGame drawn = saved();
		assertEquals(12, count(drawn.playersCards[0]));
		assertEquals(stock - 1, count(drawn.stock));
		assertFalse(drawn.mustBuy);

		Card card = hand(game, 0).get(0);
		tapCard(game, card);
		tapDiscardPile(game);
		tick(1000);
		SavedGame botsTurn = saved();
		assertEquals(11, count(botsTurn.playersCards[0]));
		assertEquals(2, count(botsTurn.discardPile));
		// The turn passes to seat 2, the bot.
		assertEquals(2, botsTurn.turn);

		// the bot draws, plays and discards, and the turn comes back
		waitForTheTurn(game);
		SavedGame back = saved();
		assertEquals(0, back.turn);
		assertTrue(back.mustBuy);
		assertEquals(11, count(back.playersCards[0]));
		// The bot drew from the stock or took from or added to the pile, so at least one of the
		// two changed.
		assertTrue(count(back.stock) < stock - 1 || count(back.discardPile) != 2);
	}

	/**
	 * Saves a finished round over a dealt game: the player went out with a clean and a dirty
	 * canasta; the rival holds two cards and a small meld and took no pot. Resumes it as the main
	 * screen's "continue" does and returns the game.
	 */
	private static BuracoActivity resumeFinishedRound() throws InterruptedException {
		BuracoActivity first = newGame();
		SavedGame save = saved();
		first.finish();
		// Two seven-card melds: the clean and the dirty canasta described above.
		save.playerMelds = new String[] {"3C(0),4C(0),5C(0),6C(0),7C(0),8C(0),9C(0),", "5E(0),6E(0),7E(0),2O(0),9E(0),TE(0),JE(0),"};
		save.rivalMelds = new String[] {"8O(0),9O(0),TO(0),"};
		// Seat 0's empty hand is its going out; seat 2 keeps two cards.
		save.playersCards = new String[] {"", "", "KE(1),QE(1),", ""};
		save.discardPile = "4P(0),";
		// the rest of the cards stay in the stock
		save.potTop = "";
		save.potBottom = "";
		save.stock = "";
		save.playerGotPot = 0;
		save.rivalGotPot = -1;
		save.playerWentOut = true;
		save.rivalWentOut = false;
		// A save marked finished makes the resumed game go straight to scoring.
		save.hasRoundFinished = true;
		SaveGameManager.saveGame(RuntimeEnvironment.getApplication(), save);

		// Must be set before startGame builds the activity.
		BuracoGameManager.gameMode = 1;
		BuracoActivity game = startGame(new Intent(RuntimeEnvironment.getApplication(), BuracoActivity.class));
		tick(3000);
		return game;
	}

	@Test
	public void resumedFinishedRoundIsScoredOnceAndEndsOnTheRewardScreen() throws Exception {
		BuracoActivity game = resumeFinishedRound();
		Intent end = nextStarted(game);
		assertEquals(EndGameRewardActivity.class.getName(), end.getComponent().getClassName());
		EndRoundObject result = new EndRoundObject(end.getStringExtra(EndRoundObject.class.getSimpleName()));
		// Rows are matched by their localized labels, so the tally does not depend on row order.
		int clean = 0, dirty = 0, melded = 0, out = 0, hand = 0, pot = 0, rivalHand = 0, rivalMelded = 0, rivalPot = 0;
		for (EndRoundScoreItem item : result.getScoreItems()) {
			String label = item.getPointsLabel();
			if (label.equals(game.getString(R.string.canastras_limpas))) clean = item.getPlayerPoints();
			if (label.equals(game.getString(R.string.canastras_sujas))) dirty = item.getPlayerPoints();
			if (label.equals(game.getString(R.string.table))) { melded = item.getPlayerPoints(); rivalMelded = item.getRivalPoints(); }
			if (label.equals(game.getString(R.string.batida))) out = item.getPlayerPoints();
			if (label.equals(game.getString(R.string.hand_cards))) { hand = item.getPlayerPoints(); rivalHand = item.getRivalPoints(); }
			if (label.equals(game.getString(R.string.dead))) { pot = item.getPlayerPoints(); rivalPot = item.getRivalPoints(); }
		}
		assertEquals(200, clean);
		assertEquals(100, dirty);
		assertEquals(45 + 55, melded);
		assertEquals(100, out);
		assertEquals(0, hand);
		assertEquals(0, pot);
		assertEquals(30, rivalMelded);
		assertEquals(-20, rivalHand);
		// The rival's rows sum to 30 - 20 - 100 = -90.
		assertEquals(-100, rivalPot);
		// 200 + 100 + (45 + 55) + 100 + 0 + 0 = 500.
		assertEquals(500, result.getPlayerPoints());
		// a round never scores below zero
		assertEquals(0, result.getRivalPoints());
		// the round is added to the game's totals once
		assertEquals(500, field(game, "pointsPlayerGame"));
		// The scored round clears the save, so a later continue cannot score it again.
		assertFalse(SaveGameManager.hasSavedGame(RuntimeEnvironment.getApplication()));
		assertTrue(game.isFinishing());
	}

	@Test
	public void backKeyOpensTheSurrenderDialogAndKeepsTheGame() throws Exception {
		BuracoActivity game = newGame();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		tick(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void endScreensGiveTheRewardThenPlayAgainPaysTheFee() throws Exception {
		BuracoActivity game = resumeFinishedRound();
		Intent end = nextStarted(game);
		// Coins read before the reward screen, so the check below sees its payout.
		int coins = WalletManager.instance().getValue(WalletType.COIN);
		EndGameRewardActivity reward = Robolectric.buildActivity(EndGameRewardActivity.class, end).setup().get();
		tick(5000);
		// Declining the offer still pays the plain reward.
		press(reward.findViewById(R.id.buttonNotNow));
		// A long idle so the reward screen's delayed steps have all run before the wallet is
		// checked.
		tick(10000);
		assertTrue(WalletManager.instance().getValue(WalletType.COIN) > coins);
		Intent scores = nextStarted(reward);
		assertEquals(EndGameActivity.class.getName(), scores.getComponent().getClassName());

		// Reread after the reward so the next check sees the fee alone.
		coins = WalletManager.instance().getValue(WalletType.COIN);
		EndGameActivity board = Robolectric.buildActivity(EndGameActivity.class, scores).setup().get();
		tick(3000);
		press(board.findViewById(R.id.playAgainButton));
		tick(5000);
		Intent again = nextStarted(board);
		assertEquals(BuracoActivity.class.getName(), again.getComponent().getClassName());
		int fee = Monetization.getInstance(RuntimeEnvironment.getApplication()).getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER);
		assertEquals(coins - fee, WalletManager.instance().getValue(WalletType.COIN));
	}

	private static View withText(View view, String text) {
		// The first TextView in depth-first order whose text equals the given text; null if none.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(View view) {
		// Climbs from the label to the first ancestor with a click listener, since the text itself
		// may not take clicks.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		tick(1000);
	}

	@Test
	public void optionsSetTheSpeedAndSurrenderLeavesASaveThatResumes() throws Exception {
		BuracoActivity game = newGame();
		// Draws first, so the save left by surrendering holds a turn already drawn.
		tapStock(game);
		game.findViewById(R.id.dialog_opt_fast).performClick();
		assertEquals(AnimationSpeed.CARD_MOVE[AnimationSpeed.FAST], AnimationSpeed.cardMove, 0f);
		// Set back to normal: AnimationSpeed is static and would carry the fast speed into later
		// tests.
		game.findViewById(R.id.dialog_opt_normal).performClick();

		click(game.findViewById(R.id.textViewButtonSurrender));
		Dialog surrender = ShadowDialog.getLatestDialog();
		assertTrue(surrender.isShowing());
		click(withText(surrender.getWindow().getDecorView(), game.getString(R.string.leave)));
		assertTrue(game.isFinishing());
		assertEquals(MainScreenActivity.class.getName(), nextStarted(game).getComponent().getClassName());

		// the main screen's "continue" resumes the saved turn: the card is drawn already
		BuracoGameManager.gameMode = 1;
		BuracoActivity resumed = startGame(new Intent(RuntimeEnvironment.getApplication(), BuracoActivity.class));
		// The draw survived the save: still 12, and the stock tap that follows gives nothing.
		assertEquals(12, hand(resumed, 0).numCards);
		tapStock(resumed);
		assertEquals(12, hand(resumed, 0).numCards);
	}

	private static Card card(BuracoActivity game, String saved) throws Exception {
		int rank = SaveGameManager.decodeRank(saved);
		// The suit is decoded from the same text, with the rank already read.
		int suit = SaveGameManager.decodeSuit(rank, saved);
		Deck hand = hand(game, 0);
		for (int i = 0; i < hand.numCards; i++) {
			if (hand.get(i).rank == rank && hand.get(i).suit == suit) {
				return hand.get(i);
			}
		}
		throw new AssertionError(saved + " not in hand");
	}

	private static void tapMeldArea(Activity game) {
		tap(game, BuracoActivity.PLAYER_MELDS_AREA_X + 20, BuracoActivity.PLAYER_MELDS_AREA_Y + 20);
	}

	private static String swap(String pile, List<String> wanted, List<String> spare) {
		StringBuilder out = new StringBuilder();
		for (String card : pile.split(",")) {
			if (!card.isEmpty()) {
				// Each wanted card met here gives way to the next spare, so every card is saved
				// exactly once; running out of spares throws.
				out.append(wanted.contains(card) ? spare.remove(0) : card).append(',');
			}
		}
		return out.toString();
	}

	/**
	 * The save of a game just dealt, with the given hand for the player, the given discard pile
	 * and, unless null, the given top pot; those cards leave the other piles for the ones they
	 * gave up (the game loads each saved card once, pile by pile).
	 */
	private static SavedGame dealt(String hand, String discard, String pot) throws InterruptedException {
		BuracoActivity first = newGame();
		SavedGame save = saved();
		first.finish();
		// Wanted: every card the test places. Spare: the cards those places held, less any placed
		// again.
		List<String> wanted = Arrays.asList((hand + discard + (pot == null ? "" : pot)).split(","));
		List<String> spare = new ArrayList<>(Arrays.asList((save.playersCards[0] + save.discardPile + (pot == null ? "" : save.potTop)).split(",")));
		spare.removeAll(wanted);
		save.playersCards[2] = swap(save.playersCards[2], wanted, spare);
		// A given pot replaces the top pot whole; with null the top pot is swapped like the other
		// piles and gives no spares.
		save.potTop = pot == null ? swap(save.potTop, wanted, spare) : pot;
		save.potBottom = swap(save.potBottom, wanted, spare);
		save.stock = swap(save.stock, wanted, spare);
		save.playersCards[0] = hand;
		save.discardPile = discard;
		return save;
	}

	/** Resumes the given save as the main screen's "continue" does. */
	private static BuracoActivity resume(SavedGame save) {
		SaveGameManager.saveGame(RuntimeEnvironment.getApplication(), save);
		BuracoGameManager.gameMode = 1;
		return startGame(new Intent(RuntimeEnvironment.getApplication(), BuracoActivity.class));
	}

	@Test
	public void aMeldFollowsTheRulesAndEmptyingTheHandTakesThePot() throws Exception {
		// the pot's dialog waits on the move of the hand's last card; when that card is the pot's
		// face-down back card (its first), the turn's end moves the hand again before that card's
		// flip and move end, and no dialog shows: here the pot's last card after sorting is KO
		SavedGame save = dealt("3C(0),4C(0),5C(0),6C(0),KE(0),", "QP(1),", "3O(1),4O(1),5O(1),6O(1),7O(1),8O(1),9O(1),TO(1),JO(1),QO(1),KO(1),");
		// Drawn already, so the turn starts at melding.
		save.mustBuy = false;
		BuracoActivity game = resume(save);
		MeldsOnTable melds = (MeldsOnTable) field(game, "playerMelds");

		// Three cards that make no valid meld: nothing is placed and the invalid-cards hint shows.
		for (String refused : new String[] {"KE(0),", "6C(0),", "3C(0),"}) {
			tapCard(game, card(game, refused));
		}
		tapMeldArea(game);
		assertEquals(0, melds.melds.size());
		assertEquals(game.getString(R.string.hint_invalid_cards), ShadowToast.getTextOfLatestToast());

		// unselect the king; the four clubs make a sequence
		tapCard(game, card(game, "KE(0),"));
		tapCard(game, card(game, "4C(0),"));
		tapCard(game, card(game, "5C(0),"));
		tapMeldArea(game);
		assertEquals(1, melds.melds.size());
		assertEquals(4, melds.melds.get(0).meld.numCards);
		assertEquals(1, hand(game, 0).numCards);

		// discarding the last card takes the first pot into the hand
		tapCard(game, card(game, "KE(0),"));
		tapDiscardPile(game);
		// One card discarded, 11 taken from the pot: a hand of 11, and the two pots keep 11
		// between them.
		assertEquals(11, hand(game, 0).numCards);
		assertEquals(11, ((Deck) field(game, "potTop")).numCards + ((Deck) field(game, "potBottom")).numCards);
		waitUntil("the pot's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** A tap on a button sprite of the scene. */
	private static void tapButton(Activity game, ButtonSprite button) {
		// Taps the centre of the sprite as scaled.
		tap(game, button.getX() + button.getWidthScaled() / 2, button.getY() + button.getHeightScaled() / 2);
	}

	@Test
	public void undoTakesTheMeldBackAndTheHandSortsAndExpands() throws Exception {
		SavedGame save = dealt("9O(0),KE(0),3C(0),4C(0),5C(0),", "QP(1),", null);
		save.mustBuy = false;
		BuracoActivity game = resume(save);
		MeldsOnTable melds = (MeldsOnTable) field(game, "playerMelds");
		for (String meld : new String[] {"3C(0),", "4C(0),", "5C(0),"}) {
			tapCard(game, card(game, meld));
		}
		tapMeldArea(game);
		assertEquals(1, melds.melds.size());
		assertEquals(2, hand(game, 0).numCards);

		// Undo puts the three cards back: no melds, five cards in hand.
		tapButton(game, (ButtonSprite) field(game, "undoButton"));
		assertEquals(0, melds.melds.size());
		assertEquals(5, hand(game, 0).numCards);

		// the sort button toggles the hand between by rank and by suit
		tapButton(game, (ButtonSprite) field(game, "orderCardsButton"));
		Deck hand = hand(game, 0);
		for (int i = 1; i < hand.numCards; i++) {
			assertTrue(hand.get(i - 1).rank <= hand.get(i).rank);
		}
		tapButton(game, (ButtonSprite) field(game, "orderCardsButton"));
		for (int i = 1; i < hand.numCards; i++) {
			assertTrue(hand.get(i - 1).suit <= hand.get(i).suit);
		}

		HandReleaseMultipleExpand human = (HandReleaseMultipleExpand) field(game, "humanPlayerHand");
		assertFalse(human.isExpanded);
		IEntity expand = (IEntity) field(game, "sptBtnExpandCards");
		tap(game, expand.getX() + 5, expand.getY() + 5);
		assertTrue(human.isExpanded);
	}

	@Test
	public void theClosedPileGivesItsTopCardOnlyIntoAMeld() throws Exception {
		SavedGame save = dealt("KE(0),9O(0),3C(0),4C(0),", "5C(0),", null);
		// A closed pile: its top card can be used only in a meld.
		save.prefOpenDiscard = false;
		BuracoActivity game = resume(save);
		MeldsOnTable melds = (MeldsOnTable) field(game, "playerMelds");
		MeldSprite pile = (MeldSprite) field(game, "discardPile");

		// touching the pile holds its top card there: it does not go to the hand
		tapDiscardPile(game);
		assertEquals(4, hand(game, 0).numCards);
		assertEquals(1, pile.meld.numCards);
		// with cards it makes no meld with, it stays on the pile
		tapCard(game, card(game, "KE(0),"));
		tapCard(game, card(game, "9O(0),"));
		tapMeldArea(game);
		assertEquals(0, melds.melds.size());
		assertEquals(1, pile.meld.numCards);

		tapCard(game, card(game, "KE(0),"));
		tapCard(game, card(game, "9O(0),"));
		tapCard(game, card(game, "3C(0),"));
		tapCard(game, card(game, "4C(0),"));
		tapMeldArea(game);
		assertEquals(1, melds.melds.size());
		assertEquals(3, melds.melds.get(0).meld.numCards);
		// The pile's card joined the two cards from the hand: a three-card meld, the pile empty
		// and two cards left in hand.
		assertEquals(0, pile.meld.numCards);
		assertEquals(2, hand(game, 0).numCards);
		// the card was the buy: the stock gives no more
		tapStock(game);
		assertEquals(2, hand(game, 0).numCards);
	}

	@Test
	public void theBotLevelOfTheOptionsPlaysAndEndsItsTurn() throws Exception {
		String[] levels = {"easy", "normal", "hard"};
		int[] types = {AIManager.TYPE_EASY, AIManager.TYPE_NORMAL, AIManager.TYPE_HARD};
		for (int i = 0; i < levels.length; i++) {
			// The level is set in the preferences before each game, and the new game reads it into
			// AIManager.type.
			PreferenceRules.setDifficult(RuntimeEnvironment.getApplication(), levels[i]);
			BuracoActivity game = newGame();
			assertEquals(types[i], AIManager.type);
			tapStock(game);
			tapCard(game, hand(game, 0).get(0));
			tapDiscardPile(game);
			waitForTheTurn(game);
			assertEquals(types[i], saved().aiType);
			assertTrue(saved().mustBuy);
			// Finished so the next level starts from a new game.
			game.finish();
		}
	}

	@Test
	public void theScoreboardSharesThroughFacebookAndGoesBackHome() throws Exception {
		Intent end = nextStarted(resumeFinishedRound());
		EndGameRewardActivity reward = Robolectric.buildActivity(EndGameRewardActivity.class, end).setup().get();
		tick(5000);
		press(reward.findViewById(R.id.buttonNotNow));
		tick(10000);
		Intent scores = nextStarted(reward);
		EndRoundObject result = new EndRoundObject(scores.getStringExtra(EndRoundObject.class.getSimpleName()));
		EndGameActivity board = Robolectric.buildActivity(EndGameActivity.class, scores).setup().get();
		tick(3000);

		// a won match shares the link with a quote of both scores; the screen stays and lets the next tap through
		press(board.findViewById(R.id.shareButton));
		// The share is started for a result; the same start appears again in the plain queue
		// below.
		Intent share = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
		assertEquals(board.getString(R.string.end_round_share_url), share.getStringExtra(ShareDialog.EXTRA_LINK));
		String quote = share.getStringExtra(ShareDialog.EXTRA_QUOTE);
		// The spaces around each score keep it from matching digits inside another number.
		assertTrue(quote, result.getPlayerPoints() > result.getRivalPoints()
				&& quote.contains(" " + result.getPlayerPoints() + " ") && quote.contains(" " + result.getRivalPoints() + " "));
		assertEquals(ShareDialog.ACTION_SHARE, shadowOf(board).getNextStartedActivity().getAction());
		assertFalse(board.isFinishing());
		press(board.findViewById(R.id.backToHomeButton));
		assertTrue(board.isFinishing());
		assertEquals(MainScreenActivity.class.getName(), nextStarted(board).getComponent().getClassName());
	}
}
