package com.galrelio.library.cards.melds;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.validator.MeldGroupValidator;
import com.galrelio.library.cards.melds.validator.MeldSequenceValidator;
import com.galrelio.library.cards.melds.validator.MeldValidatorResult;

import java.util.HashSet;

/**
 * Holds a meld's cards plus derived flags; validation runs according to the RULE_* bitmask in
 * rules.
 */
public class Meld {
	
	/**
	 * Rule flags are single bits so they can be combined with | in rules.
	 */
	public final static int RULE_SEQ_RANKS              = 1;
	public final static int RULE_SAME_RANK 				= 1<<1;
	public final static int RULE_RED_THREE_MELD 		= 1<<2;
	public final static int RULE_SEQ_BURRACO_RANKS      = 1<<3;
	public final static int SORT_NONE 					= 0;
	public final static int SORT_BY_RANK_ASC 			= 1;
	public final static int SORT_BY_RANK_DEC 			= 2;
	public final static int SORT_BY_POINTS_ASC 			= 3;
	public final static int SORT_BY_POINTS_DEC 			= 4;
	public final static int SORT_BY_VALUE_ASC 			= 5;
	public final static int SORT_BY_VALUE_DEC 			= 6;
	public final static int SORT_BY_POINTS_SUIT_ASC		= 7;
	public final static int SORT_BY_POINTS_SUIT_DEC 	= 8;
	public final static int SORT_BY_VALUE_SUIT_ASC 		= 9;
	public final static int SORT_BY_VALUE_SUIT_DEC 		= 10;

	public int cardsSortType = SORT_NONE;
	public boolean 
		isClean 		= true,		// is a sequence meld without joker
		areSameSuit	 	= true, 	// meld has all cards with the same suit
		isHalfClean 	= false,	// flag to indicate if meld is allowed be consolidated with a sequence
		testHalfClean	= false,	// flag to indicate if meld half clean test should be performed
		isGroup 		= false;	// meld is a group of cards with the same rank
	
	public int numWildCards 	= 0,
			   mainSuit			= 0,
			   mainRank			= 0;
	
	public HashSet<Integer> wildRanks = null;	// registers which rank should be considered coringas for the game

	public Card wildCard; // reference to a wildcard used on last validation

	// bitmask of RULE_* flags (value 0 accepts any cards)
	public int rules = 0;
	
	// meld stats
	public int
		numCards = 0,
		maxCards = 13,
		points	  = 0;
	
	protected Deck sortedDeck = new Deck();
	protected int startRoundValue = -1;
	
	// temporary variables
	private int mainSuitCadidate = 0,
				mainRankCandidate = 0;
	
	// cards within the meld
	public Deck cards = new Deck();
	
	public Meld(){
		wildRanks = new HashSet<Integer>();
	}
	
	public Meld(int rules){
		wildRanks = new HashSet<Integer>();
		this.rules = rules;
	}
	
	public Meld(Deck deck) {
		wildRanks = new HashSet<Integer>();
		add(deck.clone());
	}
	
	/**
	 * The wild-rank set is cloned, so later changes to the caller's set do not affect this meld.
	 */
	public Meld(Deck deck, HashSet<Integer> wildCardRanks, int rules) {
		this.wildRanks = (HashSet<Integer>) wildCardRanks.clone();
		this.rules = rules;
		add(deck.clone());
	}
	
	public Meld(HashSet<Integer> wildCardRanks) {		
		this.wildRanks = (HashSet<Integer>) wildCardRanks.clone();
	}
	
	public Meld(HashSet<Integer> wildCardRanks,int rules) {		
		this.wildRanks = (HashSet<Integer>) wildCardRanks.clone();
		this.rules = rules;
	}
	
	public void reset(){
		cards.reset();
		numCards = 0;
		mainRank = 0;
		mainSuit = 0;
		mainSuitCadidate = 0;
		mainRankCandidate = 0;
		isClean = true;
		areSameSuit = true;
		numWildCards = 0;		
	}
	
	public void sort() {		
	}

	public boolean add(Card card) {

		if (card == null) {
			return false;
		}

		Deck deck = new Deck();
		deck.addBottom(card);

		return add(deck);
	}
	
