/*
 * Shows the multiplayer game-type selection screen, fetches per-variant server details over REST,
 * and hands the player off to a lobby or a match once the socket server answers. After login,
 * setupGameInfo registers this activity as the server callback, resets the arrival flags and calls
 * requestGameInfo. That response fills PlayerProfile's games-info map, and updateGamesInfo uses it
 * to show online counts and to enable or disable the three variant buttons. A click runs one of
 * three prepared runnables, which start a 10-second timeout and connect to the chosen variant's
 * server. Server commands then arrive in onCommandReceived, and the lobby or match opens only when
 * the player command and a lobby or match command have both arrived, in either order. The
 * inherited static isRequestedNewWindow flag keeps two actions from starting at once.
 */
package com.galrelio.multiplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.smartfoxsocial.model.commands.ConnectMatch;
import com.lormeren.social.model.UserStatus;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.GamesInfoRequest;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.response.GamesInfoResponseData;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.update.AppUpdateManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Registers itself with ServerManager as the connection callback in setupGameInfo, and again after
 * a lobby is refused for lack of coins, so connect, login and command events for the chosen
 * variant are routed here.
 */
public class GameSelectionActivity extends BaseMenuActivity implements IServerConnectionCallBack {
    /**
     * Intent extra key. When the launching intent carries it as true, updateGamesInfo skips
     * resuming an interrupted game.
     */
    public static final String HAD_QUIT = "hadQuit";
    private static final String EXTRA_PLAY_WITH_FRIEND = "pextraPlayWithFriends";
    /**
     * Labels returned by getConnectionType. The only label that changes behaviour here is the
     * no-connection one, which makes onCreate close the loading dialog.
     */
    private static final String CONNECTION_TYPE_WIFI = "WifiConnection";
    private static final String CONNECTION_TYPE_WWAN = "3gOrEdgeConnection";
    private static final String CONNECTION_TYPE_NO_CONNECTION = "NoConnection";
    /**
     * One shared Gson instance parses both the REST games-info body and every JSON payload carried
     * in server commands.
     */
    private static final Gson gson = new GsonBuilder().create();
    public Typeface font;
    private View textViewGameTypeSelection;
    private View buttonOpenBuraco;
    private View buttonClosedBuraco;
    private View buttonClosedBuracoStbl;
    private TextView textViewOpenBuracoNumberOfPlayers;
    private TextView textViewClosedBuracoNumberOfPlayers;
    private TextView textViewClosedBuracoStblNumberOfPlayers;
    private String connectionType;
    /**
     * True from a variant click or a reconnect until the player reaches the lobby or match or a
     * failure arrives. The failure and lost-connection callbacks show an error dialog only while
     * this is true.
     */
    private boolean isTryingToConnect;
    /**
     * The variant picked by the last click. reconnect and the connectServer command use it to find
     * the entry in the games-info map.
     */
    private BuracoType currentType;
    private ConnectivityManager connectivityManager;
    /**
     * The next three flags are reset by setupGameInfo. A lobby opens once the player and
     * connectLobby flags are both set, and a match opens once the player and connectMatch flags
     * are both set.
     */
    private boolean isPlayerReceived;
    private boolean isConnectLobbyReceived;
    private boolean isConnectMatchReceived;
    /**
     * Auto-login is tried only on the first onStart of this instance. Later starts without a login
     * show the need-to-be-logged dialog instead.
     */
    private boolean shouldTryAutoLogin = true;
    /**
     * Set by onLogin and cleared at each new connect attempt. onLoginError shows its dialog only
     * while this is still false.
     */
    private boolean isLoginSuccessful;
    /**
     * Stops overlapping games-info requests. It is set in setupGameInfo and cleared only at the
     * end of the REST response handler.
     */
    private boolean isRequestingGameInfo;
    private Runnable openBuracoRunnable;
    private Runnable closedBuracoRunnable;
    private Runnable closedBuracoStblRunnable;
    /**
     * Remembers the runnable of the last accepted click so the no-coins dialog can offer to run
     * the same connect attempt again.
     */
    private Runnable currentClickedRunnable = null;
    private Timer timeoutTimer;
    /**
     * Holds the last connectMatch payload so that a player command arriving after it can still
     * start the match.
     */
    private ConnectMatch pendingConnectMatch;

