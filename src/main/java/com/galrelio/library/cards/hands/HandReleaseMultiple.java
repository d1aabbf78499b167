/*
 * Keeps a player's hand of cards laid out along one screen edge, lets touches tint one card and
 * toggle it in or out of a selection, and shows a turn banner and a shrinking countdown bar.
 * setAlign picks a start point, a unit direction (dirX, dirY) and a rotation for the edge. update
 * turns these into each card's target toX, toY and toRot, and CardsAnimation moves the sprites
 * there. cards and selectedCards are two Decks holding the same Card objects, and sprite tints are
 * set through CardSpriteManager. The countdown bar exists only after setupTimeOut; that method
 * returns a TimerHandler it does not register itself, and resetTimeOut starts each countdown.
 */
package com.galrelio.library.cards.hands;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Tint convention used throughout: white (1,1,1) is the normal look, and (0.83, 0.75, 0.43) marks
 * a selected card or previews a change of selection.
 */
public class HandReleaseMultiple implements IPlayerHand
{
	///////////////
	// Fields ////
	/////////////
	
	// Mão
	public int						align = 		4;
	/**
	 * Invisible rectangle over the hand. Its onAreaTouched handler is the only code here that
	 * changes evidenceCard and adds cards to selectedCards.
	 */
	public Rectangle  				touchArea = 	null; // Touch Area
	protected float  				startX; // Posição inicial X
	protected float  				startY; // Posição inicial Y
	public float  					cardWidth = 	1; // Largura da carta
	public float  					cardHeight = 	1; // Altura da carta
	public float  					width = 		0; // Largura da Mão (em pixels)
	public float  					height = 		0; // Altura da Mão (em pixels)
	public float  					rotation; // Rotação das cartas na mão
	public Deck						cards = 		null; // Conjunto de cartas
	public Deck						selectedCards = null; // Conjunto de cartas selecionadas
	/**
	 * Card currently under the finger. On ACTION_UP it is toggled in selectedCards and then
	 * cleared.
	 */
	public Card						evidenceCard = 	null; // Carta de destaque (selecionada/em evidencia)
	public String					name = 			""; // Nome da mão
	public boolean 					mIsActive = 	false;
	
	/**
	 * Holds turnWarningBkg and, once set, turnWarningText, so moving or rotating the entity
	 * carries both.
	 */
	public Entity					turnWarning;
	public Rectangle  				turnWarningBkg = 	null;
	public Text		  				turnWarningText;
	
	public Rectangle  				timeOutBkg = 		null;
	public TimerHandler				timeOutTimer;
	/**
	 * Remaining seconds of the countdown. While it is positive the timer callback keeps rearming
	 * itself; at zero the bar is hidden and the callback stops.
	 */
	public float  					timeOutSeconds = 	0;
	public float  					timeOutMaxSeconds = 0;
	public boolean  				timeOutFixedColor = false;
	/**
	 * Wall-clock milliseconds at the last resetTimeOut; each tick measures elapsed time from this
	 * value.
	 */
	public long 					timeOutCurrentTime;
	
	// Comportamento interno
	protected boolean 				isTouchedDown = false;
	
	// Evitar eventos de push muito rápidos
	protected int					numEvts = 0;
	/**
	 * Throttle for MOVE events: numEvts counts them, and the card scan runs only when the count
	 * reaches maxEvts.
	 */
	protected int 					maxEvts = 5;
	
	
	// Tipo de ordenação das cartas
	private int 					cardsSortType = 9;

	// Dir
	protected int		 			dirX;
	/**
	 * Unit axis along which cards are spaced. setAlign sets one of dirX and dirY to 0 and the
	 * other to 1 or -1.
	 */
	protected int					dirY;
	
	// Cards per line;
	private int 					cardsPerLine = 0;
	
	// TimeOut handler
	private float	  				timeOutScale = 0;
	/**
	 * Called after every layout change to move sprites toward the toX, toY and toRot targets that
	 * update() computes.
	 */
	private CardsAnimation			cardsAnimation = new CardsAnimation(null);

	protected Engine mEngine;
	private int screenWidth;
	private int screenHeight;
	
	///////////////////
	// Constructors //
	/////////////////

