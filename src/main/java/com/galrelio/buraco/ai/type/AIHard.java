package com.galrelio.buraco.ai.type;

import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionCreator;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.DiscardCardHardSequenceRankedPoints;
import com.galrelio.buraco.ai.DiscardCardMeldingRankedPoints;
import com.galrelio.buraco.ai.DiscardCardPoints;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.analysis.SequenceAnalysis;
import com.galrelio.library.cards.melds.MeldsOnTable;

public class AIHard implements IAIType
{
	public static final int PROCESS_OWN_MELDS = 1;
	public static final int PROCESS_RIVAL_MELDS = 2;

	// Descarte
	private static final int CANASTA_SIZE = 7;
	private Deck cardsToDiscard = new Deck();

	// Decide Actions
	// O índice é o retentionDegree (de 0 até 9), e o inteiro guarda a pontuação mínima que uma jogada
	// de novo jogo precisa ter para ser usada de acordo com o retentionDegree
	private static final int[] minPointsNewMeld = { 0, 0, 25, 25, 50, 50, 100, 100, 200, 200 };
	// Indexado pelo retentionDegree: informa se um novo jogo sujo (menor que uma canastra) pode ser usado
	private static final boolean[] allowNewDirtyMeld = { true, false, true, false, true, false, true, 
			false, true, false };
	private AIAction action;

	private int retentionDegree = 9;

	// If the AI is trying to close the meld to go out and finish the hand.
	private boolean isTryingToGoOut = false;

	// Flag to decide whether the AI is on the second or the first stage of the hand, where the second 
	// stage is when one of the teams already has the pot.
	private boolean isSecondStage = false;
	
	private boolean allowGroup = false;

	// Limite de cartas por jogada em jogos já existentes (valor não positivo = sem limite)
	private int cardsToMeldPerTime = -1;
	private Deck handCards = new Deck();
	private AIActionList necessaryActions = new AIActionList(50);
	private boolean hasProcessedActions =  false;

	// Processa os pontos para descartar as cartas
	public int discardProcessStage = 0;
	/**
	 * Index 0 is never filled, so slots 1..4 are the ones built.
	 */
	private SequenceAnalysis sequences[] = new SequenceAnalysis[5];

	public AIHard()
	{
		for (int i = 1; i <= 4; i++)
		{
			sequences[i] = new SequenceAnalysis(i);
		}
	}

	@Override
	public void start()
	{
		AIManager.cardBought = null;
		
		Deck temp = new Deck();
		temp.join(AIManager.playerHandCards);
		if (!AIManager.isDiscardOpen)
		{
			// When the pile is closed, only its top card is considered reachable, so it alone
			// joins the cards passed to the meld search.
			temp.addBottom(AIManager.discardPile.cards.last());
		}
		else
		{
			temp.join(AIManager.discardPile.cards);
		}
		AIManager.playerCards = temp;

		handCards.reset();
		handCards.join(temp);
		necessaryActions.reset();

		isSecondStage = false;
		if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot)
		{
			isSecondStage = true;
		}
		else if (AIManager.bothPotAvailable == false)
		{
			isSecondStage = true;
		}
		
		calculateRetentionDegree();