    /**
     * Passes the calling activity's class as the LAST_ACTIVITY extra and sets a zero transition
     * before starting this screen.
     */
    public static void start(Activity activity, Class lastActivity) {
        Intent intent = new Intent(activity, GameSelectionActivity.class);
        intent.putExtra("LAST_ACTIVITY", lastActivity);
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before the base onCreate runs, because this screen does its own login check in
        // onStart.
        super.verifyForLogin = false;
        super.onCreate(savedInstanceState, R.layout.activity_new_game);

        // Called only for its side effects. The result is discarded, which is the warning the
        // method's SuppressWarnings annotation covers.
        StoresConfigs.instance().isToUseSmartAds();

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");

        textViewGameTypeSelection = findViewById(R.id.textViewNumberOfPlayersSelection);
        textViewOpenBuracoNumberOfPlayers = (TextView) findViewById(R.id.textViewOpenBuracoPlayersOnline);
        textViewClosedBuracoNumberOfPlayers = (TextView) findViewById(R.id.textViewClosedBuracoPlayersOnline);
        textViewClosedBuracoStblNumberOfPlayers = (TextView) findViewById(R.id.textViewClosedBuracoStblPlayersOnline);

        // Online counts start blank until updateGamesInfo writes either a count or the unavailable
        // text.
        textViewOpenBuracoNumberOfPlayers.setText("");
        textViewClosedBuracoNumberOfPlayers.setText("");
        textViewClosedBuracoStblNumberOfPlayers.setText("");

        // Must run before the runnable below and before hideViewsForAnimation, since both use the
        // button fields that this call assigns.
        setupButtons();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Show loading screen
                if (PlayerProfile.instance().getGamesInfo() == null) {
                    DialogMaker.showSimpleLoading(GameSelectionActivity.this, false, new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    buttonOpenBuraco.setEnabled(false);
                    buttonClosedBuraco.setEnabled(false);
                    buttonClosedBuracoStbl.setEnabled(false);
                } else {
                    DialogMaker.closeProgressDialog();
                    updateGamesInfo();
                }
            }
        });

        connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectionType = getConnectionType();
        } else {
            connectionType = CONNECTION_TYPE_NO_CONNECTION;
        }

        // With no active network there will be no useful response, so the loading dialog is closed
        // rather than left on screen.
        if (connectionType.equals(CONNECTION_TYPE_NO_CONNECTION)) {
            DialogMaker.closeProgressDialog();
        }

        // Hides the buttons and labels so the entry animation started in onResume can reveal them.
        viewAnimator.hideViewsForAnimation(buttonOpenBuraco, buttonClosedBuraco, buttonClosedBuracoStbl, textViewGameTypeSelection, textViewOpenBuracoNumberOfPlayers, textViewClosedBuracoNumberOfPlayers, textViewClosedBuracoStblNumberOfPlayers);

        // The click runnables are built here, before any click or any interrupted-game resume can
        // use them.
        setupButtonsRunnables();
    }

    @Override
    public void onDestroy() {
        // Closes dialogs, stops the timeout, clears this screen's server callbacks before
        // disconnecting, and cancels any games-info request still in flight.
        super.onDestroy();
        DialogMaker.close();
        this.cancelTimeoutTimer();
        connectivityManager = null;
        ServerManager.INSTANCE.clearCallBacks();
        ServerManager.INSTANCE.disconnect();
        GamesInfoRequest.cancelPending();
    }

    @Override
    protected void setupOptionsButton() {
        super.setupOptionsButton();
        // This screen shows the options and achievements buttons that the base setup provides.
        buttonOptions.setVisibility(View.VISIBLE);
        buttonAchievements.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only without a login. The four runnables passed to verifyLogin are success, which
        // fetches games info, then the need-to-be-logged dialog in both the second and third
        // slots, and finally a store-connection error. Each dialog returns to the main menu when
        // dismissed.
        if (!PlayerProfile.instance().isLogged()) {
            final Runnable needToBeLoggedRunnable = new Runnable() {
                @Override
                public void run() {
                    DialogMaker.closeProgressDialog();
                    HashMap<Object, Object> complexInfoData = new HashMap<>();
                    complexInfoData.put(DialogMaker.Values.TEXT_INFO, R.string.need_to_be_logged);
                    complexInfoData.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                    complexInfoData.put(DialogMaker.Values.ON_DISMISS_LISTENER, new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            goBackToMainMenu();
                        }
                    });

                    DialogMaker.showComplexInfoDialogWithIcon(GameSelectionActivity.this, complexInfoData);
                }
            };

            if (shouldTryAutoLogin) {
                shouldTryAutoLogin = false;
                verifyLogin(
                        new Runnable() {
                            @Override
                            public void run() {
                                setupGameInfo();
                            }
                        },
                        needToBeLoggedRunnable,
                        needToBeLoggedRunnable,
                        new Runnable() {
                            @Override
                            public void run() {
                                HashMap<Object, Object> complexInfoData = new HashMap<>();
                                complexInfoData.put(DialogMaker.Values.TEXT_INFO, R.string.store_connection_error);
                                complexInfoData.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
                                complexInfoData.put(DialogMaker.Values.ON_DISMISS_LISTENER, new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        goBackToMainMenu();
                                    }
                                });

                                DialogMaker.showComplexInfoDialogWithIcon(GameSelectionActivity.this, complexInfoData);
                            }
                        });
            } else if (!LoginManager.instance().isLoginRunning()) {
                needToBeLoggedRunnable.run();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here and set in onPause, so the inherited flag is true only between a pause and
        // the next stop.
        hasPlayedOnPauseEvent = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());

        // Runs the entry animation on every resume, revealing the views that onCreate hid.
        viewAnimator.startAnimationGameSelection(true, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco, buttonClosedBuracoStbl, null);

        closeRequestedWindow();

        // Games info is refreshed on every resume when logged in. The isRequestingGameInfo guard
        // in setupGameInfo drops a resume that happens while a request is running.
        if (PlayerProfile.instance().isLogged()) {
            setupGameInfo();
        }

        // Only Play Store builds with an out-of-date multiplayer version get the update check.
        // Both the button click and the dialog dismiss leave the screen only when that update is
        // obligatory.
        if (StoresConfigs.instance().isPlaystoreBuild()
                && !AppUpdateManager.INSTANCE.isLatestMPVersion(
                getApplicationContext())) {


            checkObligatoryUpdate(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUpdateManager.INSTANCE
                                    .isMPUpdateObligatory()) {
                                goBackToMainMenu();
                            }
                        }
                    }, new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (AppUpdateManager.INSTANCE
                                    .isMPUpdateObligatory()) {
                                goBackToMainMenu();
                            }
                        }
                    });
        }
    }

    private void setupGameInfo() {
        // Registers the callback and resets every arrival flag before requesting, so flags from an
        // earlier session cannot open a lobby or match early.
        if (!isRequestingGameInfo) {
            isRequestingGameInfo = true;
            ServerManager.INSTANCE.setConnectionCallBack(this);
            isPlayerReceived = false;
            isConnectLobbyReceived = false;
            isConnectMatchReceived = false;
            isTryingToConnect = false;

            requestGameInfo();
        }
    }

    private boolean canConnectServer() {
        // Connecting needs a games-info map that is present and not empty. A null map or a map
        // with zero entries makes every click show the no-internet dialog instead.
        return PlayerProfile.instance().getGamesInfo() != null && PlayerProfile.instance().getGamesInfo().size() > 0;
    }

    private void setupButtonsRunnables() {
        // The three runnables differ only in variant, log text, analytics label and the numeric
        // code stored in BuracoGameManager.buracoType. Each one checks the games info, records the
        // variant, shows loading, starts the timeout and connects.
        openBuracoRunnable = new Runnable() {
            @Override
            public void run() {

                // Without games info the dialog's action marks a new window as requested and
                // finishes the screen, unless it is already finishing.
                if (!canConnectServer()) {
                    showHasNoInternetDialog(true, new Runnable() {
                        @Override
                        public void run() {
                            BaseMenuActivity.isRequestedNewWindow = true;
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });

                    return;
                }

                Logger.log(this.getClass(), "onClickOpenBuracoButton();");

                AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.aberto");
                // Stored before connecting, because reconnect and the connectServer handler look
                // up this variant's server entry later.
                currentType = BuracoType.BURACO;
                GameSoundsManager.INSTANCE.playAction();

                //TRACKING
                LobbyActivity.buracoType = currentType;
                LobbyActivity.buracoTypeName = BuracoType.getName(getApplicationContext(), currentType);

                //SHOW LOADING DIALOG
                DialogMaker.showSimpleLoading(GameSelectionActivity.this, false, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                //SET TIMEOUT TIMER
                startTimeoutTimer();

                isTryingToConnect = true;
                // Reset for this attempt, so a login success from an earlier connection cannot
                // hide a new login error.
                isLoginSuccessful = false;
                // Stores 1, the code this button passes to the game manager.
                BuracoGameManager.buracoType = 1;
                connectToServerManager(BuracoType.BURACO);
            }

        };

        closedBuracoRunnable = new Runnable() {
            @Override
            public void run() {

                if (!canConnectServer()) {
                    showHasNoInternetDialog(true, new Runnable() {
                        @Override
                        public void run() {
                            BaseMenuActivity.isRequestedNewWindow = true;
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });

                    return;
                }
                Logger.log(this.getClass(), "onClickClosedBuracoButton();");
                AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.fechado");
                currentType = BuracoType.BURACO_FECHADO;
                GameSoundsManager.INSTANCE.playAction();

                //TRACKING
                LobbyActivity.buracoType = currentType;
                LobbyActivity.buracoTypeName = BuracoType.getName(getApplicationContext(), currentType);

                //SHOW LOADING DIALOG
                DialogMaker.showSimpleLoading(GameSelectionActivity.this, false, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                //SET TIMEOUT TIMER
                startTimeoutTimer();

                isTryingToConnect = true;
                isLoginSuccessful = false;
                // Stores 2, the code this button passes to the game manager.
                BuracoGameManager.buracoType = 2;
                connectToServerManager(BuracoType.BURACO_FECHADO);
            }

        };

        closedBuracoStblRunnable = new Runnable() {
            @Override
            public void run() {

                if (!canConnectServer()) {
                    showHasNoInternetDialog(true, new Runnable() {
                        @Override
                        public void run() {
                            BaseMenuActivity.isRequestedNewWindow = true;
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });

                    return;
                }

                Logger.log(this.getClass(), "onClickClosedBuracoStblButton();");
                AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.STBL");
                currentType = BuracoType.BURACO_FECHADO_STBL;
                GameSoundsManager.INSTANCE.playAction();

                //TRACKING
                LobbyActivity.buracoType = currentType;
                LobbyActivity.buracoTypeName = BuracoType.getName(getApplicationContext(), currentType);

                //SHOW LOADING DIALOG
                DialogMaker.showSimpleLoading(GameSelectionActivity.this, false, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                //SET TIMEOUT TIMER
                startTimeoutTimer();

                isTryingToConnect = true;
                isLoginSuccessful = false;
                // Stores 3, the code this button passes to the game manager.
                BuracoGameManager.buracoType = 3;
                connectToServerManager(BuracoType.BURACO_FECHADO_STBL);
            }
        };
    }

    /**
     * Looks up the server entry for the variant using BuracoType.getString as the map key, the
     * same key updateGamesInfo matches against. Buttons for variants missing from the map are
     * disabled there, and each caller checks canConnectServer first.
     */
    private void connectToServerManager(BuracoType type) {
        ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.instance().getGamesInfo().get(BuracoType.getString(type)), PlayerProfile.instance().getPlatformUserId());
    }

    private void goBackToMainMenu() {
        // Does nothing without an animator. Otherwise the exit animation plays first, and its
        // completion runnable plays a sound, detaches and disconnects the server, finishes, and
        // clears the new-window flag.
        if (viewAnimator != null) {
            viewAnimator.startAnimationGameSelection(false, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco,
                    buttonClosedBuracoStbl, new Runnable() {
                        @Override
                        public void run() {
                            GameSoundsManager.INSTANCE.playAction();
                            ServerManager.INSTANCE.clearCallBacks();
                            ServerManager.INSTANCE.disconnect();
                            finish();
                            overridePendingTransition(0, 0);
                            BaseMenuActivity.isRequestedNewWindow = false;
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasPlayedOnPauseEvent = true;
    }

    /**
     * Sends the platform user id and auth token. The response handler always closes the progress
     * dialog first and always clears isRequestingGameInfo at the end, on success, failure or
     * exception alike.
     */
    private void requestGameInfo() {
        GamesInfoRequest.requestGamesInfos(PlayerProfile.instance().getPlatformUserId(), PlayerProfile.instance().getAuthToken(), new IRestResponse() {

            @Override
            public void onReceive(boolean isSuccess, String data) {
                DialogMaker.closeProgressDialog();

                try {
                    boolean hasFailed = false;
                    // Two failure cases lead to the same dialog: the request itself failing, or a
                    // parsed body whose own success flag is false.
                    if (!isSuccess) {
                        hasFailed = true;
                    } else {
                        // A malformed body throws, and a null body makes Gson return null so the
                        // next line throws. Both go to the catch block, which shows the same
                        // no-internet dialog.
                        GamesInfoResponseData responseData = gson.fromJson(data, GamesInfoResponseData.class);

                        if (responseData.isSuccess()) {
                            // Stores the server info in PlayerProfile before updateGamesInfo reads
                            // it back from there.
                            PlayerProfile.instance().loadGamesInfo(responseData.getServerInfo());
                            updateGamesInfo();
                        } else {
                            hasFailed = true;
                        }
                    }

                    if (hasFailed) {
                        showHasNoInternetDialog(true, new Runnable() {
                            @Override
                            public void run() {
                                BaseMenuActivity.isRequestedNewWindow = true;
                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showHasNoInternetDialog(true, new Runnable() {
                        @Override
                        public void run() {
                            BaseMenuActivity.isRequestedNewWindow = true;
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
                }

                isRequestingGameInfo = false;
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void updateGamesInfo() {
        // Posted to the UI thread because it can be called from the REST response handler. Each
        // map entry whose key matches one of the three variants sets that label to the count plus
        // the localized online word and enables its button at full opacity. Keys matching no
        // variant are ignored.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    Iterator<Map.Entry<String, GameInfoDetails>> iterator = PlayerProfile.instance().getGamesInfo()
                            .entrySet().iterator();
                    boolean hasBuraco = false;
                    boolean hasBuracoFechado = false;
                    boolean hasBuracoFechadoStbl = false;
                    while (iterator.hasNext()) {
                        Map.Entry<String, GameInfoDetails> entry = iterator.next();
                        String buracoType = entry.getKey();
                        GameInfoDetails details = entry.getValue();

                        // For example, a map holding only the open-variant key with 42 total
                        // players shows 42 plus the online word on that button, while the other
                        // two buttons fall through to the unavailable branches below.
                        if (buracoType.equals(BuracoType.getString(BuracoType.BURACO))) {
                            textViewOpenBuracoNumberOfPlayers.setText(String.format("%s %s", details.getTotalPlayers(),
                                    getResources().getString(R.string.online)));
                            buttonOpenBuraco.setEnabled(true);
                            buttonOpenBuraco.setAlpha(1.0f);
                            hasBuraco = true;
                        } else if (buracoType.equals(BuracoType.getString(BuracoType.BURACO_FECHADO))) {
                            textViewClosedBuracoNumberOfPlayers.setText(String.format("%s %s", details
                                    .getTotalPlayers(), getResources().getString(R.string.online)));
                            buttonClosedBuraco.setEnabled(true);
                            buttonClosedBuraco.setAlpha(1.0f);
                            hasBuracoFechado = true;
                        } else if (buracoType.equals(BuracoType.getString(BuracoType.BURACO_FECHADO_STBL))) {
                            textViewClosedBuracoStblNumberOfPlayers.setText(String.format("%s %s", details
                                    .getTotalPlayers(), getResources().getString(R.string.online)));
                            buttonClosedBuracoStbl.setEnabled(true);
                            buttonClosedBuracoStbl.setAlpha(1.0f);
                            hasBuracoFechadoStbl = true;
                        }
                    }

                    // A variant absent from the map shows the unavailable text, and its button is
                    // disabled and dimmed to 0.6 opacity.
                    if (!hasBuraco) {
                        textViewOpenBuracoNumberOfPlayers.setText(getResources().getString(
                                R.string.game_type_unavailable));
                        buttonOpenBuraco.setEnabled(false);
                        buttonOpenBuraco.setAlpha(0.6f);
                    } else {
                        buttonOpenBuraco.setEnabled(true);
                    }

                    if (!hasBuracoFechado) {
                        textViewClosedBuracoNumberOfPlayers.setText(getResources().getString(
                                R.string.game_type_unavailable));
                        buttonClosedBuraco.setEnabled(false);
                        buttonClosedBuraco.setAlpha(0.6f);
                    } else {
                        buttonClosedBuraco.setEnabled(true);
                    }

                    if (!hasBuracoFechadoStbl) {
                        textViewClosedBuracoStblNumberOfPlayers.setText(getResources().getString(
                                R.string.game_type_unavailable));
                        buttonClosedBuracoStbl.setEnabled(false);
                        buttonClosedBuracoStbl.setAlpha(0.6f);
                    } else {
                        buttonClosedBuracoStbl.setEnabled(true);
                    }


                    // Verifying if had quitted a previous match
                    Bundle bundle = getIntent().getExtras();
                    // A missing bundle, a missing key, or a false value all count as not having
                    // quit, so an interrupted game is resumed.
                    if (bundle == null || !bundle.containsKey(GameSelectionActivity.HAD_QUIT) ||
                            !bundle.getBoolean(GameSelectionActivity.HAD_QUIT)) {
                        // Connecting to a match directly
                        checkInterruptedGame();
                    }
                } catch (Exception e) {
                    // Any failure while updating is printed and ignored, leaving the buttons in
                    // whatever state they had reached.
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkInterruptedGame() {
        // The stored type is consumed, set to null, before resuming so the resume happens at most
        // once. Queued server commands are dropped first.
        BuracoType type = PlayerProfile.instance().getCurrentInterruptedGame();
        if (type != null) {
            PlayerProfile.instance().setCurrentInterruptedGame(null);
            ServerManager.INSTANCE.clearCommandQueue();

            if (type == BuracoType.BURACO) {
                // Acts like a tap with a null view, so the same new-window and animation guard can
                // still block the resume.
                onClickOpenBuracoButton(null);
            } else if (type == BuracoType.BURACO_FECHADO) {
                onClickClosedBuracoButton(null);
            } else if (type == BuracoType.BURACO_FECHADO_STBL) {
                onClickClosedBuracoStblButton(null);
            }
        }
    }

    private void setupButtons() {
        buttonOpenBuraco = findViewById(R.id.buttonOpenBuraco);
        // Each button gets a scale-on-click animation whose runnable calls the matching click
        // handler with that button.
        viewAnimator.addScaleAnimationOnClick(buttonOpenBuraco, new Runnable() {
            @Override
            public void run() {
                onClickOpenBuracoButton(buttonOpenBuraco);
            }
        });

        buttonClosedBuraco = findViewById(R.id.buttonClosedBuraco);
        viewAnimator.addScaleAnimationOnClick(buttonClosedBuraco, new Runnable() {
            @Override
            public void run() {
                onClickClosedBuracoButton(buttonClosedBuraco);
            }
        });

        buttonClosedBuracoStbl = findViewById(R.id.buttonClosedBuracoSTBL);
        viewAnimator.addScaleAnimationOnClick(buttonClosedBuracoStbl, new Runnable() {
            @Override
            public void run() {
                onClickClosedBuracoStblButton(buttonClosedBuracoStbl);
            }
        });
    }

    private void startTimeoutTimer() {
        // Any earlier timer is cancelled first, so only one timeout is pending. The task runs on
        // the Timer's own thread after 10,000 ms, and every server callback cancels it before
        // then.
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ServerManager.INSTANCE.disconnect();
                cancelTimeoutTimer();
            }
        }, 10000);
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the back button is disabled or an animation is playing, all keys are swallowed by
        // returning false. The menu key opens the options screen, with the new-window flag set
        // only around startActivity.
        if (buttonBack.isEnabled() && !ViewAnimator.isAnimationPlaying) {
            if (keyCode == KeyEvent.KEYCODE_MENU && !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
                isRequestedNewWindow = true;
                GameSoundsManager.INSTANCE.playAction();
                Intent intent = new Intent(this, OptionsActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                isRequestedNewWindow = false;
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The events broker gets the first chance to handle back. The screen's own back handling
        // runs only when the broker does not handle it.
        if (!this.isEventsBrokerBackPressed()) {
            this.onClickBackButton();
        }
    }

    @Override
    protected void onClickBackButton() {
        // The new-window flag set here stays set until the exit animation's completion in
        // goBackToMainMenu clears it, which blocks repeated back presses and clicks.
        if (buttonBack.isEnabled() && !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "back", "button.back");
            goBackToMainMenu();
        }
    }

    public void onClickOpenBuracoButton(final View v) {

        Logger.log(this.getClass(), "onClickOpenBuracoButton(); - isRequestedNewWindow " + isRequestedNewWindow + ", isAnimationPlaying "
                + ViewAnimator.isAnimationPlaying);

        // A click is accepted only when no other window is pending and no animation is playing. It
        // then sets the flag, remembers the runnable for the no-coins retry, and runs it on the UI
        // thread. checkInterruptedGame calls this with a null view.
        if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;

            runOnUiThread(this.currentClickedRunnable = openBuracoRunnable);
        }
    }


    public void onClickClosedBuracoButton(final View v) {

        Logger.log(this.getClass(), "onClickClosedBuracoButton(); - isRequestedNewWindow " + isRequestedNewWindow + ", isAnimationPlaying "
                + ViewAnimator.isAnimationPlaying);

        if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;

            runOnUiThread(this.currentClickedRunnable = closedBuracoRunnable);
        }
    }

    public void onClickClosedBuracoStblButton(final View v) {

        Logger.log(this.getClass(), "onClickClosedBuracoStblButton(); - isRequestedNewWindow " + isRequestedNewWindow + ", isAnimationPlaying "
                + ViewAnimator.isAnimationPlaying);

        if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;

            runOnUiThread(this.currentClickedRunnable = closedBuracoStblRunnable);
        }
    }

    /**
     * Builds a dialog from string resource ids, with a single continue button and a dismiss
     * listener that does nothing.
     */
    public void showAlertDialog(int title, int msg) {
        String titleStr = this.getString(title);
        String msgStr = this.getString(msg);

        HashMap<Object, Object> complexInfoData = new HashMap<Object, Object>();
        complexInfoData.put(DialogMaker.Values.TITLE, titleStr);
        complexInfoData.put(DialogMaker.Values.TEXT_INFO, msgStr);
        complexInfoData.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
        complexInfoData.put(DialogMaker.Values.ON_DISMISS_LISTENER, new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });

        DialogMaker.showComplexInfoDialogWithIcon(this, complexInfoData);
    }

    /**
     * @return true if started a new activity
     */
    private boolean startLobbyCheck() {
        // Called from both the connectLobby and the player command handlers, so whichever of the
        // two arrives second opens the lobby. The activity is started only after the exit
        // animation completes.
        if (isPlayerReceived && isConnectLobbyReceived) {
            DialogMaker.closeProgressDialog();
            viewAnimator.startAnimationGameSelection(false, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco,
                    buttonClosedBuracoStbl,
                    new Runnable() {
                        @Override
                        public void run() {
                            isTryingToConnect = false;
                            Intent intent = new Intent(getApplicationContext(),
                                    LobbyActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    });
            return true;
        }
        closeRequestedWindow();
        return false;
    }

    private boolean startMatchCheck(ConnectMatch connectMatch) {
        // A match starts only once both the player data and the match command have arrived. A null
        // connectMatch always starts a regular match, never a friend table.
        if (isPlayerReceived && isConnectMatchReceived) {
            DialogMaker.closeProgressDialog();
            // Marks the user busy and detaches this screen from the server callbacks before
            // opening the game screen. gameMode is set to 2 before the launch.
            this.setUserStatus(UserStatus.BUSY);
            isTryingToConnect = false;
            ServerManager.INSTANCE.clearCallBacks();
            BuracoGameManager.gameMode = 2;
            if (connectMatch != null && connectMatch.isFriendTable()) {
                BuracoActivity.startFriendMatch(GameSelectionActivity.this);
            } else {
                startActivity(new Intent(GameSelectionActivity.this, BuracoActivity.class));
            }
            overridePendingTransition(0, 0);
            return true;
        }
        closeRequestedWindow();
        return false;
    }

    @Override
    public void onConnectionFailed(BaseEvent event) {
        // The timeout is cancelled and the dialog work is posted to the UI thread. An error dialog
        // appears only while an attempt is in progress, and it clears that attempt.
        this.cancelTimeoutTimer();
        closeRequestedWindow();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isTryingToConnect) {
                        DialogMaker.closeProgressDialog();
                        isTryingToConnect = false;
                        showAlertDialog(R.string.error, R.string.error_server);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLogin(BaseEvent event) {
        // Stops the timeout and records the login so that a later login error shows no dialog.
        this.cancelTimeoutTimer();
        isLoginSuccessful = true;
    }

    @Override
    public void onLoginError(BaseEvent event) {
        // Shows a login error only if no login success was recorded for this attempt.
        this.cancelTimeoutTimer();
        closeRequestedWindow();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isLoginSuccessful) {
                        DialogMaker.closeProgressDialog();
                        isTryingToConnect = false;
                        showAlertDialog(R.string.error, R.string.login_error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConnectionLost(BaseEvent event) {
        // Handled the same way as a connection failure, with an alert only while an attempt is in
        // progress.
        this.cancelTimeoutTimer();
        closeRequestedWindow();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isTryingToConnect) {
                        DialogMaker.closeProgressDialog();
                        isTryingToConnect = false;
                        showAlertDialog(R.string.error, R.string.error_server);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Waits 500 ms on a Timer thread, then connects again with currentType's server entry, whose
     * host the connectServer command has just replaced, and reopens the attempt flags.
     */
    private void reconnect() {
        Timer time = new Timer();
        time.schedule(new TimerTask() {
            @Override
            public void run() {
                isTryingToConnect = true;
                isLoginSuccessful = false;
                ServerManager.INSTANCE.connect(GameSelectionActivity.this.getApplicationContext(), PlayerProfile.instance().getGamesInfo()
                        .get(BuracoType.getString(currentType)), PlayerProfile.instance().getPlatformUserId());
            }
        }, 500);
    }

    @Override
    public void onCommandReceived(BaseEvent event) {
        this.cancelTimeoutTimer();

        String command;

        SFSObject params = (SFSObject) event.getArguments().get("params");

        command = params.getUtfString("cmdData");
        if (event.getArguments().get("cmd").equals("connectLobby")) {
            // Refuses the lobby when the coin balance is below the multiplayer match cost and the
            // user is not VIP. For example, 50 coins against a cost of 100 refuses it, while a VIP
            // with 50 coins enters. A refusal drops the lobby flag and disconnects.
            if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER) &&
                    !GalrelioPlayerManager.isVip(GameSelectionActivity.this)) {
                closeRequestedWindow();
                isConnectLobbyReceived = false;
                ServerManager.INSTANCE.clearCallBacks();
                ServerManager.INSTANCE.disconnect();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (DialogMaker.getProgressDialog() != null) {
                            // A cancel listener is added to the open progress dialog just before
                            // it closes. It offers the no-coins dialog with the remembered click
                            // runnable, then forgets that runnable.
                            DialogMaker.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showHasNoCoins(currentClickedRunnable, RewardItem.MatchType.MULTI_PLAYER);
                                    currentClickedRunnable = null;
                                }
                            });

                        }

                        DialogMaker.closeProgressDialog();
                        // Registered again here because clearCallBacks just above removed this
                        // screen as the callback.
                        ServerManager.INSTANCE.setConnectionCallBack(GameSelectionActivity.this);
                    }
                });

            } else {
                ConnectLobbyData connectLobby = gson.fromJson(command, ConnectLobbyData.class);

                // The lobby name becomes the current room before the lobby check, so LobbyActivity
                // finds it set.
                ServerManager.INSTANCE.setCurrentRoomName(connectLobby.getLobbyName());

                isConnectLobbyReceived = true;
                startLobbyCheck();
            }
        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            ConnectMatch connectMatch = gson.fromJson(command, ConnectMatch.class);
            // Kept in a field, because if the player command has not arrived yet, that later
            // handler will call startMatchCheck with this stored value.
            pendingConnectMatch = connectMatch;

            ServerManager.INSTANCE.setCurrentRoomName(connectMatch.getMatchRoomName());

            isConnectMatchReceived = true;
            startMatchCheck(connectMatch);
        } else if (event.getArguments().get("cmd").equals("connectServer")) {
            // A redirect to another host. The host is written into the cached entry for
            // currentType, the attempt is marked inactive before the disconnect, and reconnect
            // then uses the new host.
            ConnectServerData connectServer = gson.fromJson(command, ConnectServerData.class);
            // set game info!
            PlayerProfile.instance().getGamesInfo().get(BuracoType.getString(currentType))
                    .setServerHost(connectServer.getHostName());

            isTryingToConnect = false;
            ServerManager.INSTANCE.disconnect();

            reconnect();
        } else if (event.getArguments().get("cmd").equals("player")) {
            PlayerData player = gson.fromJson(command, PlayerData.class);

            // Profile data is loaded before the flag is set, so the lobby or match screen opened
            // next sees it.
            PlayerProfile.instance().loadFromPlayerData(getApplicationContext(), player);

            isPlayerReceived = true;
            // Tries the lobby first and falls back to the match. For example, with connectMatch
            // then player, the first match check fails, then the player command's lobby check
            // fails and the match check with the stored payload succeeds.
            if (!startLobbyCheck()) {
                startMatchCheck(pendingConnectMatch);
            }
        } else if (event.getArguments().get("cmd").equals("profile")) {
            // Profile data is only stored and never starts any navigation.
            ProfileData profile = gson.fromJson(command, ProfileData.class);
            PlayerProfile.instance().loadFromProfile(getApplicationContext(), profile);
        }
    }

    /**
     * Maps the active network to mobile or wifi labels. Any other type, or no active network,
     * gives the no-connection label; getActiveNetworkInfo returns null with no network, so getType
     * throws and the catch block returns that label.
     */
    private String getConnectionType() {
        try {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return CONNECTION_TYPE_WWAN;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                return CONNECTION_TYPE_WIFI;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_TYPE_NO_CONNECTION;
        }
        return CONNECTION_TYPE_NO_CONNECTION;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "gametypeMP";
    }
}
