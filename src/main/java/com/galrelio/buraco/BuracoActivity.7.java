package com.galrelio.buraco;
import android.content.DialogInterface;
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
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import java.util.HashMap;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

	public static float STOCK_X = 0.0f;
	public static float STOCK_Y = 0.0f;
	public static float STOCK_R = 0.0f;

	private Deck			deck; //STOCK
	private Card			discardPileTop;
	private Card			potTopBackCard;
	private Card			potBottomBackCard;
	private Deck			potTop; //TOP POT
	private Deck			potBottom; //BOTTOM POT

	private MeldSprite	discardPile;

	private Deck			savedDiscard; //USED FOR UNDO
	private AIActionList 	savedActions; //USED FOR UNDO

	private ChangeableText	deckNumCards;

	private IPlayerHand[]				players;

	private int turn;
	private boolean mustBuy; //MUST BUY A CARD 
	private boolean playerWentOut;
	private boolean rivalWentOut;

	private boolean isLastTurn;

	private int potTurn;

	private int playerGotPot;
	private int rivalGotPot;

	private MeldsOnTable 		playerMelds;
	private MeldsOnTable 		rivalMelds;

	private CardsAnimation	cardsAnimation;

	private int pointsPlayerRound; 
	private int pointsRivalRound;
	private int pointsPlayerGame; 
	private int pointsRivalGame;

	private int pointsPlayerGoingOut;
	private int pointsPlayerCleanRuns;
	private int pointsPlayerDirtyRuns;
	private int pointsPlayerRunsAK;
	private int pointsPlayerRunsAA;
	private int pointsPlayerCardsMelded;
	private int pointsPlayerCardsHands;
	private int pointsPlayerPot;

	private int pointsRivalGoingOut;
	private int pointsRivalCleanRuns;
	private int pointsRivalDirtyRuns;
	private int pointsRivalRunsAK;
	private int pointsRivalRunsAA;
	private int pointsRivalCardsMelded;
	private int pointsRivalCardsHands;
	private int pointsRivalPot;

	private int prefNumPlayers;
	private boolean pref2AWorth500;
	private boolean prefAAWorth1000;
	private boolean prefAllowHalfCleanRuns;
	
	private boolean canChangeOrientation;
	private boolean hasAIFinished;
	
	/**
	 * Scores one round for both sides and adds it to the running game totals, so calling it twice
	 * for the same round counts the round twice. Every component is rebuilt from the table and
	 * hands, except the pot penalties, which keep their previous value when neither side has taken
	 * a pot.
	 */
	public void calculatePoints(){
		//GOING OUT
		if (playerWentOut){
			pointsPlayerGoingOut = 100;
		}else{
			pointsPlayerGoingOut = 0;
		}
		
		if (rivalWentOut){
			pointsRivalGoingOut = 100;
		}else{
			pointsRivalGoingOut = 0;
		}
		
		//POT
		if (playerGotPot >= 0){
			pointsPlayerPot = 0;
		}else if (rivalGotPot >= 0){
			pointsPlayerPot = -100;
		}

		if (rivalGotPot >= 0){
			pointsRivalPot = 0;
		}else if (playerGotPot >= 0){
			pointsRivalPot = -100;
		}
		
		/******************************************************************************************/
		
		//PLAYER
		pointsPlayerCleanRuns = 0;
		pointsPlayerDirtyRuns = 0;
		pointsPlayerRunsAK = 0;
		pointsPlayerRunsAA = 0;
		pointsPlayerCardsMelded = 0;
		
		int i;
		
		int size = playerMelds.melds.size();
		for(i = 0; i < size; i++){
			// Only melds of seven or more cards earn a run bonus, but every melded card still adds
			// its points in the loop below.
			if(playerMelds.melds.get(i).meld.numCards >= 7){
				if (!playerMelds.melds.get(i).meld.isClean){
					// With half-clean runs allowed, a half-clean meld earns no dirty-run bonus
					// here.
					if (prefAllowHalfCleanRuns){
						if (!playerMelds.melds.get(i).meld.isHalfClean){
							pointsPlayerDirtyRuns += 100;
						}
					}else{
						pointsPlayerDirtyRuns += 100;
					}
				}else{
					// A clean meld of 14 cards is scored as AA and one of 13 cards as AK; any
					// other clean run of seven or more is worth 200.
					if (playerMelds.melds.get(i).meld.numCards == 14){
						if (prefAAWorth1000){
							pointsPlayerRunsAA += 1000;
						}else{
							pointsPlayerRunsAA += 200;
						}
					}else if (playerMelds.melds.get(i).meld.numCards == 13){
						if (pref2AWorth500){
							pointsPlayerRunsAK += 500;
						}else{
							pointsPlayerRunsAK += 200;
						}
					}else{
						pointsPlayerCleanRuns += 200;
					}
				}
			}

			Deck cards = playerMelds.melds.get(i).meld.cards;
			cards.startLoop();
			while(cards.next()){
				pointsPlayerCardsMelded += cards.card.points;
			}
		}
		
		/******************************************************************************************/
		
		//RIVAL
		pointsRivalCleanRuns = 0;
		pointsRivalDirtyRuns = 0;
		pointsRivalRunsAK = 0;
		pointsRivalRunsAA = 0;
		pointsRivalCardsMelded = 0;
		
		size = rivalMelds.melds.size();
		for(i = 0; i < size; i++){
			if(rivalMelds.melds.get(i).meld.numCards >= 7){
				if (!rivalMelds.melds.get(i).meld.isClean){
					if (prefAllowHalfCleanRuns){
						if (!rivalMelds.melds.get(i).meld.isHalfClean){
							pointsRivalDirtyRuns += 100;
						}
					}else{
						pointsRivalDirtyRuns += 100;
					}
				}else{
					if (rivalMelds.melds.get(i).meld.numCards == 14){
						if (prefAAWorth1000){
							pointsRivalRunsAA += 1000;
						}else{
							pointsRivalRunsAA += 200;
						}
					}else if (rivalMelds.melds.get(i).meld.numCards == 13){
						if (pref2AWorth500){
							pointsRivalRunsAK += 500;
						}else{
							pointsRivalRunsAK += 200;
						}
					}else{
						pointsRivalCleanRuns += 200;
					}
				}
			}

			Deck cards = rivalMelds.melds.get(i).meld.cards;
			cards.startLoop();
			while(cards.next()){
				pointsRivalCardsMelded += cards.card.points;
			}
		}
		
		/******************************************************************************************/

		
		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;
		
		int index;
		// In a four-player game, seats 0 and 2 form the player's side and seats 1 and 3 the
		// rival's. Otherwise only seats 0 and 2 are read, so seat 2 holds the rival's hand.
		if (prefNumPlayers == 4){
			for(index = 0; index < prefNumPlayers; index++){
				Deck cards = players[index].getCards();
				
				if(index == 0 || index == 2){
					cards.startLoop();
					while(cards.next()){
						pointsPlayerCardsHands -= cards.card.points;
					}
				}else{
					cards.startLoop();
					while(cards.next()){
						pointsRivalCardsHands -= cards.card.points;
					}
				}
			}
		}else{
			Deck cards = players[0].getCards();
			cards.startLoop();
			while(cards.next()){
				pointsPlayerCardsHands -= cards.card.points;
			}
			
			Deck rivalCards = players[2].getCards();
			rivalCards.startLoop();
			while(rivalCards.next()){
				pointsRivalCardsHands -= rivalCards.card.points;
			}
		}

		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		
		// A round never scores below zero. For example, 100 for going out and 150 melded minus 300
		// left in hand gives -50, which is stored as 0, so the game total never drops.
		if(pointsPlayerRound < 0){
			pointsPlayerRound = 0;
		}
		
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;

		if(pointsRivalRound < 0){
			pointsRivalRound = 0;
		}

		pointsRivalGame += pointsRivalRound;
		
	}
	
	/**
	 * Clears the pot back card that has just been dealt out. On the AI path, orientation changes
	 * are allowed again and the AI loop continues.
	 */
	public void handleEndCardsAI(boolean isTopPot, boolean aiCallBack, boolean aiFinished) {
		if (isTopPot){
			potTopBackCard = null;
		}else{
			potBottomBackCard = null;
		}
		
		if (aiCallBack){
			canChangeOrientation = true;
			hasAIFinished = aiFinished;
			
			handleAIPlayer();
		}
	}
	
	public void undoLast() {
		// Only the last saved action can be undone, one per call.
		if(savedActions.numActions == 0){
			showToast(getResources().getString(R.string.hint_cant_undo));
			return;
		}
		
		AIAction lastAction = savedActions.actions[savedActions.numActions - 1];
		MeldSprite mMeld = null;
		
		if(lastAction.dest != null){
			//REMOVE CARDS FROM THE DESTINATION MELD
			MeldsOnTable playDiscard = playerMelds;
			// Cards are taken out of the meld model first, and the matching sprite meld is then
			// refreshed by adding an empty deck so its layout follows the removal.
			lastAction.dest.meld.remove(lastAction.cards);
			
			Deck deckDiscard = new Deck();
			
			//FIND PREVIOUSLY SENT MELD
			for(int i = 0; i < playDiscard.melds.size(); i++){
				MeldSprite tmpMeld = playDiscard.melds.get(i);
				if(tmpMeld.meld.equals(lastAction.dest.meld)){
					mMeld = tmpMeld;
					break;
				}
			}
			
			//REFRESH THE MELD WITH AN EMPTY DECK
			if(mMeld != null){
				playDiscard.addToMeld(mMeld, deckDiscard);
			}else{
				Logger.log(BuracoActivity.class, "### undoLast : mMeld NULL");
			}
		}else{
			//NEW MELD
			//REMOVE CREATED MELD
			playerMelds.removeMeld(lastAction.createdMeld);
		}

		//ADD CARDS TO PLAYER
		players[0].add(lastAction.cards);
		CardSpriteManager.setScale(lastAction.cards, 1.0f);

		// When the action used the discard pile, only the saved discard cards still in the hand go
		// back to the pile. The turn then returns to the buy step, so both stock and discard pile
		// become touchable again.
		if(lastAction.hasDiscardUsed == 1){
			//REMOVE CARDS FROM PLAYER AND ADD TO DISCARD PILE
			Deck deckHand = players[0].getCards();
			savedDiscard.startLoop();
			while(savedDiscard.next()){
				if(deckHand.indexOf(savedDiscard.card) >= 0){
					players[0].remove(savedDiscard.card);
					discardPile.add(savedDiscard.card);
				}
			}
			mustBuy = true;
			enableTouchDiscardPile(true);
			enableTouchStock(true);

			discardPile.update();
			cardsAnimation.animate(discardPile, true, true, null);
		}

		// The undone action may have been the one that went out, so the going-out state is
		// cleared.
		isLastTurn = false;
		playerWentOut = false;

		players[0].deselectAll();
		// The action is removed only after its cards are restored, because lastAction is still
		// read above.
		savedActions.remove(lastAction);
		checkEnableUndoButton();
		
		updateMeldedPoints();

		playerMelds.update();
		cardsAnimation.animate(playerMelds, true, null);

		players[0].update();
		cardsAnimation.animate(players[0], true, null);
	}
	
	public void onTouchStock() {
		// The stock can be bought from only on the local player's turn (seat 0).
		if(turn != 0){
			showToast(getString(R.string.wait_your_time));
			return;
		}

		// Nothing is shown when the stock is empty; the message appears only if a buy was already
		// made while cards remain.
		if(!mustBuy || deck.numCards <= 0){
			if(deck.numCards > 0){
				//ENFORCE RULE : BUY/DISCARD
				showToast(getString(R.string.you_already_bought));
			}
			return;
		}
		
		//PUT STOCK SPRITE IN FRONT
		cardsAnimation.updateStockSprites();
		
		//COLOR WHITE TOP DISCARD
		if(discardPileTop != null){
			Sprite cardSprite = CardSpriteManager.get(discardPileTop);
			if(cardSprite != null){
				cardSprite.setColor(1.0f, 1.0f, 1.0f);
			}else{
				Logger.log(BuracoActivity.class, "### onTouchStock : cardSprite NULL");
			}
			discardPileTop = null;
		}else{
			Logger.log(BuracoActivity.class, "### onTouchStock : discardPileTop NULL");
		}
		
		players[0].add(deck.removeTop());
		players[0].update();
		cardsAnimation.animate(players[0], true, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				canChangeOrientation = true;
			}
		});

		mustBuy = false;

		showOnlyDiscardArrow();
		enableTouchMelds(true);

		// The count is always shown with two digits, for example 7 as "07".
		if(deck.numCards < 10){
			deckNumCards.setText("0" + deck.numCards);
		}else{
			deckNumCards.setText(deck.numCards + "");
		}

		GameSoundsManager.INSTANCE.playCard();

		// When the last stock card is drawn, the top pot refills the stock first, then the bottom
		// pot. Only when both are empty does this become the last turn.
		if(deck.numCards == 0){
			if(potTop.numCards > 0){
				deck.join(potTop);
				potTop.reset();

				//SEND POT TOP BACK TO DECK
				cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						CardSpriteManager.setBottomLowLevel(potTopBackCard);
						
						if(deck.numCards < 10){
							deckNumCards.setText("0" + deck.numCards);
						}else{
							deckNumCards.setText(deck.numCards + "");
						}
						potTopBackCard = null;
					}
				});

				// Records the turn in which the top pot went to the stock.
				potTurn = turn;
				GameSoundsManager.INSTANCE.playWarning();

				HashMap<Object,Object> parameters = new HashMap<Object,Object>();
				parameters.put(DialogMaker.Values.TITLE, R.string.pot);
				parameters.put(DialogMaker.Values.TEXT_INFO, showPopupFullAdWithText());
				parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
				parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						showBannerIfPossible();
					}
				});
				if(!isFinishing()) {
					DialogMaker.showComplexInfoDialogWithIcon(this, parameters);
				}
				// Returns before saveGame, so this draw is not saved here.
				return;
			}else{
				if(potBottom.numCards > 0){
					deck.join(potBottom);
					potBottom.reset();
					
					//SEND POT BOTTOM BACK TO DECK
					cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							CardSpriteManager.setBottomLowLevel(potBottomBackCard);
							
							if(deck.numCards < 10){
								deckNumCards.setText("0" + deck.numCards);
							}else{
								deckNumCards.setText(deck.numCards + "");
							}

							potBottomBackCard = null;
						}
					});
					// As with the top pot, returns without saving.
					return;
				}else{
					//NO MORE CARDS ON THE STOCKPILE	
					isLastTurn = true;
				}
			}
		}
		
		// Reached only when no pot was moved into the stock.
		saveGame();
	}

}
