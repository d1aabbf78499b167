package com.galrelio.buraco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lormeren.analytics.EventSender;
import com.lormeren.andengine.ScreenCapture;
import com.lormeren.buraco.model.BuracoPlayer;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Pot;
import com.lormeren.buraco.model.Score;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.smartconsole.SCBannerType;
import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.smartconsole.SmartConsoleListener;
import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandBannerAction;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.challenge.ChallengeBundle;
import com.lormeren.social.exception.FacebookTokenRequiredException;
import com.lormeren.social.exception.UserAuthTokenRequiredException;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.lormeren.v2.DeeplinkHandler;
import com.lormeren.v2.MatchConfigLoader;
import com.lormeren.v2.activity.TicketLobbyActivity;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.IAIProcessFinished;
import com.galrelio.buraco.endgame.EndGameRewardActivity;
import com.galrelio.buraco.endgame.FriendsEndGameRewardActivity;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.endgame.model.EndRoundProfile;
import com.galrelio.buraco.endgame.model.EndRoundScoreItem;
import com.galrelio.buraco.endgame.model.MatchResult;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.buraco.multiplayer.GameReconnect;
import com.galrelio.buraco.multiplayer.listeners.GameReconnectListener;
import com.galrelio.buraco.options.menu.IOptionsMenuClickHandler;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.commands.model.ConnectPlayerData;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.FinishMatchData;
import com.galrelio.multiplayer.commands.model.GameStateData;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.ScoreTeam;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.onlineservice.KeepAliveInternetConnection;
import com.galrelio.player.CachedUserCredentials;
import com.galrelio.util.ImmersiveUtil;
import com.smartfoxserver.v2.entities.data.SFSObject;
import sfs2x.client.core.BaseEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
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

