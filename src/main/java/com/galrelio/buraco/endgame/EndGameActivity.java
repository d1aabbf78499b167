/*
 * Runs the end-of-match screen: it reads the match result and launch flags from the starting
 * intent, fills the two portrait views, and wires buttons for play again, going home, sharing, the
 * full score and the table shot. Game mode 1 is handled as single player and mode 2 as
 * multiplayer; only mode 2 registers this activity for server commands, and the commands
 * connectServer, voteRematch, connectMatch and connectLobby drive what happens next. Most click
 * handlers check the shared static BaseMenuActivity.isRequestedNewWindow and
 * ViewAnimator.isAnimationPlaying, and set the flag so that repeated taps are ignored until some
 * path clears it again. The fields hasClickedBackToMenu, hasVotedPlayAgain and
 * hasReceivedConnectLobby decide whether leaving sends quitPlayer and waits up to 3 seconds, or
 * leaves at once. Play again either relaunches the saved game intent directly, or first runs a
 * coin spend animation and charges the wallet.
 */
package com.galrelio.buraco.endgame;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.social.model.UserStatus;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.lormeren.util.Utilities;
import com.google.gson.Gson;
import com.galrelio.analytics.AnalyticsEventsRules;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.endgame.model.EndRoundProfile;
import com.galrelio.buraco.endgame.model.MatchResult;
import com.galrelio.buraco.endgame.view.FullScoreView;
import com.galrelio.buraco.endgame.view.ProfilesPortraitView;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Implements both server callback interfaces; the connection events only log, except
 * onConnectionLost, while onCommandReceived dispatches the multiplayer flow.
 */
public class EndGameActivity extends BaseMenuActivity implements IServerCommandCallBack, IServerConnectionCallBack
{
    private ProfilesPortraitView playerPortrait;
    private ProfilesPortraitView rivalPortrait;
    private TextView matchResultTextView;
    private TextView shareTextView;
    private View playAgainButton;
    private EndRoundObject endRoundObject;
    private Bitmap tableBitmap;
    private FullScoreView fullScoreView;
    /**
     * Starts true and is ANDed with every incoming rematch vote, so a single false vote keeps it
     * false for the rest of this activity's life.
     */
    private boolean voteRematchAllPlayerAvailable = true;
    /**
     * Set by a connectLobby command that arrives while the user has not asked to leave; once true,
     * the back action skips the quitPlayer command and goes home directly.
     */
    private boolean hasReceivedConnectLobby = false;
    /**
     * Set by the back key or the home button just before onClickBackButton; connectServer,
     * connectLobby and a lost connection check it to go home instead of staying on this screen.
     */
    private boolean hasClickedBackToMenu = false;
    /**
     * Becomes true after the rematch vote is sent, which also makes the back action skip
     * quitPlayer.
     */
    private boolean hasVotedPlayAgain = false;
    /**
     * Set inside the first global layout callback; prepareAchievements registers its listener only
     * while this is false.
     */
    private boolean hasGlobalLayoutListenerPlayed;