	public HandReleaseMultiple(int newAlign, int newScreenWidth, int newScreenHeight, float newCardWidth, float newCardHeight, final Engine mEngine)
	{
		// screenWidth and screenHeight must be set before setAlign runs, because each alignment
		// derives width and start point from them.
		screenWidth = newScreenWidth;
		screenHeight = newScreenHeight;
		
		cardWidth = newCardWidth;
		cardHeight = newCardHeight;
		
		cards = new Deck(11);
		selectedCards = new Deck(11);
		width = screenWidth;
		height = cardHeight;
		
		this.mEngine = mEngine;
		
		// Banner is three quarters of a card tall. Its rotation center is at its origin, so it
		// turns about the same corner as the hand.
		turnWarningBkg = new Rectangle(0, 0, width, cardHeight * 0.75f);
		turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.80f);
		turnWarningBkg.setRotationCenter(0, 0);
		
		// startX and startY are still 0 here. setAlign repositions the banner afterwards, but only
		// for alignments 1 and 4.
		turnWarning = new Entity(startX, startY + cardHeight * 0.75f);

		turnWarning.attachChild(turnWarningBkg);
		turnWarning.setVisible(false);
		
		CardSpriteManager.addEntity(turnWarning);
		
		// Order matters. setAlign uses turnWarning and turnWarningBkg without a null check, so
		// they must already exist. touchArea is still null at this point, so setAlign skips it,
		// and touchArea is then built at the computed start point.
		setAlign(newAlign);
		
		touchArea = new Rectangle(startX, startY, width, height)
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{				
			try {
				switch(pSceneTouchEvent.getAction())
				{
					// Release toggles the tinted card's membership in the selection. A card that
					// leaves the selection goes back to white, and one that joins keeps the tint.
					// The layout is then recomputed so the gap opened for it closes.
					case TouchEvent.ACTION_UP:
						if(evidenceCard != null)
						{
							if(selectedCards.indexOf(evidenceCard) >= 0)
							{
								selectedCards.remove(evidenceCard);
								(CardSpriteManager.get(evidenceCard)).setColor(1.0f, 1.0f, 1.0f);
							}
							else
							{
								selectedCards.addBottom(evidenceCard);
								(CardSpriteManager.get(evidenceCard)).setColor(0.83f, 0.75f, 0.43f);
							}
							evidenceCard = null;
						}
						
						update();
						cardsAnimation.animate(cards, false, null);
						
						return true;
					// MOVE falls through into the DOWN branch and shares its scan.
					case TouchEvent.ACTION_MOVE:

					case TouchEvent.ACTION_DOWN:
						
						if(TouchEvent.ACTION_DOWN == pSceneTouchEvent.getAction())
						{
							// On DOWN, numEvts is set to maxEvts so the increment gives 6, which
							// is not below 5, and the scan always runs. On MOVE, numEvts counts up
							// from 0, so only every fifth move reaches the scan.
							numEvts = maxEvts;
						}
						
						numEvts++;
						if(numEvts < maxEvts)
							return true;
						
						// Scans from the last card backwards and stops at the first hit, so where
						// sprites overlap the card with the higher index wins.
						int i = cards.numCards-1;
						boolean found = false;
						while(i >= 0 && found == false)
						{
							Sprite sprite = (CardSpriteManager.get(cards.get(i)));
							if(sprite.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
							{
								found = true;
								
								// Para a anterior
								if(evidenceCard != cards.get(i))
								{
									if(evidenceCard != null)
									{
										if(selectedCards.indexOf(evidenceCard) >= 0)
										{
											(CardSpriteManager.get(evidenceCard)).setColor(0.83f, 0.75f, 0.43f);
										}
										else
										{
											(CardSpriteManager.get(evidenceCard)).setColor(1.0f, 1.0f, 1.0f);
										}
									}

									// Destaca a nova
									if(selectedCards.indexOf(cards.get(i)) < 0)
										sprite.setColor(0.83f, 0.75f, 0.43f);
									else
										sprite.setColor(1.0f, 1.0f, 1.0f);

									evidenceCard = cards.get(i);
									
									// update() shifts the cards after the highlighted one, so the
									// highlighted card is fully uncovered.
									update();
									cardsAnimation.animate(cards, false, null);
								}
							}
							
							i--;
						}
						
						// Se nenhuma carta foi tocada, anterior volta a normal
						if(found == false && evidenceCard != null)
						{
							if(selectedCards.indexOf(evidenceCard) >= 0)
							{
								(CardSpriteManager.get(evidenceCard)).setColor(0.83f, 0.75f, 0.43f);
							}
							else
							{
								(CardSpriteManager.get(evidenceCard)).setColor(1.0f, 1.0f, 1.0f);
							}
							
							evidenceCard = null;

							update();
							cardsAnimation.animate(cards, false, null);
						}
						
						// Restarting the count means the next four MOVE events return early.
						numEvts = 0;
			
					 	return true;
					default:
						return true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return true;
			}
		};
		touchArea.setVisible(false);
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.50f);
	}
	