	/**
	 * Tries red-three, then sequence, then group rules on existing cards plus deck; the first
	 * passing rule wins and replaces cards with the validator's ordering. With rules 0 the deck is
	 * appended unchecked. Returns false and leaves cards unchanged when any enabled rule fails and
	 * none passes.
	 */
	public boolean add(Deck deck) {

		Deck aux = new Deck();
		aux.join(this.cards);
		aux.join(deck);
		int invalidated = 0;		

		/* Rule RED_THREE_MELD */
		if ((rules & RULE_RED_THREE_MELD) > 0) {
			// A failed red-three check is counted as invalid; it still falls through to the other
			// enabled rules.
			boolean result = validateRedThreeMeld(deck);

			if (result) {
				cards.join(deck);
				numCards = cards.numCards;
				updateProperties();
				isGroup = true;
				return true;
			} else {
				invalidated++;
			}
		}

		/* Rule SEQ_RANKS */
		if ((rules & RULE_SEQ_RANKS) > 0) {
			MeldValidatorResult validationResult = MeldSequenceValidator.INSTANCE.validate(aux);

			if (validationResult.isValid()) {
				// Validator output replaces the whole meld, since it may reorder the cards.
				cards.reset();
				cards.join(validationResult.getCards());
				numCards = cards.numCards;
				isClean = validationResult.isClean();
				areSameSuit = validationResult.isSameSuit();
				numWildCards = getNumWildCards();
				mainSuit = validationResult.getMainSuit();
				isGroup = false;
				wildCard = validationResult.getWildCard();

				// burraco sequences are kept in reversed order
				if ((rules & RULE_SEQ_BURRACO_RANKS) > 0) {
					// Reversed after validation, so cards end up in the opposite order to the
					// validator's result.
					cards.reverse();
				}
				
				return true;
			} else {
				invalidated++;
			}
		}	
		
		/* Rule SAME_RANK */
		if ((rules & RULE_SAME_RANK) > 0) {
			MeldValidatorResult validationResult = MeldGroupValidator.INSTANCE.validate(aux);

			if(validationResult.isValid()) {	
				cards.reset();
				cards.join(validationResult.getCards());
				numCards = cards.numCards;
				isClean = validationResult.isClean();
				areSameSuit = validationResult.isSameSuit();
				numWildCards = getNumWildCards();
				mainRank = validationResult.getMainRank();
				wildCard = validationResult.getWildCard();
				isGroup = true;
				return true;
			} else {
				invalidated++;
			}
		}

		/* all rules invalidated, meld is invalid */
		if (invalidated > 0) {
			return false;
		} else {
			cards.join(deck);
			numCards = cards.numCards;
			updateProperties();
			isGroup = false;
			return true;
		}		
	}

	/**
	 * True only if every card, existing and new, is a red three; an empty combined deck yields
	 * true.
	 */
	private boolean validateRedThreeMeld(Deck decktoValidate) {
		Deck redThreesMeld = new Deck();
		redThreesMeld.join(this.cards);
		redThreesMeld.join(decktoValidate);
		boolean result = true;

		redThreesMeld.startLoop();
		while (redThreesMeld.next()) {
			Card card = redThreesMeld.card;
			if(isNotARedThree(card)) {
				result = false;
				break;
			}
		}
		return result;
	}

	// a red three has rank 8 and suit 4 or 2
	private boolean isNotARedThree(Card card) {
		return card.rank != 8 || (card.suit != 4 && card.suit != 2);
	}
	
	/**
	 * Counts cards whose rank is registered as wild, jokers included if their rank is registered.
	 */
	private int getNumWildCards() {
		int count = 0;
		
		cards.startLoop();
		while (cards.next()) {
			if (wildRanks.contains(cards.card.rank)) {
				count++;
			}
		}
		
		return count;
	}
		
	public Card get(int index) {			
		return cards.get(index);
	}
	
	public Deck getAll() {
		return cards.clone();
	}
	
	public int getNumCards() {
		return cards.numCards;
	}

	/**
	 * Recomputes flags after removal; removeLast and removeFirst only update numCards and leave
	 * flags stale.
	 */
	public void remove(Card card) {
		cards.remove(card);
		numCards = cards.numCards;
		sort();
		updateProperties();
	}
	
