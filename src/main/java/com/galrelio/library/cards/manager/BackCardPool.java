/*
 * Pre-creates back-of-card sprites so that turning cards face down does not build new sprites
 * mid-game. Each sprite is attached to the shared layer and entity list once, at allocation, and
 * then stays there. Obtaining a sprite rescales it, and recycling only hides it and stops its
 * updates.
 */
package com.galrelio.library.cards.manager;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.pool.GenericPool;

public class BackCardPool extends GenericPool<Sprite>{
	
	private TextureRegion backTextureRegion;
	private float cardScale;
	private IEntity layer;
	private ArrayList<IEntity> entityList;
	
	/**
	 * The fields are set before batchAllocatePoolItems because allocation reads them; poolSize
	 * sprites are built here.
	 */
	public BackCardPool(TextureRegion backTextureRegion, float cardScale, IEntity layer, ArrayList<IEntity> entityList, int poolSize)
	{
		this.backTextureRegion = backTextureRegion;
		this.cardScale = cardScale;
		this.layer = layer;
		this.entityList = entityList;
		super.batchAllocatePoolItems(poolSize);
	}
	
	/*
	 * This method is called during batchAllocatePoolItems (at creation)
	 */
	@Override
	protected Sprite onAllocatePoolItem()
	{
		final Sprite card = new Sprite(0,0,backTextureRegion);
		
		card.setRotationCenter(0,0);
		card.setScaleCenter(0,0);
		card.setScale(cardScale);
		card.setVisible(false);
		card.setIgnoreUpdate(true);
		
		layer.attachChild(card);
		entityList.add(card);
		
		return card;
	}
	
	/*
	 * This method is called during recyclePoolItem
	 */
	@Override
	protected void onHandleRecycleItem(final Sprite card)
	{		
		card.setIgnoreUpdate(true);
		card.setVisible(false);
	}
	
	/*
	 * This method is called during obtainPoolItem
	 */
	@Override
	protected void onHandleObtainItem(final Sprite card)
	{
		// reset() drops earlier transforms, so the centres and scale are applied again. Visibility
		// is left to the caller.
		card.reset();	
		card.clearEntityModifiers();
		card.setRotationCenter(0,0);
		card.setScaleCenter(0,0);
		card.setScale(cardScale);
	}
}