	/////////////////
	// Functions ///
	///////////////
	
	///// Sort cards method! /////
	private void sort(Deck allCards)
	{
		// Odd types pass true and even types pass false to the same Deck sort. 0 and any unknown
		// value leave the order unchanged.
		switch(cardsSortType)
		{
			case 1:
				allCards.sortByRank(true);
			break;
			
			case 2:
				allCards.sortByRank(false);
			break;
			
			case 3:
				allCards.sortByPoints(true);
			break;
			
			case 4:
				allCards.sortByPoints(false);
			break;
			
			case 5:
				allCards.sortByValue(true);
			break;
			
			case 6:
				allCards.sortByValue(false);
			break;
			
			case 7:
				allCards.sortByPointsSuit(true);
			break;
			
			case 8:
				allCards.sortByPointsSuit(false);
			break;
				
			case 9:
				allCards.sortByValueSuit(true);
			break;
			
			case 10:
				allCards.sortByValueSuit(false);
			break;
			default:
			break;
		}
	}

	
	/**
	 * deselectAll runs first so the selected cards get their white tint back before the hand is
	 * emptied.
	 */
	@Override
	public void reset()
	{
		deselectAll(); 
		cards.reset();
	}
	
	/**
	 * Sorts a clone with the new card added, then inserts the card into the real hand at the index
	 * it took in the clone. The other cards therefore keep their order. For a hand 2,5,9 with 7
	 * added, the clone becomes 2,5,7,9 and 7 is inserted at index 2. A null card is ignored.
	 */
	@Override
	public void add(final Card newCard)
	{
		if(newCard == null)
			return;
		
		// Clona o conjunto de cartas
		Deck allCards = cards.clone();
		
		// Add new card
		allCards.addBottom(newCard);
		
		// Sort cards method!
		sort(allCards);
		
		// Somente add na lista a carta nova 
		cards.addAt(newCard, allCards.indexOf(newCard));
	}
	
	/**
	 * Null entries are skipped. The clone is walked in index order and each new card is inserted
	 * at its clone index, so the hand grows into the clone's order. For a hand 2,9 with new cards
	 * 5 and 7, the clone is 2,5,7,9: 5 goes in at 1 (2,5,9), then 7 at 2 (2,5,7,9).
	 */
	@Override
	public void add(Deck newSet)
	{
		// Clona o conjunto de cartas
		Deck allCards = cards.clone();
	
		// Percorre as novas cartas e adiciona ao clone da mão
		newSet.startLoop();
		while(newSet.next())
		{
			if(newSet.card == null)
				continue;

			allCards.addBottom(newSet.card);
		}
		
		// Sort cards method!
		sort(allCards);
		
		allCards.startLoop();
		while(allCards.next())
		{
			if(newSet.indexOf(allCards.card) < 0)
				continue;
			
			cards.addAt(allCards.card, allCards.indexOf(allCards.card));
		}
	}
	
	@Override
	public Card get(final int index)
	{
		return cards.get(index);
	}
	
	/**
	 * Returns the live deck. A caller that edits it bypasses sorting, layout and the tint handling
	 * done here.
	 */
	@Override
	public Deck getCards()
	{
		return cards;
	}
		
	@Override
	public Deck getSelectedCards()
	{
		return selectedCards.clone();
	}
	
