/*
 * Checks whether a deck forms a sequence meld of 2 to 14 cards and returns the arranged copy in a
 * MeldValidatorResult. validate fixes the main suit, fails any non-wild card of another suit,
 * sorts, and pulls aces and wild cards aside. It then walks the remaining cards, requiring each to
 * be one rank above the one before, and lets at most one wild card fill a one-rank gap. Leftover
 * wild cards and then aces are placed at either end by rank-specific rules. All working state sits
 * in the single enum instance and is set again at the start of each call.
 */
package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

public enum MeldSequenceValidator {
  INSTANCE;

  private static final int FIRST_POS = 0;
  private static final int MAXIMUN_MELD_SIZE = 14;
  private static final int MINIMUN_MELD_SIZE = 2;
  private static final int SECOND_POS = 1;
  /**
   * Aces (rank 19) and wild cards (rank 7 or -1) are held here during the walk and placed back
   * afterwards; both are emptied at the start of each call.
   */
  private final transient Deck aces = new Deck();
  private final transient Deck wildCards = new Deck();
  private transient boolean validationResult = true;
  private transient Deck cards;
  private transient boolean hasWildCard = false;
  /**
   * The one wild card standing in for a missing rank; a null value makes the result clean.
   */
  private transient Card usedWildCard;
  private transient int currentCardPos;
  private transient int suit;

  public final MeldValidatorResult validate(Deck deck) {
    hasWildCard = false;
    usedWildCard = null;
    aces.reset();
    wildCards.reset();
    cards = new Deck();
    cards.join(deck);
    validateCardsSize();
    setSuit();
    validateSuit();
    // The walk below requires each kept card to be exactly one rank above the one before it.
    cards.sortByValueSuit(true);
    removeAcesAndWildCard();
    currentCardPos = 0;
    // Example: kept cards [8, 10] with one wild card: at position 1 the gap fails the check, the
    // wild is inserted there giving [8, W, 10], and at position 2 the wild counts as rank 9, so 10
    // follows it.
    while (currentCardPos < cards.getNumCards() && validationResult) {
      if (!isFirstCard()) {
        if (isCardInSequence()) {
        } else {
          if (canAddWildCard()) {
            addWildCard();
          } else {
            validationResult = false;
            break;
          }
        }
      }
      currentCardPos++;
    }

    // Nothing but aces and wild cards remained; the only accepted shape is one ace with two wild
    // cards.
    if (cards.getNumCards() == 0) {
      if (aces.getNumCards() == 1 && wildCards.getNumCards() == 2) {
        tryToFormAceTwoTwoMeld();
      } else {
        validationResult = false;
      }
    } else {
      addWildCardsAndAces();
    }

    MeldValidatorResult result = new MeldValidatorResult();
    result.setValid(validationResult);
    result.setCards(cards);
    result.setWildCard(usedWildCard);
    result.setClean(usedWildCard == null);
    result.setSameSuit(areAllCardsSameSuit());
    result.setMainSuit(suit);
    return result;
  }

  /**
   * Wild cards are checked too, so a substitute of another suit makes sameSuit false even for a
   * valid meld.
   */
  private boolean areAllCardsSameSuit() {
    for (Card card : cards.getCards()) {
      if (card.suit != suit) {
        return false;
      }
    }
    return true;
  }

  private void validateSuit() {
    for (Card card : cards.getCards()) {
      if (!card.isTwoOrJoker() && card.suit != suit) {
        validationResult = false;
        break;
      }
    }
  }

  /**
   * The ace sets the suit; the first wild card picked must be rank 7 in that suit, and the other
   * wild card follows as the recorded substitute, giving ace, rank 7, wild.
   */
  private void tryToFormAceTwoTwoMeld() {
    suit = aces.get(0).suit;
    cards.addBottom(aces.remove(0));
    Card wildCard = tryToGetSameSuitWildCard();
    if (wildCard.suit == suit && wildCard.rank == 7) {
      cards.addBottom(wildCard);
      usedWildCard = getWildCard();
      hasWildCard = true;
      cards.addBottom(usedWildCard);
    } else {
      validationResult = false;
    }
  }

  private void addWildCardsAndAces() {

    if (validationResult && wildCards.getNumCards() != 0) {
      // A substitute already fills a gap, so exactly one wild card is left, and it is accepted
      // only when lastWildCardCanBeAddedAsTwo allows it in front of a rank 8 card.
      if (hasWildCard) {
        if (lastWildCardCanBeAddedAsTwo()) {
          addRemainingJokers();
        } else {
          validationResult = false;
        }
      } else {
        addRemainingJokers();
      }
    }

    // Aces are placed after the wild cards, so their checks see the wild cards already set at
    // either end.
    if (validationResult && aces.getNumCards() != 0) {
      addAces();
    }
  }

