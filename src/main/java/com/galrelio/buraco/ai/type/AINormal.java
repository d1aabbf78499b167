package com.galrelio.buraco.ai.type;

import com.galrelio.buraco.Points;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.AIProcess;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.analysis.SequenceAnalysis;
import com.galrelio.library.cards.melds.MeldsOnTable;

/***********************************************************
 *	<p>AI of normal difficulty.</p>
 * 
 *	<p>Instead of melding everything it can, it rates its hand cards by how much
 *	they contribute to melds and discards the cards that are worth the least.
 *	How many cards it retains, whether it buys from the discard pile and whether
 *	it tries to go out depend on the number of players, the game stage and the
 *	number of cards left to the rivals, the partner and in the stock.</p>
 **********************************************************/
public class AINormal implements IAIType {
	
	public static final int	PROCESS_OWN_MELDS=1;
	public static final int	PROCESS_RIVAL_MELDS=2;
	
	// minimum points needed to create a new meld, by retention degree
	private static final int minPointsNewMeld[]={0,0,25,25,50,50,100,100,200,200};
	// if allowed to make a new dirty meld, by retention degree
	private static final boolean allowNewDirtyMeld[]={true,false,true,false,true,false,true,false,true,false};
	
	
	// action
	private AIAction action;
	
	// how many points from melds have been put on the table
	private int meldedPoints;
	
	
	
	// the action that uses the top card of the closed discard pile
	private AIAction targetAction;
	
	
	// the actions chosen to be executed
	private AIActionList	necessaryActions;
	
	// handCards minus the cards used to form actions
	private Deck			handCards;
	
	// if we have processed actions
	private boolean 		hasProcessedActions;
	
	// if it's ok to execute the necessary actions
	// (the minimum points are reached)
	private boolean			okToExecute;
	
	// the degree of retention of cards
	// the more points we intend to get at the end, the more cards to retain
	// from 0..9, 0 being lower
	private int				retentionDegree;
	
	// the hand cards rated for discarding
	private Deck	cardsToDiscard;
	
	
	// hold the stages though which the discarding goes
	// this is needed because the process class will be
	// looking for cards to add points in the hand cards
	// deck, so we have to do it separately
	// each stage will contain a certain task to do
	// 1 - sequence cards in cardsToDiscard
	// 2 - add points from the actions against them
	public int discardProcessStage;
	
	// this array holds the points related to each card rank
	// first value matches rank 7
	// the smaller the number, the better it is to discard it
	private int[]	discardPoints;
	
	// the difference between real card ranks
	// and the indexes of discardPoints
	private int		discardPointsIndexDifference;
	
	
	// an array of sequence analysis objects, one per suit (1..4)
	private SequenceAnalysis[]	sequences;
	
	// whether the AI is trying to go out,
	// which loosens some of the melding restrictions
	private boolean			isTryingToGoOut;
	
	
	// a flag that indicates the second stage of the game:
	// a team has already got its pot, or both pots are not available
	private boolean			isSecondStage;
	
	// the minimum points the actions using the open discard pile
	// must make before buying it.
	// when 0, it buys with a chance of one half.
	private int				pointsToByFromDiscard;
	
	// the discard probability percentual (0..1, 1 being total)
	private float			getDiscardProbability;
	
	// indicates whether we allow to use groups to do options
	private boolean			allowGroup;
	
	// how many cards per time to meld on an existing meld
	// -1 means as many cards as we can
	// other values define the maximum range (>0)
	private int				cardsToMeldPerTime;
	
	// indicates whether we must check for minimum points
	// before melding
	private boolean			checkMinPoints;
	
