/*
 * An ordered pile of cards stored in an ArrayList, where index 0 is the top and the last index is
 * the bottom. numCards mirrors the list size: methods that add or remove cards update it, and most
 * bounds checks use it. An internal cursor (startLoop, next, loopPos, card) walks the pile from
 * top to bottom, and inserts or removes at or before the cursor shift loopPos so a walk in
 * progress stays on the same card. Decks share Card objects rather than copying them. save writes
 * comma-separated card codes, and load rebuilds a deck by moving matching cards out of a master
 * deck.
 */
package com.galrelio.library.cards;

import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;
import java.util.Collections;

public class Deck {
	
	public ArrayList<Card> cards;
	/**
	 * Size count used for bounds checks; code that changes the list directly must update it, as
	 * join and copyFrom do.
	 */
	public int numCards;
	/**
	 * The cursor's current card: next sets it, it is null before the first step and after the end,
	 * and swap keeps it in step with the reordered slots.
	 */
	public Card card = null;
	
	/**
	 * Index of the card last returned by next, or -1 when no walk is in progress.
	 */
	protected int loopPos;
	
	public Deck() {
		super();
		loopPos = -1;
		numCards = 0;
		cards = new ArrayList<Card>();
	}
	
	public Deck(int initialCapacity){
		super();
		loopPos = -1;
		numCards = 0;
		cards = new ArrayList<Card>(initialCapacity);
	}
	
	/**
	 * With a null card, numCards keeps its default 0.
	 */
	public Deck(Card card){
		super();
		loopPos = -1;
		cards = new ArrayList<Card>();
		if(card != null){
			cards.add(card);
			numCards = 1;
		}
	}
	
	public Deck(Deck deck) {
		super();
		loopPos = -1;
		numCards = 0;
		cards = new ArrayList<Card>();
		this.join(deck);
	}
	
	public boolean addTop(Card card){
		if(card == null){
			return false;
		}
			
		// Inserting at index 0 moves every card down one place, so the cursor index moves too: a
		// cursor on index 2 ends up at index 3 on the same card.
		cards.add(0, card);
		numCards = cards.size();
		// Skip last visited card
		loopPos++;
		
		return true;
	}
	
	public boolean addBottom(Card card){
		if(card == null){
			return false;
		}
		cards.add(card);
		numCards = cards.size();
		
		return true;
	}
	
	/**
	 * position may equal numCards to append at the bottom; an out-of-range position or a null card
	 * is ignored.
	 */
	public void addAt(Card card, int position){
		if(position < 0 || position > numCards){
			return;
		}
		if(card == null){
			return;
		}
		cards.add(position, card);
		numCards = cards.size();
		// Skip last visited card
		if (position <= loopPos) {
			loopPos++;
		}
	}
	
	public boolean setTop(Card card){
		// Card does not override equals, so indexOf finds this exact instance, not an equal rank
		// and suit.
		int pos = cards.indexOf(card);
		if(pos == -1){
			return false;
		}
		cards.remove(pos);
		cards.add(0, card);
		
		return true;
	}
	
	/**
	 * The target index applies after the card is removed: [A,B,C] with move(A,2) gives [B,C,A].
	 */
	public void move(Card card, int position){
		if(position < 0 || position >= numCards){
			return;
		}
		int pos = cards.indexOf(card);
		if(pos < 0){
			return;
		}
		if(pos == position){
			return;
		}
		cards.remove(pos);
		cards.add(position, card);
	}
	
	/**
	 * Only negative indexes are rejected, and Collections.swap rejects indexes past the end. After
	 * the swap, if the cursor card was one of the two, it is reassigned to the card now in its old
	 * slot, so it matches loopPos again.
	 */
	public void swap(int card1, int card2){
		if(card1 < 0 || card2 < 0){
			return;
		}
		
		Collections.swap(cards, card1, card2);
		Card c1 = cards.get(card1);
		Card c2 = cards.get(card2);
		
		if(card == c1){
			card = c2;
		} else if(card == c2) {
			card = c1;
		}
	}
	