  private boolean lastWildCardCanBeAddedAsTwo() {
    if (wildCards.getNumCards() <= 1) {
      Card firstWildCard = wildCards.get(0);
      Card firstCard = cards.get(0);
      if (firstWildCard.rank == 7
          && firstWildCard.suit == suit
          && firstCard.rank == 8
      ) {
        return true;
      }
    }
    return false;
  }

  private void addAces() {
    // The checks below read the first two and last two cards, so fewer than two cards fails the
    // meld.
    if (cards.getNumCards() < 2) {
      validationResult = false;
      return;
    }
    for (Card ace : aces.getCards()) {
      if (ace.suit != suit) {
        validationResult = false;
        break;
      }

      Card secondLastCard = cards.get(cards.getNumCards() - 2);
      // A substitute is replaced by the card it stands for, so a substitute after rank 17 reads as
      // rank 18 in the checks below.
      if (secondLastCard.isSame(usedWildCard)) {
        secondLastCard = getCardBeingRepresentedByWildCard(cards.getNumCards() - 2);
      }
      Card lastCard = cards.get(cards.getNumCards() - 1);
      if (lastCard.isSame(usedWildCard)) {
        lastCard = getCardBeingRepresentedByWildCard(cards.getNumCards() - 1);
      }

      if (cards.get(0).isTwoOrJoker() && cards.get(1).rank == 8) {
        cards.addAt(ace, 0);
      } else if (lastCard.rank == 18) {
        cards.addBottom(ace);
      } else if (cards.get(0).rank == 7 && cards.get(1).isTwoOrJoker()) {
        cards.addAt(ace, 0);
      } else if (lastCard.rank == 18) {
        cards.addBottom(ace);
      } else if (isWildCard(lastCard) && secondLastCard.rank == 17) {
        cards.addBottom(ace);
      } else {
        validationResult = false;
        break;
      }
    }
  }

  private void addRemainingJokers() {
    if (wildCards.getNumCards() > 1) {
      addFirstWildCard();
      addSecondWildCard();
    } else {
      addFirstWildCard();
    }
  }

  private void addFirstWildCard() {
    int lastCardIndex = cards.getNumCards() - 1;
    Card firstCard = cards.get(FIRST_POS);
    Card lastCard = cards.get(lastCardIndex);

    // Rank 8 at the front: a wild card goes before it, a main-suit one preferred; it is recorded
    // as the substitute only when its suit differs, so a main-suit card there keeps the meld
    // clean.
    if (firstCard.rank == 8) {
      Card wildCard = tryToGetSameSuitWildCard();
      if (wildCard.suit != suit) {
        hasWildCard = true;
        usedWildCard = wildCard;
      }
      cards.addAt(wildCard, FIRST_POS);
    } else if (lastCard.rank == 18) {
      Card wildCard = tryToGetDifferentSuitWildCard();
      cards.addAt(wildCard, FIRST_POS);
      hasWildCard = true;
      usedWildCard = wildCard;
    } else if (firstCard.rank == 9 && (this.wildCards.getNumCards() > 1)) {
      Card wildCard = tryToGetDifferentSuitWildCard();
      cards.addAt(wildCard, FIRST_POS);
      hasWildCard = true;
      usedWildCard = wildCard;
    } else if (lastCard.rank == 17) {
      Card wildCard = getWildCard();
      cards.addBottom(wildCard);
      hasWildCard = true;
      usedWildCard = wildCard;
    } else {
      if (!hasWildCard) {
        Card wildCard = getWildCard();
        cards.addBottom(wildCard);
        hasWildCard = true;
        usedWildCard = wildCard;
      } else {
        validationResult = false;
      }
    }

  }

  private void addSecondWildCard() {
    int lastCardIndex = cards.getNumCards() - 1;
    Card firstCard = cards.get(FIRST_POS);
    Card secondCard = cards.get(SECOND_POS);
    Card lastCard = cards.get(lastCardIndex);

    // A first wild card in front of rank 9 leaves one rank below it; the second wild card fills
    // that slot only in the main suit and is then not recorded as the substitute.
    if (isWildCard(firstCard) && secondCard.rank == 9) {
      Card wildCard = getWildCard();
      if (wildCard.suit == suit) {
        cards.addAt(wildCard, FIRST_POS);
      } else {
        validationResult = false;
      }
    } else if (lastCard.rank == 17 && canAddWildCard()) {
      Card wildCard = getWildCard();
      cards.addBottom(wildCard);
      hasWildCard = true;
      usedWildCard = wildCard;
    } else if (canAddWildCard()) {
      Card wildCard = getWildCard();
      cards.addBottom(wildCard);
      hasWildCard = true;
      usedWildCard = wildCard;
    } else {
      validationResult = false;
    }
  }

  private boolean isWildCard(Card card) {
    return card.rank == 7 || card.rank == -1;
  }

  private void addWildCard() {
    Card wildCard = tryToGetDifferentSuitWildCard();
    cards.addAt(wildCard, currentCardPos);
    hasWildCard = true;
    usedWildCard = wildCard;
  }

