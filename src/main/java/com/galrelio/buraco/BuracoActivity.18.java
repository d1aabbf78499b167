package com.galrelio.buraco;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lormeren.analytics.EventSender;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.challenge.ChallengeBundle;
import com.lormeren.social.exception.FacebookTokenRequiredException;
import com.lormeren.social.exception.UserAuthTokenRequiredException;
import com.lormeren.social.model.UserStatus;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.lormeren.v2.MatchConfigLoader;
import com.lormeren.v2.activity.TicketLobbyActivity;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.buraco.multiplayer.GameReconnect;
import com.galrelio.buraco.multiplayer.listeners.GameReconnectListener;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.CachedUserCredentials;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.HashMap;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import sfs2x.client.core.BaseEvent;

public class BuracoActivity extends BaseGameActivity implements
        IServerCommandCallBack {
    //region Properties
    /**
     * Variavel para saber se a activity do jogo está resumida ou não
     */
    private boolean isResumed = false;

    /**
     * Variavel para controle de alteracao do jogo durante a execucao do Comandos do Server
     */
    private boolean mpIsProcessing = false;

    //region Buraco Achievements
    private boolean hasSovereignAchivementUnlocked = false;
    private boolean hasAceToKingAchievementUnlocked = false;
    //endregion

    private boolean mustShowDisconnectionAlert;

    private ChatView mpChatView;

    private boolean isFriendMatch;

    private OptionsMenuView optionsMenu;

    private Card discardPileTop;

    private boolean hasGameStarted;

    private SavedGame savedGameState;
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

    private EventsBrokerV2 eventsBroker;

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