/**
 * Main activity of the game.
 * Game screen that restores a saved Buraco match, sets rules and scoring from saved preferences,
 * and drives turns for the human (seat 0) and AI seats 1 to 3.
 */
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
    /**
     * Screen position and rotation of the two pot back cards; index 0 is the bottom pot, index 1
     * the top pot.
     */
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
    // Actions in which the player put cards in melds. For undoing purposes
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

    // Indicates the player must still buy a card
    private boolean mustBuy = false;
    /**
     * -1 means no first player has been chosen yet.
     */
    public int firstPlayer = -1;
    /**
     * The array is sized by MAX_PLAYERS and indexed by seat position from 0 to 3.
     */
    private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
    // 0 - Player (any other - other players)
    private int turn;
    private int turnInc;
    private boolean isLastTurn;

    private Card cardBought = null;

    private boolean isStockSelected = false;
    private boolean isStockTouchEnabled;

    // To keep track if the player went out or not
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

    // Indicates if it is the first turn or not
    private boolean isFirstTurn = true;
    private Card discardPileTop = null;

    // Points needed to meld for the first time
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
    // User preference: the whole discard pile is picked at once
    private boolean prefOpenDiscard = true;
    private boolean prefDiscardFirstAuto = true;
    private boolean pref2AWorth500 = true;
    private boolean prefAAWorth1000 = true;
    private boolean prefAllowAA = true;

    private int prefAceUsage = 0;
    private boolean prefAllowHalfCleanRuns = true;
    // User preference: (1) a dirty meld is needed to go out (2) a clean meld is needed to go out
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

    // Direction flags of the bouncing arrows over the stock and the discard pile
    private boolean arrowMove1 = true, arrowMove2 = true;

    private Rectangle stockTouchArea = null;
    private boolean isStockTouchedDown = false;

    private boolean isArrowTimeHandlerRegistered = false;

    public TimerHandler newRoundTimer;
    // Timer that drives the AI actions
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

    /**
     * Variavel para controle de alteracao do jogo durante a execucao do Comandos do Server
     */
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

    // General timer for Multiplayer.
    private TimerHandler mpCommandTimer;

    private TimerHandler mpPlayerTimeoutLimitTimer;

    private TimerHandler waitingServerTimer;

    /** A TimerHandler which is used as timeout on waiting for a response from Server. */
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

    /**
     * Variavel para saber se a activity do jogo está resumida ou não
     */
    private boolean isResumed = false;

    private static final String EXTRA_IS_FRIEND_MATCH = "extraIsFriendMatch";
    private static final String EXTRA_TICKET_MATCH_PLAYER_TYPE = "extraTicketMatchPlayerType";

    /** Indicate whether the current match was started as result of a match request from a friend or not. */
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

    @Override
    public void onLoadComplete() {
        this.sptMenuBackground = new Sprite(0, 0, this.mMenuBackgroundTextureRegion) {
            @Override
            protected void onInitDraw(final GL10 pGL) {
                super.onInitDraw(pGL);
                GLHelper.enableDither(pGL);
            }
        };
        this.sptMenuBackground.setWidth(CAMERA_WIDTH);
        this.sptMenuBackground.setHeight(CAMERA_HEIGHT);
        mScene.attachChild(this.sptMenuBackground);

        mLayer = new Entity();
        mScene.attachChild((Entity)mLayer);

        // 108 cards is two 52-card decks plus four jokers; each pot holds 11 cards.
        deck = new Deck(108);
        deckOriginal = new Deck(108);
        potTop = new Deck(11);
        potBottom = new Deck(11);

        AnimationSpeed.setDealingDuration(0);

        // These statics are shared by every MeldsOnTable, so they must be set before the first
        // meld area below is constructed.
        MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
        MeldsOnTable.RULES = 3;
        MeldsOnTable.SORT_TYPE = 9;
        // Rank 7 and -1 are both treated as wild ranks for melding and highlighting.
        MeldsOnTable.WILD_RANKS.add(7);
        MeldsOnTable.WILD_RANKS.add(-1);
        MeldsOnTable.DIRECTION = 1;
        MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
        MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
        MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
        MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
        MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;

        // The area constants are read at construction, so they must already hold their orientation
        // values here; they default to 0 until set.
        playerMelds = new MeldsOnTable(
                PLAYER_MELDS_AREA_X,
                PLAYER_MELDS_AREA_Y,
                PLAYER_MELDS_AREA_ROT,
                PLAYER_MELDS_AREA_WIDTH,
                PLAYER_MELDS_AREA_HEIGHT,
                PLAYER_MELDS_AREA_MARGIN_X,
                PLAYER_MELDS_AREA_MARGIN_Y,
                PLAYER_MELDS_AREA_MARGIN_END_X,
                PLAYER_MELDS_AREA_MARGIN_END_Y,
                cardWidth,
                cardHeight);
        playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
            @Override
            public void onSelect() {

                if(BuracoGameManager.gameMode == 1)
                    onTouchMeldsTable();
                else {
                    try {
                        mpTouchMeldTable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new IMeldSelectCallBack() {
            @Override
            public void onSelect(MeldSprite meld) {

                if(BuracoGameManager.gameMode == 1)
                    onTouchMeld(meld);
                else
                    mpTouchMeld(meld);

            }

            @Override
            public void onMeldCompressed() {
                setArrowsAtTop();
                CardSpriteManager.setTop(sptBtnExpandCards);
            }
        });

        mScene.attachChild(playerMelds.touchArea);
        mScene.registerTouchArea(playerMelds.touchArea);
        playerMelds.enableTouchMelds();
        playerMelds.enableTouchTable();
        playerMelds.createFrame(1f);
        playerMelds.showFrame(false);

        rivalMelds = new MeldsOnTable(
                RIVAL_MELDS_AREA_X,
                RIVAL_MELDS_AREA_Y,
                RIVAL_MELDS_AREA_ROT,
                RIVAL_MELDS_AREA_WIDTH,
                RIVAL_MELDS_AREA_HEIGHT,
                RIVAL_MELDS_AREA_MARGIN_X,
                RIVAL_MELDS_AREA_MARGIN_Y,
                RIVAL_MELDS_AREA_MARGIN_END_X,
                RIVAL_MELDS_AREA_MARGIN_END_Y,
                cardWidth,
                cardHeight);
        // The rival area gets no touch callbacks, but its meldCallBack is still set below so that
        // compressing a rival meld also restores the arrows and expand button on top.
        rivalMelds.setOnTouchCallBack(null, null);

        mScene.registerTouchArea(rivalMelds.touchArea);
        rivalMelds.createFrame(1.0f);
        rivalMelds.showFrame(false);
        rivalMelds.meldCallBack = new IMeldSelectCallBack() {
            @Override
            public void onSelect(MeldSprite meld) {}

            @Override
            public void onMeldCompressed() {
                setArrowsAtTop();
                CardSpriteManager.setTop(sptBtnExpandCards);
            }
        };

        // Both card backs are 85 x 122 regions from the third atlas, at x 0 and x 255 of the
        // second row.
        this.cardBackTexture = TextureRegionFactory.extractFromTexture(
                this.cardTexture[2], 0, 122, 85, 122, false);
        this.cardBackTexture2 = TextureRegionFactory.extractFromTexture(
                this.cardTexture[2], 255, 122, 85, 122, false);

        CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
        // Pools of 48 back-side sprites are made for each back image and reused for face-down
        // cards.
        CardSpriteManager.createBackCardsPool(this.cardBackTexture, 48);
        CardSpriteManager.createBackCardsPool2(this.cardBackTexture2, 48);

        // The engine may be null if the activity is torn down during loading; stopping here leaves
        // the scene partly built, so later code must not assume every field was set.
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### [1] onLoadComplete : mEngine NULL");
            return;
        }

        // The animation and sprite manager only advance when their handlers are registered with
        // the engine, so they must be in place before createCards and dealing.
        mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
        this.cardsAnimation = new CardsAnimation(this.deck);
        this.mEngine.registerUpdateHandler(this.cardsAnimation.timedTimer);
        this.mEngine.registerUpdateHandler(this.cardsAnimation.callBackHandler);

        createCards();

        discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, new IMeldSelectCallBack() {
            @Override
            public void onSelect(MeldSprite meld) {

                if(BuracoGameManager.gameMode == 1)
                    onTouchDiscardPile();
                else
                    mpTouchDiscard();
            }

            @Override
            public void onMeldCompressed() {}
        });
        discardPile.setType(1);
        discardPile.setDirection(1);
        discardPile.meld.sortBy(0);
        discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
        discardPile.setMaxWidth(DISCARD_W);
        mScene.attachChild(discardPile.touchArea);
        mScene.attachChild(discardPile.frame, 0);
        discardPile.showFrame(false);
        mScene.registerTouchArea(discardPile.touchArea);

        sptArrowStock = new Sprite(0, 0, arrowTextureRegion);
        sptArrowStock.setScaleCenter(0, 0);
        sptArrowStock.setRotationCenter(0, 0);
        sptArrowStock.setScale(cardScale);
        sptArrowStock.setVisible(false);
        CardSpriteManager.addEntity(sptArrowStock);
        sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
        sptArrowStock.setRotation(ARROW_STOCK_R);

        sptArrowDiscardPile = new Sprite(0, 0, arrowTextureRegion);
        sptArrowDiscardPile.setScaleCenter(0, 0);
        sptArrowDiscardPile.setRotationCenter(0, 0);
        sptArrowDiscardPile.setScale(cardScale);
        sptArrowDiscardPile.setVisible(false);
        CardSpriteManager.addEntity(sptArrowDiscardPile);
        sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);
        sptArrowDiscardPile.setRotation(ARROW_DISCARD_R);

        TimerHandler arrowTimer = new TimerHandler(0.5f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // The two arrows bounce in opposite phase: each tick flips a direction flag and
                // starts a 0.5 s move matching the timer's 0.5 s period, so each move ends just as
                // the next begins.
                if (arrowMove1) {
                    sptArrowStock.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_STOCK_Y, ARROW_STOCK_Y_END);
                    sptArrowStock.registerEntityModifier(movY);
                    arrowMove1 = false;
                } else {
                    sptArrowStock.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_STOCK_Y_END, ARROW_STOCK_Y);
                    sptArrowStock.registerEntityModifier(movY);
                    arrowMove1 = true;
                }
                if (arrowMove2) {
                    sptArrowDiscardPile.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_DISCARD_Y_END, ARROW_DISCARD_Y);
                    sptArrowDiscardPile.registerEntityModifier(movY);
                    arrowMove2 = false;
                } else {
                    sptArrowDiscardPile.clearEntityModifiers();
                    MoveYModifier movY = new MoveYModifier(0.5f, ARROW_DISCARD_Y, ARROW_DISCARD_Y_END);
                    sptArrowDiscardPile.registerEntityModifier(movY);
                    arrowMove2 = true;
                }
            }
        });
        mScene.registerUpdateHandler(arrowTimer);

        stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
                    final float pTouchAreaLocalY) {

                // The top stock sprite is looked up on every touch event, even when the stock is
                // empty or touch is disabled; each use below is guarded by numCards and a null
                // check.
                final Sprite sprite = CardSpriteManager.get(cardsAnimation.stock
                        .getTop());
                if (isStockTouchEnabled) {
                    try {
                        switch (pSceneTouchEvent.getAction()) {
                            case TouchEvent.ACTION_DOWN:
                                if (cardsAnimation.stock.numCards > 0) {
                                    if (sprite != null) {
                                        sprite.setColor(0.83f, 0.75f, 0.43f);
                                    } else {
                                        Logger.log(BuracoActivity.class,
                                                "### stockTouchArea:onAreaTouched - sprite NULL");
                                    }
                                }
                                isStockTouchedDown = true;
                                isStockSelected = true;
                                break;

                            case TouchEvent.ACTION_MOVE:
                                // A move that did not begin with a down on this area is consumed
                                // without any effect, so a drag that only passes over the stock
                                // never selects it.
                                if (!isStockTouchedDown) {
                                    return true;
                                }
                                // Local coordinates are tested against the area's own size so that
                                // dragging off the stock deselects it and dragging back reselects
                                // it, as a standard button press-cancel gesture does.
                                if (pTouchAreaLocalX < stockTouchArea.getWidth()
                                        && pTouchAreaLocalX > 0
                                        && pTouchAreaLocalY < stockTouchArea.getHeight()
                                        && pTouchAreaLocalY > 0) {
                                    if (!isStockSelected) {
                                        if (cardsAnimation.stock.numCards > 0) {
                                            if (sprite != null) {
                                                sprite.setColor(0.83f, 0.75f, 0.43f);
                                            } else {
                                                Logger.log(BuracoActivity.class,
                                                        "### [1] stockTouchArea:onAreaTouched:ACTION_MOVE - sprite NULL");
                                            }
                                        }
                                        isStockSelected = true;
                                    }
                                } else {
                                    if (isStockSelected) {
                                        if (cardsAnimation.stock.numCards > 0) {
                                            if (sprite != null) {
                                                sprite.setColor(1.0f, 1.0f, 1.0f);
                                            } else {
                                                Logger.log(BuracoActivity.class,
                                                        "### [2] stockTouchArea:onAreaTouched:ACTION_MOVE - sprite NULL");
                                            }
                                        }
                                        isStockSelected = false;
                                    }
                                }
                                break;

                            case TouchEvent.ACTION_UP:
                                // The draw fires only if the finger is released while still over
                                // the stock; releasing after dragging off leaves isStockSelected
                                // false and draws nothing.
                                if (isStockSelected) {
                                    if (cardsAnimation.stock.numCards > 0) {
                                        if (sprite != null) {
                                            sprite.setColor(1.0f, 1.0f, 1.0f);
                                        } else {
                                            Logger.log(BuracoActivity.class,
                                                    "### stockTouchArea:onAreaTouched:ACTION_UP - sprite NULL");
                                        }
                                    }
                                    isStockSelected = false;
                                    // The draw is handed to the UI thread because touch callbacks
                                    // arrive on the engine thread, and the game logic here may
                                    // open dialogs or touch Android views.
                                    BuracoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if(BuracoGameManager.gameMode == 1)
                                                onTouchStock();
                                            else
                                                mpTouchStock();
                                        }
                                    });
                                }
                                isStockTouchedDown = false;
                                break;

                            case TouchEvent.ACTION_CANCEL:
                                if (cardsAnimation.stock.numCards > 0) {
                                    if (sprite != null) {
                                        sprite.setColor(1.0f, 1.0f, 1.0f);
                                    } else {
                                        Logger.log(BuracoActivity.class,
                                                "### stockTouchArea:onAreaTouched:ACTION_CANCEL - sprite NULL");
                                    }
                                }
                                isStockSelected = false;
                                isStockTouchedDown = false;
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception during handling is swallowed and the event is reported as
                        // consumed, so a failed touch never reaches touch areas registered beneath
                        // the stock.
                        e.printStackTrace();
                        return true;
                    }
                } else {
                    // With touch disabled, a highlight left from an earlier press is cleared so
                    // the stock card is not stuck tinted, and the event is passed on.
                    if (isStockSelected) {
                        if (cardsAnimation.stock.numCards > 0) {
                            if (sprite != null) {
                                sprite.setColor(1.0f, 1.0f, 1.0f);
                            } else {
                                Logger.log(BuracoActivity.class,
                                        "### stockTouchArea:onAreaTouched : !isStockTouchEnabled - sprite NULL");
                            }
                        }
                        isStockSelected = false;
                        isStockTouchedDown = false;
                    }
                    return false;
                }

                return false;
            }
        };
        stockTouchArea.setVisible(false);
        stockTouchArea.setRotationCenter(0f, 0f);
        mScene.attachChild(stockTouchArea);
        mScene.registerTouchArea(stockTouchArea);

        // The untouched deck is copied and shuffled before the AI is initialised, so deckOriginal
        // keeps a separate shuffled order.
        deckOriginal.copyFrom(deck);
        deckOriginal.riffle();

        AIManager.init(this.discardPile.meld, this.deck, prefNumPlayers, new IAIProcessFinished() {
            @Override
            public void onProcessFinished() {
                handleAIPlayer();
            }
        });

        // Discard Pile Legend
        discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
        discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        discardLegend.setAlpha(.7f);
        discardLegend.setVisible(false);
        discardLegend.setRotationCenter(0f, 0f);
        CardSpriteManager.addEntity(discardLegend, 0);

        // Deck Number of Cards Left
        deckNumCards = new ChangeableText(0, 0, mFont, "00", 3);
        deckNumCards.setVisible(false);
        deckNumCards.setRotationCenter(0f, 0f);
        CardSpriteManager.addEntity(deckNumCards);

        updateDiscardLegendPosition();
        updateStockNumCardsPosition();

        // Meld point texts start off-screen at the camera's bottom-right corner and hidden, and
        // allow up to 12 characters.
        playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
        playerMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        playerMeldPointsText.setAlpha(.7f);
        playerMeldPointsText.setVisible(false);

        rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
        rivalMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        rivalMeldPointsText.setAlpha(.7f);
        rivalMeldPointsText.setVisible(false);

        MeldHighlightManager.setTextFont(mFont);

        // A one-shot 1 s timer that starts the next round through initGame; it is registered now
        // and reset when a round ends.
        newRoundTimer = new TimerHandler(1.0f, false, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                initGame();
            }
        });

        // Checked again because the engine can vanish while the intervening setup runs.
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### [2] onLoadComplete : mEngine NULL");
            return;
        }
        mEngine.registerUpdateHandler(newRoundTimer);

        savedActions = new AIActionList(100);
        savedDiscard = new Deck();
        pointsPlayerPerRound = new ArrayList<Integer>();
        pointsRivalPerRound = new ArrayList<Integer>();

        // Mode 2 polls queued server commands every 0.1 s; any other mode runs the local AI on a
        // timer tied to card move speed. Only one of these timers is ever created.
        if(BuracoGameManager.gameMode == 2) {

            mpCommandTimer = new TimerHandler(0.1f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    mpProcessServerCommandOnQueue();
                }
            });
            // Marking the timer as already triggered keeps it idle until it is reset.
            mpCommandTimer.setTimerCallbackTriggered(true);
            mEngine.registerUpdateHandler(mpCommandTimer);
        }
        else {

            // The AI acts 1.35 times the card move duration apart, so each AI move can finish
            // animating before the next one starts.
            AITimer = new TimerHandler(AnimationSpeed.cardMove * 1.35f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    // AI turns only run after the game has started, so ticks during setup do
                    // nothing.
                    if (hasGameStarted) handleAIPlayer();
                }
            });
            mEngine.registerUpdateHandler(AITimer);
        }
        TextureRegion key = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
        keyDown = new Sprite(0, 0, key);
        keyDown.setRotationCenter(0, 0);
        keyDown.setScaleCenter(0, 0);
        keyDown.setScale(cardScale);

        key = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66,
                false);
        keyNone = new Sprite(0, 0, key);
        keyNone.setRotationCenter(0, 0);
        keyNone.setScaleCenter(0, 0);
        keyNone.setScale(cardScale);

        sptBtnExpandCards = new Sprite(0, 0, btnExpandCardsTextureRegion) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Any touch on the button, including moves and releases, expands the hand, and the
                // event is always consumed.
                humanPlayerHand.expand();
                return true;
            }
        };
        sptBtnExpandCards.setScaleCenter(0, 0);
        sptBtnExpandCards.setRotationCenter(0, 0);
        sptBtnExpandCards.setScale(cardScale);
        sptBtnExpandCards.setVisible(false);

        TextureRegion TR_playerInfo = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
        playersProfiles = new SparseArray<GamePlayerProfile>();
        originalPlayersProfiles = new SparseArray<GamePlayerProfile>();

        // Seat 0 is the human hand; seats 1 to 3 are AI hands. Each seat gets two separate profile
        // instances, one of them kept as the original.
        for (int i = 0; i < 4; i++) {
            Sprite playerInfo = new Sprite(0, 0, TR_playerInfo);

            // player
            if (i == 0) {
                // The info icon is scaled to a seventh of the card height; AI hands get the same
                // size through their constructor.
                playerInfo.setScale((cardHeight / 7) / playerInfo.getWidth());
                humanPlayerHand = new HandReleaseMultipleExpand(false, 40f,
                        DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT,
                        cardWidth, cardHeight, mEngine, keyDown, keyNone,
                        sptBtnExpandCards);

                players[i] = humanPlayerHand;
                mScene.registerTouchArea(players[i].getTouchShape());

                playersProfiles.put(i, createHumanPlayerProfile());
                originalPlayersProfiles.put(i, createHumanPlayerProfile());

                humanPlayerHand.setMarginBottonScaleFactor(.55f);
            } else {
                players[i] = new AIHand(DIST_PLAYER_ALIGN[i], (cardHeight / 7),
                        (CAMERA_WIDTH * 0.65f)
                                + (AIHand.BACKGROUND_BORDER * 2), CAMERA_WIDTH,
                        CAMERA_HEIGHT, cardWidth, cardHeight);
                playersProfiles.put(i, createSPBot(i));
                originalPlayersProfiles.put(i, createSPBot(i));
            }

            players[i].setIcon(playerInfo);
            players[i].setupTimeOut();
        }

        // While the hand is expanded, all table touch is disabled and the table is dimmed and
        // hidden; compressing the hand reverses each step.
        IHandExpandCallBack expandCallBack = new IHandExpandCallBack() {
            @Override
            public void onExpand() {
                enableTouchDiscardPile(false);
                enableTouchMelds(false);
                enableTouchStock(false);
                showBlackScreen();
                setComponentsVisibility(false);
            }

            @Override
            public void onCompress() {
                enableTouchDiscardPile(true);
                enableTouchMelds(true);
                enableTouchStock(true);
                hideBlackScreen();
                setComponentsVisibility(true);
            }
        };
        humanPlayerHand.setExpandCallBack(expandCallBack);

        configureScreenButtons();
        setupBlackScreen();
        updateRules();
        configurePreferenceMenu();

        if(BuracoGameManager.gameMode == 2) {

            setupWaitingServerScreen();
            setupPlayerTimeoutLimit();
            waitingServerTimer.reset();
        }

        // The meld frames are inserted just below the current top child so they are drawn over the
        // table but under the last attached entity.
        mScene.attachChild(playerMelds.frame, mScene.getChildCount() - 1);
        mScene.attachChild(rivalMelds.frame, mScene.getChildCount() - 1);
        playerMelds.addFrameText(playerMeldPointsText, 1); // Player Frame
        rivalMelds.addFrameText(rivalMeldPointsText, 1); // Rival Frame
        mScene.attachChild(sptBtnExpandCards);
        mScene.registerTouchArea(sptBtnExpandCards);
        screenButtonsPositionManager.updateButtons();
        // Orientation-dependent layout runs on the update thread, after all entities exist, so it
        // does not race the engine's drawing of the scene.
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                updateOrientationConstants();
                showBannerIfPossible();
                updateScreenEntities();
            }
        });
    }

	/** Card creation */
	private void createCards() {
		// Builds two Card objects for each of the 52 suit/rank combinations (copies 0 and 1), so
		// the deck ends up with 104 non-joker cards; both copies share one TextureRegion.
		for (int i = 0; i < 52; i++) {
			// Card fronts are spread over texture atlases of 24 cards each
			int buttonFile = i / 24;

			// BH is the vertical offset of the first row of this atlas, 4 rows * 122 = 488 px per
			// atlas. For i = 30: buttonFile = 1, x = 0, y = 5*122 - 488 = 122, which is row 1 of
			// atlas 1.
			int BH = buttonFile * 122 * 4;
			int x  = (i % 6) * 85;
			int y  = (i / 6) * 122 - BH;
			// Suit and rank come from a 13-wide split, independent of the 6-wide texture layout: i
			// = 30 gives suitId 2 and rankId 4.
			int suitId = i / 13;
			int rankId = i % 13;

			TextureRegion normalFrontCard 	= TextureRegionFactory.extractFromTexture(cardTexture[buttonFile], x, y, 85, 122, false);
			final Card zero = new Card(suitOrder[suitId], rankOrder[rankId], pointsOrder[rankId], valueOrder[rankId], 0);
			final String cardString0 = zero.toString();
			// Dithering is enabled each time the sprite starts drawing; toString returns the card
			// string so sprites read like their cards.
			final Sprite sp = new Sprite(0f, 0f, normalFrontCard) {
				@Override
				protected void onInitDraw(final GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString() { return cardString0; }
			};
			final Card one  = new Card(suitOrder[suitId], rankOrder[rankId], pointsOrder[rankId], valueOrder[rankId], 1);
			final String cardString1 = one.toString();
			final Sprite sp2 = new Sprite(0f, 0f, normalFrontCard) {
				@Override
				protected void onInitDraw(final GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString() { return cardString1; }
			};
			// The same Card instance goes both into the deck and into CardSpriteManager, which
			// ties the logical card to its sprite.
			deck.addTop(zero);
			deck.addTop(one);
			CardSpriteManager.add(zero, sp);
			CardSpriteManager.add(one, sp2);
		}
		// Jokers are kept in their own Deck, separate from the 104 suited cards.
		jokers = new Deck(4);
		// Joker fronts sit on atlas 2, row 0, after the last four suited fronts (indices 48-51 use
		// columns 0-3); 340 = 4*85 and 425 = 5*85 are columns 4 and 5.
		TextureRegion z1FrontCard 	= TextureRegionFactory.extractFromTexture(cardTexture[2], 340, 0, 85, 122, false);
		// Jokers use suits 5 and 6, rank -1 and 50 points, each built twice with copy ids 0 and 1
		// like the suited cards.
		final Card z1_1 = new Card(5, -1, 50, valueOrder[0], 0);
		final Sprite spz1_1 = new Sprite(0f, 0f, z1FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z1(0)"; }
		};
		final Card z1_2  = new Card(5, -1, 50, valueOrder[0], 1);
		final Sprite spz1_2 = new Sprite(0f, 0f, z1FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z1(1)"; }
		};
		jokers.addTop(z1_1);
		jokers.addTop(z1_2);
		CardSpriteManager.add(z1_1, spz1_1);
		CardSpriteManager.add(z1_2, spz1_2);

		TextureRegion z2FrontCard 	= TextureRegionFactory.extractFromTexture(cardTexture[2], 425, 0, 85, 122, false);
		final Card z2_1 = new Card(6, -1, 50, valueOrder[0], 0);
		final Sprite spz2_1 = new Sprite(0f, 0f, z2FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z2(0)"; }
		};
		final Card z2_2  = new Card(6, -1, 50, valueOrder[0], 1);
		final Sprite spz2_2 = new Sprite(0f, 0f, z2FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z2(1)"; }
		};
		jokers.addTop(z2_1);
		jokers.addTop(z2_2);
		CardSpriteManager.add(z2_1, spz2_1);
		CardSpriteManager.add(z2_2, spz2_2);
	}

	/**
	 * Buttons are added in this order: menu, then chat (gameMode 2) or undo (any other mode), then
	 * order cards; the position manager lays them out in insertion order.
	 */
	private void configureScreenButtons() {

		screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
		updateScreenButtonsPosition();

		TextureRegion menuButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 256, 0, 64, 64, false);
		menuButton = new ButtonSprite(menuButton_region, new IButtonCallBack() {
			public void onClick() {
				menuClickEvent();
			}
		});

		// Add the menu button
		screenButtonsPositionManager.addButton(menuButton);

		// In gameMode 2 no undo button is created, so undoButton stays null there.
		if(BuracoGameManager.gameMode == 2){

			TextureRegion chatButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 192, 0, 64, 64, false);
			chatButton = new ButtonSprite(chatButton_region, new IButtonCallBack() {
				public void onClick() {
					if ( !ALREADY_REWARDED_END_GAME ){
						AnalyticsManager.instance().sendEvent(screenName, "click", "button.chat");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Opening the chat also resets the chat icon to its default
								// texture at (192, 0).
								mpChatView.openChat();
								//sets back the default chat icon
								chatButton.getTextureRegion().setTexturePosition(192, 0);
							}
						});
					}
				}
			});

			screenButtonsPositionManager.addButton(chatButton);

		} else {

			TextureRegion undoButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 128, 0, 64, 64, false);
			undoButton = new ButtonSprite(undoButton_region, new IButtonCallBack() {
				public void onClick() {
					if ( !ALREADY_REWARDED_END_GAME ){
						AnalyticsManager.instance().sendEvent(screenName, "click", "button.undo");
						undoLast();
						GameSoundsManager.INSTANCE.playMenu();
					}
				}
			});
			// Undo starts disabled; checkEnableUndoButton turns it on once saved actions exist.
			undoButton.enable(false);

			// Add the undo button
			screenButtonsPositionManager.addButton(undoButton);
		}

		TextureRegion orderCardsButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 64, 64, false);
		orderCardsButton = new ButtonSprite(orderCardsButton_region, new IButtonCallBack() {
			public void onClick() {
				if ( !ALREADY_REWARDED_END_GAME ){
					AnalyticsManager.instance().sendEvent(screenName, "click", "button.ordercards");
					// Toggles between sort type 1 and 9; the button texture moves to (64, 0) while
					// sort 1 is active and back to (0, 0) for sort 9.
					if (humanPlayerHand.sortType == 1) {
						humanPlayerHand.sortBy(9);
						orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
					}
					else {
						humanPlayerHand.sortBy(1);
						orderCardsButton.getTextureRegion().setTexturePosition(64, 0);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand.cards, true, null);
					GameSoundsManager.INSTANCE.playMenu();
				}
			}
		});

		// Add the order cards button
		screenButtonsPositionManager.addButton(orderCardsButton);
	}

	/**
	 * Every button callback is ignored once ALREADY_REWARDED_END_GAME is set.
	 */
	private void menuClickEvent() {

		if ( !ALREADY_REWARDED_END_GAME ){
			// Set before showing the menu so onResumeGame knows to reapply orientation and
			// reposition entities afterwards.
			returningFromOptions = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyticsManager.instance().sendEvent(screenName, "click", "button.menu");
					optionsMenu.setShowHideAnimationCallback(new Runnable() {

						@Override
						public void run() {
							showBannerIfPossible();
						}
					});
					optionsMenu.show();
					GameSoundsManager.INSTANCE.playMenu();
				}
			});
		}
	}

	/**
	 * Only valid where the undo button exists, that is outside gameMode 2.
	 */
	private void checkEnableUndoButton() {		
		undoButton.enable(savedActions.numActions > 0);
	}

	@Override
	public void onResumeGame() {
		// Reset the animation time		
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")) 		AnimationSpeed.setDuration(2);
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal"))AnimationSpeed.setDuration(1);
		else 																			AnimationSpeed.setDuration(0);

		// The AI timer is only retimed in gameMode 1, to 1.35 times the card move duration.
		if(BuracoGameManager.gameMode == 1)
			AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);

		// Check user preferences
		prefShowHints = true;
		MeldsOnTable.DIRECTION = 1;
		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());

		// Meld frames and texts are only touched after the game has started, when those entities
		// exist.
		if (hasGameStarted) {
			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			discardPile.showFrame(prefShowMeldArea);
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);
			discardLegend.setVisible(prefShowMeldArea);
		}

		changeCardBack(PreferenceInterface.getDeck(getApplicationContext()));
		// Background ids 1-4 pick a texture; any other value gives a black background.
		if (PreferenceInterface.getBkg(getApplicationContext()) == 1) 		mScene.setBackground(bkgTexture1);
		else if (PreferenceInterface.getBkg(getApplicationContext()) == 2)	mScene.setBackground(bkgTexture2);
		else if (PreferenceInterface.getBkg(getApplicationContext()) == 3)	mScene.setBackground(bkgTexture3);
		else if (PreferenceInterface.getBkg(getApplicationContext()) == 4)	mScene.setBackground(bkgTexture4);
		else 																mScene.setBackground(new ColorBackground(0, 0, 0));

		int portraitOnly;
		Display display = getWindowManager().getDefaultDisplay();
		// Rotations 0 and 2 are treated as the portrait case (1), rotations 1 and 3 as 2.
		if (display.getRotation() == 0
				|| display.getRotation() == 2) {
			portraitOnly = 1;
		} else {
			portraitOnly = 2;
		}
		
		// In "auto" mode screenOrientation is left as it was; "portrait" locks it to the current
		// rotation case and anything else forces 3.
		if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) 
		{
			prefOrientationType = 1; 
		}
		else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait"))
		{
			prefOrientationType = 2;
			screenOrientation = portraitOnly; 
		}
		else
		{
			prefOrientationType = 3;
			screenOrientation = 3;
		}

		// Orientation and layout are refreshed only once, on the first resume after the options
		// menu, and on the update thread where scene entities are changed.
		if(returningFromOptions){
			returningFromOptions = false;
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
	}

	/** Back button **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled in order: the events broker may consume it, then the options
		// menu, chat and an expanded hand each close first; only when none is open does the
		// surrender dialog appear.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean continueGame = true;
			if (eventsBroker != null) {
				continueGame = !eventsBroker.onBackPressed();
			}
			if (continueGame) {
				try {
					if (optionsMenu.isShown())
					{
						optionsMenu.hide(true);
						return true;
					}

					if (mpChatView.isShown())
					{
						mpChatView.hide();
						return true;
					}

					if (humanPlayerHand.isExpanded) {
						humanPlayerHand.compress();
						humanPlayerHand.update();
						cardsAnimation.animate(humanPlayerHand, true, null);
						return true;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				AnalyticsManager.instance().sendEvent(screenName, "back", "button.back");
				showSurrender();
				return true;
			}
		}

		// Keys other than back, and backs consumed by the events broker, are reported as handled.
		return true;
	}

	private void setComponentsVisibility(boolean pIsVisibible) {
		playerMeldPointsText.setVisible   (pIsVisibible);
		rivalMeldPointsText.setVisible	  (pIsVisibible);
		// Hidden buttons are also disabled so they cannot be clicked while off screen.
		for ( ButtonSprite button : screenButtonsPositionManager.buttons) {
			button.setVisible(pIsVisibible);
			button.enable(pIsVisibible);
		}

		// Showing restores the manager's original position; hiding moves the buttons out of view.
		if (pIsVisibible) {
			screenButtonsPositionManager.setX(screenButtonsPositionManager.getOriginalPosX());
			screenButtonsPositionManager.setY(screenButtonsPositionManager.getOriginalPosY());
		} else {
			getOutOfMySightButtons();
		}

		screenButtonsPositionManager.updateButtonPositions();

		playerMelds.showFrame	  (pIsVisibible);
		rivalMelds.showFrame 	  (pIsVisibible);
		discardPile.showFrame 	  (pIsVisibible);
	}

	private void showAskToGoTicketMatch() {
		GameSoundsManager.INSTANCE.playWarning();
		boolean isSinglePlayer = BuracoGameManager.gameMode == 1;
		showExitDialog(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BuracoActivity.this.overridePendingTransition(0, 0);
				BuracoActivity.this.finish();
				// The activity finishes and the server disconnects before the ticket deeplink is
				// handled.
				ServerManager.INSTANCE.disconnect();

				DeeplinkHandler deeplinkHandler = new DeeplinkHandler(getApplicationContext());
				deeplinkHandler.handleMatchInviteType(TicketInfo.getInstance().getCurrentTicket());
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling drops the pending ticket.
				TicketInfo.getInstance().clear();
				GameSoundsManager.INSTANCE.playAction();
			}
		}, isSinglePlayer);
	}

	private void showSurrender() {
		GameSoundsManager.INSTANCE.playWarning();

		final boolean isSinglePlayer = BuracoGameManager.gameMode == 1;
		showExitDialog(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Single player returns to the main screen with CLEAR_TOP; multiplayer ends the
				// ongoing match and goes back to the lobby.
				if (isSinglePlayer) {
					GameSoundsManager.INSTANCE.playAction();
					cancelPlayerTimeoutLimit();
					BuracoActivity.this.finish();      

					Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					BuracoActivity.this.startActivity(intent);
					BuracoActivity.this.overridePendingTransition(0, 0);
					BannerActivity.startBannerActivity(BuracoActivity.this);
				} else {
					OnGoingMatchHandler.getInstance().endMatch(getApplicationContext());
					GameSoundsManager.INSTANCE.playAction();
					mpExitGameAndGoBackToLobby();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameSoundsManager.INSTANCE.playAction();
			}
		}, isSinglePlayer);

	}

	private void showExitDialog(final View.OnClickListener onClickAbandon,
			final View.OnClickListener onClickCancel,
			final boolean isSinglePlayer) {

		// Single player says the game will be saved; multiplayer uses the friends message for
		// friend matches and the generic abandon message otherwise.
		int alertMessageResId = R.string.dialog_alert_abandon_match;
		if (isSinglePlayer) {
			alertMessageResId = R.string.your_game_will_be_saved;
		} else {
			if (isFriendMatch) {
				alertMessageResId = R.string.dialog_alert_abandon_match_with_friends;
			}
		}

		HashMap<Object, Object> parameters = new HashMap<>();
		parameters.put(DialogMaker.Values.TITLE, R.string.abandon_game);
		parameters.put(DialogMaker.Values.TEXT_INFO, alertMessageResId);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.leave);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, onClickAbandon);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.cancel_buraco);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, onClickCancel);

		// Whichever way the dialog closes, the banner gets a chance to show again.
		parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showBannerIfPossible();
			}
		});

		// Skips showing a dialog on an activity that is already finishing.
		if (!isFinishing()) {
			DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, parameters);
		}
	}

    private String showPopupFullAdWithText() {

    	String winner = "";

        // Both pot markers negative means no one has taken a pot yet, so the stock message is
        // used.
        if ( playerGotPot < 0 && rivalGotPot < 0 ) { //first to stock
        	winner = getString(R.string.dialog_pot_stock); 
        } else {
        	if ( potTurn == 0 ) { //player fired
        		winner = getString(R.string.dialog_pot_player);
        	} else if ( (potTurn == 2) && ( prefNumPlayers == 4 )) { //partner fired
        		winner = getString(R.string.dialog_pot_partner);
        	} else { //opponent(s) fired
        		winner = getString(R.string.dialog_pot_rival);
        	}
        }
		return getString(R.string.dialog_pot_first) + " " + winner;
	}

    

    // ===========================================================
    // Game logics
    // ===========================================================
    
    public void initGame() {
		// Touch on discard pile, melds and stock is reenabled before any new or loaded game
		// starts.
		enableTouchDiscardPile(true);
	    enableTouchMelds(true);
	    enableTouchStock(true);
		remainingCards = false;
		doSaveStats = false;
		
		// Saved games exist only for single player; with no save, a fresh SavedGame is created
		// before newGame.
		if(BuracoGameManager.gameMode == 1) {
			//  Load type Game only if is Single Player    
	    	savedGameState = (SavedGame) SaveGameManager.getSavedGame(getApplicationContext());
			if (savedGameState != null) {
				loadGame();
			} else {
				savedGameState = new SavedGame();
				newGame();
			}
		} else {
			mpInitGame();
		}
	}

	public void newGame() {		
		onResumeGame();
		updateRules();
		
		handleAdjustMatchStartEvent();
		
		// Add the jokers back to the deck, or take them out of it
		if (prefAllowJoker) {
			// Jokers removed in an earlier game are kept in the jokers deck so a later game with
			// jokers allowed can put them back; the deck is emptied once they return.
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		} else {
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				// Rank -1 marks a joker here; matching cards move from deckOriginal into jokers so
				// the next copy into deck leaves them out.
				if (deckOriginal.card.rank == -1) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}
		deck.copyFrom(deckOriginal);
		
		isLastTurn = false;
		roundNum = 0;
		
		if (prefNumPlayers == 2) {
			turnInc = 2;
		} else {
			turnInc = 1;
		}
		// Negating by prefDirection reverses the seat order; with two players the step of 2 keeps
		// turns on seats 0 and 2 only.
		turnInc *= prefDirection;
		
		totalMainPlayerTurns = 0;
		firstPlayer = 0;
		turn = 0;

		// Clear score
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();
		
		newRound();
	}

	public void newRound() {
		// Clear hand/deck/players
		deck.copyFrom(deckOriginal);
		deck.shuffle();
		
		turn = firstPlayer;
		isLastTurn = false;
		playerGotPot = -1;
		rivalGotPot = -1;
		playerWentOut = false;
		rivalWentOut = false;
		
		roundNum++;
		deckNumCards.setVisible(false);
		deckNumCards.setText("" + deck.numCards);
		
		isFirstTurn = true;
		pointsPlayerRound = 0;
		pointsRivalRound = 0;
		playerMeldedPoints = 0;
		rivalMeldedPoints = 0;
		doSaveStats = false;
		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;

		if (prefTotalPoints > 0) {
			// Threshold is half the target score, e.g. with prefTotalPoints 3000 a team under 1500
			// game points uses the low-score minimum, otherwise the high-score one. A zero
			// preference leaves the minimum at 0.
			if (pointsPlayerGame < (prefTotalPoints * 0.50)) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
				}
			}
			
			if (pointsRivalGame < (prefTotalPoints * 0.50)) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
				}
			}
		}

		// Always resets four hands, even in a two-player game, so the players array must hold four
		// entries.
		for (int t = 0; t < 4; t++) {
			players[t].reset();
		}
		// Clears animation targets on the master cards so no card keeps a position left from the
		// previous round.
		for (int t = 0; t < deckOriginal.numCards; t++) {
			deckOriginal.get(t).toX = 0;
			deckOriginal.get(t).toY = 0;
			deckOriginal.get(t).toRot = 0;
		}
		
		CardSpriteManager.clean();
		MeldHighlightManager.reset();
		
		playerMelds.reset();
		rivalMelds.reset();
		
		discardPile.reset();
		
		// Deal cards between players
		dealCards();
	}

	
	public void startTurn() {
    	players[turn].highlightBackground(false);
	    savedActions.reset();
		checkEnableUndoButton();
		
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
	    discardLegend.setVisible(prefShowMeldArea);
	    playerMeldPointsText.setVisible(prefShowMeldPoints);
	    rivalMeldPointsText.setVisible(prefShowMeldPoints);
	    deckNumCards.setVisible(true);

		for (int t = 0; t < 4; t++) {
		    players[t].cancelTimeOut();
		}
	    players[turn].resetTimeOut(30.0F);
		
		// Snapshot of the discard pile taken at turn start, before any buy, so the turn's actions
		// can be undone against it.
		savedDiscard = discardPile.meld.cards.clone();
		
		mustBuy = true;
		remainingCards = false;
		if (turn == 0) {
			enableTouchStock(true);
			enableTouchDiscardPile(true);
			humanPlayerHand.setExpandEnabled(true);
			
			// mustBuy was set true just above, so on the human's turn the arrows, vibration and
			// sound always run; the else branch is never reached from here.
			if (mustBuy) {
				CardSpriteManager.setTop(sptArrowStock);
				CardSpriteManager.setTop(sptArrowDiscardPile);
				showStockAndDiscardArrows();
				GameSoundsManager.INSTANCE.vibrate();
				GameSoundsManager.INSTANCE.playTurnStart();
			} else {
				hideStockAndDiscardArrows();
			}
		} else {
		    hasAIFinished = false;
		    
			humanPlayerHand.setExpandEnabled(false);
			
			// In four-player games seat 2 plays for the player team and uses playerMelds and the
			// player's meld minimum; seats 1 and 3 play for the rival team. The two card counts
			// passed are an opponent's and the next seat's.
			if (prefNumPlayers == 4) {
				if (turn == 2) {
					final int t = nextTurn(turn);
				    AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer,
				    		canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, players[0].getNumCards(), players[t].getNumCards(), (potBottom.numCards > 0) && (potTop.numCards > 0));
				} else {
					final int t = nextTurn(turn);
					final int u = nextTurn(t);
				    AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
				    		canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, players[u].getNumCards(), players[t].getNumCards(), (potBottom.numCards > 0) && (potTop.numCards > 0));
				}
			} else {
				// With two players the AI's partner count is 0 and the human (seat 0) is the only
				// opponent.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
						canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(), (potBottom.numCards > 0) && (potTop.numCards > 0));
			}
		}
		
		canChangeOrientation = true;
	}

	
	public void endTurn() {
		// Disable counters and compress human player hands
		isFirstTurn = false;
		
	    humanPlayerHand.compress();
	    humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		discardPile.showFrame(false);
		enableTouchDiscardPile(true);
		
		// Is it still the round last turn?
		if (isLastTurn) {
			saveGame();
			
			endRound();
			
		// No, change players and save game
		} else {
			updateMeldedPoints();
        	players[turn].highlightBackground(false);
			nextTurn();
			mustBuy = true;
			saveGame();
			startTurn();
		}
	}

	
	public void endRound() {
		// Record stats only when the saved game has not recorded them yet
		if (!savedGameState.doSaveStats) {
			calculatePoints();
			Stats.endHand(getApplicationContext(), (pointsPlayerRound > pointsRivalRound), prefNumPlayers, AIManager.type, playerWentOut, rivalWentOut, pointsPlayerRound);
		}else{
			calculatePoints();
		}

		isLastTurn = true;
		// Marks that stats are recorded and clears the stored save, since a finished round cannot
		// be resumed.
		doSaveStats = true;
		SaveGameManager.clearSavedGame(getApplicationContext());

		// Reset actions
		savedActions.reset();
		savedDiscard.reset();
		deckNumCards.setVisible(false);
		
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);
		
		// Show the end of round reward
		displayEndRoundReward();
	}

	private void createBitmapFromTable() {
		if (screenshotEnabled) {
			Logger.log(BuracoActivity.class, "FEATURE_SHOW_TABLE - createBitmapFromTable()");
			
			final ScreenCapture screenCapture = new ScreenCapture(this);
			
			mScene.attachChild(screenCapture);
			// Captures at width 640 with the camera aspect ratio, e.g. 640 * 480 / 800 = 384
			// pixels high. The reward is shown whether the capture succeeds or fails.
			screenCapture.capture((int) (640), (int) (640 * (((float) CAMERA_HEIGHT) / CAMERA_WIDTH)), "table_shot.png", new org.anddev.andengine.entity.util.ScreenCapture.IScreenCaptureCallback() {
			    @Override
			    public void onScreenCaptured(String pFilePath) {
					Logger.log(BuracoActivity.class, "FEATURE_SHOW_TABLE - onScreenCaptured(): " + pFilePath);
					
					displayEndRoundReward();
			    }

			    @Override
			    public void onScreenCaptureFailed(String pFilePath, Exception pException) {
			    	String msg = pException.getMessage();
					Logger.log(BuracoActivity.class, "FEATURE_SHOW_TABLE - onScreenCaptureFailed(): " + pFilePath + " ERROR: " + msg);
					
					displayEndRoundReward();
			    }
			});
		} else {
			displayEndRoundReward();
		}
	}

	
	private void displayEndRoundReward() {
		// The reward dialog is shown on the UI thread because this is reached from engine
		// callbacks.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showEndGameReward();
			}
		});
    }

	
	/**
	 * Returns whether the team may empty its hand. Rule 0 always allows it. Rule 1 needs a meld of
	 * seven or more cards, and rule 2 needs a clean one. A team that has not taken a pot may do so
	 * while any pot cards remain. When discardRule is true, a qualifying meld gives false instead
	 * of true.
	 */
	public boolean canUseAllCards(final boolean isPlayerTeam, final boolean discardRule) {
		if (prefGoOutCond == 0) {
			return true;
		} else if (prefGoOutCond == 1) {
			// The team needs a meld of seven or more cards
		    if (isPlayerTeam) {
		    	if (playerGotPot < 0) {
			    	// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    // Scans from the last meld down; the first meld that meets the rule decides the
			    // result.
			    for (int t = playerMelds.melds.size() - 1; t > -1; t--) {
			    	if (playerMelds.melds.get(t).meld.cards.numCards >= 7) {
			    		return !discardRule;
			    	}
		    	}
		    } else {
		    	if (rivalGotPot < 0) {
			    	// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    for (int t = rivalMelds.melds.size() - 1; t > -1; t--) {
			    	if (rivalMelds.melds.get(t).meld.cards.numCards >= 7) {
			    		return !discardRule;
			    	}
		    	}
		    }
			return false;
		} else {
			// The team needs a clean meld of seven or more cards
			if (isPlayerTeam) {
				if (playerGotPot < 0) {
					// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    for (int t = playerMelds.melds.size() - 1; t > -1; t--) {
			    	if ((playerMelds.melds.get(t).meld.cards.numCards >= 7) && (playerMelds.melds.get(t).meld.isClean)) {
			    		return !discardRule;
			    	}
		    	}
			} else {
		    	if (rivalGotPot < 0) {
		    		// Same team did not get POT, return true if there are still cards to grab
					if ((potTop.numCards > 0) || (potBottom.numCards > 0)) {
						return true;
					}
				}
			    for (int t = rivalMelds.melds.size() - 1; t > -1; t--) {
			    	if ((rivalMelds.melds.get(t).meld.cards.numCards >= 7) && (rivalMelds.melds.get(t).meld.isClean)) {
			    		return !discardRule;
			    	}
			    }
			}
		    
			return false;
		}
	}

	
	/**
	 * Called when the player in turn runs out of cards. If their team already holds a pot, or both
	 * pots are empty, they go out and this becomes the last turn. Otherwise they take potTop
	 * first, then potBottom, and play continues.
	 */
	public void handleEndCards(final boolean aiCallBack, final boolean aiFinished) {
		playerWentOut = false;
		rivalWentOut = false;
		
		boolean hasClean = false;
		
		if (prefNumPlayers == 4) {
			// Player team's turn
			if ((turn == 0) || (turn == 2)) {
				// Team already got the pot...
				if (playerGotPot >= 0) {
					playerWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					playerWentOut = true;
					hasClean = true;
				}
			} else {
				// Team already got the pot...
				if (rivalGotPot >= 0) {
					rivalWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					rivalWentOut = true;
					hasClean = true;
				}
			}
		} else {
			// Human player's turn
			if (turn == 0) {
				// Team already got the pot...
				if (playerGotPot >= 0) {
					playerWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					playerWentOut = true;
					hasClean = true;
				}
			} else {
				// Team already got the pot...
				if (rivalGotPot >= 0) {
					rivalWentOut = true;
					hasClean = true;
					// No pot left...
				} else if ((potTop.numCards == 0) && (potBottom.numCards == 0)) {
					rivalWentOut = true;
					hasClean = true;
				}
			}
		}
		
		if (!hasClean) {
			if (potTop.numCards > 0) {
				potTop.startLoop();
				while (potTop.next()) {
					// Each pot card is moved to that pot's screen position before being added to
					// the hand, so the animation starts from the pot.
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				}
				players[turn].showIcon(true);
				players[turn].add(potTop);
				potTop.reset();
				
				potTurn = turn;
				players[potTurn].update();
				cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
					// The done flag makes the callback body run once even if the animation reports
					// its end more than once.
					boolean done = false;
					public void onAnimationEnd() {
						if (!done) {
							done = true;
							potTopBackCard = null;
							
							// For AI turns, AI play resumes only after the pot cards have finished
							// animating into the hand.
							if (aiCallBack) {
								canChangeOrientation = true;
								hasAIFinished = aiFinished;
								handleAIPlayer();
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final HashMap<Object, Object> configs = new HashMap<Object, Object>();
								    configs.put(DialogMaker.Values.TITLE, R.string.pot);
									configs.put(DialogMaker.Values.TEXT_INFO, showPopupFullAdWithText());
								    configs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
									configs.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(final DialogInterface dialog) {
											showBannerIfPossible();
										}
									});
								    if (! isFinishing()) {
								    	DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, configs);
								    }
								}
							});
							GameSoundsManager.INSTANCE.playWarning();
						}
					}
				});
				
				// The seat that took the pot is stored; any value of 0 or more marks the team as
				// having its pot, and -1 means none.
				if (prefNumPlayers == 4) {
					if ((turn == 0) || (turn == 2)) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				} else {
					if (turn == 0) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				}
				
				// Taking a pot cannot be undone, so the undo history is cleared and the game is
				// saved at once.
				savedActions.reset();
				checkEnableUndoButton();
				
				saveGame();
				
				GameSoundsManager.INSTANCE.playPot();
			} else if (potBottom.numCards > 0) {
				potBottom.startLoop();
				while (potBottom.next()) {
					CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
					CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
				}
				players[turn].showIcon(true);
				players[turn].add(potBottom);
				potBottom.reset();
				
				players[turn].update();
				cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
					boolean done = false;
					public void onAnimationEnd() {
						if (!done) {
							done = true;
							potBottomBackCard = null;
							if (aiCallBack) {
								canChangeOrientation = true;
								hasAIFinished = aiFinished;
								handleAIPlayer();
							}
						}
					}
				});
				
				if (prefNumPlayers == 4) {
					if ((turn == 0) || (turn == 2)) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				} else {
					if (turn == 0) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				}
				
				savedActions.reset();
				checkEnableUndoButton();
				
				saveGame();
				
				GameSoundsManager.INSTANCE.playPot();
			} else {
				hasClean = true;
			}
		}
		
		if (hasClean) {
			isLastTurn = true;
			
			// When the AI went out, it is marked finished and the timer is reset so the turn loop
			// moves on.
			if (aiCallBack) {
				hasAIFinished = true;
				AITimer.reset();
			}
		}
	}

	
	/**
	 * Scores one round for both sides and adds it to the running game totals, so calling it twice
	 * for the same round counts the round twice. Every component is rebuilt from the table and
	 * hands, except the pot penalties, which keep their previous value when neither side has taken
	 * a pot.
	 */
	public void calculatePoints(){
		//GOING OUT
		if (playerWentOut){
			pointsPlayerGoingOut = 100;
		}else{
			pointsPlayerGoingOut = 0;
		}
		
		if (rivalWentOut){
			pointsRivalGoingOut = 100;
		}else{
			pointsRivalGoingOut = 0;
		}
		
		//POT
		if (playerGotPot >= 0){
			pointsPlayerPot = 0;
		}else if (rivalGotPot >= 0){
			pointsPlayerPot = -100;
		}

		if (rivalGotPot >= 0){
			pointsRivalPot = 0;
		}else if (playerGotPot >= 0){
			pointsRivalPot = -100;
		}
		
		/******************************************************************************************/
		
		//PLAYER
		pointsPlayerCleanRuns = 0;
		pointsPlayerDirtyRuns = 0;
		pointsPlayerRunsAK = 0;
		pointsPlayerRunsAA = 0;
		pointsPlayerCardsMelded = 0;
		
		int i;
		
		int size = playerMelds.melds.size();
		for(i = 0; i < size; i++){
			// Only melds of seven or more cards earn a run bonus, but every melded card still adds
			// its points in the loop below.
			if(playerMelds.melds.get(i).meld.numCards >= 7){
				if (!playerMelds.melds.get(i).meld.isClean){
					// With half-clean runs allowed, a half-clean meld earns no dirty-run bonus
					// here.
					if (prefAllowHalfCleanRuns){
						if (!playerMelds.melds.get(i).meld.isHalfClean){
							pointsPlayerDirtyRuns += 100;
						}
					}else{
						pointsPlayerDirtyRuns += 100;
					}
				}else{
					// A clean meld of 14 cards is scored as AA and one of 13 cards as AK; any
					// other clean run of seven or more is worth 200.
					if (playerMelds.melds.get(i).meld.numCards == 14){
						if (prefAAWorth1000){
							pointsPlayerRunsAA += 1000;
						}else{
							pointsPlayerRunsAA += 200;
						}
					}else if (playerMelds.melds.get(i).meld.numCards == 13){
						if (pref2AWorth500){
							pointsPlayerRunsAK += 500;
						}else{
							pointsPlayerRunsAK += 200;
						}
					}else{
						pointsPlayerCleanRuns += 200;
					}
				}
			}

			Deck cards = playerMelds.melds.get(i).meld.cards;
			cards.startLoop();
			while(cards.next()){
				pointsPlayerCardsMelded += cards.card.points;
			}
		}
		
		/******************************************************************************************/
		
		//RIVAL
		pointsRivalCleanRuns = 0;
		pointsRivalDirtyRuns = 0;
		pointsRivalRunsAK = 0;
		pointsRivalRunsAA = 0;
		pointsRivalCardsMelded = 0;
		
		size = rivalMelds.melds.size();
		for(i = 0; i < size; i++){
			if(rivalMelds.melds.get(i).meld.numCards >= 7){
				if (!rivalMelds.melds.get(i).meld.isClean){
					if (prefAllowHalfCleanRuns){
						if (!rivalMelds.melds.get(i).meld.isHalfClean){
							pointsRivalDirtyRuns += 100;
						}
					}else{
						pointsRivalDirtyRuns += 100;
					}
				}else{
					if (rivalMelds.melds.get(i).meld.numCards == 14){
						if (prefAAWorth1000){
							pointsRivalRunsAA += 1000;
						}else{
							pointsRivalRunsAA += 200;
						}
					}else if (rivalMelds.melds.get(i).meld.numCards == 13){
						if (pref2AWorth500){
							pointsRivalRunsAK += 500;
						}else{
							pointsRivalRunsAK += 200;
						}
					}else{
						pointsRivalCleanRuns += 200;
					}
				}
			}

			Deck cards = rivalMelds.melds.get(i).meld.cards;
			cards.startLoop();
			while(cards.next()){
				pointsRivalCardsMelded += cards.card.points;
			}
		}
		
		/******************************************************************************************/

		
		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;
		
		int index;
		// In a four-player game, seats 0 and 2 form the player's side and seats 1 and 3 the
		// rival's. Otherwise only seats 0 and 2 are read, so seat 2 holds the rival's hand.
		if (prefNumPlayers == 4){
			for(index = 0; index < prefNumPlayers; index++){
				Deck cards = players[index].getCards();
				
				if(index == 0 || index == 2){
					cards.startLoop();
					while(cards.next()){
						pointsPlayerCardsHands -= cards.card.points;
					}
				}else{
					cards.startLoop();
					while(cards.next()){
						pointsRivalCardsHands -= cards.card.points;
					}
				}
			}
		}else{
			Deck cards = players[0].getCards();
			cards.startLoop();
			while(cards.next()){
				pointsPlayerCardsHands -= cards.card.points;
			}
			
			Deck rivalCards = players[2].getCards();
			rivalCards.startLoop();
			while(rivalCards.next()){
				pointsRivalCardsHands -= rivalCards.card.points;
			}
		}

		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		
		// A round never scores below zero. For example, 100 for going out and 150 melded minus 300
		// left in hand gives -50, which is stored as 0, so the game total never drops.
		if(pointsPlayerRound < 0){
			pointsPlayerRound = 0;
		}
		
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;

		if(pointsRivalRound < 0){
			pointsRivalRound = 0;
		}

		pointsRivalGame += pointsRivalRound;
		
	}

	
	/**
	 * Clears the pot back card that has just been dealt out. On the AI path, orientation changes
	 * are allowed again and the AI loop continues.
	 */
	public void handleEndCardsAI(boolean isTopPot, boolean aiCallBack, boolean aiFinished) {
		if (isTopPot){
			potTopBackCard = null;
		}else{
			potBottomBackCard = null;
		}
		
		if (aiCallBack){
			canChangeOrientation = true;
			hasAIFinished = aiFinished;
			
			handleAIPlayer();
		}
	}

	
	public void undoLast() {
		// Only the last saved action can be undone, one per call.
		if(savedActions.numActions == 0){
			showToast(getResources().getString(R.string.hint_cant_undo));
			return;
		}
		
		AIAction lastAction = savedActions.actions[savedActions.numActions - 1];
		MeldSprite mMeld = null;
		
		if(lastAction.dest != null){
			//REMOVE CARDS FROM THE DESTINATION MELD
			MeldsOnTable playDiscard = playerMelds;
			// Cards are taken out of the meld model first, and the matching sprite meld is then
			// refreshed by adding an empty deck so its layout follows the removal.
			lastAction.dest.meld.remove(lastAction.cards);
			
			Deck deckDiscard = new Deck();
			
			//FIND PREVIOUSLY SENT MELD
			for(int i = 0; i < playDiscard.melds.size(); i++){
				MeldSprite tmpMeld = playDiscard.melds.get(i);
				if(tmpMeld.meld.equals(lastAction.dest.meld)){
					mMeld = tmpMeld;
					break;
				}
			}
			
			//REFRESH THE MELD WITH AN EMPTY DECK
			if(mMeld != null){
				playDiscard.addToMeld(mMeld, deckDiscard);
			}else{
				Logger.log(BuracoActivity.class, "### undoLast : mMeld NULL");
			}
		}else{
			//NEW MELD
			//REMOVE CREATED MELD
			playerMelds.removeMeld(lastAction.createdMeld);
		}

		//ADD CARDS TO PLAYER
		players[0].add(lastAction.cards);
		CardSpriteManager.setScale(lastAction.cards, 1.0f);

		// When the action used the discard pile, only the saved discard cards still in the hand go
		// back to the pile. The turn then returns to the buy step, so both stock and discard pile
		// become touchable again.
		if(lastAction.hasDiscardUsed == 1){
			//REMOVE CARDS FROM PLAYER AND ADD TO DISCARD PILE
			Deck deckHand = players[0].getCards();
			savedDiscard.startLoop();
			while(savedDiscard.next()){
				if(deckHand.indexOf(savedDiscard.card) >= 0){
					players[0].remove(savedDiscard.card);
					discardPile.add(savedDiscard.card);
				}
			}
			mustBuy = true;
			enableTouchDiscardPile(true);
			enableTouchStock(true);

			discardPile.update();
			cardsAnimation.animate(discardPile, true, true, null);
		}

		// The undone action may have been the one that went out, so the going-out state is
		// cleared.
		isLastTurn = false;
		playerWentOut = false;

		players[0].deselectAll();
		// The action is removed only after its cards are restored, because lastAction is still
		// read above.
		savedActions.remove(lastAction);
		checkEnableUndoButton();
		
		updateMeldedPoints();

		playerMelds.update();
		cardsAnimation.animate(playerMelds, true, null);

		players[0].update();
		cardsAnimation.animate(players[0], true, null);
	}

	
	public void onTouchStock() {
		// The stock can be bought from only on the local player's turn (seat 0).
		if(turn != 0){
			showToast(getString(R.string.wait_your_time));
			return;
		}

		// Nothing is shown when the stock is empty; the message appears only if a buy was already
		// made while cards remain.
		if(!mustBuy || deck.numCards <= 0){
			if(deck.numCards > 0){
				//ENFORCE RULE : BUY/DISCARD
				showToast(getString(R.string.you_already_bought));
			}
			return;
		}
		
		//PUT STOCK SPRITE IN FRONT
		cardsAnimation.updateStockSprites();
		
		//COLOR WHITE TOP DISCARD
		if(discardPileTop != null){
			Sprite cardSprite = CardSpriteManager.get(discardPileTop);
			if(cardSprite != null){
				cardSprite.setColor(1.0f, 1.0f, 1.0f);
			}else{
				Logger.log(BuracoActivity.class, "### onTouchStock : cardSprite NULL");
			}
			discardPileTop = null;
		}else{
			Logger.log(BuracoActivity.class, "### onTouchStock : discardPileTop NULL");
		}
		
		players[0].add(deck.removeTop());
		players[0].update();
		cardsAnimation.animate(players[0], true, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				canChangeOrientation = true;
			}
		});

		mustBuy = false;

		showOnlyDiscardArrow();
		enableTouchMelds(true);

		// The count is always shown with two digits, for example 7 as "07".
		if(deck.numCards < 10){
			deckNumCards.setText("0" + deck.numCards);
		}else{
			deckNumCards.setText(deck.numCards + "");
		}

		GameSoundsManager.INSTANCE.playCard();

		// When the last stock card is drawn, the top pot refills the stock first, then the bottom
		// pot. Only when both are empty does this become the last turn.
		if(deck.numCards == 0){
			if(potTop.numCards > 0){
				deck.join(potTop);
				potTop.reset();

				//SEND POT TOP BACK TO DECK
				cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						CardSpriteManager.setBottomLowLevel(potTopBackCard);
						
						if(deck.numCards < 10){
							deckNumCards.setText("0" + deck.numCards);
						}else{
							deckNumCards.setText(deck.numCards + "");
						}
						potTopBackCard = null;
					}
				});

				// Records the turn in which the top pot went to the stock.
				potTurn = turn;
				GameSoundsManager.INSTANCE.playWarning();

				HashMap<Object,Object> parameters = new HashMap<Object,Object>();
				parameters.put(DialogMaker.Values.TITLE, R.string.pot);
				parameters.put(DialogMaker.Values.TEXT_INFO, showPopupFullAdWithText());
				parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
				parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						showBannerIfPossible();
					}
				});
				if(!isFinishing()) {
					DialogMaker.showComplexInfoDialogWithIcon(this, parameters);
				}
				// Returns before saveGame, so this draw is not saved here.
				return;
			}else{
				if(potBottom.numCards > 0){
					deck.join(potBottom);
					potBottom.reset();
					
					//SEND POT BOTTOM BACK TO DECK
					cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							CardSpriteManager.setBottomLowLevel(potBottomBackCard);
							
							if(deck.numCards < 10){
								deckNumCards.setText("0" + deck.numCards);
							}else{
								deckNumCards.setText(deck.numCards + "");
							}

							potBottomBackCard = null;
						}
					});
					// As with the top pot, returns without saving.
					return;
				}else{
					//NO MORE CARDS ON THE STOCKPILE	
					isLastTurn = true;
				}
			}
		}
		
		// Reached only when no pot was moved into the stock.
		saveGame();
	}

