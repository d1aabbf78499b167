package com.galrelio.library.cards.analysis;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Analyze sequence patterns on the pile
 */
public class SequenceAnalysis {
    public int suit;
    public Deck cards, gap, sequenced, separated;

    public SequenceAnalysis( int suit ) {
        this.suit = suit;
        cards = new Deck();
        gap = new Deck();
        sequenced = new Deck();
        separated = new Deck();
    }

    /**
     * Analyze card sequences
     * 
     * @param pile
     *            the pile to check
     */
    public void analyze( Deck pile ) {
        // All four decks are cleared first, so each call reflects only the given pile and repeated
        // calls never accumulate results.
        cards.reset();
        gap.reset();
        sequenced.reset();
        separated.reset();

        // retrieve all cards of the same suit
        pile.startLoop();
        while ( pile.next() ) {
            if ( pile.card.suit == suit ) {
                boolean isSame = true;
                cards.startLoop();
                while ( cards.next() ) {
                    // Duplicate cards of the suit are skipped, so each card appears at most once
                    // in cards.
                    if ( pile.card.isSame( cards.card ) ) {
                        isSame = false;
                        break;
                    }
                }

                if ( isSame )
                    cards.addBottom( pile.card );
            }
        }
        cards.sortByRank( true );

        // clone the pile to serve as a separated pointer and let the cards ordered
        separated = cards.clone();

        // With fewer than two suit cards the loop never runs and gap and sequenced stay empty.
        for ( int i = 0; i < cards.numCards - 1; i++ ) {
            // Neighbouring cards differ by their value; a difference of 3 adds two gap cards (i.e.
            // the ranks one and two above the lower card).
            int dif2 = cards.get( i + 1 ).value - cards.get( i ).value;

            if ( dif2 > 1 ) {
                // get the gap
                for ( int j = 1; j < dif2; j++ ) {
                    gap.addBottom( new Card( suit, ( cards.get( i ).rank + j ) ) );
                }
            } else {
                // sequence of 2
                separated.startLoop();
                while ( separated.next() ) {
                    // first element of the sequence (larger element)
                    if ( separated.card == cards.get( i + 1 ) ) {
                        sequenced.addBottom( cards.get( i + 1 ) );
                        // Removing while looping over separated; both cards of a pair are taken
                        // out so separated keeps only cards outside any sequence.
                        separated.remove( separated.card );
                    }
                    // first + 1 element
                    else if ( separated.card == cards.get( i ) ) {
                        sequenced.addBottom( cards.get( i ) );
                        separated.remove( separated.card );
                    }
                }
            }
        }
    }
}
