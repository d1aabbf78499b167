/*
 * Drives card sprite animations for a card game built on AndEngine: dealing from a stock pile,
 * shuffling, moving, flipping, and laying out hands and melds. Movements are built from
 * MoveModifier, RotationModifier and ScaleModifier. Their listeners never run a completion
 * callback themselves; they add it to newCallBack, and callBackHandler runs it on a later update
 * once that handler is registered with the engine. Multi-step animations (shuffle, flip,
 * move-and-flip) chain each next step through that same queue. Timed sequences, dealing one card
 * per tick or flipping a hand card by card, share timedTimer and the timed* fields, so starting
 * one replaces any sequence still running.
 */
package com.galrelio.library.cards.animation;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuadIn;
import org.anddev.andengine.util.modifier.ease.EaseQuadInOut;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class CardsAnimation {

	/**
	 * Values of timedType. Ticks act only on TIMED_DEAL and TIMED_HAND, so NONE, the starting
	 * value, makes them do nothing.
	 */
	public final int NONE = 0;
	public final int TIMED_DEAL = 1;
	public final int TIMED_HAND = 2;
	
	/**
	 * The deck used as the stock pile; most methods work on its top card and the cards just below
	 * it.
	 */
	public Deck stock = null;
	/**
	 * Stock position and rotation in degrees. moveAllCardsToStock, moveStockCards and moveStock
	 * set them, and cards are shown here before they animate away.
	 */
	public float stockX = 0;
	public float stockY = 0;
	public float stockRot = 0;
	
	/**
	 * Shuffle state machine: shuffleState 0 means the next step slides a card out, 1 means it
	 * slides back. actualNumOfShuffles counts finished out-and-back rounds up to
	 * totalNumOfShuffles.
	 */
	public int shuffleState = 0;
	public int totalNumOfShuffles = 5;
	public int actualNumOfShuffles = 0;
	
	public int timedType = 0;
	/**
	 * Callbacks ready to run on the next onUpdate.
	 */
	public ArrayList<IAnimationCallBack> callBackList = new ArrayList<IAnimationCallBack>();
	/**
	 * Snapshot of callBackList, so callbacks can run while their entries are removed from the
	 * original.
	 */
	public ArrayList<IAnimationCallBack> callBackListBkp = new ArrayList<IAnimationCallBack>();
	/**
	 * Callbacks queued during the current update. onUpdate moves them into callBackList only after
	 * running the ready ones, so a queued callback always runs on a later update, never the one
	 * that queued it.
	 */
	public ArrayList<IAnimationCallBack> newCallBack = new ArrayList<IAnimationCallBack>();
	
	/**
	 * The card that slides out in the current shuffle round, and the card that becomes the next
	 * round's mover.
	 */
	private Card shuffleCard1 = null;
	private Card shuffleCard2 = null;
	
	/**
	 * State of the running timed sequence: the number of cards it covers, the ticks handled so
	 * far, the hand involved, and the callback to queue at the end.
	 */
	private int timedTotal = 0;
	private int timedNum = 0;
	private IPlayerHand timedPlayer = null;
	private IAnimationCallBack timedCallBack = null;
	
	/**
	 * Fires once per reset. Each step of a timed sequence calls reset to schedule the next tick,
	 * so a sequence ends simply by not resetting.
	 */
	public TimerHandler timedTimer;
	public IUpdateHandler callBackHandler;
	
	public CardsAnimation(Deck stock) {
		this.stock = stock;
		timedType = 0;
		timedTotal = 0;
		timedNum = 0;
		timedPlayer = null;
		timedCallBack = null;
		// Starting period is 0.2 s; dealToPlayer and flipHandCards set their own period before
		// resetting. Each tick dispatches on timedType.
		timedTimer = new TimerHandler(.2f, new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (timedType == TIMED_DEAL) dealAnimation();
				else if (timedType == TIMED_HAND) flipHandCardsAnim();					
			}
		});
		
		callBackList = new ArrayList<IAnimationCallBack>();
		callBackListBkp = new ArrayList<IAnimationCallBack>();
		newCallBack = new ArrayList<IAnimationCallBack>();
		callBackHandler = new IUpdateHandler() {
			@Override
			public void reset() {
				// Clearing drops every pending callback, so any chain waiting on the queue, such
				// as a shuffle step or a flip's second half, stops here.
				callBackList.clear();
				callBackListBkp.clear();
				newCallBack.clear();
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				// The size is read before running, so the loop covers only callbacks that were
				// ready. Removal is by object, one entry per run, so a callback queued twice runs
				// twice.
				int callBackListSize = callBackList.size();
		        if (callBackListSize > 0) {
		        	callBackListBkp = new ArrayList<IAnimationCallBack>(callBackList);
		        	for (int i = 0; i < callBackListSize; i++) {
		        		callBackListBkp.get(i).onAnimationEnd();
		        		callBackList.remove(callBackListBkp.get(i));
		        	}
		        }
		        if (newCallBack.size() > 0) {
		        	callBackList.addAll(newCallBack);
		        	newCallBack.clear();
		        }
			}
		};
	}

	/**
	 * First gathers every card onto the stock. It then resets the shuffle counters and starts
	 * shuffleAnimation with the stock top as the first mover; mCallBack is queued after the last
	 * round.
	 */
	public void shuffleAll(final float stockX, final float stockY, final float stockRot, final IAnimationCallBack mCallBack) {
		moveAllCardsToStock(stockX, stockY, stockRot, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				actualNumOfShuffles = 0;
				shuffleState = 0;
				shuffleCard1 = stock.getTop();
				shuffleAnimation(mCallBack);
			}
		});
	}
		
	/**
	 * Each call does half a round and re-enters itself through newCallBack when its move ends.
	 * With totalNumOfShuffles 5 there are ten moving steps, and an eleventh call queues mCallBack.
	 * If a sprite lookup returns null, the chain stops there and mCallBack is not queued.
	 */
	private void shuffleAnimation(final IAnimationCallBack mCallBack) {
		Sprite mSprite;
		float mX, mY;
		
		if (actualNumOfShuffles < totalNumOfShuffles) {
			if (shuffleState == 0) {
				shuffleState = 1;
				// On the final round the replacement is the stock top, so the card left showing at
				// the end is the stock's top card.
				if (actualNumOfShuffles == totalNumOfShuffles - 1) shuffleCard2 = stock.getTop();
				else {
					shuffleCard2 = null;
					// The loop keeps drawing until the card differs from both the moving card and
					// the stock top. With fewer than three cards the stock top is allowed, and
					// with one card the moving card is allowed too.
					while ((shuffleCard2 == null)||((shuffleCard2 == shuffleCard1)&&(stock.numCards > 1))||((shuffleCard2 == stock.getTop())&&(stock.numCards > 2)))
						shuffleCard2 = stock.getRandom();
				}
				// Raise the mover, and show its replacement face down at the stock position
				// beneath it.
				CardSpriteManager.setTop(shuffleCard1);
				CardSpriteManager.showFacedDown(shuffleCard2, stockX, stockY, stockRot);
								
				mSprite = CardSpriteManager.get(shuffleCard1);				
				if (mSprite == null) return;
				
				// Slide the mover out by one scaled card width along the stock's rotation,
				// converted from degrees to radians for Math.cos and Math.sin. For example,
				// stockRot 0 and width 100 give (stockX+100, stockY), while stockRot 90 gives
				// (stockX, stockY+100).
				mX = (float)(stockX + mSprite.getWidthScaled()*Math.cos(stockRot*0.017453292f));
				mY = (float)(stockY + mSprite.getWidthScaled()*Math.sin(stockRot*0.017453292f));
				mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.animShuffle, mSprite.getX(), mX, mSprite.getY(), mY,
					new IEntityModifierListener() {		
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
					
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
							IAnimationCallBack tempCallBack = new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									shuffleAnimation(mCallBack);
								}
							};
							// Queued instead of called, so the next step starts from the update
							// loop and not inside this modifier's listener.
							newCallBack.add(tempCallBack);							
						}
					}, EaseQuadIn.getInstance()));
			} else {
				// Second half of a round: count the round, make the replacement the next mover and
				// raise it, then slide the old mover back onto the stock.
				shuffleState = 0;
				actualNumOfShuffles++;
				mSprite = CardSpriteManager.get(shuffleCard1);					
				if (mSprite == null) return;
						
				shuffleCard1 = shuffleCard2;
				CardSpriteManager.setTop(shuffleCard1);
				
				mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.animShuffle, mSprite.getX(), stockX, mSprite.getY(), stockY,
					new IEntityModifierListener() {		
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
					
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
							IAnimationCallBack tempCallBack = new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									// The finished sprite belongs to the old mover; it is mapped
									// back to its card and hidden, so only the new mover shows at
									// the stock.
									Sprite spt = ((Sprite) pItem);
									CardSpriteManager.hide(CardSpriteManager.get((Sprite) spt));
									
									shuffleAnimation(mCallBack);
								}
							};
							newCallBack.add(tempCallBack);							
						}
					}, EaseQuadOut.getInstance()));
			}
		} else {
			// All rounds are done: clear the replacement and hand mCallBack to the queue.
			shuffleCard2 = null;
			
			if (mCallBack != null) newCallBack.add(mCallBack);
		}
	}
		
	public void moveAllCardsOnScreen(float x, float y, float rot, IAnimationCallBack mCallBack) {
		moveAllCardsOnScreen(x, y, rot, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * Every sprite in CardSpriteManager.visibleCards has its running modifiers cleared and is sent
	 * to (x, y, rot). All moves start together with the same duration, so they end together. Only
	 * the card equal to visibleCards.last() carries the listener that queues mCallBack. With no
	 * visible cards, mCallBack is queued at once.
	 */
	public void moveAllCardsOnScreen(float x, float y, float rot, float animSpeed, final IAnimationCallBack mCallBack) {
		Sprite mSprite;
		
		if (CardSpriteManager.visibleCards.numCards > 0) {
			CardSpriteManager.visibleCards.startLoop();
			while (CardSpriteManager.visibleCards.next()) {
				mSprite = CardSpriteManager.get(CardSpriteManager.visibleCards.card);
				if (mSprite == null) continue;
				
				mSprite.clearEntityModifiers();
				if (CardSpriteManager.visibleCards.card == CardSpriteManager.visibleCards.last()) {
					mSprite.registerEntityModifier(new RotationModifier(animSpeed, mSprite.getRotation(), rot, EaseQuadOut.getInstance()));
					mSprite.registerEntityModifier(new MoveModifier(animSpeed, mSprite.getX(), x, mSprite.getY(), y,
						new IEntityModifierListener() {		
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								if (mCallBack != null) newCallBack.add(mCallBack);								
							}
						}, EaseQuadOut.getInstance()));
				}
				else {
					mSprite.registerEntityModifier(new RotationModifier(animSpeed, mSprite.getRotation(), rot, EaseQuadOut.getInstance()));
					mSprite.registerEntityModifier(new MoveModifier(animSpeed, mSprite.getX(), x, mSprite.getY(), y, EaseQuadOut.getInstance()));
				}
			}
		}
		else {
			if (mCallBack != null) newCallBack.add(mCallBack);
		}		
	}
	
	public void moveAllCardsToStock(float x, float y, float rot, IAnimationCallBack mCallBack) {
		moveAllCardsToStock(x, y, rot, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * Records the stock position, prepares the stock top face down above the other cards, then
	 * gathers all visible cards there. When the gather ends, everything except the stock top is
	 * hidden (or everything, if the stock was empty). mCallBack is then called directly, because
	 * the wrapper itself already runs from the queue.
	 */
	public void moveAllCardsToStock(float x, float y, float rot, float animSpeed, final IAnimationCallBack mCallBack) {
		stockX = x;
		stockY = y;
		stockRot = rot;
		
		final Card stockTopCard = stock.getTop();
		if (stockTopCard != null) {
			// A hidden top card is shown face down at a fixed starting point; a visible one is
			// just turned face down.
			if (!CardSpriteManager.get(stock.getTop()).isVisible()) CardSpriteManager.showFacedDown(stock.getTop(), -100f, -200f, rot);
			else CardSpriteManager.faceDown(stock.getTop());
			CardSpriteManager.setTop(stock.getTop());
		}
		
		moveAllCardsOnScreen(x, y, rot, animSpeed, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				if (stockTopCard != null) {
					CardSpriteManager.faceDown(stock.getTop());
					CardSpriteManager.hideAllExceptOne(stock.getTop());
				}
				else CardSpriteManager.hideAll();
				
				if (mCallBack != null) mCallBack.onAnimationEnd();
			}
		});
	}
	
	/**
	 * Hidden cards are skipped. The callback is attached to the last visible card of the deck.
	 * If no card moved, the callback is queued at once.
	 */
	public void moveSelectedCardsOnScreen(Deck mDeck, float x, float y, float rot, final IAnimationCallBack mCallBack) {
		Sprite mSprite;
		boolean moved = false;
		
		// The first pass finds the last card that is shown, so the callback rides on a card that
		// actually moves.
		Card lastVisible = null;
		mDeck.startLoop();
		while (mDeck.next()) {
			if ((CardSpriteManager.get(mDeck.card) != null) && CardSpriteManager.get(mDeck.card).isVisible()) lastVisible = mDeck.card;
		}
		
		mDeck.startLoop();
		while (mDeck.next()) {
			mSprite = CardSpriteManager.get(mDeck.card);
			if (mSprite == null) continue;
			
			if (CardSpriteManager.get(mDeck.card).isVisible()) {
				moved = true;
				mSprite.clearEntityModifiers();
				if (mDeck.card == lastVisible) {
					mSprite.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, mSprite.getRotation(), rot, EaseQuadOut.getInstance()));
					mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, mSprite.getX(), x, mSprite.getY(), y,
						new IEntityModifierListener() {		
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								if (mCallBack != null) newCallBack.add(mCallBack);
							}
						}, EaseQuadOut.getInstance()));
				}
				else {
					mSprite.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, mSprite.getRotation(), rot, EaseQuadOut.getInstance()));
					mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, mSprite.getX(), x, mSprite.getY(), y, EaseQuadOut.getInstance()));
				}
			}
		}
		
		if (!moved) {
			if (mCallBack != null) newCallBack.add(mCallBack);
		}		
	}	
	
	/**
	 * Turns every stock card face down and hides all but stock.first(). It then moves the stock's
	 * shown cards to (x, y, rot) and turns the top face down again when the move ends.
	 */
	public void moveStockCards(float x, float y, float rot, IAnimationCallBack mCallBack) {
		stockX = x;
		stockY = y;
		stockRot = rot;
		
		stock.startLoop();
		while (stock.next()) {
			CardSpriteManager.faceDown(stock.card);			
			if (stock.card != stock.first()) CardSpriteManager.hide(stock.card);
		}
		CardSpriteManager.setTopLowLevel(stock.getTop());
		moveSelectedCardsOnScreen(stock, x, y, rot, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				CardSpriteManager.faceDown(stock.getTop());
				if (mCallBack != null) mCallBack.onAnimationEnd();
			}
		});
	}
	
	/**
	 * Animates the top numToDeal stock cards from the stock position to (x, y, rot), staggered,
	 * and returns stock.getTop(). Returns null when numToDeal is zero or negative; larger values
	 * are clipped to stock.numCards.
	 */
	public Card deal(int numToDeal, float x, float y, float rot, boolean moveTop, final IAnimationCallBack mCallBack) {
		if (numToDeal <= 0) return null;
		
		final Deck cardsToDeal;
		if (numToDeal > stock.numCards) numToDeal = stock.numCards;
		
		cardsToDeal = stock.getTopDeck(numToDeal);
		// The card removed from cardsToDeal here is skipped by the hide(cardsToDeal) call that
		// ends the deal, so it stays shown.
		if (moveTop) cardsToDeal.removeTop();
				
		int maxIndex = CardSpriteManager.mLayer.getChildCount()-1;		
		// Stagger: the n-th animated card takes cardDeal + n*delta, where delta = cardDeal*0.1.
		// For example, cardDeal 0.5 gives 0.5, 0.55 and 0.6 s for three cards. Later cards
		// therefore land after earlier ones, and the last card, which carries the listener, ends
		// last.
		float delta = AnimationSpeed.cardDeal*.1f;
		float time = 0;
		// only cards that have a sprite add to the delay
		int numAnimated = 0;
		for (int i = 0; i < numToDeal; i++) {
			// Card i goes to a child index counting down from the top of the layer and is shown
			// face down at the stock before its move starts.
			CardSpriteManager.setAt(stock.get(i), maxIndex-i);
			CardSpriteManager.showFacedDown(stock.get(i), stockX, stockY, stockRot);
			
			Sprite mSprite = CardSpriteManager.get(stock.get(i));
			if (mSprite == null) continue;
			
			time = numAnimated*delta;
			mSprite.registerEntityModifier(new RotationModifier (AnimationSpeed.cardDeal+time, mSprite.getRotation(), rot));
			if (i == numToDeal-1) {
				mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.cardDeal+time, mSprite.getX(), x, mSprite.getY(), y,
					new IEntityModifierListener() {		
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
					
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							IAnimationCallBack tempCallBack = new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									CardSpriteManager.hide(cardsToDeal);
									if (mCallBack != null) mCallBack.onAnimationEnd();
								}
							};
							newCallBack.add(tempCallBack);
						}
					}));
				// If cards remain, the next one is placed just below the dealt cards and shown
				// face down at the stock.
				if (stock.numCards > numToDeal) {
					CardSpriteManager.setAt(stock.get(numToDeal), maxIndex-numToDeal);
					CardSpriteManager.showFacedDown(stock.get(numToDeal), stockX, stockY, stockRot);
				}
			}
			else {
				mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.cardDeal+time, mSprite.getX(), x, mSprite.getY(), y));
			}
			numAnimated++;
		}
		CardSpriteManager.setTopHighLevel(stock.getTop());
		
		return stock.getTop();
	}
	
	/**
	 * Shows the next stock card, then the cards to deal, face down at the stock. The cards to deal
	 * go in reverse order, so stock.get(0) is raised last. It then starts a TIMED_DEAL sequence
	 * with a tick every cardDeal*0.2 s, for example 0.1 s when cardDeal is 0.5. Does nothing for
	 * zero or negative counts; larger counts are clipped to the stock size.
	 */
	public void dealToPlayer(IPlayerHand mPlayer, int cardsToDeal, IAnimationCallBack mCallBack) {
		if (cardsToDeal <= 0) return;

		if (cardsToDeal > stock.numCards) cardsToDeal = stock.numCards;
		
		if (stock.numCards > cardsToDeal) {
			CardSpriteManager.setTopHighLevel(stock.get(cardsToDeal));
			CardSpriteManager.showFacedDown(stock.get(cardsToDeal), stockX, stockY, stockRot);
		}
		for (int i = cardsToDeal-1; i >= 0; i--) {
			CardSpriteManager.setTopHighLevel(stock.get(i));
			CardSpriteManager.showFacedDown(stock.get(i), stockX, stockY, stockRot);
		}
		
		timedNum = 0;
		timedTotal = cardsToDeal;
		timedCallBack = mCallBack;
		timedPlayer = mPlayer;
		timedType = TIMED_DEAL;
		timedTimer.setTimerSeconds(AnimationSpeed.cardDeal*.2f);
		timedTimer.reset();
	}

	/**
	 * Each tick adds stock.get(timedNum) to the hand, calls its update, animates all its cards
	 * raised, and schedules the next tick. The tick after the last card queues timedCallBack
	 * without waiting for the hand's moves to end.
	 */
	private void dealAnimation() {		
		if (timedNum < timedTotal) {
			timedPlayer.add(stock.get(timedNum));
			timedPlayer.update();
			animate(timedPlayer.getCards(), true, null);
			timedNum++;
			timedTimer.reset();
		}
		else {
			if (timedCallBack != null) newCallBack.add(timedCallBack);
		}
	}
	
	public void move(final Card mCard, float x, float y, float rot, IAnimationCallBack mCallBack) {
		move(mCard, x, y, rot, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * If the card is mid-flip, its modifiers are kept and the new target goes into toX/toY/toRot,
	 * which the flip's second half uses; otherwise running modifiers are cleared. A hidden sprite
	 * is shown face down at the target at once, and mCallBack is queued without animating. A card
	 * with no sprite gets no callback.
	 */
	public void move(final Card mCard, float x, float y, float rot, float animSpeed, final IAnimationCallBack mCallBack) {
		Sprite mSprite = CardSpriteManager.get(mCard);
		if (mSprite == null) return;
		
		if (mSprite.isVisible()) {
			if (mCard.isFlipping) {
				mCard.toX = x;
				mCard.toY = y;
				mCard.toRot = rot;
			}
			else mSprite.clearEntityModifiers();
			mSprite.registerEntityModifier(new RotationModifier(animSpeed, mSprite.getRotation(), rot, EaseQuadInOut.getInstance()));
			mSprite.registerEntityModifier(new MoveModifier(animSpeed, mSprite.getX(), x, mSprite.getY(), y,
				new IEntityModifierListener() {		
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						if (mCallBack != null) newCallBack.add(mCallBack);
					}
				}, EaseQuadInOut.getInstance()));
		}
		else {
			CardSpriteManager.showFacedDown(mCard, x, y, rot);
			if (mCallBack != null) newCallBack.add(mCallBack);
		}		
	}	
	
	/**
	 * Sets the meld's origin and rotation, calls its update, then animates its cards without
	 * raising them.
	 */
	public void move(MeldSprite sprt, float x, float y, float rot, final IAnimationCallBack mCallBack) {
		sprt.startX = x;
		sprt.startY = y;
		sprt.rotation = rot;
		sprt.update();
		animate(sprt, false, true, mCallBack);
	}
	
	/**
	 * Stores the new stock position and animates only the top card there. With an empty stock
	 * nothing moves, and mCallBack is never queued.
	 */
	public void moveStock(float x, float y, float rot, final IAnimationCallBack mCallBack) {
		stockX = x;
		stockY = y;
		stockRot = rot;		
		if (stock.getTop() != null) move(stock.getTop(), x, y, rot, mCallBack);
	}
	
	/**
	 * Places the stock top instantly. Unlike moveStock, it leaves stockX, stockY and stockRot
	 * unchanged.
	 */
	public void setStock(float x, float y, float rot) {
		if (stock.getTop() != null) {
			Sprite mSprite = CardSpriteManager.get(stock.getTop());			
			if (mSprite == null) return;
						
			if (mSprite.isVisible()) {
				mSprite.setPosition(x, y);
				mSprite.setRotation(rot);
			}
			else CardSpriteManager.showFacedDown(stock.getTop(), x, y, rot);
		}		
	} 
	
	/**
	 * First half of a flip: X scale shrinks to 0.1 while the sprite shifts by half its scaled
	 * width along its rotation (width 80 at rotation 0 moves it 40 to the right). The start
	 * position is saved in toX/toY and isFlipping is set, so a move() during the flip redirects
	 * its end point instead of cancelling it. When the shrink ends, finishFlip is queued.
	 */
	public void flip(final Card mCard, final IAnimationCallBack mCallBack) {
		Sprite mSprite = CardSpriteManager.get(mCard);
		if (mSprite == null) return;
		
		if (!mSprite.isVisible()) CardSpriteManager.show(mCard, mSprite.getX(), mSprite.getY(), mSprite.getRotation());
		mCard.toX = mSprite.getX();
		mCard.toY = mSprite.getY();
		float toX = (float)(mSprite.getX() + 0.5f*mSprite.getWidthScaled()*Math.cos(mSprite.getRotation()*0.017453292f));
		float toY = (float)(mSprite.getY() + 0.5f*mSprite.getWidthScaled()*Math.sin(mSprite.getRotation()*0.017453292f));
		mCard.isFlipping = true;
		mSprite.clearEntityModifiers();
		mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.animFlip, mSprite.getX(), toX, mSprite.getY(), toY, EaseQuadIn.getInstance()));
		mSprite.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, mSprite.getScaleX(), .1f, mSprite.getScaleY(), mSprite.getScaleY(),
			new IEntityModifierListener() {		
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					IAnimationCallBack tempCallBack = new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							finishFlip(mCard, mCallBack);
						}
					};
					newCallBack.add(tempCallBack);
				}
			}, EaseQuadIn.getInstance()));
	}
	/**
	 * Second half: toggles the face, then grows X scale back to the Y scale while moving to
	 * toX/toY. When done, it clears isFlipping, snaps to toX/toY so the final position matches the
	 * stored target, and queues mCallBack.
	 */
	private void finishFlip(final Card mCard, final IAnimationCallBack mCallBack) {
		if (mCard.isFacedUp) CardSpriteManager.faceDown(mCard);
		else CardSpriteManager.faceUp(mCard);
		Sprite spt = CardSpriteManager.get(mCard);
		if (spt == null) return;
		
		spt.clearEntityModifiers();
		spt.registerEntityModifier(new MoveModifier(AnimationSpeed.animFlip, spt.getX(), mCard.toX, spt.getY(), mCard.toY, EaseQuadOut.getInstance()));
		spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), spt.getScaleY(), spt.getScaleY(), spt.getScaleY(),
			new IEntityModifierListener() {		
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					mCard.isFlipping = false;
					spt.setPosition(mCard.toX, mCard.toY);
					if (mCallBack != null) newCallBack.add(mCallBack);
				}
			}, EaseQuadOut.getInstance()));
	}

	/**
	 * Shows the card below the top face down at the bottom of the stock position, then flips the
	 * top. Does nothing on an empty stock.
	 */
	public void flipStockCard(IAnimationCallBack mCallBack) {
		if (stock.numCards > 0) {
			if (stock.numCards > 1) {
				CardSpriteManager.setBottom(stock.get(1));
				CardSpriteManager.showFacedDown(stock.get(1), stockX, stockY, stockRot);
			}
			flip(stock.getTop(), mCallBack);
		}		
	}	
	
	/**
	 * Starts a move and rotation to (x, y, rot) over cardMove together with the flip's shrink over
	 * animFlip. When the shrink ends, finishFlipAndMove toggles the face and restarts the move
	 * from where the card is, so the whole trip takes about animFlip plus cardMove.
	 */
	public void moveAndFlip(final Card mCard, float x, float y, float rot, final IAnimationCallBack mCallBack) {
		Sprite mSprite = CardSpriteManager.get(mCard);
		if (mSprite == null) return;
		
		if (!mSprite.isVisible()) CardSpriteManager.show(mCard, mSprite.getX(), mSprite.getY(), mSprite.getRotation());
		mCard.toX = x;
		mCard.toY = y;
		mCard.toRot = rot;
		mSprite.clearEntityModifiers();
		mSprite.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, mSprite.getRotation(), rot, EaseQuadOut.getInstance()));
		mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, mSprite.getX(), x, mSprite.getY(), y, EaseQuadOut.getInstance()));		
		mCard.isFlipping = true;
		mSprite.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, mSprite.getScaleX(), .1f, mSprite.getScaleY(), mSprite.getScaleY(),
			new IEntityModifierListener() {		
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					IAnimationCallBack tempCallBack = new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							finishFlipAndMove(mCard, mCallBack);
						}
					};
					newCallBack.add(tempCallBack);
				}
			}, EaseQuadIn.getInstance()));
	}
	private void finishFlipAndMove(final Card mCard, final IAnimationCallBack mCallBack) {
		if (mCard.isFacedUp) CardSpriteManager.faceDown(mCard);
		else CardSpriteManager.faceUp(mCard);
		Sprite mSprite = CardSpriteManager.get(mCard);
		if (mSprite == null) return;
		
		// Clearing stops the move and rotation begun in moveAndFlip, so both are registered again
		// from the current position toward the stored targets. mCallBack rides on the new move,
		// and isFlipping clears when the grow ends.
		mSprite.clearEntityModifiers();
		mSprite.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, mSprite.getScaleX(), mSprite.getScaleY(), mSprite.getScaleY(), mSprite.getScaleY(),
			new IEntityModifierListener() {		
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					mCard.isFlipping = false;
				}
		}, EaseQuadOut.getInstance()));
		mSprite.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, mSprite.getRotation(), mCard.toRot, EaseQuadOut.getInstance()));
		mSprite.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, mSprite.getX(), mCard.toX, mSprite.getY(), mCard.toY,
			new IEntityModifierListener() {		
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					if (mCallBack != null) newCallBack.add(mCallBack);
				}
			}, EaseQuadOut.getInstance()));
	}
	
	public void animate(Deck mDeck, boolean highLevel, IAnimationCallBack mCallBack) {
		animate(mDeck, highLevel, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * With highLevel, cards are raised in deck order first. Each card goes to its own
	 * toX/toY/toRot; modifiers are kept on a card mid-flip so its flip is not cut off. Only the
	 * last card carries mCallBack, and if that card has no sprite, nothing is queued.
	 */
	public void animate(Deck mDeck, boolean highLevel, float animSpeed, final IAnimationCallBack mCallBack) {
		Sprite mSprite;
		
		if (highLevel) {
			for (int i = 0; i < mDeck.numCards; i++) {
				CardSpriteManager.setTopHighLevel(mDeck.get(i));
			}
		}
		
		for (int i = 0; i < mDeck.numCards; i++) {
			mSprite = CardSpriteManager.get(mDeck.get(i));
			if (mSprite == null) continue;
			
			if (!mSprite.isVisible()) CardSpriteManager.show(mDeck.get(i), mSprite.getX(), mSprite.getY(), mSprite.getRotation());
			if (!mDeck.get(i).isFlipping) mSprite.clearEntityModifiers();
			mSprite.registerEntityModifier(new RotationModifier(animSpeed, mSprite.getRotation(), mDeck.get(i).toRot, EaseQuadOut.getInstance()));
			if (i == mDeck.numCards-1) {
				mSprite.registerEntityModifier(new MoveModifier(animSpeed, mSprite.getX(), mDeck.get(i).toX, mSprite.getY(), mDeck.get(i).toY,
					new IEntityModifierListener() {		
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
					
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							if (mCallBack != null) newCallBack.add(mCallBack);
						}
					}, EaseQuadOut.getInstance()));
			}
			else {
				mSprite.registerEntityModifier(new MoveModifier(animSpeed, mSprite.getX(), mDeck.get(i).toX, mSprite.getY(), mDeck.get(i).toY, EaseQuadOut.getInstance()));
			}
		}
	}
	
	public void animate(IPlayerHand mPlayer, boolean highLevel, final IAnimationCallBack mCallBack) {
		animate(mPlayer, highLevel, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * Lays a hand out on each card's target and turns its cards to match areCardsFacedUp. With
	 * highLevel, the cards are raised, then the icon, turn warning, time-out and expanded buttons,
	 * so these entities end above the cards. Cards that already match use move(). The others use
	 * moveAndFlip, whose wrapper flips once more if the face still differs at the end. Only the
	 * last card passes mCallBack; through moveAndFlip it is queued from the wrapper, so it runs
	 * one update after the wrapper does.
	 */
	public void animate(final IPlayerHand mPlayer, boolean highLevel, float animSpeed, final IAnimationCallBack mCallBack) {
		Sprite mSprite;
		Deck mDeck = mPlayer.getCards();
		
		if (highLevel) {
			for (int i = 0; i < mDeck.numCards; i++) {
				CardSpriteManager.setTop(mDeck.get(i));
			}
			mSprite = mPlayer.getIcon();
			if (mSprite != null) CardSpriteManager.setTop(mSprite);
			IEntity mTurn = mPlayer.getTurnWarning();
			if (mTurn != null) CardSpriteManager.setTop(mTurn);
			mTurn = mPlayer.getTimeOut();
			if (mTurn != null) CardSpriteManager.setTop(mTurn);		
			ArrayList<IEntity> mBList = mPlayer.getExpandedButtons();
			if (mBList != null) {
				int bListSize = mBList.size();
				for (int i = 0; i < bListSize; i++) {
					CardSpriteManager.setTop(mBList.get(i));				
				}
			}
		}
		
		for (int i = 0; i < mDeck.numCards; i++) {
			mSprite = CardSpriteManager.get(mDeck.get(i));
			if (mSprite == null) continue;
			
			CardSpriteManager.setScale(mDeck.get(i), 1f);
			if (!mSprite.isVisible()) CardSpriteManager.show(mDeck.get(i), mSprite.getX(), mSprite.getY(), mSprite.getRotation());
			if (i == mDeck.numCards-1) {
				final Card animatedCard = mDeck.get(i);
				if (mPlayer.areCardsFacedUp() != mDeck.get(i).isFacedUp) moveAndFlip(mDeck.get(i), mDeck.get(i).toX, mDeck.get(i).toY, mDeck.get(i).toRot,
					new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							if (mPlayer.areCardsFacedUp() != animatedCard.isFacedUp) flip(animatedCard, null);
							if (mCallBack != null) newCallBack.add(mCallBack);
						}
					});
				else move(mDeck.get(i), mDeck.get(i).toX, mDeck.get(i).toY, mDeck.get(i).toRot, animSpeed, mCallBack);
			}
			else {
				if (mPlayer.areCardsFacedUp() != mDeck.get(i).isFacedUp) {
					final Card animatedCard = mDeck.get(i);
					moveAndFlip(mDeck.get(i), mDeck.get(i).toX, mDeck.get(i).toY, mDeck.get(i).toRot,
					new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							if (mPlayer.areCardsFacedUp() != animatedCard.isFacedUp) flip(animatedCard, null);
						}
					});
				}
				else move(mDeck.get(i), mDeck.get(i).toX, mDeck.get(i).toY, mDeck.get(i).toRot, animSpeed, null);
			}
		}
	}	
	
	public void animate(MeldSprite sprt, boolean highLevel, boolean ordered, IAnimationCallBack mCallBack) {
		animate(sprt, highLevel, ordered, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * Like the hand version, except that a meld's cards must end face up, so every face-down card
	 * gets moveAndFlip. highLevel raises the meld through setTop(ordered). After the cards, the
	 * highlight, if present, moves, rotates and scales on X to its stored targets over animSpeed;
	 * its Y scale is kept.
	 */
	public void animate(final MeldSprite sprt, boolean highLevel, boolean ordered, float animSpeed, final IAnimationCallBack mCallBack) {
		Sprite mSprite;
		
		if (highLevel) {
			sprt.setTop(ordered);	
		}
		
		for (int i = 0; i < sprt.meld.numCards; i++) {
			mSprite = CardSpriteManager.get(sprt.meld.get(i));
			if (mSprite == null) continue;
			
			if (!mSprite.isVisible()) CardSpriteManager.show(sprt.meld.get(i), mSprite.getX(), mSprite.getY(), mSprite.getRotation());
			if (i == sprt.meld.numCards-1) {
				final Card animatedCard = sprt.meld.get(i);
				if (!sprt.meld.get(i).isFacedUp)
					moveAndFlip(sprt.meld.get(i), sprt.meld.get(i).toX, sprt.meld.get(i).toY, sprt.meld.get(i).toRot,
						new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								if (!animatedCard.isFacedUp) flip(animatedCard, null);
								if (mCallBack != null) newCallBack.add(mCallBack);
							}
						});
				else move(sprt.meld.get(i), sprt.meld.get(i).toX, sprt.meld.get(i).toY, sprt.meld.get(i).toRot, animSpeed, mCallBack);
			}
			else {
				if (!sprt.meld.get(i).isFacedUp) {
					final Card animatedCard = sprt.meld.get(i);
					moveAndFlip(sprt.meld.get(i), sprt.meld.get(i).toX, sprt.meld.get(i).toY, sprt.meld.get(i).toRot,
					new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							if (!animatedCard.isFacedUp) flip(animatedCard, null);
							// As in the hand version, only the last card queues mCallBack.
						}
					});
				}
				else move(sprt.meld.get(i), sprt.meld.get(i).toX, sprt.meld.get(i).toY, sprt.meld.get(i).toRot, animSpeed, null);
			}
		}
		
		if (sprt.highlight != null) {
			sprt.highlight.clearEntityModifiers();
			sprt.highlight.registerEntityModifier(new MoveModifier(animSpeed, sprt.highlight.getX(), sprt.highLightX,
					sprt.highlight.getY(), sprt.highLightY, EaseQuadInOut.getInstance()));
			sprt.highlight.registerEntityModifier(new RotationModifier (animSpeed, sprt.highlight.getRotation(), sprt.highLightRot, EaseQuadInOut.getInstance()));
			sprt.highlight.registerEntityModifier(new ScaleModifier(animSpeed, sprt.highlight.getScaleX(), sprt.highLightScaleX, 
					sprt.highlight.getScaleY(), sprt.highlight.getScaleY(), EaseQuadInOut.getInstance()));
		}
	}
	
	public void animate(MeldsOnTable meldsOnTable, boolean highlight, IAnimationCallBack mCallBack) {
		animate(meldsOnTable, highlight, AnimationSpeed.cardMove, mCallBack);
	}
	/**
	 * Animates each meld with ordered raising. Only the last meld passes mCallBack, so with no
	 * melds it is never queued.
	 */
	public void animate(MeldsOnTable meldsOnTable, boolean highlight, float animSpeed, IAnimationCallBack mCallBack) {
		int numMelds = meldsOnTable.melds.size();
		for (int i = 0; i < numMelds; i++) {
			if (i == numMelds - 1) animate(meldsOnTable.melds.get(i), highlight, true, animSpeed, mCallBack);
			else animate(meldsOnTable.melds.get(i), highlight, true, animSpeed, null);
		}
	}	
	
	/**
	 * Places a hand instantly. With highLevel, it raises the cards, icon and turn warning. It then
	 * sets each card's face to match the hand and puts its sprite at toX/toY/toRot, showing hidden
	 * ones there.
	 */
	public void update(IPlayerHand mPlayer, boolean highLevel) {
		Deck mDeck1 = mPlayer.getCards();
		if (highLevel) {
			for (int i = 0; i < mDeck1.numCards; i++) {
				CardSpriteManager.setTopHighLevel(mDeck1.get(i));
			}
			Sprite mSprite = mPlayer.getIcon();
			if (mSprite != null) CardSpriteManager.setTop(mSprite);
			IEntity mTurn = mPlayer.getTurnWarning();
			if (mTurn != null) CardSpriteManager.setTop(mTurn);
		}
		
		mDeck1.startLoop();
		while (mDeck1.next()) {
			if (mPlayer.areCardsFacedUp() && (!mDeck1.card.isFacedUp)) CardSpriteManager.faceUp(mDeck1.card);
			else if ((!mPlayer.areCardsFacedUp()) && (mDeck1.card.isFacedUp)) CardSpriteManager.faceDown(mDeck1.card);
			Sprite mSprite = CardSpriteManager.get(mDeck1.card);
			if (mSprite == null) continue;
			
			if (!mSprite.isVisible()) CardSpriteManager.show(mDeck1.card, mDeck1.card.toX, mDeck1.card.toY, mDeck1.card.toRot);
			else {
				mSprite.setPosition(mDeck1.card.toX, mDeck1.card.toY);
				mSprite.setRotation(mDeck1.card.toRot);
			}
		}
	}
	
	/**
	 * Starts a TIMED_HAND sequence over the hand's cards with a tick every 0.05 s;
	 * flipHandCardsAnim handles one card per tick.
	 */
	public void flipHandCards(IPlayerHand mPlayer, final IAnimationCallBack mCallBack) {
		timedNum = 0;
		timedTotal = mPlayer.getNumCards();
		timedCallBack = mCallBack;
		timedPlayer = mPlayer;
		timedType = TIMED_HAND;
		timedTimer.setTimerSeconds(.05f);
		timedTimer.reset();
	}
	/**
	 * Cards are flipped one at a time, every 0.05 seconds. Only the last card's flip carries the
	 * callback. If that card already has the right face, the callback is queued without a flip.
	 */
	private void flipHandCardsAnim() {
		// With three cards, for example, the ticks with timedNum 0 and 1 flip those cards without
		// a callback, and the third tick takes the else branch for index 2. A null card ends the
		// sequence early by queuing timedCallBack.
		if (timedNum < timedTotal-1) {
			Card card = timedPlayer.get(timedNum);
			if (card != null) {
				if (timedPlayer.areCardsFacedUp() != card.isFacedUp) flip(card, null);
				timedNum++;
				timedTimer.reset();
			}
			else {
				if (timedCallBack != null) newCallBack.add(timedCallBack);
			}
		}
		else {
			Card card = timedPlayer.get(timedNum);
			if (card != null) {			
				if (timedPlayer.areCardsFacedUp() != card.isFacedUp) flip(card, timedCallBack);
				else if (timedCallBack != null) newCallBack.add(timedCallBack);
			}
			else {
				if (timedCallBack != null) newCallBack.add(timedCallBack);
			}
		}
	}

	/**
	 * Raises stock.get(0), then shows the next card face down at the bottom of the stock position.
	 * Does nothing when stock.get(0) is null.
	 */
	public void updateStockSprites() {
		if (stock.get(0) == null) return;
		CardSpriteManager.setTopLowLevel(stock.get(0));
		if (stock.numCards > 1) {
			CardSpriteManager.setBottom(stock.get(1));
			CardSpriteManager.showFacedDown(stock.get(1), stockX, stockY, stockRot, true);
		}		
	}
}
