package com.galrelio.buraco;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.smartconsole.SmartConsoleListener;
import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandBannerAction;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.util.Logger;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.util.ImmersiveUtil;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

    /*
     * Screen Size
     */
    private static int CAMERA_WIDTH = 800;
    private static int CAMERA_HEIGHT = 480;

    public static boolean hasOnGoingGame = false; 

    private Camera mCamera;
    private boolean hasShowedStartMatch;

    private BitmapTextureAtlas keyTexture;                             // holds the key actions image and the pot card icon

    private RepeatingSpriteBackground bkgTexture1;
    private RepeatingSpriteBackground bkgTexture2;
    private RepeatingSpriteBackground bkgTexture3;
    private RepeatingSpriteBackground bkgTexture4;

    private BitmapTextureAtlas[] cardTexture;
    private BitmapTextureAtlas mFontTexture;
    private BitmapTextureAtlas buttonsTextureAtlas;

    private float cardScale;
    private float cardWidth;
    private float cardHeight;
    private float cardHalfWidth;

    private float cardHalfHeight;

    private TextureRegion mMenuBackgroundTextureRegion;
    private Font mFont;

    private BitmapTextureAtlas arrowTextureAtlas;
    private TextureRegion arrowTextureRegion;

    private BitmapTextureAtlas btnExpandCardsTextureAtlas;
    private TextureRegion btnExpandCardsTextureRegion;

    private Scene mScene;

    private int screenOrientation; 
    private int prefOrientationType;

    public Typeface font;

    private boolean isResumed;
    private EventsBrokerV2 eventsBroker;
    private OptionsMenuView optionsMenu;
    
    private Handler mpConnectedCheckHandler;

    private OrientationEventListener orientationListener;

    
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();

        // This flag is static and is set on every resume; nothing in this class clears it.
        hasOnGoingGame = true;
        isResumed = true;

        // The server callback is re-registered on every resume so server commands reach this
        // activity after returning from another screen.
        ServerManager.INSTANCE.setCommandCallBack(this);
        optionsMenu.updateSoundButton();
        optionsMenu.setupViews();

        ImmersiveUtil.hideSystemUI(this.getWindow());
        
        BaseMenuActivity.closeRequestedWindowStatic(this);
        
        // The start-match banner is scheduled at most once per activity instance. It is shown
        // after 1 second, and only if the game mode is still 1 when the delay ends.
        if (!(BannerActivity.willNotShowStartMatchSinglePlayer(this) || hasShowedStartMatch)) {
            hasShowedStartMatch = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BuracoGameManager.gameMode == 1) {
                        BannerActivity
                        .startBannerActivity(BuracoActivity.this);
                    }

                }
            }, 1000);
        }
        if (BuracoGameManager.gameMode == 1) {
            initEventsBroker();
        }
        // Any pending ticket prompts the player on every resume until the current ticket is
        // cleared.
        if (!TextUtils.isEmpty(TicketInfo.getInstance().getCurrentTicket())) {
            showAskToGoTicketMatch();
        }    
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // The events broker exists only after a mode-1 resume, so it may be null here.
        if (eventsBroker != null) {
            eventsBroker.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The SmartConsole listener lives only between onStart and onStop. Commands other than
        // banner and end-game are just logged.
        SmartConsole.instance().setListener(new SmartConsoleListener() {
            
            @Override
            public void onSmartConsoleCommandReceived(SmartConsole smartConsole, SCCommand scCommand) {
                switch (scCommand.getCommandType()) {
                    case BANNER_ACTION:
                        executeBannerAction(new SCCommandBannerAction(scCommand));
                        break;
                    case REQUEST_END_GAME:
                        executeRequestEndGame(new SCCommandRequestEndGame(scCommand));
                        break;
                    default:
                        Logger.log("BuracoActivity", "Command " + scCommand.getCommandType().toString() + " not implemented...");
                        break;
                }
            }
        });
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The listener is cleared and pending connection checks are dropped so no callbacks reach
        // a stopped activity.
        SmartConsole.instance().setListener(null);
        if (mpConnectedCheckHandler != null) {
            mpConnectedCheckHandler.removeCallbacksAndMessages(null);
        }
        closeAllPopups();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Engine onLoadEngine() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The second argument is the sensor rate passed to OrientationEventListener. The listener
        // is enabled only when the device can report orientation, so onChangeOrientation may never
        // be called.
        orientationListener = new OrientationEventListener(this, 3) {

            @Override
            public void onOrientationChanged(int orientation) {
                onChangeOrientation(orientation);

            }

        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        Display display = getWindowManager().getDefaultDisplay();

        // These statics replace the 800 x 480 defaults, so every later use, including the
        // background sizes in onLoadResources, sees the real display size.
        CAMERA_WIDTH = display.getWidth(); // deprecated
        CAMERA_HEIGHT = (int) display.getHeight(); // deprecated 
        int rotation = display.getRotation();
        // The width and height are swapped so the camera is always portrait-shaped (width <=
        // height), matching the PORTRAIT engine orientation set below, whatever way the device was
        // held at launch.
        if (CAMERA_WIDTH > CAMERA_HEIGHT) {
        	int tmp = CAMERA_WIDTH;
        	CAMERA_WIDTH = CAMERA_HEIGHT;
        	CAMERA_HEIGHT = tmp;
        }
        mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        float minSize = (CAMERA_WIDTH * 0.17f);
        float defaultDPI = 120f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpiX = metrics.xdpi;

        // Some devices report an xdpi below 120; densityDpi is used then so the millimetre cap
        // below is not computed from a too-small value.
        if (dpiX < defaultDPI) dpiX = getResources().getDisplayMetrics().densityDpi;
        // The factor 0.5905511811023622 is 15 / 25.4, so maxSize is the pixel count of 15 mm at
        // dpiX. At 160 dpi that caps a card at about 94 px wide.
        float maxSize = (float) (0.5905511811023622 * dpiX); // 1" = 25.4mm
        // The millimetre cap applies only when the tablet-scale removal preference is off; with it
        // on, cards stay 17% of the screen width however large the screen is.
        if (!PreferenceInterface.getRemoveScaleTablet(getApplicationContext()) && minSize > maxSize) {
            minSize = maxSize;
        }
        // The scale is relative to an 85 x 122 source card. With CAMERA_WIDTH 480 and no cap,
        // minSize is 81.6, cardScale is 0.96, and the card is 81.6 x 117.12.
        cardScale = minSize / 85.0f;
        cardWidth = 85.0f * cardScale;
        cardHalfWidth = cardWidth / 2.0f;
        cardHeight = 122.0f * cardScale;
        cardHalfHeight = cardHeight / 2.0f;

        // 1 when the display is upright or upside down, 2 when it is rotated sideways
        int rotationOrientation;
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            rotationOrientation = 1;
        } else {
            rotationOrientation = 2;
        }
        // prefOrientationType is 1 for "auto", 2 for "portrait" and 3 for anything else. In the
        // "auto" case screenOrientation keeps its previous value.
        if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
            prefOrientationType = 1;
        } else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
            prefOrientationType = 2;
            screenOrientation = rotationOrientation;
        } else {
            prefOrientationType = 3;
            screenOrientation = 3;
        }

        EngineOptions options = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), mCamera);
        // Touch events are delivered on the engine update thread, so scene and entity changes made
        // by touch handlers do not race with the update loop.
        options.getTouchOptions().setRunOnUpdateThread(true);

        return new Engine(options);
    }

    /*
     * Method used to load all textures in memory
     */
    @Override 
    public void onLoadResources() {
        cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
        
        // The three card atlases are filled above even when there is no engine, but they are
        // loaded into the texture manager, and everything else is created, only when mEngine
        // exists. Otherwise the other fields stay null.
        if (mEngine == null) {
        	Logger.log(BuracoActivity.class, "### onLoadResources : mEngine NULL");        	
        } else {
            mEngine.getTextureManager().loadTextures(cardTexture[0], 
                    cardTexture[1],
                    cardTexture[2]);
            BitmapTextureAtlas bkgTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgTexture, this, "gfx/Gradiante_Mesa.png", 0, 0);
            // The region starts 2 px inside the 512 x 1024 atlas and is 480 x 800, a fixed
            // portrait size independent of the camera size.
            mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(bkgTexture, 2, 2, 480, 800, false);
            getEngine().getTextureManager().loadTexture(bkgTexture);

            String localeString = getString(R.string.language_code);
            keyTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/key_actions_" + localeString + ".png", 0, 0);
            // The pot card icon shares keyTexture with the locale-specific key image, placed at x
            // = 290, so that image must fit within 290 px of width.
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
            mEngine.getTextureManager().loadTexture(keyTexture);	 

            bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));
            bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.jpg"));
            bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.jpg"));
            bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.jpg"));

            mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            // The font size follows the card scale, so labels keep the same size relative to the
            // cards; at cardScale 0.96 it is 26 px.
            mFont = FontFactory.create(mFontTexture, Typeface.DEFAULT_BOLD, (int) (cardScale * 28.0f), true, 0xFFFFFFFF);
            mEngine.getTextureManager().loadTexture(mFontTexture);
            mEngine.getFontManager().loadFont(mFont);
            
            font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");

            arrowTextureAtlas = new BitmapTextureAtlas(64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(arrowTextureAtlas, this, "gfx/seta_amarela.png", 0, 0);
            mEngine.getTextureManager().loadTexture(arrowTextureAtlas);

            // The 1 px offset on these regions skips the atlas edge. Width and height must match
            // the asset sizes, 42 x 25 and 84 x 47.
            arrowTextureRegion = TextureRegionFactory.extractFromTexture(arrowTextureAtlas, 1, 1, 42, 25, false);
        
            btnExpandCardsTextureAtlas = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(btnExpandCardsTextureAtlas, this, "gfx/btn_expand_cards.png", 0, 0);
            mEngine.getTextureManager().loadTexture(btnExpandCardsTextureAtlas);
            btnExpandCardsTextureRegion = TextureRegionFactory.extractFromTexture(btnExpandCardsTextureAtlas, 1, 1, 84, 47, false);

            buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.DEFAULT);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);
            mEngine.getTextureManager().loadTexture(buttonsTextureAtlas);
        }
    }

    @Override
    public Scene onLoadScene() {
        this.mScene = new Scene();
        this.mScene.setTouchAreaBindingEnabled(true);
        // Touch areas are tested front to back, so the topmost entity gets the touch first.
        // Binding keeps a move or up event on the area where the touch started.
        this.mScene.setOnAreaTouchTraversalFrontToBack();
        return this.mScene;
    }
    
}
