package com.galrelio.buraco;

import android.util.TypedValue;
import android.widget.LinearLayout;
import com.lormeren.util.Logger;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack 
{
	private static int CAMERA_HEIGHT = 480;
	private static int CAMERA_WIDTH = 800;
	
	public static int[] DIST_PLAYER_X = new int[4];
	public static int[] DIST_PLAYER_Y = new int[4];
	public static int[] DIST_PLAYER_R = new int[4];
	
	public static int[] DIST_PLAYER_ALIGN = new int[4];
	
	public static float SHUFFLE_X = 0;
	public static float SHUFFLE_Y = 0;
	public static float SHUFFLE_R = 0;
	
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;

	public static float ARROW_STOCK_X = 0;
	public static float ARROW_STOCK_Y = 0;
	public static float ARROW_STOCK_Y_END = 0;
	public static float ARROW_STOCK_R = 0;

	public static float ARROW_DISCARD_X = 0;
	public static float ARROW_DISCARD_Y = 0;
	public static float ARROW_DISCARD_Y_END = 0;
	public static float ARROW_DISCARD_R = 0;
	
	public static float[] POT_X = new float[2];
	public static float[] POT_Y = new float[2];
	public static float[] POT_R = new float[2];
	
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0;

	public static float PLAYER_MELDS_AREA_X = 0;
	public static float PLAYER_MELDS_AREA_Y = 0;
	public static float PLAYER_MELDS_AREA_WIDTH = 0;
	public static float PLAYER_MELDS_AREA_HEIGHT = 0;
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
	
	public static float RIVAL_MELDS_AREA_X = 0;
	public static float RIVAL_MELDS_AREA_Y = 0;
	public static float RIVAL_MELDS_AREA_WIDTH = 0;
	public static float RIVAL_MELDS_AREA_HEIGHT = 0;
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
	
	private LinearLayout adContainerLayout;	
	
	private float cardHalfHeight;
	private float cardHalfWidth;
	private float cardHeight;
	private float cardScale;
	private float cardWidth;

	private float adScaleDownPlayerMeldAreaFactor;
	
	private IPlayerHand[] players;
	
	private void setLandscapeConstants()
	{
		// Only seat 2 is cast to AIHand. The cast fails if that seat holds another IPlayerHand
		// type.
		if( ((this.players!=null)&&(this.players[2] != null)))
			((AIHand)(this.players[2])).setShowDist(cardHeight/7);
		else
			Logger.log(BuracoActivity.class, "### setLandscapeConstants : this.players NULL and this.players[2] NULL");
		
		int seat;
		
		seat = 0;
		DIST_PLAYER_X[seat] = 0;
		DIST_PLAYER_Y[seat] = (int) ((CAMERA_WIDTH/2) + cardWidth/2);
		DIST_PLAYER_R[seat] = 90;
		DIST_PLAYER_ALIGN[seat] = 1;
		
		seat = 1;
		DIST_PLAYER_X[seat] = (int) ((CAMERA_WIDTH/2) - cardWidth/2);
		DIST_PLAYER_Y[seat] = 0;
		DIST_PLAYER_R[seat] = 180;
		DIST_PLAYER_ALIGN[seat] = 2;
		
		seat = 2;
		// Seat 2 is placed just beyond the right screen edge (a card height plus 5 px), so its
		// cards start off-screen.
		DIST_PLAYER_X[seat] = (int) (CAMERA_WIDTH + cardHeight + 5);
		// Seat 2 reuses seat 0's Y and rotation, so seat 0 must be set before it.
		DIST_PLAYER_Y[seat] = DIST_PLAYER_Y[0];
		DIST_PLAYER_R[seat] = DIST_PLAYER_R[0];
		DIST_PLAYER_ALIGN[seat] = 3;

		seat = 3;
		DIST_PLAYER_X[seat] = (int) (CAMERA_WIDTH/2 - cardWidth/2);	
		DIST_PLAYER_Y[seat] = CAMERA_HEIGHT;
		DIST_PLAYER_R[seat] = 0;
		DIST_PLAYER_ALIGN[seat] = 4;
		
		SHUFFLE_X = CAMERA_WIDTH/2- cardHalfHeight;
		SHUFFLE_Y = CAMERA_HEIGHT/2 + cardHalfWidth;
		SHUFFLE_R = -90;
		
		// (cardHeight-cardWidth)/2 shifts a card rotated by 180 so it lines up with the rotated
		// pot card. The -cardWidth/3 leaves about two thirds of a card visible past the right
		// edge.
		STOCK_X = CAMERA_WIDTH - cardWidth/3 - (cardHeight-cardWidth)/2 - 5;
		STOCK_Y = (cardHeight/7) + cardScale*5 + cardHeight;
		STOCK_R = 180;
		
		POT_X[0] = CAMERA_WIDTH - cardWidth/3;
		POT_Y[0] = 0;
		POT_R[0] = 0;
		POT_X[1] = CAMERA_WIDTH - cardWidth/3 - (cardHeight-cardWidth)/2;
		POT_Y[1] = cardHeight - (cardHeight-cardWidth)/2;
		POT_R[1] = -90;
		
		DISCARD_X = STOCK_X - cardWidth - 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = 180;
		// DISCARD_W is the room left for the discard spread between the discard pile and a card
		// height plus 10 px from the left edge.
		DISCARD_W = DISCARD_X - cardHeight - 10;
		
		// 44*cardScale*0.5f is half the scaled arrow size. The arrow starts two of these below the
		// stock and ends one of these below.
		ARROW_STOCK_X = STOCK_X-cardHalfWidth+44*cardScale*0.5f;
		ARROW_STOCK_Y = STOCK_Y+44*cardScale*0.5f*2;
		ARROW_STOCK_Y_END = ARROW_STOCK_Y - 44*cardScale*0.5f;
		ARROW_STOCK_R = 180;
		
		ARROW_DISCARD_X = DISCARD_X-cardHalfWidth+44*cardScale*0.5f;
		ARROW_DISCARD_Y = STOCK_Y+44*cardScale*0.5f*2;
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y - 44*cardScale*0.5f;
		ARROW_DISCARD_R = 180;
		
		PLAYER_MELDS_AREA_X = CAMERA_WIDTH - cardHeight/7 - 5;
		PLAYER_MELDS_AREA_Y = STOCK_Y + 5;
		// The free height below the stock is split in half. The player meld area takes the first
		// half, and the rival area starts right after it.
		PLAYER_MELDS_AREA_WIDTH = (CAMERA_HEIGHT - PLAYER_MELDS_AREA_Y) / 2 - 5;
		PLAYER_MELDS_AREA_HEIGHT = (CAMERA_WIDTH - cardHeight) - 5 - (cardHeight/7 + 5);
		PLAYER_MELDS_AREA_ROT = 90;
		PLAYER_MELDS_AREA_MARGIN_X = 0;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = 0;
		PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
		
		RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
		RIVAL_MELDS_AREA_Y = PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_WIDTH;
		RIVAL_MELDS_AREA_WIDTH = PLAYER_MELDS_AREA_WIDTH;
		RIVAL_MELDS_AREA_HEIGHT = PLAYER_MELDS_AREA_HEIGHT;
		RIVAL_MELDS_AREA_ROT = 90;
		RIVAL_MELDS_AREA_MARGIN_X = 0;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = 0;
		RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
	}

	/**
	 * Builds on the landscape layout, then mirrors every position through the screen centre.
	 * setLandscapeConstants must run first, because each invert call reads the value it just set.
	 */
	private void setInvertedLandscapeConstants()
	{
		setLandscapeConstants();
		
		STOCK_X = invertXAxis(STOCK_X);
		STOCK_Y = invertYAxis(STOCK_Y);
		STOCK_R = invertRotation(STOCK_R);
		
		DISCARD_X = invertXAxis(DISCARD_X);
		DISCARD_Y = invertYAxis(DISCARD_Y);
		DISCARD_R = invertRotation(DISCARD_R);
		
		DIST_PLAYER_X[0] = (int) invertXAxis(DIST_PLAYER_X[0]);
		DIST_PLAYER_X[1] = (int) invertXAxis(DIST_PLAYER_X[1]);
		DIST_PLAYER_X[2] = (int) invertXAxis(DIST_PLAYER_X[2]);
		DIST_PLAYER_X[3] = (int) invertXAxis(DIST_PLAYER_X[3]);
		DIST_PLAYER_Y[0] = (int) invertYAxis(DIST_PLAYER_Y[0]);
		DIST_PLAYER_Y[1] = (int) invertYAxis(DIST_PLAYER_Y[1]);
		DIST_PLAYER_Y[2] = (int) invertYAxis(DIST_PLAYER_Y[2]);
		DIST_PLAYER_Y[3] = (int) invertYAxis(DIST_PLAYER_Y[3]);
		DIST_PLAYER_R[0] = (int) invertRotation(DIST_PLAYER_R[0]);
		DIST_PLAYER_R[1] = (int) invertRotation(DIST_PLAYER_R[1]);
		DIST_PLAYER_R[2] = (int) invertRotation(DIST_PLAYER_R[2]);
		DIST_PLAYER_R[3] = (int) invertRotation(DIST_PLAYER_R[3]);
		
		// Alignment codes are not mirrored arithmetically. Each seat takes the code of the seat
		// opposite it in landscape (1<->3, 2<->4).
		DIST_PLAYER_ALIGN[0] = 3;
		DIST_PLAYER_ALIGN[1] = 4;
		DIST_PLAYER_ALIGN[2] = 1;
		DIST_PLAYER_ALIGN[3] = 2;
		
		SHUFFLE_X = invertXAxis(SHUFFLE_X);
		SHUFFLE_Y = invertYAxis(SHUFFLE_Y);
		SHUFFLE_R = invertRotation(SHUFFLE_R);
		
		POT_X[0] = invertXAxis(POT_X[0]);
		POT_Y[0] = invertYAxis(POT_Y[0]);
		POT_R[0] = invertRotation(POT_R[0]);
		POT_X[1] = invertXAxis(POT_X[1]);
		POT_Y[1] = invertYAxis(POT_Y[1]);
		POT_R[1] = invertRotation(POT_R[1]);
		
		PLAYER_MELDS_AREA_X = invertXAxis(PLAYER_MELDS_AREA_X);
		PLAYER_MELDS_AREA_Y = invertYAxis(PLAYER_MELDS_AREA_Y);
		PLAYER_MELDS_AREA_ROT = invertRotation(PLAYER_MELDS_AREA_ROT);
		
		// Rival X copies the already-inverted player X instead of inverting again. Inverting
		// RIVAL_MELDS_AREA_X would give the same result, since it equalled PLAYER_MELDS_AREA_X
		// before inversion.
		RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
		RIVAL_MELDS_AREA_Y = invertYAxis(RIVAL_MELDS_AREA_Y);
		RIVAL_MELDS_AREA_ROT = invertRotation(RIVAL_MELDS_AREA_ROT);
		
		// Arrows are recomputed from the inverted stock and discard positions, not inverted
		// themselves, so the offsets flip sign. With cardScale 1, 44*0.5 = 22 px, so the arrow
		// starts 44 px above the pile and ends 22 px above it.
		ARROW_STOCK_X = STOCK_X + cardHalfWidth - 44 * cardScale * 0.5f;
		ARROW_STOCK_Y = STOCK_Y - 44 * cardScale * 0.5f * 2;
		ARROW_STOCK_Y_END = ARROW_STOCK_Y + 44 * cardScale * 0.5f;
		ARROW_STOCK_R = STOCK_R;

		ARROW_DISCARD_X = DISCARD_X + cardHalfWidth - 44 * cardScale * 0.5f;
		ARROW_DISCARD_Y = DISCARD_Y - 44 * cardScale * 0.5f * 2;
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + 44 * cardScale * 0.5f;
		ARROW_DISCARD_R = DISCARD_R;

	}

	/**
	 * Mirrors across the vertical centre line. For example, 100 on an 800-wide camera becomes 700.
	 */
	private float invertXAxis(final float actualXPos)
	{
		return CAMERA_WIDTH - actualXPos;
	}
	
	private float invertYAxis(final float actualYPos)
	{
		return CAMERA_HEIGHT - actualYPos;
	}
	
	private void setPortraitConstants()
	{
		// The ad container height pushes top-of-screen items down. It is 0 before layout or when
		// there is no container, so the layout then ignores the ad.
		int topHeight;
		if (this.adContainerLayout != null)
			topHeight = this.adContainerLayout.getHeight();
		else
		{
			Logger.log(BuracoActivity.class, "### setPortraitConstants : adContainerLayout NULL");
			topHeight = 0;
		}

		// Unlike the landscape version, a null players[2] with a non-null array is not logged
		// here.
		if( ((this.players!=null)&&(this.players[2] != null)))
			((AIHand)(this.players[2])).setShowDist(cardHeight/7 + topHeight);
		else if( this.players==null)
			Logger.log(BuracoActivity.class, "### setPortraitConstants : this.players NULL");

		// 7dp side margin for the meld areas
		int HORIZONTAL_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, this.getResources().getDisplayMetrics() );
		// meldHeightFree (45% of a card height) is added to both STOCK_Y and the player meld
		// height. This moves the stock down without shrinking the player area by the same amount.
		float meldHeightFree = cardHeight*0.45f;
		float halfHeightFreeRestMelds = cardHeight*0.25f;
		
		int seat;
		seat = 0;
		DIST_PLAYER_Y[seat] = CAMERA_HEIGHT;
		DIST_PLAYER_X[seat] = (int) ((CAMERA_WIDTH/2) - cardWidth/2);
		DIST_PLAYER_R[seat] = 0;
		DIST_PLAYER_ALIGN[seat] = 4;

		seat = 1;
		DIST_PLAYER_Y[seat] = (int) ((CAMERA_WIDTH/2) + cardWidth/2);
		DIST_PLAYER_X[seat] = 0;
		DIST_PLAYER_R[seat] = 90;
		DIST_PLAYER_ALIGN[seat] = 1;

		seat = 2;
		DIST_PLAYER_Y[seat] = topHeight;
		DIST_PLAYER_X[seat] = DIST_PLAYER_X[0];
		DIST_PLAYER_R[seat] = 180;
		DIST_PLAYER_ALIGN[seat] = 2;

		seat = 3;
		DIST_PLAYER_Y[seat] = DIST_PLAYER_Y[1];
		DIST_PLAYER_X[seat] = CAMERA_WIDTH + 5;
		DIST_PLAYER_R[seat] = -90;
		DIST_PLAYER_ALIGN[seat] = 3;
		
		SHUFFLE_X = CAMERA_WIDTH/2 - cardHalfHeight;
		SHUFFLE_Y = CAMERA_HEIGHT/2 + cardHalfWidth;
		SHUFFLE_R = -90;
		
		STOCK_X = cardHeight/7 + 5;
		// This centres the stock vertically in the space above the scaled-down player meld strip.
		// adScaleDownPlayerMeldAreaFactor must already be set, because with 0 the stock centres on
		// the whole screen.
		STOCK_Y = (CAMERA_HEIGHT-cardHeight*adScaleDownPlayerMeldAreaFactor)/2 - cardHalfHeight + 5 + meldHeightFree;
		STOCK_R = 0;
		
		// Negative X values keep the pots mostly off the left edge, leaving only a sliver visible.
		POT_X[0] = -(cardWidth/6*5);
		POT_Y[0] = topHeight;
		POT_R[0] = 0;
		POT_X[1] = -(cardWidth/5*4) - (cardHeight-cardWidth);
		POT_Y[1] = cardHeight - (cardHeight-cardWidth)/2 + topHeight;
		POT_R[1] = -90;
		
		DISCARD_X = STOCK_X + cardWidth + 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = 0;
		// The discard spread width is whatever is left after the discard pile, minus a right
		// margin equal to STOCK_X.
		DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;
		
		ARROW_STOCK_X = STOCK_X + cardHalfWidth - 44*cardScale*0.5f;
		ARROW_STOCK_Y = STOCK_Y - 44*cardScale*0.5f*2;
		ARROW_STOCK_Y_END = ARROW_STOCK_Y + 44*cardScale*0.5f;
		ARROW_STOCK_R = 0;
		
		ARROW_DISCARD_X = DISCARD_X + cardHalfWidth - 44*cardScale*0.5f;
		ARROW_DISCARD_Y = STOCK_Y - 44*cardScale*0.5f*2;
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + 44*cardScale*0.5f;
		ARROW_DISCARD_R = 0;
		
		PLAYER_MELDS_AREA_X = HORIZONTAL_MARGIN;
		PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
		PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH - HORIZONTAL_MARGIN*2;
		// The height can come out negative on short screens or with large cards. Nothing clamps
		// it.
		PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight*adScaleDownPlayerMeldAreaFactor - PLAYER_MELDS_AREA_Y - 10 + meldHeightFree;
		PLAYER_MELDS_AREA_ROT = 0;
		PLAYER_MELDS_AREA_MARGIN_X = HORIZONTAL_MARGIN;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = 0;
		PLAYER_MELDS_AREA_MARGIN_END_Y = halfHeightFreeRestMelds;
		
		RIVAL_MELDS_AREA_X = HORIZONTAL_MARGIN;
		RIVAL_MELDS_AREA_Y = cardHeight/7 + 5 + topHeight;
		RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH - HORIZONTAL_MARGIN*2;
		// The rival area fills from below the top hand down to 5 px above the stock, so it depends
		// on STOCK_Y set earlier in this method.
		RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0;
		RIVAL_MELDS_AREA_MARGIN_X = HORIZONTAL_MARGIN;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = HORIZONTAL_MARGIN;
		RIVAL_MELDS_AREA_MARGIN_END_Y = halfHeightFreeRestMelds;
	}	
}