  private Card getWildCard() {
    return wildCards.remove(0);
  }

  /**
   * With two wild cards left, takes the first if it is in the main suit, else the second whatever
   * its suit; with one left, takes that one. Callers check the suit where it matters.
   */
  private Card tryToGetSameSuitWildCard() {
    Card wildCard;
    if (wildCards.getNumCards() > 1) {
      if (wildCards.get(FIRST_POS).suit == suit) {
        wildCard = wildCards.remove(0);
      } else {
        wildCard = wildCards.remove(SECOND_POS);
      }
    } else {
      wildCard = wildCards.remove(0);
    }
    return wildCard;
  }

  /**
   * With two wild cards left, prefers one outside the main suit, taking the second if the first is
   * in the main suit.
   */
  private Card tryToGetDifferentSuitWildCard() {
    Card wildCard;
    if (wildCards.getNumCards() > 1) {
      if (wildCards.get(FIRST_POS).suit == suit) {
        wildCard = wildCards.remove(SECOND_POS);
      } else {
        wildCard = wildCards.remove(FIRST_POS);
      }
    } else {
      wildCard = wildCards.remove(0);
    }
    return wildCard;
  }

  /**
   * At most one wild card may act as a substitute per meld.
   */
  private boolean canAddWildCard() {
    return (!hasWildCard && (wildCards.getNumCards() != 0));
  }

  private boolean isCardInSequence() {
    int previousCardPos = currentCardPos - 1;
    Card currentCard = cards.get(currentCardPos);
    Card lastCard = cards.get(currentCardPos - 1);
    // When the previous card is the substitute, the rank it stands for is compared instead of its
    // own.
    if (lastCard.isSame(usedWildCard)) {
      lastCard = getCardBeingRepresentedByWildCard(previousCardPos);
    }
    boolean result = isNormalCardInSequence(currentCard, lastCard);
    if (!result) {
      // A wild card that is not the recorded substitute also lets the current card sit two ranks
      // above the card before the wild card, e.g. 8, wild, 10.
      if (currentCardPos >= 2) {
        Card previousLastCard = cards.get(currentCardPos - 2);
        if (isWildCard(lastCard) && isWildCardInSequence(currentCard, previousLastCard)) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  /**
   * Builds the stood-for card from a neighbour: one rank above the card before it, or, when the
   * wild card is first and at least two cards follow, one rank below the card after it; a rank 18
   * neighbour yields 19 in both directions. Returns null otherwise. Example: a wild card after
   * rank 10 yields rank 11.
   */
  private Card getCardBeingRepresentedByWildCard(int wildCardPos) {
    Card represendtedCard;
    Card card;
    int rank;
    if (wildCardPos > 0) {
      card = cards.get(wildCardPos - 1);
      rank = card.rank != 18 ? card.rank + 1 : 19;
      represendtedCard = new Card(card.suit, rank);
    } else if (wildCardPos < cards.getNumCards() - 2) {
      card = cards.get(wildCardPos + 1);
      rank = card.rank != 18 ? card.rank - 1 : 19;
      represendtedCard = new Card(card.suit, rank);
    } else {
      represendtedCard = null;
    }
    return represendtedCard;
  }

  private boolean isNormalCardInSequence(Card firstCard, Card secondCard) {
    return firstCard.rank - 1 == secondCard.rank;
  }

  private boolean isWildCardInSequence(Card firstCard, Card secondCard) {
    return firstCard.rank - 2 == secondCard.rank;
  }

  /**
   * Main suit is that of the first non-wild card, or 5 when every card is wild; validateSuit then
   * fails any non-wild card of another suit.
   */
  private void setSuit() {
    this.suit = 5;
    for (Card card : cards.getCards()) {
      if (!card.isTwoOrJoker()) {
        this.suit = card.suit;
        break;
      }
    }
  }

  private boolean isFirstCard() {
    return currentCardPos == 0;
  }

  private void removeAcesAndWildCard() {
    // i steps back after each removal because the following cards shift down into the freed slot.
    for (int i = 0; i < cards.getNumCards(); ++i) {
      Card card = cards.get(i);
      if (isWildCard(card)) {
        wildCards.addBottom(cards.remove(i));
        --i;
      } else if (isAce(card)) {
        aces.addBottom(cards.remove(i));
        --i;
      }
    }
    // More than two aces or more than two wild cards fails the meld, but the rest of validate
    // still runs.
    if (aces.getNumCards() > 2 || wildCards.getNumCards() > 2) {
      validationResult = false;
    }
  }

  private boolean isAce(Card card) {
    return card.rank == 19;
  }

  private void validateCardsSize() {
    validationResult = cards.getNumCards() >= MINIMUN_MELD_SIZE
        && cards.getNumCards() <= MAXIMUN_MELD_SIZE;
  }


}