	/**
	 * A card that is not in the deck gives index -1, which makes the index-based swap do nothing.
	 */
	public void swap(Card c1, Card c2){
		int pos1 = cards.indexOf(c1);
		int pos2 = cards.indexOf(c2);
		
		swap(pos1, pos2);
	}
	
	/**
	 * Swaps matching pairs from both ends; with 5 cards, half is 2, so (0,4) and (1,3) are swapped
	 * and the middle card stays. Returns this so calls can be chained.
	 */
	public Deck reverse(){
		int firstPos = 0;
		int lastPos = numCards - 1;
		int half = numCards / 2;
		
		for(int i = 0; i < half; i++){
			Collections.swap(cards, firstPos + i, lastPos - i);
		}
		
		return this;
	}
	
	public int getNumCards(){
		return numCards;
	}
	
	public ArrayList<Card> getCards(){
		return cards;
	}
	
	public Card get(int position){
		if( position < 0 || position >= numCards || cards == null ) {
			return null;
		}else{
			return cards.get(position);
		}
	}
	
	public Card getTop(){
		if(numCards <= 0){
			return null;
		}
		return cards.get(0);
	}
	
	/**
	 * Returns a new deck that refers to the top n cards in their order without removing them, or
	 * null when fewer than n remain.
	 */
	public Deck getTopDeck(int n){
		if(numCards < n){
			return null;
		}
		
		Deck stack = new Deck(n);
		for(int i = 0; i < n; i++){
			stack.addBottom(cards.get(i));
		}
		
		return stack;
	}
	
	public Card getBottom(){
		if(numCards <= 0){
			return null;
		}
		
		return cards.get(numCards - 1);
	}
	
	/**
	 * Adds from the bottom upward with addTop, so the order is kept: n=2 on [A,B,C,D] adds D, then
	 * C, giving [C,D].
	 */
	public Deck getBottomDeck(int n){
		if(numCards < n){
			return null;
		}
		
		Deck stack = new Deck(n);
		for(int i = 1; i <= n; i++){
			stack.addTop(cards.get(numCards-i));
		}
		
		return stack;
	}
	
	/**
	 * Needs a non-empty deck; with numCards 0, index 0 is outside the list.
	 */
	public Card getRandom(){
		int randPos = (int)(Math.random() * numCards);
		return cards.get(randPos);
	}
	
	public void replace(Card card, int position){
		if(position < 0 || position >= numCards){
			return;
		}
		if(card == null){
			return;
		}
		cards.set(position, card);
	}
	
	public Card remove(Card card){
		// Once the card is found, the cursor adjusts as in remove(int).
		int pos = cards.indexOf(card);
		if(pos == -1){
			return null;
		}
		Card cardRemoved = cards.get(pos);
		cards.remove(pos);
		numCards = cards.size();
		// Skip last visited card
		if (pos <= loopPos) {
			loopPos--;
		}
		return cardRemoved;
	}
	
	public Card remove(int position){
		if(position < 0 || position >= numCards){
			return null;
		}
		Card cardRemoved = cards.get(position);
		cards.remove(position);
		numCards = cards.size();
		// Skip last visited card
		if (position <= loopPos) {
			loopPos--;
		}
		return cardRemoved;
	}
	
	public Card removeTop(){
		return remove(0);
	}
	
	/**
	 * Removes the top card n times, so the new deck keeps the original top-to-bottom order.
	 */
	public Deck removeTopDeck(int n){
		if(numCards < n){
			return null;
		}
		
		Deck stack = new Deck(n);
		for(int i = 0; i < n; i++){
			stack.addBottom(this.removeTop());
		}
		numCards = cards.size();
		
		return stack;
	}
	
	public Card removeBottom(){
		if(numCards <= 0){
			return null;
		}
		
		// Decrementing first makes numCards the index of the last card before it is removed.
		numCards--;
		return cards.remove(numCards);
	}
	
	public Deck removeBottomDeck(int n){
		if(numCards < n){
			return null;
		}
		
		Deck stack = new Deck(n);
		for(int i = 0; i < n; i++){
			// Each card taken from the bottom goes on top of the new deck, which restores the
			// original order.
			stack.addTop(this.removeBottom());
		}
		numCards = cards.size();
		
		return stack;
	}
	
