package com.galrelio.buraco;

import android.util.TypedValue;
import android.widget.LinearLayout;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.util.Logger;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {
	// --------------------------------- CONSTANTS ---------------------------------//
	// Camera size
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
		
	// Hand alignment per player
	public static int[] DIST_PLAYER_ALIGN = new int[] {0,0,0,0};
	
    // - Stock
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	
	// - Arrows
	public static float ARROW_STOCK_X = 0;		
	public static float ARROW_STOCK_Y = 0;		
	public static float ARROW_STOCK_R = 0;		
	public static float ARROW_DISCARD_X = 0;	
	public static float ARROW_DISCARD_Y = 0;	
	public static float ARROW_DISCARD_R = 0;	
	
	// - Pots
	public static float[] POT_X = {0,0};
	public static float[] POT_Y = {0,0};
	public static float[] POT_R = {0,0};

	// - Discard
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0;

	// Player Melds
	public static float PLAYER_MELDS_AREA_X = 0f;
	public static float PLAYER_MELDS_AREA_Y = 0f;
	public static float PLAYER_MELDS_AREA_WIDTH = 0f;
	public static float PLAYER_MELDS_AREA_HEIGHT = 0f;
	public static float PLAYER_MELDS_AREA_ROT = 0f;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0f;
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0f;
	public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0f;
	public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0f;
	
	// Rival Melds
	public static float RIVAL_MELDS_AREA_X = 0f;
	public static float RIVAL_MELDS_AREA_Y = 0f;
	public static float RIVAL_MELDS_AREA_WIDTH = 0f;
	public static float RIVAL_MELDS_AREA_HEIGHT = 0f;
	public static float RIVAL_MELDS_AREA_ROT = 0f;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0f;
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0f;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0f;
	public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0f;
	
	// - Buttons from Screen
	public static float BUTTONS_SCREEN_X = 0;
	public static float BUTTONS_SCREEN_Y = 0;
	public static float BUTTONS_SCREEN_R = 0;
		
	// - Stock card count text
	public static float DECK_NUM_X = 0;
	public static float DECK_NUM_Y = 0;
	public static float DECK_NUM_R = 0;
		
	// - Discard legend
	public static float DISCARD_LEGEND_X = 0;
	public static float DISCARD_LEGEND_Y = 0;
	public static float DISCARD_LEGEND_R = 0;

	private ButtonPositionManager screenButtonsPositionManager;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite discardPile;
	private Rectangle stockTouchArea;
	
	private CardsAnimation cardsAnimation;
	
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private IPlayerHand[] players;

	private boolean ALREADY_REWARDED_END_GAME = false;

	//TEXT
	private ChangeableText deckNumCards;
	private Text discardLegend;
	private ChangeableText playerMeldPointsText;
	private int playerMeldedPoints;
	private ChangeableText rivalMeldPointsText;
	private int rivalMeldedPoints;
	
	private Card potBottomBackCard;
	private Card potTopBackCard;
	
	private float cardWidth, cardHeight, cardScale;
	
	private int screenOrientation;
	private int prefOrientationType;
	private int prefNumPlayers;
	
	private boolean mustBuy;
	private int turn;
	
	private Turn mpTurn;
	
	// Screen Adapters
	private LinearLayout adContainerLayout;
	
	/**
	 * Re-lays out every table element for the current orientation constants: pots, discard pile,
	 * stock, texts, melds, arrows, hands and buttons. Each missing element is logged and skipped,
	 * and any exception is printed rather than thrown, so one failure stops the rest of the
	 * layout.
	 */
	private void updateScreenEntities(){   
		try {
			if(potBottomBackCard !=null){	
				// Moved to the top before the move so the pot card is drawn above cards it passes
				// over.
				CardSpriteManager.setTop(potBottomBackCard);
				cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null); 	
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : potBottomBackCard NULL");
			}
			
			if(potTopBackCard !=null){	
				CardSpriteManager.setTop(potTopBackCard);
				cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : potTopBackCard NULL");
			}
			
			if(discardPile !=null){			
				discardPile.setMaxWidth(DISCARD_W);
				discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
				discardPile.startX = DISCARD_X;
				discardPile.startY = DISCARD_Y;
				discardPile.rotation = DISCARD_R;
				discardPile.update();
				cardsAnimation.animate(discardPile, true, false, null);
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : discardPile NULL");
			}
			
			if(stockTouchArea !=null){
				stockTouchArea.setPosition(STOCK_X, STOCK_Y);
				stockTouchArea.setRotation(STOCK_R);
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : stockTouchArea NULL");
			}
			
			if(deckNumCards != null){
				// Hidden until the stock animation ends; updateStockNumCardsPosition below reads
				// its scaled height, so it must still be non-null here.
				deckNumCards.setVisible(false);
			}else{
    			Logger.log(BuracoActivity.class, "### updateScreenEntities : deckNumCards NULL");
			}			
			
			// Both calls dereference discardLegend and deckNumCards without a null check; a null
			// here is caught by the outer catch and ends the layout.
			updateDiscardLegendPosition();
			updateStockNumCardsPosition();

			if(playerMelds !=null){
				playerMelds.startX = PLAYER_MELDS_AREA_X;
				playerMelds.startY = PLAYER_MELDS_AREA_Y;
				playerMelds.rotation = PLAYER_MELDS_AREA_ROT;
				// The end margin is taken from the area size, so a 300-wide area with a 20 end
				// margin gives a meld width of 280.
				playerMelds.width = PLAYER_MELDS_AREA_WIDTH - PLAYER_MELDS_AREA_MARGIN_END_X;
				playerMelds.height = PLAYER_MELDS_AREA_HEIGHT - PLAYER_MELDS_AREA_MARGIN_END_Y;
				playerMelds.marginX = PLAYER_MELDS_AREA_MARGIN_X;
				playerMelds.marginY = PLAYER_MELDS_AREA_MARGIN_Y;
				playerMelds.marginEndX = PLAYER_MELDS_AREA_MARGIN_END_X;
				playerMelds.marginEndY = PLAYER_MELDS_AREA_MARGIN_END_Y;
				playerMelds.update(true);
				playerMelds.updateFrame();
				
				if(cardsAnimation != null){
					// atualiza posicoes de todos mantendo o reset e animacao
					cardsAnimation.animate(playerMelds, true, null);		
				}else{
					Logger.log(BuracoActivity.class, "### updateScreenEntities : playerMelds -> cardsAnimation NULL");
				}				
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : playerMelds NULL");
			}
				
			if(rivalMelds !=null){
				rivalMelds.startX = RIVAL_MELDS_AREA_X;
				rivalMelds.startY = RIVAL_MELDS_AREA_Y;
				rivalMelds.rotation = RIVAL_MELDS_AREA_ROT;
				rivalMelds.width = RIVAL_MELDS_AREA_WIDTH - RIVAL_MELDS_AREA_MARGIN_END_X;
				rivalMelds.height = RIVAL_MELDS_AREA_HEIGHT - RIVAL_MELDS_AREA_MARGIN_END_Y;
				rivalMelds.marginX = RIVAL_MELDS_AREA_MARGIN_X;
				rivalMelds.marginY = RIVAL_MELDS_AREA_MARGIN_Y;
				rivalMelds.marginEndX = RIVAL_MELDS_AREA_MARGIN_END_X;
				rivalMelds.marginEndY = RIVAL_MELDS_AREA_MARGIN_END_Y;
				rivalMelds.update(true);
				rivalMelds.updateFrame();
				
				if(cardsAnimation != null){
					// atualiza posicoes de todos mantendo o reset e animacao
					cardsAnimation.animate(rivalMelds, true, null);		
				}else{
					Logger.log(BuracoActivity.class, "### updateScreenEntities : rivalMelds -> cardsAnimation NULL");
				}				
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : rivalMelds NULL");
			}		
			
			if(sptArrowStock !=null){
				sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
				sptArrowStock.setRotation(ARROW_STOCK_R);
				// Arrows are re-positioned but hidden; the stock animation callback decides which
				// to show.
				sptArrowStock.setVisible(false);
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : sptArrowStock NULL");
			}
			
			if(sptArrowDiscardPile !=null){
				sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);
				sptArrowDiscardPile.setRotation(ARROW_DISCARD_R);
				sptArrowDiscardPile.setVisible(false);
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : sptArrowDiscardPile NULL");
			}
			
			// Keeps both arrows drawn above the cards moved just before.
			setArrowsAtTop();
			
			// Hands and their animations depend on cardsAnimation being set; without it no hand is
			// re-aligned. The loop assumes players holds at least four hands and DIST_PLAYER_ALIGN
			// four entries.
			if(cardsAnimation != null){			
				for (int i = 0; i < 4; i++) {		
					players[i].setAlign(DIST_PLAYER_ALIGN[i]);
					players[i].update();				
					
					// the local player's hand (index 0) is animated after the black screen
					if(i != 0)
						cardsAnimation.animate(players[i], true, null);
				}
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : players -> cardsAnimation NULL");
			}
			
			// The black screen is raised above the rival hands but below the local hand, which is
			// animated after this call so it stays visible on top.
			bringBlackScreenToTop();
			
			if(cardsAnimation != null)
				cardsAnimation.animate(players[0], true, null);
			else
				Logger.log(BuracoActivity.class, "### updateScreenEntities : players[PLAYER_POS] -> cardsAnimation NULL");
			
			updateWaitingServerScreen();
			updateScreenButtonsPosition();
			
			if(cardsAnimation != null){		
				// The stock count text was hidden earlier and is shown again only when the stock
				// has finished moving, so it never appears at a stale position. The arrows are
				// chosen here for the same reason.
				cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						deckNumCards.setVisible(true);
						
						// game mode 1 uses the local turn; otherwise the server turn
						if(BuracoGameManager.gameMode == 1){
							// In local play, player 0 who still has to draw gets both arrows;
							// after drawing, only the discard arrow is shown.
							if(turn == 0 && mustBuy){
								showStockAndDiscardArrows();
							}else if(turn == 0){
								showOnlyDiscardArrow();
							}
						}else{
							if(mpTurn != null){
								// In server play the arrows show only when the turn belongs to
								// this profile; the DRAW state adds the stock arrow.
								if(mpTurn.getPlayerId().equals(PlayerProfile.instance().getId()) && mpTurn.getTurnState() == TurnState.DRAW){
									showStockAndDiscardArrows();
								}else if(mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())){
									showOnlyDiscardArrow();
								}
							}else{
								Logger.log(BuracoActivity.class, "### updateScreenEntities : mpTurn NULL");
							}
						}
					}			
				});
			}else{
				Logger.log(BuracoActivity.class, "### updateScreenEntities : moveStock -> cardsAnimation NULL");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}                	
	}
	
	private void setArrowsAtTop(){
		CardSpriteManager.setTop(sptArrowStock);
		CardSpriteManager.setTop(sptArrowDiscardPile);
	}
	
	// ========= STOCK NUM CARDS
    private void setStockNumCardsPortrait() {
    	// Portrait places the count inside the stock card near its bottom-right corner; at
    	// cardScale 1 it starts 41 units left of the card's right edge.
    	DECK_NUM_X = STOCK_X + cardWidth - (cardScale  * 41f);
    	DECK_NUM_Y =  STOCK_Y + cardHeight - deckNumCards.getHeightScaled() - (cardScale  * 2f);		
    	DECK_NUM_R =  0;
	}
    
	private void setStockNumCardsLandscape() {
		// Landscape rotates the text 90 degrees, so offsets are taken back from the stock position
		// instead of forward.
		DECK_NUM_X =  STOCK_X - cardWidth + (cardScale * 3f);
		DECK_NUM_Y =  STOCK_Y - cardHeight + (cardScale * 3f);
		DECK_NUM_R =  90f;
	}
	
	private void setStockNumCardsLandscapeInverted() {
		// Inverted landscape uses the text height as its horizontal extent because the text is
		// turned -90 degrees.
		DECK_NUM_X = STOCK_X + cardWidth - deckNumCards.getHeightScaled();
		DECK_NUM_Y =  STOCK_Y + cardHeight - (cardScale * 41f);
		DECK_NUM_R =  -90f;
	}
	
	// prefOrientationType 1 follows screenOrientation (2 landscape, 3 inverted landscape); 3 fixes landscape
	private void updateStockNumCardsPosition(){
    	if(prefOrientationType == 1){
    		if(screenOrientation == 2){
        		setStockNumCardsLandscape();
        	}else if(screenOrientation == 3){
        		setStockNumCardsLandscapeInverted();
        	}else{
        		setStockNumCardsPortrait();
        	}
    	}else if(prefOrientationType == 3){
    		setStockNumCardsLandscape();
    	}else{
    		setStockNumCardsPortrait();
    	}
    	
		// Rotation is set before position so the text lands on the computed point with its final
		// orientation.
		deckNumCards.setRotation(DECK_NUM_R);
		deckNumCards.setPosition(DECK_NUM_X, DECK_NUM_Y);
	}
	
	// ========= DISCARD LEGEND
    private void setDiscardLegendPortrait() {
    	// Centred across the camera width and vertically within one card height; on an 800-wide
    	// camera a 200-wide legend starts at x 300.
    	DISCARD_LEGEND_X = (CAMERA_WIDTH - discardLegend.getWidth()) * 0.5f;
    	DISCARD_LEGEND_Y = DISCARD_Y + (cardHeight - discardLegend.getHeight()) * 0.5f;		
    	DISCARD_LEGEND_R =  0;
	}
    
	private void setDiscardLegendLandscape() {
		// Rotated 90 degrees, so the text's height runs along x and its width along y; the 5 is a
		// fixed gap from the pile edge.
		DISCARD_LEGEND_X = DISCARD_X - DISCARD_W + discardLegend.getHeight() + 5;
		DISCARD_LEGEND_Y =  DISCARD_Y - discardLegend.getWidth() - ((cardHeight - discardLegend.getWidth()) * 0.5f);
		DISCARD_LEGEND_R = 90;
	}
	
	private void setDiscardLegendLandscapeInverted() {
		DISCARD_LEGEND_X =  DISCARD_X + DISCARD_W - discardLegend.getHeight() - 5;
		DISCARD_LEGEND_Y = DISCARD_Y + discardLegend.getWidth() + ((cardHeight - discardLegend.getWidth()) * 0.5f);
		DISCARD_LEGEND_R = -90;
	}
	
	/**
	 * Same orientation rule as the stock count: type 1 follows screenOrientation, type 3 is always
	 * landscape, anything else is portrait.
	 */
	private void updateDiscardLegendPosition(){
    	if(prefOrientationType == 1){
    		if(screenOrientation == 2){
        		setDiscardLegendLandscape();
        	}else if(screenOrientation == 3){
        		setDiscardLegendLandscapeInverted();
        	}else{
        		setDiscardLegendPortrait();
        	}
    	}else if(prefOrientationType == 3){
    		setDiscardLegendLandscape();
    	}else{
    		setDiscardLegendPortrait();
    	}
    	
		discardLegend.setRotation(DISCARD_LEGEND_R);
		discardLegend.setPosition(DISCARD_LEGEND_X, DISCARD_LEGEND_Y);
	}
	
	// ========= SCREEN BUTTONS
	private void updateScreenButtonsPosition() {
    	// After the end-game reward the buttons are moved out of view and are not placed back
    	// below.
    	if(ALREADY_REWARDED_END_GAME)
    		getOutOfMySightButtons();
    	
    	if(prefOrientationType == 1){
    		if(screenOrientation == 2){
    			setScreenButtonsLandscape();
    		}else if(screenOrientation == 3){
    			setScreenButtonsLandscapeInverted();
    		}else{    			
    			setScreenButtonsPortrait();
    		}
    	}else if(prefOrientationType == 3){
			setScreenButtonsLandscape();
		}else{
			setScreenButtonsPortrait();
		}
    	
    	if(screenButtonsPositionManager !=null && !ALREADY_REWARDED_END_GAME){
    		screenButtonsPositionManager.setPosition(BUTTONS_SCREEN_X, BUTTONS_SCREEN_Y, BUTTONS_SCREEN_R);
    		// The placed position is stored as the original so later moves can return the buttons
    		// here.
    		screenButtonsPositionManager.setOriginalPosX(screenButtonsPositionManager.getX());
    		screenButtonsPositionManager.setOriginalPosY(screenButtonsPositionManager.getY());
    	}else{
    		Logger.log(BuracoActivity.class, "### updateScreenButtonsPosition : screenButtonsPositionManager NULL");
    	}
	}

    private void setScreenButtonsPortrait() {
    	// Seven dp converted to pixels for this display and truncated to int, placing the buttons
    	// below the ad container.
    	int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, getResources().getDisplayMetrics());
    	// Reads the ad container's current height; before it is laid out this is 0 and the buttons
    	// sit near the top.
    	int distFromTop = adContainerLayout.getHeight() + margin;
    	// The buttons sit 70 units from the right edge at cardScale 1; at scale 1.5 that is x 695
    	// on an 800-wide camera.
    	BUTTONS_SCREEN_X = CAMERA_WIDTH - 70f * cardScale;
    	BUTTONS_SCREEN_Y = distFromTop + cardScale * 10f;	
    	BUTTONS_SCREEN_R = 0;
	}
    
	private void setScreenButtonsLandscape() {
    	// Landscape turns the buttons -90 degrees and anchors them from the bottom-right; inverted
    	// landscape mirrors this from the top-left.
    	BUTTONS_SCREEN_X = CAMERA_WIDTH - cardScale * 10f;
    	BUTTONS_SCREEN_Y = CAMERA_HEIGHT - cardScale * 70f;
    	BUTTONS_SCREEN_R = -90f;
	}
    
	private void setScreenButtonsLandscapeInverted() {
    	BUTTONS_SCREEN_X = cardScale * 10f;
    	BUTTONS_SCREEN_Y = cardScale * 70f;
    	BUTTONS_SCREEN_R = 90f;
	}
	
	//========================================= UTILS =========================================//
	public void updateMeldedPoints(){
		try {
			rivalMeldedPoints = 0;
			int lenMelds = rivalMelds.melds.size();
			for (int i = 0; i < lenMelds; i++) {
				rivalMeldedPoints += Points.meldPoints(rivalMelds.melds.get(i).meld);
			}				
			if(prefNumPlayers == 4)
				rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
			else
				rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
			// The caption is moved to the last child index, then given z-index -10, before the
			// frame is redrawn.
			rivalMelds.frame.setChildIndex(rivalMelds.frameText, rivalMelds.frame.getChildCount() - 1);
			rivalMelds.frameText.setZIndex(-10);
			rivalMelds.updateFrame();
					
			playerMeldedPoints = 0;
			lenMelds = playerMelds.melds.size();
			for (int i = 0; i < lenMelds; i++) {
				playerMeldedPoints += Points.meldPoints(playerMelds.melds.get(i).meld);
			}	
			if(prefNumPlayers == 4)
				playerMeldPointsText.setText(getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
			else
				playerMeldPointsText.setText(getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
			playerMelds.frame.setChildIndex(playerMelds.frameText, playerMelds.frame.getChildCount() - 1);
			playerMelds.frameText.setZIndex(-10);
			playerMelds.updateFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
