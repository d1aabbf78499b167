/*
 * Base for the menu screens. On creation it loads the layout the subclass passes in, finds the
 * shared header and options views, and wires each one so a tap plays a scale animation and then
 * runs its handler. If verifyForLogin is set, it also restores a saved login. A static
 * isRequestedNewWindow flag is shared by every instance and checked together with
 * ViewAnimator.isAnimationPlaying; it stops a second screen from opening while one is starting,
 * and closeRequestedWindow clears it about 500 ms later on the UI thread. On every resume the
 * activity registers itself as the Play Games and wallet listener and refreshes the header, but it
 * plays the entry animations only on its first resume. It also builds the daily bonus,
 * no-internet, no-video, forced-update and coin coach-mark dialogs, and it routes activity results
 * to login and the coin mini store.
 */
package com.galrelio.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletManagerListener;
import com.lormeren.currency.WalletType;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.social.EventsBrokerListenersConfig;
import com.lormeren.social.model.UserStatus;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.lormeren.util.Utilities;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.billing.BuracoItemsManager;
import com.galrelio.billing.MiniStoreActivity;
import com.galrelio.billing.StoresActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.dailybonus.DailyBonusManager;
import com.galrelio.buraco.reward.Monetization;
import com.galrelio.buraco.reward.VideoAd;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.social.DialogsLifecycle;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.tutorial.BuracoFeatureToggle;
import com.galrelio.buraco.util.InsufficientWalletException;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.FAQActivity;
import com.galrelio.help.OptionsActivity;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.rating.AppRater;
import com.galrelio.social.BaseSocialActivity;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the layout to onCreate(Bundle, int), the analytics screen name and the back
 * action. They may override setupOptionsButton and updateLayoutRemoveAd, which are empty here.
 */
public abstract class BaseMenuActivity extends BaseSocialActivity implements GooglePlayGames.GooglePlayGamesListener {

    /**
     * Checked in onRequestPermissionsResult. Only the first grant result decides whether the
     * Google login starts.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 102;
    public View buttonBack;

    /**
     * Looked up by id in onCreate and handed to the click wiring and animations as found, so any
     * of them is null when the layout lacks that view.
     */
    public ImageButton buttonOptions;
    public ImageButton buttonGameStats;
    public ImageButton buttonLeaderboards;
    public ImageButton buttonAchievements;

    /**
     * checkVipProfile hides the two plus icons and the two currency containers for VIP players.
     * onResume animates them with the header on the first resume.
     */
    public View imageViewPlus;
    public View imageViewPlus2;
    public View linearLayoutRubiesContainer;
    public View linearLayoutCoinsContainer;
    public View linearLayoutButtonRemoveAds;

    /**
     * Found by id in onCreate. updateCoinsHeader uses it without a null check, so that method
     * needs a layout that contains the header.
     */
    protected HeaderMenuView headerMenuView = null;

    /**
     * Static, so every menu activity shares it. onCreate overwrites it whenever the starting
     * intent carries LAST_ACTIVITY, which openStore sets.
     */
    public static Class lastActivityClass;
    public static boolean hasInvitationShown;
    /**
     * Window-opening lock shared by all instances. Click handlers return early while it is true,
     * set it before starting a screen, and release it through closeRequestedWindow.
     */
    public static boolean isRequestedNewWindow = false;
    /**
     * When true, onCreate calls verifyLogin with every callback null, so the saved session is
     * restored but no outcome is reported.
     */
    public static boolean verifyForLogin = true;
    /**
     * When false, updateMenuHeaderView, updateCoinsHeader and the non-immediate branch of
     * updateWalletHeader skip their refresh. The daily bonus coin animation sets it back to true
     * when it ends.
     */
    public static boolean isUpdateHeaderAvailable = true;

    protected Monetization monetization;
    protected static VideoAd videoAd;
    protected ViewAnimator viewAnimator;

    public static final int REQUEST_CODE_LOGIN_MUST_SEND_EMAIL_ERROR = 103;
    /**
     * Passed to the mini store by showHasNoCoins. onActivityResult matches it to release the locks
     * and run the stored success callback.
     */
    public static final int REQUEST_CODE_GAIN_COINS_STORE = 104;
    public static final int REQUEST_CODE_FACEBOOK_FRIENDS = 105;

    /**
     * Created lazily by getDialogsLifecycle and reused after that.
     */
    private DialogsLifecycle dialogsLifecycle;

