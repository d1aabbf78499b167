/*
 * Easy bot strategy that does its work through the static fields of AIManager. start builds the
 * candidate cards from the hand plus the discard pile, resets state and runs AIManager.process on
 * a new thread. decideBuyFrom then reads AIProcess.actionList and returns a numeric choice,
 * sometimes at random. decideActions filters that list into a queue and hands out one action per
 * call before falling through to decideDiscard, which sets AIManager.card. Private fields carry
 * the reserved cards, the queued actions and the running point total between these calls.
 */
package com.galrelio.buraco.ai.type;

import com.galrelio.buraco.Points;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.AIProcess;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.MeldsOnTable;

public class AIEasy implements IAIType {

	/**
	 * True only when AIManager.minPointsToMeld is above zero and the team has no melds yet; queued
	 * actions must then total at least that many points before any is played.
	 */
	private boolean checkMinPoints = false;
	/**
	 * Working copy of the usable cards; each chosen action's cards are removed so later actions
	 * cannot reuse them.
	 */
	private Deck handCards = new Deck();
	/**
	 * Queue of chosen actions, drained one per decideActions call.
	 */
	private AIActionList necessaryActions = new AIActionList(50);
	private AIAction action;
	private AIAction targetAction;
	private boolean hasProcessedActions = false;
	private boolean okToExecute = false;

	/**
	 * Running total of Points.cardsPoints over the chosen actions, compared against
	 * minPointsToMeld.
	 */
	private int meldedPoints;
	
	@Override
	public void start() {
		AIManager.cardBought = null;
		Deck cards = new Deck();
		cards.join(AIManager.playerHandCards);
		
		// With a closed discard pile only its last card joins the candidate cards; otherwise the
		// whole pile joins.
		if(!AIManager.isDiscardOpen) {
			cards.addBottom(AIManager.discardPile.cards.last());
		} else {
			cards.join(AIManager.discardPile.cards);
		}
		
		AIManager.playerCards = cards;
		handCards.reset();
		handCards.join(cards);
		meldedPoints = 0;
		necessaryActions.reset();
		targetAction = null;
		if(AIManager.minPointsToMeld > 0) {
			checkMinPoints = AIManager.playerTeamMelds.size() == 0;
		} else {
			checkMinPoints = false;
		}
		
		AIManager.hasProcessed = false;
		// AIManager.process runs on its own thread, so start returns before that work completes.
		new Thread(AIManager.process).start();
	}