    /**
     * Taken from the "game_intent" extra and started again for a rematch; it stays null when the
     * extras are missing or reading them fails before this assignment.
     */
    private Intent gameIntent = null;
    private boolean isFriendMatch;
    /**
     * Stays empty when the end round data cannot be read, because it is only computed after a
     * successful parse.
     */
    private String analyticsScreenName = "";
    /**
     * Non-null only between sending quitPlayer and either the 3 second fallback firing or
     * cancelQuitPostDelayed removing it.
     */
    private Handler quitPlayerHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_end_game);
        log("onCreate: %s", savedInstanceState == null ? "null" : savedInstanceState);

        StoresConfigs.instance().isToUseSmartAds();

        // gather data for this endgame execution
        setupEndRoundObjectFromIntent();

        setupViews();
        setupShowTableButton();
        // Runs after setupViews because it writes into the portrait views that setupViews looks
        // up.
        updatePlayersProfiles();
        setupMultiPlayer();
        prepareAchievements();
    }

    /**
     * The popup view is set only while Play Games is connected; unlocking stored achievements is
     * deferred until the window's first global layout.
     */
    private void prepareAchievements() {
        //set view
        if (GooglePlayGames.instance().isConnected()) {
            GooglePlayGames.instance().setViewForPopups(findViewById(R.id.endgameView));
        }

        // Added this so we can have the decorview and only then actually prepare achievements
        if (!hasGlobalLayoutListenerPlayed) {
            // The listener removes itself on its first call, so the unlock below runs once per
            // registration.
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    hasGlobalLayoutListenerPlayed = true;
                    // Exactly API 15 uses the deprecated removal method; every other level takes
                    // the API 16 method.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        removeListener15();
                    } else {
                        removeListener16();
                    }

                    // Unlock stored achievements
                    new AchievementsManager(getApplicationContext()).unlockStoredAchievements();
                }

                @SuppressWarnings("deprecation")
                private void removeListener15() {
                    getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                @TargetApi(16)
                private void removeListener16() {
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // Force layout para poder chamar onGlobalLayout() imediatamente
            getWindow().getDecorView().forceLayout();
        }
    }

    /**
     * Nothing extra is stored; after recreation onCreate rebuilds state from the launching intent,
     * so flags such as hasVotedPlayAgain start over.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Overridden with an empty body so the base class does not set up the options button on this
     * screen.
     */
    @Override
    protected void setupOptionsButton()
    {
        // Do nothing
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The isRecycled check keeps the bitmap from being recycled twice; it is shared by the
        // table dialog and shareTable until this point.
        if (tableBitmap != null && !tableBitmap.isRecycled()) tableBitmap.recycle();
        DialogMaker.close();
    }

    /**
     * When the full score overlay is open, back only hides it, and only if no window request or
     * animation is in progress; otherwise back acts like the home button.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fullScoreView != null) {
                // The flag set here is cleared again by the hide callback registered in
                // showFullScoreView, which also sets fullScoreView back to null.
                if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
                    BaseMenuActivity.isRequestedNewWindow = true;
                    fullScoreView.hide();
                }
                return false;
            }

            if (!hasClickedBackToMenu)
                hasClickedBackToMenu = true;

            onClickBackButton();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single mode hides the button and deletes the stored "table_shot.png"; the other modes load
     * that file into tableBitmap and let the button open the table dialog, and an IOException
     * while loading also hides the button.
     */
    private void setupShowTableButton()
    {
        try {
            // If is SingleMode disable the button
            if (endRoundObject.getGameMode() == 1) {
                log("FEATURE_SHOW_TABLE - setupShowTableButton() - Disabling showTable feature. Game in SingleMode");

                Utilities.deleteFileFromInternalStorage(getApplicationContext(), "table_shot.png");
                disableShowTableButton();
                return;
            }

            log("FEATURE_SHOW_TABLE - setupShowTableButton() - Enabling showTable feature. Game in MultiplayerMode");

            // Save the image of the table in bitmap format
            tableBitmap = Utilities.loadBitmapFromInternalStorage(getApplicationContext(), "table_shot.png", true);

            // Set the animation listener to open fullTableDialog
            final View tableButton = Utilities.findViewById(this, R.id.showFullTableButton);
            viewAnimator.addScaleAnimationOnClick(tableButton, new Runnable()
            {
                @Override
                public void run()
                {
                    if (!BaseMenuActivity.isRequestedNewWindow
                            && !ViewAnimator.isAnimationPlaying)
                    {
                        BaseMenuActivity.isRequestedNewWindow = true;

                        sendAnalyticsEvent("click", "button.table");
                        // In the dialog, only the action button does work by sharing the table;
                        // cancel just reports analytics, and show and dismiss do nothing.
                        DialogMaker.showEndRoundTableDialog(EndGameActivity.this, tableBitmap, new DialogMaker.DialogMakerListener()
                        {
                            @Override
                            public void onShow()
                            {
                                // Do nothing
                            }

                            @Override
                            public void onDismiss()
                            {
                                // Do nothing
                            }

                            @Override
                            public void onClickAction()
                            {
                                sendAnalyticsEvent("Table", "click", "button.shareTable");
                                shareTable();
                            }

                            @Override
                            public void onCancel()
                            {
                                sendAnalyticsEvent("Table", "back", "button.back");
                            }
                        });
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();

            log("FEATURE_SHOW_TABLE - setupShowTableButton() - Disabling showTable feature - Exception handled: " + e.getMessage());
            disableShowTableButton();
        }
    }

    /**
     * When the share dialog can show media content, the table bitmap is posted as a photo with the
     * resource hashtag; otherwise an info dialog built from the not-installed strings is shown.
     * closeRequestedWindow runs in both cases.
     */
    private void shareTable()
    {
        if (ShareDialog.canShow(ShareMediaContent.class))
        {
            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(getString(R.string.end_round_share_hashtag))
                    .build();

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(tableBitmap)
                    .setUserGenerated(false)
                    .build();

            ShareMediaContent content = new ShareMediaContent.Builder()
                    .addMedium(photo)
                    .setShareHashtag(shareHashtag)
                    .build();

            ShareDialog.show(this, content);
        } else {
            HashMap<Object, Object> values = new HashMap<Object, Object>();
            values.put(DialogMaker.Values.TITLE, R.string.end_round_facebook_not_installed_dialog_title);
            values.put(DialogMaker.Values.TEXT_INFO, R.string.end_round_facebook_not_installed_dialog_text);
            values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_close);

            DialogMaker.showComplexInfoDialogWithIcon(this, values);
        }

        closeRequestedWindow();
    }

    /**
     * GONE removes the button from the layout instead of leaving an empty space.
     */
    private void disableShowTableButton()
    {
        View tableButton = Utilities.findViewById(this, R.id.showFullTableButton);
        tableButton.setVisibility(View.GONE);
    }

    /**
     * "friend_match" defaults to false when it is absent. If an exception is thrown after
     * endRoundObject is assigned, for example while casting "game_intent", the object stays set
     * while gameIntent and analyticsScreenName keep their defaults.
     */
    private void setupEndRoundObjectFromIntent()
    {
        log("setupEndRoundObjectFromIntent");
        if (getIntent().hasExtra("friend_match"))
            isFriendMatch = getIntent().getBooleanExtra("friend_match", false);

        // The extra key is the class's simple name, so the sender must use that same key for the
        // JSON string.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EndRoundObject.class.getSimpleName()))
        {
            try
            {
                endRoundObject = new EndRoundObject(getIntent().getExtras().getString(EndRoundObject.class.getSimpleName()));
                log("endRoundObject: %s", endRoundObject);
                // A value of another type here throws ClassCastException, which the catch below
                // logs.
                gameIntent = (Intent) getIntent().getExtras().get("game_intent");
                log("setupEndRoundObjectFromIntent successfully acquired");
                AnalyticsEventsRules rules = new AnalyticsEventsRules();
                analyticsScreenName = rules.defineAnalyticsScreenName(endRoundObject.getGameMode(), isFriendMatch);
            }
            catch (Exception e)
            {
                log("setupEndRoundObjectFromIntent failed acquiring");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only mode 2 registers this activity with the server; mode 1 and a missing end round object
     * leave the server callbacks as they are.
     */
    private void setupMultiPlayer()
    {
        log("setupMultiPlayer");
        //only set callback if it is multiplayer
        if (endRoundObject != null && endRoundObject.getGameMode() == 2)
        {
            log("setupMultiPlayer setting server callbacks");
            ServerManager.INSTANCE.setEndGameCommandCallback(this);
        }
        else
        {
            log("setupMultiPlayer not multi player");
        }
    }

    /**
     * Caches the views used later and attaches scale-on-click animations. Friend matches hide the
     * coin icon on the play again button, matching the play again paths that skip the coin check
     * and the payment when isFriendMatch is set.
     */
    private void setupViews()
    {
        log("setupViews");
        playerPortrait = (ProfilesPortraitView) Utilities.findViewById(this, R.id.playerPortraitContainer);
        rivalPortrait = (ProfilesPortraitView) Utilities.findViewById(this, R.id.rivalPortraitContainer);
        matchResultTextView = (TextView) Utilities.findViewById(this, R.id.winnerTextView);
        shareTextView = (TextView) Utilities.findViewById(this, R.id.shareTextView);

        playAgainButton = findViewById(R.id.playAgainButton);
        if(isFriendMatch && playAgainButton != null){
            View coinImage = playAgainButton.findViewById(R.id.imageViewIconCoin);
            if(coinImage != null){
                coinImage.setVisibility(View.INVISIBLE);
            }
        }

        View backToHome = findViewById(R.id.buttonBack);
        if(backToHome != null){
            // The header's back button is hidden, so leaving goes through backToHomeButton or the
            // back key.
            backToHome.setVisibility(View.GONE);
        }

        viewAnimator.addScaleAnimationOnClick(findViewById(R.id.playAgainButton), new Runnable()
        {
            @Override
            public void run()
            {
                onClickPlayAgainButton();
            }
        });
        // Marks the intent to leave before the shared back handler, just as the back key does.
        viewAnimator.addScaleAnimationOnClick(findViewById(R.id.backToHomeButton), new Runnable()
        {
            @Override
            public void run()
            {
                if (!hasClickedBackToMenu)
                    hasClickedBackToMenu = true;
                onClickBackButton();
            }
        });
        viewAnimator.addScaleAnimationOnClick(findViewById(R.id.shareButton), new Runnable()
        {
            @Override
            public void run()
            {
                onClickShareButton();
            }
        });
        viewAnimator.addScaleAnimationOnClick(findViewById(R.id.showFullScoreButton), new Runnable()
        {
            @Override
            public void run()
            {
                onClickShowFullScoreButton();
            }
        });
    }

    /**
     * Runs from onResume, so it repeats on every resume. Vote icons are hidden in single mode. The
     * player side is highlighted on victory and the rival side on defeat. A tie highlights
     * neither, hides both light containers and, as with a defeat, switches the share text to the
     * invite string.
     */
    private void updateEndRoundInfos()
    {
        log("updateEndRoundInfos");
        if (endRoundObject != null) {
            updateMatchResultInfo();

            playerPortrait.setPlayerVotesHidden(endRoundObject.getGameMode() == 1);
            rivalPortrait.setPlayerVotesHidden(endRoundObject.getGameMode() == 1);

            playerPortrait.setNumPlayers(endRoundObject.getNumPlayers(), false, endRoundObject.getMatchResult().equals(MatchResult.VICTORY));
            rivalPortrait.setNumPlayers(endRoundObject.getNumPlayers(), true, endRoundObject.getMatchResult().equals(MatchResult.DEFEAT));

            playerPortrait.setPlayerPoints(endRoundObject.getPlayerPoints());
            rivalPortrait.setPlayerPoints(endRoundObject.getRivalPoints());

            View lightPlayerPortrait = Utilities.findViewById(EndGameActivity.this, R.id.lightPlayerPortraitContainer);
            View lightRivalPortrait = Utilities.findViewById(EndGameActivity.this, R.id.lightRivalPortraitContainer);

            if (endRoundObject.getMatchResult().equals(MatchResult.VICTORY) || endRoundObject.getMatchResult().equals(MatchResult.TIE))
                lightRivalPortrait.setVisibility(View.GONE);
            if (endRoundObject.getMatchResult().equals(MatchResult.DEFEAT) || endRoundObject.getMatchResult().equals(MatchResult.TIE)) {
                lightPlayerPortrait.setVisibility(View.GONE);
                shareTextView.setText(R.string.invite_friends_share);
            }
        }
    }

    /**
     * The tie string is the default, so TIE and any result other than VICTORY or DEFEAT show it.
     */
    private void updateMatchResultInfo()
    {
        log("updateMatchResultInfo");
        int resultStringId = R.string.dialog_title_tied;
        // Find the string resource id for the match result
        switch (endRoundObject.getMatchResult()) {
        case VICTORY:
            resultStringId = R.string.dialog_title_victory;
            break;
        case DEFEAT:
            resultStringId = R.string.dialog_title_defeat;
            break;
        default:
            break;
        }

        // Update the UI if the TextView was created
        if (matchResultTextView != null) matchResultTextView.setText(resultStringId);
    }

    /**
     * With 2 players, index 0 goes to the player portrait and each later index goes to the rival
     * portrait with true. With any other count, indices 0 and 2 go to the player side and 1 and 3
     * to the rival side, and the flag is true only for 0 and 1: index 3, for example, reaches
     * rivalPortrait.setProfile(false, profile).
     */
    private void updatePlayersProfiles()
    {
       if(endRoundObject == null)
        {
            log("updatePlayersProfiles endRoundObject == null, returning...");
            return;
        }

        log("updatePlayersProfiles");
        if (endRoundObject.getNumPlayers() == 2)
        {
            for (int i = 0; i < endRoundObject.getPlayersProfiles().size(); i++)
            {
                EndRoundProfile endRoundProfile = (EndRoundProfile) endRoundObject.getPlayersProfiles().get(i);

                if (i == 0)
                {
                    log("Setting EndRoundProfile to player: %s", endRoundProfile.toString());
                    playerPortrait.setProfile(true, endRoundProfile);
                }
                else
                {
                    log("Setting EndRoundProfile to rival: %s", endRoundProfile.toString());
                    rivalPortrait.setProfile(true, endRoundProfile);
                }
            }
        } else
        {
            for (int i = 0; i < endRoundObject.getPlayersProfiles().size(); i++)
            {
                EndRoundProfile endRoundProfile = (EndRoundProfile) endRoundObject.getPlayersProfiles().get(i);

                if (i == 0 || i == 2)
                {
                    log("Setting EndRoundProfile to players: %s", endRoundProfile.toString());
                    playerPortrait.setProfile(i == 0, endRoundProfile);
                }
                else
                {
                    log("Setting EndRoundProfile to rivals: %s", endRoundProfile.toString());
                    rivalPortrait.setProfile(i == 1, endRoundProfile);
                }
            }
        }
    }

    /**
     * If the activity is already finishing, this returns and leaves the window flag set. In a
     * connected multiplayer match with neither a lobby notice nor a vote sent, it sends quitPlayer
     * with this player's id and schedules goBackToHome after 3000 ms as a fallback. connectLobby,
     * connectServer or a lost connection cancel that fallback and leave sooner.
     */
    @Override
    protected void onClickBackButton()
    {
        log("onClickBackButton");
        if (!BaseMenuActivity.isRequestedNewWindow
                && !ViewAnimator.isAnimationPlaying)
        {
            BaseMenuActivity.isRequestedNewWindow = true;

            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.home");

            // On activity destroy
            if (isFinishing()) return;

            if (endRoundObject != null && endRoundObject.getGameMode() == 2  && ServerManager.INSTANCE.isConnected() && !hasReceivedConnectLobby && !hasVotedPlayAgain)
            {// When Multiplayer send leave room
                Gson g = new Gson();
                //quit player command
                QuitPlayerData quitPlayerData = new QuitPlayerData();
                quitPlayerData.setPlayerId(PlayerProfile.instance().getId());
                ServerManager.INSTANCE.sendCommand("quitPlayer", g.toJson(quitPlayerData));

                // A Handler created with no arguments binds to the current thread's looper; here
                // that is the UI thread running the click.
                quitPlayerHandler = new Handler();
                quitPlayerHandler.postDelayed(goBackToHomeRunnable, 3000);

                // set buttons to not be clicked
                showNotAllPlayersText();
                // The header is disabled so nothing else can be started while the quit command
                // waits for an answer.
                if (headerMenuView != null) {
                    headerMenuView.setClickable(false);
                    headerMenuView.setEnabled(false);
                }
            }
            else
            {
                goBackToHome();
            }
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return analyticsScreenName;
    }

    /**
     * Marks the user AVAILABLE each time the screen shows; cmdConnectMatch sets BUSY before
     * relaunching the game.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());

        updateWalletHeader();
        updateEndRoundInfos();
        setUserStatus(UserStatus.AVAILABLE);
    }

    /**
     * Friend matches skip the coin check. When the wallet holds fewer coins than the match costs,
     * for example 80 against a cost of 100, the no-coins flow runs with a retry that re-enters
     * this method. That retry passes the guard only once isRequestedNewWindow is false again.
     * Multiplayer spends nothing here: it only votes, and payment happens in cmdConnectMatch.
     */
    private void onClickPlayAgainButton()
    {
        log("onClickPlayAgainButton");
        if (!BaseMenuActivity.isRequestedNewWindow
                && !ViewAnimator.isAnimationPlaying)
        {
            BaseMenuActivity.isRequestedNewWindow = true;
            //Register the button click
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.PlayAgain");

            //determine match type
            RewardItem.MatchType matchType;
            if (endRoundObject.getGameMode() == 1)
                matchType = RewardItem.MatchType.SINGLE_PLAYER;
            else
                matchType = RewardItem.MatchType.MULTI_PLAYER;

            //has coin?
            if (!isFriendMatch && WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(matchType))
            {
                // No coins - recursive call after taking them
                showHasNoCoins(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onClickPlayAgainButton();
                    }
                }, matchType);
            } else {
                // Has coins or no coins needed for play. Should pay to play again
                if (endRoundObject != null) {
                    if (endRoundObject.getGameMode() == 1)
                        executePlayAgainSinglePlayer();
                    else
                        if (ServerManager.INSTANCE.isConnected()) {
                            executePlayAgainMultiPlayer();
                        } else
                            showHasNoInternetDialog(true, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setPlayAgainButtonEnabled(false);

                                }
                            });
                }
            }
        }
    }

    /**
     * A tie counts as a loss for the analytics label. Only a victory adds the score quote to the
     * link post; otherwise the quote is null and only the hashtag and resource URL are shared.
     */
    private void onClickShareButton()
    {
        log("onClickShareButton");
        if (!BaseMenuActivity.isRequestedNewWindow
                && !ViewAnimator.isAnimationPlaying)
        {
            BaseMenuActivity.isRequestedNewWindow = true;

            if (endRoundObject != null)
            {
                boolean isWinner = endRoundObject.getMatchResult().equals(MatchResult.VICTORY);
                AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.share" + ((isWinner) ? "FacebookWin" : "FacebookLose"));

                ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(getString(R.string.end_round_share_hashtag))
                    .build();

                ShareDialog.show(this, new ShareLinkContent.Builder()
                    .setShareHashtag(hashtag)
                    .setQuote((isWinner) ? getGameShareText() : null)
                    .setContentUrl(Uri.parse(getString(R.string.end_round_share_url)))
                    .build());
            }

            closeRequestedWindow();
        }
    }

    /**
     * Fills the positive quote format with the player's points first and then the rival's, for
     * example 3200 and 2100 in that order, using the device locale.
     */
    public String getGameShareText() {
        return String.format(Locale.getDefault(),
                getString(R.string.end_round_share_quote_positive),
                endRoundObject.getPlayerPoints(), endRoundObject.getRivalPoints());
    }

    /**
     * Opens the full score overlay under the same double-tap guard as the other buttons.
     */
    private void onClickShowFullScoreButton()
    {
        log("onClickShowFullScoreButton");
        if (!BaseMenuActivity.isRequestedNewWindow
                && !ViewAnimator.isAnimationPlaying)
        {
            BaseMenuActivity.isRequestedNewWindow = true;
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.fullscore");
            showFullScoreView();
        }
    }

    /**
     * A VIP relaunches at once without paying. Otherwise the coin animation runs first, and its
     * end runnable sends analytics, charges the single player price and relaunches. The charge is
     * applied even when the activity is already finishing; only the relaunch is skipped.
     */
    private void executePlayAgainSinglePlayer()
    {
        log("executePlayAgainSinglePlayer");
        //check if user has VIP. if has no: pay, must play animation, and only then start new match. if has: UX must be seamless for VIP player
        if (!GalrelioPlayerManager.isVip(this))
        {
            Runnable afterSpendAnimation = new Runnable()
            {
                @Override
                public void run()
                {
                    // Pay for the game
                    log("discounting match value after translate animation");
                    AnalyticsManager.instance().sendCoinSpendMatch("playAgainSP", RewardItem.MatchType.SINGLE_PLAYER);
                    walletPayMatch(RewardItem.MatchType.SINGLE_PLAYER);
                    if (!isFinishing())
                    {
                        log("restarting game after paying %d coins", monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER));
                        // finish this activity
                        finish();
                        // start a new match
                        startActivity(gameIntent);
                        overridePendingTransition(0, 0);

                    }
                }
            };

            // START ANIMATION FOR COIN SPENT
            log("starting spend resource animation");
            // A new local ViewAnimator is used here, which shadows the inherited viewAnimator
            // field.
            ViewAnimator viewAnimator = new ViewAnimator(this);
            viewAnimator.startAnimationSpendResource(findViewById(R.id.imageViewAnimatedCoin),     // Image To Be Animated
                                                     R.drawable.icon_coin,                          // Resource Image
                                                     findViewById(R.id.imageViewContainerCoinCenter),  // Container
                                                     findViewById(R.id.imageViewIconCoin),          // View To Animate To
                                                     afterSpendAnimation,                           // After animation runnable
                                                     monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER));
        } else {
            if (!isFinishing())
            {
                // finish comes before startActivity, and overridePendingTransition(0, 0) turns off
                // the transition animation between the two screens.
                finish();
                startActivity(gameIntent);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Sends a true rematch vote with this player's id and disables play again, so a player votes
     * at most once per screen; setting hasVotedPlayAgain makes a later back action skip
     * quitPlayer.
     */
    private void executePlayAgainMultiPlayer()
    {
        log("executePlayAgainMultiPlayer");
        Gson g = new Gson();

        VoteRematchData voteRematchData = new VoteRematchData();

        voteRematchData.setPlayerId(PlayerProfile.instance().getId());
        voteRematchData.setVote(true);

        ServerManager.INSTANCE.sendCommand("voteRematch", g.toJson(voteRematchData));

        hasVotedPlayAgain = true;
        setPlayAgainButtonEnabled(false);
        closeRequestedWindow();
    }

    @Override
    public void onConnectionFailed(BaseEvent event) {
        log("onConnectionFailed: %s", event.toString());
    }

    @Override
    public void onLogin(BaseEvent event) {
        log("onLogin: %s", event.toString());
    }

    @Override
    public void onLoginError(BaseEvent event) {
        log("onLoginError: %s", event.toString());
    }

    /**
     * Reads the command name from "cmd" and its JSON payload from the "cmdData" string inside the
     * "params" object; unknown names are ignored. connectMatch and connectLobby clear all server
     * callbacks first, so no further commands reach this activity.
     */
    @Override
    public void onCommandReceived(BaseEvent event) {
        log("onCommandReceived: %s", event.getArguments().toString());
        SFSObject userObj = (SFSObject) event.getArguments().get("params");
        String jsonCmd = userObj.getUtfString("cmdData");

        if (event.getArguments().get("cmd").equals("connectServer"))
            cmdConnectServer(jsonCmd);
        else if (event.getArguments().get("cmd").equals("voteRematch"))
            cmdVoteRematch(jsonCmd);
        else if (event.getArguments().get("cmd").equals("connectMatch"))
        {
            ServerManager.INSTANCE.clearCallBacks();
            cmdConnectMatch(jsonCmd);
        } else if (event.getArguments().get("cmd").equals("connectLobby"))
        {
            ServerManager.INSTANCE.clearCallBacks();
            cmdConnectLobby(jsonCmd);
        }
    }

    /**
     * Queued commands are only logged on this screen.
     */
    @Override
    public void onCommandReceivedOnQueue(BaseEvent event)
    {
        log("onCommandReceivedOnQueue: %s", event.toString());
        // Do nothing
    }

    /**
     * Clears the window flag so the remaining buttons respond again, then disconnects and hides
     * play again; if the user had already chosen to leave, the 3 second fallback is cancelled and
     * home opens right away.
     */
    @Override
    public void onConnectionLost(BaseEvent event)
    {
        log("onConnectionLost: %s", event.toString());
        BaseMenuActivity.isRequestedNewWindow = false;

        disconnectAndDisableButtons();
        if(hasClickedBackToMenu)
        {
            cancelQuitPostDelayed();
            goBackToHome();
        }
    }

    /**
     * Unless the user already chose to leave, the host from the payload is saved into the current
     * game type's GameInfoDetails, and 500 ms later a Timer thread reconnects with it. The game
     * type is copied to a local final so the timer task can read it.
     */
    private void cmdConnectServer(String jsonCmd)
    {
        log("cmdConnectServer: %s", jsonCmd);
        BaseMenuActivity.isRequestedNewWindow = false;

        disconnectAndDisableButtons();

        if (hasClickedBackToMenu)
        {
            cancelQuitPostDelayed();
            goBackToHome();
        } else {
            final ConnectServerData connectServerData = new Gson().fromJson(jsonCmd, ConnectServerData.class);

            // Save Server Host
            ((GameInfoDetails) PlayerProfile.instance().getGamesInfo().get(endRoundObject.getGameType())).setServerHost(connectServerData.getHostName());

            final String gameType = endRoundObject.getGameType();

            // The TimerTask runs on the Timer's own background thread, not the UI thread.
            Timer t = new Timer();
            t.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    ServerManager.INSTANCE.connect(getApplicationContext(), (GameInfoDetails) PlayerProfile.instance().getGamesInfo().get(gameType), PlayerProfile.instance().getPlatformUserId());
                }
            }, 500);
        }
    }

    /**
     * Both portraits receive the same player id and vote. With the votes true, false and true in
     * that order, the shared flag goes true, false, false, and from the false vote on, play again
     * is hidden and the not-available text shows. Exceptions during the UI update are printed and
     * swallowed.
     */
    private void cmdVoteRematch(String jsonCmd)
    {
        log("cmdVoteRematch: %s", jsonCmd);
        final VoteRematchData voteData = new Gson().fromJson(jsonCmd, VoteRematchData.class);

        // This runs on the calling thread, before the posted UI runnable.
        voteRematchAllPlayerAvailable = voteRematchAllPlayerAvailable && voteData.getVote();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Update the image indicating if the player wants a rematch or not
                    log("updatePlayerVoteImage, playerId: %s, vote: %s", voteData.getPlayerId(), voteData.getVote());
                    playerPortrait.updatePlayerVoteImage(voteData.getPlayerId(), voteData.getVote());
                    rivalPortrait.updatePlayerVoteImage(voteData.getPlayerId(), voteData.getVote());

                    if (!voteRematchAllPlayerAvailable)
                    {
                        showNotAllPlayersText();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Arrives once a rematch is agreed: the quit fallback is cancelled, and on the UI thread a
     * friend match relaunches for free, a VIP relaunches without paying, and anyone else sees the
     * coin animation, pays the multiplayer price and then relaunches. Each relaunch sets the user
     * BUSY first.
     */
    private void cmdConnectMatch(String jsonCmd)
    {
        log("cmdConnectMatch: %s", jsonCmd);
        cancelQuitPostDelayed();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(isFriendMatch){ // play for free
                    if (!isFinishing())
                    {
                        setUserStatus(UserStatus.BUSY);
                        // finish this activity
                        finish();
                        // start a new match
                        startActivity(gameIntent);
                        overridePendingTransition(0, 0);
                    }
                } else {
                    // Check if the play agains is VIP, to decide if should spend a coin or not
                    if (!GalrelioPlayerManager.isVip(EndGameActivity.this)) // Current user has no VIP
                    {
                        Runnable afterSpendAnimation = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Pay for the game
                                log("discounting match value after translate animation");
                                AnalyticsManager.instance().sendCoinSpendMatch("playAgainMP", RewardItem.MatchType.MULTI_PLAYER);
                                walletPayMatch(RewardItem.MatchType.MULTI_PLAYER);
                                if (!isFinishing())
                                {
                                    log("restarting game after paying %d coins", monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER));
                                    setUserStatus(UserStatus.BUSY);
                                    // finish this activity
                                    finish();
                                    // start a new match
                                    startActivity(gameIntent);
                                    overridePendingTransition(0, 0);
                                }
                            }
                        };

                        // START ANIMATION FOR COIN SPENT
                        log("starting spend resource animation");
                        ViewAnimator viewAnimator = new ViewAnimator(EndGameActivity.this);
                        viewAnimator.startAnimationSpendResource(findViewById(R.id.imageViewAnimatedCoin),     // Image To Be Animated
                                R.drawable.icon_coin,                          // Resource Image
                                findViewById(R.id.imageViewContainerCoinCenter),  // Container
                                findViewById(R.id.imageViewIconCoin),          // View To Animate To
                                afterSpendAnimation,                           // After animation runnable
                                monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER));
                    }
                    else
                    {
                        if (!isFinishing())
                        {
                            setUserStatus(UserStatus.BUSY);
                            // finish this activity
                            finish();
                            // start a new match
                            startActivity(gameIntent);
                            overridePendingTransition(0, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Held in a field so cancelQuitPostDelayed can remove the same instance that was posted.
     */
    private Runnable goBackToHomeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            goBackToHome();
        }
    };

    /**
     * Does nothing when no fallback is pending; clearing the handler also marks that no quit is in
     * progress.
     */
    private void cancelQuitPostDelayed()
    {
        if (quitPlayerHandler != null)
        {
            quitPlayerHandler.removeCallbacks(goBackToHomeRunnable);
            quitPlayerHandler = null;
        }
    }

    /**
     * If the user already chose to leave, home opens now; otherwise the notice is recorded so that
     * a later back action leaves without sending quitPlayer.
     */
    private void cmdConnectLobby(String jsonCmd)
    {
        log("cmdConnectLobby: %s", jsonCmd);
        if (hasClickedBackToMenu)
        {
            cancelQuitPostDelayed();
            disconnectAndDisableButtons();
            goBackToHome();
        } else {
            if (!hasReceivedConnectLobby)
                hasReceivedConnectLobby = true;
        }
    }

    /**
     * finish makes isFinishing true, so once one path has run, the fallback runnable, connectLobby
     * or a lost connection find nothing left to do; the lock keeps two threads from passing the
     * check together. In multiplayer it clears the server callbacks and disconnects if still
     * connected. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing main screen.
     */
    private void goBackToHome()
    {
        synchronized (this)
        {
            // On activity destroy
            if (!isFinishing())
            {
                // Finish activity
                finish();
                if (endRoundObject.getGameMode() == 2)
                {
                    // Clear server manager callbacks
                    ServerManager.INSTANCE.clearCallBacks();
                    if (ServerManager.INSTANCE.isConnected())
                    {
                        // Disconnect from server
                        ServerManager.INSTANCE.disconnect();
                    }
                }

                // Start Main screen
                startActivity(new Intent(this, MainScreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * A disabled button is dimmed to half opacity and cannot be clicked.
     */
    private void setPlayAgainButtonEnabled(boolean enabled)
    {
        log("setPlayAgainButtonEnabled: %s", enabled);
        playAgainButton.setEnabled(enabled);
        playAgainButton.setClickable(enabled);
        playAgainButton.setAlpha(enabled ? 1.0f : (float) 0.5);
    }

    /**
     * INVISIBLE keeps the button's space in the layout while the not-available text takes over;
     * this is used after a negative vote, after sending quitPlayer and on disconnect.
     */
    private void showNotAllPlayersText()
    {
        setPlayAgainButtonEnabled(false);
        playAgainButton.setVisibility(View.INVISIBLE);

        TextView notAllPlayers = (TextView) Utilities.findViewById(this, R.id.notAllPlayersAvailableTextView);

        if (notAllPlayers != null)
            notAllPlayers.setVisibility(View.VISIBLE);
    }

    /**
     * All work is posted to the UI thread: disconnect, hide play again and reset every vote image,
     * calling the boolean overload with true and with false on both portraits, each with vote
     * false.
     */
    private void disconnectAndDisableButtons()
    {
        log("disconnectAndDisableButtons");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ServerManager.INSTANCE.disconnect();
                showNotAllPlayersText();
                playerPortrait.updatePlayerVoteImage(true, false);
                playerPortrait.updatePlayerVoteImage(false, false);
                rivalPortrait.updatePlayerVoteImage(true, false);
                rivalPortrait.updatePlayerVoteImage(false, false);
            }
        });
    }

    /**
     * Builds the overlay only when none is open and data exists, giving bots the robot drawable by
     * index and others their profile avatar. The hide callback clears the field and the window
     * flag, which is what lets the back key or another tap open it again. closeRequestedWindow
     * runs even when nothing was built.
     */
    private void showFullScoreView()
    {
        if(fullScoreView == null && endRoundObject != null)
        {
            fullScoreView = new FullScoreView(this);
            fullScoreView.setNumPlayers(endRoundObject.getNumPlayers());
            for (int i = 0; i < endRoundObject.getPlayersProfiles().size(); i++)
            {
                EndRoundProfile endRoundProfile = (EndRoundProfile) endRoundObject.getPlayersProfiles().get(i);
                if (endRoundProfile.isBot())
                    fullScoreView.setAvatar(R.drawable.avatar_robot, i);
                else
                    fullScoreView.setAvatar(endRoundProfile.getProfileAvatar(), i);
            }

            MatchResult matchResult = endRoundObject.getMatchResult();

            fullScoreView.setWinner(matchResult);
            fullScoreView.setListAdapter(endRoundObject.getScoreItems(), matchResult);
            fullScoreView.setPlayerPoints(endRoundObject.getPlayerPoints());
            fullScoreView.setRivalPoints(endRoundObject.getRivalPoints());

            fullScoreView.setOnHideCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    fullScoreView = null;
                    BaseMenuActivity.isRequestedNewWindow = false;
                }
            });
            fullScoreView.show((ViewGroup) findViewById(R.id.endgameView));
        }

        closeRequestedWindow();
    }

    private void log(String log, Object... args)
    {
        // The tag is the runtime class's simple name.
        Logger.log(getClass().getSimpleName(), log, args);
    }
}
