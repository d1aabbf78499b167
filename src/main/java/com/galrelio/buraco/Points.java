/*
 * Scores card melds and loose cards from static point constants and static rule switches.
 * meldPoints adds a bonus for melds of seven or more cards, chosen by cleanness and length, and
 * then adds each card's face value. cardsPoints adds only face values for any deck. The switches
 * are mutable statics shared by every caller, so changing them alters every later score.
 */
package com.galrelio.buraco;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;

public class Points {
	
	//Preference options
	public static boolean doAAWorth1000 = true;
	public static boolean doAKWorth500 = true;
	public static boolean isHalfCleanAllowed = true;
	public static boolean isAAAlowed = true;
	
	//Points values
	public static final int dirtRun = 100;
	public static final int cleanRun = 200;
	public static final int AARun = 1000;
	public static final int AKRun = 500;
	public static final int halfCleanRun = 150;
	public static final int goingOut = 100;
	
	public static final int TWO = 10;
	public static final int THREE = 5;
	public static final int FOUR = 5;
	public static final int FIVE = 5;
	public static final int SIX = 5;
	public static final int SEVEN = 5;
	public static final int EIGHT = 10;
	public static final int NINE = 10;
	public static final int TEN = 10;
	public static final int JACK = 10;
	public static final int QUEEN = 10;
	public static final int KING = 10;
	public static final int ACE = 15;
	public static final int JOKER = 50;
	
	public static final int notGettingPot = -100;
	
	private Points() {
	}
	
	/**
	 * Bonus first, then face values. Example: a clean seven-card meld whose ranks map to THREE
	 * through NINE scores 200 + 5+5+5+5+5+10+10 = 245.
	 */
	public static int meldPoints( Meld mMeld ) {
		int mPoints = 0;
		
		// Melds under seven cards get no bonus, only the sum of their card values.
		if(mMeld.numCards >= 7) {
			// A dirty meld gets halfCleanRun (150) only when half-clean melds are enabled and the
			// meld is flagged half-clean; otherwise it gets dirtRun (100).
			if(!mMeld.isClean) {
				if(isHalfCleanAllowed && mMeld.isHalfClean) {
					mPoints += halfCleanRun;
				} else {
					mPoints += dirtRun;
				}
			} else {
				// Clean melds of exactly 14 and 13 cards get AARun and AKRun when their switches
				// are on, and fall back to cleanRun when off; any other clean length of seven or
				// more gets cleanRun.
				if(mMeld.numCards == 14) {
					if(doAAWorth1000) {
						mPoints += AARun;
					} else {
						mPoints += cleanRun;
					}
				} else if (mMeld.numCards == 13) {
					if(doAKWorth500) {
						mPoints += AKRun;
					} else {
						mPoints += cleanRun;
					}
				} else {
					mPoints += cleanRun;
				}
			}
		} else {
			mPoints += 0;
		}
		
		// The deck is walked through its own cursor: startLoop before the loop, then next() until
		// it returns false, reading cards.card at each step.
		mMeld.cards.startLoop();
		while(mMeld.cards.next()){
			// A null card adds nothing to the total.
			if(mMeld.cards != null && mMeld.cards.card != null){
				// card rank codes as used by the deck, -1 being the joker
				switch( mMeld.cards.card.rank ) {
					case 7:
						mPoints += Points.TWO;
					break;
					
					case 8:
						mPoints += Points.THREE;
					break;
					
					case 9:
						mPoints += Points.FOUR;
					break;
	
					case 10:
						mPoints += Points.FIVE;
					break;
					
					case 11:
						mPoints += Points.SIX;
					break;
					
					case 12:
						mPoints += Points.SEVEN;
					break;
	
					case 13:
						mPoints += Points.EIGHT;
					break;
					
					case 14:
						mPoints += Points.NINE;
					break;
					
					case 15:
						mPoints += Points.TEN;
					break;
	
					case 16:
						mPoints += Points.JACK;
					break;
					
					case 17:
						mPoints += Points.QUEEN;
					break;
					
					case 18:
						mPoints += Points.KING;
					break;

					case 19:
						mPoints += Points.ACE;
					break;
	
					case -1:
						mPoints += Points.JOKER;
					break;
				}
			}
		}
		
		return mPoints;
	}	

	/**
	 * Sums face values only, with no meld bonus, using the same rank-to-value table as meldPoints.
	 * An empty deck gives 0, and a rank outside the table adds nothing.
	 */
	public static int cardsPoints( Deck mCards ) {
		int mPoints = 0;
		
		mCards.startLoop();
		while(mCards.next()){
			// card rank codes as used by the deck, -1 being the joker
			switch( mCards.card.rank ) {
				case 7:
					mPoints += Points.TWO;
				break;
				
				case 8:
					mPoints += Points.THREE;
				break;
				
				case 9:
					mPoints += Points.FOUR;
				break;

				case 10:
					mPoints += Points.FIVE;
				break;
				
				case 11:
					mPoints += Points.SIX;
				break;
				
				case 12:
					mPoints += Points.SEVEN;
				break;

				case 13:
					mPoints += Points.EIGHT;
				break;
				
				case 14:
					mPoints += Points.NINE;
				break;
				
				case 15:
					mPoints += Points.TEN;
				break;

				case 16:
					mPoints += Points.JACK;
				break;
				
				case 17:
					mPoints += Points.QUEEN;
				break;
				
				case 18:
					mPoints += Points.KING;
				break;

				case 19:
					mPoints += Points.ACE;
				break;

				case -1:
					mPoints += Points.JOKER;
				break;
			}
		}
		
		return mPoints;
	}	
}