	@Override
	public int decideBuyFrom() {
		if(AIManager.discardPile.numCards == 0) {
			return 6;
		}
		// If the discard pile and the hand each hold one card and the two match, the bot returns
		// 6.
		if(AIManager.discardPile.numCards == 1 && AIManager.playerHandCards.numCards == 1) {
			if(AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0))) {
				return 6;
			}
		}
		
		if(!AIManager.isDiscardOpen) {
			if(AIProcess.actionList.numActions > 0) {
				Card lastCard = AIManager.discardPile.cards.last();
				for(int i=0; i < AIProcess.actionList.numActions; i++) {
					action = AIProcess.actionList.actions[i];
					if(targetAction == null && action.cards.indexOf(lastCard) >= 0) {
						
						// Besides the score and shape tests, the action must leave enough cards
						// unless canUseAllCards is set: with 10 hand cards and 1 discard card it
						// must use fewer than 9 cards.
						if((action.score > 0) && (action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)) && handCards.hasCards(action.cards) && (AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2)) {
							if(checkMinPoints == false) {
								AIManager.deck = action.cards;
								AIManager.meld = action.dest;
								return 7;
							} else {
								// While a minimum is pending, the target's cards are reserved and
								// its points counted, but 7 is returned only after the other
								// actions are tallied.
								targetAction = action;
								meldedPoints += Points.cardsPoints(targetAction.cards);
								action.cards.startLoop();
								while(action.cards.next()) {
									handCards.remove(action.cards.card);
								}
							}
						}
						
					} else {
						
						// This branch also takes actions containing the top card once a target
						// exists; such actions are queued only while the total is below the
						// minimum or no minimum applies.
						if((meldedPoints < AIManager.minPointsToMeld || !checkMinPoints) && (action.areSameSuit || action.isGroup || (action.dest != null && !action.dest.meld.areSameSuit)) && handCards.hasCards(action.cards) && (AIManager.canUseAllCards || action.cards.numCards < handCards.numCards + AIManager.discardPile.numCards - 2)) {
							meldedPoints += Points.cardsPoints(action.cards);
							action.cards.startLoop();
							while(action.cards.next()) {
								handCards.remove(action.cards.card);
							}
							necessaryActions.add(action);
						}						
					}
				}
				
				// For example, with a minimum of 30, a target worth 20 plus queued actions worth
				// 15 gives 35, so 7 is returned and the minimum check is switched off.
				if(targetAction != null && (meldedPoints >= AIManager.minPointsToMeld || !checkMinPoints)) {
					checkMinPoints = false;
					
					AIManager.deck = targetAction.cards;
					AIManager.meld = targetAction.dest;
					return 7;
								
				}
				
				// Without a usable target the queued actions are dropped and 6 is returned.
				necessaryActions.reset();
			}
			
			return 6;
		} else {
			
			if(AIProcess.actionList.numActions > 0) {
				// Among actions with a positive score, the first one after sorting that uses any
				// discard card decides: 5 with about 95% chance, otherwise 6.
				AIProcess.actionList.sort(false);
				for(int i=0; i < AIProcess.actionList.numActions; i++) {
					action = AIProcess.actionList.actions[i];
					if(action.score > 0) {
						AIManager.discardPile.cards.startLoop();
						while(AIManager.discardPile.cards.next()) {
							if(action.cards.indexOf(AIManager.discardPile.cards.card) >= 0) {
								if(Math.random() > 0.05) {
									if(AIManager.discardPile.numCards == 1) {
										// cardBought is recorded only when the pile holds a single
										// card.
										AIManager.cardBought = AIManager.discardPile.get(0);
									}
									return 5;
								} else {
									return 6;
								}
							}
						}
					}
				}
			}
			
			// With no such action there is still a 20% chance of returning 5.
			if(Math.random() < 0.2) {
				if(AIManager.discardPile.numCards == 1) {
					AIManager.cardBought = AIManager.discardPile.get(0);
				}
				return 5;
			}
			
			return 6;
		}
	}

	@Override
	public int decideActions() {
		// Actions queued by decideBuyFrom are played first, one per call: 2 when the action has no
		// destination meld, 3 otherwise.
		if(AIManager.mustStartProcess) {
			if(necessaryActions.numActions > 0) {
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				if(AIManager.meld == null) {
					return 2;
				} else {
					return 3;
				}
			}
			
			// Once that queue is empty, the state is rebuilt from the hand alone and the process
			// is restarted, so this call returns 0 and plays nothing.
			AIManager.mustStartProcess = false;
			AIManager.hasProcessed = false;
			AIManager.playerCards = AIManager.playerHandCards;
			handCards.reset();
			handCards.join(AIManager.playerHandCards);
			meldedPoints = 0;
			hasProcessedActions = false;
			necessaryActions.reset();
			new Thread(AIManager.process).start();
			return 0;
		}
		
		// The list is filtered only once until the next restart; group actions are not accepted
		// here.
		if(!hasProcessedActions) {
			while(AIProcess.actionList.numActions > 0) {
				action = AIProcess.actionList.removeFirst();
				if(action.score < 0) {
					continue;
				}
				if((action.areSameSuit || (action.dest != null && !action.dest.meld.areSameSuit)) && handCards.hasCards(action.cards)) {
					if(!AIManager.canUseAllCards) {
						// Actions that would leave fewer than two cards are skipped; with 8 cards
						// in hand, a 7-card action is skipped.
						if(action.cards.numCards >= handCards.numCards - 1) {
							continue;
						}
					} else {
						// With canUseAllCards, an action is skipped if its one remaining card
						// would be the card just bought.
						if(AIManager.cardBought != null) {
							if(action.cards.numCards == handCards.numCards - 1) {
								Deck cards = handCards.clone();
								action.cards.startLoop();
								while(action.cards.next()) {
									cards.remove(action.cards.card);
								}
								if(cards.getBottom().isSame(AIManager.cardBought)) {
									continue;
								}
							}
							
						}
					}
					
					// An action with two or more wild cards is kept only when it goes to a meld
					// that has fewer than 7 cards and does not already hold exactly one wild card.
					if(action.numWildCards > 1 && (action.dest == null || action.dest.meld.numWildCards == 1 || action.dest.meld.numCards >= 7)) {
						continue;
					}
					
					meldedPoints += Points.cardsPoints(action.cards);
					necessaryActions.add(action);
					action.cards.startLoop();
					while(action.cards.next()) {
						handCards.remove(action.cards.card);
					}
				}
			}
			hasProcessedActions = true;
			okToExecute = true;
			if(checkMinPoints) {
				// Under a minimum, nothing queued is played unless the total reaches
				// minPointsToMeld; the code then falls through to the discard.
				okToExecute = meldedPoints >= AIManager.minPointsToMeld ? true : false;
			}
		}
		
		if(okToExecute && necessaryActions.numActions > 0) {
			action = necessaryActions.removeFirst();
			AIManager.deck = action.cards;
			AIManager.meld = action.dest;
			if(AIManager.meld == null) {
				return 2;
			} else {
				return 3;
			}
		}
		
		// An empty hand sets mustStartProcess and returns 4.
		if(AIManager.playerHandCards.numCards == 0) {
			AIManager.mustStartProcess = true;
			return 4;
		}
		
		AIManager.state = 3;
		return decideDiscard();
	}

	@Override
	public int decideDiscard() {
		// Picks the first card in hand order that is neither a wild rank nor the same as the
		// bought card.
		for(int i=0; i < AIManager.playerHandCards.numCards; i++) {
			if(MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank)) {
				continue;
			}
			if(AIManager.playerHandCards.get(i).isSame(AIManager.cardBought)) {
				continue;
			}
			
			AIManager.card = AIManager.playerHandCards.get(i);
			return 1;
		}
		
		AIManager.card = null;
		// Fallback picks at random and avoids the bought card, unless every card in hand matches
		// the bought card.
		boolean onlyBought = true;
		for(int i=0; i < AIManager.playerHandCards.numCards; i++) {
			if(!AIManager.playerHandCards.get(i).isSame(AIManager.cardBought)) {
				onlyBought = false;
			}
		}
		// Random indices are retried until a card is accepted; when every card matches the bought
		// card, any pick is accepted.
		while(AIManager.card == null) {
			AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
			if(AIManager.card != null) {
				if(!onlyBought && AIManager.card.isSame(AIManager.cardBought)) {
					AIManager.card = null;
				}
			}
		}
		
		return 1;
	}

}
