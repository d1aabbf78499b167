/*
 * Gives each card rank a fixed discard score through a switch on card.rank. Rank -1 scores 250 and
 * rank 7 scores 200, the two highest values. From rank 13 down to 8, and from rank 13 up to 19,
 * the scores fall.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Card;

public final class DiscardCardPoints {
    public static Integer getRankedPoints(final Card card) {
        Integer points;
        switch (card.rank) {
            case 7:
                points = 200;
                break;
            case 8:
                points = 49;
                break;
            case 9:
                points = 59;
                break;
            case 10:
                points = 70;
                break;
            case 11:
                points = 80;
                break;
            case 12:
                points = 90;
                break;
            case 13:
                points = 90;
                break;
            case 14:
                points = 60;
                break;
            case 15:
                points = 50;
                break;
            case 16:
                points = 40;
                break;
            case 17:
                points = 30;
                break;
            case 18:
                points = 20;
                break;
            case 19:
                points = 19;
                break;
            case -1:
                points = 250;
                break;
            default:
                // Any rank outside 7 to 19 and -1, such as 5, throws instead of returning a
                // default score.
                throw new IllegalStateException("Unknown card value (" + card.rank + ")");
        }
        return points;
    }
}