	public int indexOf(Card card){
		if(card == null){
			return -1;
		}
		
		return cards.indexOf(card);
	}
	
	/**
	 * Searches from the bottom and matches rank, suit and deckId rather than the instance,
	 * returning this deck's own card.
	 */
	public Card contains(Card card){
		if(card == null){
			return null;
		}
		
		for(int i = cards.size() - 1; i >= 0; i--){
			if(cards.get(i).isSameWithDeckId(card)){
				return cards.get(i);
			}
		}
		
		return null;	
	}
	
	/**
	 * Ignores deckId and returns the match nearest the bottom.
	 */
	public Card getOfSameRankAndSuit(int rank, int suit){		
		for(int i = cards.size() - 1; i >= 0; i--){
			if(cards.get(i).rank == rank && cards.get(i).suit == suit){
				return cards.get(i);
			}
		}
		
		return null;	
	}
	
	public boolean hasCard(Card card){
		if(card == null){
			return false;
		}
		
		return cards.indexOf(card) >= 0;
	}
	
	/**
	 * Moves the other deck's cursor and leaves it reset. Membership is checked by instance, an
	 * empty deck gives true, and duplicates are not counted.
	 */
	public boolean hasCards(Deck deck){
		for(deck.startLoop(); deck.next(); ){
			if(cards.indexOf(deck.card) < 0){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * -1 picks a random point in [0, numCards), and other values are clamped. The top cutPoint
	 * cards then move to the bottom one by one: [A,B,C,D] with cut(1) gives [B,C,D,A].
	 */
	public void cut(int cutPoint){
		int i;
		if(cutPoint == -1){
			cutPoint = (int) (Math.random() * numCards);
		}else if(cutPoint >= numCards){
			cutPoint = numCards - 1;
		}else if(cutPoint < 0){
			cutPoint = 0;
		}
		
		for(i = 0; i < cutPoint; i++){
			this.addBottom(this.removeTop());
		}
	}

	/**
	 * Appends references to the other deck's cards at the bottom; numCards is updated once after
	 * the loop.
	 */
	public boolean join(Deck deck){
		if(deck == null){
			return false;
		}
		
		for(int i = 0; i < deck.numCards; i++){
			cards.add(deck.get(i));
		}
		numCards = cards.size();
		
		return true;
	}
	
	/**
	 * Replaces the contents with the other deck's card references and its count.
	 */
	public void copyFrom(Deck deck) {
		if(deck == null){
			return;
		}
		
		numCards = deck.numCards;
		cards.clear();
		for(int i = 0; i < numCards; i++){
			cards.add(deck.get(i));
		}
	}
	
	/**
	 * Fisher–Yates shuffle: each index from the last down to 0 is swapped with a random index in
	 * [0, i].
	 */
	public void shuffle(){
		int randPos;
		
		for( int i = numCards - 1; i >= 0; i-- ){
			randPos = (int)(Math.random() * (i + 1));
			Collections.swap(cards, i, randPos);
		}
	}
	
	/**
	 * Takes cards outward from the middle index numCards/2. Even steps take the next card above
	 * the middle and odd steps the next card from the middle downward, and when one side runs out
	 * the other side supplies the card. Each card goes on top of a new deck. For [A,B,C,D,E], the
	 * cards are taken in the order B, C, A, D, E, giving [E,D,A,C,B].
	 */
	public void riffle(){
		int i,j,first,second;
		Deck riffledDeck = new Deck(numCards);
		int pos=0;
		first=0;
		second = 0;
		int initial = numCards / 2;
		for(i = 0; i < numCards; i++ ){
			if(i%2==0){
				pos++;
				if((initial-pos)>=0){
					riffledDeck.addTop(cards.get(initial-pos));			
				}else if((initial + first) < numCards){
					riffledDeck.addTop(cards.get(initial + first));
					first++;				
				}
			}else {
				if((initial + first) < numCards){
					riffledDeck.addTop(cards.get(initial + first));
					first++;					
				}else {
					pos++;
					if((initial-pos)>=0){
						riffledDeck.addTop(cards.get(initial-pos));
					}
				}					
			}
		}
		for(j=0;j<numCards;j++){
			cards = (ArrayList<Card>) riffledDeck.cards.clone();
		}	
	}
	
	/**
	 * Produces codes such as "AC(1),2P(0)," including a trailing comma.
	 */
	public String save(){
		return this.toString();
	}
	
	/**
	 * Unless loading into the master itself, this deck is cleared first. Each code is decoded into
	 * rank and suit, and the first card in the master with that rank and suit, whatever its deck
	 * id, is moved to the bottom of this deck. Codes with no match are skipped, and the result is
	 * always true.
	 */
	public boolean load(String str, Deck masterDeck){
		int rank, suit;		
		String [] cardsStr;
		
		if(masterDeck != this){
			this.reset();
		}
		
		if(str != null && str.length() > 0){
			cardsStr = str.split(",");
			for(int i = 0; i < cardsStr.length; i++){
				rank = SaveGameManager.decodeRank(cardsStr[i]);
				suit = SaveGameManager.decodeSuit(rank, cardsStr[i]);
				for(masterDeck.startLoop(); masterDeck.next(); ){
					if(masterDeck.card.rank == rank && masterDeck.card.suit == suit){
						this.addBottom(masterDeck.remove(masterDeck.card));
						break;
					}
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * Repeatedly swaps any smaller later card into slot i, so the order is not stable. Ascending
	 * [9,7,8]: at i=0, 7 is swapped in, giving [7,9,8]; at i=1, 8 is swapped in, giving [7,8,9].
	 */
	public void sortByRank(boolean ascending){
		int currentRank, targetRank, i, startPos;
		
		if(ascending){
			for(i = 0; i < (numCards - 1); i++){
				currentRank = cards.get(i).rank;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetRank = cards.get(j).rank;
					if(targetRank < currentRank){
						currentRank = targetRank;
						Collections.swap(cards, i, j);
					}
				}
			}
		}else{
			for(i = 0; i < (numCards - 1); i++){
				currentRank = cards.get(i).rank;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetRank = cards.get(j).rank;
					if(targetRank > currentRank){
						currentRank = targetRank;
						Collections.swap(cards, i, j);
					}
				}
			}
		}
	}

	
	/**
	 * Uses the same swap-into-slot scheme as sortByRank, keyed on points.
	 */
	public void sortByPoints(boolean ascending){
		int currentPoints, targetPoints, startPos,	i;

		if(ascending){
			for(i = 0; i < (numCards - 1); i++){
				currentPoints = cards.get(i).points;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetPoints = cards.get(j).points;
					if(targetPoints < currentPoints){
						currentPoints = targetPoints;
						Collections.swap(cards, i, j);
					}	
				}
			}
		}else{
			for(i = 0; i < (numCards - 1); i++){
				currentPoints = cards.get(i).points;
				startPos = i + 1;
					for(int j = startPos; j < numCards; j++){
						targetPoints = cards.get(j).points;
						if(targetPoints > currentPoints){
							currentPoints = targetPoints;
							Collections.swap(cards, i, j);
						}
					}
				}
			}
	}
	
	/**
	 * Uses the same scheme again, keyed on value.
	 */
	public void sortByValue(boolean ascending){
		int currentVal, targetVal, startPos, i;
		
		if(ascending){
			for(i = 0; i < (numCards - 1); i++){
				currentVal = cards.get(i).value;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetVal = cards.get(j).value;
					if(targetVal < currentVal){
						currentVal = targetVal;
						Collections.swap(cards, i, j);
					}
				}
			}
		}else{
			for(i = 0; i < (numCards - 1); i++){
				currentVal = cards.get(i).value;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetVal = cards.get(j).value;
					if(targetVal > currentVal){
						currentVal = targetVal;
						Collections.swap(cards, i, j);
					}
				}
			}
		}
	}
	
	/**
	 * Orders by suit first and by points within a suit; when a lower suit is swapped in, the
	 * points to compare switch to that card's points.
	 */
	public void sortByPointsSuit(boolean ascending){
		int currentPoints, targetPoints, currentSuit, targetSuit,	startPos,	i;

		if(ascending){
			for(i = 0; i < (numCards - 1); i++){
				currentPoints = cards.get(i).points;
				currentSuit = cards.get(i).suit;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetSuit = cards.get(j).suit;
					if(targetSuit < currentSuit){
						currentSuit = targetSuit;
						currentPoints = cards.get(j).points;
						Collections.swap(cards, i, j);
					}else if(targetSuit == currentSuit){
						targetPoints = cards.get(j).points;
						if(targetPoints < currentPoints){
							currentPoints = targetPoints;
							Collections.swap(cards, i, j);
						}	
					}
				}
			}
		}else{
			for(i = 0; i < (numCards - 1); i++){
				currentPoints = cards.get(i).points;
				currentSuit = cards.get(i).suit;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetSuit = cards.get(j).suit;
					if(targetSuit > currentSuit){
						currentSuit = targetSuit;
						currentPoints = cards.get(j).points;
						Collections.swap(cards, i, j);
					}else if(targetSuit == currentSuit){
						targetPoints = cards.get(j).points;
						if(targetPoints > currentPoints){
							currentPoints = targetPoints;
							Collections.swap(cards, i, j);
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Same as sortByPointsSuit but keyed on value within each suit.
	 */
	public void sortByValueSuit(boolean ascending){
		int currentVal, targetVal, currentSuit, targetSuit, startPos, i;
		
		if(ascending){
			for(i = 0; i < (numCards - 1); i++){
				currentVal = cards.get(i).value;
				currentSuit = cards.get(i).suit;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetSuit = cards.get(j).suit;
					if(targetSuit < currentSuit){
						currentSuit = targetSuit;
						currentVal = cards.get(j).value;
						Collections.swap(cards, i, j);
					}else if(targetSuit == currentSuit){
						targetVal = cards.get(j).value;
						if(targetVal < currentVal){
							currentVal = targetVal;
							Collections.swap(cards, i, j);
						}
					}
				}
			}
		}else{
			for(i = 0; i < (numCards - 1); i++){
				currentVal = cards.get(i).value;
				currentSuit = cards.get(i).suit;
				startPos = i + 1;
				for(int j = startPos; j < numCards; j++){
					targetSuit = cards.get(j).suit;
					if(targetSuit > currentSuit){
						currentSuit = targetSuit;
						currentVal = cards.get(j).value;
						Collections.swap(cards, i, j);
					}else if(targetSuit == currentSuit){
						targetVal = cards.get(j).value;
						if(targetVal > currentVal){
							currentVal = targetVal;
							Collections.swap(cards, i, j);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds up points over the first numCards cards; an empty deck gives 0.
	 */
	public int getTotalPoints(){
		int	total = 0;
		for(int i = 0; i < numCards; i++){
			total += cards.get(i).points;
		}
		return total;
	}
	
	/**
	 * Leaves loopPos and card unchanged, so call startLoop before walking the deck again.
	 */
	public void reset(){
		cards.clear();
		numCards = 0;
	}
	
	@Override
	public Deck clone(){
		Deck stack = new Deck(numCards);
		stack.join(this);
		
		return stack;
	}
	
	public void startLoop(){
		card = null;
		loopPos = -1;
	}
	
	/**
	 * With for(startLoop(); next(); ), each card is visited from top to bottom. Past the end, the
	 * cursor resets to -1 and card to null, so a later call starts from the top again.
	 */
	public boolean next(){
		loopPos++;
		if ((loopPos < 0) || (loopPos >= cards.size())) {
			// Reached the end
			card = null;
			loopPos = -1;
			return false;
		}
		
		if (loopPos < 0 || cards == null) {
			card = null;
			loopPos = -1;
			return false;
		}
		card = (Card)cards.get(loopPos);
		
		return true;
	}
	
	public Card first(){
		return getTop();
	}
	
	public Card last(){
		return getBottom();
	}
	
	/**
	 * Adds a comma after every card, including the last; an empty deck gives "".
	 */
	public String toString(){		
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < numCards; i++) {
			buffer.append(cards.get(i) + ",");		
		}
		return buffer.toString();
	}
}