	public void remove(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			cards.remove(deck.card);
		}

		numCards = cards.numCards;
		sort();
		updateProperties();
	}
	
	public Card removeLast() {
		Card removed = cards.removeBottom();
		numCards = cards.numCards;
		return removed;
	}
	
	public Card removeFirst() {
		Card removed = cards.removeTop();
		numCards = cards.numCards;
		return removed;
	}
	
	/**
	 * Returns a copy of the cards and clears the meld state; rules and wildRanks stay.
	 */
	public Deck removeAll() {
		Deck deck = cards.clone();
		reset();
		return deck;
	}
	
	public boolean hasCard(Card card) {
		if (cards.indexOf(card) >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasCards(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			if (cards.indexOf(deck.card) < 0) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Sort type is set before adding, so updateProperties on the clone sees the same ordering;
	 * isHalfClean and other flags are recomputed by add.
	 */
	public Meld clone() {
		Meld clone = new Meld(this.wildRanks, this.rules);
		clone.testHalfClean = this.testHalfClean;
		clone.sortBy(this.cardsSortType);
		clone.add(cards.clone());
		return clone;
	}
	
	/**
	 * Unknown values fall back to SORT_NONE.
	 */
	public void sortBy(int type) {
		switch (type) {
		case SORT_NONE:
		case SORT_BY_RANK_ASC:
		case SORT_BY_RANK_DEC:
		case SORT_BY_POINTS_ASC:
		case SORT_BY_POINTS_DEC:
		case SORT_BY_VALUE_ASC:
		case SORT_BY_VALUE_DEC:
		case SORT_BY_POINTS_SUIT_ASC:
		case SORT_BY_POINTS_SUIT_DEC:
		case SORT_BY_VALUE_SUIT_ASC:
		case SORT_BY_VALUE_SUIT_DEC:
			cardsSortType = type;
			break;
		default:
			cardsSortType = SORT_NONE;
		}		
	}
	
	public boolean canBeAdded(Card card) {
		Deck deck = new Deck(1);
		deck.addTop(card);

		return canBeAdded(deck);
	}
	
	/**
	 * Same rule order as add but with no state change. Unlike add, an enabled red-three rule
	 * decides alone, checking only existing cards plus the given deck.
	 */
	public boolean canBeAdded(Deck deck) {
		int invalidated = 0; 
		Deck aux = new Deck();
		aux.join(this.cards);
		aux.join(deck);

		/* Rule RED_THREE_MELD */
		if ((rules & RULE_RED_THREE_MELD) > 0) {
			// Returns here even when other rules are enabled.
			return validateRedThreeMeld(deck);
		}

		/* Rule SEQ_RANKS */
		if ((rules & RULE_SEQ_RANKS) > 0) {
			MeldValidatorResult validationResult = MeldSequenceValidator.INSTANCE.validate(aux);
			if (validationResult.isValid()) {
				return true;
			} else {
				invalidated++;
			}
		}
		
		/* Rule SAME_RANK */
		if ((rules & RULE_SAME_RANK) > 0) {
			MeldValidatorResult validationResult = MeldGroupValidator.INSTANCE.validate(aux);
			if(validationResult.isValid()) {
				return true;
			} else {
				invalidated++;
			}
		}
		
		/* all rules invalidated, meld is invalid */
		return !(invalidated > 0);
	}	
	
	public void setRules(int rulesMask) {
		rules = rulesMask;
	}
	
	public void registerWildRank(int rank) {
		wildRanks.add(rank);
	}
	
	public void unregisterWildRank(int rank) {
		// Boxed so the Object overload of remove is used, removing the value rather than an index.
		wildRanks.remove(new Integer(rank));
	}
	
	/**
	 * Recomputes clean, same-suit, group, wild-count and half-clean flags from the current cards
	 * and cardsSortType.
	 */
	public void updateProperties() {		
		numWildCards = 0; 
		isClean = true;
		areSameSuit = true;
		isHalfClean = false;
		
		if (mainSuit == 0) {
			mainSuit = mainSuitCadidate;
		}
		
		if (mainRank == 0) {
			mainRank = mainRankCandidate;
		};

		// Starts true and is cleared by any non-wild card whose rank differs from mainRank.
		isGroup = true;
		this.cards.startLoop();
		while (this.cards.next()) {
			if (wildRanks.contains(this.cards.card.rank)) {
				numWildCards++;
				
				// wildcards are not suited to any suit and break sequence clean flag (rank -1 is the joker)
				if (this.cards.card.rank != -1) {
					if (this.cards.card.suit != mainSuit) {
						areSameSuit = false;
						isClean = false;
					} else {
						boolean partOfASuit = false;
						// indexOf returns the first match, so with duplicate cards the neighbours
						// checked may belong to the other copy.
						int index = this.cards.indexOf(this.cards.card);
						
						// search low continuous sequence for a non-wildcard suitable card
						int currIndex = index - 1;
						if (currIndex >= 0 && currIndex < this.cards.numCards) {							
							// Ascending sorts expect the lower neighbour to have value one less;
							// other sort types treat the order as descending.
							if (cardsSortType == SORT_BY_VALUE_ASC || cardsSortType == SORT_BY_VALUE_SUIT_ASC) {
								if (this.cards.get(currIndex).value == this.cards.card.value-1) {
									partOfASuit = true;
								}								
							} else {
								if (this.cards.get(currIndex).value == this.cards.card.value+1) {
									partOfASuit = true;
								}
							}
						}

						// search high continuous sequence for a non-wildcard suitable card
						if (!partOfASuit) {
							currIndex = index + 1;
							if (currIndex >= 0 && currIndex < this.cards.numCards) {
								if (cardsSortType == SORT_BY_VALUE_ASC || cardsSortType == SORT_BY_VALUE_SUIT_ASC) {
									if (this.cards.get(currIndex).value == this.cards.card.value+1) {
										partOfASuit = true;
									}
								} else {
									if (this.cards.get(currIndex).value == this.cards.card.value-1) {
										partOfASuit = true;
									}
								}
							}							
						}						
						
						// A suited wild card counts as natural only when it continues the sequence
						// next to it; otherwise the meld is dirty.
						if (!partOfASuit) {
							isClean = false;
						} 
					}
				} else {
					areSameSuit = false;
					isClean = false;
				}
			} else {
				if (this.cards != null &&
					this.cards.card != null &&
					this.cards.card.rank != mainRank)	{
					
					isGroup = false;
				}
			}
		}

		// mixed suits leave the meld clean only when it is a group with same rank
		if(!areSameSuit && mainRank == 0) {
			isClean = false;
		}

		// check validity for half-clean meld
		if (testHalfClean) {
			// Needs more than 7 cards, i.e. at least 8.
			if (!isClean && this.cards.numCards > 7) {
				isHalfClean = true;

				// a half-clean meld length should be bigger than 7
				// counters at the beginning or the end of a meld are allowed,
				// inside the meld only a seven of the main suit next to an end card of rank 19
				this.cards.startLoop();
				while (this.cards.next()) {
					if (wildRanks.contains(this.cards.card.rank)) {
						int index = this.cards.indexOf(this.cards.card);
						int currIndex = index;
						
						// Wild cards at either end are allowed; only inner ones are checked.
						if (currIndex != 0 && currIndex != this.cards.numCards-1) {
							boolean endRoundCase = false;
							if (this.cards.card.rank == 7 && this.cards.card.suit == this.mainSuit) {
								if (cardsSortType == SORT_BY_VALUE_ASC || cardsSortType == SORT_BY_VALUE_SUIT_ASC) {
									currIndex = index - 1;
									// In ascending order the seven must sit right after a first
									// card of rank 19; descending mirrors this at the last card.
									if (currIndex == 0 && this.cards.get(0).rank == 19) {
										endRoundCase = true;
									}
								} else {
									currIndex = index + 1;
									if (currIndex == this.cards.numCards-1 && this.cards.get(currIndex).rank == 19) {
										endRoundCase = true;
									}
								}
							}
							if (!endRoundCase) {
								isHalfClean = false;
							}
						}
					} // end if joker
				} // end while
			}
		}
	}
}
