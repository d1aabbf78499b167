/*
 * Keeps a static registry linking each card to the sprite that currently draws it, plus the
 * layer's intended draw order and the set of visible cards. A face-up card is drawn by its own
 * faceSprite; a face-down card borrows a back sprite from the pool chosen by its deckId. faceUp
 * and faceDown swap these sprites in place, copying position, rotation, scale, visibility and list
 * slot. Draw-order changes, removals and next-frame shows are only queued. They reach the layer
 * when updateHandler.onUpdate runs. init must come before any other call, and createBackCardsPool
 * before any face-down card is used.
 */
package com.galrelio.library.cards.manager;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class CardSpriteManager {
	
	public static float cardWidth = 1.0f;
	public static float cardHeight = 1.0f;
	public static IEntity mLayer;
	public static float cardScale = 1.0f;
	/**
	 * Maps each card to whichever sprite draws it now: the face sprite, or a pooled back sprite.
	 */
	public static HashMap<Card, Sprite> cardSprite;
	/**
	 * Pool used for cards with deckId 0; backCardPool2 serves every other deckId.
	 */
	public static BackCardPool backCardPool;
	public static BackCardPool backCardPool2;
	/**
	 * Cards whose sprite was made visible through this class. Each card is added only when its
	 * sprite goes from hidden to visible.
	 */
	public static Deck visibleCards;
	public static int levelIndex;
	
	/**
	 * The intended child order of mLayer; index i becomes child index i at the next reorder.
	 */
	public static ArrayList<IEntity> entityList;
	/**
	 * Set by every reorder; it makes the next onUpdate push entityList onto the layer.
	 */
	public static boolean doUpdateList;
	public static IUpdateHandler updateHandler;

	private static ArrayList<IEntity> entityListBkp;
	private static ArrayList<IEntity> entityToRemoveList;
	private static ArrayList<IEntity> entityToRemoveListBkp;
	private static ArrayList<IEntity> entityToShowList;
	private static ArrayList<IEntity> entityToShowListBkp;
	
	private CardSpriteManager()
	{	
	}
	
	public static void init(IEntity layer, float cardWidth, float cardHeight, float cardScale)
	{		
		CardSpriteManager.mLayer = layer;
		CardSpriteManager.cardWidth = cardWidth;
		CardSpriteManager.cardHeight = cardHeight;
		CardSpriteManager.cardScale = cardScale;
		
		cardSprite = new HashMap<Card, Sprite>();
		
		visibleCards = new Deck();
		
		entityList = new ArrayList<IEntity>();
		entityListBkp = new ArrayList<IEntity>();
		entityToRemoveList = new ArrayList<IEntity>();
		entityToRemoveListBkp = new ArrayList<IEntity>();
		entityToShowList = new ArrayList<IEntity>();
		entityToRemoveListBkp = new ArrayList<IEntity>();
		doUpdateList = false;
		
		updateHandler = new IUpdateHandler(){
	        @Override
	        public void onUpdate(float pSecondsElapsed){	        	
	        		                
	        	// Removals are copied and the queue cleared first, so entities queued during the
	        	// loop wait for the next frame.
	        	if(entityToRemoveList.size() > 0)
	        	{
	        		entityToRemoveListBkp = new ArrayList<IEntity>(entityToRemoveList);
	        		entityToRemoveList.clear();
	        		
		        	final int size = entityToRemoveListBkp.size();
		         	for (int i = 0; i < size; i++) {
		        		mLayer.detachChild(entityToRemoveListBkp.get(i));
		        		entityList.remove(entityToRemoveListBkp.get(i));
		        	}
		         	
	        		entityToRemoveListBkp.clear();
	        	}
	        	
	        	// On a failing setChildIndex the loop logs and stops, leaving later children in
	        	// their old order until another reorder.
	        	if(doUpdateList)
	        	{
	        		doUpdateList = false;
	        		
	        		entityListBkp = new ArrayList<IEntity>(entityList);
	        		final int size = entityListBkp.size();
	        		for (int i = 0; i < size; i++) {
	        			try{
	        				mLayer.setChildIndex(entityListBkp.get(i), i);
	        			}catch(Exception e){
	        				Log.e("Buraco", "Null Exception on Update Cards");
	        				Log.e("Buraco", "size: "+size+", i: "+i+", list: "+entityListBkp);
	        				e.printStackTrace();
	        				break;
	        			}
	        		}
	        	}
	        	
	        	// Only sprites still hidden are shown, so a sprite queued twice is added to
	        	// visibleCards once. Sprites with no card, found by a linear reverse lookup, are
	        	// shown but not tracked.
	        	if(entityToShowList.size() > 0)
	        	{
	        		entityToShowListBkp = new ArrayList<IEntity>(entityToShowList);
	        		entityToShowList.clear();	        		
	        		
		        	final int size = entityToShowListBkp.size();
		         	
		         	for (int i = 0; i < size; i++) {
		         		if(entityToShowListBkp.get(i).isVisible() == false){
		         			entityToShowListBkp.get(i).setIgnoreUpdate(false);
		         			entityToShowListBkp.get(i).setVisible(true);
		         			final Card card = CardSpriteManager.get((Sprite)entityToShowListBkp.get(i));
		         			if(card != null){
		         				visibleCards.addBottom(card);
		         			}
		         		}
		         	}
		         	
		         	entityToShowListBkp.clear();
	        	}
	        }
	 
	        @Override
	        public void reset(){
	        }
	    };
	}
	
	public static void createBackCardsPool(TextureRegion backTexture, int poolSize){		
		// The pool attaches its sprites to mLayer and entityList, which init must already have
		// created.
		backCardPool = new BackCardPool(backTexture, cardScale, mLayer, entityList, poolSize);
	}
	
	public static void createBackCardsPool2(TextureRegion backTexture, int poolSize){		
		backCardPool2 = new BackCardPool(backTexture, cardScale, mLayer, entityList, poolSize);
	}
	
	public static void add(Card card, Sprite sprite)
	{
		// A sprite registered here becomes the card's face sprite; it starts hidden and outside
		// updates until show is called.
		card.faceSprite = sprite;
		card.isFacedUp = true;
		
		cardSprite.put(card, sprite);		
		
		sprite.setScaleCenter(0,0);
		sprite.setRotationCenter(0,0);
		sprite.setScale(cardScale);
		sprite.setVisible(false);
		sprite.setIgnoreUpdate(true);
		
		mLayer.attachChild(sprite);
		entityList.add(sprite);
	}
	
	public static void addBackCard(Card card){
		card.isFacedUp = false;
		// The back sprite is mapped but not added to entityList again; the pool already put it
		// there at allocation.
		Sprite sprite = card.deckId == 0 ? backCardPool.obtainPoolItem() : backCardPool2.obtainPoolItem();
		
		sprite.setScaleCenter(0,0);
		sprite.setRotationCenter(0,0);
		sprite.setScale(cardScale);
		sprite.setVisible(false);
		sprite.setIgnoreUpdate(true);
		
		cardSprite.put(card, sprite);
	}	
	
	public static void addEntity(IEntity entity){
		mLayer.attachChild(entity);
		entityList.add(entity);
	}
	
	/**
	 * An out-of-range index is clamped, and the layer child goes to that same index. With 5
	 * entries, index 7 becomes 5 and -2 becomes 0.
	 */
	public static void addEntity(IEntity entity, int index){
		try{			
			entityList.add(index, entity);
		}catch(Exception e){
			if(index > entityList.size()){
				index = entityList.size();			
			}else if(index < 0){
				index = 0;
			}
			entityList.add(index, entity);
		}
		mLayer.attachChild(entity, index);
	}
		
	/**
	 * Removal is deferred to the next onUpdate; an entity not in entityList is ignored.
	 */
	public static void removeEntity(IEntity entity){
		if(entityList.indexOf(entity) >= 0){
			entityToRemoveList.add(entity);
		}
	}
	
	/**
	 * sideCard turns face down and its new back sprite takes over backCard's position, transform,
	 * visibility and list slot. backCard's sprite is then hidden, returned to the pool matching
	 * its deckId, and unmapped, so backCard has no sprite afterwards.
	 */
	public static void replaceBackCard(Card backCard, Card sideCard)
	{		
		faceDown(sideCard);
		
		final Sprite sprite = cardSprite.get(sideCard);
		final Sprite targetSprite = cardSprite.get(backCard);
		
		if(sprite == null || targetSprite == null){
			return;
		}
			
		sprite.setPosition(targetSprite);
		sprite.setRotation(targetSprite.getRotation());
		sprite.setScale(targetSprite.getScaleX(), targetSprite.getScaleY());
		
		sprite.setIgnoreUpdate(targetSprite.isIgnoreUpdate());
		sprite.setVisible(targetSprite.isVisible());
		
		final int pos = entityList.indexOf(targetSprite);
		// Removing first drops the sprite's own old slot, so it appears once in entityList.
		entityList.remove(sprite);
		if(pos != -1){
			entityList.add(pos, sprite);
		}
		doUpdateList = true;
				
		hide(backCard);
		// hide(backCard) has already dropped backCard from visibleCards; sideCard is re-added at
		// the bottom only when the copied state is visible.
		if(sprite.isVisible()){
			visibleCards.remove(sideCard);
			visibleCards.addBottom(sideCard);
		}
		
		if(backCard.deckId == 0)
			backCardPool.recyclePoolItem(targetSprite);
		else
			backCardPool2.recyclePoolItem(targetSprite);
		cardSprite.remove(backCard);
	}
	
	/**
	 * Turns front face down, then puts back's sprite into front's place and hides front. Unlike
	 * replaceBackCard, front keeps its sprite mapping.
	 */
	public static void replaceCard(Card front, Card back)
	{	
		faceDown(front);
		
		final Sprite sprite = cardSprite.get(back);
		final Sprite targetSprite = cardSprite.get(front);
		
		if(sprite == null || targetSprite == null){
			return;
		}
			
		sprite.setPosition(targetSprite);
		sprite.setRotation(targetSprite.getRotation());
		sprite.setScale(targetSprite.getScaleX(), targetSprite.getScaleY());
		
		sprite.setIgnoreUpdate(targetSprite.isIgnoreUpdate());
		sprite.setVisible(targetSprite.isVisible());
		
		final int pos = entityList.indexOf(targetSprite);
		entityList.remove(sprite);
		if(pos != -1){
			entityList.add(pos, sprite);
		}	
		
		hide(front);
		if(sprite.isVisible()){
			visibleCards.remove(back);
			visibleCards.addBottom(back);
		}
		doUpdateList = true;
	}
	
	/**
	 * Resets modifiers, colour and scale on every mapped sprite without changing visibility or
	 * order, and drops any queued reorder.
	 */
	public static void clean(){
		
		for (Map.Entry<Card, Sprite> it : cardSprite.entrySet()) {
			it.getValue().clearEntityModifiers();
			it.getValue().setColor(1.0f, 1.0f, 1.0f, 1.0f);
			it.getValue().setScale(cardScale);
			
			if(!it.getKey().isFacedUp){ //We also need to clean the hidden face sprite
				it.getKey().faceSprite.clearEntityModifiers();
				it.getKey().faceSprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				it.getKey().faceSprite.setScale(cardScale);
			}
		}
		
		doUpdateList = false;
	}
	
	public static Sprite get(Card card){
		
		return cardSprite.get(card);
		
	}
	
	/**
	 * Linear scan over all mappings; returns null when no card uses the sprite.
	 */
	public static Card get(Sprite sprite){
		
		for (Map.Entry<Card, Sprite> it : cardSprite.entrySet()) {
			
			if(it.getValue().equals(sprite)){
				return it.getKey();
			}
        }

		return null;
		
	}
	
	/**
	 * Position and rotation are always applied, but visibleCards grows only on the
	 * hidden-to-visible change, so repeated calls do not duplicate the card.
	 */
	public static void show(Card card, float x, float y, float rotation){
		final Sprite sprite = cardSprite.get(card);
		
		if(sprite == null){
			return;
		}
		
		sprite.setPosition(x, y);
		sprite.setRotation(rotation);

		if(sprite.isVisible() == false){
			sprite.setIgnoreUpdate(false);
			sprite.setVisible(true);
			
			visibleCards.addBottom(card);
		}
		
	}
	
	public static void show(Card card, float x, float y, float rotation, boolean onNextFrame){
		final Sprite sprite = cardSprite.get(card);
		
		if(sprite == null){
			return;
		}
		
		sprite.setPosition(x, y);
		sprite.setRotation(rotation);
		
		// With onNextFrame the sprite moves now but becomes visible in the next onUpdate.
		if(onNextFrame == true){
			entityToShowList.add(sprite);
		}else{
			if(sprite.isVisible() == false){
				sprite.setIgnoreUpdate(false);
				sprite.setVisible(true);
				
				visibleCards.addBottom(card);
			}
		}
	}
	
	public static void showFacedUp(Card card, float x, float y, float rotation){
		final Sprite sprite = cardSprite.get(card);
		if(sprite == null){
			return;
		}
		
		faceUp(card);
		show(card, x, y, rotation);
	}
	
	public static void showFacedUp(Card card, float x, float y, float rotation, boolean onNextFrame){
		final Sprite sprite = cardSprite.get(card);
		if(sprite == null){
			return;
		}
		
		faceUp(card);
		show(card, x, y, rotation, onNextFrame);
	}

	public static void showFacedDown(Card card, float x, float y, float rotation){
		final Sprite sprite = cardSprite.get(card);
		if(sprite == null){
			return;
		}
		
		faceDown(card);
		show(card, x, y, rotation);
	}
	
	public static void showFacedDown(Card card, float x, float y, float rotation, boolean onNextFrame){
		final Sprite sprite = cardSprite.get(card);
		if(sprite == null){
			return;
		}
		
		faceDown(card);
		show(card, x, y, rotation, onNextFrame);
	}
	
	/**
	 * Only a visible sprite is touched; its modifiers are cleared and its scale is restored to
	 * cardScale, so a later show starts clean.
	 */
	public static void hide(Card card)
	{
		if(cardSprite.get(card) == null){
			return;
		}
		
		if(cardSprite.get(card).isVisible() == true){
			
			cardSprite.get(card).clearEntityModifiers();
			cardSprite.get(card).setVisible(false);
			cardSprite.get(card).setScale(cardScale);
			cardSprite.get(card).setIgnoreUpdate(true);
			
			visibleCards.remove(card);
			
		}
	}
	
	public static void hide(Deck deck)
	{
		deck.startLoop();
		
		while(deck.next()){
		
			if(cardSprite.get(deck.card) == null){
				continue;
			}
			
			if(cardSprite.get(deck.card).isVisible() == true){
				
				cardSprite.get(deck.card).clearEntityModifiers();
				cardSprite.get(deck.card).setVisible(false);
				cardSprite.get(deck.card).setScale(cardScale);
				cardSprite.get(deck.card).setIgnoreUpdate(true);
				
				visibleCards.remove(deck.card);
				
			}
		}
	}
	
	/**
	 * Assumes every card in visibleCards still has a mapped sprite. The deck is emptied once all
	 * of them are hidden.
	 */
	public static void hideAll(){
		
		visibleCards.startLoop();
		
		while(visibleCards.next()){
		
			cardSprite.get(visibleCards.card).clearEntityModifiers();
			cardSprite.get(visibleCards.card).setVisible(false);
			cardSprite.get(visibleCards.card).setScale(cardScale);
			cardSprite.get(visibleCards.card).setIgnoreUpdate(true);
			
		}
		
		visibleCards.reset();
	}
	
	public static void hideAllExceptOne(Card card){
		final Sprite sprite = cardSprite.get(card);
		
		if(sprite == null){
			return;
		}
		
		// Removing the card first keeps hideAll from hiding it. It is then re-tracked, or shown
		// again at its current position if it was hidden.
		visibleCards.remove(card);
		hideAll();
		
		if(sprite.isVisible() == true){
			visibleCards.addBottom(card);
		}else{
			CardSpriteManager.show(card, sprite.getX(), sprite.getY(), sprite.getRotation());
		}
		
	}
	
	public static void faceUp(Card card)
	{
		final Sprite sprite = cardSprite.get(card);
		
		if(sprite == null){
			return;
		}
		
		// Cards with rank 0 keep whatever sprite they have and their facing flag.
		if(card.rank == 0){
			return;
		}
		
		if(card.isFacedUp){
			return;
		}
		
		// When a back sprite is showing, the face sprite copies its state and list slot, and the
		// back sprite goes back to its pool. Recycling only hides the back sprite, so it stays
		// attached and in entityList.
		if(sprite != card.faceSprite){
		
			card.faceSprite.setPosition(sprite);
			card.faceSprite.setRotation(sprite.getRotation());
			card.faceSprite.setScale(sprite.getScaleX(), sprite.getScaleY());
			
			card.faceSprite.setIgnoreUpdate(sprite.isIgnoreUpdate());
			card.faceSprite.setVisible(sprite.isVisible());
			
			final int pos = entityList.indexOf(sprite);
			entityList.remove(card.faceSprite);
			if(pos != -1){
				entityList.add(pos, card.faceSprite);
			}		
			
			doUpdateList = true;
						
			if(card.deckId == 0)
				backCardPool.recyclePoolItem(sprite);
			else
				backCardPool2.recyclePoolItem(sprite);
			
		
			cardSprite.put(card, card.faceSprite);
			
		}
		card.isFacedUp = true;
	}
	
	/**
	 * A fresh back sprite from the card's pool copies the face sprite's transform, visibility and
	 * slot. The face sprite is then hidden but stays attached, ready for faceUp. A card already
	 * face down keeps its sprite.
	 */
	public static void faceDown(Card card)
	{
		if(cardSprite.get(card) == null){
			return;
		}
		
		if(card.isFacedUp){
		
			Sprite backFaceSprite;
			if(card.deckId == 0)
				backFaceSprite = backCardPool.obtainPoolItem();
			else
				backFaceSprite = backCardPool2.obtainPoolItem();
			
			backFaceSprite.setPosition(card.faceSprite);
			backFaceSprite.setRotation(card.faceSprite.getRotation());
			backFaceSprite.setScale(card.faceSprite.getScaleX(), card.faceSprite.getScaleY());
			
			backFaceSprite.setIgnoreUpdate(card.faceSprite.isIgnoreUpdate());
			backFaceSprite.setVisible(card.faceSprite.isVisible());
			
			final int pos = entityList.indexOf(card.faceSprite);
			// Pooled sprites already sit in entityList from allocation, so the old slot is removed
			// before reinserting at pos.
			entityList.remove(backFaceSprite);
			if(pos != -1){
				entityList.add(pos, backFaceSprite);
			}		
			
			doUpdateList = true;
					
			card.faceSprite.setVisible(false);
			card.faceSprite.setIgnoreUpdate(true);
			
			cardSprite.put(card, backFaceSprite);
		}

		card.isFacedUp = false;
	}
	
	public static void setScale(Card card, float scale)
	{
		if(cardSprite.get(card) == null){
			return;
		}
		
		// Scale is relative to cardScale: with cardScale 0.5 and scale 2 the sprite gets 1.0.
		scale = cardScale * scale;
		CardSpriteManager.get(card).setScale(scale);
	}
	
	public static void setScale(Deck deck, float scale)
	{
		if(deck == null || deck.numCards <= 0){
			return;
		}
		
		scale = cardScale * scale;
		deck.startLoop();
		
		while(deck.next()){
		
			if(CardSpriteManager.get(deck.card) == null){
				continue;
			}
			
			CardSpriteManager.get(deck.card).setScale(scale);
			
		}
	}
	
	/**
	 * Moves the sprite to the end of entityList, the last child drawn, at the next onUpdate.
	 */
	public static void setTop(Card card)
	{
		if(cardSprite.get(card) == null){
			return;
		}
		entityList.remove(cardSprite.get(card));
		entityList.add(cardSprite.get(card));
		doUpdateList = true;
	}
	
	public static void setTop(IEntity entity)
	{
		if(entity == null){
			return;
		}
		if(entityList.indexOf(entity) < 0){
			return;
		}
		entityList.remove(entity);
		entityList.add(entity);
		doUpdateList = true;
	}
	
	/**
	 * Moves the sprite to index 0 so it is drawn before all other children.
	 */
	public static void setBottom(Card card)
	{
		if(cardSprite.get(card) == null){
			return;
		}
		entityList.remove(cardSprite.get(card));
		entityList.add(0, cardSprite.get(card));
		doUpdateList = true;
	}
	
	public static void setAt(Card card, int position)
	{
		if(cardSprite.get(card) == null){
			return;
		}
		
		// The sprite is taken out first, so positions count from the list without it. An
		// out-of-range position is clamped to 0 or to the list size.
		entityList.remove(cardSprite.get(card));
		
		try{			
			entityList.add(position, cardSprite.get(card));
		}catch(Exception e){
			if(position > entityList.size()){
				position = entityList.size();			
			}else if(position < 0){
				position = 0;
			}
			
			entityList.add(position, cardSprite.get(card));
		}
		
		doUpdateList = true;
	}
	
	
	/*
	 * High/low level variants; they only delegate to setTop/setBottom
	 */
	public static void setTopHighLevel(Card card)
	{
		CardSpriteManager.setTop(card);
	}
	
	public static void setBottomHighLevel(Card card)
	{
		CardSpriteManager.setBottom(card);
	}
	
	public static void setTopLowLevel(Card card)
	{
		CardSpriteManager.setTop(card);
	}
	
	public static void setBottomLowLevel(Card card)
	{
		CardSpriteManager.setBottom(card);
	}
	
	/**
	 * levelIndex is only written in this class: -1 here, or the last entityList index in
	 * setLowLevel (39 with 40 entries).
	 */
	public static void resetLowLevel()
	{		
		levelIndex = -1;
	}
	
	public static void setLowLevel()
	{		
		levelIndex = entityList.size() - 1;
	}
	
}