//******************************** OTHER TOUCH EVENTS ********************************//

    /** Called when the human player touches the discard pile. */
    public void onTouchDiscardPile() {
        if (turn == 0) {
            try {
                if (!mustBuy) {
                    // Cannot discard before reaching the minimum points to meld
                    if (minPointsToMeldPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsToMeldPlayer) {
                        return;
                    } else {

                        if (players[0].getSelectedCards().numCards != 1) {
                            showToast(getResources().getString(R.string.hint_discard_one));
                        } else {

                            // Discarding the last card means going out, so the go-out condition
                            // must already be met by the melds.
                            if (players[0].getNumCards() == 1 && !canUseAllCards(true,false)) {

                                // Player cannot go out yet
                                int hint;
                                // A value of 2 requires a clean run to go out; any other value
                                // shows the dirty-run hint.
                                if (prefGoOutCond == 2) {
                                    hint = R.string.hint_clean_run;
                                } else {
                                    hint = R.string.hint_dirty_run;
                                }

                                HashMap<Object, Object> mapDialog = new HashMap<Object, Object>();
                                mapDialog.put(DialogMaker.Values.TITLE, R.string.dialog_cant_go_out);
                                mapDialog.put(DialogMaker.Values.TEXT_INFO, hint);
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_undo_last);
                                // Both dialog buttons run the same undo of the last saved action.
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        undoLast();
                                    }
                                });
                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        undoLast();
                                    }
                                });
                                mapDialog.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        showBannerIfPossible();
                                    }
                                });
                                // Skips showing a dialog while the activity is finishing, since it
                                // would have no live window.
                                if (!isFinishing()) {
                                    DialogMaker.showComplexInfoDialogWithIcon(this, mapDialog);
                                }
                            } else {
                                // Player tried to discard one card from hand
                                if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
                                    // Player tried to discard the card bought
                                    if (isFirstTurn) {
                                        if (prefDiscardFirstAuto) {
                                            if (savedActions.numActions == 0) {
                                                showToast(getResources().getString(R.string.hint_cant_discard));
                                            } else {
                                                HashMap<Object, Object> mapDialog = new HashMap<Object, Object>();
                                                mapDialog.put(DialogMaker.Values.TITLE, R.string.dialog_cant_discard);
                                                mapDialog.put(DialogMaker.Values.TEXT_INFO, R.string.hint_cant_discard_undo);
                                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
                                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_continue);
                                                mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        undoLast();
                                                    }
                                                });
                                                mapDialog.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        showBannerIfPossible();
                                                    }
                                                });
                                                if (!isFinishing()) {
                                                    DialogMaker.showComplexInfoDialogWithIcon(this, mapDialog);
                                                }
                                            }
                                        } else {
                                            // On the first turn, without automatic discard, the
                                            // bought card goes back to the pile and the player is
                                            // forced to buy again from the stock.
                                            mustBuy = true;
                                            CardSpriteManager.setTop(sptArrowStock);
                                            hideStockAndDiscardArrows();

                                            showToast(getResources().getString(R.string.hint_buy_again));

                                            // Hand and pile are only changed if the pile accepted
                                            // the card.
                                            if (discardPile.meld.add(players[0].getSelectedCards())) {
                                                players[0].removeSelectedCards();
                                                players[0].update();

                                                discardPile.update();
                                                cardsAnimation.animate(players[0], false, null);

                                                // Orientation changes are held off until the pile
                                                // animation finishes, then allowed again.
                                                canChangeOrientation = false;
                                                cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        canChangeOrientation = true;
                                                    }
                                                });
                                            }
                                        }
                                    } else { // Not first turn
                                        if (savedActions.numActions == 0) {
                                            showToast(getResources().getString(R.string.hint_cant_discard));
                                        } else {
                                            HashMap<Object, Object> mapDialog = new HashMap<Object, Object>();
                                            mapDialog.put(DialogMaker.Values.TITLE, R.string.dialog_cant_discard);
                                            mapDialog.put(DialogMaker.Values.TEXT_INFO, R.string.hint_cant_discard_undo);
                                            mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_undo);
                                            mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_continue);
                                            mapDialog.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    undoLast();
                                                }
                                            });
                                            mapDialog.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    showBannerIfPossible();
                                                }
                                            });
                                            if (!isFinishing()) {
                                                DialogMaker.showComplexInfoDialogWithIcon(this, mapDialog);
                                            }
                                        }
                                    }
                                } else {
                                    // Discard one card from hand
                                    if (discardPile.meld.add(players[0].getSelectedCards())) {
                                        // Touch on the pile is turned off right away so a second
                                        // tap during the animation cannot discard again.
                                        enableTouchDiscardPile(false);

                                        players[0].removeSelectedCards();
                                        players[0].update();

                                        discardPile.update();
                                        cardsAnimation.animate(players[0], false, null);

                                        canChangeOrientation = false;
                                        cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
                                            @Override
                                            public void onAnimationEnd() {
                                                canChangeOrientation = true;
                                                // The turn ends only after the discard animation,
                                                // and on the UI thread because the callback may
                                                // arrive from the engine thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        endTurn();
                                                    }
                                                });
                                            }
                                        });

                                        // Player only discarded their last card
                                        if (players[0].getNumCards() == 0) {
                                            handleEndCards(false, false);
                                        }

                                        cardBought = null;
                                        players[0].deselectAll();
                                        hideStockAndDiscardArrows();

                                        // Saved meld actions are cleared here, so nothing done
                                        // this turn can be undone once a card is discarded.
                                        savedActions.reset();

                                        checkEnableUndoButton();

                                        GameSoundsManager.INSTANCE.playCard();
                                    }
                                }
                            }
                        }
                    }
                } else { // Player pick the discard pile
                    // Nothing in the discard pile
                    if (discardPile.meld.numCards == 0) {
                        // An empty pile has nothing to pick, so the touch is ignored.
                        return;
                    }

                    if (prefOpenDiscard) {
                        // Pick the whole discard pile
                        cardBought = null;

                        // With a single card on the pile, that card becomes the bought card, so
                        // the rule against discarding it applies.
                        if (discardPile.meld.numCards == 1) {
                            // Player can't buy the only card on the discard pile if it is the same as the only card in their hand
                            if (players[0].getNumCards() == 1 && players[0].get(0).isSame(discardPile.meld.get(0))) {
                                showToast(getResources().getString(R.string.hint_cant_pick_discard_single));
                                return;
                            } else {
                                cardBought = discardPile.meld.get(0);
                            }
                        }

                        discardPile.showFrame(true);

                        // The whole pile moves into the hand and the pile is left empty.
                        players[0].add(discardPile.meld.removeAll());
                        players[0].update();

                        discardPile.update();

                        cardsAnimation.animate(players[0], true, null);
                        cardsAnimation.animate(discardPile, false, false, null);

                        GameSoundsManager.INSTANCE.playCard();

                        // The purchase is done; from now on touching the pile means discarding.
                        mustBuy = false;
                        showOnlyDiscardArrow();
                    } else {
                        // Toggle the selection of the top card of the discard pile
                        if (discardPileTop != null) {
                            Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                            if (cardSprite != null) {
                                // White tint clears the selection highlight.
                                cardSprite.setColor(1f, 1f, 1f);
                            } else {
                                Logger.log(BuracoActivity.class, "### [1] onTouchDiscardPile : mustBuy : cardSprite NULL");
                            }

                            // Clearing discardPileTop means the player is back to having to buy
                            // before melding.
                            discardPileTop = null;
                            CardSpriteManager.setTop(sptArrowStock);
                        } else {
                            // The selected top card gets a tinted highlight while it is held as
                            // the candidate for a meld.
                            discardPileTop = discardPile.meld.cards.last();
                            Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                            if (cardSprite != null) {
                                cardSprite.setColor(0.83f, 0.75f, 0.43f);
                            } else {
                                Logger.log(BuracoActivity.class, "### [2] onTouchDiscardPile : mustBuy : cardSprite NULL");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.wait_your_time));
        }
    }

    /** Called when the human player touches the table, meaning they want to create a new meld. */
    public void onTouchMeldsTable() {
        if (turn == 0) {
            // Melding needs a bought card, unless the discard top is selected to be used in the
            // meld; with nothing selected the touch is ignored silently.
            if (mustBuy && discardPileTop == null) {
                if (!(humanPlayerHand.getSelectedCards().numCards > 0)) {
                    return;
                }
                showToast(getString(R.string.need_to_buy_to_meld));
            } else {
                try {
                    // The candidate meld is the selected discard top, if any, plus the cards
                    // selected in hand.
                    Deck usedCards = new Deck();
                    if (discardPileTop != null) {
                        usedCards.addBottom(discardPileTop);
                    } else {
                        Logger.log(BuracoActivity.class, "### [1] onTouchMeldsTable : discardPileTop NULL");
                    }
                    usedCards.join(players[0].getSelectedCards());

                    // A new meld needs at least three cards; a touch with nothing selected gives
                    // no hint.
                    if (usedCards.numCards < 3) {
                        if (usedCards.numCards != 0) {
                            showToast(getResources().getString(R.string.hint_invalid_cards));
                        }
                    } else {
                        // Check if these cards can be turn into a new meld
                        if (playerMelds.canCreateMeld(usedCards)) {
                            // Player is going to keep only one card in his hand
                            if (players[0].getNumCards() - usedCards.numCards == 1) {
                                // Check if the remaining card is the one he just bought
                                if (cardBought == null) {
                                    Logger.log(BuracoActivity.class, "### onTouchMeldsTable : cardBought NULL");

                                } else {
                                    Deck cards = players[0].getCards();

                                    cards.startLoop();
                                    Card card = null;
                                    // Keeps the last hand card that is not among the used cards;
                                    // with one left, that is the single remaining card.
                                    while (cards.next()) {
                                        if (usedCards.indexOf(cards.card) < 0) {
                                            card = cards.card;
                                        }
                                    }

                                    // It is the bought card, the game will say he can't discard this single card
                                    if (cardBought.isSame(card)) {
                                        showToast(getString(R.string.cannot_meld_last_card_cannot_discard));
                                        return;
                                    }
                                }
                            }

                            // New meld
                            MeldSprite createdMeld = playerMelds.createNewMeld(usedCards);

                            // Cards left in the player's hand after this move
                            int nextPlayerCards = players[0].getNumCards() - usedCards.numCards;
                            // Taking the discard top brings the whole pile into the hand, so its
                            // size is added to the cards left.
                            if (discardPileTop != null) {
                                nextPlayerCards = nextPlayerCards + discardPile.meld.cards.numCards;
                            } else {
                                Logger.log(BuracoActivity.class, "### [2] onTouchMeldsTable : discardPileTop NULL");
                            }

                            // Ending with one card or none is only allowed when the go-out
                            // condition is met; otherwise the new meld is rolled back.
                            if ((nextPlayerCards <= 1) && !canUseAllCards(true,false)) {
                                if (prefGoOutCond == 1) {
                                    showToast(getString(R.string.need_dirty_meld_to_beat));
                                } else if (prefGoOutCond == 2) {
                                    showToast(getString(R.string.need_clean_meld_to_beat));
                                }
                                playerMelds.removeMeld(createdMeld);

                                if (discardPileTop != null) {
                                    // Returns the selected discard top to its normal size after
                                    // the rollback.
                                    CardSpriteManager.setScale(discardPileTop, 1.0f);
                                } else {
                                    Logger.log(BuracoActivity.class, "### [3] onTouchMeldsTable : discardPileTop NULL");
                                }

                                humanPlayerHand.update();
                                cardsAnimation.animate(humanPlayerHand, false, null);
                                return;
                            } else {
                                checkNewMeldSound(createdMeld.meld);

                                // Moves that take the discard pile are not saved for undo; only
                                // melds made from hand cards are undoable.
                                AIAction newMeldAction = new AIAction(usedCards, createdMeld.meld);
                                if (discardPileTop != null) {
                                    // The top card is taken out first because it is already in the
                                    // meld; the rest of the pile then goes to the hand.
                                    discardPile.meld.remove(discardPileTop);
                                    discardPile.showFrame(true);

                                    players[0].add(discardPile.meld.removeAll());
                                    discardPile.update();

                                    Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                                    if (cardSprite != null) {
                                        cardSprite.setColor(1f, 1f, 1f);
                                    } else {
                                        Logger.log(BuracoActivity.class, "### onTouchMeldsTable : cardSprite NULL");
                                    }

                                    mustBuy = false;
                                    discardPileTop = null;
                                    // Marks the action as having used the discard pile.
                                    newMeldAction.hasDiscardUsed = 1;

                                    showOnlyDiscardArrow();
                                } else {
                                    newMeldAction.createdMeld = createdMeld;
                                    savedActions.add(newMeldAction);
                                    checkEnableUndoButton();
                                }

                                updateMeldedPoints();

                                players[0].removeSelectedCards();
                                players[0].update();
                                cardsAnimation.animate(players[0], true, null);

                                playerMelds.update();

                                // Called on every meld, with the current turn count and the cards
                                // left in hand.
                                new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,turn == 0, players[0].getNumCards());

                                // Player went out
                                if (players[0].getNumCards() == 0) {
                                    handleEndCards(false, false);
                                } else {
                                    playerWentOut = false;
                                }

                                // playerWentOut may have been set by handleEndCards; only then
                                // does the turn end, after the meld animation.
                                if (playerWentOut) {
                                    canChangeOrientation = false;
                                    cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
                                        @Override
                                        public void onAnimationEnd() {
                                            canChangeOrientation = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    endTurn();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    cardsAnimation.animate(playerMelds, true, null);
                                }

                                GameSoundsManager.INSTANCE.playCard();

                                checkMeldAchievements(createdMeld.meld.numCards, createdMeld.meld.isClean);
                            }
                        } else {
                            if (usedCards.numCards != 0) {
                                showToast(getResources().getString(R.string.hint_invalid_cards));
                            }
                        }
                    }

                    setArrowsAtTop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (humanPlayerHand.getSelectedCards().numCards > 0) {
                showToast(getString(R.string.wait_your_time));
            }
        }
    }

    /**
     * Plays a canasta sound only for clean melds: 14 cards, 13 cards, or 7 and more, checked in
     * that order.
     */
    private void checkNewMeldSound(Meld meld) {
        if (meld.isClean) {
            if (meld.numCards == 14) {
                GameSoundsManager.INSTANCE.playCanasta1000();
            } else if (meld.numCards == 13) {
                GameSoundsManager.INSTANCE.playCanasta500();
            } else if (meld.numCards >= 7) {
                GameSoundsManager.INSTANCE.playCanastaClean();
            }
        }
    }

    /** Called when the human player touches any meld. */
    public void onTouchMeld(final MeldSprite mMeld) {
        if (turn == 0) {
            if (mustBuy && discardPileTop == null) {
                if (!(humanPlayerHand.getSelectedCards().numCards > 0)) {
                    return;
                }
                showToast(getString(R.string.need_to_buy_to_meld));
            } else {
                try {
                    Deck usedCards = new Deck();
                    if (discardPileTop != null) {
                        usedCards.addBottom(discardPileTop);
                    } else {
                        Logger.log(BuracoActivity.class, "### onTouchMeld : discardPileTop NULL");
                    }
                    usedCards.join(players[0].getSelectedCards());

                    // Check if these cards can be added to the meld
                    if (mMeld.meld.canBeAdded(usedCards)) {
                        // Player is going to keep only one card in his hand
                        if (players[0].getNumCards() - usedCards.numCards == 1) {
                            // Check if the remaining card is the one he just bought
                            if (cardBought == null) {
                                Logger.log(BuracoActivity.class, "### onTouchMeld : cardBought NULL");

                            } else {
                                Deck cards = players[0].getCards();

                                cards.startLoop();
                                Card card = null;
                                while (cards.next()) {
                                    if (usedCards.indexOf(cards.card) < 0) {
                                        card = cards.card;
                                    }
                                }

                                // It is the bought card, the game will say he can't discard this single card
                                if (cardBought.isSame(card)) {
                                    showToast(getString(R.string.cannot_meld_last_card_cannot_discard));
                                    return;
                                }
                            }
                        }

                        // Update meld
                        int lastSize = mMeld.meld.numCards;
                        boolean lastClean = mMeld.meld.isClean;
                        playerMelds.addToMeld(mMeld, usedCards);
                        checkAddCardsToMeldSound(lastSize, lastClean, mMeld.meld);

                        // Cards left in the player's hand after this move
                        int nextPlayerCards = players[0].getNumCards() - usedCards.numCards;
                        // Taking the discard top brings the whole pile into the hand, so its size
                        // is added to the cards left.
                        if (discardPileTop != null) {
                            nextPlayerCards = nextPlayerCards + discardPile.meld.cards.numCards;
                        } else {
                            Logger.log(BuracoActivity.class, "### [1] onTouchMeld : discardPileTop NULL");
                        }

                        // Trying to go out with only 1 card
                        if ((nextPlayerCards <= 1) && !canUseAllCards(true,false)) {
                            if (prefGoOutCond == 1) {
                                showToast(getString(R.string.need_dirty_meld_to_beat));
                            } else if (prefGoOutCond == 2) {
                                showToast(getString(R.string.need_clean_meld_to_beat));
                            }

                            mMeld.meld.remove(usedCards);

                            if (discardPileTop != null) {
                                CardSpriteManager.setScale(discardPileTop, 1.0f);
                            } else {
                                Logger.log(BuracoActivity.class, "### [2] onTouchMeld : discardPileTop NULL");
                            }

                            humanPlayerHand.update();
                            cardsAnimation.animate(humanPlayerHand, false, null);
                            return;
                        } else {
                            // This action records the touched meld, so an undo can take the cards
                            // back out of it.
                            AIAction newMeldAction = new AIAction(usedCards, mMeld, mMeld.meld);
                            if (discardPileTop != null) {
                                discardPile.meld.remove(discardPileTop);
                                discardPile.showFrame(true);
                                players[0].add(discardPile.meld.removeAll());
                                discardPile.update();

                                Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                                if (cardSprite != null) {
                                    cardSprite.setColor(1f, 1f, 1f);
                                } else {
                                    Logger.log(BuracoActivity.class, "### onTouchMeld : cardSprite NULL");
                                }

                                mustBuy = false;
                                discardPileTop = null;
                                newMeldAction.hasDiscardUsed = 1;

                                showOnlyDiscardArrow();
                            } else {
                                // Only additions from hand cards are saved for undo; additions
                                // that used the discard pile are not.
                                if (players[0].getSelectedCards().cards.size() > 0) {
                                    savedActions.add(newMeldAction);
                                    checkEnableUndoButton();
                                    GameSoundsManager.INSTANCE.playCard();
                                }
                            }

                            updateMeldedPoints();

                            players[0].removeSelectedCards();
                            players[0].update();
                            cardsAnimation.animate(players[0], true, null);

                            playerMelds.update();

                            new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns, turn == 0, players[0].getNumCards());

                            // An empty hand here means the player went out by adding to a meld.
                            if (players[0].getNumCards() == 0) {
                                handleEndCards(false, false);
                            } else {
                                playerWentOut = false;
                            }

                            // The turn ends only after the meld animation when the player went
                            // out.
                            if (playerWentOut) {
                                canChangeOrientation = false;
                                cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
                                    @Override
                                    public void onAnimationEnd() {
                                        canChangeOrientation = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                endTurn();
                                            }
                                        });
                                    }
                                });
                            } else {
                                cardsAnimation.animate(playerMelds, true, null);
                            }

                            GameSoundsManager.INSTANCE.playCard();

                            checkMeldAchievements(mMeld.meld.numCards, mMeld.meld.isClean);
                        }
                    } else {
                        if (usedCards.numCards != 0) {
                            showToast(getResources().getString(R.string.hint_invalid_cards));
                        }
                    }

                    setArrowsAtTop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (humanPlayerHand.getSelectedCards().numCards > 0) {
                showToast(getString(R.string.wait_your_time));
            }
        }
    }

    /**
     * Plays a sound when the meld reaches 7 cards, reaches 14, reaches 13, or turns from dirty to
     * clean; several checks can pass at once, e.g. 6 to 13 clean calls it twice.
     */
    private void checkAddCardsToMeldSound(int lastSize, boolean lastClean, Meld meld) {
        if (lastSize < 7 && meld.numCards >= 7) {
            checkNewMeldSound(meld);
        }

        if (lastSize < 14 && meld.numCards == 14) {
            checkNewMeldSound(meld);
        }

        // The dirty-to-clean check runs only when the 13-card check did not.
        if (lastSize < 13 && meld.numCards == 13) {
            checkNewMeldSound(meld);
        } else {
            if (!lastClean && meld.isClean) {
                checkNewMeldSound(meld);
            }
        }
    }

