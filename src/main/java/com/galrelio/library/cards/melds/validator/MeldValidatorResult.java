/*
 * Carries a meld check's outcome from either validator: validity, recorded wild card, cards, and a
 * clean flag set true only when no wild card was recorded. mainRank comes from the group check,
 * sameSuit and mainSuit from the sequence check; unset fields keep Java defaults (false, 0, null).
 */
package com.galrelio.library.cards.melds.validator;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

/**
 * Outcome of a meld check; cards is the validator's reordered copy, a fresh deck for each check.
 */
public class MeldValidatorResult {

  private boolean valid;
  private Card wildCard;
  private boolean clean;
  private boolean sameSuit;
  private Deck cards;
  private int mainSuit;
  private int mainRank;

  public final boolean isValid() {
    return valid;
  }

  public final void setValid(boolean valid) {
    this.valid = valid;
  }

  public final Card getWildCard() {
    return wildCard;
  }

  public final void setWildCard(Card wildCard) {
    this.wildCard = wildCard;
  }

  public final boolean isClean() {
    return clean;
  }

  public final void setClean(boolean clean) {
    this.clean = clean;
  }

  public final boolean isSameSuit() {
    return sameSuit;
  }

  public final void setSameSuit(boolean sameSuit) {
    this.sameSuit = sameSuit;
  }

  /**
   * Returns the stored deck itself, so changes made through it show in this result.
   */
  public Deck getCards() {
    return cards;
  }

  public void setCards(Deck cards) {
    this.cards = cards;
  }

  public int getMainSuit() {
    return mainSuit;
  }

  public void setMainSuit(int mainSuit) {
    this.mainSuit = mainSuit;
  }

  public int getMainRank() {
    return mainRank;
  }

  public void setMainRank(int mainRank) {
    this.mainRank = mainRank;
  }
}
