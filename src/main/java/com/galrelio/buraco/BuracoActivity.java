package com.galrelio.buraco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.util.ImmersiveUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

    public static final int PLAYER_POS = 0;
    public static final int RIVAL_POS = 1;
    public static final int PARTNER_POS = 2;
    public static final int RIVAL_PARTNER_POS = 3;

    public static final int GO_OUT_NONE = 0;
    public static final int GO_OUT_DIRTY = 1;
    public static final int GO_OUT_CLEAN = 2;

    public static final int MAX_PLAYERS = 4;
    public static final int MAX_CARDS = 108;
    public static final int MAX_CARDS_ON_MELD = 14;
    public static final int CARD_TEXTURE_WIDTH = 85;
    public static final int CARD_TEXTURE_HEIGHT = 122;
    public static final float CARD_REL_DIM = 0.17f;

    /**
     * Several orientation constants share values: AUTO and UP are both 1, LEFT and PORTRAIT are
     * both 2, RIGHT and LANDSCAPE are both 3. Comparisons cannot tell the paired names apart, so a
     * new constant must not reuse one of these values unless it is meant to match the same cases.
     */
    private static final int ORIENTATION_AUTO = 1;
    private static final int ORIENTATION_UP = 1;
    private static final int ORIENTATION_LEFT = 2;
    private static final int ORIENTATION_PORTRAIT = 2;
    private static final int ORIENTATION_RIGHT = 3;
    private static final int ORIENTATION_LANDSCAPE = 3;
    private static final int ORIENTATION_DOWN = 4;
    private static final int ORIENTATION_DELAY = 1000;
    /**
     * These are not final, unlike the other size constants, so the camera size can be reassigned.
     * Static initializers that read them, such as CARD_REL_DIAGONAL, see only the starting values.
     */
    private static int CAMERA_WIDTH = 800;
    private static int CAMERA_HEIGHT = 480;

    /**
     * Computed once at class load from the static fields holding 800 and 480, giving sqrt(640000 +
     * 230400) = sqrt(870400), about 932.97. Changing CAMERA_WIDTH or CAMERA_HEIGHT later at
     * runtime does not update this value.
     */
    public static final float CARD_REL_DIAGONAL = (float) Math.sqrt(CAMERA_WIDTH*CAMERA_WIDTH + CAMERA_HEIGHT*CAMERA_HEIGHT);

    private static final int AD_COUNT_TO_SHOW_REMOVE_BANNER = 10;

    private Camera mCamera;
    private Scene mScene;
    private RelativeLayout relativeLayout;
    private RelativeLayout.LayoutParams layersViewLayoutParams;
    private IEntity mLayer;
    private LinearLayout adContainerLayout;

    private BitmapTextureAtlas buttonsTextureAtlas;

    private RepeatingSpriteBackground bkgTexture1, bkgTexture2, bkgTexture3, bkgTexture4;

    /**
     * Four slots per array, one for each seat index from PLAYER_POS (0) to RIVAL_PARTNER_POS (3),
     * matching MAX_PLAYERS. The zeros are only starting values and are meant to be overwritten by
     * the layout code. Because these fields are static, they are shared by every instance of this
     * activity.
     */
    public static int[] DIST_PLAYER_X = {0, 0, 0, 0};
    public static int[] DIST_PLAYER_Y = {0, 0, 0, 0};
    public static int[] DIST_PLAYER_R = {0, 0, 0, 0};
    public static int[] DIST_PLAYER_ALIGN = {0, 0, 0, 0};

    public static float SHUFFLE_X = 0, SHUFFLE_Y = 0, SHUFFLE_R = 0;
    public static float STOCK_X = 0, STOCK_Y = 0, STOCK_R = 0;
    public static float ARROW_STOCK_X = 0, ARROW_STOCK_Y = 0, ARROW_STOCK_Y_END = 0, ARROW_STOCK_R = 0;
    public static float ARROW_DISCARD_X = 0, ARROW_DISCARD_Y = 0, ARROW_DISCARD_Y_END = 0, ARROW_DISCARD_R = 0;
    public static float[] POT_X = {0, 0}, POT_Y = {0, 0}, POT_R = {0, 0};
    public static float DISCARD_X = 0, DISCARD_Y = 0, DISCARD_R = 0, DISCARD_W = 0;
    public static float PLAYER_MELDS_AREA_X = 0, PLAYER_MELDS_AREA_Y = 0, PLAYER_MELDS_AREA_WIDTH = 0, PLAYER_MELDS_AREA_HEIGHT = 0, PLAYER_MELDS_AREA_ROT = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_X = 0, PLAYER_MELDS_AREA_MARGIN_Y = 0, PLAYER_MELDS_AREA_MARGIN_END_X = 0, PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
    public static float RIVAL_MELDS_AREA_X = 0, RIVAL_MELDS_AREA_Y = 0, RIVAL_MELDS_AREA_WIDTH = 0, RIVAL_MELDS_AREA_HEIGHT = 0, RIVAL_MELDS_AREA_ROT = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_X = 0, RIVAL_MELDS_AREA_MARGIN_Y = 0, RIVAL_MELDS_AREA_MARGIN_END_X = 0, RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
    public static float BUTTONS_SCREEN_X = 0, BUTTONS_SCREEN_Y = 0, BUTTONS_SCREEN_R = 0;
    public static float DECK_NUM_X = 0, DECK_NUM_Y = 0, DECK_NUM_R = 0;
    public static float DISCARD_LEGEND_X = 0, DISCARD_LEGEND_Y = 0, DISCARD_LEGEND_R = 0;

    // menu

    private OptionsMenuView optionsMenu;
    private boolean isPopupMenuOpened;
    private boolean isFullScreenOpened;

    private Dialog loadingSpinView;
    private Dialog dialog;

    private String alertTextString;

    private CardsAnimation cardsAnimation;

    private HandReleaseMultipleExpand humanPlayerHand;

    private SparseArray<GamePlayerProfile> playersProfiles;
    private SparseArray<GamePlayerProfile> originalPlayersProfiles;

    private Map<String, IPlayerHand> mpPlayers;
    private Map<String, Integer> playerPosFromId;

    /**
     * Three atlases are held for the card images.
     */
    private BitmapTextureAtlas cardTexture[] = new BitmapTextureAtlas[3];

    private TextureRegion cardBackTexture, cardBackTexture2;

    // texture para as animaçoes das setas
    private BitmapTextureAtlas arrowTextureAtlas;
    private TextureRegion arrowTextureRegion;
    private Sprite sptArrowStock, sptArrowDiscardPile;

    private BitmapTextureAtlas btnExpandCardsTextureAtlas;
    private TextureRegion btnExpandCardsTextureRegion;
    private Sprite sptBtnExpandCards;

    // keys icon
    private BitmapTextureAtlas keyTexture;
    private Sprite keyDown, keyNone;

    // fontes usadas para exibir texto
    private BitmapTextureAtlas mFontTexture;
    private Font mFont;

    // background menu
    private TextureRegion mMenuBackgroundTextureRegion;
    private Sprite sptMenuBackground;

    private ChangeableText deckNumCards;
    private Text discardLegend;
    private ChangeableText playerMeldPointsText;
    private ChangeableText rivalMeldPointsText;

    private float cardHalfWidth, cardHalfHeight, cardWidth, cardHeight, cardScale;

    private Team playerTeam, rivalTeam;

    private MeldsOnTable playerMelds;
    private MeldsOnTable rivalMelds;

    // grupos de <MeldSprite> da melds do time do jogador
    private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
    // mapeando um MeldSprite para as id da melds
    private Map<MeldSprite, Integer> playerTeamMeldToMeldId;
    // grupos de <MeldSprite> da melds do time do rival
    private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;

    // decks
    private Deck deck;
    private Deck deckOriginal;
    private Deck potTop, potBottom;
    private Deck jokers;
    private Deck savedDiscard;
    private AIActionList savedActions;

    private MeldSprite discardPile;

    // botao pra abrir menu
    private ButtonSprite menuButton;
    private ButtonSprite orderCardsButton;
    private ButtonSprite chatButton;
    private ButtonSprite undoButton;

    private Card potTopBackCard = null;
    private Card potBottomBackCard = null;

    private float adScaleDownPlayerMeldAreaFactor = 1.0f;

    private boolean isAdAvailable = false;
    private int roundNum = 0;

    /**
     * One converter instance is shared statically by all users of this class.
     */
    public static GameStateJson jsonConverter = new GameStateJson();

    private boolean mustBuy = false;
    /**
     * -1 means no first player has been chosen yet.
     */
    public int firstPlayer = -1;
    /**
     * The array is sized by MAX_PLAYERS and indexed by seat position from 0 to 3.
     */
    private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
    private int turn;
    private int turnInc;
    private boolean isLastTurn;

    private Card cardBought = null;

    private boolean isStockSelected = false;
    private boolean isStockTouchEnabled;

    private boolean playerWentOut = false;
    private boolean rivalWentOut = false;
    /**
     * -1 means the player's team has not taken a pot.
     */
    private int playerGotPot = -1;
    /**
     * -1 means the rival team has not taken a pot.
     */
    private int rivalGotPot = -1;

    private boolean isFirstTurn = true;
    private Card discardPileTop = null;

    private int minPointsToMeldPlayer = 0;
    private int minPointsToMeldRival = 0;

    private boolean hasGameStarted = false;

    private int playerMeldedPoints = 0;
    private int rivalMeldedPoints = 0;
    private boolean remainingCards = false;

    private boolean doSaveStats = false;
    private SavedGame savedGameState = new SavedGame();

    // Points

    private int pointsPlayerRound = 0;
    private int pointsRivalRound = 0;

    private int pointsPlayerGame = 0, pointsRivalGame = 0;
    private int pointsPlayerGoingOut = 0;
    private int pointsPlayerCleanRuns = 0, pointsPlayerDirtyRuns = 0, pointsPlayerRunsAK = 0, pointsPlayerRunsAA = 0;
    private int pointsPlayerCardsMelded = 0;
    private int pointsPlayerCardsHands = 0;
    private int pointsPlayerPot = 0;

    private int pointsRivalGoingOut = 0;
    private int pointsRivalCleanRuns = 0, pointsRivalDirtyRuns = 0, pointsRivalRunsAK = 0, pointsRivalRunsAA = 0;
    private int pointsRivalCardsMelded = 0;
    private int pointsRivalCardsHands = 0;
    private int pointsRivalPot = 0;

    private ArrayList<Integer> pointsPlayerPerRound;
    private ArrayList<Integer> pointsRivalPerRound;

    private boolean ALREADY_REWARDED_END_GAME = false;

    private boolean prefShowHints = true;
    private boolean prefShowMeldArea = true;
    private boolean prefShowMeldPoints = true;
    private int prefNumPlayers = 4;
    private int prefDirection = 0;
    private int prefTotalPoints = 0;
    private boolean prefAllowJoker = true;
    private boolean prefAllowGroup = true;
    private boolean prefOpenDiscard = true;
    private boolean prefDiscardFirstAuto = true;
    private boolean pref2AWorth500 = true;
    private boolean prefAAWorth1000 = true;
    private boolean prefAllowAA = true;

    private int prefAceUsage = 0;
    private boolean prefAllowHalfCleanRuns = true;
    private int prefGoOutCond = 0;
    private int prefMinPointsToMeldLowScore = 0;
    private int prefMinPointsToMeldHighScore = 0;

    /**
     * -1 means no pot turn has been recorded.
     */
    private int potTurn = -1;

    /**
     * suitOrder, rankOrder, pointsOrder and valueOrder are parallel tables. rankOrder, pointsOrder
     * and valueOrder each hold 13 entries and are read at the same index, so an edit to one must
     * keep the same length and ordering in the others. For example, index 0 pairs rank 7 with 10
     * points and value 1, and index 12 pairs rank 19 with 15 points and value 13.
     */
    private final int suitOrder[] = {4, 2, 1, 3};
    private final int rankOrder[] = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    private final int pointsOrder[] = {10, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15};
    private final int valueOrder[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    private int screenOrientation = ORIENTATION_AUTO;
    private boolean canChangeOrientation = false;
    private int prefOrientationType = ORIENTATION_AUTO;
    private OrientationEventListener orientationListener;
    private boolean returningFromOptions = false;
    private long orientationDelay;
    private int totalMainPlayerTurns;

    private ButtonPositionManager screenButtonsPositionManager;
    private final float PERCENT_OF_CARD_OUT_OF_SCREEN = 0.55f;

    private boolean arrowMove1 = true, arrowMove2 = true;

    private Rectangle stockTouchArea = null;
    private boolean isStockTouchedDown = false;

    private boolean isArrowTimeHandlerRegistered = false;

    public TimerHandler newRoundTimer;
    private TimerHandler AITimer;
    private TimerHandler AITimerPot;

    private Random random = new Random();

    public Typeface font;
    private Toast toast = null;
    private Toast avatarToast = null;
    private View toastLayout = null;

    private boolean hasSovereignAchivementUnlocked;
    private boolean hasAceToKingAchievementUnlocked;
    private boolean hasAIFinished;

    public static final int DIALOG_END_ROUND = 2;
    public static final int DIALOG_ALERT = 4;
    public static final int DIALOG_OPTIONS = 6;
    public static final int DIALOG_LOADING = 8;

    /**
     * Static, so the flag survives this activity being recreated and is shared across instances
     * within the process.
     */
    public static boolean hasOnGoingGame = false;

    private EventsBrokerV2 eventsBroker;

    // Multiplayer decks
    private Deck mpDeck;
    /**
     * Two decks are held here, in addition to mpDeck.
     */
    private Deck[] mpDecksFake = new Deck[2];
    private Turn mpTurn;

    private final static boolean ROBOT_SHOULD_PLAY_AS_PLAYER = false;

    private boolean mpHasGameStarted = false;

    private boolean mpIsProcessing = false;

    private long mpTimeOutCurrentTime = 0L;

    private boolean mpAllPlayersAvailable;

    private MatchProfilesData matchProfiles;

    private ChatView mpChatView;

    private boolean isMpQuitPlayerCommandSent;

    private boolean mpHasGameStateReceived = false;
    private boolean mpHasMatchProfileReceived = false;
    private boolean mpHasPlayerCardsReceived = false;

    /**
     * Timeouts and delays for the multiplayer flow, given in seconds as floats.
     */
    private final static float MP_QUIT_GAME_TIMEOUT = 15f;
    private final static float MP_WAITING_SERVER_TIMEOUT = 15f;
    private final static float MP_WAITING_SERVER_SHOW_DELAY = 1.3f;

    private Rectangle blackScreen;

    private Text waitingServerText;

    private Rectangle waitingServerScreen;

    private boolean isWaitingServerVisible = false;

    private TimerHandler keepAliveConnectionTimer;

    private	Handler mpConnectedCheckHandler;

    private Runnable mpConnectedChecker;

    private boolean mpHasGameFinished = false;

    private TimerHandler mpCommandTimer;

    private TimerHandler mpPlayerTimeoutLimitTimer;

    private TimerHandler waitingServerTimer;

    private TimerHandler mpWaitingServerTimeoutTimer;

    private boolean mustShowDisconnectionAlert;

    private GameState gameState;

    private boolean hasReceivedConnectServer = false;

    private boolean hasShowedStartMatch = false;
    /**
     * Static, unlike hasShowedStartMatch just above it, so its value outlives a single activity
     * instance.
     */
    private static boolean isMatchStartBannerShowed;

    private String screenName;

    private boolean isResumed = false;

    private static final String EXTRA_IS_FRIEND_MATCH = "extraIsFriendMatch";
    private static final String EXTRA_TICKET_MATCH_PLAYER_TYPE = "extraTicketMatchPlayerType";

    private boolean isFriendMatch;

    /**
     * Opens the game as a friend match with the ticket player type set to "owner". The extras are
     * read back by handleFriendsMatch in onCreate.
     */
    public static void startFriendMatchAsOwner(Activity activity) {
        Intent intent = new Intent(activity, BuracoActivity.class);
        intent.putExtra(EXTRA_IS_FRIEND_MATCH, true);
        intent.putExtra(EXTRA_TICKET_MATCH_PLAYER_TYPE, "owner");
        activity.startActivity(intent);
    }

    /**
     * Same as the owner variant, but sets the ticket player type to "guest".
     */
    public static void startFriendMatchAsGuest(Activity activity) {
        Intent intent = new Intent(activity, BuracoActivity.class);
        intent.putExtra(EXTRA_IS_FRIEND_MATCH, true);
        intent.putExtra(EXTRA_TICKET_MATCH_PLAYER_TYPE, "guest");
        activity.startActivity(intent);
    }

    /**
     * Sets only the friend-match flag and leaves the ticket player type extra absent, so readers
     * of that extra must handle its absence.
     */
    public static void startFriendMatch(Activity activity) {
        Intent intent = new Intent(activity, BuracoActivity.class);
        intent.putExtra(EXTRA_IS_FRIEND_MATCH, true);
        activity.startActivity(intent);
    }

    private long turnGuardTimeStart = 0l, turnGuardTimeEnd = 0l;

    // Touch is allowed only outside the turn guard window
    private boolean isMpTouchAllowed() {

        long currentTime = System.currentTimeMillis();
        boolean isOldTurn = currentTime < turnGuardTimeStart || currentTime > turnGuardTimeEnd;
        return isOldTurn;
    }

    private boolean screenshotEnabled = false;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // The activity asks for portrait before the game state is set up, and later orientation
        // handling may change this.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This must run before the screen name is chosen below, because it is expected to set
        // isFriendMatch, which decides between "friendMatchGameplay" and the game-mode names.
        handleFriendsMatch(getIntent());

        // Obtendo o tipo do jogo
        int buracoType = BuracoGameManager.buracoType;

        // The meld legends are static fields on MeldsOnTable, so setting them here affects every
        // MeldsOnTable, and the text follows the device locale through the string resources.
        MeldsOnTable.cleanLegend = getString(R.string.clean);
        MeldsOnTable.dirtyLegend = getString(R.string.dirty);

        // Immersive mode
        ImmersiveUtil.hideSystemUI(this.getWindow());

        if (isFriendMatch) {
            screenName = "friendMatchGameplay";
        } else {
            // Only modes 1 and 2 are mapped. For any other mode, screenName keeps its earlier
            // value, which may be null, and that value is still passed to the analytics calls
            // below.
            switch (BuracoGameManager.gameMode) {
                case 2:
                    screenName = "gameplayMP";
                    break;
                case 1:
                    screenName = "gameplaySP";
                    break;
            }
        }

        // The screen name is recorded first, and then a "view" event is logged under the same name
        // as both category and label.
        AnalyticsManager.instance().sendScreenName(screenName);

        AnalyticsManager.instance().sendEvent(screenName, "view", screenName);

        // The start-of-match event is sent on every onCreate, which includes recreations of the
        // activity.
        sendStartMatchEvent();
    }

    private void handleAdjustMatchStartEvent() {
        AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_match_start, getAdjustParams());
    }

}
