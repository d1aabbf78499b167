package com.galrelio.buraco;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeren.analytics.EventSender;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.smartconsole.SCBannerType;
import com.lormeren.smartconsole.commands.SCCommandBannerAction;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.options.menu.IOptionsMenuClickHandler;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.util.ImmersiveUtil;
import java.util.HashMap;
import java.util.Map;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements
		IServerCommandCallBack {

	private LinearLayout adContainerLayout;

	public static boolean hasOnGoingGame = false;
    private static boolean isMatchStartBannerShowed;
	private boolean isFriendMatch;

	private SparseArray<GamePlayerProfile> playersProfiles;

	// Screen orientation state
	private boolean canChangeOrientation;
	private int screenOrientation;
	private int prefOrientationType;

	private Sprite sptBtnExpandCards;
	private BitmapTextureAtlas btnExpandCardsTextureAtlas;
	private TextureRegion btnExpandCardsTextureRegion;

	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private BitmapTextureAtlas arrowTextureAtlas;
	private TextureRegion arrowTextureRegion;

	private RelativeLayout.LayoutParams layersViewLayoutParams;

	private Sprite keyNone, keyDown;
	private BitmapTextureAtlas keyTexture;
	private boolean isPopupMenuOpened;

	private Scene mScene;
	private BitmapTextureAtlas mFontTexture;
	private RepeatingSpriteBackground bkgTexture1;
    private RepeatingSpriteBackground bkgTexture2;
    private RepeatingSpriteBackground bkgTexture3;
    private RepeatingSpriteBackground bkgTexture4;

	private TextureRegion mMenuBackgroundTextureRegion;
	private Sprite sptMenuBackground;

	private BitmapTextureAtlas buttonsTextureAtlas;
	private ButtonPositionManager screenButtonsPositionManager;
	private ButtonSprite menuButton, chatButton;
	private ButtonSprite orderCardsButton, undoButton;

	private ChatView mpChatView;
	private OptionsMenuView optionsMenu;

	private RelativeLayout relativeLayout;

	private Dialog dialog;

	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText, rivalMeldPointsText;

	private Text discardLegend;

	private Rectangle blackScreen;

	private BitmapTextureAtlas[] cardTexture;
	private TextureRegion cardBackTexture, cardBackTexture2;

	private IEntity mLayer;

	private Rectangle stockTouchArea;
	
	private IPlayerHand[] players;
	private MeldSprite discardPile;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private HandReleaseMultipleExpand humanPlayerHand;

	private TimerHandler AITimer, AITimerPot;
	public TimerHandler newRoundTimer;
	private CardsAnimation cardsAnimation;
	
	private OrientationEventListener orientationListener;
	
	private AIActionList savedActions;
	
	private Camera mCamera;
	
	private TimerHandler mpCommandTimer;
	
	private int prefNumPlayers;

    private boolean ALREADY_REWARDED_END_GAME = false;

	/**
	 * Builds the event parameters for this screen. player_type is added only when non-empty, and
	 * getCurrentPlayerType returns "none" rather than null when the extra is missing.
	 */
	private Map<String, String> getAdjustParams() {
		final Map<String, String> map = new HashMap<String, String>(4);

		map.put("screen", "game");
		map.put("game_type", getCurrentMatchType());
		map.put("number_of_players", String.valueOf(prefNumPlayers));
		map.put("game_mode", getCurrentGameMode());

		final String playerType = getCurrentPlayerType();

		if (!TextUtils.isEmpty(playerType)) {
			map.put("player_type", playerType);
		}

		return map;
	}

	/**
	 * @return the ticket match player type from the intent, "invitee" for a
	 *         guest, or "none" if absent.
	 */
	private String getCurrentPlayerType() {
		final Intent intent = getIntent();
		String playerType = intent
				.getStringExtra("extraTicketMatchPlayerType");

		if (playerType != null) {
			if (playerType.equals("guest")) {
				playerType = "invitee";
			}
		} else {
			playerType = "none";
		}

		return playerType;
	}

	/**
	 * Reads from the intent whether this is a match among friends.
	 * 
	 * @param intent
	 */
	private void handleFriendsMatch(final Intent intent) {
		if (intent != null) {
			isFriendMatch = intent.getBooleanExtra(
					"extraIsFriendMatch", false);
		}
	}

	/**
	 * Sends start match event.
	 */
	private void sendStartMatchEvent() {
		try {
			EventSender.getInstance(getApplicationContext())
					.sendStartMatchEvent(getCurrentGameMode(),
							getCurrentMatchType());
		} catch (final Exception e) {
		}
	}

	/**
	 * @return "open", "closed" or "stbl" for buraco types 1, 2 and 3
	 *         respectively, "unknown" otherwise.
	 */
	private String getCurrentMatchType() {
		final int matchType = BuracoGameManager.buracoType;
		String result;

		switch (matchType) {
			case 1:
				result = "open";
				break;
			case 2:
				result = "closed";
				break;
			case 3:
				result = "stbl";
				break;
			default:
				result = "unknown";
				break;
		}

		return result;
	}

	/**
	 * @return "ticket" for a friends match, otherwise "single" or
	 *         "multiplayer" for game modes 1 and 2, "unknown" otherwise.
	 */
	private String getCurrentGameMode() {
		// A friends match always reports "ticket", whatever BuracoGameManager.gameMode holds.
		String result;

		if (isFriendMatch) {
			result = "ticket";
		} else {
			switch (BuracoGameManager.gameMode) {
				case 1:
					result = "single";
					break;
				case 2:
					result = "multiplayer";
					break;
				default:
					result = "unknown";
					break;
			}
		}

		return result;
	}

	/**
	 * The static flags outlive the instance, so they are reset here. Otherwise the next
	 * BuracoActivity would see a game in progress or a start banner already shown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        hasOnGoingGame = false;
        isMatchStartBannerShowed = false;
        cleanUp();
		DialogMaker.close();
	}

	/**
	 * Clean up activity to avoid memory leaks
	 */
	private void cleanUp() {
		mCamera = null;

		if (mScene == null)
			return;

		mScene.clearChildScene();
		mScene.clearTouchAreas();
		mScene.clearEntityModifiers();
		mScene.clearUpdateHandlers();
		mScene = null;

		mFontTexture.clearTextureAtlasSources();
		mFontTexture = null;
		
		mLayer.clearUpdateHandlers();
		mLayer.clearEntityModifiers();
		mLayer = null;
		
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}

		if (dialog != null)
			dialog = null;

		if (cardTexture != null) {
			for (final BitmapTextureAtlas s : cardTexture) {
				if (s != null) {
					s.clearTextureAtlasSources();
				}
			}
			cardTexture = null;
		}

		bkgTexture1.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture1.clearBackgroundModifiers();
		bkgTexture1 = null;
		
		bkgTexture2.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture2.clearBackgroundModifiers();
		bkgTexture2 = null;
		
		bkgTexture3.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture3.clearBackgroundModifiers();
		bkgTexture3 = null;
		
		bkgTexture4.getBitmapTextureAtlas().clearTextureAtlasSources();
		bkgTexture4.clearBackgroundModifiers();
		bkgTexture4 = null;
		
		cardBackTexture = null;
		cardBackTexture2 = null;

		keyTexture.clearTextureAtlasSources();
		keyTexture = null;

		arrowTextureAtlas.clearTextureAtlasSources();
		arrowTextureAtlas = null;
		arrowTextureRegion = null;

		sptArrowStock.clearEntityModifiers();
		sptArrowStock.clearUpdateHandlers();
		sptArrowStock = null;
		
		sptArrowDiscardPile.clearUpdateHandlers();
		sptArrowDiscardPile.clearEntityModifiers();
		sptArrowDiscardPile = null;

		btnExpandCardsTextureAtlas.clearTextureAtlasSources();
		btnExpandCardsTextureAtlas = null;
		btnExpandCardsTextureRegion = null;

		sptBtnExpandCards.clearEntityModifiers();
		sptBtnExpandCards.clearUpdateHandlers();
		sptBtnExpandCards = null;

		mMenuBackgroundTextureRegion = null;

		sptMenuBackground.clearEntityModifiers();
		sptMenuBackground.clearUpdateHandlers();
		sptMenuBackground = null;

		buttonsTextureAtlas.clearTextureAtlasSources();
		buttonsTextureAtlas = null;

		screenButtonsPositionManager = null;

		if (menuButton != null) {
			menuButton.clearEntityModifiers();
			menuButton.clearUpdateHandlers();
			menuButton = null;
		}

		if (chatButton != null) {
			chatButton.clearEntityModifiers();
			chatButton.clearUpdateHandlers();
			chatButton = null;
		}
		
		if (orderCardsButton != null) {
			orderCardsButton.clearEntityModifiers();
			orderCardsButton.clearUpdateHandlers();
			orderCardsButton = null;
		}
		
		if (undoButton != null) {
			undoButton.clearEntityModifiers();
			undoButton.clearUpdateHandlers();
			undoButton = null;
		}

		// The AI timers are unregistered from mEngine before their fields are nulled. mEngine
		// itself is nulled last because these calls still need it.
		newRoundTimer = null;
		mEngine.unregisterUpdateHandler(AITimer);
		AITimer = null;
		mEngine.unregisterUpdateHandler(AITimerPot);
		AITimerPot = null;
		
		stockTouchArea.clearEntityModifiers();
		stockTouchArea.clearUpdateHandlers();
		stockTouchArea = null;
		
		deckNumCards.clearEntityModifiers();
		deckNumCards.clearUpdateHandlers();
		deckNumCards = null;
		
		playerMeldPointsText.clearEntityModifiers();
		playerMeldPointsText.clearUpdateHandlers();
		playerMeldPointsText = null;
		
		rivalMeldPointsText.clearEntityModifiers();
		rivalMeldPointsText.clearUpdateHandlers();
		rivalMeldPointsText = null;
		
		discardLegend.clearEntityModifiers();
		discardLegend.clearUpdateHandlers();
		discardLegend = null;
		
		keyDown.clearEntityModifiers();
		keyDown.clearUpdateHandlers();
		keyDown = null;
		
		keyNone.clearEntityModifiers();
		keyNone.clearUpdateHandlers();
		keyNone = null;
		
		blackScreen.clearEntityModifiers();
		blackScreen.clearUpdateHandlers();
		blackScreen = null;
		
		playersProfiles.clear();
		playersProfiles = null;
		
		// All callback lists are emptied and the handler is cleared before the animation is
		// dropped, so no queued callback still holds a reference into this activity.
		cardsAnimation.callBackList.clear();
		cardsAnimation.callBackHandler = null;
		cardsAnimation.callBackListBkp.clear();
		cardsAnimation.newCallBack.clear();
		cardsAnimation = null;
		
		players = null;
		
		discardPile = null;
		
		playerMelds = null;
		rivalMelds = null;
		humanPlayerHand = null;
		
		savedActions = null;
		
		mEngine = null;

	}

