/*
 * Lays out a Meld's cards on the canvas by writing a target position and rotation (toX, toY,
 * toRot) into each Card from a start corner, a rotation in degrees, a layout type and a direction.
 * It also sizes a touch rectangle and border frame to the cards, and drives a highlight bar whose
 * colour and legend reflect the meld's state. update() is the central call: after cards are added,
 * scaled or re-laid out, it recomputes width and height, card targets, the highlight and the touch
 * area. Touch events on the rectangle keep isSelected and isTouchedDown in step and tint the cards
 * through onSelected and onUnselected, firing the select callback only when a press is released
 * while still selected. The spacing fields are derived from the current card width and are rebuilt
 * by setScale.
 */
package com.galrelio.library.cards.melds;

import android.opengl.GLES10;
import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.highlight.MeldHighlight;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Representa um Meld no canvas.
 */
public class MeldSprite 
{
	/**
	 * Holds the cards; the layout, tint and highlight methods all walk meld.cards with
	 * startLoop/next, so they share that deck's cursor and must not be interleaved.
	 */
	public Meld meld;

	// constantes para direcao
	public static final int DIR_HORIZONTAL = 1;
	public static final int DIR_VERTICAL = 2;
	
	// constantes para layout
	public static final int TYPE_EXPANDED			= 1;
	public static final int TYPE_COMPRESSED			= 2;
	public static final int TYPE_PILED				= 3;
	public static final int TYPE_DO_NOT_CHANGE		= 4;
	
	// proporcoes padrao dos espacos, em relacao as medidas da carta
	public static final float SPACING_EXPANDED_HOR		= 0.22f;
	public static final float SPACING_EXPANDED_VER		= 0.3f;
	public static final float SPACING_COMPRESSED_HOR	= 0.056f;
	public static final float SPACING_COMPRESSED_VER	= 0.056f;
	public static final float SPACING_PILED_HOR			= 0.04f;
	public static final float SPACING_PILED_VER			= 0.02f;
	public static final float SPACING_HIGHLIGHT_HEIGHT	= 0.28f;
	public static final float SPACING_HIGHLIGHT_MARGIN	= 0.0f;
	
	// constantes para os espacos padrao
	public float spacingExpandedHor 		= 0.22f;		// % largura carta
	public float spacingCompressedHor		= 0.056f;		// % largura carta
	public float spacingPiledHor			= 0.04f;		// % largura carta
	
	public float spacingExpandedVer 		= 0.20f;		// % largura carta
	public float spacingCompressedVer		= 0.056f;		// % largura carta
	public float spacingPiledVer 			= 0.04f;		// % largura carta	
	
	/**
	 * The active step for the expanded and piled layouts, set by expand, compress, pile and
	 * setDirection; after those calls one of the two is always 0.
	 */
	public float spaceHor					= 0;		
	public float spaceVer					= 0;
	
	public int direction					= DIR_HORIZONTAL; // vertical / horizontal
	public int type							= TYPE_EXPANDED;	// tipo de layout de cartas
	
	/**
	 * Invisible rectangle anchored at startX,startY that receives touches; only the two
	 * constructors taking a callback create it, so it is null otherwise.
	 */
	public Rectangle touchArea				= null;
	/**
	 * When true, reset and updateTouchArea leave the rectangle's size alone.
	 */
	public boolean isFixedTouchArea			= false;
	public float touchAreaMinWidth			= 1;
	public float touchAreaMinHeight			= 1;
	/**
	 * Current card size equals the original size times scale; setScale rebuilds it from the
	 * original values.
	 */
	public float cardWidth					= 1;
	public float cardHeight					= 1;
	public float originalCardWidth			= 1;
	public float originalCardHeight			= 1;
	
	/**
	 * Footprint of the laid-out cards in the meld's own unrotated axes, computed by update; 1 by 1
	 * means empty or not laid out yet.
	 */
	public float width						= 1;//dimensoes da area ocupada pelo Meld
	public float height						= 1;
	
	/**
	 * 0 means no limit; otherwise update shrinks the expanded or piled step so the cards fit.
	 */
	public float maxWidth					= 0;// dimensoes maximas do Meld
	public float maxHeight					= 0;
	
	public boolean isExpandedOnSelect		= false;

	public IMeldSelectCallBack meldSelectedCallBack	= null;

	public boolean isSelected				= false;// usado para indicar se esta selecionado ou nao
	public boolean isTouchedDown			= false;// usado para indicar se esta sendo tocado
	
	/**
	 * Last scale applied by setScale; add() gives newly added card sprites this same scale.
	 */
	public float scale						= 1;
	/**
	 * Cached cosine and sine of rotation, used to turn offsets along the meld into canvas
	 * coordinates.
	 */
	public float rotCos						= 1;
	public float rotSin						= 1;
	
	/**
	 * At -1 update never shows or hides the highlight by itself; at any other value it shows it
	 * once the meld has at least that many cards.
	 */
	public int minNumCardsHighlight			= -1;// identifica o numero minimo de cartas para exibir indicador de jogo fechado	
	public MeldHighlight highlight			= null;
	
	public float highlightHeight			= .25f;
	public float highlightMargin			= .03f;	
	/**
	 * When not TYPE_DO_NOT_CHANGE, showHighlight switches to this layout and setType forces it
	 * while a highlight exists.
	 */
	public int changeTypeWhenHightlight		= TYPE_DO_NOT_CHANGE;
	/**
	 * Suit values searched by showHighlight to pick a non-wild card to move to the end of a clean
	 * or dirty meld; an empty array skips the move.
	 */
	public int [] highlightCleanTopCardSuit = {2, 4};
	public int [] highlightDirtyTopCardSuit = {3, 1};
	
	/**
	 * Values are HIGHLIGHT_COLOR_* codes, turned into RGBA by changeHighlightColor.
	 */
	public int		highlightColorClean		= 3; // padrao: verde
	public int		highlightColorDirty		= 4; // padrao: cinza
	public int		highlightColor500		= 5; // padrao: azul
	public int		highlightColor1000		= 6; // padrao: amarelo
	public int		highlightColorHalfClean	= 4; // padrao: cinza

	/**
	 * Anchor corner of the meld; the cards, touch area and highlight rotate about it by rotation
	 * degrees.
	 */
	public float startX						= 0f;
	public float startY						= 0f;
	public float rotation					= 0f;
	public float targetX					= 0f;
	public float targetY					= 0f;
	/**
	 * Highlight placement computed by the constructors and update; showHighlight applies it to a
	 * newly created bar.
	 */
	public float highLightX					= 0f;
	public float highLightY					= 0f;
	public float highLightRot				= 0f;
	public float highLightScaleX			= 1f;
	