	public AINormal() {
		
		cardsToDiscard=new Deck();
		handCards=new Deck();
		necessaryActions=new AIActionList(50);
		

		// the points of each card rank, starting at rank 7.
		// the more points they have, the more we try to avoid
		// discarding them.
		discardPoints=new int[]{
			20,
			0,
			5,
			10,
			15,
			20,
			20,
			15,
			10,
			5,
			5,
			0,
			0
		};
		
		// difference between real card ranks
		// and the indexes of discardPoints
		discardPointsIndexDifference=7;
		
		isTryingToGoOut=false;
		isSecondStage=false;
		pointsToByFromDiscard=0;
		getDiscardProbability=0.2f;
		allowGroup=false;
		cardsToMeldPerTime=-1;
		checkMinPoints=false;
		discardProcessStage=0;
		
		// Array slots are indexed by suit number 1..4, so slot 0 stays null and is never read.
		sequences=new SequenceAnalysis[5];
		
		// This overrides the 0.2 set a few lines above, so the starting discard probability is
		// 0.1.
		getDiscardProbability=0.1f;
		pointsToByFromDiscard=0;
		
		// initialize the sequence analysis of each suit
		for (int i=1;i<=4;i++)
			sequences[i]=new SequenceAnalysis(i);
		
		// Starts at the highest retention degree (9): new melds need 200 points and dirty new
		// melds are refused until start() lowers it.
		retentionDegree=9;
		
	}
	

	@Override
	public void start() {
		
		// reset the card bought
		AIManager.cardBought=null;
		
		// set the player cards to the necessary cards to search options in
		// these cards are the the hand cards joined by the last discarded card,
		// if the discard pile is closed. if not, use all the discard pile's cards.
		Deck playerCards;
		// A new deck is built on every call, because the process reads AIManager.playerCards while
		// the hand keeps its own contents.
		playerCards=new Deck();
		playerCards.join(AIManager.playerHandCards);
		if (!AIManager.isDiscardOpen)
			playerCards.addBottom(AIManager.discardPile.cards.last());
		else
			playerCards.join(AIManager.discardPile.cards);
		AIManager.playerCards=playerCards;
		
		// keep track of what cards we're using for our actions
		handCards.reset();
		// handCards starts as a copy of every usable card, and cards are removed as actions claim
		// them, so no card is counted for two actions.
		handCards.join(playerCards);
		
		meldedPoints=0;
		
		necessaryActions.reset();
		targetAction=null;
		
		// The minimum-points check applies only while the team has no meld on the table and a
		// positive minimum is configured.
		checkMinPoints=(AIManager.minPointsToMeld>0)?(AIManager.playerTeamMelds.size()==0):false;
		
		// check if we're in 2nd stage of the team match
		
		isSecondStage=false;
		if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot)
			isSecondStage=true;
		else if (!AIManager.bothPotAvailable)
			isSecondStage=true;
		
		// if 2 player game
		//
		if (AIManager.numPlayers==2) {
			
			if (isSecondStage) {
				
				isTryingToGoOut=false;

				// we're in second stage
				// and the next rival has few cards
				
				if (AIManager.nextRivalNumCards < 6) {
					if (AIManager.stock.numCards>5)
						retentionDegree=3;
					else {
					    isTryingToGoOut=AIManager.canUseAllCards;
						retentionDegree=0;
						// since the other player owns really few cards
						// only buy for many points
						pointsToByFromDiscard=50;
						getDiscardProbability=0.0f;
					}
					// since the next is almost out of cards
					// allow groups
					allowGroup=true;
				}
				// if the stock is running out of cards, let's play as safe as possible
				else if (AIManager.stock.numCards<5) {
					retentionDegree=0;
					pointsToByFromDiscard=25;
					// allow groups so that we don't need to use regular melds
					// to make points
					allowGroup=true;
				}
				// else
				// just play as safe as possible
				else {
					retentionDegree=2;
					pointsToByFromDiscard=5;
					// don't use groups
					allowGroup=false;
				}
				
			}
			else {
				// DEFAULT SETTINGS FOR 2 PLAYER GAME BEFORE POT CARD IS GOT
				
				retentionDegree=3;
				isTryingToGoOut=false;
				
				allowGroup=false;
				
				// if the next rival has few cards, try to go out
				if (AIManager.nextRivalNumCards <= 5) {
					retentionDegree=0;
					isTryingToGoOut=true;
					allowGroup=true;
				}
				
				getDiscardProbability=0.1f;
				pointsToByFromDiscard=0;
				
			}
			
			// if next rival owns tons of cards
			// go for it, whaterver the stage!
			if (AIManager.nextRivalNumCards >= 20) {
			  // The go-out flag is reset only in the second stage; before it, the value set by the
			  // branch above stays.
			  if (isSecondStage)
			    isTryingToGoOut=AIManager.canUseAllCards;
				allowGroup=true;
				retentionDegree=0;
				pointsToByFromDiscard=50;
				getDiscardProbability=0.0f;
			}
			
		}
		else {
			// default game
			
			// if we're not in second stage yet
			if (!isSecondStage) {
				
				if (AIManager.partnerNumCards < 11) {
					// be conservative
					isTryingToGoOut=false;
					retentionDegree=2;
					pointsToByFromDiscard=0;
					// be capable to discard 
					getDiscardProbability=0.7f;
					allowGroup=false;
					cardsToMeldPerTime=1;
				}
				else {
					// the opposite.
					// try to go out when fewer than 5 cards are left
					if (AIManager.playerHandCards.numCards < 5) {
						isTryingToGoOut=true;
						allowGroup=true;
					}
					else
						isTryingToGoOut=false;
					cardsToMeldPerTime=-1;
					// reject discards and make as much as possible
					retentionDegree=0;
					pointsToByFromDiscard=50;
					getDiscardProbability=0.0f;
				}
				
			}
			else {
				
				// second stage
				
				pointsToByFromDiscard=15;
				
				getDiscardProbability=0.3f;
				
				// just check if rivals have few or lots of cards
				// so we will decide to meld as much points as possible or not
				if (AIManager.nextRivalNumCards < 6) {
					if (AIManager.stock.numCards>5)
						retentionDegree=3;
					else
						retentionDegree=0;
					getDiscardProbability=0.2f;
					allowGroup=true;
					cardsToMeldPerTime=-1;
				}
				else {
					allowGroup=false;
					isTryingToGoOut=false;
					cardsToMeldPerTime=1;
				}
				
				// if we or a partner are in hurry, try to go out
				if (AIManager.playerHandCards.numCards < 5 || AIManager.partnerNumCards < 5) {
					allowGroup=true;
					isTryingToGoOut=true;
					cardsToMeldPerTime=-1;
				}
				
			}
			
		}
		