    /**
     * This is not the framework onCreate; subclasses call it with their layout id. Order matters:
     * setContentView must run before any findViewById, and the ViewAnimator must exist before the
     * click bindings that use it.
     */
    public void onCreate(Bundle savedInstanceState, int layoutResID) {
        super.onCreate(savedInstanceState);

        setContentView(layoutResID);
        // Set again in onStart and onResume, so whichever menu activity is in front receives the
        // Play Games callbacks.
        GooglePlayGames.instance().setGooglePlayGamesListener(this);

        this.monetization = Monetization.getInstance(this);
        this.viewAnimator = new ViewAnimator(this);
        
        headerMenuView = (HeaderMenuView) findViewById(R.id.viewHeaderMenu);

        // Fills in the currency values right away instead of waiting for onResume.
        if (headerMenuView != null) {
            headerMenuView.updateCurrencyValues();
        }

        this.imageViewPlus = findViewById(R.id.imageViewPlus);
        this.imageViewPlus2 = findViewById(R.id.imageViewPlus2);
        this.buttonBack = findViewById(R.id.buttonBack);
        this.buttonOptions = (ImageButton) findViewById(R.id.buttonOptions);
        this.buttonGameStats = (ImageButton) findViewById(R.id.buttonGameStats);
        this.buttonLeaderboards = (ImageButton) findViewById(R.id.buttonLeaderboards);
        this.buttonAchievements = (ImageButton) findViewById(R.id.buttonAchievements);

        // The animation runs first and the handler runs after it. Each handler returns early while
        // a window is requested or an animation is playing.
        viewAnimator.addScaleAnimationOnClick(buttonOptions, new Runnable() {
            @Override
            public void run() {

                onClickOptionsButton(buttonOptions);
            }
        });

        viewAnimator.addScaleAnimationOnClick(buttonGameStats, new Runnable() {
            @Override
            public void run() {

                onClickGameStatsButton(buttonGameStats);
            }
        });

        viewAnimator.addScaleAnimationOnClick(buttonLeaderboards, new Runnable() {
            @Override
            public void run() {

                onClickLeaderBoardsButton(buttonLeaderboards);
            }
        });

        viewAnimator.addScaleAnimationOnClick(buttonAchievements, new Runnable() {
            @Override
            public void run() {

                onClickAchievementsButton(buttonAchievements);
            }
        });

        linearLayoutRubiesContainer = findViewById(R.id.linearLayoutRubiesContainer);
        linearLayoutCoinsContainer = findViewById(R.id.linearLayoutCoinsContainer);

        viewAnimator.addScaleAnimationOnClick(buttonBack, new Runnable() {
            @Override
            public void run() {

                onClickBackButton();
            }
        });

        // Header taps pass isClickHeader true, so openStore logs a click event that names the
        // wallet.
        viewAnimator.addScaleAnimationOnClick(linearLayoutRubiesContainer, new Runnable() {
            @Override
            public void run() {
                openStore(WalletType.RUBY, true);
            }
        });

        viewAnimator.addScaleAnimationOnClick(linearLayoutCoinsContainer, new Runnable() {
            @Override
            public void run() {
                openStore(WalletType.COIN, true);
            }
        });

        setupOptionsButton();

        // Extras are null when the intent carries none. The last activity is read only when its
        // key is present.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(LAST_ACTIVITY)) {
                lastActivityClass = (Class) extras.get(LAST_ACTIVITY);
            }
        }

        setUserStatus(UserStatus.AVAILABLE);

        // Done again in onWindowFocusChanged each time focus returns, because the system bars can
        // reappear after other windows take focus.
        ImmersiveUtil.hideSystemUI(this.getWindow());

        if (verifyForLogin) {
            verifyLogin(null, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the animator and then closes DialogMaker's dialog when this activity goes away.
        super.onDestroy();
        
        if (this.viewAnimator != null) {
            this.viewAnimator.destroy();
            this.viewAnimator = null;
        }

        DialogMaker.close();
    }

    public void updateLayoutRemoveAd() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onClickOptionsButton(View v) {
        // Sequence is guard, lock, analytics, sound, start. The lock is released by a timer that
        // fires about 500 ms after closeRequestedWindow is called, so repeat taps in that span are
        // ignored.
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        }
        isRequestedNewWindow = true;
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.conf");
        GameSoundsManager.INSTANCE.playAction();
        startActivity(new Intent(this, OptionsActivity.class));
        closeRequestedWindow();
    }

    @Override
    protected EventsBrokerListenersConfig getEventsBrokerListenersConfig() {        
        return new EventsBrokerListenersConfig();
    }

    /**
     * Subclass screen name, used as the category of every analytics event sent from this class.
     */
    protected abstract String getAnalyticsScreenName();
    
    protected final void sendAnalyticsEvent(String action, String label) {
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), action, label);
    }

    protected final void sendAnalyticsEvent(String appendName, String action, String label) {
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(appendName), action, label);
    }

    /**
     * Example: a base name "Menu" with appendName "Bonus" gives "MenuBonus"; a null appendName
     * gives "Menu".
     */
    protected String getAnalyticsScreenName(String appendName) {
        if (appendName != null) {
            return getAnalyticsScreenName().concat(appendName);
        }

        return getAnalyticsScreenName();
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the listener registration and VIP check that onResume also does.
        GooglePlayGames.instance().setGooglePlayGamesListener(this);
        checkVipProfile();
    }

    public void onClickLeaderBoardsButton(View v) {
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        }
        isRequestedNewWindow = true;

        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.scoreboard");
        GameSoundsManager.INSTANCE.playAction();

        // If the player explicitly signed out of Play Games, a sign-in is requested first. The
        // leaderboards are then asked for in the same call, without waiting for the sign-in
        // result.
        if (GooglePlayGames.instance().playerExplicitySignedOut()) {
            GooglePlayGames.instance().signInGooglePlayGames();
        }

        GooglePlayGames.instance().showLeaderboards();
        
        closeRequestedWindow();
    }

    /**
     * Ativada pelo botão de estatística.
     *
     * @param pView a view acionada
     */
    public void onClickGameStatsButton(View pView) {
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        }
        isRequestedNewWindow = true;

        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.stats");
        GameSoundsManager.INSTANCE.playAction();

        startActivity(new Intent(this, StatsBuracoActivity.class));
        // Passing zero for both animations turns off the window transition.
        overridePendingTransition(0, 0);
        
        closeRequestedWindow();
    }

    public void onClickAchievementsButton(View pView) {
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        }
        isRequestedNewWindow = true;

        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.achievements");
        GameSoundsManager.INSTANCE.playAction();

        // Same sign-in step as the leaderboards handler, before the achievements are asked for.
        if (GooglePlayGames.instance().playerExplicitySignedOut()) {
            GooglePlayGames.instance().signInGooglePlayGames();
        }

        GooglePlayGames.instance().showAchievements();
        closeRequestedWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that this instance has been paused once, so later resumes skip the entry
        // animations. The daily bonus listener is cleared while the screen is paused.
        hasPlayedOnPauseEvent = true;
        DailyBonusManager.instance().setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resumed menu activity sets itself as the listener on the shared instances, so
        // callbacks reach the screen in front.
        GooglePlayGames.instance().setGooglePlayGamesListener(this);
        checkVipProfile();

        // Wallet changes from anywhere then refresh this header, subject to
        // isUpdateHeaderAvailable.
        WalletManager.instance().setListener(new WalletManagerListener() {
            @Override
            public void onWalletUpdated() {
                updateMenuHeaderView();
            }
        });

        updateMenuHeaderView();
        updateLayoutRemoveAd();
        
        // Releases any window lock still held, for example one taken before leaving for another
        // screen.
        closeRequestedWindow();

        // hasPlayedOnPauseEvent is never reset, so everything below runs only on the first resume
        // of an instance.
        if (hasPlayedOnPauseEvent) {
            return;
        }

        if (viewAnimator != null) {
            viewAnimator.startAnimationHeader(true, imageViewPlus, imageViewPlus2, linearLayoutRubiesContainer,
                    linearLayoutCoinsContainer, buttonBack, true);

            // The check uses exact class equality. StoresActivity animates only its header, while
            // a subclass of it would still animate the options menu.
            if (!this.getClass().equals(StoresActivity.class)) {
                viewAnimator.startAnimationOptionsMenu(true, buttonOptions, buttonAchievements, buttonLeaderboards, buttonGameStats);
            }
        }
    }

    /**
     * Popups are anchored to the main layout only while Play Games is connected.
     * onConnectionSuccess calls this again once a connection comes up.
     */
    private void configuraGooglePlayGamesPopups() {
        if (GooglePlayGames.instance().isConnected()) {
            GooglePlayGames.instance().setViewForPopups(findViewById(R.id.mainLayout));
        }
    }

    /**
     *
     * @param success   Android UI Thread will run
     * @param failed    Android UI Thread will run
     * @param noLogin   Android UI Thread will run
     */
    protected void verifyLogin(Runnable success, Runnable failed, Runnable noLogin) {
        // Same as the four-argument form, with nothing run when no network is available.
        verifyLogin(success, failed, noLogin, null);
    }

    /**
     *
     * @param success       Android UI Thread will run
     * @param failed        Android UI Thread will run
     * @param noLogin       Android UI Thread will run
     * @param noInternet    Android UI Thread will run
     */
    protected void verifyLogin(final Runnable success, final Runnable failed, final Runnable noLogin, Runnable noInternet) {

        // Without an active network nothing else happens: no login is attempted, and success,
        // failed and noLogin all stay uncalled.
        if (!isInternetAvailable(this)) {
            if (noInternet != null) {
                runOnUiThread(noInternet);
            }

            return;
        }

        Logger.log(getClass(), "verifyLogin()");

        // A profile that is already logged in goes straight to success without touching the saved
        // credentials.
        if (PlayerProfile.instance().isLogged()) {
            configuraGooglePlayGamesPopups();

            if (success != null) {
                runOnUiThread(success);
            }

            return;
        }

        // A Play Games connection is started only when no Google login is saved.
        if (!LoginSavedManager.hasLoginGoogle(this)) {
            GooglePlayGames.instance().connect();
        }

        LoginManager.setShouldNotClearRemoveAds(); // não limpar tabela de remove ads

        // One listener is shared by all the saved-login paths below. Its success and failure
        // callbacks close the progress dialog before they report.
        LoginManager.FacebookLoginListener listener = new LoginManager.FacebookLoginListener() {
            @Override
            public void loginFacebookAlreadyLinked(int errorCode, String userPicture, String userNickname) {
                // Passes this same listener on, so the outcome of the already-linked flow comes
                // back through these callbacks.
                LoginManager.instance().loginFacebookAlreadyLinked(BaseMenuActivity.this, true, true,
                        this, errorCode, userPicture, userNickname);
            }

            @Override
            public void loginSuccess() {
                DialogMaker.closeProgressDialog();
                configuraGooglePlayGamesPopups();

                if (success != null) {
                    runOnUiThread(success);
                }
            }

            @Override
            public void loginFacebookFailed(String message, int errorCode) {
                DialogMaker.closeProgressDialog();

                FacebookManager.instance().logout();

                // Error code 3 opens the expired-token dialog instead of running failed. The
                // listener is handed on, so a reconnect reports back here.
                if (errorCode == 3) {
                    showFacebookTokenExpiredDialog(this);
                } else {
                    if (failed != null) {
                        runOnUiThread(failed);
                    }
                }
            }

            @Override
            public void loginGoogleFailed(String message, int errorCode) {
                DialogMaker.closeProgressDialog();

                // For Google failures, error code 3 produces no report and no dialog. Unlike the
                // Facebook and generic failures, this path does not log out of Facebook.
                if (errorCode != 3) {
                    if (failed != null) {
                        runOnUiThread(failed);
                    }
                }
            }

            @Override
            public void loginFailed(String message, int errorCode) {
                DialogMaker.closeProgressDialog();
                FacebookManager.instance().logout();
                
                if (failed != null) {
                    runOnUiThread(failed);
                }
            }
        };

        // Saved logins are tried in a fixed priority order: Facebook, then Galrelio, then Google,
        // then guest. Only the first one present is used.
        if (LoginSavedManager.hasLoginFacebook(this)) {
            Logger.log(getClass(), "hasLoginFacebook(this) == true");

            LoginManager.instance().loginFacebook(this, false, listener);
        } else if (LoginSavedManager.hasLoginGalrelio(this)) {
            Logger.log(getClass(), "hasLoginGalrelio(this) == true");

            // The stored e-mail and password are read back and sent again on every verification.
            LoginManager.instance().loginGalrelio(
                    this,
                    LoginSavedManager.getLoginGalrelioEmail(this),
                    LoginSavedManager.getLoginGalrelioPassword(this),
                    listener
            );
        } else if (LoginSavedManager.hasLoginGoogle(this)) {
            Logger.log(getClass(), "hasLoginGoogle(this) == true");

            LoginManager.instance().loginGoogle(this, listener);
        } else if (LoginSavedManager.hasLoginGuest(this)) {
            Logger.log(getClass(), "hasLoginGuest(this) == true");

            LoginManager.instance().loginGuest(this, listener);
        } else {
            // No saved login of any kind exists, so only noLogin is reported.
            Logger.log(getClass(), "hasNoLogin == true");

            if (noLogin != null) {
                runOnUiThread(noLogin);
            }
        }
    }

    /**
     * Only two actions respond. Reconnect links Facebook again using the given listener, and
     * disconnect starts the logout through MainScreenActivity; showing and closing the dialog do
     * nothing.
     */
    public void showFacebookTokenExpiredDialog(final LoginManager.FacebookLoginListener listener) {
        DialogMaker.showInvalidFacebookTokenDialog(this, new DialogMaker.FacebookLinkDialogListener() {

            @Override
            public void onShow() {

            }

            @Override
            public void onClickAction(View view, Action action) {
                if (Action.FACEBOOK_RECONNECT.equals(action)) {
                    LoginManager.instance().linkFacebook(BaseMenuActivity.this, listener);
                } else if (Action.DISCONNECT_ACCOUNT.equals(action)) {
                    MainScreenActivity.startLoggingOutUser(BaseMenuActivity.this);
                }
            }

            @Override
            public void onClickClose(View view) {

            }
        });
    }

    /**
     * Posted to the UI thread so any thread can call it. Each of the four views is hidden for VIP
     * players and shown otherwise, and views the layout lacks are skipped.
     */
    private void checkVipProfile() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean vip = GalrelioPlayerManager.isVip(getApplicationContext());

                ImageView plusView = (ImageView) findViewById(R.id.imageViewPlus);
                ImageView plusView2 = (ImageView) findViewById(R.id.imageViewPlus2);

                if (linearLayoutCoinsContainer != null) {
                    if (vip) {
                        linearLayoutCoinsContainer.setVisibility(View.GONE);
                    } else {
                        linearLayoutCoinsContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (linearLayoutRubiesContainer != null) {
                    if (vip) {
                        linearLayoutRubiesContainer.setVisibility(View.GONE);
                    } else {
                        linearLayoutRubiesContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (plusView != null) {
                    if (vip) {
                        plusView.setVisibility(View.GONE);
                    } else {
                        plusView.setVisibility(View.VISIBLE);
                    }
                }

                if (plusView2 != null) {
                    if (vip) {
                        plusView2.setVisibility(View.GONE);
                    } else {
                        plusView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Every step runs inside the try, so an exception in reading the value or building or showing
     * the dialog is logged and never reaches the caller.
     */
    protected void showDailyBonus() {
        try {
            final int rewardDailyBonusValue = monetization.getDailyBonusValue();

            // This reward event is sent for VIP players too, even though they get no dialog.
            AnalyticsManager.instance().sendCoinRewardDailyBonus();
            if (!GalrelioPlayerManager.isVip(getApplicationContext())) {
                // Each "#X" in the resource text is replaced with the bonus value; for a bonus of
                // 50, "#X" becomes "50".
                String strrewardValue = getResources().getString(R.string.dialog_text_received_coins).replace("#X", String.valueOf(rewardDailyBonusValue));

                HashMap<Object, Object> mapArgs = new HashMap<Object, Object>();
                mapArgs.put(DialogMaker.Values.TITLE, R.string.dialog_title_daily_bonus);
                mapArgs.put(DialogMaker.Values.TOP_TEXT, strrewardValue);
                mapArgs.put(DialogMaker.Values.DRAWABLE, R.drawable.icon_coin);
                mapArgs.put(DialogMaker.Values.TEXT_BELLOW_ICON, String.valueOf(rewardDailyBonusValue));
                mapArgs.put(DialogMaker.Values.TEXT_EXTRA, R.string.dialog_text_info_bonus_advice);
                mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
                // This refresh runs before the dialog appears. The coin animation's end handler
                // refreshes again after re-enabling header updates.
                updateMenuHeaderView();

                mapArgs.put(DialogMaker.Values.ON_SHOW_LISTENER, new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        // onDestroy sets the animator to null, so one is created on demand if the
                        // dialog shows after that.
                        if (viewAnimator == null) {
                            viewAnimator = new ViewAnimator(BaseMenuActivity.this);
                        }

                        viewAnimator.startAnimationCoinsReceived(monetization.getDailyBonusValue(), true, new Runnable() {

                            @Override
                            public void run() {
                                // Header updates are allowed again only once the coin animation
                                // finishes, and then the new total is drawn.
                                isUpdateHeaderAvailable = true;
                                updateMenuHeaderView();
                            }
                        });
                    }
                });

                mapArgs.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface pDialogInterface) {
                        // After the app rater call, if DialogMaker holds a dialog, that dialog's
                        // dismiss listener is replaced with one that does nothing.
                        AppRater.app_launched(BaseMenuActivity.this);

                        if (DialogMaker.getDialog() != null) {
                            DialogMaker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface pDialog) {
                                }
                            });
                        }
                    }
                });

                DialogMaker.showComplexInfoDialogWithIcon(this, mapArgs);
                // The bonus value is sent as the event amount under the screen name with "Bonus"
                // appended.
                AnalyticsManager.instance().sendEvent(
                        getAnalyticsScreenName() + "Bonus",
                        "view",
                        "reward.dailybonus",
                        rewardDailyBonusValue);
            }
        } catch (Exception e) {
            Logger.log(BaseMenuActivity.class, "### Exception : showDailyBonus");
        }
    }


    protected void walletExchange(int pRubies, int pCoins) {
        // The arguments go to exchange as 0, coins, rubies, which is not the order of this
        // method's own parameters.
        WalletManager.instance().exchange(0, pCoins, pRubies);
        updateMenuHeaderView();
    }

    protected void walletApply(WalletType pWallet, int pValue) {
        // Positive values add and negative values subtract, as walletPayMatch shows by passing the
        // negated cost.
        WalletManager.instance().apply(pWallet, pValue);
        updateMenuHeaderView();
    }

    protected void walletPayMatch(RewardItem.MatchType pType) {

        // Example: with a match cost of 50 and 120 coins, the wallet drops to 70. With 30 coins
        // nothing is charged, and the header refresh runs in both cases.
        int matchSpend = monetization.getMatchSpendValue(pType);
        int playerWalletValue = WalletManager.instance().getValue(WalletType.COIN);

        if (playerWalletValue >= matchSpend) {
            WalletManager.instance().apply(WalletType.COIN, -matchSpend);
        } else {
            String message =
                    String.format(Locale.getDefault(), "Trying to discount %d wallet value of type %s with zero value in %s game mode.", matchSpend, WalletType.COIN, pType);
            new InsufficientWalletException(message);
        }

        updateWalletHeader();
    }

    /**
     * The refresh and the callback both run on the UI thread. While isUpdateHeaderAvailable is
     * false, the callback is skipped as well.
     */
    protected void updateMenuHeaderView(final Runnable pOnHeaderUpdated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isUpdateHeaderAvailable) {
                    return;
                }

                if (headerMenuView != null) {
                    headerMenuView.updateCurrencyValues();
                }

                if (pOnHeaderUpdated != null) {
                    // This already runs on the UI thread, so the callback executes at once.
                    runOnUiThread(pOnHeaderUpdated);
                }
            }
        });
    }

    protected void updateMenuHeaderView() {
        updateMenuHeaderView(null);
    }

    protected void updateCoinsHeader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isUpdateHeaderAvailable) {
                    return;
                }

                headerMenuView.updateCoinsValue();
            }
        });
    }

    protected void updateWalletHeader(final boolean immediate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Power-save mode or immediate refreshes all currency values and ignores
                // isUpdateHeaderAvailable. Otherwise only the rubies value is refreshed, and only
                // while updates are allowed.
                if ((DeviceInfoHelper.isPowerSaveModeEnabled(BaseMenuActivity.this) || immediate)) {
                    if (headerMenuView != null) {
                        headerMenuView.updateCurrencyValues();
                    }
                } else {
                    if (isUpdateHeaderAvailable) {
                        if (headerMenuView != null) {
                            headerMenuView.updateRubiesValue();
                        }
                    }
                }
            }
        });
    }

    protected void updateWalletHeader() {
        updateWalletHeader(false);
    }

    /**
     * The callback is on the dismiss listener, not the button, so it runs however the dialog is
     * closed.
     */
    protected void showHasNoInternetDialog(final boolean pPlayWarning, final Runnable callback) {
        if (pPlayWarning) {
            GameSoundsManager.INSTANCE.playWarning();
        }
        HashMap<Object, Object> mapArgs = new HashMap<Object, Object>();
        mapArgs.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
        mapArgs.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_no_internet_connection);
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
        mapArgs.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    runOnUiThread(callback);
                }
            }
        });

        DialogMaker.showComplexInfoDialogWithIcon(this, mapArgs);
    }

    /**
     * Told when a rewarded video was asked for and none can be shown. Closing it releases the
     * window lock taken by the click that asked for the video.
     */
    protected void showNoVideosAvailableDialog() {
        HashMap<Object, Object> mapArgs = new HashMap<Object, Object>();
        mapArgs.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
        mapArgs.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_text_no_videos_available);
        mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
        mapArgs.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeRequestedWindow();
            }
        });

        DialogMaker.showComplexInfoDialogWithIcon(this, mapArgs);
    }

    /**
     * Held from showHasNoCoins until the mini store returns. onActivityResult runs it once on
     * RESULT_OK and then clears it; a cancelled result leaves it until the next showHasNoCoins
     * replaces it.
     */
    private Runnable onGainCoinsSuccessCallback;

    /**
     * Abre a mini loja para obter moedas.
     *
     * @param pOnSuccessCallback Executando na UI Thread
     * @param pMatchType         O tipo de partida
     */
    public void showHasNoCoins(Runnable pOnSuccessCallback, RewardItem.MatchType pMatchType) {
        // A second call before the store returns replaces the earlier callback.
        onGainCoinsSuccessCallback = pOnSuccessCallback;

        // Obtêm moeda em Coins para jogar a partida.
        MiniStoreActivity.startMiniStoreActivity(this, getAnalyticsScreenName(), pMatchType, REQUEST_CODE_GAIN_COINS_STORE);
    }

    /**
     * Unlike the other click handlers, this one releases the lock at its own end rather than after
     * a delay, so the lock guards only the work inside this call.
     */
    public void openStore(final WalletType pStoreType, final boolean isClickHeader) {
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        }

        isRequestedNewWindow = true;
        DialogMaker.closeProgressDialog();

        // The store opens when items are cached or a connection is up. Only when both are missing
        // is the connection error shown.
        if (!BuracoItemsManager.hasCachedAvailableItems() && !ConnectReachability.instance().isConnected()) {
            HashMap<Object, Object> mapArgs = new HashMap<Object, Object>();
            mapArgs.put(DialogMaker.Values.TITLE, R.string.connection_error);
            mapArgs.put(DialogMaker.Values.TEXT_INFO, R.string.store_connection_error);
            mapArgs.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
            mapArgs.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                }
            });
            
            DialogMaker.showComplexInfoDialogWithIcon(this, mapArgs);
        } else {
            if (isClickHeader) {
                AnalyticsManager.instance().sendEvent(
                        getAnalyticsScreenName(),
                        "click",
                        (pStoreType == WalletType.COIN ? "button.coinsnew" : "button.gems")
                );
            }

            Intent intent = new Intent(this, StoresActivity.class);
            // The opening class travels as LAST_ACTIVITY, which a menu activity's onCreate stores
            // in lastActivityClass.
            intent.putExtra(LAST_ACTIVITY, getClass());
            intent.putExtra("store_type", pStoreType);

            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        isRequestedNewWindow = false;
    }

    /**
     * Libera a abertura de novas janelas após um breve intervalo.
     */
    protected void closeRequestedWindow() {
        closeRequestedWindowStatic(this);
    }

    /**
     * Each call creates its own Timer. After 500 ms the task posts the flag reset to the UI
     * thread, and every pending timer clears the flag when it fires, whoever set the flag since.
     */
    public static void closeRequestedWindowStatic(final Activity context) {
        Logger.log(context.getClass(), "closeRequestedWindowStatic(context);");
        Timer timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isRequestedNewWindow = false;
                    }
                });
            }
        };

        timer.schedule(task, 500);
    }

    @Override
    public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        if (pRequestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Only the first grant result is checked. An empty result, which Android gives for an
            // interrupted request, counts as a denial.
            if (pGrantResults.length > 0 && pGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LoginManager.instance().googleLogin(this);
            } else {
                DialogMaker.showLoginResultPopup(this, R.string.login_google, R.string.google_not_connected, null);
            }
        } else {
            super.onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults);
        }
    }

    /**
     * Mostra o coach mark com o custo da partida e, ao fechá-lo, executa a ação seguinte.
     *
     * @param pActionAfterCouchMark executada ao fechar o coach mark
     * @param type                  o tipo de partida
     */
    protected void showCoachMark(final Runnable pActionAfterCouchMark, final RewardItem.MatchType type) {
        // Sets the coach-mark flag and disables header and options input until the exit button
        // undoes both.
        isCoachMarkShowing = true;
        viewAnimator.disableHeader();
        viewAnimator.disableOptions();

        AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());

        // Exibe coach mark.
        final View relativeLayoutMainCouchMark = findViewById(R.id.relativeLayoutMainCouchMark);
        // The layout must contain this view, because it is used without a check.
        relativeLayoutMainCouchMark.setVisibility(View.VISIBLE);

        // Alterando o texto
        TextView textView = (TextView) Utilities.findViewById(this, R.id.textViewCoinAmout);
        // Both texts are format strings filled with the match cost for the given match type.
        textView.setText(String.format(Locale.getDefault(), getString(R.string.coachmark_coins_equal_match_50_coins), monetization.getMatchSpendValue(type)));

        // Alterando o texto
        textView = (TextView) Utilities.findViewById(this, R.id.textViewMatchSpendDescription);
        textView.setText(String.format(Locale.getDefault(), getString(R.string.coachmark_coins_equal_match_description), monetization.getMatchSpendValue(type)));


        // Exit hides the overlay, re-enables input, records that the coach mark was shown for this
        // type, and then runs the follow-up action.
        viewAnimator.addScaleAnimationOnClick(findViewById(R.id.textViewTutorialExit), new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.ok");

                isCoachMarkShowing = false;
                relativeLayoutMainCouchMark.setVisibility(View.GONE);
                viewAnimator.enableHeader();
                viewAnimator.enableOptions();

                BuracoFeatureToggle.registerCouchMarkShown(getApplicationContext(), type);
                runOnUiThread(pActionAfterCouchMark);
            }
        });

        // Help opens the FAQ and leaves the coach mark visible underneath.
        viewAnimator.addScaleAnimationOnClick(findViewById(R.id.textViewTutorialHelp), new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.help");

                FAQActivity.start(BaseMenuActivity.this);
            }
        });
    }

    /**
     * Returns true whenever the system reports an active network, whether or not that network
     * reaches the internet. A missing service or any exception gives false.
     */
    public static boolean isInternetAvailable(Context pContext) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return (networkInfo != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The update button clears the dialog's dismiss listener before opening the store page, so
     * pDismissAction does not run on that path. The cancel button runs pCancelAction.
     */
    protected void checkObligatoryUpdate(Activity pActivity, View.OnClickListener pCancelAction, DialogInterface.OnDismissListener pDismissAction) {
        HashMap<Object, Object> mapArgs = new HashMap<Object, Object>();

        mapArgs.put(DialogMaker.Values.TITLE, R.string.obligatory_update);
        mapArgs.put(DialogMaker.Values.TITLE_COLOR, android.R.color.tertiary_text_light);
        mapArgs.put(DialogMaker.Values.TEXT_INFO, R.string.game_update);
        mapArgs.put(DialogMaker.Values.DIALOG_BACKGROUND_DRAWABLE, R.drawable.popup_bkg_new);
        mapArgs.put(DialogMaker.Values.DIALOG_TITLE_BACKGROUND, 0);
        mapArgs.put(DialogMaker.Values.IS_LINE_ABOVE_TITLE_CENTERED, 0f);

        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_1_LABEL, R.string.game_update_ok);
        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_1_DRAWABLE, R.drawable.btn_blue_popup);
        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_1_ACTION,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogMaker.getDialog().setOnDismissListener(null);
                        GameSoundsManager.INSTANCE.playAction();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.lormeren.buracoiap")));
                    }
                });

        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_2_LABEL, R.string.game_update_cancel);
        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_2_TEXT_COLOR, "#08669A");
        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_2_DRAWABLE, R.drawable.btn_grey_popup);
        mapArgs.put(DialogMaker.Values.BUTTON_LARGE_2_ACTION, pCancelAction);
        mapArgs.put(DialogMaker.Values.ON_DISMISS_LISTENER, pDismissAction);

        DialogMaker.showComplexInfoDialogWithIcon(pActivity, mapArgs);
    }
    
    protected void setupOptionsButton() {
        
    }

    @Override
    public DialogsLifecycle getDialogsLifecycle() {

        // Both callbacks are empty, and the same instance is returned on every call.
        if (dialogsLifecycle == null) {
            dialogsLifecycle = new DialogsLifecycle() {
                @Override
                public void onShowDialog() {

                }

                @Override
                public void onHideDialog() {

                }
            };
        }

        return dialogsLifecycle;
    }

    @Override
    public Activity onActivityNeeded() {
        return this;
    }

    @Override
    public void onConnectionSuccess() {
        configuraGooglePlayGamesPopups();
    }

    @Override
    public void onCredentialsGranted(String userName, String googleToken) {
        LoginManager.instance().onCredentialsGranted(userName, googleToken);
    }

    @Override
    public void onError(int pErroCode) {
        LoginManager.instance().onCredentialsError(pErroCode);
    }

    protected abstract void onClickBackButton();

    protected boolean isVip = false;
    protected boolean isCoachMarkShowing = false;
    /**
     * Set in onPause and read in onResume, so entry animations play once per instance.
     */
    public boolean hasPlayedOnPauseEvent = false;

    @Override
    public boolean shouldInitEventsBroker() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Login results are passed on only when they carry data, while Facebook and Play Games
        // receive every result, including a null intent.
        if (data != null) {
            LoginManager.instance().onActivityResult(this, requestCode, resultCode, data);
        }
        
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
        GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);

        // Returning from the mini store clears both the animation lock and the window lock
        // directly, whatever the result code.
        if (requestCode == REQUEST_CODE_GAIN_COINS_STORE) {
            // retomando o controle dos botões.
            ViewAnimator.isAnimationPlaying = false;
            isRequestedNewWindow = false;

            if (resultCode == RESULT_OK) {
                Logger.log(this.getClass().getSimpleName(), "RESULT_OK || onGainCoinsSuccessCallback != null %s", String.valueOf(onGainCoinsSuccessCallback != null));
                if (onGainCoinsSuccessCallback != null) {
                    runOnUiThread(onGainCoinsSuccessCallback);
                }

                onGainCoinsSuccessCallback = null;
            } else {
                Logger.log(this.getClass().getSimpleName(), "RESULT_CANCEL");
            }
        }
    }

    /**
     * Intent extra key holding the Class of the opening activity. openStore writes it and onCreate
     * reads it.
     */
    public static final String LAST_ACTIVITY = "LAST_ACTIVITY";
    public static final String IS_OPEN_STORE = "IS_OPEN_STORE";

}