	/**
	 * Cards laid sideways after the last upright card in the expanded and piled layouts; update
	 * matches them against meld cards with isSame.
	 */
	public Deck rotatedCards;
	
	public TimerHandler blinkingTimer;
	
	// blinking background
	private boolean touchEnabled;
	public boolean isBlinkingBkg 	= false;
	/**
	 * Which fade blinkToggle starts next: true fades in, false fades out.
	 */
	private boolean blinkingOn		= true;
	
	// borda
	public IEntity frame;
	public Line line1;
	public Line line2;
	public Line line3;
	public Line line4;
	
	// identifica cores para a luminescencia/indicador de jogo concluido
	public static final int HIGHLIGHT_COLOR_RED			= 1;
	public static final int HIGHLIGHT_COLOR_DARK_RED	= 2;
	public static final int HIGHLIGHT_COLOR_GREEN		= 3;
	public static final int HIGHLIGHT_COLOR_GREY		= 4;
	public static final int HIGHLIGHT_COLOR_BLUE		= 5;
	public static final int HIGHLIGHT_COLOR_YELLOW		= 6;
	
	/**
	 * Touch handler for the callback constructor without a Meld: a down selects, a move while held
	 * toggles selection by whether the point is still inside, an up while selected fires the
	 * callback, and a cancel clears everything.
	 */
	class RectangleWithAction extends Rectangle
	{
		public RectangleWithAction(float pX, float pY, float pWidth, float pHeight)
		{
			super(pX, pY, pWidth, pHeight);
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
		{
			// Touches are consumed while disabled, but only undo a selection, so the callback can
			// never fire.
			if (!touchEnabled)
			{
				if (isSelected)
				{
					onUnselected();
					isSelected = false;
					isTouchedDown = false;
				}
				
				return true;
			}

			switch(pSceneTouchEvent.getAction())
			{
			case TouchEvent.ACTION_UP:
				// A release fires the callback only if the finger is still inside, because moving
				// out earlier already cleared isSelected.
				if (isSelected)
				{
					onUnselected();
					isSelected = false;
					
					meldSelectedCallBack.onSelect(MeldSprite.this); // callback on select
				}

				isTouchedDown = false;
				
				break;
			case TouchEvent.ACTION_DOWN:
				onSelected();
				isSelected = true;
				isTouchedDown = true;
				
				break;
			case TouchEvent.ACTION_MOVE:
				// Returning false for a move with no prior down here leaves the event unhandled by
				// this area.
				if (!isTouchedDown)
					return false;
				else if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				{
					if (!isSelected)
					{
						onSelected();
						isSelected = true;
					}
				}
				else
				{
					if (isSelected)
					{
						onUnselected();
						isSelected = false;
					}
				}
				
				break;
			// A cancel always drops the tint and both flags without firing the callback.
			case TouchEvent.ACTION_CANCEL:
				onUnselected();
				isSelected = false;
				isTouchedDown = false;
				break;
			}

			return true;
		}
	};
	
	/**
	 * Same press, move, release and cancel handling as RectangleWithAction, but it ignores
	 * touchEnabled, so touches always select.
	 */
	class RectangleWithOutAction extends Rectangle
	{
		public RectangleWithOutAction(float pX, float pY, float pWidth, float pHeight)
		{
			super(pX, pY, pWidth, pHeight);
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
		{
			switch(pSceneTouchEvent.getAction())
			{
			case TouchEvent.ACTION_UP:
				if (isSelected)
				{
					onUnselected();
					isSelected = false;
					
					meldSelectedCallBack.onSelect(MeldSprite.this); // callback on select
				}

				isTouchedDown = false;
				break;
			case TouchEvent.ACTION_DOWN:
				onSelected();
				isSelected = true;
				isTouchedDown = true;
				break;
			case TouchEvent.ACTION_MOVE:
				if (!isTouchedDown)
					return false;
				else if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				{
					if (!isSelected)
					{
						onSelected();
						isSelected = true;
					}
				}
				else
				{
					if (isSelected)
					{
						onUnselected();
						isSelected = false;
					}
				}
				
				break;
			case TouchEvent.ACTION_CANCEL:
				onUnselected();
				isSelected = false;
				isTouchedDown = false;
				break;
			}

			return true;
		}
	};
	
	/**
	 * Construtor, com valores padrao. 
	 * @param cardWidth Largura da carta
	 * @param cardHeight Altura da carta
	 */
	public MeldSprite(float cardWidth, float cardHeight, float x, float y, float rotation, IMeldSelectCallBack selectCallBack)
	{
		// Only this constructor and the Meld-plus-callback one build the touch rectangle and
		// border; this one uses RectangleWithAction, so touches depend on touchEnabled.
		meld = new Meld();
		
		this.originalCardWidth = cardWidth;
		this.originalCardHeight = cardHeight;
		
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		
		this.startX = x;
		this.startY = y;
		this.rotation = rotation;
		
		// The factor converts degrees to radians; rotation 90 gives cos 0 and sin 1, so offsets
		// along the meld run down the canvas.
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(this.rotation * 0.017453292f);		
		
		// With cardWidth 100 this gives steps of 22, 30, 5.6, 5.6, 4 and 2.
		this.spacingExpandedHor		= cardWidth * SPACING_EXPANDED_HOR;
		this.spacingExpandedVer		= cardWidth * SPACING_EXPANDED_VER;
		this.spacingCompressedHor	= cardWidth * SPACING_COMPRESSED_HOR;
		this.spacingCompressedVer	= cardWidth * SPACING_COMPRESSED_VER;
		this.spacingPiledHor		= cardWidth * SPACING_PILED_HOR;
		this.spacingPiledVer		= cardWidth * SPACING_PILED_VER;
		
		this.spaceHor = spacingExpandedHor;
		
		// With cardHeight 150 the bar is 42 high, the margin is 0, and highLightY starts at startY
		// + 108.
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight ;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1;
		
		meldSelectedCallBack = selectCallBack;
		
		rotatedCards = new Deck();
		
		// The rectangle starts at the 1 by 1 minimum and grows in updateTouchArea; rotating about
		// 0,0 keeps it pivoting at the start corner like the cards.
		touchArea = new RectangleWithAction(startX, startY, this.touchAreaMinWidth, this.touchAreaMinHeight); 
		touchArea.setRotationCenter(0,0);
		touchArea.setVisible(false);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		
		// inicializacao da borda
		frame = new Entity(this.startX, this.startY);
		frame.setScale(0.98f);
		// Offsets the scaled frame by 1% of the card size; with cardWidth 100 that is 1 pixel.
		frame.setPosition(startX + cardWidth * 0.02f * 0.5f, startY + cardHeight * 0.02f * 0.5f);
		
		// The lines take the rectangle's size at this moment, 1 by 1; only setFixedTouchArea moves
		// them afterwards.
		line1 = new Line(0, 0, touchArea.getWidth(), 0, 1);
		line2 = new Line(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight(), 1);
		line3 = new Line(0, 0, 0, touchArea.getHeight(), 1);
		line4 = new Line(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight(), 1);
		
		frame.attachChild(line1);
		frame.attachChild(line2);
		frame.attachChild(line3);
		frame.attachChild(line4);
		
		frame.setColor(0.8f, 0.8f, 0.8f, 0.5f);
	}
	