/**
 * Resets the end-of-game reward flag, because each content setup starts a new match.
 */
@Override
public void onSetContentView() {
	ALREADY_REWARDED_END_GAME = false;
	StoresConfigs.instance().isToUseSmartAds();
    relativeLayout = new RelativeLayout(this);
    
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            android.view.ViewGroup.LayoutParams.FILL_PARENT);

	// The chat and options overlays are added after the render surface, so they are drawn above
	// it. Both share layersViewLayoutParams and start GONE.
	mpChatView = new ChatView(this);
    mpChatView.refreshDrawableState();
    
    // While the chat is open the system bars are shown, and they are hidden again when it closes.
    // isPopupMenuOpened follows the same open and close state.
    mpChatView.setCallbackAds(new ChatView.CallbackAds() {
		@Override
		public void onShow() {
			isPopupMenuOpened = true;
			ImmersiveUtil.showSystemUI(getWindow());
		}
		
		@Override
		public void onHide() {
			isPopupMenuOpened = false;
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	});
    
    mpChatView.setShowHideAnimationCallback(new Runnable() {
        @Override
        public void run() {
            showBannerIfPossible();
        }
    });
    
    optionsMenu = new OptionsMenuView(this, new IOptionsMenuClickHandler() {
		
		@Override
		public void onSurrender() {
			showSurrender();
		}
		
		@Override
		public void onChangeTable(int pTable) {
			// Preference values 1 to 4 select the preloaded repeating backgrounds. Any other value
			// gives a plain black ColorBackground.
			if (PreferenceInterface.getBkg(getApplicationContext()) == 1) {
				mScene.setBackground (bkgTexture1);
			} else if (PreferenceInterface.getBkg(getApplicationContext()) == 2){
				mScene.setBackground (bkgTexture2);
			} else if (PreferenceInterface.getBkg(getApplicationContext()) == 3){
				mScene.setBackground (bkgTexture3);
			} else if (PreferenceInterface.getBkg(getApplicationContext()) == 4){
				mScene.setBackground (bkgTexture4);
			} else {
				mScene.setBackground (new ColorBackground(0,0,0));
			}
		}
		
		@Override
		public void onChangeSpeed(String pSpeed) {
			// "slow" gives duration 2 and "normal" gives 1. Any other string gives 0.
			if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")) {
				AnimationSpeed.setDuration(2);
			} else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")) {
				AnimationSpeed.setDuration(1);
			} else {
				AnimationSpeed.setDuration(0);
			}
			// The AI or server-command timer is rescaled from the new card move time, 1.35x in
			// single player and 1.3x otherwise. For example, a cardMove of 0.4 s gives 0.54 s or
			// 0.52 s. Only the single-player branch checks its timer for null.
			if (BuracoGameManager.gameMode == 1) {
				if (AITimer != null) {
					AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);
				} else {
                    Logger.log(BuracoActivity.class, "### optionsMenu : onChangeSpeed - AITimer NULL");
				}
			} else {
				mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);
			}
		}

		@Override
		public void onChangeDeck(final int pDeck) {
			changeCardBack(pDeck);
		}
		
		@Override
		public void onChangeOrientation(int pOrientation) {
			// Rotation 0 or 180 is read as portrait and any other rotation as landscape.
			Display display = getWindowManager().getDefaultDisplay();
			int currentScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
			
			if (display.getRotation() == Surface.ROTATION_0
					|| display.getRotation() == Surface.ROTATION_180) {
				currentScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				currentScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
			
			// prefOrientationType is 1 for "auto", 2 for "portrait" and 3 otherwise. Only the
			// portrait case copies the device orientation into screenOrientation.
			if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
				prefOrientationType = 1;
			} else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
				prefOrientationType = 2;
				screenOrientation = currentScreenOrientation;
			} else {
				prefOrientationType = 3;
				screenOrientation = 3;
			}
			
			// Scene entities are repositioned on the engine update thread so they do not change
			// while a frame is being drawn. Nothing happens while canChangeOrientation is false.
			if (canChangeOrientation) {
				mEngine.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						updateOrientationConstants();
						showBannerIfPossible();
						updateScreenEntities();
					}
				});
			}
		}
	});
    
    optionsMenu.setCallbackAds(new OptionsMenuView.CallbackAds() {
		
		@Override
		public void onOptionsShow() {
			isPopupMenuOpened = true;
		}
		
		@Override
		public void onOptionsHide() {
			isPopupMenuOpened = false;
		}
	});
    
    optionsMenu.refreshDrawableState();
	
    mRenderSurfaceView = new RenderSurfaceView(this);
    mRenderSurfaceView.setRenderer(mEngine);
    
    RelativeLayout.LayoutParams renderSurfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
    renderSurfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    
    layersViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
	layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	layersViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
	layersViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    
    relativeLayout.addView(mRenderSurfaceView, renderSurfaceViewLayoutParams);
    adContainerLayout = new LinearLayout(this);
    adContainerLayout.setBackgroundResource(android.R.color.black);
    adContainerLayout.setId(R.id.ad_container);
    adContainerLayout.setOrientation(LinearLayout.VERTICAL);
    adContainerLayout.setBottom(0);
    relativeLayout.addView(mpChatView, layersViewLayoutParams);
	relativeLayout.addView(optionsMenu, layersViewLayoutParams);
    setContentView(relativeLayout, frameLayoutParams);
    
    mpChatView.setVisibility(View.GONE);
    optionsMenu.setVisibility(View.GONE);
    
	// Play Games popups are anchored to the root layout only when already connected.
	if (GooglePlayGames.instance().isConnected()) {
		GooglePlayGames.instance().setViewForPopups(relativeLayout);
	}
}

	// Change the card back
	private void changeCardBack(final int pDeckId) {

		switch (pDeckId) {
		case 1:
			cardBackTexture.setTexturePosition(0, 122);
			cardBackTexture2.setTexturePosition(85, 122);
			break;
		case 2:
			cardBackTexture.setTexturePosition(170, 122);
			cardBackTexture2.setTexturePosition(255, 122);
			break;
		case 3:
			cardBackTexture.setTexturePosition(340, 122);
			cardBackTexture2.setTexturePosition(425, 122);
			break;
		case 0:
		default:
			cardBackTexture.setTexturePosition(0, 244);
			cardBackTexture2.setTexturePosition(85, 244);
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		// Regaining focus can bring the system bars back, so immersive mode is applied again each
		// time focus returns.
		super.onWindowFocusChanged(pHasWindowFocus);

		if (pHasWindowFocus)
			ImmersiveUtil.hideSystemUI(getWindow());
	}

	/**
	 * Ends the match on the UI thread, because server commands are delivered through the callback
	 * interface and finishing the match touches views.
	 */
	private void executeRequestEndGame(final SCCommandRequestEndGame command) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishMatchTest();
			}
		});
	}

	/**
	 * Banner commands may arrive off the UI thread, so every action is posted with runOnUiThread
	 * before any view or activity is touched.
	 */
	private void executeBannerAction(final SCCommandBannerAction command) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (command.getActionType()) {
					case SHOW:
						showBanner(command.getBannerType());
						break;
					case HIDE:
						hideBanner(command.getBannerType());
						break;
					case REFRESH:
						refreshBanner(command.getBannerType());
						break;
				}
			}
		});
	}

	/**
	 * The standard banner goes through showBannerIfPossible. Every match start and match end type,
	 * single or multiplayer, opens the same BannerActivity, and only the log text tells them
	 * apart.
	 */
	private void showBanner(SCBannerType bannerType) {
		switch (bannerType) {
			case STANDARD:
				Logger.log("Buraco Game", "Trying to show standard banner! :)");
				showBannerIfPossible();
				break;
			case SP_MATCH_START:
				Logger.log("Buraco Game", "Trying to show match start singleplayer banner! :)");
				BannerActivity.startBannerActivity(this);
				break;
			case MP_MATCH_START:
				Logger.log("Buraco Game", "Trying to show match start multiplayer banner! :)");
				BannerActivity.startBannerActivity(this);
				break;
			case SP_MATCH_END:
				Logger.log("Buraco Game", "Trying to show match end singleplayer banner! :)");
				BannerActivity.startBannerActivity(this);
				break;
			case MP_MATCH_END:
				Logger.log("Buraco Game", "Trying to show match end multiplayer banner! :)");
				BannerActivity.startBannerActivity(this);
				break;
		}
	}

	/**
	 * Only logs. Fullscreen banners run as their own activity, so this class has nothing to hide
	 * for them.
	 */
	private void hideBanner(SCBannerType bannerType) {
		switch (bannerType) {
			case STANDARD:
				Logger.log("Buraco Game", "Trying to hide standard banner! :)");
				break;
			case SP_MATCH_START:
				Logger.log("Buraco Game", "Fullscreen banners cannot be hidden! :(");
				break;
			case MP_MATCH_START:
				Logger.log("Buraco Game", "Fullscreen banners cannot be hidden! :(");
				break;
			case SP_MATCH_END:
				Logger.log("Buraco Game", "Fullscreen banners cannot be hidden! :(");
				break;
			case MP_MATCH_END:
				Logger.log("Buraco Game", "Fullscreen banners cannot be hidden! :(");
				break;
		}
	}

	/**
	 * Only STANDARD is recognised, and even it only logs. Every other type falls to the default
	 * message.
	 */
	private void refreshBanner(SCBannerType bannerType) {
		switch (bannerType) {
			case STANDARD:
				Logger.log("Buraco Game", "Trying to refresh standard banner! :)");
				break;
			default:
				Logger.log("Buraco Game", "Refresh only supported by STANDARD BANNER! :)");
				break;
		}
	}

}