	@Override
	public int getNumCards()
	{
		return cards.numCards;
	}
	
	
	/**
	 * A selected card is tinted white again before it is taken out of the hand.
	 */
	public void remove(final Card oldCard)
	{
		if(selectedCards.indexOf(oldCard) >= 0)
		{
			(CardSpriteManager.get(oldCard)).setColor(1.0f, 1.0f, 1.0f);
		}
		
		cards.remove(oldCard);
	}
	
	/**
	 * Removes each card of oldSet from the hand and whitens any that were selected.
	 */
	@Override
	public void remove(final Deck oldSet)
	{
		// Percorre as cartas velhas e remove tudo que está na mão
		oldSet.startLoop();
		while(oldSet.next())
		{
			if(selectedCards.indexOf(oldSet.card) >= 0)
			{
				(CardSpriteManager.get(oldSet.card)).setColor(1.0f, 1.0f, 1.0f);
			}
			cards.remove(oldSet.card);
		}
	}
	
	/**
	 * The clone is taken before reset() empties the hand; the selection is cleared as well.
	 */
	@Override
	public Deck removeAll()
	{
		// Clona o conjunto de cartas
		Deck oldCards = cards.clone();
		reset();

		return oldCards;
	}
	
	/**
	 * The local cards shadows the field. remove(selectedCards) whitens each selected card and
	 * takes it out of the hand, and the selection is then emptied, so only the clone returned here
	 * lists the removed cards.
	 */
	@Override
	public Deck removeSelectedCards()
	{
		// Clona o conjunto de cartas selecionadas
		Deck cards = selectedCards.clone();
		
		remove(selectedCards);
		selectedCards.reset();
		
		return cards;
	}
	
	
	@Override
	public void deselectAll()
	{
		// Volta a cor normal das cartas selecionadas
		selectedCards.startLoop();
		while(selectedCards.next())
		{
			(CardSpriteManager.get(selectedCards.card)).setColor(1.0f, 1.0f, 1.0f);
		}
		selectedCards.reset();
	}
	
	
	@Override
	public void update()
	{
		// Atualiza mão
		int i = 0;
		// When there is no highlighted card, iEvidence is -1 and no card is shifted.
		int iEvidence = cards.indexOf(evidenceCard); // -1 se não existe
		// Stacked layout applies when the cards do not fit in one row. The step (width - 10 -
		// cardWidth)/(n-1) puts the first card at 5 and the last card's far edge at width - 5. For
		// width 800, cardWidth 100 and 15 cards, the step is 690/14 ≈ 49.29.
		if(cards.numCards > cardsPerLine)
		{
			// Stacking
			float invStacking = (width - 10 - cardWidth)/(cards.numCards-1);
			// Cards after the highlighted one move by a further cardWidth - step (≈ 50.71 in the
			// example above), so the highlighted card is shown at full width.
			float invStackingEvidence = cardWidth - invStacking;
			
			cards.startLoop();
			while(cards.next())
			{
				if(i > iEvidence && iEvidence >= 0)
				{
					cards.card.toX = startX + dirX * (5 + (i%cards.numCards)*invStacking + invStackingEvidence);
					cards.card.toY = startY + dirY * (5 + (i%cards.numCards)*invStacking + invStackingEvidence);
				}
				else
				{
					cards.card.toX = startX + dirX * (5 + (i%cards.numCards)*invStacking);
					cards.card.toY = startY + dirY * (5 + (i%cards.numCards)*invStacking);
				}

				cards.card.toRot = rotation;
				i++;
			}
		}
		else
		{
			// Centralizado
			float stacking = (width - cards.numCards*cardWidth)/(cards.numCards+1);
			cards.startLoop();
			while(cards.next())
			{
				// Centered layout: the gap is (width - n*cardWidth)/(n+1), and card i sits at
				// (i+1)*gap + i*cardWidth from the start along the direction. For width 800,
				// cardWidth 100 and 3 cards, the gap is 125 and the positions are 125, 350 and
				// 575. i%numCards equals i because i is below n.
				cards.card.toX = startX + dirX * ((i%cards.numCards+1)*stacking + (i%cards.numCards)*cardWidth);
				cards.card.toY = startY + dirY * ((i%cards.numCards+1)*stacking + (i%cards.numCards)*cardWidth);
				
				cards.card.toRot = rotation;
				i++;
			}
		}
	}

	
	/**
	 * Values outside 1 to 10 become 0, which leaves the order unchanged. In every case the current
	 * hand is re-sorted at once.
	 */
	@Override
	public void sortBy(int newCardsSortType)
	{
		switch(newCardsSortType)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				cardsSortType = newCardsSortType;
			break;
			
			default:
				cardsSortType = 0;
			break;
		}
		
		
		sort(); // Ordena
	}
	
	/**
	 * Same mapping as sort(Deck), but applied to the hand itself.
	 */
	@Override
	public void sort()
	{
		switch(cardsSortType)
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
	 * Alignment 1 runs the hand downward from the top at x = height + 5, rotated 90. Alignment 3
	 * runs it upward from the bottom at x = screenWidth - height - 5, rotated -90. Alignment 4
	 * runs it left to right at y = screenHeight - height - 5. Any other value runs it right to
	 * left from x = screenWidth at y = height + 5, rotated 180.
	 */
	@Override
	public void setAlign(int newAlign)
	{
		align = newAlign;
		
		switch(align)
		{
			case 1:
				
				startX = height + 5;
				startY = 0;
				rotation = 90;
				width = screenHeight;
				dirX = 0;
				dirY = 1;
				// Number of cards that fit with 2.5% spacing. For width 800 and cardWidth 100,
				// 800/102.5 = 7.8, which gives 7.
				cardsPerLine = (int) (width/(cardWidth * 1.025));
				
				if(touchArea != null) // Para na hora de criar este Object
				{
					touchArea.setPosition(startX, startY);
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
				}
				
				// turnWarning é um Entity. comportamento diferente
				turnWarning.setPosition(startX, startY);
				turnWarningBkg.setWidth(width);
				
				if(turnWarningText != null)
				{
					// Centers the text horizontally in the banner's local coordinates.
					turnWarningText.setPosition((width - turnWarningText.getWidth())*0.5f, 0);
				}
				
				
				if(timeOutBkg != null)
				{
					timeOutBkg.setWidth(width + 5.0f);
					timeOutBkg.setPosition(startX + 5.0f, startY);
				}
				
				break;
			case 3:
				
				startX = screenWidth - height - 5;
				startY = screenHeight;
				rotation = -90;
				width = screenHeight;
				
				dirX = 0;
				dirY = -1;
				cardsPerLine = (int) (width/(cardWidth * 1.025));
				
				if(touchArea != null) // Para na hora de criar este Object
				{
					touchArea.setPosition(startX, startY);
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
				}
				
				break;
			case 4:
				
				startX = 0;
				startY = screenHeight - height - 5;
				rotation = 0;
				width = screenWidth;
				dirX = 1;
				dirY = 0;
				cardsPerLine = (int) (width/(cardWidth * 1.025));
				
				if(touchArea != null) // Para na hora de criar este Object
				{
					touchArea.setPosition(startX, startY);
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
				}
				
				// turnWarning é um Entity. comportamento diferente
				turnWarning.setPosition(startX, startY);
				turnWarningBkg.setWidth(width);
				
				if(turnWarningText != null)
				{
					turnWarningText.setPosition((width - turnWarningText.getWidth())*0.5f, 0);
				}
				
				if(timeOutBkg != null)
				{
					timeOutBkg.setWidth(width + 5.0f);
					timeOutBkg.setPosition(startX, startY - 5.0f);
				}
				
				break;
			default:
				
				startX = screenWidth;
				startY = height + 5;
				rotation = 180;
				width = screenWidth;
				dirX = -1;
				dirY = 0;
				cardsPerLine = (int) (width/(cardWidth * 1.025));
				
				if(touchArea != null) // Para na hora de criar este Object
				{
					touchArea.setPosition(startX, startY);
					touchArea.setWidth(width);
					touchArea.setRotation(rotation);
				}

				break;
		}
		
		// Rotation is applied for every alignment. The banner and bar positions and widths,
		// however, are updated only in cases 1 and 4.
		turnWarning.setRotation(rotation);
		
		if(timeOutBkg != null)
		{
			timeOutBkg.setRotation(rotation);
		}
	}
	
	@Override
	public IShape getTouchShape()
	{
		return touchArea;
	}
	
	/**
	 * Clears the hand, then reads comma-separated entries. Rank is decoded first because suit
	 * decoding takes the rank. For each entry the first card in newSet with that rank and suit is
	 * added with a sorted insert and removed from newSet, so one card cannot be claimed twice.
	 * Entries with no match are skipped, and the result is always true.
	 */
	public boolean load(final String cardsSaved, final Deck newSet)
	{
		reset();
		
        String cardsList[] = cardsSaved.split(",");
        
        for(int i = 0; i < cardsList.length;)
        {
        	int rank = SaveGameManager.decodeRank(cardsList[i]);
        	int suit = SaveGameManager.decodeSuit(rank, cardsList[i]);
        	
        	// Procura carta para add na mão
        	newSet.startLoop();
        	while(newSet.next())
        	{
        		if(newSet.card.rank != rank || newSet.card.suit != suit)
        			continue;
        		
        		// Adiciona a carta e corta do newSet
        		add(newSet.card);
        		newSet.remove(newSet.card);
        		// Stops the scan because newSet was just modified during its own iteration.
        		break;
        	}
        	
        	i++;
        }
        
        return true;
	}
	
	@Override
	public String save()
	{
		return cards.save();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String newName)
	{
		name = newName;
	}

	@Override
	public boolean isActive()
	{
		return mIsActive;
	}

	@Override
	public void setActive(boolean newState)
	{
		mIsActive = newState;
	}

	@Override
	public void highlightBackground(boolean newState)
	{
		// Not suported by Hand!
	}
	
	public void showTurnWarning(boolean newState)
	{
		// Raised to the top even when it is being hidden.
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(newState);
	}
	
	public IEntity getTurnWarning()
	{
		return turnWarning;
	}
	
	public void setTurnWarningText(final Text newText)
	{
		turnWarningText = newText;
		turnWarningText.setScaleCenter(0, 0);
		turnWarningText.setRotationCenter(0, 0);
		// Centered with the current width. setAlign recenters it again for alignments 1 and 4.
		turnWarningText.setPosition((width - turnWarningText.getWidth())*0.5f, 0);
		turnWarning.attachChild(turnWarningText);
		
	}

	
	/// Time feature
	@Override
	public TimerHandler setupTimeOut()
	{
		// The bar is 1 pixel wide and 5 tall and is stretched by setScaleX. Its length comes from
		// setAlign through setWidth. It is built only once, so later calls return the same
		// handler.
		if(timeOutBkg == null)
		{
			timeOutBkg = new Rectangle(0, 0, 1, 5);
			timeOutBkg.setColor(1.0f, 0.847f, 0, 1.0f);
			timeOutBkg.setRotationCenter(0, 0);
			timeOutBkg.setScaleCenter(0, 0);
			timeOutBkg.setVisible(false);

			timeOutSeconds = 0;

			CardSpriteManager.addEntity(timeOutBkg);
			
			// Animação da porcentagem 0 ~ 1
			timeOutTimer = new TimerHandler(0.05f, new ITimerCallback()
			{
				public void onTimePassed(final TimerHandler pTimerHandler)
				{
					if(timeOutSeconds > 0)
					{
						// Elapsed time uses integer division of milliseconds by 1000, so the bar
						// moves in whole-second steps. With a maximum of 30 and 12.7 s elapsed, 30
						// - 12 leaves 18 and the scale is 0.6.
						timeOutSeconds = timeOutMaxSeconds - (System.currentTimeMillis() - timeOutCurrentTime)/1000;
						
						timeOutSeconds = (timeOutSeconds < 0) ? 0 : timeOutSeconds;
						timeOutScale = timeOutSeconds/timeOutMaxSeconds;
						
						// Without a fixed color, the bar switches to color 2 below half time and
						// to color 3 below a quarter.
						if(!timeOutFixedColor)
						{
							if(timeOutScale < 0.25f)
							{
								setTimeOutColor(3);
							}
							else if(timeOutScale < 0.5f)
							{
								setTimeOutColor(2);
							}
						}
						
						
						timeOutBkg.setScaleX(timeOutScale);
						
						// The handler fires once per reset, so it is rearmed here while time
						// remains. When no time is left it hides the bar and does not rearm.
						timeOutTimer.reset();
					}
					else
					{
						timeOutBkg.setVisible(false);
					}
				}
			});
		}
		
		return timeOutTimer;
	}
	
	
	public void resetTimeOut(float maxSeconds)
	{
		// Before setupTimeOut there is no bar: setTop and setTimeOutColor then do nothing.
		CardSpriteManager.setTop(timeOutBkg);
		
		timeOutMaxSeconds = maxSeconds;
		timeOutSeconds = maxSeconds;

		timeOutFixedColor = false;
		setTimeOutColor(1);
		
		// Start time for the elapsed-time calculation in the timer callback.
		timeOutCurrentTime = System.currentTimeMillis();
		
		if(timeOutBkg != null) // timeOutBkg só existe após setupTimeOut
		{
			timeOutBkg.setVisible(true);
			
			// Rearms the handler, which may have stopped after an earlier countdown ran out.
			timeOutTimer.reset();
		}
	}
	
	/**
	 * Same as resetTimeOut(maxSeconds), but the given color stays for the whole countdown.
	 */
	@Override
	public void resetTimeOut(float maxSeconds, int color)
	{
		CardSpriteManager.setTop(timeOutBkg);
		
		timeOutMaxSeconds = maxSeconds;
		timeOutSeconds = maxSeconds;

		timeOutFixedColor = true;
		setTimeOutColor(color);
		
		timeOutCurrentTime = System.currentTimeMillis();
		
		if(timeOutBkg != null) // timeOutBkg só existe após setupTimeOut
		{
			timeOutBkg.setVisible(true);
			
			timeOutTimer.reset();
		}
	}
	
	public void setTimeOutColor(int newColor)
	{
		if(timeOutBkg == null) // timeOutBkg só existe após setupTimeOut
			return;
		
		// Only colors 1 to 4 change the bar; any other value keeps the current color.
		switch(newColor)
		{
			case 1:
				timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
				break;
			case 2:
				timeOutBkg.setColor(1.0f, 0.847f, 0);
				break;
			case 3:
				timeOutBkg.setColor(0.9922f, 0, 0);
				break;
			case 4:
				timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
				break;
		}
	}
	
	public IEntity getTimeOut()
	{
		return timeOutBkg;
	}
	
	/**
	 * The next tick sees zero, hides the bar and stops rearming.
	 */
	public void cancelTimeOut()
	{
		timeOutSeconds = 0;
	}
	
	////// Missing methods
	public void setIcon(Sprite newIcon)
	{
		// Not suported by Hand!
	}
	
	public void showBackground(boolean newState, boolean animate)
	{
		// Not suported by Hand!
	}
	
	public void showIcon(boolean newState)
	{
		// Not suported by Hand!
	}

	/**
	 * Returns null, so callers must check for it.
	 */
	public ArrayList<IEntity> getExpandedButtons()
	{
		// Not suported by Hand!
		return null;
	}
	
	public void showBackground(boolean newState) 
	{
		// Not suported by Hand!
	}
	
	@Override
	public void setXOffset(float newXOffset)
	{
		// Not suported by Hand!
	}
	
	@Override
	public void setYOffset(float newYOffset)
	{
		// Not suported by Hand!
	}

	/**
	 * Always reports the cards as face up.
	 */
	@Override
	public boolean areCardsFacedUp()
	{
		// Not suported by Hand!
		return true;
	}
	
	@Override
	public Sprite getIcon()
	{
		// Not suported by Hand!
		return null;
	}
	
	@Override
	public void allowAll()
	{	
		// Sempre permitido. Método não existe para mãos
	}
	
	@Override
	public void allowRank(int newRank)
	{	
		// Sempre permitido. Método não existe para mãos
	}
	
	@Override
	public void allowNone()
	{	
		// Sempre permitido. Método não existe para mãos
	}
	
	@Override
	public void allowCards(Deck equation)
	{	
		// Sempre permitido. Método não existe para mãos
	}
	
	@Override
	public void allowSuit(int newSuit)
	{	
		// Sempre permitido. Método não existe para mãos
	}
}