	/**
	 * Construtor, com valores padrao. 
	 * @param cardWidth Largura da carta
	 * @param cardHeight Altura da carta
	 */
	public MeldSprite(float cardWidth, float cardHeight, float x, float y, float rotation)
	{
		// Creates no touch rectangle, frame, lines or callback, so those stay null and the
		// touch-area setters return early.
		meld = new Meld();
		
		this.originalCardWidth = cardWidth;
		this.originalCardHeight = cardHeight;
		
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		
		this.startX = x;
		this.startY = y;
		this.rotation = rotation;
		
		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(this.rotation * 0.017453292f);		
		
		this.spacingExpandedHor		= cardWidth * SPACING_EXPANDED_HOR;
		this.spacingExpandedVer		= cardWidth * SPACING_EXPANDED_VER;
		this.spacingCompressedHor	= cardWidth * SPACING_COMPRESSED_HOR;
		this.spacingCompressedVer	= cardWidth * SPACING_COMPRESSED_VER;
		this.spacingPiledHor		= cardWidth * SPACING_PILED_HOR;
		this.spacingPiledVer		= cardWidth * SPACING_PILED_VER;
		
		this.spaceHor = spacingExpandedHor;
		
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight ;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1;
		
		rotatedCards = new Deck();
	}
	
	/**
	 * Construtor, passando o Meld e as medidas. 
	 * @param cardWidth Largura da carta
	 * @param cardHeight Altura da carta
	 */
	public MeldSprite(Meld newMeld, float cardWidth, float cardHeight, float x, float y, float rotation)
	{
		// Keeps a reference to the given Meld, so changes made elsewhere to that Meld show up
		// here.
		meld = newMeld;
		
		this.originalCardWidth = cardWidth;
		this.originalCardHeight = cardHeight;
		
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		
		this.startX = x;
		this.startY = y;
		this.rotation = rotation;

		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(this.rotation * 0.017453292f);		
		
		this.spacingExpandedHor		= cardWidth * SPACING_EXPANDED_HOR;
		this.spacingExpandedVer		= cardWidth * SPACING_EXPANDED_VER;
		this.spacingCompressedHor	= cardWidth * SPACING_COMPRESSED_HOR;
		this.spacingCompressedVer	= cardWidth * SPACING_COMPRESSED_VER;
		this.spacingPiledHor		= cardWidth * SPACING_PILED_HOR;
		this.spacingPiledVer		= cardWidth * SPACING_PILED_VER;
		
		this.spaceHor = spacingExpandedHor;
		
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight ;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1;
		
		rotatedCards = new Deck();
	}

	/**
	 * Construtor, passando o Meld e as medidas. 
	 * @param cardWidth Largura da carta
	 * @param cardHeight Altura da carta
	 */
	public MeldSprite(Meld newMeld, float cardWidth, float cardHeight, float x, float y, float rotation, final IMeldSelectCallBack selectionCallBack)
	{
		// Uses RectangleWithOutAction, so touchEnabled has no effect on this sprite's selection.
		meld = newMeld;
		
		this.originalCardWidth = cardWidth;
		this.originalCardHeight = cardHeight;
		
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		
		this.startX = x;
		this.startY = y;
		this.rotation = rotation;

		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(this.rotation * 0.017453292f);		
		
		this.spacingExpandedHor		= cardWidth * SPACING_EXPANDED_HOR;
		this.spacingExpandedVer		= cardWidth * SPACING_EXPANDED_VER;
		this.spacingCompressedHor	= cardWidth * SPACING_COMPRESSED_HOR;
		this.spacingCompressedVer	= cardWidth * SPACING_COMPRESSED_VER;
		this.spacingPiledHor		= cardWidth * SPACING_PILED_HOR;
		this.spacingPiledVer		= cardWidth * SPACING_PILED_VER;
		
		this.spaceHor = spacingExpandedHor;
		
		highlightHeight = SPACING_HIGHLIGHT_HEIGHT * cardHeight ;
		highlightMargin = SPACING_HIGHLIGHT_MARGIN * cardHeight;
		
		highLightX = startX + highlightMargin;
		highLightY = startY + cardHeight - highlightHeight - highlightMargin;
		highLightRot = 0f;
		highLightScaleX = 1;
		
		meldSelectedCallBack = selectionCallBack;
		
		rotatedCards = new Deck();
		
		touchArea = new RectangleWithOutAction(startX, startY, this.touchAreaMinWidth, this.touchAreaMinHeight); 
		touchArea.setRotationCenter(0,0);
		touchArea.setVisible(false);
		touchArea.setColor(0.83f, 0.75f, 0.43f, 0.5f);
		
		// inicializacao da borda
		frame = new Entity(this.startX, this.startY);
		frame.setScale(0.98f);
		frame.setPosition(startX + cardWidth * 0.02f * 0.5f, startY + cardHeight * 0.02f * 0.5f);
		
		line1 = new Line(0, 0, touchArea.getWidth(), 0, 1);
		line2 = new Line(touchArea.getWidth(), 0, touchArea.getWidth(), touchArea.getHeight(), 1);
		line3 = new Line(0, 0, 0, touchArea.getHeight(), 1);
		line4 = new Line(0, touchArea.getHeight(), touchArea.getWidth(), touchArea.getHeight(), 1);
		
		frame.attachChild(line1);
		frame.attachChild(line2);
		frame.attachChild(line3);
		frame.attachChild(line4);
		
		frame.setColor(0.8f, 0.8f, 0.8f, 0.5f);
	}
	
	public void reset()
	{
		// Clears the meld, then returns size, scale and highlight to their starting state; the
		// highlight sits at the start corner until the next update.
		meld.reset();
		
		this.targetX = 0f;
		this.targetY = 0f;
		
		this.width = 1;
		this.height = 1;		

		// setScale does nothing when the scale is already 1; otherwise it rescales card sprites,
		// card size and spacing.
		this.setScale(1);
		
		if (highlight != null)
			hideHighlight();
		
		highLightX = startX + highlightMargin;
		highLightY = startY;
		highLightRot = 0f;
		highLightScaleX = 1;

		// A fixed touch area keeps its size across resets; a dynamic one shrinks back to the
		// minimum.
		if (touchArea != null && !isFixedTouchArea)
		{
			touchArea.setWidth(this.touchAreaMinWidth);
			touchArea.setHeight(this.touchAreaMinHeight);
		}
	}
	
