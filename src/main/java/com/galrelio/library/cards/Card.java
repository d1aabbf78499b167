/*
 * A mutable card record. Suit and rank are codes from the constants below, points and value are
 * scores used for sorting and totals, and the remaining fields hold the sprite, a target position
 * and rotation, and facing state. toString builds a short code from the rank character, the suit
 * character and the deck id in parentheses, and Deck.save joins these codes. isSame compares rank
 * and suit only, while isSameWithDeckId also requires the same deck id.
 */
package com.galrelio.library.cards;

import org.anddev.andengine.entity.sprite.Sprite;

public class Card {
	
	// Card suits
	public static final int BACK = 0;
	public static final int CLUB = 1;
	public static final int DIAMOND = 2;
	public static final int SPADE = 3;
	public static final int HEART = 4;
	public static final int JOKER_ONE = 5;
	public static final int JOKER_TWO = 6;

	// Card values
	public static final int TWO = 7;
	public static final int THREE = 8;
	public static final int FOUR = 9;
	public static final int FIVE = 10;
	public static final int SIX = 11;
	public static final int SEVEN = 12;
	public static final int EIGHT = 13;
	public static final int NINE = 14;
	public static final int TEN = 15;
	public static final int JACK = 16;
	public static final int QUEEN = 17;
	public static final int KING = 18;
	public static final int ACE = 19;
	public static final int JOKER = -1;

	/**
	 * suit holds one of the suit codes 0..6 and rank holds one of the rank codes; the two ranges
	 * do not overlap except that JOKER (-1) is separate from both.
	 */
	public int suit;
	public int rank;
	public int points;
	/**
	 * value defaults to a copy of rank in the two-argument constructor, so sorting by value then
	 * matches sorting by rank.
	 */
	public int value;
	
	public Sprite faceSprite;
	
	public float toX;
	public float toY;
	public float toRot;
	
	public boolean isFacedUp;
	public boolean isFlipping;
	
	/**
	 * deckId tells apart cards that have the same rank and suit; isSameWithDeckId and
	 * Deck.contains compare it, and toString prints it.
	 */
	public int deckId;
	
	/**
	 * The default card has rank -1, which equals JOKER, so isTwoOrJoker returns true for it and
	 * toString gives "0B(0)".
	 */
	public Card() {
		super();
		suit = BACK;
		rank = -1;
		points = 0;
		value = -1;
		faceSprite = null;
		toX = 0;
		toY = 0;
		toRot = 0;
		isFacedUp = true;
		isFlipping = false;
		deckId = 0;
	}
	
	/**
	 * isFlipping is not assigned here and keeps the field default false; value copies rank.
	 */
	public Card(int suit, int rank){
		super();
		this.suit = suit;
		this.rank = rank;
		points = 0;
		value = this.rank;
		faceSprite = null;
		toX = 0;
		toY = 0;
		toRot = 0;
		isFacedUp = true;
		deckId = 0;
	}

	public Card(int suit, int rank, int points, int value){
		super();
		this.suit = suit;
		this.rank = rank;
		this.points = points;
		this.value = value;
		faceSprite = null;
		toX = 0;
		toY = 0;
		toRot = 0;
		isFacedUp = true;
		deckId = 0;
	}
	
	public Card(int suit, int rank, int points, int value, int deckId){
		super();
		this.suit = suit;
		this.rank = rank;
		this.points = points;
		this.value = value;
		faceSprite = null;
		toX = 0;
		toY = 0;
		toRot = 0;
		isFacedUp = true;
		this.deckId = deckId;
	}

	
	@Override
	public Card clone() {
		// Copies rank, suit, scores and deck id only; the sprite, the target coordinates and the
		// facing state return to constructor defaults.
		Card newCard = new Card(suit, rank, points, value, deckId);
		return newCard;
	}
	
	/**
	 * Ignores deckId and points, so copies of one card from different decks count as the same.
	 */
	public boolean isSame(Card other){
		if(other == null){
			return false;
		}
		
		return (this.rank == other.rank) && (this.suit == other.suit);
	}
	
	/**
	 * E.g. two ace-of-hearts cards with deckId 0 and 1 match under isSame but not here.
	 */
	public boolean isSameWithDeckId(Card other){
		if(other == null){
			return false;
		}
		
		if(deckId == other.deckId){
			return (this.rank == other.rank) && (this.suit == other.suit);
		} else {
			return false;
		}
	}	
	
	public boolean isTwoOrJoker(){
		return rank == TWO || rank == JOKER;
	}
	
	/**
	 * Copies rank, suit and scores but leaves deckId, the sprite, the target coordinates and the
	 * facing state unchanged; a null source is ignored.
	 */
	public void copyFrom(Card src){
		if(src == null){
			return;
		}
		points = src.points;
		rank = src.rank;
		suit = src.suit;
		value = src.value;
	}
	
	/**
	 * E.g. rank ACE, suit HEART, deckId 1 gives "AC(1)"; JOKER with JOKER_ONE gives "01(0)". An
	 * unknown rank prints its number, and an unknown suit adds no character.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		switch(rank){
		case Card.JOKER:
			sb.append("0");
			break;
		case Card.TWO:
			sb.append("2");
			break;
		case Card.THREE:
			sb.append("3");
			break;
		case Card.FOUR:
			sb.append("4");
			break;
		case Card.FIVE:
			sb.append("5");
			break;
		case Card.SIX:
			sb.append("6");
			break;
		case Card.SEVEN:
			sb.append("7");
			break;
		case Card.EIGHT:
			sb.append("8");
			break;
		case Card.NINE:
			sb.append("9");
			break;
		case Card.TEN:
			sb.append("T");
			break;
		case Card.JACK:
			sb.append("J");
			break;
		case Card.QUEEN:
			sb.append("Q");
			break;
		case Card.KING:
			sb.append("K");
			break;
		case Card.ACE:
			sb.append("A");
			break;
		default:
			sb.append(this.rank);
			break;
		}// end switch rank
		
		switch(suit){
		case Card.BACK:
			sb.append("B");
			break;
		case Card.CLUB:
			sb.append("P");
			break;
		case Card.DIAMOND:
			sb.append("O");
			break;
		case Card.SPADE:
			sb.append("E");
			break;
		case Card.HEART:
			sb.append("C");
			break;
		case JOKER_ONE:
			sb.append("1");
			break;
		case JOKER_TWO:
			sb.append("2");
			break;
		default:
			break;
		}// end switch suit
		
		sb.append("(" + deckId + ")");
		
		return sb.toString();
	}

}
