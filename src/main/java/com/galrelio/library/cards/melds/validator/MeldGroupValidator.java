/*
 * Checks whether a deck forms a group meld: 3 to 9 cards, every non-wild card of one rank, and at
 * most one card for which isTwoOrJoker is true. validate copies the deck, walks it once while
 * updating the fields of the single enum instance, moves an accepted wild card to the end, and
 * packs the outcome into a MeldValidatorResult. The fields are set again at the start of each
 * call, so each call overwrites the previous call's state.
 */
package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

public enum MeldGroupValidator {
  INSTANCE;

  private static final int MAXIMUN_MELD_SIZE = 9;
  private static final int MINIMUN_MELD_SIZE = 3;
  /**
   * Rank of the first non-wild card; 0 means none has been seen yet.
   */
  private int cardRank;
  private Card usedWildCard;
  private int wildCardPos;
  private boolean validationResult = true;
  private boolean hasWildCard = false;
  private int currentCardPos = 0;
  private Deck cards = new Deck();

  public final MeldValidatorResult validate(Deck deck) {
    // The input deck is copied into a fresh internal deck, so the swap at the end never
    // reorders the caller's deck.
    this.cards = new Deck();
    this.cards.join(deck);
    hasWildCard = false;
    usedWildCard = null;
    validateCardsSize();
    currentCardPos = 0;
    cardRank = 0;
    for (Card card : cards.getCards()) {
      // validationResult may already be false from the size check, in which case the loop stops at
      // once.
      if (!validationResult) {
        break;
      }
      // Wild cards skip the rank check and do not advance currentCardPos; because a second wild
      // card fails the meld, the position recorded for the one accepted wild card equals its index
      // in the deck.
      if (validateWildCard(card)) {
        continue;
      }

      validateSamecardRank(card);
      currentCardPos++;
    }

    if (validationResult) {
      if (hasWildCard) {
        setJokerPosAtTheEnd();
      }
    }

    MeldValidatorResult result = new MeldValidatorResult();
    result.setValid(validationResult);
    result.setCards(cards);
    result.setWildCard(usedWildCard);
    result.setClean(usedWildCard == null);
    result.setMainRank(cardRank);
    return result;
  }

  private void validateCardsSize() {
    this.validationResult =
        cards.getNumCards() >= MINIMUN_MELD_SIZE && cards.getNumCards() <= MAXIMUN_MELD_SIZE;
  }

  private void setJokerPosAtTheEnd() {
    // Example: [5, 5, joker, 5] records position 2 and swaps it with index 3, giving [5, 5, 5,
    // joker].
    cards.swap(wildCardPos, cards.getNumCards() - 1);
  }

  private void validateSamecardRank(Card card) {
    if (cardRank == 0) {
      cardRank = card.rank;
    } else if (cardRank != card.rank) {
      validationResult = false;
    }
  }

  private boolean validateWildCard(Card card) {
    if (card.isTwoOrJoker()) {
      if (hasWildCard) {
        validationResult = false;
      } else {
        hasWildCard = true;
        usedWildCard = card;
        wildCardPos = currentCardPos;
      }
      return true;
    }
    return false;
  }


}