	public boolean add(Card card)
	{
		// Only cards the Meld accepts are scaled; sprite errors are printed and ignored and the
		// result is still true. Positions change only on the next update().
		if (meld.add(card))
		{
			Log.d("DiscardPile", "added card: " + card);
			try
			{
				CardSpriteManager.setScale(card, scale);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return true;
		}
		
		return false;
	}
	
	public boolean add(Deck cards)
	{
		// Same as add(Card) for a whole deck: scaled only when the Meld accepts it.
		if (meld.add(cards))
		{
			try
			{
				CardSpriteManager.setScale(cards, scale);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return true;
		}
		
		return false;
	}
	
	public void addRotatedCard(int rank)
	{
		// Adds one entry of this rank for each suit value from -1 through 4.
		for (int i = -1; i < 5; i++)
		{
			Card newCard = new Card(i, rank);

			rotatedCards.addBottom(newCard);
		}
	}
	
	public void addRotatedCard(int rank, int suit)
	{
		Card newCard = new Card(suit, rank);

		rotatedCards.addBottom(newCard);
	}
	
	public void removeRotatedCard(int rank)
	{
		// Walks backwards so removing an entry does not shift the ones still to be checked.
		for (int i = rotatedCards.numCards - 1; i >= 0; i--)
		{
			if (rotatedCards.get(i).rank == rank)
			{
				rotatedCards.remove(i);
			}
		}
	}
	
	public void removeRotatedCard(int rank, int suit)
	{
		for (int i = rotatedCards.numCards - 1; i >= 0; i--)
		{
			if (rotatedCards.get(i).rank == rank &&
				rotatedCards.get(i).suit == suit)
			{
				rotatedCards.remove(i);
			}
		}
	}
	
	public String save()
	{
		// The string is the deck's own save format, the one load() splits on commas.
		return meld.cards.save();
	}
	
	public boolean load(String saveString, Deck availableCards)
	{
		// Reset first, so a load replaces the current cards instead of adding to them.
		this.reset();
		String[] moveStrings = saveString.split(",");

		for (int i = 0; i < moveStrings.length; i++)
		{
			int rank = SaveGameManager.decodeRank(moveStrings[i]);
			// The suit decode takes the decoded rank as input, so rank must be decoded first.
			int suit = SaveGameManager.decodeSuit(rank, moveStrings[i]);
			
			availableCards.startLoop();
			while (availableCards.next())
			{
				// Takes the first matching card from the pool and removes it, so a repeated token
				// uses a second copy; a token with no match is skipped and the method still
				// returns true.
				if (availableCards.card.rank == rank &&
					availableCards.card.suit == suit)
				{					
					this.add(availableCards.card);
					availableCards.remove(availableCards.card);

					// Leaving the loop right after the removal keeps iteration off the changed
					// pool.
					break;
				}
			}
		}
		
		return true;
	}
	
//-----------------------------------touch area---------------------------------
	public void setFixedTouchArea(float width, float height)
	{
		// Sets the touch size and redraws the border lines to match, then marks it fixed so
		// updateTouchArea keeps that size.
		if (touchArea == null)
			return;
		
		touchArea.setWidth(width);
		touchArea.setHeight(height);
		
		line1.setPosition(0, 0, width, 0);
		line2.setPosition(width, 0, width, height);
		line3.setPosition(0, 0, 0, height);
		line4.setPosition(0, height, width, height);
		
		isFixedTouchArea = true;
	}
	
	/**
	 * The minimum only applies while the touch area is dynamic; updateTouchArea resizes it right
	 * away from the current width and height.
	 */
	public void setMinimumTouchArea(float width, float height)
	{
		if (touchArea == null)
			return;
		
		touchAreaMinWidth = width;
		touchAreaMinHeight = height;
		
		isFixedTouchArea = false;		
		
		updateTouchArea();
	}
	
	public void setDynamicTouchArea()
	{
		// A 1 by 1 minimum makes the touch area follow the laid-out size.
		if (touchArea == null)
			return;
		
		touchAreaMinWidth = 1;
		touchAreaMinHeight = 1;
		
		isFixedTouchArea = false;		
		
		updateTouchArea();
	}
	
	public IShape getTouchShape()
	{
		return touchArea;
	}

//-----------------------------------maximum width and height---------------------------------	
	public void setMaxWidth(float width)
	{
		// Zero or negative clears the limit, since update treats 0 as unlimited.
		if (width <= 0)
		{
			maxWidth = 0;
		}
		else 
		{
			maxWidth = width;
		}
	}
	
	public void setMaxHeight(float height)
	{
		if (height <= 0)
		{
			maxHeight = 0;
		}
		else 
		{
			maxHeight = height;
		}
	}
	
//-----------------------------------direction---------------------------------	
	public void setDirection(int value)
	{
		// Any value other than DIR_HORIZONTAL is taken as vertical.
		if (value == DIR_HORIZONTAL)
			this.direction = DIR_HORIZONTAL;
		else
			this.direction = DIR_VERTICAL;
		
		// Recomputes the step for the current layout; with TYPE_DO_NOT_CHANGE the old steps stay.
		switch(type)
		{
		case TYPE_EXPANDED:
			if (direction == DIR_HORIZONTAL)
			{
				spaceHor = spacingExpandedHor;
				spaceVer = 0;
			}
			else
			{
				spaceHor = 0;
				spaceVer = spacingExpandedVer;
			}
			break;
		case TYPE_COMPRESSED:
			if (direction == DIR_HORIZONTAL)
			{
				spaceHor = spacingCompressedHor;
				spaceVer = 0;
			}
			else
			{
				spaceHor = 0;
				spaceVer = spacingCompressedVer;
			}
			break;
		case TYPE_PILED:
			if (direction == DIR_HORIZONTAL)
			{
				spaceHor = spacingPiledHor;
				spaceVer = 0;
			}
			else
			{
				spaceHor = 0;
				spaceVer = spacingPiledVer;
			}
			break;
		}
	}
	
//-----------------------------------change layout---------------------------------
	public void expand()
	{
		// Steps run along one axis only; the other is zeroed so cards do not drift diagonally.
		if (direction == DIR_HORIZONTAL)
		{
			spaceHor = spacingExpandedHor;
			spaceVer = 0;
		}
		else
		{
			spaceHor = 0;
			spaceVer = spacingExpandedVer;
		}
		
		this.type = TYPE_EXPANDED;
	}
	
	public void compress()
	{
		// Sets the tight steps; in the compressed layout update reads spacingCompressed* directly,
		// so these fields matter to callers that read them.
		if (direction == DIR_HORIZONTAL)
		{
			spaceHor = spacingCompressedHor;
			spaceVer = 0;
		}
		else
		{
			spaceHor = 0;
			spaceVer = spacingCompressedVer;
		}
		
		this.type = TYPE_COMPRESSED;
	}
	
	public void pile()
	{
		// Piled steps are the smallest: with cardWidth 100, 4 across or 2 down.
		if (direction == DIR_HORIZONTAL)
		{
			spaceHor = spacingPiledHor;
			spaceVer = 0;
		}
		else
		{
			spaceHor = 0;
			spaceVer = spacingPiledVer;
		}
		
		this.type = TYPE_PILED;
	}
	
	public void setType(int type)
	{
		// While a highlight is shown and a forced layout is set, any requested type is replaced by
		// it.
		if (highlight != null)
			if (changeTypeWhenHightlight != TYPE_DO_NOT_CHANGE)
				type = changeTypeWhenHightlight;
		
		// An unchanged type returns early, so the steps are not recomputed; unknown codes fall
		// through the switch and change nothing.
		if (type == this.type)
			return;
		
		switch(type)
		{
		case TYPE_EXPANDED:
			expand();
			break;
		case TYPE_COMPRESSED:
			compress();
			break;
		case TYPE_PILED:
			pile();
			break;
		}		
	}

//-----------------------------------selected / unselected---------------------------------	
	public void onSelected()
	{
		// A non-empty meld shows selection by tinting every card; an empty one shows the touch
		// rectangle instead. Sprite errors are swallowed.
		if (meld.numCards > 0)
		{
			try
			{
				meld.cards.startLoop();
				while (meld.cards.next())
				{
					CardSpriteManager.get(meld.cards.card).setColor(0.83f, 0.75f, 0.43f);
				}
			}
			catch(Exception e){}
		}
		else if (touchArea != null)
		{
			// While blinking, the fade is stopped and held at half alpha so the selection stays
			// visible.
			if (isBlinkingBkg)
			{
				touchArea.clearEntityModifiers();
				touchArea.setAlpha(0.5f);
			}
			else
			{
				touchArea.setVisible(true);
			}
		}
	}

	public void onSelectedAlternative()
	{
		// Same as onSelected but with a paler tint.
		if (meld.numCards > 0)
		{
			try
			{
				meld.cards.startLoop();
				while (meld.cards.next())
				{
					CardSpriteManager.get(meld.cards.card).setColor(0.969f, 0.914f, 0.843f);
				}
			}
			catch(Exception e){}
		}
		else if (touchArea != null)
		{
			if (isBlinkingBkg)
			{
				touchArea.clearEntityModifiers();
				touchArea.setAlpha(0.5f);
			}
			else
			{
				touchArea.setVisible(true);
			}
		}
	}

	public void onUnselected()
	{
		// Restores white tint on every card; a blinking rectangle stays visible so the blink
		// continues.
		try
		{
			meld.cards.startLoop();
			while (meld.cards.next())
			{
				CardSpriteManager.get(meld.cards.card).setColor(1, 1, 1);
			}
			
			if (touchArea != null && !isBlinkingBkg)
				touchArea.setVisible(false);
		}
		catch(Exception e){}
	}
	
//-----------------------------------Utility functions---------------------------------	
	public boolean contains(float px, float py)
	{
		// Axis-aligned cases for right angles; the box runs from the start corner in the rotated
		// direction, and the strict comparisons leave edge points outside. At 90 degrees x runs
		// from startX - height to startX and y from startY to startY + width.
		if (rotation == 0 || rotation == 360)
		{
			return (px > startX) && (px < startX + width) && (py > startY) && (py < startY + height);
		}
		else if (rotation == 90 || rotation == -270)
		{
			return (px < startX) && (px > startX - height) && (py > startY) && (py < startY + width);
		}
		else if (rotation == 180 || rotation == -180)
		{
			return (px < startX) && (px > startX - width) && (py < startY) && (py > startY - height);
		}
		else if (rotation == 270 || rotation == -90)
		{
			return (px > startX) && (px < startX + height) && (py < startY) && (py > startY - width);
		}
		else // angulo arbitrario: projecoes sobre os lados do retangulo rotacionado
		{
			// Any other angle: corner 1 is the start, corner 2 lies width along the rotation and
			// corner 3 lies height along rotation+90; the point is inside when its projection onto
			// each side falls between that side's ends. Corners are truncated to int.
			int x1, y1, x2, y2, x3, y3;
			float aux1;
			float a1, a2, b1, b2;
	    
			x1 = (int) startX;
			y1 = (int) startY;
	    
			x2 = (int) (startX + (width * Math.cos(rotation * 0.017453292f)));
			y2 = (int) (startY + (width * Math.sin(rotation * 0.017453292f)));
	    
			x3 = (int) (startX + (height * Math.cos((rotation + 90) * 0.017453292f)));
			y3 = (int) (startY + (height * Math.sin((rotation + 90) * 0.017453292f)));
	     			
			a1 = px - x1;
			a2 = py - y1;
			
			b1 = x2 - x1;
			b2 = y2 - y1;
	     
			aux1 = a1 * b1 + a2 * b2;
	     
			// Negative dot product: the point lies behind the start along the width edge.
			if (aux1 < 0)
			{
				return false;
			}
	     
			a1 = px - x2;
			a2 = py - y2;
			
			b1 = x2 - x1;
			b2 = y2 - y1;
	     
			aux1 = a1 * b1 + a2 * b2;
	     
			// Positive here: the point lies past corner 2 along the width edge.
			if (aux1 > 0)
			{
				return false;
			} 
					
			a1 = px - x1;
			a2 = py - y1;
			
			b1 = x3 - x1;
			b2 = y3 - y1;
	     
			aux1 = a1 * b1 + a2 * b2;
	     
			// Same tests along the height edge, from corner 1 and then from corner 3.
			if (aux1 < 0)
			{
				return false;
			}
	     
			a1 = px - x3;
			a2 = py - y3;
			
			b1 = x3 - x1;
			b2 = y3 - y1;
	     
			aux1 = a1 * b1 + a2 * b2;
	     
			if (aux1 > 0)
			{
				return false;
			} 
	     
			return true;
		}
	}
	
//-----------------------------------highlight---------------------------------
	public void showHighlight()
	{
		if (highlight == null)
		{
			// The bar is created and sized once; later calls skip this block, and update refreshes
			// its width, height and colour.
			highlight = MeldHighlightManager.getNewHighlight();
			
			highlight.setPosition(highLightX, highLightY);
			highlight.setRotation(rotation);
			highlight.setWidth(this.cardWidth);
			highlight.setHeight(highlightHeight);
			highlight.setScaleX(highLightScaleX);
			colorHighlight();
		}
		
		// The forced layout is applied on every call, not only when the bar is first made.
		if (changeTypeWhenHightlight != TYPE_DO_NOT_CHANGE)
		{
			this.setType(changeTypeWhenHightlight);

			try
			{
				if (meld.isClean)
				{
					if (highlightCleanTopCardSuit.length > 0)
					{
						// Cards are the outer loop and suits the inner one, so the first card in
						// deck order with any listed suit and a non-wild rank is moved to the last
						// slot; the method returns right after that one move.
						meld.cards.startLoop();
						while (meld.cards.next())
						{
							for (int i = 0; i < highlightCleanTopCardSuit.length; i++)
							{
								if (meld.cards.card.suit == highlightCleanTopCardSuit[i] &&
									!meld.wildRanks.contains(meld.cards.card.rank))
								{
									meld.cards.move(meld.cards.card, meld.numCards - 1);
									return;
								}
							}
						}
					}
				}
				else
				{
					if (highlightDirtyTopCardSuit.length > 0)
					{
						meld.cards.startLoop();
						while (meld.cards.next())
						{
							for (int i = 0; i < highlightDirtyTopCardSuit.length; i++)
							{
								if (meld.cards.card.suit == highlightDirtyTopCardSuit[i] &&
									!meld.wildRanks.contains(meld.cards.card.rank))
								{
									meld.cards.move(meld.cards.card, meld.numCards - 1);
									return;
								}
							}
						}
					}
				}
			}
			catch(Exception e){}
		}
	}
	
	public void hideHighlight()
	{
		// Gives the bar back to the manager; callers check for null before calling.
		MeldHighlightManager.removeHighlight(highlight);
		highlight = null;
	}
	
//-----------------------------------blinking background---------------------------------
	public TimerHandler setupBlinkingBackground(float timeStep)
	{	
		// Standard alpha blending lets the alpha fade show through.
		touchArea.setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		final float pSeconds = timeStep;
		
		// The timer re-arms itself only while blinking, so after blinking stops the next tick lets
		// it lapse; the caller must register the returned handler.
		blinkingTimer = new TimerHandler(pSeconds, new ITimerCallback()
		{                      
		    public void onTimePassed(final TimerHandler pTimerHandler)
		    {
		    	if (isBlinkingBkg)
		    	{
			    	blinkToggle(pSeconds);
	                pTimerHandler.reset();
		    	}
		    }
		});
		
		return blinkingTimer;
	}
	
	public void blinkToggle(float pSeconds)
	{
		// Each call starts one fade lasting the timer step, alternating between fading in to 0.5
		// and fading out to 0.
		if (!isBlinkingBkg)
			return;
		
    	if (blinkingOn)
    	{
    		touchArea.registerEntityModifier(new AlphaModifier(pSeconds, 0.0f, 0.5f));
    		blinkingOn = false;
    	}
    	else
    	{
    		touchArea.registerEntityModifier(new AlphaModifier(pSeconds, 0.5f, 0.0f));
    		blinkingOn = true;
    	}
	}
	
	public void setBlinkingBkg(boolean value)
	{
		// Blinking starts from a visible but fully transparent rectangle, with a fade-in next.
		if (value)
		{
			touchArea.setAlpha(0.0f);
			touchArea.setVisible(true);
			blinkingOn 		= true;
			isBlinkingBkg		= true;
		}
		else
		{
			touchArea.setVisible(false);
    		isBlinkingBkg 	= false;
		}
	}
	
	public void colorHighlight()
	{
		// direcao 2: buraco italiano
		if(MeldsOnTable.DIRECTION == 2)
			colorHighLightBuracoItaliano();
		else
			colorHighLightBuraco();
	}		
	
	private void colorHighLightBuraco()
	{
		if (highlight == null)
			return;
		
		// A half-clean dirty meld gets its own colour but keeps whatever legend it had; a clean
		// meld with 14 cards shows 1000, with 13 shows 500, and any other count shows the clean
		// legend.
		if (!meld.isClean)
		{
			if (meld.isHalfClean)
			{
				changeHighlightColor(highlightColorHalfClean);
			}
			else
			{
				changeHighlightColor(highlightColorDirty);
				highlight.getLegend().setText(MeldsOnTable.dirtyLegend);
			}
		}
		else if (meld.cards.numCards == 14)
		{
			changeHighlightColor(highlightColor1000);
			highlight.getLegend().setText("1000");
		}
		else if (meld.cards.numCards == 13)
		{
			changeHighlightColor(highlightColor500);
			highlight.getLegend().setText("500");
		}
		else
		{
			changeHighlightColor(highlightColorClean);
			highlight.getLegend().setText(MeldsOnTable.cleanLegend);
		}
	}
	
	private void colorHighLightBuracoItaliano()
	{
		if (highlight == null)
			return;
		
		// no buraco italiano a cor depende apenas de o jogo estar limpo ou sujo
		if (!meld.isClean)
		{
			changeHighlightColor(highlightColorDirty);
			highlight.getLegend().setText(MeldsOnTable.dirtyLegend);
		}
		else
		{
			changeHighlightColor(highlightColorClean);
			highlight.getLegend().setText(MeldsOnTable.cleanLegend);
		}
	}
	
	private void changeHighlightColor(int colorType)
	{
		// All colours use alpha 0.7.
		switch(colorType)
		{
		case HIGHLIGHT_COLOR_RED: 			highlight.setColor(0.498f,0.157f,0.157f, 0.7f); break;	// dark red
		case HIGHLIGHT_COLOR_DARK_RED:		highlight.setColor(0.627f,0.416f,0.274f, 0.7f); break;	// orange red
		case HIGHLIGHT_COLOR_GREEN: 		highlight.setColor(0.200f,0.600f,0.000f, 0.7f); break;	// green				
		case HIGHLIGHT_COLOR_GREY: 			highlight.setColor(0.200f,0.200f,0.200f, 0.7f); break;	// grey	
		case HIGHLIGHT_COLOR_BLUE: 			highlight.setColor(0.102f,0.439f,0.780f, 0.7f); break;	// blue
		case HIGHLIGHT_COLOR_YELLOW: 		highlight.setColor(1.0f,0.800f,0.000f, 0.7f); break;	// yellow
		default:							highlight.setColor(0.6f, 0.6f, 0.6f, 0.7f); break;
		}		
	}
	
//-----------------------------------frame visibility---------------------------------
	public void showFrame(boolean value)
	{
		// Requires the frame, which only the constructors taking a callback create.
		frame.setVisible(value);
	}
	
//-----------------------------------set scale---------------------------------
	public void setScale(float scale)
	{
		// Rebuilds card size and every step from the original size; scale 0.5 with an original
		// width of 100 gives width 50 and an expanded step of 11. Cards only move on the next
		// update().
		if (this.scale == scale)
			return;
		
		this.scale = scale;
		
		meld.cards.startLoop();
		try { CardSpriteManager.setScale(meld.cards, scale); } catch (Exception e) {}
		
		this.cardWidth			= originalCardWidth * scale;
		this.cardHeight			= originalCardHeight * scale;
		
		this.spacingExpandedHor		= cardWidth * SPACING_EXPANDED_HOR;
		this.spacingExpandedVer		= cardWidth * SPACING_EXPANDED_VER;
		this.spacingCompressedHor	= cardWidth * SPACING_COMPRESSED_HOR;
		this.spacingCompressedVer	= cardWidth * SPACING_COMPRESSED_VER;
		this.spacingPiledHor		= cardWidth * SPACING_PILED_HOR;
		this.spacingPiledVer		= cardWidth * SPACING_PILED_VER;
		
		this.highlightHeight	= SPACING_HIGHLIGHT_HEIGHT * this.cardHeight;
		this.highlightMargin	= SPACING_HIGHLIGHT_MARGIN * this.cardHeight;
		
		// Reapplying the current layout copies the new steps into spaceHor and spaceVer.
		switch(type)
		{
		case TYPE_EXPANDED:
			expand();
			break;
		case TYPE_COMPRESSED:
			compress();
			break;
		case TYPE_PILED:
			pile();
			break;
		}
	}

//-----------------------------------z level---------------------------------
	public void setTop(boolean lowLevel)
	{
		// Raises every card, by the low-level or normal call, and then the highlight above them;
		// errors are swallowed.
		try
		{
			if (lowLevel)
			{
				meld.cards.startLoop();
				while (meld.cards.next())
				{
					CardSpriteManager.setTopLowLevel(meld.cards.card);
				}
				
				MeldHighlightManager.setTop(highlight);
			}
			else
			{
				meld.cards.startLoop();
				while (meld.cards.next())
				{
					CardSpriteManager.setTop(meld.cards.card);
				}
				
				MeldHighlightManager.setTop(highlight);
			}
		}
		catch(Exception e){}
	}
	
	public void update()
	{
		// Works out each card's target pose for the current layout, then the size, highlight and
		// touch area. Nothing moves here; the targets are only written into the cards.
		int i = 0;
		float x = 0;
		float y = 0;
		boolean offsetMoved = false;
		boolean isNextWild;
		int offsetDirHor		= 0;
		int offsetDirVer		= 0;
		boolean isRotated;

		rotCos = (float)Math.cos(rotation * 0.017453292f);
		rotSin = (float)Math.sin(rotation * 0.017453292f);		
		
		switch (this.type)
		{
			// In the compressed layout, wild cards out of place (a wild rank that is -1 or in a
			// dirty meld) are fanned at the expanded step, and natural cards stack.
			case TYPE_COMPRESSED:
				if (this.meld.numCards > 0)
				{
					if (direction == DIR_HORIZONTAL)
					{
						offsetDirHor = 1;
						offsetDirVer = 0;
					}
					else
					{
						offsetDirHor = 0;
						offsetDirVer = 1;
					}

					// The first card always sits at offset 0 and is followed by an expanded step.
					meld.cards.startLoop();
					meld.cards.next();
					
					// posiciona a primeira carta
					if (meld != null && meld.cards != null && meld.cards.card != null)
					{
						meld.cards.card.toX = startX + rotCos * x + (-rotSin * y);
						meld.cards.card.toY = startY + rotSin * x + (rotCos * y);
						meld.cards.card.toRot = rotation;
						
						// coringa fora de posicao: a proxima carta fica com espaco expandido
						offsetMoved = meld.wildRanks.contains(meld.cards.card.rank) && (meld.cards.card.rank == -1 || !meld.isClean);
					}
					
					x += spacingExpandedHor * offsetDirHor;
					y += spacingExpandedVer * offsetDirVer;
					while ((meld != null && meld.cards != null && meld.cards.next()))
					{
						if (meld != null && meld.cards != null)
						{
							// The last card goes at the current offset with no further step.
							if (meld.cards.card == meld.cards.last())
							{
								meld.cards.card.toX = startX + rotCos * x + (-rotSin * y);
								meld.cards.card.toY = startY + rotSin * x + (rotCos * y);
								meld.cards.card.toRot = rotation;
							}
							else if (meld != null && meld.wildRanks != null && meld.wildRanks.contains(meld.cards.card.rank) && (meld.cards.card.rank == -1 || !meld.isClean))
							{
								// A wild out of place is placed, then followed by an expanded gap
								// so the next card leaves it visible.
								meld.cards.card.toX = startX + rotCos * x + (-rotSin * y);
								meld.cards.card.toY = startY + rotSin * x + (rotCos * y);
								meld.cards.card.toRot = rotation;

								x += spacingExpandedHor * offsetDirHor;
								y += spacingExpandedVer * offsetDirVer;
								offsetMoved = true;
							}
							else
							{
								// Looks ahead to the next card to decide the gap.
								i = meld.cards.indexOf(meld.cards.card) + 1;
								isNextWild = i < meld.numCards && meld != null && meld.wildRanks != null && meld.wildRanks.contains(meld.cards.get(i).rank) && (meld.cards.get(i).rank == -1 || !meld.isClean);
								
								if (!isNextWild)
								{
									if (meld != null)
									{
										if (meld.cards.card != null)
										{
											meld.cards.card.toX = startX + rotCos * x + (-rotSin * y);
											meld.cards.card.toY = startY + rotSin * x + (rotCos * y);
											meld.cards.card.toRot = rotation;
										}
		
										// A natural card after a wild gets an expanded gap;
										// otherwise natural cards stack with no gap, and only the
										// step before the last card is compressed. Four clean
										// naturals at width 100: offsets 0, 22, 22, 27.6, and
										// width 127.6.
										if (offsetMoved)
										{
											x += spacingExpandedHor * offsetDirHor;
											y += spacingExpandedVer * offsetDirVer;
		
											offsetMoved = false;
										}
										else if (i == meld.numCards - 1)
										{
											x += spacingCompressedHor * offsetDirHor;
											y += spacingCompressedVer * offsetDirVer;
										}
									}
								}
								else
								{
									// a proxima carta e um coringa fora de posicao
									if (!offsetMoved && i - 1 != 1)
									{
										// Before a wild, a compressed step separates this card
										// from the stack, except right after a wild or when this
										// is the second card.
										x += spacingCompressedHor * offsetDirHor;	
										y += spacingCompressedVer * offsetDirVer;
									}
									
									if (meld != null && meld.cards != null && meld.cards.card != null)
									{
										meld.cards.card.toX = startX + rotCos * x + (-rotSin * y);
										meld.cards.card.toY = startY + rotSin * x + (rotCos * y);
										meld.cards.card.toRot = rotation;
									}
									
									x += spacingExpandedHor * offsetDirHor;
									y += spacingExpandedVer * offsetDirVer;
									offsetMoved = true;
								}
							}
						}
					}					

					// One card takes exactly one card width; otherwise the final offset plus a
					// card.
					if (meld.cards.numCards == 1)
						this.width = cardWidth;
					else
						this.width = x + cardWidth;
					
					this.height = y + cardHeight;
				}
				else
				{
					this.width = 1;
					this.height = 1;
				}
				break;
			case TYPE_EXPANDED:
			case TYPE_PILED:
				// Expanded and piled widths are one card plus n-1 steps: five cards at width 100
				// expanded give 188. With maxWidth 150 the step becomes (150-100)/4 = 12.5.
				this.width	= cardWidth + (spaceHor * (meld.numCards - 1));
				this.height	= cardHeight + (spaceVer * (meld.numCards - 1));
				
				float writeSpaceHor = spaceHor;
				float writeSpaceVer = spaceVer;
				
				if (this.width > maxWidth && maxWidth != 0)
				{
					this.width = maxWidth;
					writeSpaceHor = (maxWidth - cardWidth) / (meld.numCards - 1);
				}
				
				if (this.height > maxHeight && maxHeight != 0)
				{
					this.height = maxHeight;
					writeSpaceVer = (maxHeight - cardHeight) / (meld.numCards - 1);
				}				
				
				// Without rotated cards each card sits at its index times the step along the
				// rotated axes.
				if (rotatedCards.numCards == 0)
				{
					i = 0;
					if (meld.cards != null)
					{
						meld.cards.startLoop();
						while (meld.cards.next())
						{
							if (meld.cards.card != null)
							{
								x = i * writeSpaceHor;
								y = i * writeSpaceVer;
								meld.cards.card.toX = startX + x * rotCos + (-rotSin * y);
								meld.cards.card.toY = startY + x * rotSin + (rotCos * y);
								meld.cards.card.toRot = rotation;
							}
							i++;
						}
					}
				}
				else
				{
					// i conta apenas as cartas nao rotacionadas
					i = 0;
					
					// i counts only upright cards, so the sideways ones leave no gap in the row.
					meld.cards.startLoop();
					while (meld.cards.next())
					{
						isRotated = false;
						
						rotatedCards.startLoop();
						while (rotatedCards.next())
						{
							if (rotatedCards.card.isSame(meld.cards.card))
							{
								isRotated = true;
								break;
							}
						}
						
						if (isRotated)
						{			
							// Sideways cards sit past the end of the row at (numCards-1) steps,
							// pushed down by the row height, adjusted by half the width-height
							// difference, and turned -90 degrees.
							meld.cards.card.toX = startX + (meld.cards.numCards - 1) * writeSpaceHor * rotCos;
							meld.cards.card.toY = startY + (meld.cards.numCards - 1) * writeSpaceHor * rotSin;
							meld.cards.card.toX += (-rotSin * ((i * writeSpaceVer) + cardHeight - (cardHeight - cardWidth) * 0.5f));
							meld.cards.card.toY += (rotCos * ((i * writeSpaceVer) + cardHeight - (cardHeight - cardWidth) * 0.5f));
							meld.cards.card.toRot = rotation - 90;
						}
						else
						{
							x = i * writeSpaceHor;
							y = i * writeSpaceVer;
							meld.cards.card.toX = startX + (x * rotCos) + (-rotSin * y);
							meld.cards.card.toY = startY + (x * rotSin) + (rotCos * y);
							meld.cards.card.toRot = rotation;
						
							i++;
						}
					}
				}
				break;
		}
		
		// The bar starts at the margin along the meld, then moves down by height minus 1.3 bar
		// heights; with height 150 and bar 42 that is 95.4.
		this.highLightX = this.startX + (highlightMargin * rotCos);
		this.highLightY = this.startY + (highlightMargin * rotSin);
		this.highLightX += (this.height - (highlightHeight * 1.3) - highlightMargin) * (-rotSin);
		this.highLightY += (this.height - (highlightHeight * 1.3) - highlightMargin) * (rotCos);
		this.highLightRot = rotation;

		// Shows or hides the bar by card count only when a minimum is set.
		if (minNumCardsHighlight >= 0)
		{
			if (meld.numCards >= minNumCardsHighlight)
			{
				if (highlight == null)
					showHighlight();
			}
			else
			{
				if (highlight != null)
					hideHighlight();
			}
		}
		
		if (highlight != null)
		{
			// Bar width follows the laid-out width less both margins, and its colour is refreshed
			// as cards change.
			highlight.setWidth(this.width - (this.highlightMargin * 2));
			highlight.setHeight(this.highlightHeight);
			
			colorHighlight();
		}
		
		// Called last, because it reads the width and height computed above.
		updateTouchArea();
	}
	
	public void updateTouchArea()
	{
		// A dynamic size never goes below the minimum; position and rotation follow the start
		// corner even when the size is fixed.
		if (touchArea != null)
		{
			if (!isFixedTouchArea)
			{
				if (this.width < this.touchAreaMinWidth)
				{
					touchArea.setWidth(this.touchAreaMinWidth);
				}
				else
				{
					touchArea.setWidth(this.width);
				}
				
				if (this.height < this.touchAreaMinHeight)
				{
					touchArea.setHeight(this.touchAreaMinHeight);
				}
				else
				{
					touchArea.setHeight(this.height);
				}
			}
			
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(this.rotation);
			
			// borda
			if (rotation == 180)
			{
				frame.setPosition(startX - touchArea.getWidth() * 0.02f, startY - touchArea.getHeight() * 0.02f * 0.5f);
			}
			else
			{
				frame.setPosition(startX + touchArea.getWidth() * 0.02f, startY + touchArea.getHeight() * 0.02f * 0.5f);
			}
			
			frame.setRotation(rotation);
		}
	}

	/**
	 * Read only by RectangleWithAction.
	 */
	public boolean isTouchEnabled() {	return touchEnabled;	}
	public void setTouchEnabled(boolean touchEnabled) {	this.touchEnabled = touchEnabled;	}
}
