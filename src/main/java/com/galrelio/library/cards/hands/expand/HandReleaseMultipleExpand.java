/*
 * Manages one player's hand of cards drawn along an edge of the screen with AndEngine. It keeps
 * the cards in a chosen sort order and computes each card's target position and rotation. Touch
 * input on a background rectangle previews, selects and deselects cards, and can open or close the
 * hand. The hand is either compressed into one row or expanded into several rows with two keys,
 * and expand, compress and the touch handler re-run update() and then CardsAnimation after they
 * change state. setAlign stores the edge-dependent geometry (start point, axis, rotation, cards
 * per line) that expand, compress and update read. A separate coloured bar with a repeating timer
 * shrinks as a turn time-out runs down.
 */
package com.galrelio.library.cards.hands.expand;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class HandReleaseMultipleExpand  implements IPlayerHand
{
	/**
	 * Border thickness in unscaled units. Most uses multiply it by CardSpriteManager.cardScale. It
	 * is public and static, so changing it affects every hand built afterwards.
	 */
	public static int BACKGROUND_BORDER = 5;
	/**
	 * Origin of the compressed row for the current edge. setAlign recomputes it, and the touch
	 * area, the turn warning and the time-out bar are placed from it.
	 */
	protected float startX, startY;
	/**
	 * Unit axis along which compressed cards advance. setAlign gives (1,0) for align 4, (0,-1) for
	 * 3, (0,1) for 1 and (-1,0) otherwise, and update multiplies its offsets by these values.
	 */
	protected int dirX, dirY;
	/**
	 * Number of cards that fit edge to edge along the hand, width / cardWidth truncated. Above
	 * this count, update overlaps the cards instead of leaving gaps between them.
	 */
	private int cardsPerLine;
	/**
	 * Cross-axis coordinate of the first expanded row. update steps the following rows away from
	 * it by lineSpace.
	 */
	private float firstLineY;
	public float rotation;
	public Rectangle touchArea = null;
	public int align = 4;
	public boolean mIsActive;
	private boolean isHighlighted;
	
	/**
	 * Sort code read by both sort methods. 9 is the default, and any value outside 1..10 (sortBy
	 * stores 0) leaves the order untouched.
	 */
	public int sortType = 9;
	public float cardWidth = 1.0f;
	public float cardHeight = 1.0f;
	public float width = 0.0f;
	public float height = 0.0f;
	protected Engine mEngine;
	
	public Deck cards = null;
	public Deck selectedCards = null;
	/**
	 * Card currently under the finger while dragging. It shows a preview tint, and on release it
	 * is toggled into or out of selectedCards.
	 */
	public Card evidenceCard = null;
	/**
	 * Distance between expanded rows: one card height plus the scaled border.
	 */
	private float lineSpace;
	protected Sprite keyDown;
	protected Sprite keyNone;
	/**
	 * Whichever of keyDown or keyNone the finger is hovering, or null. Releasing the finger while
	 * it is set runs that key's action.
	 */
	private Sprite selectedKey;
	public Sprite icon = null;	
	public String name = "";
		
	public Rectangle timeOutBkg = null;	
	/**
	 * Remaining countdown seconds. The timer callback only counts down while this is above zero,
	 * so zero also means the countdown is stopped.
	 */
	public float timeOutSeconds = 0.0f;
	public float timeOutMaxSeconds = 0.0f;	
	/**
	 * Millisecond clock reading taken when the countdown was last restarted.
	 */
	public long timeOutCurrentTime;
	public TimerHandler timeOutTimer;
	public Text turnWarningText;
	
	private IHandExpandCallBack expandCallBack;
	public Entity turnWarning;
	private boolean selectedEnable = true;
	
	public boolean isExpanded;
	private boolean expandEnabled = true;
	private int screenWidth, screenHeight;
	/**
	 * Extra gap below a bottom-aligned hand. setAlign resets it to 0 on every call and sets it to
	 * marginBottonFactor * cardHeight only for align 4 when marginBottonAllowed is true.
	 */
	private float marginBottom = 0.0f;
	private boolean marginBottonAllowed;
	private float marginBottonScaleFactor = 1.0f;
	private float bannerHeight;
	private float marginBottonFactor = 0.6f;
	private Sprite btnExpandCards;

	protected boolean isTouchedDown = false;
	/**
	 * numEvts and maxEvts throttle the touch handler: hit testing only runs once numEvts has
	 * reached maxEvts.
	 */
	protected int numEvts = 0;
	protected int maxEvts = 5;
	public boolean usingSortKeys;
	/**
	 * Cards the player may hover and select; null allows every card.
	 */
	private Deck allowedCards;
	
	public HandReleaseMultipleExpand(int align, int screenWidth, int screenHeight, float cardWidth, float cardHeight, Engine e, Sprite downKey, Sprite noneKey)
	{
		// Builds a hand without a banner and without an expand button.
		this(false,0,align,screenWidth,screenHeight,cardWidth,cardHeight,e,downKey,noneKey,null);
	}
	
	
	public HandReleaseMultipleExpand(boolean hasBanner,float bannerHeight,
			int align, 
			int screenWidth, 
			int screenHeight, 
			float cardWidth, 
			float cardHeight, 
			Engine e, 
			Sprite downKey, 
			Sprite noneKey,
			Sprite btnExpandCards)
	{		
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		cards = new Deck(11);
		selectedCards = new Deck(11);
		// Width starts at the screen width and height at one card. setAlign later replaces width
		// with the length of the chosen edge.
		this.width = this.screenWidth;
		this.height = cardHeight;
		mEngine = e;
		isExpanded = false;
		keyDown = downKey;
		keyNone = noneKey;
		selectedKey = null;
		
		// Row pitch used by update for expanded rows. It matches the divisor expand uses when it
		// computes maxLines.
		lineSpace = cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale;
		usingSortKeys = false;

		this.btnExpandCards = btnExpandCards;

		// turnWarning has to exist before setAlign runs, because setAlign positions and rotates
		// it. startX and startY are still zero here, so the position given now is replaced at
		// once.
		this.turnWarning = new Entity(startX, startY + this.cardHeight * 0.75f);
		this.turnWarning.setVisible(false);
		CardSpriteManager.addEntity(this.turnWarning);		
		
		// Without a banner, bannerHeight stays 0 and does not shrink the number of expanded rows.
		if (hasBanner)
			this.bannerHeight = bannerHeight;
		
		// This first setAlign fills startX, startY, width and cardsPerLine so the rectangle below
		// can be built from them. touchArea is still null, so setAlign skips its touch-area and
		// button steps.
		setAlign(align);
		
		// The background rectangle is also the touch target. It is one card high plus 10 scaled
		// units and starts one scaled border above startY.
		touchArea = new Rectangle(startX,startY-BACKGROUND_BORDER * CardSpriteManager.cardScale,this.width,this.height + CardSpriteManager.cardScale * 10)
		{           
			// Per-gesture state kept in the anonymous rectangle between touch events.
			long timeBetweenLeftAndRight;			
			long timeBetweenDownAndUp;
			float touchDownX, touchUpX, touchDownY, touchUpY;
			boolean doSlide;
			
            public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
            {
            	// While selection is disabled, every event is consumed and nothing changes.
            	if(!selectedEnable)
        		{
            		return true;
        		}
            	
            	try 
            	{
                switch(pSceneTouchEvent.getAction()){
                	// A press records where and when the gesture started and then falls through
                	// into the move case. numEvts is preset to maxEvts, so the increment below
                	// lets the first hit test run immediately.
                	case TouchEvent.ACTION_DOWN :
                		numEvts = maxEvts;
                		touchDownX = pSceneTouchEvent.getX();
                		touchDownY = pSceneTouchEvent.getY();
                		timeBetweenDownAndUp = System.currentTimeMillis();
                		timeBetweenLeftAndRight = System.currentTimeMillis();
                		doSlide = false;               		
                	case TouchEvent.ACTION_MOVE:
                		numEvts++;
                		timeBetweenLeftAndRight++;
                		// only every maxEvts events the cards under the finger are checked
                		if(numEvts < maxEvts)
                			return true;
                		
		                if(timeBetweenLeftAndRight > 10)
		                {
		                	boolean found = false;
		                	// Scans from the last card back, so where sprites overlap the later
		                	// card in the hand wins. The scan stops at the first allowed card
		                	// under the finger.
		                	for(int i = cards.numCards - 1; i >= 0 && !found; i--)
			                { 
			                	Sprite cardSprite = (Sprite)CardSpriteManager.get(cards.get(i));			                			                						        	
				                if(cardSprite.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
				                		&& (allowedCards == null || allowedCards.hasCard(cards.get(i))))
				                {	
			                		// Only a change of hovered card repaints and relayouts.
			                		// Staying on the same card only clears any key hover below.
			                		if(evidenceCard != cards.get(i))
			                		{					                		
			                			// Restores the previous card's tint: the selection colour
			                			// if it is selected, white otherwise.
			                			if(evidenceCard != null)
			                			{		
					        				if(selectedCards.indexOf(evidenceCard) >= 0)
				        					{
				        						((Sprite)CardSpriteManager.get(evidenceCard)).setColor(0.83f, 0.75f, 0.43f);
				        					}
				        					else
				        						((Sprite)CardSpriteManager.get(evidenceCard)).setColor(1.0f, 1.0f, 1.0f);
			                			}	
			                			
			                			// The preview shows the state a release would give. An
			                			// unselected card gets the selection tint, and a selected
			                			// card turns white, hinting that releasing will deselect
			                			// it.
			                			if(selectedCards.indexOf(cards.get(i)) < 0)
			                			{
			                				cardSprite.setColor(0.83f, 0.75f, 0.43f);
			                			}
			                			else
			                				cardSprite.setColor(1.0f, 1.0f, 1.0f);

			                			
			                			evidenceCard = cards.get(i);
			                    		
			                			// update recomputes every card's target from the current
			                			// state, then the animation moves the sprites there.
			                			update();
			                			cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
			                		}	
			                		
			                		if(selectedKey != null)
			                		{
			                			selectedKey.setColor(1.0f, 1.0f, 1.0f);
			                			selectedKey =  null;
			                		}
			                		
			                		found = true;
				                }
				            }
			                // The finger is over no allowed card, so the card preview and key
			                // hover are dropped before the expand and key checks.
			                if(!found)
			                {
						            if(evidenceCard != null)
						            {		
						            	if(selectedCards.indexOf(evidenceCard) >= 0)
					        			{
					        				((Sprite)CardSpriteManager.get(evidenceCard)).setColor(0.83f, 0.75f, 0.43f);
					        			}
					        			else
					        				((Sprite)CardSpriteManager.get(evidenceCard)).setColor(1.0f, 1.0f, 1.0f);
					            			
						            	evidenceCard = null;
						                		
						            	update();
				                		cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
			            		    }	
				                    
				                    if(selectedKey != null)
	                				{
	                					selectedKey.setColor(1.0f, 1.0f, 1.0f);
	                					selectedKey =  null;
	                				}
				                    
				                    if(!isExpanded)
				                    {
				                    	// A negative local Y means the finger has left the
				                    	// rectangle past its local top edge; for the unrotated
				                    	// bottom hand that is above it. This opens the expanded
				                    	// view, so dragging out of the hand expands it.
				                    	if(pTouchAreaLocalY < 0)
				                    		expand();
				                    }
				                    else
				                    {		                   
				                    	// While expanded, hovering a key gives it the highlight
				                    	// tint. keyDown is tested first, and the other key is
				                    	// cleared when the hover moves.
				                    	if(keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				                    	{
				                    		if(selectedKey != keyDown)
		                    				{
				                    			if(selectedKey != null)
		                    						selectedKey.setColor(1.0f, 1.0f, 1.0f);
		                    					selectedKey = keyDown;
		                    					selectedKey.setColor(0.83f, 0.75f, 0.43f);
		                    				}
				                    	}
				                    	else
				                    	{
				                    		if(keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && selectedKey != keyNone)
		                    				{
		                    					if(selectedKey != null)
		                    						selectedKey.setColor(1.0f, 1.0f, 1.0f);
		                    					selectedKey = keyNone;
		                    					selectedKey.setColor(0.83f, 0.75f, 0.43f);
		                    				}
				                    	}				                    	
				                    }
			                }	
		                }
	                	// The counter is reset after every check, so the next hit test happens
	                	// maxEvts move events later.
	                	numEvts = 0;
	                	timeBetweenLeftAndRight = System.currentTimeMillis();
	                	return true;
                	case TouchEvent.ACTION_UP:
                		touchUpX = pSceneTouchEvent.getX();
                		touchUpY = pSceneTouchEvent.getY();
                		// Turns the stored press time into the gesture's duration in milliseconds.
                		timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp; 
                		if(isExpanded)
		                {
		                	// The swipe that closes an expanded hand depends on the edge. Align 4
		                	// needs downward travel, align 1 leftward travel and other edges
		                	// rightward travel. Both the required travel and the allowed sideways
		                	// drift are 20% of screenWidth; for a 480-wide screen that is travel
		                	// above 96 and drift below 96.
		                	if (align == 4)
		                	{
		                		if(touchUpY - touchDownY > screenWidth * 0.20f && Math.abs(touchUpX - touchDownX) < screenWidth * 0.20f)	                           
			                        doSlide = true;
		                	}
		                	else if (align == 1)
		                	{
		                		if(touchDownX - touchUpX > screenWidth * 0.20f && Math.abs(touchUpY - touchDownY) < screenWidth * 0.20f)	                           
			                        doSlide = true;
		                	}
		                	else
		                	{
		                		if(touchUpX - touchDownX > screenWidth * 0.20f && Math.abs(touchUpY - touchDownY) < screenWidth * 0.20f)	                           
			                        doSlide = true;
		                	}
		                		                	
	                		// A qualifying swipe shorter than 500 ms compresses the hand and
	                		// returns before the selection toggle below, so the card under the
	                		// finger keeps its selection state.
	                		if(doSlide && timeBetweenDownAndUp <500)
	        		        {	                			
	        			        if(evidenceCard != null)
	                            {		
	                            	if(selectedCards.indexOf(evidenceCard) >= 0)
	        	                	{
	            	                	CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
	        	                	}
	            	                else
	            	                {
	            	                	CardSpriteManager.get(evidenceCard).setColor(1.0f, 1.0f, 1.0f);
	            	                }
	                                	
	                                evidenceCard = null;
	                                
	                                update();
		                			cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
	                            }	
	                            
	                            if(selectedKey != null)
	                			{
	                				selectedKey.setColor(1.0f, 1.0f, 1.0f);
	                				selectedKey =  null;
	                			}
	                            
	        		        	compress();
	        		        	
	        		            update();	         
	        		            
	        		   			cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
	        		   			
	                            return true;
	        		        }
		                }
                		
                		// A release over a card toggles its membership in selectedCards and sets
                		// the matching tint. Only allowed cards can become evidenceCard, so
                		// disallowed cards are never toggled here.
                		if(evidenceCard != null)
                		{
                			if(selectedCards.indexOf(evidenceCard) >= 0)
                			{
                				selectedCards.remove(evidenceCard);
                				((Sprite)CardSpriteManager.get(evidenceCard)).setColor(1.0f, 1.0f, 1.0f);
                			}                				
                			else
                			{
                				selectedCards.addBottom(evidenceCard);
                				((Sprite)CardSpriteManager.get(evidenceCard)).setColor(0.83f, 0.75f, 0.43f);
                			}
                			
                			evidenceCard =  null;                			
                		}
                		else if(selectedKey != null)
                		{
                			if(selectedKey == keyDown)
                				compress();
                			else if(selectedKey == keyNone)
                				deselectAll();
                			
                			selectedKey.setColor(1.0f, 1.0f, 1.0f);
            				selectedKey =  null;
            			}
                		
                		
                		// The layout is recomputed after every release that did not return early,
                		// even when nothing changed.
                		update();
                		cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0], null);
                		return true;
                	default:
                		return true;
            		}
            	} 
            	catch (Exception e) 
            	{
					// Exceptions are only printed, and the event is still reported as handled.
					e.printStackTrace();
                }
            	
            	return true;
            }
        };
        
        // Keys start hidden; expand shows them.
        keyDown.setVisible(false);
        keyNone.setVisible(false);
        CardSpriteManager.addEntity(keyDown);
        CardSpriteManager.addEntity(keyNone);
        
        touchArea.setVisible(false);
        // Scaling and rotation act around the top-left corner. setScaleY in expand therefore
        // stretches the rectangle from that corner, and setRotation turns it around its position.
        touchArea.setScaleCenter(0.0f, 0.0f);
        touchArea.setRotationCenter(0.0f, 0.0f);
        CardSpriteManager.addEntity(touchArea);
        
        // Second setAlign, now that touchArea exists, to size, rotate and place it, and to place
        // and show the expand button.
        setAlign(align);
        
        // Gives the rectangle its unhighlighted colour and hides the turn warning.
        highlightBackground(false);
        
        updateBtnExpandedCards();
		
	}
	
	/**
	 * Applies the sortType mapping to a given deck rather than the hand. add uses it on a clone to
	 * learn insertion positions without reordering cards.
	 */
	private void sort(Deck d)
	{
		switch(sortType)
		{
			case 1:
				d.sortByRank(true);
				break;
			case 2:
				d.sortByRank(false);
				break;
			case 3:
				d.sortByPoints(true);
				break;
			case 4:
				d.sortByPoints(false);
				break;
			case 5:
				d.sortByValue(true);
				break;
			case 6:
				d.sortByValue(false);
				break;
			case 7:
				d.sortByPointsSuit(true);
				break;
			case 8:
				d.sortByPointsSuit(false);
				break;
			case 9:
				d.sortByValueSuit(true);
				break;
			case 10:
				d.sortByValueSuit(false);
				break;
		}
	}
	
	/**
	 * Set the Hand Layout in Expand Mode
	 */
	public void expand()
	{
		// expand does nothing while expansion is disabled, including when the touch handler
		// requests it.
		if(!this.expandEnabled)
		{
			return;
		}
		
		try
		{
			// Darkens the background without clearing isHighlighted, so compress can restore the
			// remembered highlight afterwards.
			highlightBackground(false,false);
			
			int maxLines = 0;
			
			// Row limit: the free length across the hand divided by the row pitch. With
			// screenHeight 800, cardHeight 100, border 5, scale 1 and no banner or margin, (800 -
			// 78) / 105 = 6.87, truncated to 6.
			if (align == 4 || align == 2)
			{
				maxLines = (int)((screenHeight-cardHeight*0.78-bannerHeight-marginBottom)/(cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
			}
			else
			{
				maxLines = (int)((screenWidth-cardHeight*0.78-marginBottom)/(cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
			}
				
			
			// Rows needed, rounded up and then capped. Twenty cards at 6 per line give ceil(3.33)
			// = 4 rows, and 4 is below the cap of 6.
			numLines = (int)Math.ceil((float)(cards.numCards) / (float)(cardsPerLine));
			if (numLines > maxLines)
				numLines = maxLines;
			
			// Distance the background grows toward the screen. For 4 rows with the numbers above:
			// 3 * 105 + (78 + 5 + 0) = 398.
			float expandTotalDistance = ((numLines - 1) * (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale)) + (cardHeight * 0.78f + BACKGROUND_BORDER + marginBottom * CardSpriteManager.cardScale);
			// Y scale that makes the rectangle cover its old height plus the growth. With a
			// 110-high rectangle, (110 + 398) / 110 is about 4.62.
			float upScaleY = (touchArea.getHeight() + expandTotalDistance) / touchArea.getHeight();
			float borderKey = BACKGROUND_BORDER * CardSpriteManager.cardScale;
			// A quarter of the space left after two borders and one key. Placing keyDown at hCell
			// * 4 + border puts it flush against the far end minus one border, and keyNone sits
			// one border from the near end.
			float hCell = (width - borderKey * 2 - keyDown.getWidthScaled()) / 4;
			
			float toStartY;
			// When marginBottonScaleFactor is below 1, the expanded rectangle's base is lifted by
			// height times that factor; otherwise the base stays at startY.
			if(marginBottonScaleFactor < 1)
			{
				toStartY = startY - height * marginBottonScaleFactor;
			}
			else
			{
				toStartY = startY;
			}
			
			// Already expanded, for example when setAlign re-runs after a geometry change.
			// Everything snaps to its final place without animation, and the method returns
			// without firing the callback or relaying out cards.
			if(isExpanded)
			{
				touchArea.clearEntityModifiers();
				
				if(icon != null)
					icon.clearEntityModifiers();
				
				if(timeOutBkg != null)
					timeOutBkg.clearEntityModifiers();
				
				switch (align)
				{
					case 4:
						//KEYS
						keyDown.setPosition(hCell * 4 + borderKey, screenHeight  - ((keyDown.getHeightScaled() * 0.4f) - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - (keyDown.getHeightScaled() / 2));
						keyNone.setPosition(borderKey, screenHeight  - ((keyDown.getHeightScaled() * 0.4f) - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - (keyDown.getHeightScaled() / 2));												
						//TOUCH_AREA
						touchArea.setPosition(startX, toStartY - expandTotalDistance);
						touchArea.setScaleY(upScaleY);
						
						//ICON
						if(icon != null)
							icon.setPosition(icon.getX(), toStartY - expandTotalDistance);
						
						//TIME_OUT
						if(timeOutBkg != null)
							timeOutBkg.setPosition(startX, toStartY - expandTotalDistance);
						break;
						
					case 3:
						//KEYS
						keyDown.setPosition((screenWidth  - ((keyDown.getHeightScaled() * 0.6f) - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - (keyDown.getHeightScaled() / 2)), (cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
						keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);												
						//TOUCH_AREA
						touchArea.setPosition(startX - expandTotalDistance, startY);
						touchArea.setScaleY(upScaleY);
						
						//ICON
						if(icon != null)
							icon.setPosition(startX - expandTotalDistance, icon.getY());
						
						//TIME_OUT
						if(timeOutBkg != null)
							timeOutBkg.setPosition(startX - expandTotalDistance, startY);
						break;
						
					case 1:
						//KEYS
						keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), hCell * 4 + borderKey);
						keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), borderKey);												
						//TOUCH_AREA
						touchArea.setPosition(startX + expandTotalDistance, startY);
						touchArea.setScaleY(upScaleY);
						
						//ICON
						if(icon != null)
							icon.setPosition(startX + expandTotalDistance, icon.getY());
						
						//TIME_OUT
						if(timeOutBkg != null)
							timeOutBkg.setPosition(startX + expandTotalDistance, startY);
						break;
				}
				
				keyDown.setVisible(true);
				keyNone.setVisible(true);
				
				// Draw order, raised in this sequence: background, keys, the cards in hand order,
				// icon, warning, bar. Cards end up above the background and above the keys.
				CardSpriteManager.setTop(touchArea);
				CardSpriteManager.setTop(keyDown);
				CardSpriteManager.setTop(keyNone);
				
				for(int i = 0; i < cards.numCards; i++)
					CardSpriteManager.setTop(cards.get(i));
				
				if(icon != null)
					CardSpriteManager.setTop(icon);
				
				CardSpriteManager.setTop(turnWarning);			
				
				if(timeOutBkg != null)
        			CardSpriteManager.setTop(timeOutBkg);	
				
				return;
			}
			else
			{	
				// The callback runs before isExpanded changes, so it still sees the hand as
				// compressed.
				if(this.expandCallBack != null)
				{
					expandCallBack.onExpand();
				}
				
				isExpanded = true;
				touchArea.clearEntityModifiers();
				
				if(icon != null)
					icon.clearEntityModifiers();
				
				if(timeOutBkg != null)
					timeOutBkg.clearEntityModifiers();
				
				switch (align)
				{
					case 4:
						//KEYS
						keyDown.setPosition(hCell * 4 + borderKey, screenHeight  - ((keyDown.getHeightScaled() * 0.4f) - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - (keyDown.getHeightScaled() / 2));
						keyNone.setPosition(borderKey, screenHeight  - ((keyDown.getHeightScaled() * 0.4f) - keyDown.getHeightScaled()) * 0.78f - marginBottom - keyDown.getHeightScaled() - (keyDown.getHeightScaled() / 2));												
						//TOUCH_AREA
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), touchArea.getX(), touchArea.getY(), toStartY - expandTotalDistance, new IEntityModifier.IEntityModifierListener()
						{
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, final IEntity pItem){}
	
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem)
							{
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						}, EaseQuadOut.getInstance()));
						
						// Grows the Y scale from 1 to upScaleY over the same duration as the move.
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0], 1, 1, 1, upScaleY, EaseQuadOut.getInstance()));
						
						//ICON
						if(icon != null)
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX(), icon.getY(), toStartY - expandTotalDistance, EaseQuadOut.getInstance()));
						
						//TIME_OUT						
						if(timeOutBkg != null)
						{
							timeOutBkg.clearEntityModifiers();
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
								timeOutBkg.getX(), 
								startX, 
								timeOutBkg.getY(), 
								toStartY - expandTotalDistance, 
								EaseQuadOut.getInstance()));
						}
						break;
						
					case 3:
						//KEYS
						keyDown.setPosition((screenWidth  - ((keyDown.getHeightScaled() * 0.6f) - keyDown.getHeightScaled()) * 0.78f - keyDown.getHeightScaled() - (keyDown.getHeightScaled() / 2)), (cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f + keyDown.getWidthScaled());
						keyNone.setPosition(keyDown.getX(), screenHeight - keyNone.getWidthScaled() * 0.08f);												
						//TOUCH_AREA
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX - expandTotalDistance, touchArea.getY(), touchArea.getY(), new IEntityModifier.IEntityModifierListener()
						{
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, final IEntity pItem){ }
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem)
							{
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						}, EaseQuadOut.getInstance()));
						
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0], 1, 1, 1, upScaleY, EaseQuadOut.getInstance()));
						
						//ICON
						if(icon != null) 
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX() - expandTotalDistance, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
						
						//TIME_OUT
						if(timeOutBkg != null)
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX - expandTotalDistance, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
						break;
						
					case 1:
						//KEYS
						keyDown.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), hCell * 4 + borderKey);
						keyNone.setPosition((cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f + keyDown.getHeightScaled(), borderKey);												
						//TOUCH_AREA
						touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX + expandTotalDistance, touchArea.getY(), touchArea.getY(), new IEntityModifier.IEntityModifierListener()
						{
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, final IEntity pItem) { }
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem)
							{
								keyDown.setVisible(true);
								keyNone.setVisible(true);
							}
						}, EaseQuadOut.getInstance()));
						
						touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.CARD_MOVE[0], 1, 1, 1, upScaleY, EaseQuadOut.getInstance()));
						
						//ICON
						if(icon != null) 
							icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX() + expandTotalDistance, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
						
						//TIME_OUT
						if(timeOutBkg != null)
							timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX + expandTotalDistance, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
						break;
				}		
				
				CardSpriteManager.setTop(touchArea);
				CardSpriteManager.setTop(keyDown);
				CardSpriteManager.setTop(keyNone);
				
				for(int i = 0; i < cards.numCards; i++)
					CardSpriteManager.setTop(cards.get(i));
				
				if(icon != null)
					CardSpriteManager.setTop(icon);
				
				CardSpriteManager.setTop(turnWarning);
				
				if(timeOutBkg != null)
        			CardSpriteManager.setTop(timeOutBkg);
				
				// Lays out the cards in numLines rows now that isExpanded is true. Here animate
				// receives the hand itself rather than its deck.
				update();
				cardsAnimation.animate(this, false, AnimationSpeed.CARD_MOVE[0], null);
				
				// Hides the expand button while expanded.
				setBtnExpandedCardsVisibility();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
        }
	}
	
	private CardsAnimation cardsAnimation = new CardsAnimation(null);
	/**
	 * Set the Hand Layout in Compress Mode
	 */	
	public void compress()
	{
		// Compressing an already compressed hand does nothing.
		if(!this.isExpanded)
		{
			return;
		}
		
		try
		{
			isExpanded = false;
			// Rows go back to one. update takes the single-row path as soon as isExpanded is
			// false.
			numLines = 1;
			
			// Keys are hidden at once rather than at the end of the animation.
			keyDown.setVisible(false);
			keyNone.setVisible(false);

			touchArea.clearEntityModifiers();
			
			if(icon != null)
				icon.clearEntityModifiers();
			
			if(timeOutBkg != null)
				timeOutBkg.clearEntityModifiers();
			
			switch (align)
			{
				// Slides the rectangle, icon and bar back toward startY for the bottom hand. The
				// side hands below move along X instead.
				case 4:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
							touchArea.getX(), 
							touchArea.getX(), 
							touchArea.getY(), 
							startY - BACKGROUND_BORDER * CardSpriteManager.cardScale, 
							EaseQuadOut.getInstance()));
					
					if(icon != null) 
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], icon.getX(),
											icon.getX(),
											icon.getY(), 
											startY, 
											EaseQuadOut.getInstance()));
					
					if(timeOutBkg != null)
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
										timeOutBkg.getX(), 
										startX, 
										timeOutBkg.getY(), 
										startY - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1, 
										EaseQuadOut.getInstance()));
					break;
					
				case 3:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
							touchArea.getX(), 
							startX - BACKGROUND_BORDER * CardSpriteManager.cardScale, 
							touchArea.getY(), 
							touchArea.getY(), 
							EaseQuadOut.getInstance()));
					
					if(icon != null) 
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
									icon.getX(), 
									startX, 
									icon.getY(), 
									icon.getY(), 
									EaseQuadOut.getInstance()));		
					
					if(timeOutBkg != null)
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
									timeOutBkg.getX(), 
									startX - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1, 
									timeOutBkg.getY(), 
									timeOutBkg.getY(), 
									EaseQuadOut.getInstance()));
					break;
					
				case 1:
					touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
							touchArea.getX(), 
							BACKGROUND_BORDER * CardSpriteManager.cardScale + startX, 
							touchArea.getY(), 
							touchArea.getY(), 
							EaseQuadOut.getInstance()));
					
					if(icon != null) 
						icon.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
									icon.getX(), 
									startX, 
									icon.getY(), 
									icon.getY(), 
									EaseQuadOut.getInstance()));					
					
					if(timeOutBkg != null)
						timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], 
									timeOutBkg.getX(), 
									startX + BACKGROUND_BORDER * CardSpriteManager.cardScale + 1, 
									timeOutBkg.getY(), 
									timeOutBkg.getY(), 
									EaseQuadOut.getInstance()));
					break;
				}
			
			// Restores the highlight state that expand kept in isHighlighted, which also shows or
			// hides the turn warning.
			highlightBackground(isHighlighted);
						
			setBtnExpandedCardsVisibility();
   			
            // The compress callback runs after the state has changed, the opposite order to the
            // expand callback.
            if(this.expandCallBack != null)
			{
				expandCallBack.onCompress();
			}
		}
		catch (Exception e) 
        {
			e.printStackTrace();
        }				
	}
	
	/**
	 * Select all cards in Hand
	 */
	public void selectAll()
	{
		// Adds every card not yet selected and tints it. Cards already selected are skipped, so no
		// duplicates enter selectedCards. allowedCards is not consulted.
		cards.startLoop();
		while(cards.next())
		{
			if(selectedCards.indexOf(cards.card) < 0)
			{
				selectedCards.addBottom(cards.card);
				CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
			}				
		}
	}
	
	/**
	 * Set position of the Sprit of button for expand/collapse hand cards 
	 */
	private void updateBtnExpandedCards()
	{
		// Does nothing until touchArea exists. On side edges the X offset uses the button's scaled
		// height, since the button is rotated with the hand.
		if(this.btnExpandCards != null && this.touchArea != null)
		{
			switch(align)
			{
				case 4:
					this.btnExpandCards.setPosition(
							screenWidth - this.btnExpandCards.getWidthScaled(), 
							startY - this.btnExpandCards.getHeightScaled() - BACKGROUND_BORDER * CardSpriteManager.cardScale);
					break;
					
				case 1:
					this.btnExpandCards.setPosition(
							startX + this.btnExpandCards.getHeightScaled() + BACKGROUND_BORDER * CardSpriteManager.cardScale, 
							screenHeight - this.btnExpandCards.getWidthScaled());
					break;
					
				case 3:
					this.btnExpandCards.setPosition(
							startX - this.btnExpandCards.getHeightScaled() - BACKGROUND_BORDER * CardSpriteManager.cardScale, 
							this.btnExpandCards.getWidthScaled());
					break;
					
				// Hides the button for the top or any other edge. setAlign calls
				// setBtnExpandedCardsVisibility right after this, and that call can show it again.
				default:
					this.btnExpandCards.setVisible(false);
					break;							
			}
			
			this.btnExpandCards.setRotation(this.rotation);
		}
	}
	
	/**
	 * Set visibility for button to expand the cards for hand
	 */
	private void setBtnExpandedCardsVisibility()
	{
		if(this.btnExpandCards != null)
		{
			// The button is shown only while the hand is compressed and expansion is enabled.
			if(!this.isExpanded && this.expandEnabled)
				this.btnExpandCards.setVisible(true);
			else
				this.btnExpandCards.setVisible(false);
		}			
	}
	
	/**
	 * Reset Hand
	 */
	@Override
	public void reset()
	{
		// Clears selection tints before emptying the deck, then hides the highlight, the turn
		// warning, the icon and the background.
		deselectAll();
		cards.reset();
		highlightBackground(false);
		showIcon(false);
		showBackground( false, true );
	}
	
	/**
	 * Add a single card in Hand
	 */
	@Override
	public void add(Card c)
	{
		// A null card is ignored.
		if(c == null)
			return;
		
		// Finds where c belongs by sorting a clone with it appended. If cards holds 2, 5, 9 under
		// an ascending sort, adding 7 gives the sorted clone 2, 5, 7, 9, so 7 is inserted at index
		// 2.
		Deck tempCards = cards.clone();
		tempCards.addBottom(c);
		sort(tempCards);

		cards.addAt(c, tempCards.indexOf(c));
	}
	
	/**
	 * Add a group of cards to Hand
	 */
	@Override
	public void add(Deck nCards)
	{
		// Merges the new cards into a clone and sorts it. Null entries in nCards are skipped.
		Deck tempCards = cards.clone();
		
		nCards.startLoop();
		while(nCards.next())
			if(nCards.card != null)
				tempCards.addBottom(nCards.card);

		sort(tempCards);
			
		// Walks the sorted merge in order and inserts each new card at its index there. Lower
		// indices are filled first, so each insert lands where the sorted result puts it as long
		// as cards was already in that order.
		tempCards.startLoop();
		while(tempCards.next())
		{
			if(nCards.indexOf(tempCards.card) >= 0)
				cards.addAt(tempCards.card, tempCards.indexOf(tempCards.card));
		}				
	}
	
	/**
	 * Get a card at i position
	 */
	@Override
	public Card get(int i)
	{
		return cards.get(i);
	}
	
	/**
	 * Get group of cards in Hand
	 */
	@Override
	public Deck getCards()
	{
		return cards;
	}
	
	/**
	 * Get group of selected cards from Hand
	 */
	@Override
	public Deck getSelectedCards()
	{
		return selectedCards.clone();
	}
	
	/**
	 * Get the number of cards in Hand
	 */
	@Override
	public int getNumCards()
	{
		return cards.numCards;
	}
	
	/**
	 * Remove a single card from Hand
	 */
	@Override
	public void remove(Card c)
	{
		// A selected card's sprite goes back to white so it does not keep the selection colour
		// after leaving the hand.
		if(selectedCards.indexOf(c) >= 0)
			((Sprite)CardSpriteManager.get(c)).setColor(1.0f, 1.0f, 1.0f);
		cards.remove(c);
	}
	
	/**
	 * Remove a group of cards from Hand
	 */
	@Override
	public void remove(Deck cardsToDelete)
	{
		cardsToDelete.startLoop();
		while(cardsToDelete.next())
		{
			if(selectedCards.indexOf(cardsToDelete.card) >= 0)
				((Sprite)CardSpriteManager.get(cardsToDelete.card)).setColor(1.0f, 1.0f, 1.0f);
			cards.remove(cardsToDelete.card);
		}
	}
		
	/**
	 * Remove all cards from Hand
	 */
	@Override
	public Deck removeAll()
	{
		// Copies the cards before reset empties the deck, so the caller gets what the hand held.
		Deck backupCards = cards.clone();
		reset();
		return backupCards;
	}
	
	/**
	 * Remove selected cards from Hand
	 */
	@Override
	public Deck removeSelectedCards()
	{
		// The selection is cloned first because remove and reset change the deck it comes from.
		Deck backupCards = selectedCards.clone();
		remove(selectedCards);
		selectedCards.reset();
		return backupCards;
	}
	
	/**
	 * Deselect all selected cards in Hand
	 */
	@Override
	public void deselectAll()
	{
		// Every selected card goes back to white before the selection is emptied.
		selectedCards.startLoop();
		while(selectedCards.next())
		{
			CardSpriteManager.get(selectedCards.card).setColor(1.0f, 1.0f, 1.0f);
		}
			
		selectedCards.reset();
	}
	
	public int numLines;
	/**
	 * Calculate position of the cards in Hand
	 */
	@Override
	public void update()
	{	
		int linhaAtual = 0;
		float startPos = 0.0f;
		float spacing = 1.0f;
			
		int cardsPerLineLine0;
		int cardsPerLineCurrentLine;
		float startPosLine0;
		float startPosCurrentLine;
		float spacingLine0;
		float spacingCurrentLine;
		
		if(isExpanded)
		{
			// Guards the divisions below against zero rows.
			if(numLines <= 0)
				numLines = 1;
			
			// Splits the cards evenly, and the first row takes the remainder. 13 cards in 3 rows
			// gives 4, 4 and 4 with remainder 1, so row 0 gets 5. If cardsPerLine is 4, that
			// overflows, so the other rows get 5 and row 0 gets 13 - 2 * 5 = 3.
			cardsPerLineLine0 = cards.numCards / numLines;
			cardsPerLineCurrentLine = cards.numCards / numLines;
			int cardsRest = cards.numCards % numLines;
			
			// the first line takes the remaining cards unless it would overflow
			if(cardsRest != 0)
			{
				cardsPerLineLine0 += cardsRest;
				
				if(cardsPerLineLine0 > this.cardsPerLine)
				{
					cardsPerLineCurrentLine = cardsPerLineCurrentLine + 1;
					cardsPerLineLine0 = cards.numCards - (numLines - 1) * cardsPerLineCurrentLine;
				}
			}
			
			// A row with more cards than fit overlaps them. It starts one border in and spreads
			// the rest so the last card ends one border before the far end. Otherwise the gaps are
			// equal: width 480, card 80 and 4 cards give gap (480 - 320) / 5 = 32, pitch 112, and
			// cards at 32, 144, 256 and 368.
			if(cardsPerLineLine0 > this.cardsPerLine)
			{
				startPosLine0 = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spacingLine0 = (touchArea.getWidth() - (startPosLine0 * 2) - cardWidth) / (cardsPerLineLine0 - 1);
			}
			else
			{
				startPosLine0 = (touchArea.getWidth() - cardsPerLineLine0 * cardWidth)/(cardsPerLineLine0 + 1);
				spacingLine0 = cardWidth + startPosLine0;
			}
			
			if(cardsPerLineCurrentLine > this.cardsPerLine)
			{
				startPosCurrentLine = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spacingCurrentLine = (touchArea.getWidth() - (2 * startPosCurrentLine) - cardWidth) / (cardsPerLineCurrentLine - 1);
			}
			else
			{
				startPosCurrentLine = (touchArea.getWidth() - cardsPerLineCurrentLine * cardWidth)/(cardsPerLineCurrentLine + 1);
				spacingCurrentLine = startPosCurrentLine + cardWidth;
			}				
			
			cards.startLoop();
			
			int i = 0;
			
			// The default branch serves align 3 and the top edge. Rows step to smaller X from
			// firstLineY, and positions along a row are measured down from screenHeight.
			switch(align)
			{
				default:
	                while(cards.next())
					{
						if(i < cardsPerLineLine0)
						{
							cards.card.toX = firstLineY;
							cards.card.toY = screenHeight - ((i % cardsPerLineLine0) * spacingLine0 + startPosLine0);	
						}
						else
						{
							cards.card.toX = firstLineY - ((i - cardsPerLineLine0) / cardsPerLineCurrentLine + 1) * lineSpace;
							cards.card.toY = screenHeight - (((i - cardsPerLineLine0) % cardsPerLineCurrentLine) * spacingCurrentLine + startPosCurrentLine);	
						}
						
						cards.card.toRot = rotation;
						i++;
					}
					
	                break;
					
				// Bottom and left hands use dirX and dirY to pick the axis. For align 4, X runs
				// along the row and later rows sit at firstLineY minus k * lineSpace. For align 1,
				// Y runs along the row and later rows sit at firstLineY plus k * lineSpace. Here k
				// = (i - cardsPerLineLine0) / cardsPerLineCurrentLine + 1.
				case 4:
				case 1:
					while(cards.next())
					{
						if(i < cardsPerLineLine0)
						{
							cards.card.toX = dirX * (startX + startPosLine0 + (i % cardsPerLineLine0) * spacingLine0) + (dirY * firstLineY);
							cards.card.toY = (dirX * firstLineY) + dirY * ((i % cardsPerLineLine0) * spacingLine0 + startPosLine0);
						}
						else
						{
							cards.card.toX = dirX * (startX + startPosCurrentLine + ((i - cardsPerLineLine0) % cardsPerLineCurrentLine) * spacingCurrentLine) + (dirY * (firstLineY + lineSpace * ((i - cardsPerLineLine0) / cardsPerLineCurrentLine + 1)));
							cards.card.toY = dirX * (firstLineY - ((i - cardsPerLineLine0) / cardsPerLineCurrentLine + 1) * lineSpace) + dirY * (((i - cardsPerLineLine0) % cardsPerLineCurrentLine) * spacingCurrentLine + startPosCurrentLine);
						}
						
						cards.card.toRot = rotation;
						i++;
					}	
					
	                break;					
			}
		}		
		else
		{
			// Too many cards for one row: they overlap so the first starts one border in and the
			// last ends one border before the end. Width 480, card 80, border 5 and 10 cards give
			// spacing (480 - 10 - 80) / 9 = 43.3, so the cards start at 5 and at 395.
			if(cards.numCards > cardsPerLine)
			{
				startPos = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				spacing = (width - (2 * startPos) - cardWidth) / (cards.numCards - 1);

				cards.startLoop();
				while(cards.next()){
					if (cards != null && cards.card !=null){
						// linhaAtual stays below numCards, so the modulo leaves it unchanged.
						cards.card.toX = startX + dirX * ((linhaAtual % cards.numCards) * spacing + startPos);
						cards.card.toY = startY + dirY * ((linhaAtual % cards.numCards) * spacing + startPos);
					}
					if (cards != null && cards.card !=null)
						cards.card.toRot = rotation;
	            	
	                linhaAtual++;
				}
			}
			else
			{
				// Equal gaps before, between and after the cards. Width 480 with 3 cards of 80
				// gives gap (480 - 240) / 4 = 60, so the cards start at 60, 200 and 340. An empty
				// hand skips the loop.
				spacing = (width - cardWidth * cards.numCards)/(cards.numCards + 1);

				cards.startLoop();
				while(cards.next())
				{
					cards.card.toX = startX + dirX * (((linhaAtual % cards.numCards) + 1) * spacing + (linhaAtual % cards.numCards) * cardWidth);
					cards.card.toY = startY + dirY * (((linhaAtual % cards.numCards) + 1) * spacing + (linhaAtual % cards.numCards) * cardWidth);
					cards.card.toRot = rotation;
	            	linhaAtual++;
				}
			}
		}		
	}
	
	/**
	 * Sort the cards for Hand
	 * 
	 * <li> SORT_BY_RANK_INC 	1
	 * <li> SORT_BY_RANK_DEC 	2
	 * <li> SORT_BY_POINT_INC 	3
	 * <li> SORT_BY_POINT_DEC 	4	 
	 * <li> SORT_BY_VALUE_INC 	5
	 * <li> SORT_BY_VALUE_DEC 	6
	 * <li> SORT_BY_POINT_SUIT_INC 	7
	 * <li> SORT_BY_POINT_SUIT_DEC 	8
	 * <li> SORT_BY_SUIT 		9
	 * <li> SORT_BY_VALUE_SUIT 	10
	 */
	@Override
	public void sortBy(int sortBy)
	{
		// Codes 1 to 10 are stored as given and anything else becomes 0, which sorts nothing. Only
		// the deck order changes here; card targets change on the next update.
		switch(sortBy)
		{
			case 1:
				sortType = 1;
				break;
			case 2:
				sortType = 2;
				break;
			case 3:
				sortType = 3;
				break;
			case 4:
				sortType = 4;
				break;
			case 5:
				sortType = 5;
				break;
			case 6:
				sortType = 6;
				break;
			case 7:
				sortType = 7;
				break;
			case 8:
				sortType = 8;
				break;
			case 9:
				sortType = 9;
				break;
			case 10:
				sortType = 10;
				break;
			default:
				sortType = 0;
		}
		sort();
	}
	
	/**
	 * Does nothing in this hand; only allowAll and allowCards change allowedCards.
	 */
	@Override
	public void allowNone()
	{
		
	}
	
	@Override
	public void allowRank(int iRank)
	{
		
	}
	
	@Override
	public void allowSuit(int iSuit)
	{
		
	}
	
	/**
	 * Sort the cards in Hand
	 */
	@Override
	public void sort()
	{
		switch(sortType)
		{
			case 1:
				cards.sortByRank(true);
				break;
			case 2:
				cards.sortByRank(false);
				break;
			case 3:
				cards.sortByPoints(true);
				break;
			case 4:
				cards.sortByPoints(false);
				break;
			case 5:
				cards.sortByValue(true);
				break;
			case 6:
				cards.sortByValue(false);
				break;
			case 7:
				cards.sortByPointsSuit(true);
				break;
			case 8:
				cards.sortByPointsSuit(false);
				break;
			case 9:
				cards.sortByValueSuit(true);
				break;
			case 10:
				cards.sortByValueSuit(false);
				break;
		}
	}
	
	/**
	 * Set layout alignment for Hand
	 * 
	 * <li> 1	left
	 * <li> 3	right  
	 * <li> 4	bottom 
	 * <li> any other value	top	 
	 */
	@Override 
	public void setAlign(int align)
	{
		this.align = align;
		
		// Reset on every call, so the bottom margin only exists for align 4.
		marginBottom = 0.0f;
		
		switch (align)
		{
			case 4:
				startX = 0;
				// Bottom hand: with screenHeight 800, height 100, scale factor 1 and border 5,
				// startY = 800 - 100 - 5 = 695.
				startY = (screenHeight  - (height * marginBottonScaleFactor)) - BACKGROUND_BORDER * CardSpriteManager.cardScale;
	            rotation = 0.0f;
	            width = screenWidth;
	            dirX = 1;
	            dirY = 0;
	            // cardsPerLine is the edge length over the card width truncated; 480 / 80 gives 6.
	            cardsPerLine = (int) (width/cardWidth);
	            
	            if(this.marginBottonAllowed)
	            {
	            	marginBottom = marginBottonFactor * cardHeight;
	            }
	            
	            // First expanded row for the bottom hand: 800 - 170 - 5 = 625 with no margin, or
	            // 565 with a 60 margin.
	            firstLineY = screenHeight - cardHeight * 1.7f - BACKGROUND_BORDER * CardSpriteManager.cardScale - marginBottom;
                

	            if(touchArea != null)
	            {
	            	if(icon != null)
					{
						icon.clearEntityModifiers();
						icon.setPosition(screenWidth - icon.getWidthScaled(), startY);
					}
	            	
	            	touchArea.setWidth(width);
	            	touchArea.setRotation(rotation);
	            	
	            	// An expanded hand re-runs expand, which takes its already-expanded branch and
	            	// snaps everything to the new geometry.
	            	if(isExpanded)
	            		expand();
	            	else
	            	{
	            		keyDown.setVisible(false);
	            		keyNone.setVisible(false);
	            		
	            		touchArea.clearEntityModifiers();
	            		touchArea.setPosition(startX, startY - BACKGROUND_BORDER * CardSpriteManager.cardScale);
	            	}	            	   
	            }
	            
	            turnWarning.setPosition(startX, startY + cardHeight * 0.75f);
	            
	            // Centres the text along the hand's length inside the warning entity.
	            if(turnWarningText != null)
	            	turnWarningText.setPosition(((width - turnWarningText.getWidth())* 0.5f), 0);
				
	            if(this.timeOutBkg != null)
				{
					this.timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
					
					// The bar is repositioned here only when compressed; while expanded its place
					// comes from expand.
					if(!isExpanded)
					{
						this.timeOutBkg.clearEntityModifiers();
						this.timeOutBkg.setPosition(startX, startY - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1);
					}
				}
	            
	            break;
	            
			case 3:
				// Right edge: the hand starts one hand height plus a border in from the right, at
				// the bottom of the screen. It is rotated -90 degrees and runs upward (dirY -1).
				startX = screenWidth - height - BACKGROUND_BORDER * CardSpriteManager.cardScale;
	            startY = screenHeight;
	            rotation = -90.0f;
	            width = screenHeight;
	            dirX = 0;
	            dirY = -1;
	            cardsPerLine = (int) (width/cardWidth);
	            
	            firstLineY = screenWidth - cardHeight * 1.7f - BACKGROUND_BORDER * CardSpriteManager.cardScale;
	            
	            if(touchArea != null)
	            {
	            	if(icon != null)
					{
						icon.clearEntityModifiers();
						icon.setPosition(startX, icon.getWidthScaled());
					}
	            	
	            	touchArea.setWidth(width);
	            	touchArea.setRotation(rotation);
	            	
	            	if(isExpanded)
	            		expand();
	            	else
	            	{
	            		keyDown.setVisible(false);
	            		keyNone.setVisible(false);
	            		
	            		touchArea.clearEntityModifiers();
	            		touchArea.setPosition(startX, startY);
	            	}
	            }
	            
	            turnWarning.setPosition(startX + cardHeight * 0.75f, startY);
	            
	            if(turnWarningText != null)
	            	turnWarningText.setPosition(((width - turnWarningText.getWidth())* 0.5f), 0);
	            
            	if(this.timeOutBkg != null)
				{
					this.timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
					
					if(!isExpanded)
					{
						this.timeOutBkg.clearEntityModifiers();
						this.timeOutBkg.setPosition(startX - BACKGROUND_BORDER * CardSpriteManager.cardScale - 1, startY);
					}
				}
	               
	            break;
	            
			case 1:
				// Left edge: the hand starts one hand height plus a border from the left, at the
				// top of the screen. It is rotated 90 degrees and runs downward (dirY 1).
				startX = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
	            startY = 0;
	            rotation = 90.0f;
	            width = screenHeight;
	            dirX = 0;
	            dirY = 1;
	            cardsPerLine = (int) (width/cardWidth);
	            
	            firstLineY = cardHeight * 1.7f + BACKGROUND_BORDER * CardSpriteManager.cardScale;
	            
	            if(touchArea != null)
	            {
	            	if(icon != null)
					{
						icon.clearEntityModifiers();
						icon.setPosition(startX, screenHeight - icon.getWidthScaled());
					}
	            	
	            	// Only the left hand widens its rectangle by one extra scaled border.
	            	touchArea.setWidth(width  + BACKGROUND_BORDER * CardSpriteManager.cardScale);
	            	touchArea.setRotation(rotation);
	            	
	            	if(isExpanded)
	            		expand();
	            	else
	            	{
	            		keyDown.setVisible(false);
	            		keyNone.setVisible(false);
	            		
	            		touchArea.clearEntityModifiers();
	            		touchArea.setPosition(startX + BACKGROUND_BORDER * CardSpriteManager.cardScale, startY);
	            	}
	            }
	            
	            turnWarning.setPosition(startX - cardHeight * 0.75f, startY);
	            
	            if(turnWarningText != null)
	            	turnWarningText.setPosition(((width - turnWarningText.getWidth())* 0.5f), 0);
	            
				if(this.timeOutBkg != null)
				{
					this.timeOutBkg.setWidth(width + BACKGROUND_BORDER * CardSpriteManager.cardScale);
	            	
					if(!isExpanded)
					{
						this.timeOutBkg.clearEntityModifiers();
						this.timeOutBkg.setPosition(startX + BACKGROUND_BORDER * CardSpriteManager.cardScale + 1, startY);
					}
				}
	            
	            break;
	            
			default:
				// Any other align value: the hand starts at the right of the screen, runs
				// leftward, and is rotated 180 degrees. This branch does not reposition the
				// warning text or the time-out bar.
				startX = screenWidth;
				startY = height + BACKGROUND_BORDER * CardSpriteManager.cardScale;
	            rotation = 180.0f;
	            width = screenWidth;
	            dirX = -1;
	            dirY = 0;
	            cardsPerLine = (int) (width/cardWidth);
	            
	            firstLineY = cardHeight * 0.5f + BACKGROUND_BORDER * CardSpriteManager.cardScale;             
	            
	            if(touchArea != null)
	            {
	            	if(icon != null)
					{
						icon.clearEntityModifiers();
						icon.setPosition(icon.getWidthScaled(), startY);
					}
	            	
	            	touchArea.setWidth(width);
	            	touchArea.setRotation(rotation);
	            	
	            	if(isExpanded)
	            		expand();
	            	else
	            	{
	            		keyDown.setVisible(false);
	            		keyNone.setVisible(false);
	            		
	            		touchArea.clearEntityModifiers();
	            		touchArea.setPosition(startX, startY);
	            	}
	            }
	            
	            break;
		}
		
		// Rotation is applied after the switch to every part that follows the hand.
		keyDown.setRotation(rotation);
		keyNone.setRotation(rotation);
		
		if(icon != null)
			icon.setRotation(rotation);
		
		turnWarning.setRotation(rotation);
		
		if(this.timeOutBkg != null)
			this.timeOutBkg.setRotation(rotation);
		
		updateBtnExpandedCards();
		
		setBtnExpandedCardsVisibility();
	}
	
	/**
	 * Get touch area from Hand
	 */
	@Override
	public IShape getTouchShape()
	{
		return touchArea;
	}
	
	/**
	 * Save Hand
	 */
	@Override
	public String save()
	{
		return cards.save();
	}
	
	/**
	 * Load Hand
	 */
	@Override
	public boolean load(String data, Deck gameCards)
	{
		// Empties the hand first, so loading replaces the current cards.
		reset();

		// Entries are comma separated, and only entries longer than two characters are decoded.
		String[] cardsString = data.split(",");
		for(int i = 0; i < cardsString.length; i++)
		{
			if(cardsString[i].length() > 2)//Impede de criar cartas com strings vazias 
			{
				int rank = SaveGameManager.decodeRank(cardsString[i]);
				int suit = SaveGameManager.decodeSuit(rank, cardsString[i]);
				
				gameCards.startLoop();
				while(gameCards.next())
				{
					// Moves the first matching card out of gameCards and into the hand at its
					// sorted place. Removing it stops a second entry from matching the same card,
					// and the break ends the scan of the changed deck.
					if(gameCards.card.rank == rank && gameCards.card.suit == suit)
					{
						add(gameCards.card);
						gameCards.remove(gameCards.card);
						break;
					}
				}
			}
		}
		
		// Reports success even when some entries matched no card.
		return true;
	}
	
	/**
	 * Does nothing in this hand.
	 */
	@Override
	public void setXOffset(float Xoffset)
	{
		
	}
	
	@Override
	public void setYOffset(float Yoffset)
	{
		
	}
	
	@Override
	public void showBackground(boolean show, boolean onlyWhenEmpty)
	{
		// Showing an empty hand sets visibility to onlyWhenEmpty. For example, (true, false) on an
		// empty hand hides the background, and any call with show false hides it.
		if (show && (cards.numCards == 0))
		{
			touchArea.setVisible(onlyWhenEmpty);
		}
		else
		{
			touchArea.setVisible( show );
		}
	}
	
	@Override
	public void showBackground( boolean show )
	{
		touchArea.setVisible(show);
	}
	
	@Override
	public boolean areCardsFacedUp()
	{
		return true;
	}
	
	/**
	 * Recolours the background and updates isHighlighted only when asked. expand passes false so
	 * the remembered state survives until compress.
	 */
	public void highlightBackground(boolean highlight, boolean changeHighlightField)
	{
		if(highlight)
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		else
			touchArea.setColor(0.0f,0.0f,0.0f, 0.5f);
		
		if(changeHighlightField)
		{
			isHighlighted = highlight;
		}
	}
	
	@Override
	public void highlightBackground(boolean highlight)
	{
		// Remembers the state, recolours the background, and shows or hides the turn warning to
		// match.
		isHighlighted = highlight;
		
		if(highlight)
			touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		else
			touchArea.setColor(0.0f,0.0f,0.0f, 0.5f);
		
		showTurnWarning(highlight);
	}
	
	/**
	 * Set the visibility for Player's Icon 
	 */
	@Override
	public void showIcon(boolean show)
	{
		// A hand without an icon ignores the call. setAlign repositions and rotates the icon for
		// the current edge.
		if(icon == null) 
			return;
		
		icon.setVisible(show);
		
		setAlign(align);
	}
	
	/**
	 * Get the Player's Icon
	 */
	@Override
	public Sprite getIcon()
	{
		return icon;
	}
	
	/**
	 * Set the Player's Icon
	 */
	@Override
	public void setIcon(Sprite icon)
	{
		// The icon must be non-null. It is scaled and rotated around its top-left corner, and
		// stays hidden until showIcon(true).
		this.icon = icon;
		this.icon.setScaleCenter(0.0f, 0.0f);
        this.icon.setRotationCenter(0.0f, 0.0f);
        this.icon.setRotation(rotation);
        this.icon.setVisible(false);
		
		CardSpriteManager.addEntity(this.icon);
	}
	
	/**
	 * Get Player's Name
	 */
	@Override
	public String getName()
	{
		return name;
	}
	
	/**
	 * Set Player's Name
	 */
	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Check if is your turn to play
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isActive()
	{
		return this.mIsActive;
	}
	
	/**
	 * Set if is your turn to play
	 */
	@Override
	public void setActive(boolean isActive)
	{
		this.mIsActive = isActive;
	}
	
	/**
	 * Allow all cards in Hand
	 */
	@Override
	public void allowAll()
	{
		allowedCards = null;
		updateAllowedCards();
	}
	
	/**
	 * Allow a group of cards to in Hand 
	 */
	@Override
	public void allowCards(Deck c)
	{
		// Allowed cards accumulate across calls until allowAll sets the list back to null.
		if(allowedCards == null)
			allowedCards = new Deck();
		
		allowedCards.join(c);
		
		updateAllowedCards();
	}
	
	/**
	 * Show... your turn to play :)  
	 */
	@Override
	public void showTurnWarning(boolean show)
	{	
		// Raises the warning above the other entities before toggling it.
		CardSpriteManager.setTop(this.turnWarning);
		this.turnWarning.setVisible(show);
	}
	
	/**
	 * Get your turn to play
	 */
	@Override
	public IEntity getTurnWarning()
	{
		return this.turnWarning;
	}
	
	/**
	 * Set components for message 'It's your turn'
	 */
	public void setTurnWarningText(Text text)
	{
		this.turnWarningText = text;
		// Rotates and scales the text around its corner and centres it along the current width
		// before attaching it to the warning.
		this.turnWarningText.setScaleCenter(0,0);
		this.turnWarningText.setRotationCenter(0, 0);
				
		this.turnWarningText.setPosition(((width - this.turnWarningText.getWidth())* 0.5f), 0);
		this.turnWarning.attachChild(this.turnWarningText);
	}
	
	@Override
	public TimerHandler setupTimeOut()
	{
		// The bar and timer are created once. Later calls return the same handler, and it is not
		// registered with an engine here.
		if(this.timeOutBkg == null)
		{
			this.timeOutBkg = new Rectangle(0, 0, 1, 5 * CardSpriteManager.cardScale);
			this.timeOutBkg.setColor(1,0.847f,0,1);
			this.timeOutBkg.setRotationCenter(0.0f, 0.0f);
			this.timeOutBkg.setScaleCenter(0, 0);
			this.timeOutBkg.setVisible(false);
			this.timeOutSeconds = 0.0f;
			
			CardSpriteManager.addEntity(this.timeOutBkg);
			
			this.timeOutTimer = new TimerHandler(0.1f, new ITimerCallback()
			{	              
			    public void onTimePassed(final TimerHandler pTimerHandler)
			    {
			    	if(timeOutSeconds > 0.0f)
			    	{
				    	// Elapsed time is divided as a long, so it counts whole seconds and the
				    	// bar shrinks in one-second steps. Max 10 with 3500 ms elapsed gives 10 -
				    	// 3 = 7 seconds and scale 0.7.
				    	timeOutSeconds =  timeOutMaxSeconds - ((System.currentTimeMillis() - timeOutCurrentTime)/1000);
			    		timeOutSeconds = (timeOutSeconds < 0.0f) ? 0.0f : timeOutSeconds;
			    		
			    	    timeOutScale = timeOutSeconds/timeOutMaxSeconds;
			    				    				    	    
			    	    if(!timeOutFixedColor)
			    	    {
				    	    // Unless the colour is fixed, the bar switches to index 2 below half
				    	    // and to index 3 below a quarter of the time.
				    	    if(timeOutScale < 0.25f)	    	    	
				    	    	setTimeOutColor(3);
				    	    else if(timeOutScale < 0.5f)
				    	    	setTimeOutColor(2);	    	    	
			    	    }
			    	    
			    	    timeOutBkg.setScaleX(timeOutScale);
			    							    							    
			    		// Re-arms the handler so the callback runs again after 0.1 s. Once the
			    		// time reaches zero, the next tick hides the bar.
			    		timeOutTimer.reset();
			    	}
			    	else
			    		timeOutBkg.setVisible(false); 
			    }
			});
		}
		
		return this.timeOutTimer;
	}
	
	/**
	 * Reset the Timer for your play
	 */
	@Override
	public void resetTimeOut(float timeOutMaxSeconds)
	{
		// setupTimeOut has to be called first, since the bar and timer are used here.
		CardSpriteManager.setTop(this.timeOutBkg);
		
		this.timeOutMaxSeconds = timeOutMaxSeconds;
		this.timeOutSeconds = timeOutMaxSeconds;
		
		// Dynamic colouring starts from index 1 and lets the timer change the colour. The bar's
		// width scale is left for the next tick to recompute.
		this.timeOutFixedColor = false;
		setTimeOutColor(1);
		
		this.timeOutCurrentTime = System.currentTimeMillis();
		
		if(this.timeOutBkg != null)
		{
			this.timeOutBkg.setVisible(true);
			this.timeOutTimer.setTimerCallbackTriggered(true);
			this.timeOutTimer.reset();	
		}		
	}
	
	private float timeOutScale = 0.0f;
	public boolean timeOutFixedColor = false;
	@Override
	public void resetTimeOut(float timeOutMaxSeconds, int colorIndex)
	{
		CardSpriteManager.setTop(this.timeOutBkg);
		
		this.timeOutMaxSeconds = timeOutMaxSeconds;
		this.timeOutSeconds = timeOutMaxSeconds;
    	if(this.timeOutBkg != null)
    		this.timeOutBkg.setScaleX(1f); 
    	
    	// A fixed colour stops the timer from switching colours. The bar starts at full width.
    	this.timeOutFixedColor = true;
		setTimeOutColor(colorIndex);
		
		this.timeOutCurrentTime = System.currentTimeMillis();
		
		if(this.timeOutBkg != null)
		{
			this.timeOutBkg.setVisible(true);
			this.timeOutTimer.setTimerCallbackTriggered(true);
			this.timeOutTimer.reset();
		}
	}
	
	/**
	 * Set the color for Timeout
	 * 
	 * <li> VERDE	1
	 * <li> AMARELO	2  
	 * <li> VERMELHO  3 
	 * <li> AZUL	4	 
	 */
	public void setTimeOutColor(int index)
	{
		if(this.timeOutBkg == null)
			return;
		// An index other than 1 to 4 leaves the colour unchanged.
		switch(index)
		{
		
			case 1:
				this.timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);//VERDE
				break;
				
			case 2:
				this.timeOutBkg.setColor(1, 216f/255f, 0);//AMARELO
				break;
				
			case 3:
				this.timeOutBkg.setColor(253f/255f, 0, 0);//VERMELHO
				break;
				
			case 4:
				this.timeOutBkg.setColor(19/255f, 157/255f, 230/255f);//AZUL
				break;
		}		
	}
	
	/**
	 * Get Entity for Timeout
	 */
	@Override
	public IEntity getTimeOut()
	{
		return this.timeOutBkg;
	}
	
	/**
	 * Cancela o TimeOut
	 */
	@Override
	public void cancelTimeOut()
	{
		// Needs setupTimeOut first. Zero seconds and an untriggered timer stop the countdown.
		this.timeOutBkg.setVisible(false);
		this.timeOutSeconds = 0.0f;
		this.timeOutTimer.setTimerCallbackTriggered(false);
	}
	
	public IHandExpandCallBack getExpandCallBack()
	{
		return expandCallBack;
	}
	
	public void setExpandCallBack(IHandExpandCallBack expandCallBack)
	{
		this.expandCallBack = expandCallBack;
	}
	
	@Override
	public ArrayList<IEntity> getExpandedButtons()
	{
		// Returns the two keys only while expanded, and null otherwise.
		if(this.isExpanded)
		{
			ArrayList<IEntity> expandedKeys = new ArrayList<IEntity>();
			expandedKeys.add(keyDown);
			expandedKeys.add(keyNone);
			
			return expandedKeys;
		}
		else
			return null;
	}
	
	public boolean isSelectedEnable()
	{
		return selectedEnable;
	}
	
	public void setSelectedEnable(boolean selectedEnable)
	{
		this.selectedEnable = selectedEnable;
	}
	
	public boolean isExpandEnabled()
	{
		return this.expandEnabled;
	}
	
	public void setExpandEnabled(boolean expandEnabled)
	{
		// The button's visibility follows the new setting immediately.
		this.expandEnabled = expandEnabled;
		setBtnExpandedCardsVisibility();
	}
	
	private void updateAllowedCards()
	{
		// Allowed cards are painted white and disallowed ones grey; with no restriction every card
		// is painted white.
		cards.startLoop();
		while(cards.next())
		{
			if(allowedCards != null)
			{
				if(allowedCards.hasCard(cards.card))
					((Sprite)CardSpriteManager.get(cards.card)).setColor(1.0f, 1.0f, 1.0f);
				else
					((Sprite)CardSpriteManager.get(cards.card)).setColor(0.5f, 0.5f, 0.5f);
			}
			else
				((Sprite)CardSpriteManager.get(cards.card)).setColor(1.0f, 1.0f, 1.0f);
		}
	}
	
	public Sprite getBtnExpandCards()
	{
		return btnExpandCards;
	} 

	public void setBtnExpandCards(Sprite btnExpandCards)
	{
		// Stores the button without placing or showing it; setAlign does that.
		this.btnExpandCards = btnExpandCards;
	}
	
	public boolean isMarginBottonAllowed()
	{
		return marginBottonAllowed;
	}

	public void setMarginBottonAllowed(boolean marginBottonAllowed)
	{
		this.marginBottonAllowed = marginBottonAllowed;
		
		// Allowing the margin also enlarges the hand-height factor to 1.4. setAlign then
		// recomputes startY, the margin and the layout.
		if(marginBottonAllowed)
			marginBottonScaleFactor = 1.4f;
		else
			marginBottonScaleFactor = 1;
		
		setAlign(align);
	}
	
	public void setMarginBottonScaleFactor(float scaleFactor)
	{
		// The new factor takes effect through setAlign, which recomputes startY.
		this.marginBottonScaleFactor = scaleFactor;
		setAlign(align);
	}
	
	public void setMarginBottonFactor(float marginBottonFactor)
	{
		// Setting a factor also turns the margin on, but leaves marginBottonScaleFactor unchanged.
		this.marginBottonAllowed = true;
		this.marginBottonFactor = marginBottonFactor;
		
		setAlign(align);
	}
}