//******************************** END OTHER TOUCH EVENTS ********************************//

    // *************************************************** START Touch info methods***************************************************
    public void enableTouchStock(boolean enable) {
        // Only stores the flag; it is read wherever stock touches are handled.
        isStockTouchEnabled = enable;
    }

    public void enableTouchDiscardPile(boolean enable) {
        discardPile.setTouchEnabled(enable);
    }

    /**
     * Player and rival melds are enabled or disabled together.
     */
    public void enableTouchMelds(boolean enable) {
        playerMelds.setTouchEnabled(enable);
        rivalMelds.setTouchEnabled(enable);
    }

    // *************************************************** END Touch info methods***************************************************


    public void handleAIPlayer() {
        Logger.log("AITimer", "handleAIPlayer: " + System.currentTimeMillis());
        // CHECK CONDITIONS IN WHICH THE AI MUST CONTINUE DOING SOMETHING BEFORE USING HIS ACTION
        // IF ANY, DO THE ACTION AND RETURN

        // 1. UPDATE POINTS
        updateMeldedPoints();

        // 2. REMAINING CARDS
        if (remainingCards) {
            Logger.log("AITimer", "handleAIPlayer remainingCards");
            // Cards left in the discard pile after a take-back (action 7) go to the AI's hand
            // before anything else, and the timer is re-armed so the next action comes on the next
            // tick.
            players[turn].add(discardPile.meld.removeAll());
            remainingCards = false;
            players[turn].update();
            discardPile.update();
            discardPile.showFrame(true);
            cardsAnimation.animate(players[turn], true, null);
            AITimer.reset();
            return;
        }

        // 3. HAS AI FINISHED?
        if (hasAIFinished) {
            Logger.log("AITimer", "handleAIPlayer hasAIFinished");
            // endTurn runs on a plain Timer 250 ms later and is posted back to the UI thread, so
            // the last animation can start before the turn passes; runOnUiThread is needed because
            // TimerTask runs on its own thread.
            Timer t = new Timer();
            t.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            endTurn();
                        }
                    });
                }
            }, 250);
            return;
        }

        // 4. NO CONDITIONS APPLIED. ACT
        switch (AIManager.getNextAction()) {
            case 6: // buy from stock
                AIBuyFromStock();
                break;
            case 5: // buy from discard pile
                AIBuyFromDiscardPile();
                break;
            case 2: // create new meld
                AICreateNewMeld();
                break;
            case 3: // add card to meld
                AIAddCardToMeld();
                break;
            case 1: // discard
                AIDiscard();
                break;
            case 4: // go out
                handleEndCards(true, false);
                break;
            // The top discard is taken off the pile and melded at once, and the rest of the pile
            // is left for the "remaining cards" step on the next tick; mustBuy is cleared because
            // this counts as the buy.
            case 7: // take back the top discard and meld it
                discardPile.meld.remove(discardPile.meld.cards.last());
               remainingCards = true;
                discardPile.update();
                // A null AIManager.meld means the AI found no meld on the table to extend, so the
                // card starts a new meld instead.
                if (AIManager.meld == null) {
                    AICreateNewMeld();
                } else {
                    AIAddCardToMeld();
                }
                mustBuy = false;
                break;
            case 0: // wait
                Logger.log("AITimer", "ACTION_WAIT");
                break;
            default:
                Logger.log("AITimer", "handleAIPlayer switch default, doing nothing from here...");
                break;
        }
    }

    public void AIBuyFromStock() {
        // All AI actions do their work on the engine update thread; without an engine they return
        // without acting, and AITimer is not re-armed.
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIBuyFromStock : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                cardsAnimation.updateStockSprites();
                players[turn].add(deck.removeTop());
                players[turn].update();
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();

                // Counts below 10 get a leading zero so the stock counter always shows two digits,
                // e.g. 7 cards shows "07" and 12 shows "12".
                if (deck.numCards < 10) {
                    deckNumCards.setText("0" + deck.numCards);
                } else {
                    deckNumCards.setText("" + deck.numCards);
                }

                // When the stock runs out, the top pot refills it first, then the bottom pot; only
                // when both are empty does the round enter its last turn.
                if (deck.numCards == 0) {
                    if (potTop.numCards > 0) {
                        // Records whose draw emptied the stock, so potTurn names the player in
                        // turn when the top pot was moved into the stock.
                        potTurn = turn;
                        GameSoundsManager.INSTANCE.playWarning();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                HashMap<Object, Object> map = new HashMap<Object, Object>();
                                map.put(DialogMaker.Values.TITLE, R.string.pot);
                                map.put(DialogMaker.Values.TEXT_INFO, showPopupFullAdWithText());
                                map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                                map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showBannerIfPossible();
                                    }
                                });
                                // The dialog is skipped while the activity is finishing, because
                                // showing a dialog on a closing activity is not allowed; the pot
                                // still moves into the stock either way.
                                if (!BuracoActivity.this.isFinishing()) {
                                    DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, map);
                                }
                            }
                        });
                        // The pot's cards are joined into the stock before the pot is reset, so
                        // none of its cards are lost; reversing the two calls would empty the pot
                        // before it is used.
                        deck.join(potTop);
                        potTop.reset();
                        cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                            @Override
                            public void onAnimationEnd() {
                                // The pot's back card is pushed under the stock sprites once it
                                // lands, and the counter is refreshed only then, after the
                                // animation has placed it.
                                CardSpriteManager.setBottomLowLevel(potTopBackCard);
                                if (deck.numCards < 10) {
                                    deckNumCards.setText("0" + deck.numCards);
                                } else {
                                    deckNumCards.setText("" + deck.numCards);
                                }
                                // Clearing the reference marks the top pot as used; dealCards
                                // checks these back cards for null before moving them.
                                potTopBackCard = null;
                            }
                        });
                    } else if (potBottom.numCards > 0) {
                        deck.join(potBottom);
                        potBottom.reset();
                        cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {

                            @Override
                            public void onAnimationEnd() {
                                CardSpriteManager.setBottomLowLevel(potBottomBackCard);
                                if (deck.numCards < 10) {
                                    deckNumCards.setText("0" + deck.numCards);
                                } else {
                                    deckNumCards.setText("" + deck.numCards);
                                }
                                potBottomBackCard = null;
                            }
                        });
                    } else {
                        isLastTurn = true;
                    }
                }
            }
        });
    }

    public void AIBuyFromDiscardPile() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIBuyFromDiscardPile : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
                discardPile.onUnselected();
                discardPile.showFrame(true);
                players[turn].add(discardPile.meld.removeAll());
                players[turn].update();
                discardPile.update();
                mustBuy = false;
                cardsAnimation.animate(discardPile, true, false, null);
                cardsAnimation.animate(players[turn], true, null);
                AITimer.reset();
            }
        });
    }

    public void AICreateNewMeld() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AICreateNewMeld : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                MeldsOnTable meldsOnTable;
                // In a four-player game seat 2 plays for the human's team and melds into
                // playerMelds; every other AI seat, and the only AI in two-player games, uses
                // rivalMelds.
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldsOnTable = playerMelds;
                    } else {
                        meldsOnTable = rivalMelds;
                    }
                } else {
                    meldsOnTable = rivalMelds;
                }
                MeldSprite newMeld = meldsOnTable.createNewMeld(AIManager.deck);
                // A null result means the table refused the meld; the hand is left unchanged and
                // the timer is re-armed so the AI can choose again.
                if (newMeld != null) {
                    GameSoundsManager.INSTANCE.playCard();
                    checkNewMeldSound(newMeld.meld);
                    players[turn].remove(AIManager.deck);
                    players[turn].update();

                    cardsAnimation.animate(players[turn], true, null);
                    AITimer.reset();
                    meldsOnTable.update();
                    cardsAnimation.animate(meldsOnTable, true, null);

                    // Seat 2 is the partner of the human in four-player games, so only its melds
                    // count toward the human's achievements.
                    if (turn == 2) {
                        checkMeldAchievements(newMeld.meld.numCards, newMeld.meld.isClean);
                    }
                } else {
                    AITimer.reset();
                }
            }
        });
    }

    public void AIAddCardToMeld() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIAddCardToMeld : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                MeldsOnTable meldsOnTable;
                if (prefNumPlayers == 4) {
                    if (turn == 2) {
                        meldsOnTable = playerMelds;
                    } else {
                        meldsOnTable = rivalMelds;
                    }
                } else {
                    meldsOnTable = rivalMelds;
                }
                // Size and clean state are read before addToMeld changes the meld, so the sound
                // check can compare before with after, for example a run going from 6 to 7 cards.
                int beforeNumCards = AIManager.meld.meld.numCards;
                boolean beforeClean = AIManager.meld.meld.isClean;
                if (meldsOnTable.addToMeld(AIManager.meld, AIManager.deck)) {
                    GameSoundsManager.INSTANCE.playCard();
                    checkAddCardsToMeldSound(beforeNumCards, beforeClean, AIManager.meld.meld);
                    players[turn].remove(AIManager.deck);
                    players[turn].update();
                    cardsAnimation.animate(players[turn], true, null);
                    AITimer.reset();
                    meldsOnTable.update();
                    cardsAnimation.animate(meldsOnTable, true, null);
                } else {
                    AITimer.reset();
                }
            }
        });
    }

    public void AIDiscard() {
        if (mEngine == null) {
            Logger.log(BuracoActivity.class, "### AIDiscard : mEngine NULL");
            return;
        }
        mEngine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                GameSoundsManager.INSTANCE.playCard();
              players[turn].remove(AIManager.card);
              players[turn].update();
              discardPile.meld.add(AIManager.card);
              discardPile.update();

                // An empty hand after the discard ends the round through handleEndCards, and
                // hasAIFinished is not set on that path, so this turn does not also reach endTurn.
                if (players[turn].getNumCards() == 0) {
                    handleEndCards(true, true);
                } else {
                    cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {

                        @Override
                        public void onAnimationEnd() {
                            // Orientation changes are allowed again only after the hand's move
                            // animation ends, so cards are not laid out again mid-move.
                            canChangeOrientation = true;
                        }
                    });
                    hasAIFinished = true;
                    AITimer.reset();
                }

                cardsAnimation.animate(discardPile, true, false, null);
            }
        });
    }

    /**
     * Deal order: one card face up to the discard pile, then 11 cards for each pot, then 11 cards
     * for each seated player. With four players that takes 1 + 22 + 44 = 67 cards from the stock;
     * with two players it takes 1 + 22 + 22 = 45.
     */
    public void dealCards() {
        discardPile.reset();
        discardPile.add(deck.removeTop());
        potTop.join(deck.removeTopDeck(11));
        potBottom.join(deck.removeTopDeck(11));
        // Each pot's first card is kept as the one sprite that stands for the whole face-down pot
        // on the table.
        potTopBackCard = potTop.first();
        potBottomBackCard = potBottom.first();

        if (prefNumPlayers == 4) {
            for (int i = 0; i < 4; i++) {
                players[i].reset();
                players[i].add(deck.removeTopDeck(11));
            }
        } else {
            players[0].reset();
            players[0].add(deck.removeTopDeck(11));
            players[2].reset();
            players[2].add(deck.removeTopDeck(11));
        }

        playerMelds.reset();
        rivalMelds.reset();

        for (int i = 0; i < 4; i++) {
            players[i].showBackground(true);
        }

        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);

        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);

        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);

        // hasGameStarted stays false until the deal animation's timer fires and sets it to true.
        hasGameStarted = false;


        updateMeldedPoints();

        deckNumCards.setText("" + deck.numCards);

        // we need to reset the drawing low level when restarting a game
        CardSpriteManager.resetLowLevel();

        canChangeOrientation = false;
        // The layout waits one card-move duration, so the sprites dealt above are hidden and sent
        // to their places in a single pass, then the timer removes itself so it fires once.
        TimerHandler th = new TimerHandler(AnimationSpeed.CARD_MOVE[0], new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
              try {
                CardSpriteManager.hideAll();
                if (potBottomBackCard != null) {
                  cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
                } else {
                  Logger.log(BuracoActivity.class, "### dealCards : TimerHandler : potBottomBackCard NULL");
                }
                if (potTopBackCard != null) {
                  cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
                  CardSpriteManager.setTop(potTopBackCard);
                } else {
                  Logger.log(BuracoActivity.class, "### dealCards : TimerHandler : potTopBackCard NULL");
                }

                // Hands are animated from seat 3 down to seat 0.
                for (int i = 3; i >= 0; i--) {
                  players[i].update();
                  cardsAnimation.animate(players[i], true, null);
                }
                discardPile.startX = DISCARD_X;
                discardPile.startY = DISCARD_Y;
                discardPile.rotation = DISCARD_R;
                discardPile.update();
                cardsAnimation.animate(discardPile, false, true, null);
                cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);

                mScene.unregisterUpdateHandler(pTimerHandler);

                hasGameStarted = true;

                deckNumCards.setText("" + deck.numCards);
                deckNumCards.setVisible(true);
                CardSpriteManager.setTop(deckNumCards);

                for (int i = 0; i < 4; i++) {
                  players[i].showBackground(true);
                }
                // The turn starts and the state is saved only after the deal is laid out; an
                // exception here is logged, and the turn is then not started.
                startTurn();

                saveGame();
              }
              catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
        mScene.registerUpdateHandler(th);
    }

    // SAVE GAME
    private void saveGame() {
        // Everything needed to resume the round is saved: piles, pots, turn, who took a pot or
        // went out, the game-mode preferences and the per-round scores.
        savedGameState.discardPile = discardPile.meld.cards.save();
        savedGameState.firstPlayer = firstPlayer;
        savedGameState.roundNum = roundNum;
        savedGameState.mustBuy = mustBuy;
        savedGameState.stock = deck.save();
        savedGameState.potTop = potTop.save();
        savedGameState.potBottom = potBottom.save();
        savedGameState.turn = turn;
        savedGameState.aiType = AIManager.type;
        savedGameState.playerGotPot = playerGotPot;
        savedGameState.rivalGotPot = rivalGotPot;
        // isLastTurn is stored under the hasRoundFinished field.
        savedGameState.hasRoundFinished = isLastTurn;
        savedGameState.playerWentOut = playerWentOut;
        savedGameState.rivalWentOut = rivalWentOut;

        // PREFERENCES - Game Modes
        savedGameState.prefNumPlayers = prefNumPlayers;
        savedGameState.prefDirection = prefDirection;
        savedGameState.prefTotalPoints = prefTotalPoints;
        savedGameState.prefAllowJoker = prefAllowJoker;
        savedGameState.prefAllowGroup = prefAllowGroup;
        savedGameState.prefOpenDiscard = prefOpenDiscard;
        savedGameState.prefDiscardFirstAuto = prefDiscardFirstAuto;
        savedGameState.pref2AWorth500 = pref2AWorth500;
        savedGameState.prefAAWorth1000 = prefAAWorth1000;
        savedGameState.prefAllowAA = prefAllowAA;
        savedGameState.prefAceUsage = prefAceUsage;
        savedGameState.prefAllowHalfCleanRuns = prefAllowHalfCleanRuns;
        savedGameState.prefGoOutCond = prefGoOutCond;
        savedGameState.prefMinPointsToMeldLowScore = prefMinPointsToMeldLowScore;
        savedGameState.prefMinPointsToMeldHighScore = prefMinPointsToMeldHighScore;

        savedGameState.doSaveStats = doSaveStats;

        // SCORE MANAGEMENT
        savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
        for (int i = 0; i < pointsPlayerPerRound.size(); i++) {
            savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
        }
        savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
        for (int i = 0; i < pointsRivalPerRound.size(); i++) {
            savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
        }

        // All four seats are always saved, even in two-player games where seats 1 and 3 are empty.
        savedGameState.playersCards = new String[4];
        for (int i = 0; i < 4; i++)
            savedGameState.playersCards[i] = players[i].save();

        savedGameState.playerMelds = playerMelds.save();
        savedGameState.rivalMelds = rivalMelds.save();

        SaveGameManager.saveGame(getApplicationContext(), savedGameState);
    }

	
	/**
	 * Restores a match from savedGameState. Preferences must be applied before cards are loaded,
	 * because they decide whether jokers are in deckOriginal and which meld rules the loaded melds
	 * are checked against.
	 */
	private void loadGame() {
		
		int i;

		CardSpriteManager.hideAll();

		turn = savedGameState.turn;
		roundNum = savedGameState.roundNum;
		mustBuy = savedGameState.mustBuy;
		firstPlayer = savedGameState.firstPlayer;
		playerGotPot = savedGameState.playerGotPot;
		rivalGotPot = savedGameState.rivalGotPot;
		playerWentOut = savedGameState.playerWentOut;
		rivalWentOut = savedGameState.rivalWentOut;
		doSaveStats = savedGameState.doSaveStats;
		
		prefNumPlayers = savedGameState.prefNumPlayers;
		// prefNumPlayers is set first so the match-start adjustment sees the saved player count.
		this.handleAdjustMatchStartEvent();
		
		prefDirection = savedGameState.prefDirection;
		prefTotalPoints = savedGameState.prefTotalPoints;
		prefAllowJoker = savedGameState.prefAllowJoker;
		prefAllowGroup = savedGameState.prefAllowGroup;
		prefOpenDiscard = savedGameState.prefOpenDiscard;
		prefDiscardFirstAuto = savedGameState.prefDiscardFirstAuto;
		pref2AWorth500 = savedGameState.pref2AWorth500;	
		prefAAWorth1000 = savedGameState.prefAAWorth1000;
		prefAllowAA = savedGameState.prefAllowAA;
		prefAceUsage = savedGameState.prefAceUsage;
		prefAllowHalfCleanRuns = savedGameState.prefAllowHalfCleanRuns;
		prefGoOutCond = savedGameState.prefGoOutCond;
		prefMinPointsToMeldLowScore = savedGameState.prefMinPointsToMeldLowScore;
		prefMinPointsToMeldHighScore = savedGameState.prefMinPointsToMeldHighScore;
		
		// devolve os coringas separados pra dentro do baralho
		if (prefAllowJoker) {
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		// joga os coringas do baralho pra fora
		} else {
			// Jokers have rank -1; with jokers off they are moved out of deckOriginal into jokers
			// so they cannot be loaded or dealt.
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				if (deckOriginal.card.rank == -1) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}
		
		// Every saved pile below is loaded out of this copy, so it must hold the same card set the
		// game was saved with.
		deck.copyFrom(deckOriginal);
		
		// RULES is a bit set: 1 is always on, 2 adds groups, and prefAceUsage is added on top.
		// With groups allowed and prefAceUsage 4, RULES is 7.
		MeldsOnTable.RULES = 0x0001;
		if (prefAllowGroup) 		MeldsOnTable.RULES += 2;
		MeldsOnTable.RULES += prefAceUsage;  // usagem do A em sequencia
		
		// clean/half clean
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;
		
		// The meld areas cache the static rules, so they are refreshed after RULES and
		// CHECK_HALF_CLEAN change.
		playerMelds.updateRules();
		rivalMelds.updateRules();
		
		if (prefOpenDiscard)
			discardPile.setType(1);
		else
			discardPile.setType(3);

		// pontuacao de acordo com as prefs
		Points.doAKWorth500 = pref2AWorth500;
		Points.doAAWorth1000 = prefAAWorth1000;
		Points.isAAAlowed = prefAllowAA;
		Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

		AIManager.areGroupsAllowed = prefAllowGroup;
		AIManager.isDiscardOpen = prefOpenDiscard;
		AIManager.setType(savedGameState.aiType);
		AIManager.numPlayers = prefNumPlayers;
		
		// Game totals are rebuilt from the per-round lists, so both saved arrays must have the
		// same length.
		pointsPlayerGame = 0;
		pointsRivalGame = 0;

		// restaura a pontuacao das rodadas salvas e soma ao total dos jogadores
		for (i = 0; i < savedGameState.pointsPlayerPerRound.length; i++) {
			pointsPlayerPerRound.add(savedGameState.pointsPlayerPerRound[i]);
			pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[i]);
			pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
			pointsRivalGame += savedGameState.pointsRivalPerRound[i];
		}

		if (savedGameState.discardPile != null && savedGameState.discardPile.length() > 0) {
			discardPile.load(savedGameState.discardPile, deck);
		}
		else {
			Logger.log(BuracoActivity.class, "### loadGame : tried to restore discardPile but... savedGameState.discardPile NULL and savedGameState.discardPile.length() <= 0");
		}
		// The pots are loaded before their first cards are taken as back cards; an empty pot gives
		// a null back card, which is logged below.
		potTop.load(savedGameState.potTop, deck);
		potBottom.load(savedGameState.potBottom, deck);
		
		// guarda as primeiras cartas dos pots
		potTopBackCard = potTop.first();
		potBottomBackCard = potBottom.first();

		for (i = 0; i < 4; i++) {
			players[i].load(savedGameState.playersCards[i], deck);
		}

		playerMelds.load(savedGameState.playerMelds, deck);
		rivalMelds.load(savedGameState.rivalMelds, deck);
		
		// The stock is loaded last, out of the cards the earlier loads did not claim.
		deck.load(savedGameState.stock, deck);

		isLastTurn = false;
		// With two players, seats 0 and 2 are used, so the turn steps by 2. prefDirection gives
		// the sign of the step, so turnInc is one of -2, -1, 1 or 2.
		if (prefNumPlayers == 2) 		turnInc = 2;
		else							turnInc = 1;

		turnInc *= prefDirection;

		pointsPlayerRound = 0;
		pointsRivalRound = 0;

		// reseta o savedactions
		savedActions.reset();
		checkEnableUndoButton();

		// garante copia do discard ao inves de referencia
		savedDiscard = discardPile.meld.cards.clone();

		// mostra os melds
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);

		// mostra pontos melded
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);

		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;

		// pref points to meld
		if (prefTotalPoints > 0) {
			if (pointsPlayerGame < (prefTotalPoints *0.5)){
				if (prefMinPointsToMeldLowScore > 0)
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
			} else {
				if (prefMinPointsToMeldHighScore > 0)
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
			}

			if (pointsRivalGame < (prefTotalPoints *0.5)){
				if (prefMinPointsToMeldLowScore > 0)
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
			} else {
				if (prefMinPointsToMeldHighScore > 0)
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
			}
		}

		updateMeldedPoints();
		
		// repopula os icones de quem pegou o pot
		if (playerGotPot >= 0)
			players[playerGotPot].showIcon(true);
		if (rivalGotPot >= 0)
			players[rivalGotPot].showIcon(true);
	
		// Orientation changes stay blocked until the deal animation ends in startTurnLoaded.
		canChangeOrientation = false;
		// no savedGameState, pode ser que a rodada tenha acabado. mas isso e verificado depois, em startTurnLoaded

		players[turn].highlightBackground(false);
		players[turn].resetTimeOut(30.0F);
		
		for (i = 0; i < 4; i++) {
			players[i].showBackground(true);
		}

		// The stock count is padded to two digits, so 7 shows as "07".
		if (deck.numCards < 10) {
			deckNumCards.setText("0" + deck.numCards);
		} else {
			deckNumCards.setText(deck.numCards + "");
		}


		if (potBottomBackCard != null)
			cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
		else
			Logger.log(BuracoActivity.class, "### loadGame : potBottomBackCard NULL");
		if (potTopBackCard != null)
			cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
		else
			Logger.log(BuracoActivity.class, "### loadGame : potTopBackCard NULL");
		
		// Hands are animated from seat 3 down to 0; the turn starts after one CARD_MOVE[2] delay,
		// and the timer removes itself so it runs only once.
		for (i = 3; i >= 0; --i) {
			players[i].update();
			cardsAnimation.animate(players[i], true, null);
		}

		mScene.registerUpdateHandler(new TimerHandler(AnimationSpeed.CARD_MOVE[2], new ITimerCallback() {
			
			public void onTimePassed( final TimerHandler pTimerHandler) {
				mScene.unregisterUpdateHandler(pTimerHandler);
				startTurnLoaded();
			}
		}));

	}

	
	/**
	 * Called after the restore animation. A round that was saved as already finished goes straight
	 * to endRound without starting a turn.
	 */
	private void startTurnLoaded() {

		deckNumCards.setVisible(true);

		canChangeOrientation = true;
		
		hasGameStarted = true;

		// a rodada salva ja tinha terminado
		if (savedGameState.hasRoundFinished) {
			endRound();
			return;
		}
		
		if (turn == 0) { // humano
			
				// If the player has not yet drawn, both stock and discard are touchable. After
				// drawing, only the discard pile and melds are. The arrows stay hidden while the
				// hand is expanded.
				if (mustBuy) {
					
					enableTouchStock(true);
					enableTouchDiscardPile(true);
					
					CardSpriteManager.setTop(sptArrowStock);
					showStockAndDiscardArrows();
					CardSpriteManager.setTop(sptArrowDiscardPile);
					
					if (!humanPlayerHand.isExpanded)
						sptArrowDiscardPile.setVisible(true);
					else
						sptArrowDiscardPile.setVisible(false);
				} else {

					enableTouchDiscardPile(true);
					enableTouchMelds(true);
					
					showOnlyDiscardArrow();
					CardSpriteManager.setTop(sptArrowDiscardPile);
					
					if (!humanPlayerHand.isExpanded)
						sptArrowDiscardPile.setVisible(true);
					else
						sptArrowDiscardPile.setVisible(false);
					
				}

		} else { // IA
	
			hasAIFinished = false;
			
			// With four players, seat 2 is the human's partner, so it plays with playerMelds and
			// the player's meld minimum. Seats 1 and 3 use the rival side.
			if (prefNumPlayers == 4) {
	
				if (turn == 2) {
					int next = nextTurn(turn);
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, 
							minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, 
							players[0].getNumCards(), players[next].getNumCards(), (potBottom.numCards > 0 && potTop.numCards > 0));
				} else {
					int next = nextTurn(turn);
					int afterNext = nextTurn(next);
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, 
							minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 
							players[afterNext].getNumCards(), players[next].getNumCards(), (potBottom.numCards > 0 && potTop.numCards > 0));
				}
				
			} else {
				
				// In two-player games there is no partner, so the partner's card count is passed
				// as 0.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, 
						minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, 
						players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
				
		}
		
		// Scene entities are changed on the engine update thread to avoid clashing with rendering.
		mEngine.runOnUpdateThread(new Runnable() {
			
			public void run() {
				updateOrientationConstants();
				showBannerIfPossible();
				updateScreenEntities();
			}
		});
		
	}

	
	
	private void showStockAndDiscardArrows() {
		if (hasGameStarted) {
			if (!humanPlayerHand.isExpanded) {
				sptArrowStock.setVisible(true);
				sptArrowDiscardPile.setVisible(true);
			}
		}
	}

	
	private void showOnlyDiscardArrow() {
		if (hasGameStarted) {
			if (!humanPlayerHand.isExpanded) {
				sptArrowDiscardPile.setVisible(true);
				sptArrowStock.setVisible(false);
			}
		}
	}

	
	/**
	 * This can run before the arrows are created, so both are checked for null.
	 */
	private void hideStockAndDiscardArrows() {
		// as setas podem ainda nao existir, entao verifica nulidade
		if (sptArrowStock != null)
			sptArrowStock.setVisible(false);
		if (sptArrowDiscardPile !=null)
			sptArrowDiscardPile.setVisible(false);
	}

	
	/**
	 * Wraps the seat into 0..3. turnInc is at most 2 in size, so adding 4 once fixes any negative
	 * value. From seat 0 with -1, the next seat is 3.
	 */
	private int nextTurn(final int tempTurn){
		int newTurn = tempTurn;
		newTurn += turnInc;
		if (newTurn < 0) 	newTurn += 4;
		else							newTurn %= 4;
		return newTurn;
	}

	
	private void nextTurn() {
		// Only turns that start from the human seat are counted.
		if (turn == 0) totalMainPlayerTurns++;
		turn = nextTurn(turn);
	}

	
	private void updateOrientationConstants() {
		
		Logger.log(getClass(), String.format("updateOrientationConstants - %s", "stacktrace bellow timestamp: " + System.currentTimeMillis() ));
		
		// prefOrientationType 1 follows the device: screenOrientation 2 gives landscape, 3 gives
		// inverted landscape, anything else gives portrait. Otherwise, 3 locks landscape and any
		// other value locks portrait.
		if (prefOrientationType == 1) {
			
			Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation auto"));
			
			if (screenOrientation == 2) {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation left"));
				
				setLandscapeConstants();
			} else if (screenOrientation == 3) {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation right"));
				
				setInvertedLandscapeConstants();
			} else {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation [not left, not right]"));
				
				setPortraitConstants();
			}
			
		} else {
			
			Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation locked"));
			
			if (prefOrientationType == 3) {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation locked landscape"));
				
				setLandscapeConstants();
				
			} else {
				
				Logger.log(getClass(), String.format("updateOrientationConstants - %s", "orientation locked portrait"));
				
				setPortraitConstants();
			}
		}
	}		

	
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

    private void updateRules() {
        // Any value other than "2" is treated as a four-player game.
        prefNumPlayers = PreferenceRules.getNumPlayers(getApplicationContext()).equals("2") ? 2 : 4;
        prefDirection = 1;
        // Type 3 is the fallback for any difficulty value that is neither "easy" nor "normal".
        AIManager.setType(3);

        if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
            AIManager.setType(1);
        } else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
            AIManager.setType(2);
        } else {
            AIManager.setType(3);
        }

        prefTotalPoints = -1;
        prefDiscardFirstAuto = true;
        prefMinPointsToMeldLowScore = 0;
        prefMinPointsToMeldHighScore = 0;
        prefAllowJoker = PreferenceRules.getAllowJoker(getApplicationContext()) ? true : false;
        prefAllowGroup = PreferenceRules.getAllowGroup(getApplicationContext()) ? true : false;
        prefOpenDiscard = PreferenceRules.getDiscardOpen(getApplicationContext()) ? true : false;

        // Discard pile type and the AI flag must be kept in agreement, since both depend on
        // whether the discard pile is open.
        if (prefOpenDiscard) {
            discardPile.setType(1);
            AIManager.isDiscardOpen = true;
        } else {
            discardPile.setType(3);
            AIManager.isDiscardOpen = false;
        }

        pref2AWorth500 = true;
        prefAAWorth1000 = true;
        prefAllowAA = true;
        prefAllowHalfCleanRuns = false;
        prefGoOutCond = PreferenceRules.getGoOutClean(getApplicationContext()) ? 2 : 1;

        // RULES is rebuilt from 1 on every call so that adding 2 for groups does not accumulate
        // across repeated calls. It must be set before the melds' updateRules calls below read it.
        MeldsOnTable.RULES = 1;
        if (prefAllowGroup) {
            MeldsOnTable.RULES += 2;
        }
        MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;

        playerMelds.updateRules();
        rivalMelds.updateRules();

        Points.doAKWorth500 = pref2AWorth500;
        Points.doAAWorth1000 = prefAAWorth1000;
        Points.isAAAlowed = prefAllowAA;
        Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

        AIManager.areGroupsAllowed = prefAllowGroup;
        AIManager.numPlayers = prefNumPlayers;
    }

    /**
     * Ignores the reading when the angle is unknown, when orientation changes are locked (for
     * example during the deal animation), or when the orientation preference is not 1.
     */
    private void onChangeOrientation(final int orientationI) {
        if (orientationI == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        if (!canChangeOrientation) {
            return;
        }

        if (prefOrientationType != 1) {
            return;
        }

        long millis = System.currentTimeMillis();
        // Rotation changes are rate-limited: after a switch, sensor readings within 1000 ms are
        // ignored so the layout does not flip back and forth near a boundary angle.
        if (millis - orientationDelay < 1000) {
            return;
        }

        int type;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int type_default;
        int type_left;
        int type_upside_down;
        int type_right;
        // The sensor angle is relative to the device's natural orientation, so the mapping from
        // angle to layout type depends on whether the display currently reports rotation 0/180 or
        // 90/270; the two branches swap the meaning of each quadrant.
        if (defaultDisplay.getRotation() == Surface.ROTATION_0 || defaultDisplay.getRotation() == Surface.ROTATION_180) {
            type_default = 1;
            type_left = 3;
            type_upside_down = 4;
            type_right = 2;
        } else {
            type_default = 2;
            type_left = 4;
            type_upside_down = 3;
            type_right = 1;
        }

        // Quadrants are 90 degrees wide and centred on 0, 90, 180 and 270: for example 30 or 330
        // gives the default type, 100 gives left, 200 gives upside down and 260 gives right. Exact
        // boundary values such as 45 fall into the next quadrant.
        if (orientationI < 45 || orientationI > 315) {
            type = type_default;
        } else if (orientationI < 135) {
            type = type_left;
        } else if (orientationI < 225) {
            type = type_upside_down;
        } else {
            type = type_right;
        }

        // Some device orientations are not used and fall back to another one
        if (defaultDisplay.getRotation() == Surface.ROTATION_0 || defaultDisplay.getRotation() == Surface.ROTATION_180) {
            if (type == type_upside_down) {
                type = type_default;
            }
        } else {
            if (type == type_left) {
                type = type_right;
            }
        }

        // The switch only happens when the resolved type differs from the current one; the
        // timestamp is taken here so the 1000 ms guard above starts from the last real change.
        if (type != screenOrientation) {
            orientationDelay = System.currentTimeMillis();
            screenOrientation = type;

            // Layout constants and entities are rebuilt on the engine update thread so they are
            // not changed while the scene is being updated or drawn.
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


    /**
     * Hints are shown only when enabled and while the activity is resumed; a single Toast is
     * reused so repeated hints replace the previous text instead of stacking up.
     */
    private void showToast(final String text) {
        if (!prefShowHints) {
            return;
        }

        if (!isResumed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                    // The toast sits one card height plus 5 dp above the bottom, so it stays clear
                    // of the human player's hand.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (cardHeight + offset));
                }

                toast.show();
            }
        });
    }

    private void showLoadingSpin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one loading dialog exists at a time, and none is created while the activity
                // is finishing. Both show and hide run on the UI thread, which keeps their checks
                // and the field update in order.
                if ((loadingSpinView == null) && (!isFinishing())) {
                    loadingSpinView = DialogMaker.showLoading(BuracoActivity.this, false, null, null);
                }
            }
        });
    }

    private void hideLoadingSpin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingSpinView != null) {
                    loadingSpinView.dismiss();
                    loadingSpinView = null;
                } else {
                    Logger.log(BuracoActivity.class, "### hideLoadingSpin : loadingSpinView NULL");
                }
            }
        });
    }

    /**
     * Resets the per-match flags and builds two face-down decks of 52 back cards each (13 * 4),
     * one per value of the last Card argument. All of them are parked off-screen at negative card
     * size until they are dealt.
     */
    public void mpInitGame() {
        mpHasGameStateReceived = false;
        mpHasMatchProfileReceived = false;
        mpHasPlayerCardsReceived = false;
        mpAllPlayersAvailable = true;
        mustShowDisconnectionAlert = true;

        mpDecksFake[0] = new Deck();
        mpDecksFake[1] = new Deck();
        for (int i = 0; i < 13 * 4; i++) {
            Card card = new Card(0, 0, 0, 0, 0);
            CardSpriteManager.addBackCard(card);
            CardSpriteManager.get(card).setPosition(-cardWidth, -cardHeight);
            mpDecksFake[0].addBottom(card);

            card = new Card(0, 0, 0, 0, 1);
            CardSpriteManager.addBackCard(card);
            CardSpriteManager.get(card).setPosition(-cardWidth, -cardHeight);
            mpDecksFake[1].addBottom(card);
        }

        // Put jokers in the original deck
        if (jokers.numCards != 0) {
            jokers.startLoop();
            while (jokers.next()) {
                deckOriginal.addBottom(jokers.card);
            }
            jokers.reset();
        }

        mpDeck = new Deck();
        mpDeck.copyFrom(deckOriginal);
        mpDeck.startLoop();
        while (mpDeck.next()) {
            CardSpriteManager.get(mpDeck.card).setPosition(-cardWidth, -cardHeight);
        }

        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                updateOrientationConstants();
                showBannerIfPossible();
            }
        });

        mpPlayers = new HashMap<String, IPlayerHand>();

        // Queued server commands are processed only after every structure above exists, because
        // handlers may use mpPlayers, mpDeck and the fake decks.
        deck.reset();
        hasGameStarted = true;
        mpProcessServerCommandOnQueue();
        waitingServerTimer.reset();
    }

    /**
     * Locks orientation during the deal animation and lets mpStartGame unlock it once the timer
     * has fired.
     */
    public void mpPrepareStart() {
        mpHasGameStarted = true;
        ServerManager.INSTANCE.registerStartMatch();
        hideLoadingSpin();

        canChangeOrientation = false;
        mEngine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                updateOrientationConstants();
                showBannerIfPossible();
                updateScreenEntities();
            }
        });

        for (int i = 0; i < 4; i++) {
            players[i].showBackground(true);
        }

        // The stock count is zero-padded to two digits, so 7 is shown as "07".
        if (deck.numCards < 10) {
            deckNumCards.setText("0" + deck.numCards);
        } else {
            deckNumCards.setText(deck.numCards + "");
        }
        if (potBottomBackCard != null) {
            cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
        } else {
            Logger.log(BuracoActivity.class, "### mpPrepareStart : potBottomBackCard NULL");
        }
        if (potTopBackCard != null) {
            cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
        } else {
            Logger.log(BuracoActivity.class, "### mpPrepareStart : potTopBackCard NULL");
        }

        // Hands are animated from index 3 down to 0 so that player 0's hand is processed last.
        for (int i = 3; i >= 0; i--) {
            players[i].update();
            cardsAnimation.animate(players[i], true, null);
        }

        // Waits one card-move duration so the deal animation finishes before touch and arrows are
        // enabled. The handler unregisters itself so it fires only once.
        TimerHandler timer = new TimerHandler(AnimationSpeed.CARD_MOVE[1], new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler tth) {
                mScene.unregisterUpdateHandler(tth);
                mpStartGame();
            }
        });
        mScene.registerUpdateHandler(timer);
    }

    public void mpStartGame() {
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);

        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);
        mpUpdateMeldedPoints();

        // A negative pot index means that team has not taken the pot, so no icon is shown.
        if (playerGotPot >= 0) {
            players[playerGotPot].showIcon(true);
        }
        if (rivalGotPot >= 0) {
            players[rivalGotPot].showIcon(true);
        }

        deckNumCards.setVisible(true);
        CardSpriteManager.setTop(deckNumCards);

        canChangeOrientation = true;

        // When it is not this player's turn, nothing is enabled. A null turn is only logged.
        if ((mpTurn != null) && mpTurn.isPlayerTurn(PlayerProfile.instance().getId())) {
            if (mpTurn.getTurnState() == TurnState.DRAW) {
                enableTouchStock(true);
                CardSpriteManager.setTop(sptArrowStock);
                showStockAndDiscardArrows();

                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowDiscardPile);
                if (!humanPlayerHand.isExpanded) {
                    sptArrowDiscardPile.setVisible(true);
                } else {
                    sptArrowDiscardPile.setVisible(false);
                }
            } else {
                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowDiscardPile);
                if (!humanPlayerHand.isExpanded) {
                    sptArrowDiscardPile.setVisible(true);
                } else {
                    sptArrowDiscardPile.setVisible(false);
                }
                showOnlyDiscardArrow();
                enableTouchMelds(true);
            }
        } else if (mpTurn == null) {
            Logger.log(BuracoActivity.class, "### mpStartGame : mpTurn NULL");
        }
    }

    /**
     * Totals are recomputed from all melds on every call rather than updated incrementally, so
     * removing or replacing a meld in the maps is reflected correctly.
     */
    private void mpUpdateMeldedPoints() {
        playerMeldedPoints = 0;
        for (MeldSprite meldSprite : playerTeamMeldIdToMeld.values()) {
            playerMeldedPoints += meldSprite.meld.points;
        }
        if (prefNumPlayers == 4) {
            playerMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
        } else {
            playerMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
        }
        playerMelds.updateFrame();

        rivalMeldedPoints = 0;
        for (MeldSprite meldSprite : rivalTeamMeldIdToMeld.values()) {
            rivalMeldedPoints += meldSprite.meld.points;
        }
        if (prefNumPlayers == 4) {
            rivalMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
        } else {
            rivalMeldPointsText.setText(BuracoActivity.this.getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
        }
        rivalMelds.updateFrame();
    }

    private void mpTouchStock() {
        if (!isMpTouchAllowed()) {
            return;
        }

        if ((mpTurn != null) && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
            if (mpTurn.getTurnState() == TurnState.DRAW) {
                CardSpriteManager.setTop(sptArrowDiscardPile);

                DrawStockData data = new DrawStockData();
                data.setPlayerId(PlayerProfile.instance().getId());
                ServerManager.INSTANCE.sendCommand("drawStock", jsonConverter.toJson(data));

                showWaitingServerScreen();
            } else {
                showToast(getString(R.string.you_already_bought));
            }
        } else {
            showToast(getString(R.string.wait_your_time));
        }
    }

    private void mpTouchDiscard() {
        if (!isMpTouchAllowed()) {
            return;
        }

        if ((mpTurn != null) && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
            // With a closed discard pile, touching it during the draw phase only toggles a tinted
            // selection of the top card; nothing is sent to the server here. With an open pile,
            // the pickup is requested immediately.
            if (mpTurn.getTurnState() == TurnState.DRAW) {
                if (prefOpenDiscard) {
                    CardSpriteManager.setTop(sptArrowDiscardPile);

                    PickupOpenDiscardPileData data = new PickupOpenDiscardPileData();
                    data.setPlayerId(PlayerProfile.instance().getId());
                    ServerManager.INSTANCE.sendCommand("pickupOpenDiscardPile", jsonConverter.toJson(data));

                    showWaitingServerScreen();
                } else {
                    if (discardPileTop != null) { // Deselect the discard pile top card
                        Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                        if (cardSprite != null) {
                            cardSprite.setColor(1.0f, 1.0f, 1.0f);
                        } else {
                            Logger.log(BuracoActivity.class, "### mpTouchDiscard : TurnState.DRAW : if -> discardPileTop != null : cardSprite NULL");
                        }
                        discardPileTop = null;

                        // Updates the arrows
                        CardSpriteManager.setTop(sptArrowStock);
                    } else {
                        discardPileTop = discardPile.meld.cards.last();
                        if (discardPileTop != null) {
                            Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                            if (cardSprite != null) {
                                cardSprite.setColor(0.83f, 0.75f, 0.43f);
                            } else {
                                Logger.log(BuracoActivity.class, "### mpTouchDiscard : TurnState.DRAW : else -> discardPileTop != null : cardSprite NULL");
                            }
                        }
                    }
                }
            } else {
                // Outside the draw phase, touching the pile means discarding, which needs exactly
                // one selected card. The card taken this turn cannot be discarded.
                if (mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards().numCards != 1) {
                    showToast(getResources().getString(R.string.hint_discard_one));
                } else {
                    Card tmpCard = mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards().getTop();
                    if ((cardBought != null) && (tmpCard.isSameWithDeckId(cardBought))) {
                        showToast(getString(R.string.cannot_discard_bought_card));
                    } else {
                        DiscardData data = new DiscardData();
                        data.setCard(GameTranslator.createCardFromGame(mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards().getTop()));
                        data.setPlayerId(PlayerProfile.instance().getId());
                        // When the command cannot be sent, the turn stays local and the player is
                        // offered a retry instead of a waiting screen.
                        if (ServerManager.INSTANCE.sendCommand("discard", jsonConverter.toJson(data))) {
                            showWaitingServerScreen();
                        } else {
                            GameSoundsManager.INSTANCE.playWarning();
                            showTryAgainDialog(true);
                        }
                    }
                }
            }
        } else {
            showToast(getString(R.string.wait_your_time));
        }
    }

    /**
     * The connection-lost dialog is suppressed once the match has ended or a finish message is
     * queued, because the disconnect is then expected. Dismissing the dialog closes the activity
     * with no transition animation.
     */
    private void showConnectionLost() {
        if (mpHasGameFinished) {
            Logger.log("BuracoActivity", "Prevent showConnectionLost(). Cause: mpHasGameFinished == true");
            return;
        }

        if (ServerManager.INSTANCE.hasFinishMatchEnqueued()) {
            Logger.log("BuracoActivity", "Prevent showConnectionLost(). Cause: ServerManager.INSTANCE.hasFinishMatchEnqueued() == true");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> values = new HashMap<Object, Object>();
                values.put(DialogMaker.Values.TITLE, R.string.lost_connection);
                values.put(DialogMaker.Values.TEXT_INFO, R.string.try_again_lost_connection);
                values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BuracoActivity.this.showBannerIfPossible();

                        GameSoundsManager.INSTANCE.playAction();
                        BuracoActivity.this.cancelPlayerTimeoutLimit();
                        BuracoActivity.this.finish();
                        BuracoActivity.this.overridePendingTransition(0, 0);
                    }
                });
                if (!isFinishing()) {
                    DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, values);
                }
            }
        });
    }

	
	private void mpTouchMeldTable() {
		if (!isMpTouchAllowed()) return;
		
		if (mpTurn != null && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
			// With nothing selected and no closed discard pile pending, a tap on the table does
			// nothing.
			if (players[0].getSelectedCards().numCards <= 0 && discardPileTop == null) return;
						
			// Melding is allowed once the player has drawn (DISCARD state), or while picking up
			// the closed discard pile, which must be melded at once.
			if (mpTurn.getTurnState() == TurnState.DISCARD || discardPileTop != null) {
				Deck auxDeck = new Deck();
				if (discardPileTop != null) {
					// The pending discard pile top card counts toward the meld, so it goes first
					// in the cards sent.
					auxDeck.addBottom(discardPileTop);
				} else {
					Logger.log(BuracoActivity.class, "### mpTouchMeldTable : discardPileTop NULL");
				}				
				auxDeck.join(mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards());
				
				// A new meld needs at least three cards, including the discard top when there is
				// one.
				if (auxDeck.numCards >= 3) {
					if (playerMelds.canCreateMeld(auxDeck)) {
						if (discardPileTop == null) {

							// Criacao de jogo
							MeldData meldData = new MeldData();
							meldData.setTeamId(gameState.getOnePlayer(PlayerProfile.instance().getId()).getTeam().getId());
							// -1 asks the server to create a new meld rather than add to an
							// existing one.
							meldData.setMeldIdFromClient(-1);
							
							List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
							auxDeck.startLoop();
							while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
							
							meldData.setCardsFromClient(cards);
							meldData.setPlayerId(PlayerProfile.instance().getId());
							// The waiting screen is shown only if the command was actually sent.
							if (ServerManager.INSTANCE.sendCommand("meld", jsonConverter.toJson(meldData))) {
								showWaitingServerScreen();
							}
							
						} else {
							// Compra do lixo fechado baixando jogo novo
							Sprite cardSprite = CardSpriteManager.get(discardPileTop);
							if (cardSprite != null) {
								// Resets the tint on the discard top card before the pickup is
								// sent.
								cardSprite.setColor(1, 1, 1);
							} else {
								Logger.log(BuracoActivity.class, "### mpTouchMeldTable : cardSprite NULL");
							}

							PickupClosedDiscardPileData pickupClosedDiscardPileData = new PickupClosedDiscardPileData();
							pickupClosedDiscardPileData.setPlayerId(PlayerProfile.instance().getId());
							pickupClosedDiscardPileData.setTeamId(gameState.getOnePlayer(PlayerProfile.instance().getId()).getTeam().getId());
							pickupClosedDiscardPileData.setMeldIdFromClient(-1);
							
							List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
							auxDeck.startLoop();
							while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
							pickupClosedDiscardPileData.setCardsFromClient(cards);
							
							if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jsonConverter.toJson(pickupClosedDiscardPileData))) {
								showWaitingServerScreen();
							}
						}						
					} else {
						showToast(getResources().getString(R.string.hint_invalid_cards));
					}
				} else {
					showToast(getString(R.string.hint_invalid_cards));
				}							
			} else {			
				showToast(getString(R.string.need_to_buy_to_meld));
			}			
		} else {
			// The wait hint is shown only when the player has cards selected outside their turn.
			if (humanPlayerHand.getSelectedCards().numCards > 0) showToast(getString(R.string.wait_your_time));
		}
	}

	
	private void mpTouchMeld(MeldSprite meld) {
		if (!isMpTouchAllowed()) return;
		
		if (mpTurn != null && mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
			// Same guard as the table tap: nothing selected and no pending pickup means no action.
			if (players[0].getSelectedCards().numCards <= 0 && discardPileTop == null) return;
			
			if (mpTurn.getTurnState() == TurnState.DISCARD || discardPileTop != null) {								
				Deck auxDeck = new Deck();
				if (discardPileTop != null) {
					auxDeck.addBottom(discardPileTop);
				} else {
					Logger.log(BuracoActivity.class, "### mpTouchMeld : discardPileTop NULL");
				}				
				auxDeck.join(mpPlayers.get(PlayerProfile.instance().getId()).getSelectedCards());
				
				if (meld.meld.canBeAdded(auxDeck)) {	
					if (discardPileTop == null) {

						// Mais cartas ao jogo
						MeldData meldData = new MeldData();
						meldData.setPlayerId(PlayerProfile.instance().getId());
						meldData.setTeamId(playerTeam.getId());
						// An existing meld is addressed by the server id recorded when it was
						// built in cmdGameState.
						meldData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meld));
						
						List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
						auxDeck.startLoop();
						while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
						meldData.setCardsFromClient(cards);
						
						if (ServerManager.INSTANCE.sendCommand("meld", jsonConverter.toJson(meldData))) {
							showWaitingServerScreen();
						}
						
					} else {
						// Compra do lixo fechado juntando ao jogo
						Sprite cardSprite = CardSpriteManager.get(discardPileTop);
						if (cardSprite != null) {
							cardSprite.setColor(1, 1, 1);
						} else {
							Logger.log(BuracoActivity.class, "### mpTouchMeld : cardSprite NULL");
						}
						
						PickupClosedDiscardPileData pickupClosedDiscardPileData = new PickupClosedDiscardPileData();
						pickupClosedDiscardPileData.setPlayerId(PlayerProfile.instance().getId());
						pickupClosedDiscardPileData.setTeamId(playerTeam.getId());
						pickupClosedDiscardPileData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meld));
						
						List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
						auxDeck.startLoop();
						while (auxDeck.next()) cards.add(GameTranslator.createCardFromGame(auxDeck.card));
						pickupClosedDiscardPileData.setCardsFromClient(cards);

						if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jsonConverter.toJson(pickupClosedDiscardPileData))) {
							showWaitingServerScreen();
						}
					}											
				} else {
					showToast(getResources().getString(R.string.hint_invalid_cards));
				}
			} else {
				showToast(getString(R.string.need_to_buy_to_meld));
			}
		} else {
			if (humanPlayerHand.getSelectedCards().numCards > 0) showToast(getString(R.string.wait_your_time));
		}
	}

	
	private void mpProcessServerCommandOnQueue() {
		hideWaitingServerScreen();
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		// Commands are handled one at a time from the queue; mpIsProcessing stays true until a
		// poll finds the queue empty.
		BaseEvent event = ServerManager.INSTANCE.getCommandOnQueue();
		String cmdData;
		
		if (event != null) {
			mpIsProcessing = true;
			cmdData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");
			Logger.log(BuracoActivity.class, "commandReceived: %s", event.getArguments().get("cmd"));
			
			if (event.getArguments().get("cmd").equals("gameState")) { cmdGameState(cmdData); } else
			if (event.getArguments().get("cmd").equals("playerCards")) { cmdPlayerCards(cmdData); } else
			if (event.getArguments().get("cmd").equals("discard")) { cmdDiscard(cmdData); } else
			if (event.getArguments().get("cmd").equals("drawStock")) { cmdDrawStock(cmdData); } else
			if (event.getArguments().get("cmd").equals("finishMatch")) { cmdFinishMatch(cmdData); } else
			if (event.getArguments().get("cmd").equals("meld")) { cmdMeld(cmdData); } else
			if (event.getArguments().get("cmd").equals("pickupOpenDiscardPile")) { cmdPickUpOpenDiscardPile(cmdData); } else
			if (event.getArguments().get("cmd").equals("pickupClosedDiscardPile")) { cmdPickUpClosedDiscardPile(cmdData); } else
			if (event.getArguments().get("cmd").equals("potTaken")) { cmdPotTaken(cmdData); } else 
			if (event.getArguments().get("cmd").equals("turn")) {
				// A turn command opens the turn guard window now and leaves its end open until
				// something closes it.
				turnGuardTimeStart = System.currentTimeMillis();
				turnGuardTimeEnd = Long.MAX_VALUE;
				cmdTurn(cmdData);
			} else
			if (event.getArguments().get("cmd").equals("potToStock")) { cmdPotToStock(cmdData); } else 
			if (event.getArguments().get("cmd").equals("matchProfiles")) { cmdMatchProfiles(cmdData); }
			
			// The timer is restarted after each command so the next queued one is taken on the
			// next tick.
			mpCommandTimer.reset();
		} else {
			mpIsProcessing = false;
		}
	}

	
	public void cmdGameState(final String cmdData) {
		// Later copies of gameState are ignored so cards are not removed twice from the shared
		// decks.
		if (mpHasGameStateReceived) return;
		
		String myPlayerId = PlayerProfile.instance().getId();
		// Server ids carry the ".GALRELIO" suffix; the local id is normalised so the comparisons
		// below match.
		if (!myPlayerId.contains(".GALRELIO")) myPlayerId += ".GALRELIO";
		
		GameStateData gameStateData = (GameStateData) jsonConverter.fromJson(cmdData, GameStateData.class);
		gameState = gameStateData.getGameState();
		final BuracoType buracoType = gameStateData.getGameState().getBuracoType();
		// The buraco type selects rule set 1, 2 or 3 before updateRules reads it; any other type
		// leaves the previous rules in place.
		switch (buracoType) {
		case BURACO:
			BuracoGameManager.setRules(getApplicationContext(), 1);
			break;
		case BURACO_FECHADO:
			BuracoGameManager.setRules(getApplicationContext(), 2);
			break;
		case BURACO_FECHADO_STBL:
			BuracoGameManager.setRules(getApplicationContext(), 3);
			break;
		}
		updateRules();
		
		playerPosFromId = new HashMap<String, Integer>();
		Deck meldDeck;
		Deck auxDeck = new Deck();
		List<Team> teams;
		List<BuracoPlayer> bPlayers = gameState.getPlayers();
		List<com.lormeren.buraco.model.card.Card> cards;
		mpPlayers.put(myPlayerId, players[0]);
		mScene.registerUpdateHandler(players[0].setupTimeOut());
		
		prefNumPlayers = bPlayers.size();
		handleAdjustMatchStartEvent();
		// Four players sit at their relative seat; any other count puts the single opponent at
		// players[2], across the table.
		if (prefNumPlayers == 4) {									
			int myPos = 0;
			int aux;
			
			// Localiza posição do jogador local.
			for (int i = 0; i < bPlayers.size(); i++) {
				if (bPlayers.get(i).getId().equals(myPlayerId)) {
					myPos = bPlayers.get(i).getTablePos();
					break;
				}
			}

			// Calcula demais posições relativas ao jogador local.
			for (int i = 0; i < bPlayers.size(); i++) {
				if (!bPlayers.get(i).getId().equals(myPlayerId)) {
					// Seat index relative to the local player, wrapped into 0..3. Example: local
					// tablePos 3, other tablePos 1 gives 1-3 = -2, plus 4 = 2, so that player sits
					// at players[2], opposite.
					aux = bPlayers.get(i).getTablePos() - myPos;
					if (aux < 0) aux += prefNumPlayers;
					playerPosFromId.put(bPlayers.get(i).getId(), aux);
					
					mpPlayers.put(bPlayers.get(i).getId(), players[aux]);
					
					cards = bPlayers.get(i).getCards();
					auxDeck.reset();
					
					for (int j = 0; j < cards.size(); j++) {
						// Opponent cards are not revealed, so a face-down card of the same deckId
						// is taken from mpDecksFake for each server card; only the count and
						// deckId matter here.
						auxDeck.addBottom(mpDecksFake[cards.get(j).getDeckId()].removeTop());
					}
					players[aux].add(auxDeck);
					mScene.registerUpdateHandler(players[aux].setupTimeOut());
				} else {
					playerPosFromId.put(bPlayers.get(i).getId(), 0);
				}				
			}
		} else {
			for (int i = 0; i < bPlayers.size(); i++) {			
				if (!bPlayers.get(i).getId().equals(myPlayerId)) {
					playerPosFromId.put(bPlayers.get(i).getId(), 2);
					
					mpPlayers.put(bPlayers.get(i).getId(), players[2]);
					
					cards = bPlayers.get(i).getCards();
					auxDeck.reset();
					for (int j = 0; j < cards.size(); j++) {
						auxDeck.addBottom(mpDecksFake[cards.get(j).getDeckId()].removeTop());
					}
					players[2].add(auxDeck);
					mScene.registerUpdateHandler(players[2].setupTimeOut());
				} else {
					playerPosFromId.put(bPlayers.get(i).getId(), 0);
				}
			}			
		}
		
		mpTurn = gameState.getTurn();
		CardSpriteManager.hide(deck);
		deck.reset();		
		cards = gameState.getStock().getCards();
		// The stock is read last to first with addBottom, so the server's first card ends up on
		// top of the local deck.
		for (int i = cards.size() - 1; i >= 0; i--)
			deck.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
		
		CardSpriteManager.hide(discardPile.meld.cards);
		discardPile.reset();
		cards = gameState.getDiscardPile().getCards();		
		Card newCard;
		for (int i = 0; i < cards.size(); i++) {
			newCard = GameTranslator.convertCardFromServer(mpDeck, cards.get(i), true);
			discardPile.add(mpDeck.remove(newCard));
		}
		// With two pots, index 1 fills potTop and index 0 fills potBottom; the back cards keep the
		// first card of each so it can be shown face down.
		if (gameState.getPots().size() == 2) {
			cards = ((Pot) gameState.getPots().get(1)).getCards();
			for (int i = cards.size() - 1; i >= 0; i--) {
				potTop.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
			}						
			potTopBackCard = potTop.first();
			
			cards = ((Pot) gameState.getPots().get(0)).getCards();
			for (int i = cards.size() - 1; i >= 0; i--) {
				potBottom.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
			}						
			potBottomBackCard = potBottom.first();
		} else
		if (gameState.getPots().size() == 1) {
			cards = ((Pot) gameState.getPots().get(0)).getCards();
			for (int i = cards.size() - 1; i >= 0; i--) {
				potBottom.addBottom(mpDecksFake[cards.get(i).getDeckId()].removeBottom());
			}
			potBottomBackCard = potBottom.first();
			potTopBackCard = null;
		} else {
			potTopBackCard = null;
			potBottomBackCard = null;
		}
		
		BuracoPlayer me = gameState.getOnePlayer(myPlayerId);
		if (me != null) {
			int myTeamId = me.getTeam().getId();
			teams = gameState.getTeams();
			// Every team whose id differs from the local team becomes rivalTeam, so with more than
			// two teams only the last one scanned from the end is kept.
			for (int i = teams.size() - 1; i >= 0; i--) {
				if (teams.get(i).getId() == myTeamId) {
					playerTeam = teams.get(i);
				} else {
					rivalTeam = teams.get(i);
				}
			}
		} else {
			Logger.log(BuracoActivity.class, "### cmdGameState : myPlayer NULL");
		}
		
		playerTeamMeldToMeldId = new HashMap<MeldSprite, Integer>();
		playerTeamMeldIdToMeld = new HashMap<Integer, MeldSprite>();
		rivalTeamMeldIdToMeld = new HashMap<Integer, MeldSprite>();
		// playerTeam is set only when the local player was found; if gameState lacks the local id,
		// this line is reached with whatever playerTeam held before.
		Map<Integer, com.lormeren.buraco.model.meld.Meld> melds = playerTeam.getMelds();
		meldDeck = new Deck();
		for (Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> meld : melds.entrySet()) {
			com.lormeren.buraco.model.meld.Meld gamePlayerMeld = meld.getValue();
			// The map key is copied into the meld so later meld commands can be matched by id.
			gamePlayerMeld.setId(meld.getKey());
			
			meldDeck.reset();
			// Meld cards are removed from mpDeck as real face-up cards, so each server card must
			// still be present there or remove returns a non-card value.
			for (int i = gamePlayerMeld.getCards().size() - 1; i >= 0; i--) {	
				meldDeck.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck,
						(com.lormeren.buraco.model.card.Card) gamePlayerMeld.getCards().get(i), true)));
			}			
			MeldSprite newMeld = playerMelds.createNewMeld(meldDeck);
			if (newMeld != null) {
				newMeld.meld.points = gamePlayerMeld.getTotalScore();
				
				// Both directions are stored: sprite to id for outgoing meld commands, id to
				// sprite for incoming ones. Rival melds only need id to sprite.
				playerTeamMeldToMeldId.put(newMeld, gamePlayerMeld.getId());
				playerTeamMeldIdToMeld.put(gamePlayerMeld.getId(), newMeld);
			} else {
				Logger.log(BuracoActivity.class, "### [1] cmdGameState : newMeld NULL");
			}
		}
		for (Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> meld : rivalTeam.getMelds().entrySet()) {
			com.lormeren.buraco.model.meld.Meld gameRivalMeld = meld.getValue();
			gameRivalMeld.setId(meld.getKey());
			
			meldDeck.reset();
			for (int i = gameRivalMeld.getCards().size() - 1; i >= 0; i--) {	
				meldDeck.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck,
						(com.lormeren.buraco.model.card.Card) gameRivalMeld.getCards().get(i), true)));
			}			
			MeldSprite newMeld = rivalMelds.createNewMeld(meldDeck);
			if (newMeld != null) {
				newMeld.meld.points = gameRivalMeld.getTotalScore();
				
				rivalTeamMeldIdToMeld.put(gameRivalMeld.getId(), newMeld);
			} else {
				Logger.log(BuracoActivity.class, "### [2] cmdGameState : newMeld NULL");
			}
		}
		
		// The game starts only after both gameState and playerCards have arrived, in either order;
		// each handler sets its flag and then checks.
		mpHasGameStateReceived = true;
		mpCheckAndStartTheGame();
	}

	
	public void cmdPlayerCards(final String cmdData) {
		// Only the first playerCards message deals the local hand; repeats would pull the same
		// cards from mpDeck again.
		if (mpHasPlayerCardsReceived) return;

		PlayerCardsData data;
		
		data = (PlayerCardsData) jsonConverter.fromJson(cmdData, PlayerCardsData.class);
		
		List<com.lormeren.buraco.model.card.Card> cards = data.getCards();
		Card newCard;
		for (int i = 0; i < cards.size(); i++) {
			newCard = GameTranslator.convertCardFromServer(mpDeck, cards.get(i), true);
			players[0].add(mpDeck.remove(newCard));
		}
		
		mpHasPlayerCardsReceived = true;
		mpCheckAndStartTheGame();
	}

	
	public void cmdDiscard(final String cmdData) {
		// Discards arriving before both setup messages are dropped.
		if (!mpHasGameStarted) return;
		
		mpTimeOutCurrentTime = System.currentTimeMillis();
		
		// Hand and sprite changes run on the engine update thread, not the network thread.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {				
				DiscardData data = (DiscardData) jsonConverter.fromJson(cmdData, DiscardData.class);
								
				IPlayerHand playerCards = mpPlayers.get(data.getPlayerId());
				if (playerCards == null) {
					Logger.log(BuracoActivity.class, "### cmdDiscard : player NULL");
					return;
				}
				
				Card playerCard = mpGetCardFromPlayerHand(playerCards.getCards(), data.getCard());
				
				playerCards.remove(playerCard);
				playerCards.update();
				discardPile.meld.add(playerCard);
				discardPile.update();
				cardsAnimation.animate(playerCards, true, null);
				cardsAnimation.animate(discardPile, true, false, null);
				
				hideWaitingServerScreen();
				
				GameSoundsManager.INSTANCE.playCard();
			}
		});
	}

	
	private Card mpGetCardFromPlayerHand(Deck hand, com.lormeren.buraco.model.card.Card card) {
		Card returnCard = GameTranslator.convertCardFromServer(hand, card, false);
		// A card that is not face up in the hand (an opponent's) is swapped in: the real card is
		// taken from mpDeck and replaces the last back card with the same deckId, keeping the hand
		// size.
		if (returnCard == null) {
			// Carta nao visivel na mao: troca a carta virada de mesmo deckId pela carta real.
			returnCard = GameTranslator.convertCardFromServer(mpDeck, card, true);
			returnCard = mpDeck.remove(returnCard);
			if (returnCard != null) {
				Card auxCard;
				for (int i = hand.numCards - 1; i >= 0; i--) {
					auxCard = hand.get(i);
					// rank 0 marks a face-down card.
					if (auxCard.rank == 0 && auxCard.deckId == card.getDeckId()) {
						CardSpriteManager.replaceBackCard(auxCard, returnCard);
						hand.replace(returnCard, i);
						break;
					}
				}
			} else {
				Logger.log(BuracoActivity.class, "### mpGetCardFromPlayerHand : returnCard NULL");
			}
		}
		
		return returnCard;
	}

	
	
	/**
	 * This runs only after the match has started and while the stock has cards. It stamps
	 * mpTimeOutCurrentTime before queueing the UI work on the update thread.
	 */
	public void cmdDrawStock(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		if (deck.numCards == 0) return;
		this.mpTimeOutCurrentTime = System.currentTimeMillis();
        runOnUpdateThread(new Runnable() {

			@Override
			public void run() {

                Sprite cardSprite = CardSpriteManager.get(cardsAnimation.stock.getTop());
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : sprite NULL");
                }
                if (discardPileTop != null) {
                    Sprite discardCardSprite = CardSpriteManager.get(discardPileTop);
                    if (discardCardSprite != null) {
                        discardCardSprite.setColor(1, 1, 1);
                    }
                    discardPileTop = null;
                } else {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : discardPileTop NULL");
                }
                
                // The stock sprite and discard highlight are reset before parsing, so they are
                // cleared even when the command is malformed or belongs to another player.
                final DrawStockData drawStock = jsonConverter.fromJson(jsonCmd, DrawStockData.class);

                // Only the local player's draw reveals the real card. Other players keep the
                // face-down card from the stock, so the opponent's hand never holds face values.
                if (drawStock != null && drawStock.getPlayerId().equals(PlayerProfile.instance().getId())) {
                    // The server card is matched against mpDeck and removed from it. This keeps
                    // each face card from being revealed twice, and mpDeck shrinks by one per
                    // reveal.
                    final Card realCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, drawStock.getCard(), true));
                    // The sprite of the back card at the top of the stock is swapped for the real
                    // card before the deck entry is replaced, so the sprite and the deck entry
                    // stay paired.
                    CardSpriteManager.replaceBackCard(deck.getTop(), realCard);
                    deck.replace(realCard, 0);
                    showOnlyDiscardArrow();
                } else if (drawStock == null) {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : drawStock NULL");
                }
                cardsAnimation.updateStockSprites();
                
                // drawStock is dereferenced here even when it was null above. The null branch only
                // logs.
                IPlayerHand player = mpPlayers.get(drawStock.getPlayerId());
                if (player != null) {
                    // The top of the stock goes to the drawing player. For the local player that
                    // is the card just revealed at index 0.
                    player.add(deck.removeTop());
    			    player.update();
    			    cardsAnimation.animate(player, true, null);
                } else {
					Logger.log(BuracoActivity.class, "### cmdDrawStock : player NULL");
                }
                
                CardSpriteManager.setTop(deckNumCards);
                // The counter is zero-padded to two digits, so 7 cards show as "07" and 12 as
                // "12".
                if (deck.numCards < 10)
                    deckNumCards.setText("0" + deck.numCards);
                else
                    deckNumCards.setText("" + deck.numCards);
                
				GameSoundsManager.INSTANCE.playCard();
				hideWaitingServerScreen();
			}
		});
	}

	/**
	 * In mode 2 this shuts down the multiplayer match only once, guarded by mpHasGameFinished. In
	 * mode 1 it ends the round instead.
	 */
	private void finishMatchTest() {
		if (BuracoGameManager.gameMode == 2 && !mpHasGameFinished) {
			mpHasGameFinished = true;
			isLastTurn = true;
			deckNumCards.setVisible(false);
            // Queued match commands are cleared before callbacks are dropped and the connection
            // closes, so no stale command is replayed after the match ends.
            ServerManager.INSTANCE.clearMatchCommandsFromEndGameCommandQueue();
			PlayerProfile.instance().setCurrentInterruptedGame(null);
			ServerManager.INSTANCE.clearCallBacks();
        	ServerManager.INSTANCE.disconnect();
			hideWaitingServerScreen();
        	displayEndRoundReward();
		}
    	if (BuracoGameManager.gameMode == 1) {
    		endRound();
		}
	}

 
	/**
	 * The per-team score breakdown is copied into the player or rival fields. Any team id other
	 * than playerTeam's counts as the rival. Null entries are logged and skipped. This path does
	 * not disconnect from the server, unlike finishMatchTest.
	 */
	public void cmdFinishMatch(final String jsonCmd) {
		FinishMatchData finish = jsonConverter.fromJson(jsonCmd, FinishMatchData.class);
		List<ScoreTeam> scores = finish.getScoreTeams();
		// The list is walked from last to first. If two entries share a team, the first entry in
		// the list wins because it is written last.
		for (int i = scores.size()-1; i >= 0; i--) {
			ScoreTeam teamScore = scores.get(i);
			if (teamScore == null) {
				Logger.log(BuracoActivity.class, "### cmdFinishMatch : scoreTeam NULL");
			} else {
				Score score = teamScore.getScore();
				if (score == null) {
					Logger.log(BuracoActivity.class, "### cmdFinishMatch : score NULL");
				} else {
					if (teamScore.getTeamId() == playerTeam.getId()) {
						this.pointsPlayerRound = score.getTotal();
						this.pointsPlayerGoingOut = score.getGoingOutPoints();
						this.pointsPlayerCardsHands = score.getHandCardsPenalty();
						this.pointsPlayerCardsMelded = score.getTableCards();
						this.pointsPlayerCleanRuns = score.getCleanCanasta();
						this.pointsPlayerDirtyRuns = score.getDirtyCanasta();
						this.pointsPlayerPot = score.getPotPenalty();
						this.pointsPlayerRunsAA = score.getAceToAceCanasta();
						this.pointsPlayerRunsAK = score.getAceToKingCanasta();
					} else {
						this.pointsRivalRound = score.getTotal();
						this.pointsRivalGoingOut = score.getGoingOutPoints();
						this.pointsRivalCardsHands = score.getHandCardsPenalty();
						this.pointsRivalCardsMelded = score.getTableCards();
						this.pointsRivalCleanRuns = score.getCleanCanasta();
						this.pointsRivalDirtyRuns = score.getDirtyCanasta();
						this.pointsRivalPot = score.getPotPenalty();
						this.pointsRivalRunsAA = score.getAceToAceCanasta();
						this.pointsRivalRunsAK = score.getAceToKingCanasta();
					}
				}
			}
		}
    	// The finished flag is set after the scores are stored, so a later finishMatchTest skips
    	// its own teardown.
    	this.mpHasGameFinished = true;
    	
    	this.isLastTurn = true;
        deckNumCards.setVisible(false);
        
        PlayerProfile.instance().setCurrentInterruptedGame(null);
	    hideWaitingServerScreen();
		ServerManager.INSTANCE.clearMatchCommandsFromEndGameCommandQueue();
        displayEndRoundReward();
	}

	
	public void cmdMeld(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldData meldData = jsonConverter.fromJson(jsonCmd, MeldData.class);
				doMeld(meldData);
			}
		});
	}

	
	/**
	 * This applies a server-validated meld to the UI. It returns true only when a new meld was
	 * created or an existing one with a known id was extended. Cards leave the player's hand in
	 * every case, even when this returns false.
	 */
	public boolean doMeld(final MeldData meldData) {
		final boolean hasAddedOrCreatedNewMeld;
		
		IPlayerHand player = mpPlayers.get(meldData.getPlayerId());
		player.deselectAll();
		
		Deck drawnCards = new Deck();
		for (com.lormeren.buraco.model.card.Card gameCard : meldData.getCardsFromClient()) {
			// Each server card is matched to the card object already in the hand, so the hand and
			// the meld share the same sprites.
			Card plainCard = mpGetCardFromPlayerHand(player.getCards(), gameCard);
			drawnCards.addBottom(plainCard);
		}
		
		player.remove(drawnCards);
		
		int server_meld = meldData.getMeldIdFromClient();
		
		// A meld id of -1 means create a new meld. Any other value names an existing meld on the
		// melding team's side.
		if (server_meld == -1) {
            if (meldData.getTeamId() == playerTeam.getId()) {
                MeldSprite newMeld = playerMelds.createNewMeld(drawnCards);
                if (newMeld != null) {
                	checkNewMeldSound(newMeld.meld);
                	// The meld's points come from the server's validated total, not from local
                	// scoring.
                	newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    // Only player-team melds are mapped in both directions. Rival melds need
                    // id-to-meld lookup alone.
                    playerTeamMeldToMeldId.put(newMeld, meldData.getValidMeldId());
                    playerTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
                    playerMelds.update();
                    cardsAnimation.animate(playerMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                    checkMeldAchievements(newMeld.meld.numCards, newMeld.meld.isClean);
                    // Achievement checks apply only to melds of the player's team. The rival
                    // branches skip them.
                    new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,
                    		turn == 0, players[0].getNumCards());
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            } else {
                MeldSprite newMeld = rivalMelds.createNewMeld(drawnCards);
                if (newMeld != null) {
                	checkNewMeldSound(newMeld.meld);
                	newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    rivalTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
                    rivalMelds.update();
                    cardsAnimation.animate(rivalMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            }
		} else {
            if (meldData.getTeamId() == playerTeam.getId()) {
                // add cards to player meld
                if (playerTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
                    MeldSprite meld = playerTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
                    
                    // The size and cleanliness from before the add are captured, so the sound
                    // check can compare the meld before and after.
                    int numCards = meld.meld.numCards;
                    boolean isClean = meld.meld.isClean;
                    
                    meld.add(drawnCards);
                    meld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    checkAddCardsToMeldSound(numCards, isClean, meld.meld);
                    playerMelds.update();
                    cardsAnimation.animate(playerMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                    checkMeldAchievements(meld.meld.numCards, meld.meld.isClean);
                    new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,
                    		turn == 0, players[0].getNumCards());
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            } else {
                // add cards to rival meld
                if (rivalTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
                    MeldSprite meld = rivalTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
                    
                    int numCards = meld.meld.numCards;
                    boolean isClean = meld.meld.isClean;
                    
                    meld.add(drawnCards);
                    meld.meld.points = meldData.getValidatedMeld().getTotalScore();
                    checkAddCardsToMeldSound(numCards, isClean, meld.meld);
                    rivalMelds.update();
                    cardsAnimation.animate(rivalMelds, true, null);
                    hasAddedOrCreatedNewMeld = true;
                } else {
                	hasAddedOrCreatedNewMeld = false;
                }
            }
        }

		player.update();
		cardsAnimation.animate(player, true, null);

        // Arrows are reset only when the current turn belongs to the local player.
        if (mpTurn != null) {
            if (mpTurn.getPlayerId().equals(PlayerProfile.instance().getId())) {
                setArrowsAtTop();
            }
        } else {
			Logger.log(BuracoActivity.class, "### doMeld : mpTurn NULL");
        }
        mpUpdateMeldedPoints();
        
        hideWaitingServerScreen();
		GameSoundsManager.INSTANCE.playCard();
		
		return hasAddedOrCreatedNewMeld;
	}

	
	/**
	 * Taking the open pile moves every card to the player's hand. cardBought is recorded only when
	 * the server reports a single card, and is set to null otherwise.
	 */
	public void cmdPickUpOpenDiscardPile(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		mpTimeOutCurrentTime = System.currentTimeMillis();
        
		runOnUpdateThread(new Runnable() {		
			@Override
			public void run() {
                discardPile.onUnselected();

				PickupOpenDiscardPileData pickupCard = jsonConverter.fromJson(jsonCmd, PickupOpenDiscardPileData.class);

                if (pickupCard.getCards().size() == 1) {
                    // This must read the pile top before removeAll below empties the pile.
                    cardBought = discardPile.meld.cards.getTop();
                } else {
                    cardBought = null;
				}
                
                discardPile.showFrame(true);
                
                IPlayerHand player = mpPlayers.get(pickupCard.getPlayerId());
                
                if (player == null) {
					Logger.log(BuracoActivity.class, "### cmdPickUpOpenDiscardPile : player NULL");
                } else {
                    // get cards
                    player.add(discardPile.meld.removeAll());
                    // update player's hand
                    player.update();
                    // update discard pile
                    discardPile.update();
                    cardsAnimation.animate(discardPile, false, false, null);
                    cardsAnimation.animate(player, true, null);
                    
                	hideWaitingServerScreen();
    				GameSoundsManager.INSTANCE.playCard();
    				new AchievementsManager(getApplicationContext()).unlockPotPillager(true, totalMainPlayerTurns,
    						turn == 0, players[0].getNumCards());
                }
			}
		});
	}

	
	/**
	 * For the closed pile, the top card goes into the hand first, so doMeld can find it there and
	 * meld it immediately.
	 */
	public void cmdPickUpClosedDiscardPile(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;	
		}
		this.mpTimeOutCurrentTime = System.currentTimeMillis();
		
        runOnUpdateThread(new Runnable() {
            
            @Override
            public void run() {
                discardPile.onUnselected();
                
                final PickupClosedDiscardPileData pickupCard = jsonConverter.fromJson(jsonCmd, PickupClosedDiscardPileData.class);
                
                discardPile.showFrame(true);
                
                final IPlayerHand player = mpPlayers.get(pickupCard.getPlayerId());
                
                discardPileTop = discardPile.meld.cards.last();
                final Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
                    Logger.log(BuracoActivity.class, "### cmdPickUpClosedDiscardPile : cardSprite NULL");
                }
                discardPile.meld.remove(discardPileTop);
                // player must be non-null here, because it is used without a check, unlike in the
                // open-pile handler.
                player.add(discardPileTop);
                discardPileTop = null;
                
                // new meld
                MeldData meld = new MeldData();
                meld.setCardsFromClient(pickupCard.getCardsFromClient());
                meld.setMeldIdFromClient(pickupCard.getMeldIdFromClient());
                meld.setPlayerId(pickupCard.getPlayerId());
                meld.setTeamId(pickupCard.getTeamId());
                meld.setValidatedMeld(pickupCard.getValidatedMeld());
                meld.setValidMeldId(pickupCard.getValidMeldId());
                
                hideWaitingServerScreen();

                // show new melded card, then hand over the rest of the pile
                if (doMeld(meld)) {
                    // The handover waits one card-move duration, so the meld animation plays
                    // before the pile moves to the hand.
                    TimerHandler timerHandler = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
                        
                        @Override
                        public void onTimePassed(TimerHandler pTimerHandler) {
                            // The handler unregisters itself, so it fires only once.
                            mScene.unregisterUpdateHandler(pTimerHandler);
                            // get cards
                            player.add(discardPile.meld.removeAll());
                            // update player's hand
                            player.update();
                            // update discard pile
                            discardPile.update();
                            cardsAnimation.animate(discardPile, false, false, null);
                            cardsAnimation.animate(player, true, null);
							
							GameSoundsManager.INSTANCE.playCard();
                        }
                    });
                    
                    mScene.registerUpdateHandler(timerHandler);
                }
            }
        });
	}

    /**
     * The JSON is parsed on the calling thread. Only the sprite work runs on the update thread.
     */
    public void cmdPotTaken(final String jsonCmd) {
        final PotTakenData potTaken = jsonConverter.fromJson(jsonCmd, PotTakenData.class);
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                IPlayerHand player = mpPlayers.get(potTaken.getPlayerId());
                if (player == null) {
					Logger.log(BuracoActivity.class, "### cmdPotTaken : player NULL");
                    return;
                }
                if (potTaken.getPlayerId().equals(PlayerProfile.instance().getId())) {
                    // The top pot is taken first while it still has cards. The bottom pot is used
                    // only once potTop is empty. Index 1 of the POT arrays belongs to the top pot
                    // and index 0 to the bottom pot.
                    if (potTop.numCards > 0) {
                        potTop.reset();

						List<com.lormeren.buraco.model.card.Card> cards = potTaken.getCards();
						// The server list is walked backwards with addBottom, which rebuilds the
						// pot in server order.
						for (int i = cards.size()-1; i >= 0; i--) {
							final com.lormeren.buraco.model.card.Card card = cards.get(i);
							final Card realCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true));
							potTop.addBottom(realCard);
                        }
                        

                        // The face-down placeholder sprite is swapped for the newly revealed top
                        // card before the pot cards are positioned.
                        CardSpriteManager.replaceBackCard(potTopBackCard, potTop.getTop());
                        
                        potTop.startLoop();
                        while (potTop.next()) {
                            // Every pot card is snapped to the pot's position and rotation, so the
                            // hand animation starts from the pot.
                            CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
                            CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
                        }
                        
                        player.add(potTop);
                        
                        // The pot deck is reset after its cards move to the hand. The back-card
                        // reference is cleared, so that pot is never revealed again.
                        potTop.reset();
                        potTopBackCard = null;
                    } else {
                        potBottom.reset();

						List<com.lormeren.buraco.model.card.Card> cards = potTaken.getCards();
						for (int i = cards.size()-1; i >= 0; i--) {
							final com.lormeren.buraco.model.card.Card card = cards.get(i);
							final Card realCard = mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, card, true));
							potBottom.addBottom(realCard);
                        }
                        
                        CardSpriteManager.replaceBackCard(potBottomBackCard, potBottom.getTop());
                        
                        potBottom.startLoop();
                        while (potBottom.next()) {
                            CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
                            CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
                        }
                        
                        player.add(potBottom);
                        
                        potBottom.reset();
                        potBottomBackCard = null;
                    }
                } else {
                    // A rival taking the pot never reveals its cards. The face-down pot cards move
                    // to the rival's hand as they are.
                    if (potTop.numCards > 0) {
                        potTop.startLoop();
                        while (potTop.next()) {
                            CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
                            CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
                        }
                        
                        player.add(potTop);
                        
                        potTop.reset();
                        potTopBackCard = null;
                    } else {
                        potBottom.startLoop();
                        while (potBottom.next()) {
                            CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
                            CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
                        }
                        
                        player.add(potBottom);
                        
                        potBottom.reset();
                        potBottomBackCard = null;
                    }
                }
                
                player.showIcon(true);    
                
                player.update();
                cardsAnimation.animate(player, true, null);
				GameSoundsManager.INSTANCE.playPot();
            }
        });
    }

	
	/**
	 * Handles a server turn change. Commands that arrive before the match has started are ignored,
	 * and all state changes run on the engine update thread.
	 */
	public void cmdTurn(final String jsonCmd) {
		if (!mpHasGameStarted) {
			return;
		}

		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				TurnData turn = jsonConverter.fromJson(jsonCmd, TurnData.class);

				// A command that fails to parse, or one arriving before mpTurn exists, is only
				// logged and dropped; the turn state is left as it was.
				if (turn == null || mpTurn == null) {
					String tp = String.valueOf(turn);
					String mt = String.valueOf(mpTurn);
					
					Logger.log(BuracoActivity.class, "### cmdTurn : turn " + tp + " || mpTurn " + mt);
					return;
				}

				// cancelar o timeout do último player antes de atualizar o turn
				IPlayerHand lastPlayer = mpPlayers.get(mpTurn.getPlayerId());
				if (lastPlayer != null) {
					lastPlayer.cancelTimeOut();
				}
				else {
					Logger.log(BuracoActivity.class, "### cmdTurn : lastPlayer NULL");
				}
				mpTurn.setTurnState(TurnState.getByValue(turn.getTurnState()));
				mpTurn.setPlayerId(turn.getPlayerId());
				turnGuardTimeEnd = System.currentTimeMillis();
				// In DRAW, lastPlayer is dereferenced without a null check, and the map lookups
				// may also miss; the catch keeps such a failure from skipping the timeout limit
				// and the arrow updates that follow.
				try {
					if (mpTurn.getTurnState() == TurnState.DRAW) {
						lastPlayer.highlightBackground(false);
						lastPlayer.deselectAll();

						mpPlayers.get(mpTurn.getPlayerId()).deselectAll();

						mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(turn.getTimeOut(), 1);

						// tell Toast new draw started
						GamePlayerProfile p = playersProfiles.get(playerPosFromId.get(mpTurn.getPlayerId()));
						String turnMsg = getResources().getText(R.string.dialog_text_match_turn) + " " + p.getUsername();
						showToast(turnMsg);
					}
					else {
						// Outside DRAW the remaining seconds are rebuilt from the server timeout:
						// subtract 5 and the seconds elapsed since mpTimeOutCurrentTime. With a 30
						// s timeout and 7 s elapsed this passes 30 - 5 - 7 = 18. The division is
						// on longs, so partial seconds are dropped.
						mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(turn.getTimeOut() - 5 - (System.currentTimeMillis() - mpTimeOutCurrentTime) / 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				// The watchdog is restarted on every turn change, so the waiting screen shows only
				// if no new turn arrives within the full timeout.
				startPlayerTimeoutLimit(turn.getTimeOut());

				// if my turn
				if (mpTurn.isPlayerTurn(PlayerProfile.instance().getId())) {

					humanPlayerHand.setExpandEnabled(true);

					// se for minha vez de comprar
					if (mpTurn.getTurnState() == TurnState.DRAW) {
						CardSpriteManager.setTop(sptArrowStock);
						CardSpriteManager.setTop(sptArrowDiscardPile);
						showStockAndDiscardArrows();
						
						// vibrate
						GameSoundsManager.INSTANCE.vibrate();
						GameSoundsManager.INSTANCE.playTurnStart();

					} else {
						CardSpriteManager.setTop(sptArrowDiscardPile);
						showOnlyDiscardArrow();
					}
				}
				else {
					// disable humanPlayerHand
					humanPlayerHand.setExpandEnabled(false);
					hideStockAndDiscardArrows();
				}

				deckNumCards.setVisible(true);
			}
		});
	}

	/**
	 * Only one pot is moved per command: the top pot first, the bottom pot on a later command.
	 * jsonCmd is not read.
	 */
	public void cmdPotToStock(final String jsonCmd) {
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// pot top to stock
				if (potTop.numCards > 0) {
					deck.join(potTop);
					potTop.reset();

					canChangeOrientation = false;
					cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = false;
							CardSpriteManager.setBottomLowLevel(potTopBackCard);

							// The counter is always shown with two digits, so 7 cards read as
							// "07".
							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							} else {
								deckNumCards.setText("" + deck.numCards);
							}
							// The back card is cleared once its animation ends; a later command
							// for the same pot would pass null to move.
							potTopBackCard = null;
						}
					});
				}
				// pot bottom to stock
				else if (potBottom.numCards > 0) {
					deck.join(potBottom);
					potBottom.reset();

					canChangeOrientation = false;
					cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = false;
							CardSpriteManager.setBottomLowLevel(potBottomBackCard);

							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							} else {
								deckNumCards.setText("" + deck.numCards);
							}
							potBottomBackCard = null;
						}
					});
				}
			}
		});
	}

	public void cmdPlayersMessage(final String jsonCmd) {
		
		// conversao para PlayersMessageData
		final PlayersMessageData playersMessage = jsonConverter.fromJson(jsonCmd, PlayersMessageData.class);
		
		// se for vindo do próprio usuário, não precisa mostrar no chat
		String playerId = PlayerProfile.instance().getId();
		// Messages sent by the local player are not echoed into the chat. This runs before the UI
		// post, so a null parse result fails here and not in the later null check.
		boolean playerIdIsTheSame = playersMessage.getPlayerId().equals(playerId);
		if (playerIdIsTheSame) {
			return;
		}

		// mostra a mensagem no chat na UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// não pode mostrar se o estado do jogo ou a mensagem forem nulos
				if (gameState == null || playersMessage == null) {
					return;
				}
				
				// procura o player pelo id
				BuracoPlayer onePlayer = gameState.getOnePlayer(playersMessage.getPlayerId());
				
				// se não achou o jogador pelo id, não é possível continuar a exibir a info no chat
				if (onePlayer == null || onePlayer.getProfile() == null) {
					return;
				}
				
				String playerName = onePlayer.getProfile().getUsername();
				
			
				IPlayerHand[] players = BuracoActivity.this.players;
				// The local player's profile is kept at position 2. The strings are compared with
				// ==, so this is true only when both refer to the same String object.
				boolean isOwn = playersProfiles.get(2).getUsername() == playerName;
				mpChatView.addMessage(playerName, playersMessage.getMessage(), isOwn);
				
				// Moves the chat button texture to another region, which marks a new message.
				chatButton.getTextureRegion().setTexturePosition(320, 0);
				GameSoundsManager.INSTANCE.playChat();
				
			}
		});
	}

	public void cmdDisconnectPlayer(final String jsonCmd) {
		// Once the match has finished, disconnects are ignored and no bot swap is made.
		boolean isGameFinished = mpHasGameFinished;
		if (isGameFinished) {
			return;
		}
		
		// player bot toast
		DisconnectPlayerData dp = jsonConverter.fromJson(jsonCmd, DisconnectPlayerData.class);
		BuracoPlayer p = gameState.getOnePlayer(dp.getPlayerId());
		
		String player = p.getProfile().getUsername();
		String roupe = this.getString(R.string.replaced_by_robot);
		String txt = player + " " + roupe;
		
		showToast(txt);
		p.turnIntoBot(dp.getBotName());
		
		// The shown profile is swapped to a bot name while the server-side player object is turned
		// into a bot with the name the server sent.
		GamePlayerProfile player1 = playersProfiles.get(playerPosFromId.get(dp.getPlayerId()));
		player1.setBot(true);
		player1.setUsername(this.getString(R.string.hard_bot));
		configurePreferenceMenu();
	}

	public void cmdQuitPlayer(String jsonCmd) {

		boolean isGameFinished = this.mpHasGameFinished;
		if (isGameFinished) {
			return;
		}

		// playerquit, turn into bot and show toast

		QuitPlayerData dp = jsonConverter.fromJson(jsonCmd, QuitPlayerData.class);
		BuracoPlayer p = gameState.getOnePlayer(dp.getPlayerId());
		
		String player = p.getProfile().getUsername();
		String msg = this.getString(R.string.replaced_by_robot);
		String txt = player + " " + msg;

		showToast(txt);
		p.turnIntoBot(dp.getBotName());
		
		GamePlayerProfile player1 = playersProfiles.get(playerPosFromId.get(dp.getPlayerId()));
		player1.setBot(true);
		player1.setUsername(this.getString(R.string.hard_bot));
		configurePreferenceMenu();

	}

	public void cmdConnectPlayer(final String jsonCmd) {

		ConnectPlayerData cp = jsonConverter.fromJson(jsonCmd, ConnectPlayerData.class);
		BuracoPlayer p = gameState.getOnePlayer(cp.getPlayerId());

		// A reconnect restores the profile only if the player had been replaced by a bot;
		// otherwise nothing changes and no toast is shown.
		if (p.isBot()) {
			p.turnBackFromBot();

			GamePlayerProfile player1 = playersProfiles.get(playerPosFromId.get(cp.getPlayerId()));
			player1.setAvatar(p.getProfile().getAvatar());
			player1.setBot(false);
			player1.setUsername(p.getProfile().getUsername());
			configurePreferenceMenu();

			// mostrar que uma nova conexão foi estabelecida
			String player = p.getProfile().getUsername();
			String connection = this.getString(R.string.has_been_reconnected);
			String txt = player + " " + connection;

			showToast(txt);
		}
	}

	public void cmdPlayerInfo(String cmd) {

		PlayerData playerData = jsonConverter.fromJson(cmd, PlayerData.class);
		PlayerProfile pp = PlayerProfile.instance();
		pp.loadFromPlayerData(this.getApplicationContext(), playerData);

		// acha qual dos buracos vai
		BuracoType bt = BuracoType.BURACO;
		int buracoType = BuracoGameManager.buracoType;
		if (buracoType == 2) {
			bt = BuracoType.BURACO_FECHADO;
		} else if (buracoType == 3) {
			bt = BuracoType.BURACO_FECHADO_STBL;
		}
		
	}

	private void setUserStatus(UserStatus pUserStatus) {

		EventsBrokerV2.getInstance().updateUserStatus(pUserStatus);
	}

	public void cmdPlayerProfile(String cmd) {
		// carrega o perfil do player
		ProfileData pf = jsonConverter.fromJson(cmd, ProfileData.class);
		PlayerProfile.instance().loadFromProfile(this.getApplicationContext(), pf);
	}

	public void cmdMatchProfiles(final String jsonCmd) {
		matchProfiles = jsonConverter.fromJson(jsonCmd, MatchProfilesData.class);

		mpHasMatchProfileReceived = true;
		mpCheckAndStartTheGame();
	}

	/**
	 * Called after each of the three start messages. Each call restarts the waiting-server timer,
	 * and the game is set up only when game state, match profiles and player cards have all
	 * arrived, in any order.
	 */
	private void mpCheckAndStartTheGame() {
		waitingServerTimer.reset();

		if (mpHasGameStateReceived && mpHasMatchProfileReceived && mpHasPlayerCardsReceived) {
			for (ProfileData profileData : matchProfiles.getProfileDatas()) {
				
				// recupera o id do player
				String id = profileData.getId();
				
				// recupera o player do estado do jogo
				BuracoPlayer bp = gameState.getOnePlayer(id);
				bp.setProfile(profileData);
				
				GamePlayerProfile playerProfile = new GamePlayerProfile();
				playerProfile.setAvatar(profileData.getAvatar());
				playerProfile.setId(id);
				playerProfile.setUsername(profileData.getUsername());
				
				// playerPosFromId must hold every profile id, or the unboxing throws. The same
				// profile object is stored in both arrays, so changes made through one array show
				// in the other.
				int pos = playerPosFromId.get(id);
				playersProfiles.setValueAt(pos, playerProfile); 
				originalPlayersProfiles.setValueAt(pos, playerProfile); 
			}

			// setup match timeout
			mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);
			this.configurePreferenceMenu();
			mpPrepareStart();
		}
	}

	/**
	 * Acts only after a quit has been sent from this client. The callbacks are cleared before
	 * disconnecting, so no further commands reach this activity.
	 */
	private void cmdConnectLobby(String jsonCmd) {
		logi("cmdConnectLobby: jsonCmd %s", jsonCmd);
		
		logi("cmdConnectLobby: hideWaitingServerScreen()");
		hideWaitingServerScreen();

		if (isMpQuitPlayerCommandSent) {
			logi("cmdConnectLobby: isMpQuitPlayerCommandSent");
			logi("cmdConnectLobby: clear ServerManager and disconnect");
			ServerManager.INSTANCE.clearCallBacks();
			ServerManager.INSTANCE.disconnect();
			
			logi("cmdConnectLobby: cancelPLayerTimeoutLimit()");
			cancelPlayerTimeoutLimit();

			logi("cmdConnectLobby: finishing activity and showing fullscreen banner");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					finish();
					
					finish();
					overridePendingTransition(0, 0);
					
					// The banner is shown only when leaving a match that has not finished.
					if (!mpHasGameFinished) {
						BannerActivity.startBannerActivity(BuracoActivity.this);

					}
				}
			});
		}
	}

	
	private void logi(final String format, final Object... params) {
		String tag = BuracoActivity.this.getClass().getSimpleName();
		String message = String.format("FEATURE_BURACO_GAME - %s", format);
		Logger.log(tag, message, params);
	}

	private void mpExitGameAndGoBackToLobby() {
		logi("mpExitGameAndGoBackToLobby()");
		
		// The flag makes quitting happen once: repeated exit requests do not send a second
		// quitPlayer command.
		if (!isMpQuitPlayerCommandSent) {
			logi("mpExitGameAndGoBackToLobby: !isMpQuitPlayerCommandSent");
			isMpQuitPlayerCommandSent = true;

			logi("mpExitGameAndGoBackToLobby: setUserStatus Available");
			setUserStatus(UserStatus.AVAILABLE);

			logi("mpExitGameAndGoBackToLobby: sending quitplayer command to smartFox");
			QuitPlayerData quitPlayer = new QuitPlayerData();
			quitPlayer.setPlayerId(PlayerProfile.instance().getId());
			ServerManager.INSTANCE.sendCommand("quitPlayer", jsonConverter.toJson(quitPlayer));

			logi("mpExitGameAndGoBackToLobby: cancel player timeout limit");
			cancelPlayerTimeoutLimit();

			logi("mpExitGameAndGoBackToLobby: showWaitingServerScreen()");
			showWaitingServerScreen();
		}
	}

	public void onClickGoToStore() {

		// verifica a janela
		if (BaseMenuActivity.isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
			return;
		}

		BaseMenuActivity.isRequestedNewWindow = true;

		// analytics event
		String evName = AnalyticsManager.instance().getCurrentScreenName() + "EndGame";
		AnalyticsManager.instance().sendEvent(evName, "click", "button.store");

		// logica de fechar o jogo
		// se for local, fechar tudo.
		// se for multiplayer
		if (BuracoGameManager.gameMode == 1) {
			finish();

			// criar intent pro menu inicial.
			Intent lobby = new Intent(this, MainScreenActivity.class);
			lobby.putExtra("IS_OPEN_STORE", true);

			// CLEAR_TOP reuses an existing main screen and removes any activities stacked above
			// it.
			lobby.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// fecha
			startActivity(lobby);
			overridePendingTransition(0, 0);
		} else {

			// se for multiplayer, mandar o voto negativo de rematch
			VoteRematchData data = new VoteRematchData();
			data.setPlayerId(PlayerProfile.instance().getId());
			data.setVote(false);
			ServerManager.INSTANCE.sendCommand("voteRematch", jsonConverter.toJson(data));

			finish();
			ServerManager.INSTANCE.clearCallBacks();

			// criar intent pro menu inicial.
			Intent lobby = new Intent(this, MainScreenActivity.class);
			lobby.putExtra("IS_OPEN_STORE", true);

			lobby.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// fecha
			startActivity(lobby);
			overridePendingTransition(0, 0);

		}

		BaseMenuActivity.closeRequestedWindowStatic(this);
	}

	
	private void setupBlackScreen() {
		blackScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		blackScreen.setColor(0, 0, 0, 0.5f);
		blackScreen.setVisible(false);
		CardSpriteManager.addEntity(blackScreen);
	}

	
	private void showBlackScreen() {
		CardSpriteManager.setTop(blackScreen);
		blackScreen.setVisible(true);
	}

	
	private void hideBlackScreen() {
		blackScreen.setVisible(false);
	}

	
	/**
	 * The overlay is raised only while visible, which keeps it above sprites added later.
	 */
	private void bringBlackScreenToTop() {
		if (blackScreen != null && blackScreen.isVisible()) {
			CardSpriteManager.setTop(blackScreen);
		}
		else {
			if (blackScreen == null) {
				Logger.log(BuracoActivity.class, "### bringBlackScreenToTop : blackScreen NULL");
			}
		}
	}

	
	private void setupPlayerTimeoutLimit() {
		// The initial 15 seconds is replaced on each turn by startPlayerTimeoutLimit. The timer
		// starts as already triggered so it does not fire before the first turn arrives.
		mpPlayerTimeoutLimitTimer = new TimerHandler(15.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				showWaitingServerScreen();
			}
		});
		mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
		mEngine.registerUpdateHandler(mpPlayerTimeoutLimitTimer);
	}

	
	private void startPlayerTimeoutLimit(float timeoutInSeconds) {
		if (mpPlayerTimeoutLimitTimer != null) {
			mpPlayerTimeoutLimitTimer.setTimerSeconds(timeoutInSeconds);
			mpPlayerTimeoutLimitTimer.reset();
		}
		else {
			Logger.log(BuracoActivity.class, "### startPlayerTimeoutLimit : mpPlayerTimeoutLimitTimer NULL");
		}
	}

	
	/**
	 * Cancelling resets the timer and marks it as triggered, so the waiting screen stays hidden
	 * until the next start.
	 */
	private void cancelPlayerTimeoutLimit() {
		if (mpPlayerTimeoutLimitTimer != null) {
			mpPlayerTimeoutLimitTimer.reset();
			mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
		}
		else {
			Logger.log(BuracoActivity.class, "### cancelPlayerTimeoutLimit : mpPlayerTimeoutLimitTimer NULL");
		}
	}

	
	private void setupWaitingServerScreen() {
		isWaitingServerVisible = false;

		waitingServerScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		waitingServerText = new Text(0, 0, mFont, getString(R.string.wait));
		waitingServerText.setColor(1, 1, 1);
		waitingServerText.setRotationCenter(waitingServerText.getWidth() * 0.5f, waitingServerText.getHeight() * 0.5f);
		waitingServerScreen.attachChild(waitingServerText);
		waitingServerText.setPosition((CAMERA_WIDTH - waitingServerText.getWidth()) * 0.5f, (CAMERA_HEIGHT - waitingServerText.getHeight()) * 0.5f);
		waitingServerScreen.setColor(0, 0, 0, 0.5f);
		waitingServerScreen.setVisible(false);
		
		CardSpriteManager.addEntity(waitingServerScreen);

		// Polling timer that fires every 1.3 seconds while the waiting overlay is shown. Each tick
		// refreshes the keep-alive state, redraws the overlay, and then either re-arms itself
		// (while still connected) or stops and asks the player to retry.
		waitingServerTimer = new TimerHandler(1.3f, new ITimerCallback() {
			@Override public void onTimePassed(TimerHandler pTimerHandler) {
				KeepAliveInternetConnection.INSTANCE.update();
				doShowWaitingServerScreen();
				
				// The timeout timer only starts while a connection exists. If the connection is
				// lost, the timer is not re-armed, so the retry dialog appears once per
				// showWaitingServerScreen call and does not repeat every tick.
				if(ServerManager.INSTANCE.isConnected()) {
					// Start the timeout timer only when the server is reached.
					startWaitingServerTimeout();
					waitingServerTimer.reset();
				}
				else {
					GameSoundsManager.INSTANCE.playWarning();
					showTryAgainDialog(true);
				}
			}
		});
		// The timer is created in its fired state so that it stays idle after registration.
		// Nothing shows until showWaitingServerScreen resets it.
		waitingServerTimer.setTimerCallbackTriggered(true);
		mEngine.registerUpdateHandler(waitingServerTimer);
	}

	private void showWaitingServerScreen() {
		// A reset happens only when the timer is idle (already triggered). Calling this again
		// while a wait is in progress does not restart the 1.3 second countdown.
		if(waitingServerTimer.isTimerCallbackTriggered()) {
			waitingServerTimer.reset();
		}
	}

	
	/**
	 * Starts the timeout timer.
	 */
	private void startWaitingServerTimeout() {
		// Check if the timer is running. If not, start it.
		if(mpWaitingServerTimeoutTimer == null) {
			// One-shot 15 second timeout. Because the null check guards it, repeated polling ticks
			// never stack extra timeouts. When it expires it drops the server connection, which
			// makes the next polling tick take the retry-dialog path.
			mpWaitingServerTimeoutTimer = new TimerHandler(15.0f, false, 
					new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					// The handler unregisters itself but leaves the field non-null.
					// hideWaitingServerScreen is what clears it, so a new timeout cannot be
					// created until the overlay is hidden.
					mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
					ServerManager.INSTANCE.disconnect();
				}
			});
			mEngine.registerUpdateHandler(mpWaitingServerTimeoutTimer);
		}
	}

	
	private void doShowWaitingServerScreen() {
		// Touch on melds, discard pile and stock is turned off only when the overlay first
		// appears. This keeps repeated ticks from toggling input again and again.
		if( !isWaitingServerVisible ) {
			isWaitingServerVisible = true;
			waitingServerScreen.setVisible(true);
			enableTouchMelds(false);
			enableTouchDiscardPile(false);
			enableTouchStock(false);
		}

		updateWaitingServerScreen();
	}

	
	/**
	 * Restores touch input and returns the polling timer to its idle, triggered state. It also
	 * discards any pending timeout so that an old timeout cannot disconnect a later wait.
	 */
	private void hideWaitingServerScreen() {
		isWaitingServerVisible = false;
		waitingServerTimer.reset();
		waitingServerTimer.setTimerCallbackTriggered(true);
		waitingServerScreen.setVisible(false);
		enableTouchMelds(true);
		enableTouchDiscardPile(true);
		enableTouchStock(true);
		// Reset the timeout timer.
		if(mpWaitingServerTimeoutTimer != null) {
			mpWaitingServerTimeoutTimer.reset();
			mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
			mpWaitingServerTimeoutTimer = null;
		}
		else {
			Logger.log(BuracoActivity.class, "### hideWaitingServerScreen : mpWaitingServerTimeoutTimer NULL");
		}
	}

	
	private void updateWaitingServerScreen() {
		if (isWaitingServerVisible) {
			if(waitingServerText != null) {
				// Orientation values 2 and 3 rotate the text by +90 and -90 degrees. Any other
				// value leaves it upright.
				if (screenOrientation == 2) {
					waitingServerText.setRotation(90);
				} else if (screenOrientation == 3) {
					waitingServerText.setRotation(-90);
				} else {
					waitingServerText.setRotation(0);
				}
			}
			else {
				Logger.log(BuracoActivity.class, "### updateWaitingServerScreen : waitingServerText NULL");
			}

			// The overlay is moved back on top every time it is updated, so sprites added later do
			// not cover it.
			CardSpriteManager.setTop(waitingServerScreen);
		}
	}

	private void configurePreferenceMenu() {
		// This touches Android views in the options menu, so it has to run on the UI thread
		// instead of the engine thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				optionsMenu.setNumPlayers(prefNumPlayers);
				
				// In a 4-player match, all seats 0 to 3 are filled. Otherwise only seats 0 and 2
				// are used, so the profiles array must hold those keys or get() returns null here.
				if( prefNumPlayers == 4 ) {
					for( int i = 0; i < 4; i++ ) {
						GamePlayerProfile gamePlayerProfile = playersProfiles.get(i);
						if (gamePlayerProfile.isBot()) {
							optionsMenu.setAvatar(R.drawable.avatar_robot, i);
						} else {
							optionsMenu.setAvatar(gamePlayerProfile.getAvatar(), i);
						}
						optionsMenu.setPlayerName(gamePlayerProfile.getUsername(), i);
					}
				} else {
					GamePlayerProfile player = playersProfiles.get(0);
					GamePlayerProfile rival = playersProfiles.get(2);
					
					if (player.isBot()) {
						optionsMenu.setAvatar(R.drawable.avatar_robot, 0);
					} else {
						optionsMenu.setAvatar(player.getAvatar(), 0);
					}
					if (rival.isBot()) {
						optionsMenu.setAvatar(R.drawable.avatar_robot, 2);
					} else {
						optionsMenu.setAvatar(rival.getAvatar(), 2);
					}

					optionsMenu.setPlayerName(player.getUsername(), 0);
					optionsMenu.setPlayerName(rival.getUsername(), 2);
				}	
				
				// Buraco type 1, 2 and 3 map to the open, closed and closed STBL descriptions. Any
				// other value leaves the description unchanged.
				if( BuracoGameManager.buracoType == 1 ) {

					optionsMenu.setBuracoTypeDesc(getString(R.string.buraco_open_table));
					
				} else if( BuracoGameManager.buracoType == 2 ) {

					optionsMenu.setBuracoTypeDesc(getString(R.string.buraco_closed_table));
					
				} else if( BuracoGameManager.buracoType == 3 ) {

					optionsMenu.setBuracoTypeDesc(getString(R.string.buraco_closed_stbl_table));
					
				}
			}
		});
	}

	
	private void getOutOfMySightButtons() {
		// The buttons are hidden by moving them far off-screen rather than by changing their
		// visibility.
		screenButtonsPositionManager.setX(-999f);
		screenButtonsPositionManager.setY(-999f);
	}

	/**
	 * Shows all the information related to the game that ended (in game score, etc).
	 */
	private void showEndGameReward() {

		// This guard makes the end-of-game flow run at most once per activity instance, even when
		// several end events arrive.
		if (ALREADY_REWARDED_END_GAME) return;
		
		ALREADY_REWARDED_END_GAME = true;
		
		SpiadManager.instance().spiadSync();

		if (mScene != null) {
			// Scene touch is disabled before the result screen opens so that no further moves can
			// be made on the board.
			mScene.setTouchAreaBindingEnabled(false);
			mScene.setOnAreaTouchListener(null);
		}
		else {
			Logger.log(BuracoActivity.class, "### showEndGameReward : this.mScene NULL");
		}
		
		if(mpChatView != null) {
			mpChatView.setVisibility(View.GONE);
		}
		else {
			Logger.log(BuracoActivity.class, "### showEndGameReward : this.mpChatView NULL");
		}
		
		if (optionsMenu != null) {
			optionsMenu.setVisibility(View.GONE);			
		}
		else {
			Logger.log(BuracoActivity.class, "### showEndGameReward : this.optionsMenu NULL");
		}

		screenButtonsPositionManager.updateButtonPositions();
		
		OnGoingMatchHandler.getInstance().endMatch(getApplicationContext());

		showEndGameScreen();
	}

	/**
	 * Shows the End Game Screen (EndGameRewardActivity or FriendsEndGameRewardActivity)
	 * 
	 */
	private void showEndGameScreen() {		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				canChangeOrientation = false;
				hideStockAndDiscardArrows();
				
				// Don't let time up for players
				if (players != null) {
					// Turn timers for all four seats are cancelled, so no player times out while
					// the activity is finishing. Null seats are skipped.
					for (int t = 0; t < 4; t++) {
						if (players[t] != null) {
							players[t].cancelTimeOut();
						}
					}
				}

				// Achievements and leaderboards are submitted only in Play Store builds.
				if (StoresConfigs.instance().isPlaystoreBuild()) {
					checkAchievements();
					submitLeaderboard();
				}

				CustomEvents.instance().registerEndOfGame();

				Logger.log(this.getClass(), "onEndGame registerEndOfGame");

				final EndRoundObject endRoundObj = new EndRoundObject();
				endRoundObj.setGameMode(BuracoGameManager.gameMode);
				endRoundObj.setGameType(BuracoType.getString(BuracoGameManager.buracoType));
				endRoundObj.setNumPlayers(prefNumPlayers);

				if (prefNumPlayers == 4) {
					for (int i = 0; i < 4; i++) {
						// The original profiles are used here instead of the current ones, so the
						// result screen reports the players who started the match.
						GamePlayerProfile gamePlayerProfile = originalPlayersProfiles.get(i); 
						if (gamePlayerProfile != null) {
							EndRoundProfile endRoundProfile = new EndRoundProfile();
							endRoundProfile.setPlayerId(gamePlayerProfile.getId());
							endRoundProfile.setProfileAvatar(gamePlayerProfile.getAvatar());
							endRoundProfile.setBot(gamePlayerProfile.isBot());
							endRoundObj.addPlayerProfile(endRoundProfile);

						} else {
							Logger.log(BuracoActivity.class, "### showEndGameScreen : prefNumPlayers == 4 : gamePlayerProfile NULL");
						}
					}
				} else {
					// In a 2-player match only seats 0 and 2 are reported, in the same order as
					// the table layout.
					GamePlayerProfile gamePlayerProfile = originalPlayersProfiles.get(0); 
					GamePlayerProfile gameRivalProfile = originalPlayersProfiles.get(2);
					
					if (gamePlayerProfile != null) {
						EndRoundProfile endRoundProfilePlayer = new EndRoundProfile();
						endRoundProfilePlayer.setPlayerId(gamePlayerProfile.getId());
						endRoundProfilePlayer.setProfileAvatar(gamePlayerProfile.getAvatar());
						endRoundProfilePlayer.setBot(gamePlayerProfile.isBot());
						endRoundObj.addPlayerProfile(endRoundProfilePlayer);
					} else {
						Logger.log(BuracoActivity.class, "### showEndGameScreen : prefNumPlayers == 2 : gameRivalProfile NULL");
					}

					if (gameRivalProfile != null) {
						EndRoundProfile endRoundProfileRival = new EndRoundProfile();
						endRoundProfileRival.setPlayerId(gameRivalProfile.getId());
						endRoundProfileRival.setProfileAvatar(gameRivalProfile.getAvatar());
						endRoundProfileRival.setBot(gameRivalProfile.isBot());
						endRoundObj.addPlayerProfile(endRoundProfileRival);
					} else {
						Logger.log(BuracoActivity.class, "### showEndGameScreen : prefNumPlayers == 2 : gamePlayerProfile NULL");
					}
				}

				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.canastras_sujas), pointsPlayerDirtyRuns, pointsRivalDirtyRuns));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.canastras_limpas), pointsPlayerCleanRuns, pointsRivalCleanRuns));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.canastras_atok), pointsPlayerRunsAK, pointsRivalRunsAK));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.canastras_reais), pointsPlayerRunsAA, pointsRivalRunsAA));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.table), pointsPlayerCardsMelded, pointsRivalCardsMelded));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.batida), pointsPlayerGoingOut, pointsRivalGoingOut));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.hand_cards), pointsPlayerCardsHands, pointsRivalCardsHands));
				endRoundObj.addScoreItem(new EndRoundScoreItem(getString(R.string.dead), pointsPlayerPot, pointsRivalPot));
				
				// Call the service
				EventSender.getInstance(getApplicationContext()).sendPostScoreEvent(pointsPlayerRound);

				// Points are set after the score items. The match result is read from the object
				// only after both totals are in place.
				endRoundObj.setPlayerPoints(pointsPlayerRound);
				endRoundObj.setRivalPoints(pointsRivalRound);
				
				// A null result sends no win, loss or tie event and plays no sound. The end-match
				// tracking event below is still sent.
				if(endRoundObj.getMatchResult() != null) {
					if (MatchResult.VICTORY.equals(endRoundObj.getMatchResult())) {
						GameSoundsManager.INSTANCE.playVictory();
						EventSender.getInstance(getApplicationContext()).sendWinMatchEventEvent(getCurrentGameMode(), getCurrentMatchType(), pointsPlayerRound, pointsRivalRound);
					}
					else if (MatchResult.DEFEAT.equals(endRoundObj.getMatchResult())) {
						GameSoundsManager.INSTANCE.playDefeat();
						EventSender.getInstance(getApplicationContext()).sendLossMatchEventEvent(getCurrentGameMode(), getCurrentMatchType(), pointsPlayerRound, pointsRivalRound);
					}
					else {
						// TIE
						EventSender.getInstance(getApplicationContext()).sendTieMatchEventEvent(getCurrentGameMode(), getCurrentMatchType(), pointsPlayerRound, pointsRivalRound);
					}
				}

				// Register track to match end.
				sendEndMatchEvent();

				// The server callback is cleared before finish() so that no command reaches this
				// activity after it is gone.
				ServerManager.INSTANCE.clearCommandCallBack();
				BuracoActivity.this.finish();
				// This flag is set before the result activity starts so the menu treats the next
				// screen as a newly requested window.
				BaseMenuActivity.isRequestedNewWindow = true;

				if( isFriendMatch ) {
					Intent friendsEndRoundIntent = new Intent(BuracoActivity.this, FriendsEndGameRewardActivity.class);
					friendsEndRoundIntent.putExtra(EndRoundObject.class.getSimpleName(), endRoundObj.toString());
					friendsEndRoundIntent.putExtra("friend_match", true);
					// The original game intent is passed along, which lets the result screen start
					// another match with the same settings.
					friendsEndRoundIntent.putExtra("game_intent", getIntent());
					startActivity(friendsEndRoundIntent);
				} else {
					// Inicia a Activity responsável por apresentar o Scoreboard da partida e a Recompensa do Jogador.
					Intent intent = new Intent(BuracoActivity.this, EndGameRewardActivity.class);
					intent.putExtra(EndRoundObject.class.getSimpleName(), endRoundObj.toString());
					intent.putExtra("friend_match", false);
					intent.putExtra("game_intent", getIntent());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Send endMatch event to track services.
	 */
	private void sendEndMatchEvent() {
		// Register track to match end.
		AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_event_end_match, getAdjustParams());
	}

	
	private void checkAchievements() {
		// This returns early once the activity is finishing. In the end flow finish() is called
		// only after this runs, so the guard applies to other callers.
		if (isFinishing()) {
			Logger.log("BuracoActivity", "Prevent checkAchievments(). Cause: isFinishing() == true");
			return;
		}
		
		AchievementsManager achievementsManager = new AchievementsManager(getApplicationContext());
		
		achievementsManager.unlockPotOfGold(false, playerGotPot, turn, 0);
		if( rivalMelds != null && rivalMelds.melds != null ) {
			achievementsManager.unlockTheFlash(false, rivalMelds.melds.size());
		}
		
		// A tie counts as no victory for achievements, because only a strictly higher player total
		// sets isVictory.
		boolean isVictory = (pointsPlayerRound > pointsRivalRound) ? true : false; 
		achievementsManager.unlockFirstVictory(false, isVictory);
		
		achievementsManager.unlockFriendlyVictorySTBL(false, isFriendMatch, isVictory, BuracoGameManager.buracoType);
		achievementsManager.unlockFriendlyVictoryAberto(false, isFriendMatch, isVictory, BuracoGameManager.buracoType);
		achievementsManager.unlockFriendlyVictoryFechado(false, isFriendMatch, isVictory, BuracoGameManager.buracoType);
		

		List<Meld> playerMeldList = new ArrayList<Meld>();
		// The meld sprites are unwrapped into their Meld models for the meld-based achievements.
		// Unlike rivalMelds, playerMelds and its list are not null-checked here.
		for(MeldSprite meldSprite : playerMelds.melds) {
			playerMeldList.add( meldSprite.meld );
		}
		
		achievementsManager.unlockMrClean(false, isVictory, playerMeldList);
		achievementsManager.unlockBuildingEmpires(false, isVictory, playerMeldList);
		achievementsManager.unlockMightyReign(false, isVictory, playerMeldList);

		achievementsManager.unlockTheWinner(false, isFriendMatch, isVictory, pointsPlayerRound);
		achievementsManager.unlockTheScorer(false, isFriendMatch, isVictory, pointsPlayerRound);
		achievementsManager.unlockScoreMaster(false, isFriendMatch, isVictory, pointsPlayerRound);
		achievementsManager.unlockKingOfTheMatch(false, isFriendMatch, isVictory, pointsPlayerRound);
	}

	private void submitLeaderboard() {
		int boardId = -1;
		// The player count comes from the stored preference, not from prefNumPlayers. Any value
		// other than 2 selects the 4-player board.
		int numPlayers = Integer.parseInt(PreferenceRules.getNumPlayers(this));
		final int buracoType = BuracoGameManager.buracoType;
		switch (buracoType) {
		case 2:
			if (numPlayers == 2) {
				boardId = R.string.leaderboard_buraco_fechado__2p;
			} else {
				boardId = R.string.leaderboard_buraco_fechado__4p;
			}
			break;

		case 3:
			if (numPlayers == 2) {
				boardId = R.string.leaderboard_buraco_fechado_stbl__2p;
			} else {
				boardId = R.string.leaderboard_buraco_fechado_stbl__4p;
			}
			break;

		case 1:
			if (numPlayers == 2) {
				boardId = R.string.leaderboard_buraco_aberto__2p;
			} else {
				boardId = R.string.leaderboard_buraco_aberto__4p;
			}
			break;
		}
		
		// A buraco type outside 1 to 3 leaves boardId at -1, so the score is logged and not
		// submitted.
		if (boardId != -1) {
			GooglePlayGames.instance().submitScore(boardId, pointsPlayerRound);
		} else {
			Logger.log(this.getClass(), "endRound: invalid boardId, configs - numPlayers: " + numPlayers + ", type: " + buracoType);
		}
	}

    //endregion

    private GamePlayerProfile createSPBot(int pos) {
        GamePlayerProfile player = new GamePlayerProfile();
        savedGameState = (SavedGame) SaveGameManager.getSavedGame(getApplicationContext());
        // The saved game's AI level wins over the current preference so a resumed match keeps its
        // bot strength; otherwise "easy" maps to 1, "normal" to 2 and any other value to 3.
        int difficult = savedGameState != null ? savedGameState.aiType : PreferenceRules
                .getDifficult(getApplicationContext()).equals("easy") ? 1 : PreferenceRules
                .getDifficult(getApplicationContext()).equals("normal") ? 2 : 3;

        // Any level outside 1 to 3, possible only from a saved game, leaves the bot without a
        // username.
        switch (difficult) {
            case 3:
                player.setUsername(getString(R.string.hard_bot));
                break;
            case 2:
                player.setUsername(getString(R.string.medium_bot));
                break;
            case 1:
                player.setUsername(getString(R.string.easy_bot));
                break;
            default:
                break;
        }
        // Bot ids are the seat position as text, for example seat 2 gives id "2".
        player.setId("" + pos);
        player.setBot(true);
        return player;
    }

    private GamePlayerProfile createHumanPlayerProfile() {
        GamePlayerProfile player = new GamePlayerProfile();
        player.setBot(false);
        player.setAvatar(PlayerProfile.instance().getAvatar());
        // In game mode 1 the human always takes id "0" and a fixed local name, so it cannot clash
        // with bot ids built from seat positions; other modes use the online profile.
        if (BuracoGameManager.gameMode == 1) {
            player.setId("0");
            player.setUsername(getString(R.string.name_player_1));
        } else {
            player.setId(PlayerProfile.instance().getId());
            player.setUsername(PlayerProfile.instance().getUsername());
        }
        return player;
    }

    private String createAnalyticsViewName() {
        // The result follows the pattern "/Game" + mode + "_" + players + "P", for example
        // "/GameMP_4P" in mode 2 with four players, or "/GameSP_2P" in any other mode with two.
        StringBuilder sb = new StringBuilder("/Game");
        if (BuracoGameManager.gameMode == 2) {
            sb.append("MP");
        } else {
            sb.append("SP");
        }
        sb.append("_" + PreferenceRules.getNumPlayers(getApplicationContext()) + "P");

        return sb.toString();
    }

    //region Notifications
    @Override
    public void onCommandReceived(final BaseEvent event) {
        // Every command is expected to carry an SFSObject under "params" with a "cmdData" string;
        // a missing "params" or "cmd" makes the cast or the equals calls below throw.
        String data = ((SFSObject) event.getArguments().get("params")).getUtfString("cmdData");
        Logger.log(BuracoActivity.class, "commandReceived: %s", (String) event.getArguments().get("cmd"));

        if (((String) event.getArguments().get("cmd")).equals("connectPlayer")) {
            cmdConnectPlayer(data);
        } else if (((String) event.getArguments().get("cmd")).equals("disconnectPlayer")) {
            cmdDisconnectPlayer(data);
        } else if (((String) event.getArguments().get("cmd")).equals("playersMessage")) {
            cmdPlayersMessage(data);
        } else if (((String) event.getArguments().get("cmd")).equals("player")) {
            cmdPlayerInfo(data);
        } else if (((String) event.getArguments().get("cmd")).equals("profile")) {
            cmdPlayerProfile(data);
        } else if (((String) event.getArguments().get("cmd")).equals("quitPlayer")) {
            cmdQuitPlayer(data);
        } else if (((String) event.getArguments().get("cmd")).equals("connectLobby")) {
            cmdConnectLobby(data);
        } else if (((String) event.getArguments().get("cmd")).equals("invalidMeld")) {
            // The waiting screen is hidden first so the player can act again after the server
            // refuses the move.
            hideWaitingServerScreen();

            // A rejected meld restores the full color of the discard pile card that was tinted
            // when the player picked it, then forgets it so a later rejection does not touch a
            // stale card.
            if (discardPileTop != null) {
                Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
                    Logger.log(BuracoActivity.class, "### [1] onCommandReceived : cardSprite NULL");
                }
                discardPileTop = null;
            } else {
                Logger.log(BuracoActivity.class, "### [2] onCommandReceived : discardPileTop NULL");
            }

            showToast(getString(R.string.hint_invalid_cards));
        } else if (((String) event.getArguments().get("cmd")).equals("needCleanCanastaToMeld")) {
            hideWaitingServerScreen();

            // Same restore of the tinted discard pile card as for an invalid meld, here when a
            // clean canasta is required.
            if (discardPileTop != null) {
                Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
                    Logger.log(BuracoActivity.class, "### [1] onCommandReceived : cardSprite NULL");
                }
                discardPileTop = null;
            } else {
                Logger.log(BuracoActivity.class, "### [2] onCommandReceived : discardPileTop NULL");
            }
            showToast(getString(R.string.need_clean_meld_to_beat));
        } else if (((String) event.getArguments().get("cmd"))
                .equals("needCanastaToMeld")) {
            hideWaitingServerScreen();

            // Same restore of the tinted discard pile card, here when any canasta is required.
            if (discardPileTop != null) {
                Sprite cardSprite = CardSpriteManager.get(discardPileTop);
                if (cardSprite != null) {
                    cardSprite.setColor(1, 1, 1);
                } else {
                    Logger.log(BuracoActivity.class, "### [3] onCommandReceived : cardSprite NULL");
                }
                discardPileTop = null;
            } else {
                Logger.log(BuracoActivity.class, "### [3] onCommandReceived : discardPileTop NULL");
            }
            showToast(getString(R.string.need_dirty_meld_to_beat));
        } else if (((String) event.getArguments().get("cmd")).equals("lastCardLeftIsSingleCardBoughtFromDiscardPile")) {
            // No card tint is reset here, only the waiting screen and the hint.
            hideWaitingServerScreen();
            showToast(getString(R.string.cannot_discard_bought_last_card));
        }
    }

    @Override
    public void onCommandReceivedOnQueue(BaseEvent event) {
        // Queued commands are drained only once the game has started and no other command is being
        // applied, so two commands never change the game state at the same time.
        if (hasGameStarted && !mpIsProcessing)
            mpProcessServerCommandOnQueue();
    }

    @Override
    public void onConnectionLost(BaseEvent event) {
        Logger.log("onConnectionLost()", "onConnectionLost()");

        // The warning and reconnect run only while the disconnection alert is enabled; otherwise a
        // lost connection is only logged.
        if (mustShowDisconnectionAlert) {
            GameSoundsManager.INSTANCE.playWarning();

            startAutoReconnect();
        }
    }

    //endregion

    //region Auto-Reconnect
    private void startAutoReconnect() {
        Logger.log("startAutoReconnect()", "startAutoReconnect()");

        // A closing activity must not open dialogs, since showing one on a finishing activity can
        // fail.
        if (isFinishing()) {
            return;
        }

        // When the activity is paused or a delayed player disconnect is still queued, no reconnect
        // is tried; the player gets the recoverable try-again dialog instead.
        if (!isResumed || ServerManager.INSTANCE.isDisconnectPlayerWithDelayInQueue()) {
            if (!isFinishing()) {
                showTryAgainDialog(true);
            }
            return;
        }

        // Dialogs and the reconnect listener are set up on the UI thread because this may be
        // called from a network callback thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                final GameReconnect gameReconnect = new GameReconnect(getApplicationContext());

                if (!isFinishing()) {
                    final Dialog reconnectDialog = DialogMaker.showReconnectDialog(BuracoActivity.this,
                            new DialogMaker.DialogMakerListener() {
                                public void onShow() {
                                    if (isFriendMatch) {
                                        EventSender.getInstance(getApplicationContext()).sendOnViewFriendMatchGameplayReconnect();
                                    }
                                }

                                public void onDismiss() {
                                }

                                // Cancelling the reconnect dialog stops the reconnect attempt.
                                public void onCancel() {
                                    gameReconnect.stopReconnect();
                                }

                                public void onClickAction() {
                                }

                            });
                    gameReconnect.setListener(new GameReconnectListener() {
                        public void onReconnectMatch() {
                            Logger.log("startAutoReconnect()", "onReconnectMatch()");

                            // On a successful reconnect this activity is closed and started again
                            // with the same intent, so the match is rebuilt from scratch rather
                            // than patched in place.
                            finish();

                            // Load this activity again with the same intent
                            Intent intent = getIntent();
                            startActivity(intent);
                        }

                        private void dismissReconnectDialog() {
                            Logger.log("startAutoReconnect()", "dismissReconnectDialog()");
                            reconnectDialog.dismiss();
                        }

                        public void onConnectionFailed() {
                            Logger.log("startAutoReconnect()", "onConnectionFailed()");

                            // The reconnect dialog is closed before the try-again dialog so the
                            // two are never shown together.
                            dismissReconnectDialog();
                            showTryAgainDialog(true);
                        }

                        public void onMatchAlreadyFinished() {
                            Logger.log("startAutoReconnect()", "onMatchAlreadyFinished()");

                            dismissReconnectDialog();
                            // A finished match cannot be rejoined, so the dialog is opened as not
                            // recoverable.
                            showTryAgainDialog(false);
                        }
                    });

                    gameReconnect.startReconnect(getApplicationContext());
                }
            }
        });
    }

    /**
     * recoverable selects the try-again dialog variant and which analytics events are sent;
     * tapping its action button starts the whole reconnect flow again.
     */
    private void showTryAgainDialog(final boolean recoverable) {
        Logger.log("startAutoReconnect()", "showTryAgainDialog: recoverable %s", recoverable);

        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (!isFinishing()) {
                    DialogMaker.showReconnectTryAgainDialog(BuracoActivity.this, recoverable,
                            new DialogMaker.DialogMakerListener() {
                                public void onShow() {
                                    if (isFriendMatch) {
                                        if (recoverable) {
                                            EventSender.getInstance(getApplicationContext()).sendOnViewFriendMatchGameplayReconnectAgain();
                                        } else {
                                            EventSender.getInstance(getApplicationContext()).sendOnViewFriendMatchGameplayReconnectUnavailable();
                                        }
                                    }
                                }

                                public void onCancel() {
                                    if (isFriendMatch) {
                                        if (recoverable) {
                                            EventSender.getInstance(getApplicationContext()).sendOnClickHomeFriendMatchGameplayReconnectAgain();
                                        } else {
                                            EventSender.getInstance(getApplicationContext()).sendOnClickHomeFriendMatchGameplayReconnectUnavailable();
                                        }
                                    }
                                    Logger.log("startAutoReconnect()", "shoTryAgainDialog() -> onCancel()");

                                    // Leaving to the main menu marks the player available and ends
                                    // the ongoing match before opening the menu, so the match is
                                    // not resumed later.
                                    BaseMenuActivity.isRequestedNewWindow = true;

                                    setUserStatus(UserStatus.AVAILABLE);

                                    // End the ongoing match
                                    OnGoingMatchHandler.getInstance().endMatch(getApplicationContext());

                                    Intent mainMenuIntent = new Intent(getApplicationContext(), MainScreenActivity.class);
                                    // Clear the activities on top of the main screen
                                    mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainMenuIntent);
                                    overridePendingTransition(0, 0);
                                }

                                public void onClickAction() {
                                    if (isFriendMatch) {
                                        EventSender.getInstance(getApplicationContext()).sendOnClickFriendMatchGameplayReconnectAgain();
                                    }
                                    Logger.log("startAutoReconnect()", "shoTryAgainDialog() -> onClickAction()");
                                    startAutoReconnect();
                                }

                                public void onDismiss() {
                                }
                            });
                }
            }
        });
    }

    //endregion

    //region Ads
    private void showBannerIfPossible() {
        Logger.log(getClass(), "FEATURE_STANDARD_BANNER_HIDE_SHOW - showBannerIfPossible();");
    }

    //endregion

    private void closeAllPopups() {
        if (optionsMenu != null && optionsMenu.isShown()) {
            optionsMenu.hide(false);
        } else if (optionsMenu == null) {
            Logger.log(BuracoActivity.class, "### closeAllPopups : optionsMenu NULL");
        }
        if (mpChatView != null && mpChatView.isShown()) {
            mpChatView.hide();
        } else if (mpChatView == null) {
            Logger.log(BuracoActivity.class, "### closeAllPopups : mpChatView NULL");
        }
    }

    private void initEventsBroker() {
        try {
            CachedUserCredentials cachedUserCredentials = new CachedUserCredentials(getApplicationContext());
            String webAuthToken = cachedUserCredentials.getWebAuthToken();

            // The events broker is created only when a web auth token is cached; without one it
            // stays null and no invitations are received.
            if (!TextUtils.isEmpty(webAuthToken)) {
                eventsBroker = EventsBrokerV2.with(getContextLoader())
                        .setChallengeBundle(new ChallengeBundle() {
                            @Override
                            public String getExtraInfo() {
                                return getString(R.string.dialog_challenge_extra_info);
                            }
                        })
                        .addInviteTicketMatchDialogListener(getInviteTicketMatchDialogListener())
                        .addInviteTicketMatchDialogInputListener(getInviteTicketMatchDialogInputListener())
                        .init(webAuthToken);
            }
        } catch (FacebookTokenRequiredException e) {
            e.printStackTrace();
        } catch (UserAuthTokenRequiredException e) {
            e.printStackTrace();
        }
    }

    private ContextLoader getContextLoader() {
        return new ContextLoader() {
            public String getActivityName() {
                // The activity name is its toString value, which identifies this instance rather
                // than the class.
                return BuracoActivity.this.getActivityName();
            }

            @Override
            public Context loadContext() {
                return getApplicationContext();
            }

            @Override
            public ViewGroup loadRootView() {
                // Dialogs from the broker attach to the root of this window's decor view.
                return (ViewGroup) getWindow().getDecorView()
                        .getRootView();
            }
        };
    }

    public String getActivityName() {
        return this.toString();
    }

    private EventsBrokerV2.InviteTicketMatchDialogListener getInviteTicketMatchDialogListener() {
        return new EventsBrokerV2.InviteTicketMatchDialogListener() {

            @Override
            public void onShowInvitation() {
                // The game engine is stopped while an invitation or warning dialog is open and
                // restarted by onHideDialog when it closes.
                onShowDialog();
                Log.d(getLocalClassName(), "InviteTicketMatchDialogListener.onShowInvitation()");
            }

            @Override
            public void onInternetUnavailable() {
                onShowDialog();
                Log.d(getLocalClassName(), "InviteTicketMatchDialogListener.onInternetUnavailable()");

                HashMap<Object, Object> dialogMaker = new HashMap<Object, Object>();
                dialogMaker.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
                dialogMaker.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_no_internet_connection);
                dialogMaker.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
                // Dismissing the no-internet dialog restarts the engine that onShowDialog stopped.
                dialogMaker.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onHideDialog();
                    }
                });

                if (!isFinishing()) {
                    DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, dialogMaker);
                }
            }

            @Override
            public String getGameTypeLabel(String gameTypeName) {
                return BuracoType.getName(getApplicationContext(), BuracoType.getFromString(gameTypeName));
            }
        };
    }

    private EventsBrokerV2.InviteTicketMatchDialogInputListener getInviteTicketMatchDialogInputListener() {
        return new EventsBrokerV2.InviteTicketMatchDialogInputListener() {
            @Override
            public void onAccept(String roomName) {
                onHideDialog();
                // Accepting an invitation finishes this game first, then opens the ticket lobby
                // for the given room with the preloaded match config.
                BuracoActivity.this.finish();

                MatchConfig matchConfig = MatchConfigLoader.getPreLoadedMatchConfig(getApplicationContext());
                TicketLobbyActivity.start(getApplicationContext(), matchConfig, roomName);
                Log.d(getLocalClassName(), "InviteTicketMatchDialogInputListener.onAccept()");
            }

            @Override
            public void onDecline() {
                onHideDialog();
                Log.d(getLocalClassName(), "InviteTicketMatchDialogInputListener.onDecline()");
            }
        };
    }

    private void onShowDialog() {
        mEngine.stop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void onHideDialog() {
        mEngine.start();
        showBannerIfPossible();
    }

    // region [Achievements]
    private void checkMeldAchievements(int numCardsMeld, boolean hasCardJoker) {
        // The one-and-a-half-man achievement depends on the results of the sovereign and
        // ace-to-king checks, so those two must run first.
        AchievementsManager mgr = new AchievementsManager(this.getApplicationContext());
        hasSovereignAchivementUnlocked = mgr.unlockSovereign(true, numCardsMeld, hasCardJoker);
        hasAceToKingAchievementUnlocked = mgr.unlockAceToKing(true, numCardsMeld, hasCardJoker);
        mgr.unlockOneAndAHalfMan(true, hasSovereignAchivementUnlocked, hasAceToKingAchievementUnlocked);
    }

    // endregion

    private float invertRotation(final float actualRot) {
        // Turns an angle by half a circle while staying in roughly -180 to 180, for example 90
        // becomes -90 and -30 becomes 150; 0 becomes -180.
        return actualRot >= 0 ? actualRot - 180f : actualRot + 180f;
    }

    public void cmdStartGame(final String jsonCmd) {
    }
}
