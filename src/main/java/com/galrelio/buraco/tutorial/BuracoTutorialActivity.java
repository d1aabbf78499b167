/*
 * Runs a scripted Buraco lesson on an AndEngine scene in portrait mode. AndEngine calls
 * onLoadEngine, onLoadResources, onLoadScene and onLoadComplete in that order. Screen size and
 * card scale are measured first, then the textures and fonts that depend on that scale are loaded,
 * and finally the table, the 108-card deck, four hands and a welcome balloon are built. Each
 * show...Tutorial step then clears the previous arrow and balloon, draws its own, and passes
 * control to the next step through a balloon button or a touch handler. The steps share
 * enabledPlayerCards, enabledDiscardCard, playerSelectMode and canDrawFromStock to decide which
 * player actions move the lesson forward.
 */
package com.galrelio.buraco.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeren.analytics.EventSender;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.lormeren.util.DialogMaker;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.GamePlayerProfile;
import com.galrelio.buraco.PreferenceInterface;
import com.galrelio.buraco.R;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.util.ImmersiveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * The engine, render surface and onLoad... sequence come from BaseGameActivity. After
 * onLoadComplete, everything runs from touch handlers, button callbacks and animation-end
 * callbacks.
 */
public class BuracoTutorialActivity extends BaseGameActivity {

    /**
     * Target card width as a fraction of the portrait screen width. setupScreenDimensions
     * multiplies the width by this and divides by CARD_TEXTURE_WIDTH to get the desired scale. For
     * example, 720 px wide gives 122.4 px per card, a scale of 1.44.
     */
    private static final float CARD_REL_DIM = 0.17f;
    /**
     * Minimum balloon height as a fraction of screen height: 256 px on a 1280 px screen. Both
     * balloon builders raise any shorter balloon to this height. The welcome and end balloons also
     * use it as their top offset.
     */
    private static final float BALOON_MINIMUN_HEIGHT_PERC = 0.2f;
    private static final int MAX_PLAYERS = 4;

    /**
     * Values for playerSelectMode. In meld mode, checkPlayerCardClicked tests the selection
     * against enabledPlayerCards; in discard mode, it tests against enabledDiscardCard.
     */
    private static final int PLAYR_SELECT_MELD = 1;
	private static final int PLAYR_SELECT_DISCARD = 2;

	/**
	 * Index of the human seat in players and in the DIST_PLAYER_* arrays. onLoadComplete always
	 * puts the PlayerHandTutorial at index 0.
	 */
	private static final int PLAYER_POS = 0;
	/**
	 * Pixel size of one card face in the deck atlases. createCards steps through the atlases in
	 * these units, and cardScale converts them to screen pixels.
	 */
	private static final int CARD_TEXTURE_WIDTH = 85;
	private static final int CARD_TEXTURE_HEIGHT = 122;