		AIManager.hasProcessed=false;
		// Actions are computed on a separate thread; the decide methods read AIProcess.actionList
		// once hasProcessed has been reset and the process has run.
		new Thread(AIManager.process).start();
		
	}

	@Override
	public int decideBuyFrom() {
		
		// if there's nothing on the pile, buy from stock
		if (AIManager.discardPile.numCards==0)
			return 6;
		
		// the only card on the pile is the same as our only hand card: buy from stock
		if (AIManager.discardPile.numCards==1 && AIManager.playerHandCards.numCards==1 && AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))
			return 6;
		
		else if (!AIManager.isDiscardOpen) {
			
			int i;
			
			// With a closed pile only the top card can be bought, so the pile is bought only when
			// an action on the table needs that card.
			if (AIProcess.actionList.numActions>0) {
				
				int score;
				
				// we'll get the card from the discard pile
				Card cardBought=AIManager.discardPile.cards.last();
				
				// check each action in order to look
				// if the discard pile's card is "needed"
				// for that action.
				// the other actions that can be made with the hand cards
				// are gathered to reach the minimum points
				for (i=0;i<AIProcess.actionList.numActions;i++) {
					
					// The action is stored in this.action too, so the checks below through
					// this.action and actionv read the same object.
					AIAction actionv=this.action=AIProcess.actionList.actions[i];
					
					// Only the first usable action containing the pile card becomes the target;
					// later ones with that card fall into the gathering branch.
					if (targetAction==null && actionv.cards.indexOf(cardBought)>=0) {
						
						// if this action contains the discard pile's card
						// and we have no other actions with that card 
						
						if (actionv.score>0) {
							// Same-suit runs, groups and additions to a mixed meld are accepted; a
							// mixed run going onto a same-suit meld is not.
							if (this.action.areSameSuit || this.action.isGroup || ((this.action.dest!=null)&&(!this.action.dest.meld.areSameSuit))) {
								
								// The size check keeps at least two cards besides the action,
								// unless every card may be used. For example, 6 hand-side cards
								// plus 1 pile card allow actions of up to 4 cards.
								if (handCards.hasCards(actionv.cards)
										&& (AIManager.canUseAllCards || actionv.cards.numCards < handCards.numCards+AIManager.discardPile.numCards-2)
										) {
									
									if (checkMinPoints) {
										
										// When minimum points apply, the target is only recorded
										// here, and buying waits until the other gathered actions
										// bring meldedPoints up to the minimum.
										targetAction=actionv;
										
										// measure points from cards
										score=Points.cardsPoints(targetAction.cards);
										// accumulate
										meldedPoints=meldedPoints+score;
										
										// remove from our hand cards
										this.action.cards.startLoop();
										while (this.action.cards.next())
											handCards.remove(this.action.cards.card);
										
									}
									else {
										
										// no minimum points to check
										// so we can go now buying the card
										
										AIManager.deck=actionv.cards;
										AIManager.meld=actionv.dest;
										
										// buy the pile's card and meld it
										return 7;
										
									}
									
								}
								
							}
						}
						
					}
					else if(meldedPoints<AIManager.minPointsToMeld || !checkMinPoints) {
						
						// The suit test mixes actionv and this.action, which hold the same object
						// here.
						if (actionv.areSameSuit || this.action.isGroup || ((this.action.dest!=null)&&(!this.action.dest.meld.areSameSuit))) {
							if (handCards.hasCards(actionv.cards)) {
								if (AIManager.canUseAllCards || actionv.cards.numCards < handCards.numCards+AIManager.discardPile.numCards-2) {
									
									// measure the points of the action
									score=Points.cardsPoints(actionv.cards);
									
									// add to melded points
									meldedPoints=meldedPoints+score;
									
									// remove from our hand cards
									this.action.cards.startLoop();
									while (this.action.cards.next())
										handCards.remove(this.action.cards.card);
									
									// add to necessary actions
									necessaryActions.add(actionv);
								}
							}
						}
						
					}
					
				}
				
				// if we have some target action now, let's use it as the main action
				// to use to buy the card from the pile
				if (targetAction!=null && (meldedPoints>=AIManager.minPointsToMeld || !checkMinPoints)) {
					
					// we have our minimum goal now
					checkMinPoints=false;
					
					// take the cards
					AIManager.deck=targetAction.cards;
					AIManager.meld=targetAction.dest;
					
					// buy the pile's card and meld it
					return 7;
					
				}
				else {
					
					// if we didn't reach the goal,
					// reset all gathered actions
					necessaryActions.reset();  
					
				}
				
			}
			
			// buy from stock
			return 6;
			
		}
		else {
			
			if (AIProcess.actionList.numActions>0) {
				
				// try to make any possible action with the cards we possess
				// plus the cards from the open discard pile
				
				int action;
				
				// Only actions whose cards are still present in the working deck are counted, so
				// the sort order decides which actions claim the shared cards first.
				AIProcess.actionList.sort(false);
				
				// points from the actions that use cards of the discard pile
				int points=0;
				
				Deck cards;  // cards to be used to make melds
				cards=AIManager.playerHandCards.clone();
				cards.join(AIManager.discardPile.cards);
				
				for (action=0;action<AIProcess.actionList.numActions;action++) {
					
					// if we can make the action with our cards
					if (cards.hasCards((this.action=AIProcess.actionList.actions[action]).cards) && this.action.score>0) {
						
						// check if the action uses any card of the pile
						boolean usesPileCard=false;
						AIManager.discardPile.cards.startLoop();
						while (AIManager.discardPile.cards.next())
							if (this.action.cards.indexOf(AIManager.discardPile.cards.card)>=0) {
								usesPileCard=true;
								break;
							}
						
						if (usesPileCard) {
							
							// we have at least one card, so increase score
							points+=this.action.score;
							
							// get rid of cards from cards
							this.action.cards.startLoop();
							while (this.action.cards.next())
								cards.remove(this.action.cards.card);
							
						}
						
					}
					
				}
				
				// When pointsToByFromDiscard is 0, the threshold is always met and the pile is
				// taken with a one-half chance; with any higher threshold Math.random() > 0 almost
				// always holds, so it is taken.
				if (points>=pointsToByFromDiscard) {
					
					float getFromDiscard;
					if(pointsToByFromDiscard!=0)
						getFromDiscard=0.0f;
					else
						getFromDiscard=0.5f;
					
					if (Math.random()>getFromDiscard) {
						
						// take from discard pile
						
						if (AIManager.discardPile.numCards==1)
							AIManager.cardBought=AIManager.discardPile.get(0);

						return 5;

					}
					
					// buy from stock
					return 6;
					
				}
				
			}
			
			// the cards of the discard pile
			Deck cards;
			cards=AIManager.discardPile.cards;
			
			
			// before the second stage, buy the pile
			// if it contains any wild card
			if (!isSecondStage) {
				cards.startLoop();
				while (cards.next())
					if (MeldsOnTable.WILD_RANKS.contains(cards.card.rank)) {
						
						if (AIManager.discardPile.numCards==1)
							AIManager.cardBought=AIManager.discardPile.get(0);

						return 5;
						}
			}
			
			
			// otherwise
			// buy cards depending on the stage and number of
			// cards in pile

			if (cards.numCards>1) {
				// For more than one card, the chance is 0.25 in the second stage, 0.5 before it
				// when there are 4 or more cards, and 0.25 otherwise.
				if (isSecondStage)
					getDiscardProbability=0.25f;
				else if (cards.numCards>=4)
					getDiscardProbability=0.5f;
				else
					getDiscardProbability=0.25f;
			}
			// a single card is only bought if its rank is between 9 and 16
			else if (cards.getTop().rank>=9 && cards.getTop().rank<=16)
				getDiscardProbability=0.25f;
			else
				getDiscardProbability=0.0f;
			
			// few cards left in the second stage: likely buy the pile
			if (!isTryingToGoOut && AIManager.playerHandCards.numCards<=4 && isSecondStage && AIManager.discardPile.numCards>1)
				getDiscardProbability=0.8f;

			if (((float)Math.random()) < getDiscardProbability) {

				// take from discard pile

				if (AIManager.discardPile.numCards==1) 
					AIManager.cardBought=AIManager.discardPile.get(0);
				return 5;

			}
			else
				// buy from stock
				return 6;
			
		}
		
	}

	@Override
	public int decideActions() {
		
		// mustStartProcess set means the previous actions are used up and a new scan is needed,
		// since the hand changed after melding.
		if (AIManager.mustStartProcess) {
			
			if (necessaryActions.numActions>0) {
				
				// just drop necessary cards from cards
				// in cards
				
				action=necessaryActions.removeFirst();
				
				AIManager.deck=action.cards;
				AIManager.meld=action.dest;
				
				int startOrMeld;
				
				// without a destination meld, a new meld is started
				if (AIManager.meld==null) {
					startOrMeld=2;
				}
				else {
					// add to an existing meld
					startOrMeld=3;
				}
				return startOrMeld;
				
			}
			else {
				
				// no more actions
				// choose new actions based on our new hand cards
				// copy playerHandCards locally
				
				handCards.reset();
				// The rescan uses the hand alone; pile cards are no longer in play after buying.
				handCards.join(AIManager.playerHandCards);
				
				meldedPoints=0;
				
				hasProcessedActions=false;
				
				necessaryActions.reset();
				
				AIManager.mustStartProcess=false;
				AIManager.hasProcessed=false;
				AIManager.playerCards=AIManager.playerHandCards;
				
				new Thread(AIManager.process).start();
				
				// processing
				return 0;
				
			}
			
		}
		
		// With no actions left, the buy threshold falls to zero.
		if (AIProcess.actionList.numActions==0)
			pointsToByFromDiscard=0;
		
		// The action list is consumed only once per scan; after that, calls only take actions from
		// necessaryActions one at a time.
		if (!hasProcessedActions) {
			
			// makes a full scan on actionList and
			// gathers all actions that satisfy our goal.
			
			// fetch all actions
			while (AIProcess.actionList.numActions>0) {
				
				// removeFirst empties the shared list, so the discard stages later receive a fresh
				// list from the process.
				action=AIProcess.actionList.removeFirst();
				
				// cut score-negative actions
				if (action.score<0)
					continue;
				
				// don't meld more than cardsToMeldPerTime cards
				// on an existing meld at once
				if (cardsToMeldPerTime>0 && action.dest!=null && action.cards.numCards>cardsToMeldPerTime)
					continue;
				
				// if it's an independent action
				if (action.dest==null) {
					// if points are less than the minimum for new melds
					// stop looking at the remaining actions
					if (action.score<minPointsNewMeld[retentionDegree])
						break;
					// skip dirty new melds if not allowed at this retention degree
					if (!action.isClean && !allowNewDirtyMeld[retentionDegree])
						continue;
				}
				
				// mixed actions are only allowed when trying to go out with
				// fewer than 5 cards, or when they go into a mixed meld
				// that has fewer than 7 cards
				if (!action.areSameSuit) {
			      // A mixed run may go onto a same-suit meld only while going out with fewer than
			      // 5 cards; onto a mixed meld it is allowed below 7 cards, or also while going
			      // out.
			      if (action.dest!=null) {
			        
			        if (action.dest.meld.areSameSuit) {
			          // trying to meld in a same suit sequence
			          
			          
			          if (isTryingToGoOut && AIManager.playerHandCards.numCards<5)
			            // allow melds
			           ;
			          
			          else
			            continue;
			          
			        }
			        // the meld is already mixed
			        else if (action.dest.meld.numCards<7)
			          // allow melds
			          ;
			        else if (isTryingToGoOut && AIManager.playerHandCards.numCards<5)
			          // allow melds
			          ;
			        else 
			          continue;
			        
			      }
			      else if(isTryingToGoOut && AIManager.playerHandCards.numCards<5)
			        // give the play a chance
			        ;
			      // we don't allow to start
			      else {
			        continue;
			      }
			    }
				
				// only new groups when groups are allowed
				if (!allowGroup && action.isGroup && action.dest==null)
					continue;
				
				// use handCards instead of action.cards
				// because this way we can be sure that they are
				// only of the ones from playerHandCards
				// and not from pile
				if (handCards.hasCards(action.cards)) {
					
					
					// only go for it if we will have at least 2 cards left,
					// unless we can use all cards. in that case the card that would
					// be left must not be the one bought from the pile
					if (!AIManager.canUseAllCards) {
						// Without canUseAllCards, at least 2 cards must stay in hand. For example,
						// with 5 cards only actions of up to 3 cards pass.
						if (action.cards.numCards >= handCards.numCards-1)
							continue;
					}
					else if (AIManager.cardBought!=null && action.cards.numCards==(handCards.numCards-1)) {
						Deck remainingCards=handCards.clone();
						action.cards.startLoop();
						while (action.cards.next())
							remainingCards.remove(action.cards.card);
						// getBottom is the single card left over; going out must not leave only
						// the card just bought from the pile.
						if (remainingCards.getBottom().isSame(AIManager.cardBought))
							continue;
					}
					
					// skip actions with several wild cards, unless we're trying
					// to go out with fewer than 5 cards, or they go into a meld
					// that doesn't have exactly one wild card and has fewer than 7 cards
					if (action.numWildCards>1 && (AIManager.playerHandCards.numCards>=5 || !isTryingToGoOut)
							&& (action.dest==null || action.dest.meld.numWildCards==1 || action.dest.meld.numCards>=7))
						continue;
					
					// measure the points of the action
					meldedPoints+=Points.cardsPoints(action.cards);
					
					// add to necessary actions
					necessaryActions.add(action);
					
					// remove from our hand cards
					action.cards.startLoop();
					while (action.cards.next())
						handCards.remove(action.cards.card);

				}
				
				
			}

			
			// okToExecute is computed once per scan, so falling short of the minimum cancels every
			// gathered action together.
			hasProcessedActions=true;
			okToExecute=true;
			
			// check if we have reached the minimum points
			// otherwise don't execute any action
			if (checkMinPoints)
				okToExecute=meldedPoints>=AIManager.minPointsToMeld;


		}


		// if it's ok to execute what is necessary...
		if (okToExecute && necessaryActions.numActions>0) {

			// just drop necessary cards from cards
			// in cards
			
			action=necessaryActions.removeFirst();

			AIManager.deck=action.cards;
			AIManager.meld=action.dest;

			int startOrMeld;
			
			// without a destination meld, a new meld is started
			if (AIManager.meld==null) {
				startOrMeld=2;
			}
			else {
				// add to an existing meld
				startOrMeld=3;
			}
			return startOrMeld;


		}
		else
			// all actions have been exhausted
			// either 'end turn' or discard
			if (AIManager.playerHandCards.numCards==0) {
				
				// no cards left: finish the turn
				AIManager.mustStartProcess=true;
				// 4 ends the turn without a discard; mustStartProcess is set so the next turn
				// scans again.
				return 4;
				
			}
			else {
				
				// discard state
				AIManager.state=3;
				
				// fetch discard-related information
				// from hand cards
				AIManager.mustStartProcess=true;
				// Sets the first discard stage before calling decideDiscard, which takes the
				// mustStartProcess branch and starts the process on the rated cards.
				discardProcessStage=DISCARD_AFTER_SELF_ACTIONS;
				return decideDiscard();
				
			}
		
	}
	
	// discard process stages
	// first one is to sequence cards
	// second one is to check melds
	private static final int	DISCARD_AFTER_SELF_ACTIONS=1;
	/**
	 * The first stage rates sequences and groups itself and then runs the process for own melds;
	 * the second scores those results and runs the process against the rival melds.
	 */
	private static final int	DISCARD_AFTER_RIVAL_ACTIONS=2;
	
	@Override
	public int decideDiscard() {

		
		if (AIManager.mustStartProcess) {
			
			if (discardProcessStage==DISCARD_AFTER_SELF_ACTIONS) {
				
				// get PLAYER HAND CARDS
				cardsToDiscard.reset();

				// copies of the hand cards are rated, so the points
				// don't change the hand cards themselves
				AIManager.playerHandCards.startLoop();
				while (AIManager.playerHandCards.next()) {
				    // Copies are rated, so the points added here never change the cards in the
				    // hand.
				    cardsToDiscard.addBottom(AIManager.playerHandCards.card.clone());
				}
				
				// sequence each group of equal-suited cards
				for (int suit=1; suit<=4; suit++) {

					// separate same-suited cards
					sequences[suit].analyze(cardsToDiscard);
					
					// sequenced cards get points
					// by the size of their sequence
					Deck cards;
					cards=sequences[suit].sequenced;
					cards.startLoop();
					// cards.numCards is the size of the sequenced deck, so every card in it gains
					// the same amount. For example, 3 sequenced cards each gain 30.
					while (cards.next()) {
						// add some worth for each one of them
						cards.card.points+=cards.numCards*10;
						
					}
					
					// separated cards lose points
					// because they are not in a sequence
					cards=sequences[suit].separated;
					cards.startLoop();
					while (cards.next()) {
						// Rank -1 is treated as a joker; other ranks index discardPoints from rank
						// 7, so rank 7 reads 20 and rank 8 reads 0.
						if (cards.card.rank!=-1)
							cards.card.points-=discardPoints[cards.card.rank-discardPointsIndexDifference]*sequences[suit].gap.numCards/7.0f;
						else
							// special weight for joker
							cards.card.points-=(sequences[suit].gap.numCards*50)/7.0f;
					}

				}

				if (AIManager.areGroupsAllowed) {

					// separate same ranked cards
					int i;
					boolean foundSameRanked;
					
					// Each match adds the rank value once, and a card with any match gets one
					// more. For example, a pair of 10s gives each card 15+15=30.
					for (i=0;i<(cardsToDiscard.numCards);i++) {

						// we have to parse cardsToDiscard to find cards
						// that match rank of selected card
						// and add points for each of them
						cardsToDiscard.startLoop();
						foundSameRanked=false;
						while (cardsToDiscard.next())
							// not the same card and same rank
							// (compares INDEX)
							if (cardsToDiscard.get(i)!=cardsToDiscard.card &&
									cardsToDiscard.get(i).rank==cardsToDiscard.card.rank) {
								// rank points, or 50 points for a joker
								if (cardsToDiscard.get(i).rank!=-1)
									cardsToDiscard.get(i).points+=discardPoints[cardsToDiscard.get(i).rank-discardPointsIndexDifference];
								else
									cardsToDiscard.get(i).points+=50;
								foundSameRanked=true;
							}
						// only apply worth to this if
						// this card is paired with another from its rank
						if (foundSameRanked) {
							if (cardsToDiscard.get(i).rank!=-1)
								cardsToDiscard.get(i).points+=discardPoints[cardsToDiscard.get(i).rank-discardPointsIndexDifference];
							else
								cardsToDiscard.get(i).points+=50;
						}
					}

				}
				
				// wild cards should be treated as some of the most valuable too
				cardsToDiscard.startLoop();
				while (cardsToDiscard.next())
					if (MeldsOnTable.WILD_RANKS.contains(cardsToDiscard.card.rank))
						cardsToDiscard.card.points+=50;
				
				
				// change state to discard stage 2
				// the process runs on the rated cards
				AIManager.playerCards=cardsToDiscard;
				discardProcessStage=DISCARD_AFTER_RIVAL_ACTIONS;
				
			}
			else if (discardProcessStage==DISCARD_AFTER_RIVAL_ACTIONS){
				
				// add the points of the actions on existing melds
				while (AIProcess.actionList.numActions>0) {
					
					action=AIProcess.actionList.removeFirst();
					
					// skip actions without a destination meld
					if (action.dest==null)
						continue;
					
					// for each card in the action.
					// if it matches our hand cards,
					// award those points
					for (action.cards.startLoop();action.cards.next();) {
						
						for (int i=0;i<cardsToDiscard.numCards;i++)
							if (cardsToDiscard.get(i).isSame(action.cards.card))
								cardsToDiscard.get(i).points+=action.score;
						
					}
					
				}
				
				// next, process the cards against the rival melds
				AIManager.playerCards=cardsToDiscard;
				// The team melds are replaced with the rival melds so that the next process run
				// evaluates fitting onto the rival melds.
				AIManager.playerTeamMelds=AIManager.rivalTeamMelds;
				AIManager.mustStartProcess=false;
				
			}

			AIManager.hasProcessed=false;
			new Thread(AIManager.process).start();

			// processing
			return 0;

		}
		else {
			
			// add the points of the actions on the rival melds
			for (;AIProcess.actionList.numActions>0;) {
				// The points from actions on rival melds are added too, so cards that would fit
				// onto rival melds are ranked as less desirable to discard.
				action=AIProcess.actionList.removeFirst();
				// skip actions without a destination meld
				if (action.dest==null)
					continue;
				// for each card in the action.
				// if it matches our hand cards,
				// award those points
				for (action.cards.startLoop();action.cards.next();) {
					for (int i=0;i<cardsToDiscard.numCards;i++)
						if (cardsToDiscard.get(i).isSame(action.cards.card))
							cardsToDiscard.get(i).points+=action.score;
				}
			}

			// sort the candidates by points
			cardsToDiscard.sortByPoints(true);
			
			// select first card from list
			// and discard it

			boolean checkRank;
			
			// avoid discarding wild cards when the pile has at most one card
			checkRank=AIManager.discardPile.numCards<=1;
			
			AIManager.card=null;
			
			// The loop ends only when a card is chosen; if every hand card equals cardBought, one
			// of them is taken.
			do {
				
				AIManager.playerHandCards.startLoop();
				while (AIManager.playerHandCards.next())
					if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop())
							// make sure this card is not the same as the bought one
							&& !AIManager.playerHandCards.card.isSame(AIManager.cardBought)
							&& (!checkRank || !MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))) {
						AIManager.card=AIManager.playerHandCards.card;
						break;
					}
				
				if (AIManager.card==null) {
					// just remove and go for next if any
					cardsToDiscard.removeTop();
					// if there are no cards left,
					// select a random card from hand cards
					if (cardsToDiscard.numCards<=0) {
						// try to get a card that is not a wild
						if (checkRank) {
							for (int i=0;i<AIManager.playerHandCards.numCards;i++)
								if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank) && !AIManager.playerHandCards.get(i).isSame(AIManager.cardBought)) {
									AIManager.card=AIManager.playerHandCards.get(i);
									
									// discard the card
									return 1;
								}
						}
						// The last resort is a random hand card, rejected and drawn again if it is
						// the card just bought, unless every hand card is the same as it.
						boolean onlyBought=true;
						for (int i=0;i<AIManager.playerHandCards.numCards;i++)
							if (!AIManager.playerHandCards.get(i).isSame(AIManager.cardBought))
								onlyBought=false;
						do {
							AIManager.card=AIManager.playerHandCards.get((int)(Math.random()*AIManager.playerHandCards.numCards));
							if (AIManager.card!=null)
								if (!onlyBought && AIManager.card.isSame(AIManager.cardBought))
									AIManager.card=null;
						} while (AIManager.card==null);
					}
				}
				
			} while (AIManager.card==null);
			
			// discard the card
			return 1;
			
		}
		
	}

}
