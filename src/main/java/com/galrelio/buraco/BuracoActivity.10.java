package com.galrelio.buraco;

import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Game screen that restores a saved Buraco match, sets rules and scoring from saved preferences,
 * and drives turns for the human (seat 0) and AI seats 1 to 3.
 */
public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

	/**
	 * Screen position and rotation of the two pot back cards; index 0 is the bottom pot, index 1
	 * the top pot.
	 */
	public static float[] POT_X = {0,0}, POT_Y = {0,0}, POT_R = {0,0};

	private CardsAnimation cardsAnimation;
	private Deck deck;
	private Deck deckOriginal;
	private Deck potTop;
	private Deck potBottom;
	private int roundNum;
	private boolean mustBuy;
	public int firstPlayer;
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;
	private int playerGotPot;
	private int rivalGotPot;

	private int turn;
	private boolean isLastTurn;
	private int turnInc, totalMainPlayerTurns;

	private MeldSprite discardPile;
	private Deck savedDiscard;

	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText, rivalMeldPointsText;
	private Text discardLegend;

	private Scene mScene;

	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;

	private int minPointsToMeldPlayer;
	private int minPointsToMeldRival;

	private HandReleaseMultipleExpand humanPlayerHand;

	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;

	private Card potTopBackCard;
	private Card potBottomBackCard;

	private boolean hasAIFinished;
	private AIActionList savedActions;
	
	private int screenOrientation;
	private boolean canChangeOrientation;
	
	private int prefOrientationType;
	
	private Deck jokers;
	
	private boolean playerWentOut;
	private boolean rivalWentOut;
	
	private boolean hasGameStarted;
	
	private boolean doSaveStats;
	
	private SavedGame savedGameState;

	private int pointsPlayerRound;
	private int pointsRivalRound;
	
	private int pointsPlayerGame;
	private int pointsRivalGame;
	
	private IPlayerHand[] players;
	
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int prefNumPlayers;
	private int prefDirection;
	private int prefTotalPoints;
	private boolean prefAllowJoker;
	private boolean prefAllowGroup;
	private boolean prefOpenDiscard;
	private boolean prefDiscardFirstAuto;
	private boolean pref2AWorth500;	
	private boolean prefAAWorth1000;
	private boolean prefAllowAA;
	private int prefAceUsage;
	private boolean prefAllowHalfCleanRuns;
	private int prefGoOutCond;
	private int prefMinPointsToMeldLowScore;
	private int prefMinPointsToMeldHighScore;
	
	/**
	 * Restores a match from savedGameState. Preferences must be applied before cards are loaded,
	 * because they decide whether jokers are in deckOriginal and which meld rules the loaded melds
	 * are checked against.
	 */
	private void loadGame() {
		
		int i;

		CardSpriteManager.hideAll();

		turn = savedGameState.turn;
		roundNum = savedGameState.roundNum;
		mustBuy = savedGameState.mustBuy;
		firstPlayer = savedGameState.firstPlayer;
		playerGotPot = savedGameState.playerGotPot;
		rivalGotPot = savedGameState.rivalGotPot;
		playerWentOut = savedGameState.playerWentOut;
		rivalWentOut = savedGameState.rivalWentOut;
		doSaveStats = savedGameState.doSaveStats;
		
		prefNumPlayers = savedGameState.prefNumPlayers;
		// prefNumPlayers is set first so the match-start adjustment sees the saved player count.
		this.handleAdjustMatchStartEvent();
		
		prefDirection = savedGameState.prefDirection;
		prefTotalPoints = savedGameState.prefTotalPoints;
		prefAllowJoker = savedGameState.prefAllowJoker;
		prefAllowGroup = savedGameState.prefAllowGroup;
		prefOpenDiscard = savedGameState.prefOpenDiscard;
		prefDiscardFirstAuto = savedGameState.prefDiscardFirstAuto;
		pref2AWorth500 = savedGameState.pref2AWorth500;	
		prefAAWorth1000 = savedGameState.prefAAWorth1000;
		prefAllowAA = savedGameState.prefAllowAA;
		prefAceUsage = savedGameState.prefAceUsage;
		prefAllowHalfCleanRuns = savedGameState.prefAllowHalfCleanRuns;
		prefGoOutCond = savedGameState.prefGoOutCond;
		prefMinPointsToMeldLowScore = savedGameState.prefMinPointsToMeldLowScore;
		prefMinPointsToMeldHighScore = savedGameState.prefMinPointsToMeldHighScore;
		
		// devolve os coringas separados pra dentro do baralho
		if (prefAllowJoker) {
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		// joga os coringas do baralho pra fora
		} else {
			// Jokers have rank -1; with jokers off they are moved out of deckOriginal into jokers
			// so they cannot be loaded or dealt.
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				if (deckOriginal.card.rank == -1) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}
		
		// Every saved pile below is loaded out of this copy, so it must hold the same card set the
		// game was saved with.
		deck.copyFrom(deckOriginal);
		
		// RULES is a bit set: 1 is always on, 2 adds groups, and prefAceUsage is added on top.
		// With groups allowed and prefAceUsage 4, RULES is 7.
		MeldsOnTable.RULES = 0x0001;
		if (prefAllowGroup) 		MeldsOnTable.RULES += 2;
		MeldsOnTable.RULES += prefAceUsage;  // usagem do A em sequencia
		
		// clean/half clean
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;
		
		// The meld areas cache the static rules, so they are refreshed after RULES and
		// CHECK_HALF_CLEAN change.
		playerMelds.updateRules();
		rivalMelds.updateRules();
		
		if (prefOpenDiscard)
			discardPile.setType(1);
		else
			discardPile.setType(3);

		// pontuacao de acordo com as prefs
		Points.doAKWorth500 = pref2AWorth500;
		Points.doAAWorth1000 = prefAAWorth1000;
		Points.isAAAlowed = prefAllowAA;
		Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

		AIManager.areGroupsAllowed = prefAllowGroup;
		AIManager.isDiscardOpen = prefOpenDiscard;
		AIManager.setType(savedGameState.aiType);
		AIManager.numPlayers = prefNumPlayers;
		
		// Game totals are rebuilt from the per-round lists, so both saved arrays must have the
		// same length.
		pointsPlayerGame = 0;
		pointsRivalGame = 0;

		// restaura a pontuacao das rodadas salvas e soma ao total dos jogadores
		for (i = 0; i < savedGameState.pointsPlayerPerRound.length; i++) {
			pointsPlayerPerRound.add(savedGameState.pointsPlayerPerRound[i]);
			pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[i]);
			pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
			pointsRivalGame += savedGameState.pointsRivalPerRound[i];
		}

		if (savedGameState.discardPile != null && savedGameState.discardPile.length() > 0) {
			discardPile.load(savedGameState.discardPile, deck);
		}
		else {
			Logger.log(BuracoActivity.class, "### loadGame : tried to restore discardPile but... savedGameState.discardPile NULL and savedGameState.discardPile.length() <= 0");
		}
		// The pots are loaded before their first cards are taken as back cards; an empty pot gives
		// a null back card, which is logged below.
		potTop.load(savedGameState.potTop, deck);
		potBottom.load(savedGameState.potBottom, deck);
		
		// guarda as primeiras cartas dos pots
		potTopBackCard = potTop.first();
		potBottomBackCard = potBottom.first();

		for (i = 0; i < 4; i++) {
			players[i].load(savedGameState.playersCards[i], deck);
		}

		playerMelds.load(savedGameState.playerMelds, deck);
		rivalMelds.load(savedGameState.rivalMelds, deck);
		
		// The stock is loaded last, out of the cards the earlier loads did not claim.
		deck.load(savedGameState.stock, deck);

		isLastTurn = false;
		// With two players, seats 0 and 2 are used, so the turn steps by 2. prefDirection gives
		// the sign of the step, so turnInc is one of -2, -1, 1 or 2.
		if (prefNumPlayers == 2) 		turnInc = 2;
		else							turnInc = 1;

		turnInc *= prefDirection;

		pointsPlayerRound = 0;
		pointsRivalRound = 0;

		// reseta o savedactions
		savedActions.reset();
		checkEnableUndoButton();

		// garante copia do discard ao inves de referencia
		savedDiscard = discardPile.meld.cards.clone();

		// mostra os melds
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);

		// mostra pontos melded
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);

		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;

		// pref points to meld
		if (prefTotalPoints > 0) {
			if (pointsPlayerGame < (prefTotalPoints *0.5)){
				if (prefMinPointsToMeldLowScore > 0)
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
			} else {
				if (prefMinPointsToMeldHighScore > 0)
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
			}

			if (pointsRivalGame < (prefTotalPoints *0.5)){
				if (prefMinPointsToMeldLowScore > 0)
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
			} else {
				if (prefMinPointsToMeldHighScore > 0)
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
			}
		}

		updateMeldedPoints();
		
		// repopula os icones de quem pegou o pot
		if (playerGotPot >= 0)
			players[playerGotPot].showIcon(true);
		if (rivalGotPot >= 0)
			players[rivalGotPot].showIcon(true);
	
		// Orientation changes stay blocked until the deal animation ends in startTurnLoaded.
		canChangeOrientation = false;
		// no savedGameState, pode ser que a rodada tenha acabado. mas isso e verificado depois, em startTurnLoaded

		players[turn].highlightBackground(false);
		players[turn].resetTimeOut(30.0F);
		
		for (i = 0; i < 4; i++) {
			players[i].showBackground(true);
		}

		// The stock count is padded to two digits, so 7 shows as "07".
		if (deck.numCards < 10) {
			deckNumCards.setText("0" + deck.numCards);
		} else {
			deckNumCards.setText(deck.numCards + "");
		}


		if (potBottomBackCard != null)
			cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
		else
			Logger.log(BuracoActivity.class, "### loadGame : potBottomBackCard NULL");
		if (potTopBackCard != null)
			cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
		else
			Logger.log(BuracoActivity.class, "### loadGame : potTopBackCard NULL");
		
		// Hands are animated from seat 3 down to 0; the turn starts after one CARD_MOVE[2] delay,
		// and the timer removes itself so it runs only once.
		for (i = 3; i >= 0; --i) {
			players[i].update();
			cardsAnimation.animate(players[i], true, null);
		}

		mScene.registerUpdateHandler(new TimerHandler(AnimationSpeed.CARD_MOVE[2], new ITimerCallback() {
			
			public void onTimePassed( final TimerHandler pTimerHandler) {
				mScene.unregisterUpdateHandler(pTimerHandler);
				startTurnLoaded();
			}
		}));

	}
	
	/**
	 * Called after the restore animation. A round that was saved as already finished goes straight
	 * to endRound without starting a turn.
	 */
	private void startTurnLoaded() {

		deckNumCards.setVisible(true);

		canChangeOrientation = true;
		
		hasGameStarted = true;

		// a rodada salva ja tinha terminado
		if (savedGameState.hasRoundFinished) {
			endRound();
			return;
		}
		
		if (turn == 0) { // humano
			
				// If the player has not yet drawn, both stock and discard are touchable. After
				// drawing, only the discard pile and melds are. The arrows stay hidden while the
				// hand is expanded.
				if (mustBuy) {
					
					enableTouchStock(true);
					enableTouchDiscardPile(true);
					
					CardSpriteManager.setTop(sptArrowStock);
					showStockAndDiscardArrows();
					CardSpriteManager.setTop(sptArrowDiscardPile);
					
					if (!humanPlayerHand.isExpanded)
						sptArrowDiscardPile.setVisible(true);
					else
						sptArrowDiscardPile.setVisible(false);
				} else {

					enableTouchDiscardPile(true);
					enableTouchMelds(true);
					
					showOnlyDiscardArrow();
					CardSpriteManager.setTop(sptArrowDiscardPile);
					
					if (!humanPlayerHand.isExpanded)
						sptArrowDiscardPile.setVisible(true);
					else
						sptArrowDiscardPile.setVisible(false);
					
				}

		} else { // IA
	
			hasAIFinished = false;
			
			// With four players, seat 2 is the human's partner, so it plays with playerMelds and
			// the player's meld minimum. Seats 1 and 3 use the rival side.
			if (prefNumPlayers == 4) {
	
				if (turn == 2) {
					int next = nextTurn(turn);
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, 
							minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, 
							players[0].getNumCards(), players[next].getNumCards(), (potBottom.numCards > 0 && potTop.numCards > 0));
				} else {
					int next = nextTurn(turn);
					int afterNext = nextTurn(next);
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, 
							minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 
							players[afterNext].getNumCards(), players[next].getNumCards(), (potBottom.numCards > 0 && potTop.numCards > 0));
				}
				
			} else {
				
				// In two-player games there is no partner, so the partner's card count is passed
				// as 0.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, 
						minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, 
						players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
				
		}
		
		// Scene entities are changed on the engine update thread to avoid clashing with rendering.
		mEngine.runOnUpdateThread(new Runnable() {
			
			public void run() {
				updateOrientationConstants();
				showBannerIfPossible();
				updateScreenEntities();
			}
		});
		
	}
	
	
	private void showStockAndDiscardArrows() {
		if (hasGameStarted) {
			if (!humanPlayerHand.isExpanded) {
				sptArrowStock.setVisible(true);
				sptArrowDiscardPile.setVisible(true);
			}
		}
	}
	
	private void showOnlyDiscardArrow() {
		if (hasGameStarted) {
			if (!humanPlayerHand.isExpanded) {
				sptArrowDiscardPile.setVisible(true);
				sptArrowStock.setVisible(false);
			}
		}
	}
	
	/**
	 * This can run before the arrows are created, so both are checked for null.
	 */
	private void hideStockAndDiscardArrows() {
		// as setas podem ainda nao existir, entao verifica nulidade
		if (sptArrowStock != null)
			sptArrowStock.setVisible(false);
		if (sptArrowDiscardPile !=null)
			sptArrowDiscardPile.setVisible(false);
	}
	
	/**
	 * Wraps the seat into 0..3. turnInc is at most 2 in size, so adding 4 once fixes any negative
	 * value. From seat 0 with -1, the next seat is 3.
	 */
	private int nextTurn(final int tempTurn){
		int newTurn = tempTurn;
		newTurn += turnInc;
		if (newTurn < 0) 	newTurn += 4;
		else							newTurn %= 4;
		return newTurn;
	}
	
	private void nextTurn() {
		// Only turns that start from the human seat are counted.
		if (turn == 0) totalMainPlayerTurns++;
		turn = nextTurn(turn);
	}
	
	private void updateOrientationConstants() {
		
		Logger.log(getClass(), String.format("updateOrientationConstants - %s", "stacktrace bellow timestamp: " + System.currentTimeMillis() ));
		
		// prefOrientationType 1 follows the device: screenOrientation 2 gives landscape, 3 gives
		// inverted landscape, anything else gives portrait. Otherwise, 3 locks landscape and any
		// other value locks portrait.
		if (prefOrientationType == 1) {
			
			Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation auto"));
			
			if (screenOrientation == 2) {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation left"));
				
				setLandscapeConstants();
			} else if (screenOrientation == 3) {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation right"));
				
				setInvertedLandscapeConstants();
			} else {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation [not left, not right]"));
				
				setPortraitConstants();
			}
			
		} else {
			
			Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation locked"));
			
			if (prefOrientationType == 3) {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation locked landscape"));
				
				setLandscapeConstants();
				
			} else {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation locked portrait"));
				
				setPortraitConstants();
			}
		}
	}		
}