    /**
     * Layout values written by updateScreenConstants from the camera and card sizes. They are
     * public and static, so they hold the last computed layout for all instances. Meld areas, the
     * discard pile, the stock touch area, legends, arrows and buttons read them.
     */
    public static int[] DIST_PLAYER_X = {0, 0, 0, 0};
    public static int[] DIST_PLAYER_Y = {0, 0, 0, 0};
    public static int[] DIST_PLAYER_R = {0, 0, 0, 0};
    public static int[] DIST_PLAYER_ALIGN = {0, 0, 0, 0};
    public static float SHUFFLE_X = 0f;
    public static float SHUFFLE_Y = 0f;
    public static float SHUFFLE_R = 0f;
    public static float STOCK_X = 0f;
    public static float STOCK_Y = 0f;
    public static float STOCK_R = 0f;
    public static float ARROW_STOCK_X = 0f;
    public static float ARROW_STOCK_Y = 0f;
    public static float ARROW_STOCK_Y_END = 0f;
    public static float ARROW_STOCK_R = 0f;
    public static float ARROW_DISCARD_X = 0f;
    public static float ARROW_DISCARD_Y = 0f;
    public static float ARROW_DISCARD_Y_END = 0f;
    public static float ARROW_DISCARD_R = 0f;
    public static float[] POT_X = {0, 0};
    public static float[] POT_Y = {0, 0};
    public static float[] POT_R = {0, 0};
    public static float DISCARD_X = 0f;
    public static float DISCARD_Y = 0f;
    public static float DISCARD_R = 0f;
    public static float DISCARD_W = 0f;
    public static float PLAYER_MELDS_AREA_X = 0f;
    public static float PLAYER_MELDS_AREA_Y = 0f;
    public static float PLAYER_MELDS_AREA_WIDTH = 0f;
    public static float PLAYER_MELDS_AREA_HEIGHT = 0f;
    public static float PLAYER_MELDS_AREA_ROT = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_X = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_Y = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0f;
    public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0f;
    public static float RIVAL_MELDS_AREA_X = 0f;
    public static float RIVAL_MELDS_AREA_Y = 0f;
    public static float RIVAL_MELDS_AREA_WIDTH = 0f;
    public static float RIVAL_MELDS_AREA_HEIGHT = 0f;
    public static float RIVAL_MELDS_AREA_ROT = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_X = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_Y = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0f;
    public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0f;
    public static float BUTTONS_SCREEN_X = 0f;
    public static float BUTTONS_SCREEN_Y = 0f;
    public static float BUTTONS_SCREEN_R = 0;
    private static Random random = new Random();
    private RepeatingSpriteBackground bkgTexture;
    /**
     * Portrait width in pixels. setupScreenDimensions makes this the smaller display dimension by
     * swapping if needed.
     */
    private int CAMERA_WIDTH;
    private int CAMERA_HEIGHT;
    /**
     * Three 512x512 atlases. Each holds 24 card faces in six 85-px columns and four 122-px rows.
     * The third also holds the two extra rank -1 faces in row 0, columns 4 and 5, and the two back
     * designs in row 1.
     */
    private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
    private BitmapTextureAtlas keyTexture;
    private TextureRegion mMenuBackgroundTextureRegion;
    /**
     * The card loop picks the suit with suitOrder[i / 13] and the rank, points and value with the
     * same i % 13 index, so these four arrays must stay in step. For example, i = 20 gives suit 2,
     * rank 14, points 10 and value 8.
     */
    private final int[] suitOrder = {4, 2, 1, 3};
    private final int[] rankOrder = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    private final int[] pointsOrder = {10, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15};
    private final int[] valueOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Seats in DIST_PLAYER order. Index 0 is the human PlayerHandTutorial; indices 1 to 3 are
     * AIHand instances that get 11 cards each in configureDeckForTutorial.
     */
    private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
    /**
     * Derived in setupScreenDimensions from CARD_TEXTURE_WIDTH/HEIGHT times cardScale. For
     * example, a scale of 1.44 gives 122.4 x 175.68 px.
     */
    private float cardWidth, cardHalfWidth, cardHeight, cardHalfHeight, cardScale;
    private Deck deck;
    /**
     * The two cards taken off the deck top while dealing. dealCards moves them to the POT
     * positions, and showPotsTutorial aims its arrow at the top one.
     */
    private Card potBottomBackCard, potTopBackCard;
    private MeldsOnTable playerMelds, rivalMelds;
    private ButtonPositionManager screenButtonsPositionManager;
    private Entity blackScreen;
    /**
     * Stock touch state. isStockTouchEnabled gates the whole handler. isStockTouchedDown is true
     * only while a press that began on the stock is in progress. isStockSelected tracks whether
     * the finger is currently inside the stock area, which decides whether release counts as a
     * tap.
     */
    private boolean isStockTouchEnabled;
    private boolean isStockTouchedDown;
    private Rectangle stockTouchArea;
    private CardsAnimation cardsAnimation;
    private PlayerHandTutorial humanPlayerHand;
    /**
     * Cards the player must select to make the meld. These are the four suit-4 cards that
     * configureDeckForTutorial puts in the hand, plus the card onTouchStock draws. The same set is
     * passed to allowCards.
     */
    private Deck enabledPlayerCards = new Deck();
    /**
     * True only during the draw-from-stock step. onTouchStock ignores taps until then and clears
     * the flag on the first draw, so a second tap draws nothing.
     */
    private boolean canDrawFromStock = false;
    private MeldSprite discardPile;
    /**
     * The single card the player may discard, the rank 11 suit 2 card added to the hand in
     * configureDeckForTutorial.
     */
    private Deck enabledDiscardCard = new Deck();
    private int playerSelectMode = PLAYR_SELECT_MELD;
    /**
     * Arrows currently attached to the scene. removeArrows detaches them all, and each step calls
     * it before placing its own arrows.
     */
    private List<BigArrowSprite> arrowsOnScreen = new ArrayList<BigArrowSprite>();
    private ButtonSprite orderCardsButton;
    /**
     * At most one balloon and one balloon button exist at a time. Both builders detach the
     * previous ones, and hideCurrenBaloon also nulls them. The button is attached to the scene
     * directly, not to this entity.
     */
    private IEntity currentBaloon;
    private Font mFont;
    private Font mBaloonFont;
    private TextureRegion bigArrowTextureRegion;
    private TextureRegion btnContinueTextureRegion;
    private TextureRegion btnPlayNowTextureRegion;
    private TextureRegion baloonBkgTextureRegion;
    private Text discardLegend;
    private Text playerMeldLegend;
    private Text rivalMeldLegend;
	private boolean isStockSelected;
    private ButtonSprite baloonButton;
    private BitmapTextureAtlas buttonsTextureAtlas;
    private Scene mScene;
    /**
     * Activity to open after the player leaves or finishes, read from the "nextActivity" extra.
     * When it is null, the activity only finishes.
     */
    private Class<?> nextActivityClass;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nextActivityClass = (Class<?>) extras.get("nextActivity");
        }

		// Locks portrait to match the PORTRAIT engine options and the width/height swap in
		// setupScreenDimensions.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ImmersiveUtil.hideSystemUI(getWindow());

        EventSender.getInstance(getApplicationContext())
                .sendViewTutorial();
    }

	@Override
	protected void onSetContentView() {
		// The render surface goes inside an inflated layout instead of being the whole content
		// view. The engine is its renderer, and it is centered using the base class's surface
		// layout params.
		final LinearLayout linearLayout = (LinearLayout)View.inflate(this, R.layout.activity_buraco_tutorial, null);

		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine);

		final RelativeLayout.LayoutParams relativeLayoutLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		relativeLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.addView(this.mRenderSurfaceView, relativeLayoutLayoutParams);

		this.setContentView(linearLayout);
	}

    /**
     * Opens the same leave confirmation as the Back key. The sender is not read.
     */
    public void onClickCloseTutorialButton(View sender){
        this.showSkipPopup();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies immersive mode each time the window regains focus, for example after the skip
        // dialog closes.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.instance().sendScreenName("tutorial");
        AnalyticsManager.instance().sendEvent("tutorial", "view", "tutorial");
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // Back never leaves directly. Returning true consumes the key, and the user must confirm
        // in the dialog.
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            showSkipPopup();
            return true;
        } else {
            return super.onKeyDown(pKeyCode, pEvent);
        }
    }

    /**
     * Builds a DialogMaker value map with a title, a question, two button labels and one action.
     * The action opens nextActivityClass with no transition when one was given, finishes this
     * activity, and logs the leave event. A warning sound plays first.
     */
    private void showSkipPopup(){
        GameSoundsManager.INSTANCE.playWarning();
        HashMap<Object, Object> values = new HashMap<Object, Object>();

        values.put(DialogMaker.Values.TITLE, R.string.quit_tutorial);
        values.put(DialogMaker.Values.TEXT_INFO, R.string.quit_tutorial_question);
        values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.leave);
        values.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.cancel_buraco);

        values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(nextActivityClass != null) {
                    startActivity(new Intent(BuracoTutorialActivity.this, nextActivityClass));
                    overridePendingTransition(0, 0);
                }
                finish();
                AnalyticsManager.instance().sendEvent("tutorial", "back", "button.cancel");
            }
        });

        DialogMaker.showComplexInfoDialogWithIcon(BuracoTutorialActivity.this, values);
    }

	@Override
	public Engine onLoadEngine() {
		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must run before updateScreenConstants and before onLoadResources. Both use cardWidth,
        // cardHeight or cardScale, and the font sizes are cardScale times 28 and 32.
        setupScreenDimensions();

		final Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        updateScreenConstants();

        // The camera covers exactly the portrait screen size, and FillResolutionPolicy stretches
        // the surface to fill the view.
        final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), camera);

        // Touch events are delivered on the engine update thread. The touch handlers below
        // therefore change scene entities on the same thread that updates them.
        engineOptions.getTouchOptions().setRunOnUpdateThread(true);
        return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
        // Each card sheet is loaded at (0,0) of its own atlas. createCards later cuts 85x122
        // regions out of these atlases by row and column.
        this.cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);

        mEngine.getTextureManager().loadTextures(cardTexture[0],cardTexture[1],cardTexture[2]);

		final BitmapTextureAtlas menuTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(menuTexture, this, "gfx/Gradiante_Mesa.png", 0, 0);
		// The table gradient is a 480x800 region starting at (2,2). onLoadComplete stretches it to
		// the camera size.
		this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(menuTexture, 2, 2, 480, 800, false);
		this.getEngine().getTextureManager().loadTexture(menuTexture);

        // The key-actions image and the tutorial sheet use per-language file names chosen by the
        // language_code string resource.
        String languageCode = this.getString(R.string.language_code);
        keyTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/key_actions_"+languageCode+".png", 0, 0);
        // The pot icon sits at x = 290, to the right of the key-actions image. onLoadComplete cuts
        // a 19x19 icon there, plus 210x66 at x 0 and 75x64 at x 210 for the hand's key sprites.
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
        mEngine.getTextureManager().loadTexture(keyTexture);

        BitmapTextureAtlas baloonBkgTexture = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(baloonBkgTexture, this, "gfx/tutorial_"+languageCode+".png", 0, 0);
        // Regions cut from the tutorial sheet: the balloon background (602x237 at 1,1), the
        // continue and play-now buttons stacked at x = 605, and the 84x84 arrow below them.
        baloonBkgTextureRegion = TextureRegionFactory.extractFromTexture(baloonBkgTexture, 1, 1, 602, 237, false);
        bigArrowTextureRegion = TextureRegionFactory.extractFromTexture(baloonBkgTexture, 605, 166, 84, 84, false);
        btnContinueTextureRegion = TextureRegionFactory.extractFromTexture(baloonBkgTexture, 605, 1, 211, 78, false);
        btnPlayNowTextureRegion = TextureRegionFactory.extractFromTexture(baloonBkgTexture, 605, 83, 211, 78, false);
        mEngine.getTextureManager().loadTexture(baloonBkgTexture);

        // The felt image is tiled across the whole camera area as the scene background.
        bkgTexture = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));

        final BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Font sizes follow the card scale. For example, a scale of 1.44 gives 40 px legend text
        // and 46 px balloon text; the int cast truncates 40.32 and 46.08.
        mFont = FontFactory.create(fontTexture, Typeface.DEFAULT_BOLD, (int)(cardScale*28), true, Color.WHITE);
        this.mEngine.getTextureManager().loadTexture(fontTexture);
        this.mEngine.getFontManager().loadFont(mFont);

        final BitmapTextureAtlas baloonFontTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mBaloonFont = FontFactory.create(baloonFontTexture, Typeface.DEFAULT_BOLD, (int)(cardScale*32), true, Color.DKGRAY);
        this.mEngine.getTextureManager().loadTexture(baloonFontTexture);
        this.mEngine.getFontManager().loadFont(mBaloonFont);

        // A strip of 64x64 action icons. configureScreenButtons cuts icons at x 256, 128 and 0,
        // and the order button switches its region between x 0 and 64.
        buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.DEFAULT);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);
        mEngine.getTextureManager().loadTexture(buttonsTextureAtlas);

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any DialogMaker dialog still open, such as the skip confirmation.
        DialogMaker.close();
    }

	@Override
	public Scene onLoadScene() {
		this.mScene = new Scene();
        // With binding on, a press keeps sending its MOVE and UP events to the area it went down
        // on, even outside it. The stock handler relies on this for its bounds check.
        // Front-to-back traversal asks the most recently registered areas first, such as the
        // balloon button.
        this.mScene.setTouchAreaBindingEnabled(true);
        this.mScene.setOnAreaTouchTraversalFrontToBack();

        return this.mScene;
	}

	@Override
	public void onLoadComplete() {
		// Two layers: the tiled felt as the scene background, then the gradient sprite stretched
		// over the whole camera with dithering enabled.
		this.mScene.setBackground(bkgTexture);

        final Sprite boardBackground = new Sprite(0, 0, this.mMenuBackgroundTextureRegion){
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }
        };
        boardBackground.setWidth(CAMERA_WIDTH);
        boardBackground.setHeight(CAMERA_HEIGHT);
        this.mScene.attachChild(boardBackground);

        // Container handed to CardSpriteManager.init. Cards, legends, touch areas and the dim
        // overlay added through CardSpriteManager are grouped under it, above the board.
        Entity spriteAnimationContainer = new Entity();
        this.mScene.attachChild(spriteAnimationContainer);

        // 52 designs times two copies, plus two copies of each of the two extra cards, makes the
        // 108 that createCards adds. deckCopy later receives a copy and is riffled.
        deck = new Deck(108);
        Deck deckCopy = new Deck(108);

        AnimationSpeed.setDuration(2);

        // These MeldsOnTable settings are static, so they apply to every MeldsOnTable in the
        // process and must be set before playerMelds and rivalMelds are built. Rank 7, the first
        // entry of rankOrder, and rank -1, the rank of the extra cards, go into WILD_RANKS.
        MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
        MeldsOnTable.RULES = 1;
        MeldsOnTable.SORT_TYPE = 9;
        MeldsOnTable.WILD_RANKS.add(7);
        MeldsOnTable.WILD_RANKS.add(-1);
        MeldsOnTable.DIRECTION = 1;
        MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
        MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
        MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
        MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
        MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;

        // The player's meld area uses the layout from updateScreenConstants. Touching the empty
        // table calls onTouchMeldsTable, and touching an existing meld does nothing. Its frame
        // stays hidden until dealCards, and attaching it at index 0 puts it before all earlier
        // scene children.
        playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X, PLAYER_MELDS_AREA_Y, PLAYER_MELDS_AREA_ROT, PLAYER_MELDS_AREA_WIDTH, PLAYER_MELDS_AREA_HEIGHT, PLAYER_MELDS_AREA_MARGIN_X, PLAYER_MELDS_AREA_MARGIN_Y, PLAYER_MELDS_AREA_MARGIN_END_X, PLAYER_MELDS_AREA_MARGIN_END_Y, cardWidth, cardHeight);
        playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack(){

            @Override
            public void onSelect() {
                onTouchMeldsTable();
            }
        }, new IMeldSelectCallBack(){

            @Override
            public void onSelect(MeldSprite meld) {
                //Nothing
            }

            @Override
            public void onMeldCompressed() {
                //Nothing
            }});

        this.mScene.registerTouchArea(playerMelds.touchArea);
        playerMelds.enableTouchMelds();
        playerMelds.enableTouchTable();
        playerMelds.createFrame(0.99f);
        playerMelds.showFrame(false);
        this.mScene.attachChild(playerMelds.frame, 0);

        // The rival area gets no table callback, and meld touches are ignored, so it only displays
        // melds and a frame.
        rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, RIVAL_MELDS_AREA_Y, RIVAL_MELDS_AREA_ROT, RIVAL_MELDS_AREA_WIDTH, RIVAL_MELDS_AREA_HEIGHT, RIVAL_MELDS_AREA_MARGIN_X, RIVAL_MELDS_AREA_MARGIN_Y, RIVAL_MELDS_AREA_MARGIN_END_X, RIVAL_MELDS_AREA_MARGIN_END_Y, cardWidth, cardHeight);
        rivalMelds.setOnTouchCallBack(null,null);
        this.mScene.registerTouchArea(rivalMelds.touchArea);
        rivalMelds.createFrame(0.99f);
        rivalMelds.showFrame(false);
        rivalMelds.meldCallBack = new IMeldSelectCallBack() {

            @Override
            public void onSelect(MeldSprite meld) {
                //Nothing
            }

            @Override
            public void onMeldCompressed() {
                //Nothing
            }
        };
        this.mScene.attachChild(rivalMelds.frame, 0);

        // Two back designs from row 1 of the third atlas, at x 0 and x 85. Each is handed to
        // CardSpriteManager with a count of 48.
        TextureRegion cardBackRegion = TextureRegionFactory.extractFromTexture(cardTexture[2], 0, 122, 85, 122, false);
        TextureRegion cardBackRegion2 = TextureRegionFactory.extractFromTexture(cardTexture[2], CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);

        CardSpriteManager.init(spriteAnimationContainer, cardWidth, cardHeight, cardScale);
        CardSpriteManager.createBackCardsPool(cardBackRegion, 48);
        CardSpriteManager.createBackCardsPool2(cardBackRegion2, 48);

        // CardSpriteManager and both animation handlers run every frame. Every IAnimationCallBack
        // in the step chain depends on callBackHandler being registered.
        this.mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);

        cardsAnimation = new CardsAnimation(deck);
        mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
        mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);

        // Putting the meld touch area in the card container lets setTop raise it over cards when a
        // wrong selection is tapped.
        CardSpriteManager.addEntity(playerMelds.touchArea);

        createCards();

        // The discard pile is a MeldSprite placed at DISCARD_X/Y, and touching it calls
        // onTouchDiscardPile. Its touch area is fixed at DISCARD_W by one card height. The pile
        // never grows wider than DISCARD_W, so it fills the row to the right of the stock.
        discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, new IMeldSelectCallBack(){

            @Override
            public void onSelect(MeldSprite meld) {
                onTouchDiscardPile();
            }

            @Override
            public void onMeldCompressed() {
                //Nothing
            }});

        discardPile.setType(1);
        discardPile.setDirection(1);
        discardPile.meld.sortBy(0);
        discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
        discardPile.setMaxWidth(DISCARD_W);
        CardSpriteManager.addEntity(discardPile.touchArea);
        this.mScene.attachChild(discardPile.frame, 0);
        discardPile.showFrame(false);
        this.mScene.registerTouchArea(discardPile.touchArea);


        // An invisible one-card rectangle over the stock. It decides whether a press counts as a
        // tap: the top card is tinted while the finger is inside, and only a release inside calls
        // onTouchStock.
        stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight)
        {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
            {
                if(isStockTouchEnabled) {

                    try {

                        switch (pSceneTouchEvent.getAction())
                        {
                            // MOVE is ignored unless the press began here. Because of touch
                            // binding, moves outside still arrive, and the local bounds check
                            // removes the tint when the finger slides off and restores it when the
                            // finger comes back.
                            case TouchEvent.ACTION_MOVE:

                                if(isStockTouchedDown==false) return true;

                                if(pTouchAreaLocalX<stockTouchArea.getWidth() && pTouchAreaLocalX>0 && pTouchAreaLocalY<stockTouchArea.getHeight() && pTouchAreaLocalY>0)
                                {
                                    if(!isStockSelected) {
                                        // deck.numCards is checked before every tint, so an empty
                                        // stock never asks for a sprite of a missing top card.
                                        if (deck.numCards > 0)
                                            CardSpriteManager.get(deck.getTop()).setColor(0.83f, 0.75f, 0.43f);
                                        isStockSelected = true;
                                    }
                                }
                                else
                                {
                                    if(isStockSelected) {
                                        if (deck.numCards > 0)
                                            CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
                                        isStockSelected = false;
                                    }
                                }

                                break;
                            // A cancelled gesture clears both the tint and both flags, so the next
                            // press starts fresh.
                            case TouchEvent.ACTION_CANCEL:
                                if(deck.numCards>0) CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
                                isStockSelected = false;
                                isStockTouchedDown = false;

                                break;
                            case TouchEvent.ACTION_DOWN:
                                if(deck.numCards>0) CardSpriteManager.get(deck.getTop()).setColor(0.83f, 0.75f, 0.43f);
                                isStockTouchedDown = true;
                                isStockSelected = true;

                                break;
                            // Only a release while still inside the area (isStockSelected) reaches
                            // onTouchStock. onTouchStock does nothing unless canDrawFromStock is
                            // set.
                            case TouchEvent.ACTION_UP:
                                if(isStockSelected)
                                {
                                    if(deck.numCards>0) CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
                                    isStockSelected = false;
                                    onTouchStock();
                                }

                                isStockTouchedDown = false;
                                break;
                        }


                    } catch (Exception ex) {
                        // A failure is printed and the touch is still consumed.
                        ex.printStackTrace();
                        return true;
                    }
                }
                else
                {
                    // When the stock is disabled, any tint left over from an earlier press is
                    // cleared on the next touch.
                    if(isStockSelected) {
                        if (deck.numCards > 0)
                            CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
                        isStockSelected = false;
                        isStockTouchedDown = false;
                    }
                }

                // Always true, so touches on the stock never reach areas behind it.
                return true;
            }
        };

        stockTouchArea.setVisible(false);
        // Rotating around the top-left corner matches the STOCK_X/Y anchor used for the stock
        // cards.
        stockTouchArea.setRotationCenter(0,0);
        this.mScene.attachChild(stockTouchArea);
        this.mScene.registerTouchArea(stockTouchArea);

        // deckCopy gets the same cards and is then riffled; deck itself keeps its creation order.
        deckCopy.copyFrom(deck);
        deckCopy.riffle();

        //Legends:
        discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
        // The discard legend is semi-transparent and centered both across the screen and within
        // one card height of the discard row. It stays hidden until dealCards, and the discard
        // steps switch its alpha between 1 and 0.5.
        discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        discardLegend.setAlpha(0.7f);
        discardLegend.setVisible(false);
        discardLegend.setRotationCenter(0,0);
        discardLegend.setPosition((CAMERA_WIDTH-discardLegend.getWidth())*0.5f, DISCARD_Y + (cardHeight-discardLegend.getHeight())*0.5f);
        CardSpriteManager.addEntity(discardLegend);

        createMeldAreasLegends();

        // Meld highlight labels use the same white legend font.
        MeldHighlightManager.setTextFont(mFont);

        // Two key sprites, 75x64 at x 210 and 210x66 at x 0, scaled by cardScale from their
        // top-left corner. Only the human hand's constructor receives them.
        TextureRegion aux = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
        Sprite auxS = new Sprite(0, 0, aux);
        auxS.setRotationCenter(0, 0);
        auxS.setScaleCenter(0, 0);
        auxS.setScale(cardScale);

        aux = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66, false);
        Sprite auxS1 = new Sprite(0, 0, aux);
        auxS1.setRotationCenter(0, 0);
        auxS1.setScaleCenter(0, 0);
        auxS1.setScale(cardScale);

        TextureRegion potIconRegion = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
        SparseArray<GamePlayerProfile> playerProfiles = new SparseArray<GamePlayerProfile>();
        //the curent player will be the human player
        for(int i = 0; i < 4; i++){
            // Each seat gets a pot icon. Seat 0 scales its icon to one seventh of a card height,
            // about 25 px for a 175.68 px card; AIHand instead receives cardHeight / 7 as a
            // parameter. Only the human hand's touch shape is registered. AI hands are 65% of the
            // screen width plus twice AIHand.BACKGROUND_BORDER.
            Sprite aux2 = new Sprite(0, 0, potIconRegion);
            if(i==0) {
                aux2.setScale((cardHeight / 7) / aux2.getWidth());
                humanPlayerHand = new PlayerHandTutorial(DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, auxS, auxS1);
                players[i] = humanPlayerHand;
                this.mScene.registerTouchArea(players[i].getTouchShape());

                playerProfiles.put(i, createHumanPlayerProfile());
            }
            else {
                players[i] = new AIHand( DIST_PLAYER_ALIGN[i], (cardHeight / 7), CAMERA_WIDTH*0.65f + AIHand.BACKGROUND_BORDER*2, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight);

                playerProfiles.put(i, createSPBot(i));
            }

            players[i].setIcon(aux2);
            // setupTimeOut runs for every seat, human and AI.
            players[i].setupTimeOut();
        }
        // The hand starts locked: no selection and no expansion until the select-cards step
        // enables selection.
        humanPlayerHand.setSelectedEnable(false);
        humanPlayerHand.setExpandEnabled(false);

        // Buttons, the dim overlay and the card-click callback must exist before the welcome
        // balloon, because dealCards and the later steps use all of them.
        configureScreenButtons();
        setupBlackScreen();
        configurePlayerAreaTouch();
        screenButtonsPositionManager.updateButtons();

        this.showWellcomeToTutorial();
	}

    /**
     * Both legends are centered horizontally and vertically inside their meld areas, with alpha
     * 0.7. They stay hidden until dealCards, and the meld steps switch their alpha between 1 and
     * 0.5.
     */
    private void createMeldAreasLegends() {
        playerMeldLegend = new Text(0, 0, mFont, getString(R.string.your_meld_area), HorizontalAlign.CENTER);
        playerMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        playerMeldLegend.setAlpha(0.7f);
        playerMeldLegend.setVisible(false);
        playerMeldLegend.setRotationCenter(0,0);
        playerMeldLegend.setPosition((CAMERA_WIDTH-playerMeldLegend.getWidth())*0.5f, PLAYER_MELDS_AREA_Y+(PLAYER_MELDS_AREA_HEIGHT*0.5f)-(playerMeldLegend.getHeight()*0.5f));
        CardSpriteManager.addEntity(playerMeldLegend);

        rivalMeldLegend = new Text(0, 0, mFont, getString(R.string.rival_meld_area), HorizontalAlign.CENTER);
        rivalMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        rivalMeldLegend.setAlpha(0.7f);
        rivalMeldLegend.setVisible(false);
        rivalMeldLegend.setRotationCenter(0,0);
        rivalMeldLegend.setPosition((CAMERA_WIDTH-rivalMeldLegend.getWidth())*0.5f, RIVAL_MELDS_AREA_Y+(RIVAL_MELDS_AREA_HEIGHT*0.5f)-(rivalMeldLegend.getHeight()*0.5f));
        CardSpriteManager.addEntity(rivalMeldLegend);
    }

    /**
     * Computes cardScale as the desired scale, capped by a physical size limit. For example, on a
     * 720x1280 screen at 320 dpi, the desired scale is 720*0.17/85 = 1.44 and the cap is 189/85 =
     * 2.22, so the scale is 1.44. That gives cards of 122.4 x 175.68 px.
     */
    private void setupScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        CAMERA_WIDTH = display.getWidth();
        CAMERA_HEIGHT = display.getHeight();
        
        display.getRotation();

        // Guarantees portrait values even if the display reports landscape, so CAMERA_WIDTH is
        // always the short side.
        if(CAMERA_WIDTH>CAMERA_HEIGHT){
            int auxW = CAMERA_WIDTH;
            CAMERA_WIDTH = CAMERA_HEIGHT;
            CAMERA_HEIGHT = auxW;
        }

        float scaleDesired = (CAMERA_WIDTH *CARD_REL_DIM)/CARD_TEXTURE_WIDTH;

        // use densityDpi when xdpi is below 120
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Uses the horizontal physical dpi unless it reports below 120, in which case the density
        // bucket value is used instead.
        float dpi = dm.xdpi;
        if (dpi < 120)
            dpi = dm.densityDpi;

        // pixels in 1.5 cm
        final double MAX_CARD_INCHES = 1.5 / 2.54;
        // Pixels in 1.5 cm at this dpi. For example, 320 dpi gives 320 * 0.5906 ≈ 189 px as the
        // widest allowed card.
        float maxCmeters = (float) (dpi * MAX_CARD_INCHES);
        float cmeters = maxCmeters;

        float scaleMax = cmeters/CARD_TEXTURE_WIDTH;

        boolean removeScaleTablet = PreferenceInterface.getRemoveScaleTablet(getApplicationContext());

        // Large screens are capped unless the preference turns the cap off. For example, at 1600
        // px wide and 160 dpi, the desired 3.2 is cut to 94.5/85 ≈ 1.11.
        if(!removeScaleTablet && scaleDesired>scaleMax)
            cardScale = scaleMax;
        else
            cardScale = scaleDesired;

        cardWidth = (CARD_TEXTURE_WIDTH * cardScale);
        cardHalfWidth = cardWidth / 2;
        cardHeight = (CARD_TEXTURE_HEIGHT * cardScale);
        cardHalfHeight = cardHeight / 2;
    }

    /**
     * Lays out the table from the camera and card sizes. For example, at 720x1280 with
     * 122.4x175.68 cards: STOCK is at (30.1, 469.3), DISCARD_X is 157.5 with width 532.4, the
     * player melds take y 650 with height 444.3, and the rival melds take y 30.1 with height
     * 434.2.
     */
    private void updateScreenConstants() {

        // Seat anchors. Seat 0 is centered at the bottom edge with rotation 0, seat 1 at the left
        // edge rotated 90, seat 2 at the top rotated 180, and seat 3 just past the right edge
        // rotated -90. The align codes 4, 1, 2 and 3 go to the hand constructors.
        DIST_PLAYER_X[PLAYER_POS] = (int) ((CAMERA_WIDTH/2) - (cardWidth/2));
        DIST_PLAYER_X[1] = 0;
        DIST_PLAYER_X[2] = DIST_PLAYER_X[PLAYER_POS] ;
        DIST_PLAYER_X[3] = CAMERA_WIDTH +5;

        DIST_PLAYER_Y[PLAYER_POS] = CAMERA_HEIGHT ;
        DIST_PLAYER_Y[1] = (int) ((cardWidth/2) + (CAMERA_WIDTH/2));
        DIST_PLAYER_Y[2] = 0;
        DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];

        DIST_PLAYER_R[PLAYER_POS] = 0;
        DIST_PLAYER_R[1] = 90;
        DIST_PLAYER_R[2] = 180;
        DIST_PLAYER_R[3] = -90;

        DIST_PLAYER_ALIGN[PLAYER_POS] = 4;
        DIST_PLAYER_ALIGN[1] = 1;
        DIST_PLAYER_ALIGN[2] = 2;
        DIST_PLAYER_ALIGN[3] = 3;

        // The shuffle spot is the screen center, offset for a card turned -90 degrees, so the
        // card's height runs horizontally.
        SHUFFLE_X = (CAMERA_WIDTH /2) - cardHalfHeight;
        SHUFFLE_Y = (CAMERA_HEIGHT /2) + cardHalfWidth;
        SHUFFLE_R = -90;

        // The stock sits one seventh of a card height plus 5 px from the left edge, vertically
        // about half a card above the center.
        STOCK_X = cardHeight/7 + 5;
        STOCK_Y = ((CAMERA_HEIGHT-cardHeight)/2) - cardHalfHeight + 5;
        STOCK_R = 0;

        // Pot offsets are negative x values. Pot 0 is five sixths of a card width to the left, and
        // pot 1 is turned -90 and shifted further left by the height-width difference.
        POT_X[0] = -(cardWidth/6)*5;
        POT_Y[0] = 0;
        POT_R[0] = 0;

        POT_X[1] = -(cardWidth/5)*4-(cardHeight-cardWidth);
        POT_Y[1] = cardHeight-(cardHeight-cardWidth)/2;
        POT_R[1] = -90;

        // The discard row starts 5 px right of the stock and extends to STOCK_X from the right
        // edge, mirroring the left margin.
        DISCARD_X = STOCK_X+cardWidth+5;
        DISCARD_Y = STOCK_Y;
        DISCARD_R = 0;
        DISCARD_W = (CAMERA_WIDTH-DISCARD_X)-STOCK_X;

        // Arrow anchors for an arrow 44*cardScale wide. It is centered over the card, its end sits
        // half an arrow above the card's top, and its start is another half arrow higher.
        ARROW_STOCK_X = STOCK_X + (cardWidth/2) - (44*cardScale)*0.5f;
        ARROW_STOCK_Y_END = STOCK_Y - (44*cardScale)*0.5f;
        ARROW_STOCK_Y = ARROW_STOCK_Y_END - (44*cardScale)*0.5f;
        ARROW_STOCK_R = 0;

        ARROW_DISCARD_X = DISCARD_X + (cardWidth/2) - (44*cardScale)*0.5f;
        ARROW_DISCARD_Y_END = DISCARD_Y - (44*cardScale)*0.5f;
        ARROW_DISCARD_Y = ARROW_DISCARD_Y_END - (44*cardScale)*0.5f;
        ARROW_DISCARD_R = 0;

        // The player melds span from 5 px below the stock row to 10 px above the human hand's card
        // height at the bottom.
        PLAYER_MELDS_AREA_X = 0;
        PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
        PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH;
        PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT-cardHeight-PLAYER_MELDS_AREA_Y - 10;
        PLAYER_MELDS_AREA_ROT = 0;
        PLAYER_MELDS_AREA_MARGIN_X = cardHeight/7 + 5;
        PLAYER_MELDS_AREA_MARGIN_Y = 0;
        PLAYER_MELDS_AREA_MARGIN_END_X = 0;
        PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
        // The rival melds span from the top margin to 5 px above the stock row. The end margin
        // keeps room on the right, a third of a card width plus half the height-width difference
        // plus 5 px.
        RIVAL_MELDS_AREA_X = 0;
        RIVAL_MELDS_AREA_Y = cardHeight/7 + 5;
        RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH;
        RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_AREA_Y;
        RIVAL_MELDS_AREA_ROT = 0;
        RIVAL_MELDS_AREA_MARGIN_X = cardHeight/7 + 5;
        RIVAL_MELDS_AREA_MARGIN_Y = 0;
        RIVAL_MELDS_AREA_MARGIN_END_X = cardWidth/3 + (cardHeight-cardWidth)/2 + 5;
        RIVAL_MELDS_AREA_MARGIN_END_Y = 0;

    }

    /**
     * Builds 104 regular cards and 4 extra cards, each with a sprite registered in
     * CardSpriteManager.
     */
    private void createCards(){
        int pI = 0;
        int pJ = 0;
        int pK = 0;

        // 6 cards per texture row, 4 rows (24 cards) per texture
        for(int i=0; i<52; i++) {
            // Maps card index i to an atlas, column and row. For example, i = 30 gives row 30/6 =
            // 5 and column 0; atlas 30/24 = 1 takes away 4 rows, leaving row 1. So the region is
            // at (0, 122) in the second atlas, and the card is suit 1, rank 11, 5 points, value 5.
            pJ = i / 6;
            pI = i % 6;

            pK = i / 24;
            pJ = pJ - (pK * 4);

            TextureRegion cardRegion = TextureRegionFactory.extractFromTexture(cardTexture[pK], pI * CARD_TEXTURE_WIDTH, pJ * CARD_TEXTURE_HEIGHT, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
            // The last constructor argument tells the two copies of each design apart. The
            // sprite's toString returns the card's string, which makes log output readable.
            Card card = new Card(suitOrder[i/13], rankOrder[i%13], pointsOrder[i%13], valueOrder[i%13], 0);
            final String cardString = card.toString();
            Sprite cardSprite = new Sprite(0, 0, cardRegion){
                @Override
                protected void onInitDraw(final GL10 pGL) {
                    super.onInitDraw(pGL);
                    GLHelper.enableDither(pGL);
                }

                @Override
                public String toString() {
                    return cardString;
                }
            };

            // A second copy of the same design shares the same texture region and differs only in
            // the last argument, 1.
            Card card1 = new Card(suitOrder[i/13], rankOrder[i%13], pointsOrder[i%13], valueOrder[i%13], 1);
            final String card1String = card.toString();
            Sprite card1Sprite = new Sprite(0, 0, cardRegion){
                @Override
                protected void onInitDraw(final GL10 pGL) {
                    super.onInitDraw(pGL);
                    GLHelper.enableDither(pGL);
                }

                @Override
                public String toString() {
                    return card1String;
                }
            };

            // Both copies go on top of the deck and are registered with CardSpriteManager, so
            // later CardSpriteManager.get and setTop calls find the sprite for each card.
            deck.addTop(card);
            deck.addTop(card1);
            CardSpriteManager.add(card, cardSprite);
            CardSpriteManager.add(card1, card1Sprite);
        }

        // The two extra designs use suits 5 and 6, rank -1, 50 points and value valueOrder[0],
        // from row 0 of the third atlas at x 340 and 425. Each is added in copies 0 and 1, with
        // fixed toString labels.
        TextureRegion cardRegion = TextureRegionFactory.extractFromTexture(cardTexture[2], 340, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
        Card card = new Card(5, -1, 50, valueOrder[0], 0);
        Sprite cardSprite = new Sprite(0, 0, cardRegion){
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }

            @Override
            public String toString() {
                return "Z1(0)";
            }
        };

        Card card1 = new Card(5, -1, 50, valueOrder[0], 1);
        Sprite card1Sprite = new Sprite(0, 0, cardRegion){
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }

            @Override
            public String toString() {
                return "Z1(1)";
            }
        };

        deck.addTop(card);
        deck.addTop(card1);
        CardSpriteManager.add(card, cardSprite);
        CardSpriteManager.add(card1, card1Sprite);


        cardRegion = TextureRegionFactory.extractFromTexture(cardTexture[2], 425, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
        card = new Card(6, -1, 50, valueOrder[0], 0);
        cardSprite = new Sprite(0, 0, cardRegion){
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }

            @Override
            public String toString() {
                return "Z2(0)";
            }
        };

        card1 = new Card(6, -1, 50, valueOrder[0], 1);
        card1Sprite = new Sprite(0, 0, cardRegion){
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }

            @Override
            public String toString() {
                return "Z2(1)";
            }
        };

        deck.addTop(card);
        deck.addTop(card1);
        CardSpriteManager.add(card, cardSprite);
        CardSpriteManager.add(card1, card1Sprite);
    }

    /**
     * Creates three 64 px screen buttons stacked by ButtonPositionManager at the top-right. The
     * first two are disabled for the whole lesson and only play a sound; the first posts the sound
     * to the UI thread. Only the order button is enabled, in the order-cards step.
     */
    private void configureScreenButtons(){
        screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
        updateScreenButtonsPosition();

        TextureRegion buttonRegion = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 256, 0, 64, 64, false);
        ButtonSprite buttonSprite = new ButtonSprite(buttonRegion, new IButtonCallBack(){

            @Override
            public void onClick() {
                BuracoTutorialActivity.this.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        GameSoundsManager.INSTANCE.playMenu();
                    }});

            }});

        buttonSprite.enable(false);
        screenButtonsPositionManager.addButton(buttonSprite);

        //new button
        buttonRegion = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 128, 0, 64, 64, false);
        buttonSprite = new ButtonSprite(buttonRegion, new IButtonCallBack(){

            @Override
            public void onClick() {
                GameSoundsManager.INSTANCE.playMenu();
            }});

        buttonSprite.enable(false);
        screenButtonsPositionManager.addButton(buttonSprite);

        TextureRegion orderCardsRegion = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 64, 64, false);
        orderCardsButton = new ButtonSprite(orderCardsRegion, new IButtonCallBack(){

            @Override
            public void onClick() {
                // Pressing sort reveals the balloon's continue button, which
                // showOrderCardsTutorial hides, so the player must sort at least once before
                // moving on.
                if(baloonButton!=null) {
                    baloonButton.setVisible(true);
                    baloonButton.enable(true);
                }

                // Switches between sort types 1 and 9. It also shifts the shared icon region to x
                // 0 or 64, so the icon shows the other order, then re-lays and animates the hand.
                if (humanPlayerHand.sortType == 1) {
                    humanPlayerHand.sortBy(9);
                    orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
                } else {
                    humanPlayerHand.sortBy(1);
                    orderCardsButton.getTextureRegion().setTexturePosition(64, 0);
                }

                humanPlayerHand.update();
                cardsAnimation.animate(humanPlayerHand.cards, true, null);

                GameSoundsManager.INSTANCE.playMenu();
            }});

        orderCardsButton.enable(false);
        screenButtonsPositionManager.addButton(orderCardsButton);
    }

    /**
     * Anchors the button column 70*cardScale from the right edge and 10*cardScale from the top.
     * For example, a scale of 1.44 gives (619.2, 14.4).
     */
    private void updateScreenButtonsPosition() {
        BUTTONS_SCREEN_X = CAMERA_WIDTH - 70*cardScale;
        BUTTONS_SCREEN_Y = 10 * cardScale;
        BUTTONS_SCREEN_R = 0;
        screenButtonsPositionManager.setPosition(BUTTONS_SCREEN_X, BUTTONS_SCREEN_Y, BUTTONS_SCREEN_R);
    }

    /**
     * Create the profile of the human player
     * @return PlayerProfile
     */
    private GamePlayerProfile createHumanPlayerProfile() {
        // In gameMode 1, the human gets a local placeholder identity: id "0", a localized name and
        // the no-photo avatar URL. Otherwise the identity is copied from the PlayerProfile
        // singleton.
        GamePlayerProfile playerProfile = new GamePlayerProfile();

        playerProfile.setBot(false);

        if(BuracoGameManager.gameMode == 1) {
            playerProfile.setId("0");
            playerProfile.setUsername(getString(R.string.username_me));
            playerProfile.setAvatar(BuracoUrlConstants.getAvatarUrl("avatar_nophoto.png"));
        }
        else{
            playerProfile.setId(PlayerProfile.instance().getId());
            playerProfile.setUsername(PlayerProfile.instance().getUsername());
            playerProfile.setAvatar(PlayerProfile.instance().getAvatar());
        }

        return playerProfile;
    }

    /**
     * Create the profile of a bot
     * @param pos position of the bot, used as its id
     * @return PlayerProfile
     */
    private GamePlayerProfile createSPBot(int pos) {
        GamePlayerProfile playerProfile = new GamePlayerProfile();

        // The bot name follows the global AI difficulty type. A type other than 1 to 3 leaves the
        // name unset; the id is the seat index as text.
        switch(AIManager.type){
            case 1: playerProfile.setUsername(getString(R.string.easy_bot));
                break;

            case 2: playerProfile.setUsername(getString(R.string.medium_bot));
                break;

            case 3: playerProfile.setUsername(getString(R.string.hard_bot));
                break;
        }

        playerProfile.setId("" + pos);
        playerProfile.setBot(true);

        return playerProfile;
    }

    /**
     * Sets up the fixed deal, resets both meld areas, shows every frame and legend, and animates
     * the pots, hands, stock and discard pile into place. The discard pile's animation end starts
     * the stock step. All table touches stay off until a later step turns them on.
     */
    public void dealCards() {

        configureDeckForTutorial();

        playerMelds.reset();
        rivalMelds.reset();

        for (int i = 0; i < MAX_PLAYERS; i++)
            players[i].showBackground(true);

        playerMelds.showFrame(true);
        rivalMelds.showFrame(true);
        discardPile.showFrame(true);
        discardLegend.setVisible(true);
        playerMeldLegend.setVisible(true);
        rivalMeldLegend.setVisible(true);

        // Low-level reset and hideAll run before any move, so sprites left from earlier layouts do
        // not stay visible.
        CardSpriteManager.resetLowLevel();

        try {

            CardSpriteManager.hideAll();

            if (potBottomBackCard != null) {
                cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
            }

            if (potTopBackCard != null) {
                cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
                CardSpriteManager.setTop(potTopBackCard);
            }

            // Hands are animated from seat 3 down to seat 0, which queues the human hand last.
            for (int i = MAX_PLAYERS - 1; i >= 0; i--) {
                players[i].update();
                cardsAnimation.animate(players[i], true, null);
            }

            discardPile.startX = DISCARD_X;
            discardPile.startY = DISCARD_Y;
            discardPile.rotation = DISCARD_R;
            discardPile.update();

            cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);

            enableTouchDiscardPile(false);
            enableTouchMelds(false);
            enableTouchStock(false);
            canDrawFromStock = false;

            // The end callback is the only link from dealing to the first table explanation. If
            // the animation never finishes, the lesson stops here.
            cardsAnimation.animate(discardPile, false, true, new IAnimationCallBack() {

                @Override
                public void onAnimationEnd() {
                    showStockTutorial();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces random dealing with a fixed hand. One rank-8 suit-4 card starts the discard pile,
     * and the human gets 11 chosen cards. Four suit-4 cards (ranks 8, 9, 11 and 12) are marked for
     * the meld, and rank 11 suit 2 is marked for the discard.
     */
    private void configureDeckForTutorial() {

        Card auxCard = deck.getOfSameRankAndSuit(8, 4);
        deck.remove(auxCard);
        discardPile.add(auxCard);

        //getting cards for this demo:
        Card c10s4 = deck.getOfSameRankAndSuit(10, 4);
        // The rank-10 suit-4 card is held out while pots and AI hands are taken. It then goes back
        // on top, so the first stock draw in onTouchStock always returns it.
        deck.remove(c10s4);

        // A second rank-8 suit-4 lookup finds the other copy, because the first copy was already
        // moved to the discard pile.
        auxCard = deck.getOfSameRankAndSuit(8, 4);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);
        enabledPlayerCards.addBottom(auxCard);

        auxCard = deck.getOfSameRankAndSuit(9, 4);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);
        enabledPlayerCards.addBottom(auxCard);

        auxCard = deck.getOfSameRankAndSuit(11, 4);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);
        enabledPlayerCards.addBottom(auxCard);

        auxCard = deck.getOfSameRankAndSuit(12, 4);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);
        enabledPlayerCards.addBottom(auxCard);

        auxCard = deck.getOfSameRankAndSuit(14, 4);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);

        auxCard = deck.getOfSameRankAndSuit(15, 4);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);

        auxCard = deck.getOfSameRankAndSuit(16, 1);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);

        auxCard = deck.getOfSameRankAndSuit(15, 1);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);

        auxCard = deck.getOfSameRankAndSuit(18, 1);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);

        auxCard = deck.getOfSameRankAndSuit(19, 1);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);

        auxCard = deck.getOfSameRankAndSuit(11, 2);
        deck.remove(auxCard);
        humanPlayerHand.add(auxCard);
        enabledDiscardCard.addBottom(auxCard);

        // The pots take the next two cards from the deck top, and each AI seat takes 11 cards from
        // the bottom.
        potBottomBackCard = deck.removeTop();
        potTopBackCard = deck.removeTop();

        for (int i = 1; i < MAX_PLAYERS; i++) {
            players[i].add(deck.removeBottomDeck(11));
        }

        deck.addTop(c10s4);
    }

    /**
     * Raises the stock's top card above the dim overlay, so it stays bright during the draw step.
     */
    private void bringStockToTop(){
        CardSpriteManager.setTop(deck.getTop());
    }

    public void enableTouchStock(boolean enabled){
        this.isStockTouchEnabled = enabled;
    }

    public void enableTouchDiscardPile(boolean enabled) {
        discardPile.setTouchEnabled(enabled);
    }

    public void enableTouchMelds(boolean enabled) {
        playerMelds.setTouchEnabled(enabled);
        rivalMelds.setTouchEnabled(enabled);
    }

    /**
     * A half-transparent black overlay over the whole camera. It is added to the card container
     * and hidden until a step needs to dim the table.
     */
    private void setupBlackScreen(){
        blackScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        blackScreen.setColor(0, 0, 0, 0.5f);
        blackScreen.setVisible(false);
        CardSpriteManager.addEntity(blackScreen);
    }

    /**
     * Raises the overlay before showing it. Anything a step raises afterwards, such as hand cards,
     * legends or touch areas, then draws above the dimmed table.
     */
    private void showBlackScreen(){
        CardSpriteManager.setTop(blackScreen);
        blackScreen.setVisible(true);
    }

    private void hideBlackScreen(){
        blackScreen.setVisible(false);
    }

    private void bringBlackScreenToTop(){
        // Re-raises the overlay only while it is visible, so a hidden overlay's order is left
        // alone.
        if(blackScreen.isVisible()) CardSpriteManager.setTop(blackScreen);
    }

    private void configurePlayerAreaTouch(){
        // Every card click in the human hand goes through checkPlayerCardClicked, which decides
        // whether the current step may advance.
        humanPlayerHand.setCardClickedCallBack(new IButtonCallBack() {

            @Override
            public void onClick() {
                checkPlayerCardClicked();
            }
        });
    }

    /**
     * Touching the meld table succeeds only if the selection passes hasCards against
     * enabledPlayerCards. Then a meld is built from the selected cards, the hand is unlocked and
     * re-laid, and the meld's animation end moves to showExplainFinishMeldTutorial. On a failed
     * check, the area flashes at half alpha and is raised, and the step stays open.
     */
    private void onTouchMeldsTable(){
        if(humanPlayerHand.getSelectedCards().hasCards(enabledPlayerCards)) {
            removeArrows();
            enableTouchMelds(false);
            hideBlackScreen();
            hideCurrenBaloon();
            playerMelds.createNewMeld(players[0].getSelectedCards());
            humanPlayerHand.allowAll();
            players[0].removeSelectedCards();
            players[0].update();
            cardsAnimation.animate(players[0], true, null);
            playerMelds.update();
            cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
                @Override
                public void onAnimationEnd() {
                    showExplainFinishMeldTutorial();
                }
            });
            enableTouchMelds(false);
            playerMeldLegend.setColor(1f , 1f , 1f , 0.5f);
        }
        else{
            playerMelds.touchArea.setColor(1f , 1f , 1f , 0.5f);
            playerMelds.touchArea.setVisible(true);
            CardSpriteManager.setTop(playerMelds.touchArea);
        }
    }

    /**
     * The arrow, overlay and balloon are removed first. Then the pile's meld tries to add the
     * selection. On success, the hand and pile are re-laid and animated, and the animation end
     * opens showExplainFinishDiscardTutorial. On failure, the pile's touch area is shown at half
     * alpha.
     */
    private void onTouchDiscardPile(){
        removeArrows();
        hideBlackScreen();
        hideCurrenBaloon();
        if (discardPile.meld.add(humanPlayerHand.getSelectedCards())) {
            players[PLAYER_POS].removeSelectedCards();
            players[PLAYER_POS].update();
            discardPile.update();
            cardsAnimation.animate(players[PLAYER_POS], false, null);

            cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
                @Override
                public void onAnimationEnd() {
                    showExplainFinishDiscardTutorial();
                }
            });


            enableTouchDiscardPile(false);
            discardLegend.setColor(1f , 1f , 1f , 0.5f);
        }
        else{
            discardPile.touchArea.setColor(1f , 1f , 1f , 0.5f);
            discardPile.touchArea.setVisible(true);
            CardSpriteManager.setTop(discardPile.touchArea);
        }
    }

    /**
     * updateStockSprites runs before the top card leaves. The top card is recorded in
     * enabledPlayerCards before removeTop moves it into the hand, so the drawn card becomes part
     * of the required meld.
     */
    private void onTouchStock() {
        if(canDrawFromStock) {
            removeArrows();
            hideBlackScreen();
            hideCurrenBaloon();
            enableTouchStock(false);
            canDrawFromStock = false;
            cardsAnimation.updateStockSprites();
            enabledPlayerCards.addBottom(deck.getTop());
            players[0].add(deck.removeTop());
            players[0].update();
            cardsAnimation.animate(players[0], true, new IAnimationCallBack(){

                @Override
                public void onAnimationEnd() {
                    showExplainMeldTutorial();
                }});
        }
    }

    /**
     * A click moves the step on only when the current selection passes hasCards against the
     * enabled set for the current mode. Other clicks just change the selection.
     */
    private void checkPlayerCardClicked() {

        if(playerSelectMode == PLAYR_SELECT_MELD)
        {
            if(humanPlayerHand.getSelectedCards().hasCards(enabledPlayerCards)) {
                removeArrows();
                showMeldTutorial();
            }
        }
        else if(playerSelectMode == PLAYR_SELECT_DISCARD)
        {
            if(humanPlayerHand.getSelectedCards().hasCards(enabledDiscardCard)) {
                removeArrows();
                showDiscardTutorial();
            }
        }

    }

    /**
     * First step: it dims the table and shows a centered welcome balloon. Its button clears
     * everything and calls dealCards.
     */
    private void showWellcomeToTutorial(){
        showBlackScreen();
        createBaloonWithButton(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC, R.string.tutorial_welcome, btnContinueTextureRegion, new IButtonCallBack(){

            @Override
            public void onClick() {
                hideBlackScreen();
                hideCurrenBaloon();
                dealCards();
            }});
    }

    /**
     * Dealing is finished. The balloon sits 1.5 card heights below the stock's top, and the arrow
     * is turned 180 and placed at the stock's top center.
     */
    private void showStockTutorial(){
        showBlackScreen();
        createBaloonWithButton(CAMERA_WIDTH*0.1f, STOCK_Y+cardHeight*1.5f, R.string.tutorial_stock, btnContinueTextureRegion, new IButtonCallBack(){

            @Override
            public void onClick() {
                showDiscardPileTutorial();
            }});

        addArrowAt(STOCK_X+cardHalfWidth, STOCK_Y, 180);
    }

    /**
     * Same balloon spot, with the arrow moved to the first card slot of the discard pile.
     */
    private void showDiscardPileTutorial(){
        removeArrows();
        hideCurrenBaloon();
        createBaloonWithButton(CAMERA_WIDTH*0.1f, STOCK_Y+cardHeight*1.5f, R.string.tutorial_discard_pile, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                showPotsTutorial();
            }
        });
        addArrowAt(DISCARD_X+cardHalfWidth, DISCARD_Y, 180);
    }

    /**
     * The arrow is placed from the top pot sprite's current position: one card height to the right
     * and half a card width up, turned -90.
     */
    private void showPotsTutorial(){
        removeArrows();
        hideCurrenBaloon();
       createBaloonWithButton(CAMERA_WIDTH*0.1f, STOCK_Y+cardHeight*1.5f, R.string.tutorial_pot, btnContinueTextureRegion, new IButtonCallBack() {
           @Override
           public void onClick() {
               showExplainDrawFromStockTutorial();
           }
       });

        Sprite sp = CardSpriteManager.get(potTopBackCard);
        addArrowAt(sp.getX()+cardHeight, sp.getY() - cardHalfWidth, -90);
    }

    /**
     * Re-dims the table and explains drawing before the stock becomes touchable.
     */
    private void showExplainDrawFromStockTutorial() {
        removeArrows();
        showBlackScreen();
        hideCurrenBaloon();
        createBaloonWithButton(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, R.string.tutorial_draw_stock, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                showDrawFromStockTutorial();
            }
        });
    }

    /**
     * The only step where the stock accepts touches. Its balloon has no button, so only a stock
     * tap, through onTouchStock, moves the lesson on.
     */
    private void showDrawFromStockTutorial(){
        removeArrows();
        showBlackScreen();
        hideCurrenBaloon();
        bringStockToTop();
        enableTouchStock(true);
        canDrawFromStock = true;
        createBaloon(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*0.1f, R.string.tutorial_touch_to_buy);
        addArrowAt(STOCK_X+cardWidth, STOCK_Y+cardHeight, -45);
    }

    private void showExplainMeldTutorial(){
        removeArrows();
        showBlackScreen();
        hideCurrenBaloon();
        createBaloonWithButton(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, R.string.tutorial_how_to_meld, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                showSelectCardsToMeldTutorial();
            }
        });
    }

    /**
     * Sets meld mode and raises every hand card above the overlay. Selection is enabled, and
     * allowCards limits it to the meld cards. The arrow points down at the hand.
     */
    private void showSelectCardsToMeldTutorial(){
        removeArrows();
        hideCurrenBaloon();
        playerSelectMode = PLAYR_SELECT_MELD;

        showBlackScreen();

        Deck auxDeck = humanPlayerHand.getCards();
        auxDeck.startLoop();
        while (auxDeck.next()) {
            CardSpriteManager.setTop(auxDeck.card);
        }
        humanPlayerHand.setSelectedEnable(true);
        humanPlayerHand.allowCards(enabledPlayerCards);
        createBaloon(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.2f, R.string.tutorial_select_cards);

        addArrowAt(CAMERA_WIDTH*0.5f, CAMERA_HEIGHT - cardHeight, 180);

    }

    /**
     * Selection is locked again so the chosen cards stay selected, and meld touches are enabled.
     * The half-alpha area and the bright legend show where to tap. The balloon has no button, so
     * only onTouchMeldsTable continues.
     */
    private void showMeldTutorial() {
        removeArrows();
        hideCurrenBaloon();
        playerMelds.touchArea.setColor(1f , 1f , 1f ,0.5f);
        playerMelds.touchArea.setVisible(true);
        CardSpriteManager.setTop(playerMelds.touchArea);
        playerMeldLegend.setColor(1f , 1f , 1f , 1f);
        CardSpriteManager.setTop(playerMeldLegend);
        hideCurrenBaloon();
        humanPlayerHand.setSelectedEnable(false);
        enableTouchMelds(true);
        createBaloon(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*0.1f, R.string.tutorial_make_meld);
        addArrowAt(PLAYER_MELDS_AREA_X + PLAYER_MELDS_AREA_WIDTH*0.5f, PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT*0.4f, -140);
    }

    /**
     * The player legend is shown at full alpha and set back to 0.5 when the player continues. The
     * arrow points at the player area again.
     */
    private void showExplainFinishMeldTutorial() {
        removeArrows();
        showBlackScreen();
        hideCurrenBaloon();
        playerMeldLegend.setColor(1f , 1f , 1f , 1f);
        CardSpriteManager.setTop(playerMeldLegend);
        createBaloonWithButton(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, R.string.tutorial_meld_verywell, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                playerMeldLegend.setColor(1f, 1f, 1f, 0.5f);
                showExplainRivalMeldAreaTutorial();
            }
        });
        addArrowAt(PLAYER_MELDS_AREA_X + PLAYER_MELDS_AREA_WIDTH*0.5f, PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT*0.4f, -140);
    }

    /**
     * Same pattern for the rival area. Its legend is brightened and raised while the balloon is
     * shown, then dimmed on continue.
     */
    private void showExplainRivalMeldAreaTutorial() {
        removeArrows();
        hideCurrenBaloon();
        rivalMeldLegend.setColor(1f , 1f , 1f , 1f);
        CardSpriteManager.setTop(rivalMeldLegend);
        createBaloonWithButton(CAMERA_WIDTH * 0.1f, STOCK_Y+cardHeight, R.string.tutorial_rival_meld_area, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                rivalMeldLegend.setColor(1f , 1f , 1f , 0.5f);
                showExplainDiscardTutorial();
            }
        });
        addArrowAt(RIVAL_MELDS_AREA_X + RIVAL_MELDS_AREA_WIDTH * 0.5f, RIVAL_MELDS_AREA_Y + RIVAL_MELDS_AREA_HEIGHT * 0.4f, -140);
    }

    private void showExplainDiscardTutorial(){
        removeArrows();
        hideCurrenBaloon();
       createBaloonWithButton(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*0.1f, R.string.tutorial_learn_discard, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                showSelectCardToDiscardTutorial();
            }
        });
    }

    /**
     * Switches to discard mode. It raises the hand above the overlay, allows only
     * enabledDiscardCard and points the arrow at that card's sprite. This works because the card
     * sits in the laid-out hand.
     */
    private void showSelectCardToDiscardTutorial(){
        removeArrows();
        hideCurrenBaloon();
        playerSelectMode = PLAYR_SELECT_DISCARD;

        showBlackScreen();

        Deck auxDeck = humanPlayerHand.getCards();
        auxDeck.startLoop();
        while (auxDeck.next()) {
            CardSpriteManager.setTop(auxDeck.card);
        }

        humanPlayerHand.setSelectedEnable(true);
        humanPlayerHand.allowCards(enabledDiscardCard);
        createBaloon(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*0.1f, R.string.tutorial_select_card);
        Sprite sp = CardSpriteManager.get(enabledDiscardCard.getTop());
        addArrowAt(sp.getX() + cardHalfWidth, sp.getY(), 180);

    }

    /**
     * Mirrors showMeldTutorial for the pile. Selection is locked, pile touches are enabled, and
     * the buttonless balloon leaves onTouchDiscardPile as the only way on.
     */
    private void showDiscardTutorial() {
        removeArrows();
        hideCurrenBaloon();
        discardPile.touchArea.setColor(1f , 1f , 1f ,0.5f);
        discardPile.touchArea.setVisible(true);
        CardSpriteManager.setTop(discardPile.touchArea);
        discardLegend.setColor(1f, 1f, 1f, 1f);
        CardSpriteManager.setTop(discardLegend);
        humanPlayerHand.setSelectedEnable(false);
        enableTouchDiscardPile(true);
        createBaloon(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*0.1f, R.string.tutorial_touch_discard_pile);
        addArrowAt(CAMERA_WIDTH*0.5f, DISCARD_Y + cardHalfHeight, 0);
    }

    private void showExplainFinishDiscardTutorial() {
        removeArrows();
        showBlackScreen();
        hideCurrenBaloon();
        createBaloonWithButton(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*0.1f, R.string.tutorial_card_discard, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                showOrderCardsTutorial();
            }
        });
    }

    /**
     * The continue button is hidden and disabled right after it is created. Only the sort button's
     * callback shows it again. The whole hand is allowed and raised so the sort is visible.
     */
    private void showOrderCardsTutorial() {
        removeArrows();
        showBlackScreen();
        hideCurrenBaloon();
        createBaloonWithButton(CAMERA_WIDTH*0.1f, STOCK_Y, R.string.tutorial_order_cards, btnContinueTextureRegion, new IButtonCallBack() {
            @Override
            public void onClick() {
                orderCardsButton.enable(false);
                showEndOfTutorial();
            }
        });

        baloonButton.setVisible(false);
        baloonButton.enable(false);

        humanPlayerHand.allowAll();

        Deck auxDeck = humanPlayerHand.getCards();
        auxDeck.startLoop();
        while (auxDeck.next()) {
            CardSpriteManager.setTop(auxDeck.card);
        }

        addArrowAt(orderCardsButton.getX(), orderCardsButton.getY()+orderCardsButton.getHeightScaled()*0.5f, 90);

        orderCardsButton.enable(true);
    }

    /**
     * Last step. The finish event is sent when the step opens. The play-now button opens
     * nextActivityClass when set, and the activity always finishes.
     */
    private void showEndOfTutorial() {

        EventSender.getInstance(getApplicationContext())
                .sendClickTutorialFinish();

        removeArrows();
        hideCurrenBaloon();
        showBlackScreen();
        createBaloonWithButton(CAMERA_WIDTH*0.1f, CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC, R.string.tutorial_end, btnPlayNowTextureRegion, new IButtonCallBack() {

            @Override
            public void onClick() {
                AnalyticsManager.instance().sendEvent("tutorial", "end", "button.play");

                if(nextActivityClass != null) {
                    startActivity(new Intent(BuracoTutorialActivity.this, nextActivityClass));
                    overridePendingTransition(0, 0);
                }
                finish();
            }
        });
    }

    /**
     * Builds a buttonless balloon 80% of the screen wide at (pX, pY), replacing any earlier one.
     * Wide text is shrunk. For example, 700 px of text in a 576 px balloon gives scale 1 - 124/576
     * + 0.05 ≈ 0.83.
     */
    private void createBaloon(float pX, float pY, int label){
        if(currentBaloon != null)
            mScene.detachChild(currentBaloon);

        Text text = new Text(0, 0, mBaloonFont, getString(label), HorizontalAlign.CENTER);
        float baloonW = CAMERA_WIDTH*0.8f;
        float txtW = baloonW;
        float baloonH = text.getHeight()*1.3f;
        float auxScale = 1;
        float scalePerc = 0.05f;

        if(baloonH<CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC) {
            baloonH = CAMERA_HEIGHT * BALOON_MINIMUN_HEIGHT_PERC;
        }

        if(text.getWidth()>txtW) {
            auxScale -= (text.getWidth() - txtW) / txtW;
            auxScale += scalePerc;
            text.setScale(auxScale);
        }

        Sprite bkgBaloon = new Sprite(0, 0, baloonW, baloonH, baloonBkgTextureRegion);
        text.setPosition((baloonW-text.getWidth())*0.5f, (baloonH-text.getHeight())*0.5f);

        currentBaloon = new Entity(pX, pY);
        ((Entity)currentBaloon).attachChild(bkgBaloon);
        ((Entity)currentBaloon).attachChild(text);

        mScene.attachChild(currentBaloon);
    }

    /**
     * Same as createBaloon, plus a button below the text. For example, with cardScale 1.44 the
     * 211x78 button scales by 1.296 to about 274x101 px, and the balloon is the text height times
     * 1.28 plus 152 px, but at least 20% of the screen.
     */
    private void createBaloonWithButton(float pX, float pY, int label, TextureRegion button, IButtonCallBack buttonCallBack){
        if(currentBaloon != null)
            mScene.detachChild(currentBaloon);

        Text text = new Text(0, 0, mBaloonFont, getString(label), HorizontalAlign.CENTER);

        // The old button is unregistered before a new one is made, so only the newest balloon
        // button responds to touches.
        if(baloonButton!=null){
            mScene.unregisterTouchArea(baloonButton);
            mScene.detachChild(baloonButton);
        }

        baloonButton = new ButtonSprite(button, buttonCallBack);

        baloonButton.setRotationCenter(0, 0);
        baloonButton.setScaleCenter(0, 0);
        baloonButton.setScale(cardScale*0.9f);


        float baloonW = CAMERA_WIDTH*0.8f;
        float baloonH = text.getHeight()*1.28f+baloonButton.getHeightScaled()*1.5f;
        float txtW = baloonW;
        float auxScale = 1;
        float scalePerc = 0.05f;

        if(baloonH<CAMERA_HEIGHT*BALOON_MINIMUN_HEIGHT_PERC) {
            baloonH = CAMERA_HEIGHT * BALOON_MINIMUN_HEIGHT_PERC;
        }

        if(text.getWidth()>txtW) {
            auxScale -= (text.getWidth() - txtW) / txtW;
            auxScale += scalePerc;
            text.setScale(auxScale);
        }

        // The button uses scene coordinates, offset by pX and pY, because it lives outside the
        // balloon entity. It is centered horizontally with its top 1.28 button heights above the
        // balloon's bottom, and the text is centered in the space above.
        baloonButton.setPosition((baloonW-baloonButton.getWidthScaled())*0.5f + pX, (pY + baloonH) - baloonButton.getHeightScaled()*1.28f);
        text.setPosition((baloonW-text.getWidth())*0.5f, (baloonH-baloonButton.getHeightScaled()*1.28f-text.getHeight())*0.5f);

        Sprite bkgBaloon = new Sprite(0, 0, baloonW, baloonH, baloonBkgTextureRegion);

        mScene.registerTouchArea(baloonButton);

        currentBaloon = new Entity(pX, pY);
        ((Entity)currentBaloon).attachChild(bkgBaloon);
        ((Entity)currentBaloon).attachChild(text);


        mScene.attachChild(currentBaloon);
        mScene.attachChild(baloonButton);
    }

    /**
     * Safe to call when nothing is shown. It removes the balloon and also unregisters and detaches
     * its button, so a hidden balloon's button cannot fire.
     */
    private void hideCurrenBaloon(){
        if(currentBaloon!=null){
            mScene.detachChild(currentBaloon);
            currentBaloon = null;
        }

        if(baloonButton!=null){
            mScene.unregisterTouchArea(baloonButton);
            mScene.detachChild(baloonButton);
            baloonButton = null;
        }
    }

    /**
     * Clears the list after detaching, so the next step starts with no arrows.
     */
    private void removeArrows() {
        for(BigArrowSprite b: arrowsOnScreen){
            mScene.detachChild(b);
        }
        arrowsOnScreen.clear();
    }

    /**
     * Arrows are scaled with the cards and tracked so removeArrows can take them off later.
     */
    private void addArrowAt(float pX, float pY, float pRotation){
        BigArrowSprite bigArrow = new BigArrowSprite(pX, pY, pRotation, bigArrowTextureRegion);
        bigArrow.setScale(cardScale);
        arrowsOnScreen.add(bigArrow);
        mScene.attachChild(bigArrow);
    }

}