		// Processa as jogadas possíveis em outra thread
		AIManager.hasProcessed = false;
		// The search runs on another thread. Its result in AIActionCreator.INSTANCE.actionList is
		// read by decideBuyFrom and decideActions, which assume hasProcessed has been checked
		// first.
		new Thread(AIManager.processAllPossibleMelds).start();
	}

	@Override
	public int decideBuyFrom()
	{
		// Discard pile empty
		if (AIManager.discardPile.numCards == 0)
		{
			return 6;
		}

		// Avoids buying the last card it has discarded
		if (AIManager.discardPile.numCards == 1)
		{
			if (AIManager.playerHandCards.numCards == 1)
			{
				if (AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))
				{
					return 6;
				}
			}
		}

		// Closed discard pile: only buys when the top card fits a usable action
		if (AIManager.isDiscardOpen == false)
		{
			if (AIActionCreator.INSTANCE.actionList.numActions > 0)
			{
				Card card = AIManager.discardPile.cards.last();
				// The first matching usable action wins, so the order of the action list decides
				// which meld is prepared.
				for (int i = 0; i < AIActionCreator.INSTANCE.actionList.numActions; i++)
				{
					action = AIActionCreator.INSTANCE.actionList.actions[i];
					if (action.cards.hasCard(card))
					{
						if (checkIfDecideBuyFromActionCanBeUsed(action))
						{
							AIManager.deck = action.cards;
							AIManager.meld = action.dest;
							return 7;
						}
					}
				}
			}

			return 6;
		}
		// Open discard pile
		else
		{
			// Discarded joker or two - buy card
			for (Card card : AIManager.discardPile.cards.cards)
			{
				if (card.isTwoOrJoker())
				{
					if (AIManager.discardPile.numCards == 1)
					{
						// Remember the single bought card so it isn't discarded right back
						AIManager.cardBought = AIManager.discardPile.get(0);
					}
					return 5;
				}
			}

			// Discarded card is an action - buy card
			AIAction action = null;
			for (int i = 0; i < AIActionCreator.INSTANCE.actionList.numActions; i++)
			{
				this.action = AIActionCreator.INSTANCE.actionList.actions[i];
				for (Card card : AIManager.discardPile.cards.cards)
				{
					if (this.action.cards.hasCard(card))
					{
						action = this.action;
						break;
					}
				}

				if (action != null)
				{
					break;
				}
			}
			int hasAction = 0;
			if (action != null)
			{
				hasAction = 1;
			}

			// Buy from pile
			if (isTryingToGoOut)
			{
				// When going out, a small pile (under 5 cards) is left alone unless some action
				// uses one of its cards and scores at least 50.
				if (hasAction == 0 || (action != null && action.score < 50))
				{
					if (AIManager.discardPile.numCards < 5)
					{
						return 6;
					}
				}

				if (AIManager.discardPile.numCards == 1)
				{
					// Remember the single bought card so it isn't discarded right back
					AIManager.cardBought = AIManager.discardPile.get(0);
				}
				return 5;
			}
			else
			{
				if (hasAction == 0)
				{
					if (AIManager.discardPile.numCards < 4)
					{
						if (AIManager.discardPile.numCards >= 2)
						{
							// With no matching action, a pile of 2 or 3 cards is still bought
							// about 70% of the time.
							if (Math.random() < 0.7f)
							{
								return 5;
							}
						}

						return 6;
					}
				}

				if (AIManager.discardPile.numCards == 1)
				{
					// Remember the single bought card so it isn't discarded right back
					AIManager.cardBought = AIManager.discardPile.get(0);
				}
				return 5;
			}
		}
	}

	@Override
	public int decideActions()
	{
		// Processa de novo o melds possíveis
		if (AIManager.mustStartProcess)
		{
			handCards.reset();
			handCards.join(AIManager.playerHandCards);
			hasProcessedActions = false;
			necessaryActions.reset();
			AIManager.mustStartProcess = false;

			// Processa de novo as jogadas possíveis com a mão atual
			AIManager.hasProcessed = false;
			AIManager.playerCards = AIManager.playerHandCards;
			new Thread(AIManager.processAllPossibleMelds).start();

			return 0;
		}

		if (!hasProcessedActions)
		{
			checkIfEachDecideActionsActionCanBeUsed();
			hasProcessedActions = true;
		}

		// Uses the necessary actions
		if (necessaryActions.numActions > 0)
		{
			action = necessaryActions.removeFirst();

			AIManager.deck = action.cards;
			AIManager.meld = action.dest;
			if (AIManager.meld == null)
			{
				// New meld
				return 2;
			}
			else
			{
				// Add to existing meld
				return 3;
			}
		}

		// Hand is empty
		if (AIManager.playerHandCards.numCards == 0)
		{
			// Reinicia o processamento na próxima chamada
			AIManager.mustStartProcess = true;
			return 4;
		}

		// Discard
		// Reinicia o processamento na próxima chamada
		AIManager.state = 3;
		// mustStartProcess plays two roles. Here it makes decideDiscard run its staged processing,
		// and after the discard the next decideActions call rebuilds the hand copy.
		AIManager.mustStartProcess = true; 
		discardProcessStage = 1;
		return decideDiscard();
	}

	@Override
	public int decideDiscard()
	{
		if (AIManager.mustStartProcess)
		{
			// Score own hand cards
			if (discardProcessStage == 1)
			{
				// Process cards
				createCardsToDiscard();

				// Process sequence
				DiscardCardHardSequenceRankedPoints.addPointsToSequencedCards(cardsToDiscard);
				DiscardCardHardSequenceRankedPoints.addPointsToSequencedWithGapCards(cardsToDiscard);
				int len = cardsToDiscard.numCards;

				// Process group
				if (AIManager.areGroupsAllowed)
				{
					boolean foundSameRankCard;
					for (int i = 0; i < len; i++)
					{
						// The inner loop walks the deck's own cursor, while the outer index i
						// reads by position. Both depend on the deck order staying fixed during
						// this pass.
						cardsToDiscard.startLoop();
						foundSameRankCard = false;
						while (cardsToDiscard.next())
						{
							// This is a reference comparison, so a card never counts itself. Two
							// distinct clones with the same rank still count as partners.
							if (cardsToDiscard.get(i) != cardsToDiscard.card)
							{
								if (cardsToDiscard.get(i).rank == cardsToDiscard.card.rank)
								{
									// Adds points for every other card of the same rank
									if (cardsToDiscard.get(i).rank != -1)
									{
										// The rank is offset by discardPointsIndexDifference (7)
										// into discardPoints. A rank of 7 reads index 0 (20
										// points) and a rank of 19 reads index 12. Ranks outside
										// 7..19, other than -1, would fall outside the 13-entry
										// table.
										cardsToDiscard.get(i).points = cardsToDiscard.get(i).points + discardPoints[cardsToDiscard.get(i).rank - discardPointsIndexDifference];
									}
									else
									{
										// Rank -1 has no table entry, so each same-rank partner
										// adds a flat 50 instead.
										cardsToDiscard.get(i).points = cardsToDiscard.get(i).points + 50;
									}

									foundSameRankCard = true;
								}
								else
								{
									continue;
								}
							}
							else
							{
								continue;
							}
						}
						if (foundSameRankCard)
						{
							// A card that has at least one same-rank partner gets its rank bonus
							// once more on top of the per-partner bonus. With a single partner of
							// rank 10 (index 3, 10 points), it gains 20 in total.
							if (cardsToDiscard.get(i).rank != -1)
							{
								cardsToDiscard.get(i).points = cardsToDiscard.get(i).points + discardPoints[cardsToDiscard.get(i).rank - discardPointsIndexDifference];
							}
							else
							{
								cardsToDiscard.get(i).points = cardsToDiscard.get(i).points + 50;
							}
						}
					}
				}

				// Next processing runs over the scored discard candidates
				AIManager.playerCards = cardsToDiscard;
	
				discardProcessStage = 2;
			}
			else if (discardProcessStage == 2)
			{
				// Process own melds
				while (AIActionCreator.INSTANCE.actionList.numActions > 0)
				{
					action = AIActionCreator.INSTANCE.actionList.removeFirst();
					if (action.dest == null)
					{
						continue;
					}

					action.cards.startLoop();
					while (action.cards.next())
					{
						for (int i = 0; i < cardsToDiscard.numCards; i++)
						{
							if (cardsToDiscard.get(i).isSame(action.cards.card))
							{
								cardsToDiscard.get(i).points += DiscardCardMeldingRankedPoints.getRankedPointsWhenAddingOnOwnMeld(action).intValue();
							}
						}
					}
				}
	
				// Processa os melds para não jogar cartas que irão fortalecer melds rivais
				AIManager.playerCards = cardsToDiscard;
				// The rival melds are swapped into playerTeamMelds so that the shared
				// processAddOneCardToMelds worker scores cards against the rival's melds on the
				// next pass.
				AIManager.playerTeamMelds = AIManager.rivalTeamMelds;
				AIManager.mustStartProcess = false;
			}

			// Every return of 0 starts a background pass. The caller must keep calling
			// decideDiscard until hasProcessed is set, and stages 1, 2 and the final scoring must
			// run in that order.
			AIManager.hasProcessed = false;
			new Thread(AIManager.processAddOneCardToMelds).start();
			return 0;
		}

		// Process rival melds
		while (AIActionCreator.INSTANCE.actionList.numActions > 0)
		{
			action = AIActionCreator.INSTANCE.actionList.removeFirst();
			if (action.dest == null)
			{
				continue;
			}

			action.cards.startLoop();
			while (action.cards.next())
			{
				for (int i = 0; i < cardsToDiscard.numCards; i++)
				{
					if (cardsToDiscard.get(i).isSame(action.cards.card))
					{
						cardsToDiscard.get(i).points += DiscardCardMeldingRankedPoints.getRankedPointsWhenAddingOnRivalMeld(action).intValue();
					}
				}
			}
		}
		// Sorting by points must put the lowest-valued card on top, because getTop is treated as
		// the best card to throw away.
		cardsToDiscard.sortByPoints(true);

		// Choose the card to discard
		boolean canDiscardWild = true;
		// With at most one card in the pile, wild cards are kept back. Wild ranks are skipped both
		// for the top candidate and in the fallback.
		if (AIManager.discardPile.numCards <= 1)
		{
			canDiscardWild = false;
		}
		AIManager.card = null;
		// The loop only ends once a card is chosen. The random fallback can reset the choice to
		// null when it picks the bought card, unless every hand card is the same as it, so the
		// loop then draws again with the candidate list empty.
		boolean onlyBought = true;
		for (int i = 0; i < AIManager.playerHandCards.numCards; i++)
		{
			if (!AIManager.playerHandCards.get(i).isSame(AIManager.cardBought))
			{
				onlyBought = false;
			}
		}
		while (AIManager.card == null)
		{
			AIManager.playerHandCards.startLoop();
			while (AIManager.playerHandCards.next())
			{
				if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop()))
				{
					if (!AIManager.playerHandCards.card.isSame(AIManager.cardBought))
					{
						if (canDiscardWild == false)
						{
							if (MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))
							{
								break;
							}
						}

						AIManager.card = AIManager.playerHandCards.card;
						break;
					}
				}
			}

			// Top candidate can't be discarded; drop it and try the next one
			if (AIManager.card == null)
			{
				cardsToDiscard.removeTop();
				if (cardsToDiscard.numCards <= 0)
				{
					// No candidate left: take the first non-wild card that wasn't just bought
					if (canDiscardWild == false)
					{
						for (int i = 0; i < AIManager.playerHandCards.numCards; i++)
						{
							if (MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank) == false)
							{
								if (AIManager.playerHandCards.get(i).isSame(AIManager.cardBought) == false)
								{
									AIManager.card = AIManager.playerHandCards.get(i);
									return 1;
								}
							}
						}
					}

					// Math.random() is below 1, so the index stays inside 0..numCards-1 when the
					// hand is not empty.
					AIManager.card = AIManager.playerHandCards.get( (int)(AIManager.playerHandCards.numCards * Math.random()) );
					if (AIManager.card != null)
					{
						if (!onlyBought && AIManager.card.isSame(AIManager.cardBought))
						{
							AIManager.card = null;
						}
					}
				}
			}
		}

		return 1;
	}

	private void createCardsToDiscard()
	{
		cardsToDiscard.reset();
		AIManager.playerHandCards.startLoop();
		while (AIManager.playerHandCards.next())
		{
			Card card = AIManager.playerHandCards.card.clone();
			card.points = DiscardCardPoints.getRankedPoints(card);
			cardsToDiscard.addBottom(card);
		}
	}
	
	private int[] discardPoints = { 20, 0, 5, 10, 15, 20, 20, 15, 10, 5, 5, 0, 0 };
	private int discardPointsIndexDifference = 7;
	
	private void calculateRetentionDegree()
	{
		int numPlayers = AIManager.numPlayers;
		int nextRivalNumCards = AIManager.nextRivalNumCards;
		int stockSize = AIManager.stock.numCards;
		int partnerNumCards = AIManager.partnerNumCards;
		
		if (numPlayers == 2)
		{
			if (isSecondStage)
			{
				if (nextRivalNumCards < 6)
				{
					retentionDegree = 0;
					isTryingToGoOut = true;
					allowGroup = true;
					
					if (stockSize > 5)
					{
						retentionDegree = 3;
					}
					else
					{
						isTryingToGoOut = AIManager.canUseAllCards;
					}
				}
				else
				{
					if (stockSize > 5)
					{
						retentionDegree = 5;
						isTryingToGoOut = false;
						allowGroup = false;
					}
					else
					{
						retentionDegree = 0;
						isTryingToGoOut = true;
						allowGroup = true;
					}
				}
			}
			else
			{
				isTryingToGoOut = false;
				allowGroup = false;

				retentionDegree = 3;
				if (nextRivalNumCards <= 5)
				{
					retentionDegree = 0;
					isTryingToGoOut = true;
					allowGroup = true;
				}
			}
			
			if (nextRivalNumCards >= 20)
			{
				if (isSecondStage)
				{
					isTryingToGoOut = AIManager.canUseAllCards;
				}
				
				allowGroup = true;
				retentionDegree = 0;
			}
		}
		else if (numPlayers == 4)
		{
			if (isSecondStage)
			{
				// By default
				retentionDegree = 3;
				allowGroup = false;
				isTryingToGoOut = false;
				
				if (nextRivalNumCards < 6)
				{
					retentionDegree = 0;
					allowGroup = true;
					isTryingToGoOut = true;
				}
				
				// In the second stage, either this player or the partner being close to empty
				// switches to going out.
				if (AIManager.playerHandCards.numCards < 5 || partnerNumCards < 5)
				{
					isTryingToGoOut = true;
					allowGroup = true;
				}
			}
			else
			{
				if (partnerNumCards < 11)
				{
					isTryingToGoOut = false;
					allowGroup = true;
					
					if (AIManager.playerHandCards.numCards > 20)
					{
						retentionDegree = 3;
					}
					else
					{
						retentionDegree = 4;
					}
				}
				else
				{
					allowGroup = true;
					
					if (AIManager.playerHandCards.numCards < 5)
					{
						isTryingToGoOut = true;
					}
					else
					{
						isTryingToGoOut = false;
					}
					
					retentionDegree = 0;
				}
			}
		}
	}

	private boolean checkIfDecideBuyFromActionCanBeUsed(AIAction action)
	{
		boolean canUse = false;

		// Only actions with a positive score
		if (action.score > 0)
		{
			canUse = true;
		}

		// Dirty actions are only used when going out
		if (action.areSameSuit == false && action.isGroup == false)
		{
			// New meld shorter than a canasta
			if (action.dest == null)
			{
				if (action.cards.numCards < 7)
				{
					if (isTryingToGoOut == false)
					{
						canUse = false;
					}
				}
			}
			// Meld
			else
			{
				// Meld clean
				if (action.dest.meld.areSameSuit)
				{
					if (action.dest.meld.numCards < 7)
					{
						if (isTryingToGoOut == false)
						{
							canUse = false;
						}
					}
				}
				// Meld is dirty
				else
				{
					if (action.cards.numCards >= 7)
					{
						if (isTryingToGoOut == false)
						{
							canUse = false;
						}
					}
				}
			}
		}

		// Avoid wild card meld or add wild card on meld
		if (action.numWildCards > 1)
		{
			// More than one wild card is allowed only when adding to an existing meld that already
			// has over one wild card and is still shorter than 7 cards.
			if (action.dest == null || action.dest.meld.numWildCards <= 1 || action.dest.meld.numCards >= 7)
			{				
				canUse = false;
			}
		}

		// If player hand doesn't have the action cards
		if (handCards.hasCards(action.cards) == false)
		{
			canUse = false;
		}

		// Unless it can go out, keeps some cards in hand
		if (!AIManager.canUseAllCards)
		{
			// Only used for the closed pile: the hand copy holds the hand and the pile's top card,
			// and the rest of the pile joins the hand after buying, so the -2 leaves two cards in
			// hand. With a hand copy of 8 cards and 3 pile cards, actions of 9 or more cards are
			// rejected.
			if (action.cards.numCards >= handCards.numCards + AIManager.discardPile.numCards - 2)
			{
				canUse = false;
			}
		}

		return canUse;
	}

	private void checkIfEachDecideActionsActionCanBeUsed()
	{
		while (AIActionCreator.INSTANCE.actionList.numActions > 0)
		{
			action = AIActionCreator.INSTANCE.actionList.removeFirst();

			// A non-positive limit disables the per-play cap. The cap only applies to additions to
			// existing melds.
			if (cardsToMeldPerTime > 0)
			{
				if (action.dest != null)
				{
					if (action.cards.numCards > cardsToMeldPerTime)
					{
						continue;
					}
				}
			}

			// A negative score means the action can't be used
			if (this.action.score < 0)
			{
				continue;
			}

			// Verifies retentionDegree to decide either to keep on hand or use the action
			if (this.action.dest == null)
			{
				// New Meld
				// A new meld below the minimum points ends the whole loop
				if (this.action.score < minPointsNewMeld[retentionDegree])
				{
					// This returns instead of continuing, so every action still queued is dropped,
					// including additions to existing melds that would otherwise pass. The action
					// list must arrive ordered so that this early exit is meant.
					return;
				}
				if (action.isClean == false)
				{
					if (allowNewDirtyMeld[retentionDegree] == false)
					{
						if (action.cards.numCards < CANASTA_SIZE)
						{
							continue;
						}
					}
				}
			}

			// Avoid dirty meld
			if (this.action.areSameSuit == false && this.action.isGroup == false)
			{
				if (this.action.dest == null)
				{
					if (this.action.cards.numCards < CANASTA_SIZE)
					{
						if (isTryingToGoOut)
						{
							// Uses to go out
						}
						else
						{
							// Doesn't use it
							continue;
						}
					}

					// Dirty new melds only when all cards may be used
					if (AIManager.canUseAllCards == false)
					{
						continue;
					}
				}
				else
				{
					// Meld is clean
					if (this.action.dest.meld.areSameSuit)
					{
						// Meld is small
						if (this.action.dest.meld.numCards < CANASTA_SIZE)
						{
							// Is going to go out
							if (isTryingToGoOut)
							{
								// Use to go out
							}
							else
							{
								// Dont use to add dirty card
								continue;
							}
						}

						if (this.action.cards.numCards == 1 && this.action.dest.meld.numCards >= 5 && AIManager.canUseAllCards == false)
						{
							continue;
						}
					}
					// Meld is dirty
					else
					{
						// Can't add dirty card to dirty meld that has already canasta size
						if (this.action.cards.numCards >= CANASTA_SIZE)
						{
							if (isTryingToGoOut)
							{
								// Ok - can add
							}
							else
							{
								continue;
							}
						}
					}
				}
			}

			// Avoid wild card meld or add wild card on meld
			if (this.action.numWildCards > 1)
			{
				if (this.action.dest == null || this.action.dest.meld.numWildCards <= 1 || this.action.dest.meld.numCards >= CANASTA_SIZE)
				{
					continue;
				}
			}

			// Groups as new melds only when allowed
			if (allowGroup == false)
			{
				if (this.action.isGroup)
				{
					if (this.action.dest == null)
					{
						continue;
					}
				}
			}

			// If player hand doesn't have the action cards
			if (handCards.hasCards(this.action.cards) == false)
			{
				continue;
			}

			// When all cards may be used, the last card left in hand must not be the bought card
			if (AIManager.canUseAllCards)
			{
				// The check runs only when cardBought was set by decideBuyFrom, which happens only
				// when a single-card pile was bought.
				if (AIManager.cardBought != null && this.action.cards.numCards == handCards.numCards - 1)
				{
					Deck temp = new Deck();
					temp.join(handCards);
					for (Card card : this.action.cards.cards)
					{
						temp.remove(card);
					}
					// When the action takes all but one hand card, temp holds exactly that one
					// card. The action is skipped if that card is the one just bought, since it
					// would then be the only card left to discard.
					if (temp.get(0).equals(AIManager.cardBought))
					{
						continue;
					}
				}

				// Ok, uses all
			}
			else
			{
				// Only can use until the last card from hand
				if (this.action.cards.numCards >= handCards.numCards - 1)
				{
					continue;
				}
			}

			necessaryActions.add(this.action);
			// handCards is the copy used for hasCards checks, so each accepted action removes its
			// cards from it. This keeps later actions from reusing the same cards.
			removeUsedCardFromPlayerHandCopy();

			// Activates the trying to go out flag if the hand has less than 5 cards
			if (handCards.numCards < 5)
			{
				isTryingToGoOut = true;
			}
		}
	}

	private void removeUsedCardFromPlayerHandCopy()
	{
		for (Card card : action.cards.cards)
		{
			handCards.remove(card);
		}
	}
}
