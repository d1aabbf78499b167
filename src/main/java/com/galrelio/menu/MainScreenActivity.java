/*
 * Runs the home menu screen: it wires the single-player, multiplayer and create-room buttons,
 * shows coach marks, login popups and confirmation dialogs, and routes the user to the next
 * activity. The static starters reopen this screen with FLAG_ACTIVITY_CLEAR_TOP, either after a
 * logout or with a request to force a login and then go to a given activity class or handle a
 * match-invite ticket. onResume does its main work once per pause/resume cycle. It either offers
 * to reconnect an ongoing match, or continues to the coach mark, the login check and the daily
 * bonus. The base-class flag isRequestedNewWindow blocks repeated taps while a navigation or
 * dialog is pending, and closeRequestedWindow releases it.
 */
package com.galrelio.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormeren.analytics.EventSender;
import com.lormeren.analytics.firebase.UserProperties;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.social.model.UserStatus;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.lormeren.v2.DeeplinkHandler;
import com.lormeren.v2.activity.GameSelectionActivity;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.MainScreenAnimations;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.Stats;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.dailybonus.DailyBonusManager;
import com.galrelio.buraco.dailybonus.DailyBonusReceiver;
import com.galrelio.buraco.match.IOnGoingMatchReconnection;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.buraco.reward.VideoAd;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.coach_mark.ICoachMark;
import com.galrelio.coach_mark.MainScreenCoachMark;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.onlineservice.IGalrelioOnlineCallBack;
import com.galrelio.onlineservice.GalrelioOnlineService;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.rating.AppRater;
import com.galrelio.singleplayer.SPNewGameActivity;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

public class MainScreenActivity extends BaseMenuActivity {

  /**
   * Intent extra keys read back in onResume and returnToCallerActivity: EXTRA_FORCE_LOGIN holds a
   * boolean, EXTRA_ACTIVITY_CLASS a Class stored as a Serializable, and EXTRA_TICKET_ID a String.
   */
  public static final String EXTRA_FORCE_LOGIN = "extraForceLogin";
  public static final String EXTRA_ACTIVITY_CLASS = "extraActivityClass";
  public static final String EXTRA_TICKET_ID = "extraTicketId";
  private static final String TAG = "MainScreenActivity";
  private MainScreenCoachMark mainScreenCoachMark;
  private TextView numberPlayerOnlineTextView;
  /**
   * Set at the end of every onResume and cleared in onPause. A second onResume with no onPause in
   * between skips the whole guarded block, including the base-class onResume call inside it.
   */
  private boolean hasResumeFired = false;

  /**
   * Logs out before the screen is reopened. With CLEAR_TOP, activities above an existing instance
   * of this screen in the task are cleared. The caller is not finished directly here; it goes only
   * if it sits above this screen. The zero transition arguments turn off the switch animation.
   */
  public static void startLoggingOutUser(Activity activityToFinish) {
    LoginManager.instance().logout();
    Intent it = new Intent(activityToFinish, MainScreenActivity.class);
    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activityToFinish.startActivity(it);
    activityToFinish.overridePendingTransition(0, 0);
  }

  /**
   * Adds EXTRA_FORCE_LOGIN so that onResume shows the login popup. After a successful login,
   * returnToCallerActivity starts activityToReturnClass.
   */
  public static void startForcingLogin(Activity activityToFinish,
                                       Class<? extends Activity> activityToReturnClass) {
    Intent it = new Intent(activityToFinish, MainScreenActivity.class);
    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    it.putExtra(EXTRA_FORCE_LOGIN, true);
    it.putExtra(EXTRA_ACTIVITY_CLASS, activityToReturnClass);
    activityToFinish.startActivity(it);
    activityToFinish.overridePendingTransition(0, 0);
  }

  /**
   * Same as the two-argument variant, plus a ticket id. When the id is non-empty, a successful
   * login hands it to the deep-link handler, and the activity class is not started.
   */
  public static void startForcingLogin(Activity activityToFinish,
                                       Class<? extends Activity> activityToReturnClass,
                                       String ticketId) {
    Intent it = new Intent(activityToFinish, MainScreenActivity.class);
    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    it.putExtra(EXTRA_FORCE_LOGIN, true);
    it.putExtra(EXTRA_ACTIVITY_CLASS, activityToReturnClass);
    it.putExtra(EXTRA_TICKET_ID, ticketId);
    activityToFinish.startActivity(it);
    activityToFinish.overridePendingTransition(0, 0);
  }

  @Override
  protected void onClickBackButton() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_main_screen);

    verifyForLogin = false;
    // onResume calls this again. The null check inside keeps a single VideoAd for the life of the
    // activity.
    initVideoAdIfNeeded();

    HashMap<String, String> homeViewParams = new HashMap<>(1);
    homeViewParams.put("screen", "home");
    AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_home_view, homeViewParams);

    StoresConfigs.instance().isToUseSmartAds();

    setToFullScreen();

    numberPlayerOnlineTextView = (TextView) findViewById(R.id.numPlayerOnlineText);
    findViewById(R.id.buttonBack).setVisibility(View.GONE);

    // Each main button runs its handler through the view animator's scale-on-click wrapper, not
    // through a plain click listener.
    viewAnimator.addScaleAnimationOnClick(findViewById(R.id.buttonSinglePlayer), new Runnable() {
      @Override
      public void run() {
        onClickPlaySinglePlayerButton();
      }
    });
    viewAnimator.addScaleAnimationOnClick(findViewById(R.id.buttonMultiplayer), new Runnable() {
      @Override
      public void run() {
        onClickPlayMultiplayerButton();
      }
    });

    viewAnimator.addScaleAnimationOnClick(findViewById(R.id.buttonCreateRoom), new Runnable() {
      @Override
      public void run() {
        onClickCreateRoomButton();
      }
    });


    // Must exist before the first onResume, because onScreenResumed, onClickCreateRoomButton and
    // onBackPressed all use it without a null check.
    mainScreenCoachMark = new MainScreenCoachMark(getApplicationContext(),
        getWindow().getDecorView().getRootView());

    Stats.load(getApplicationContext());

    // The store opens only when the IS_OPEN_STORE extra is present and true. isRequestedNewWindow
    // is reset to false just before openStore is called.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null && bundle.containsKey("IS_OPEN_STORE")
        && bundle.getBoolean("IS_OPEN_STORE")) {
      isRequestedNewWindow = false;
      openStore(WalletType.COIN, false);
    }
  }

  /**
   * The analytics event depends on whether the coach mark is on screen when the button is tapped.
   * A user with any saved login goes straight to game selection. Otherwise the login popup is
   * shown, and it opens game selection only through its success callback.
   */
  private void onClickCreateRoomButton() {

    if (mainScreenCoachMark.isCoachMarkVisible()) {
      EventSender.getInstance(getApplicationContext()).sendOnClickHomeCoachMarkNewGameSelectionTableEvent();
    } else {
      EventSender.getInstance(getApplicationContext()).sendOnClickHomeGameSelectionTableEvent();
    }

    HashMap<String, String> setUpTableParams = new HashMap<>(1);
    setUpTableParams.put("screen", "home");
    AdjustTrackerFacade.trackGeneric(R.string.adjusttracker_click_home_set_up_table, setUpTableParams);

    GameSoundsManager.INSTANCE.playAction();

    final Context context = getApplicationContext();
    // The four checks short-circuit, so evaluation stops at the first saved login found.
    final boolean isLogged = LoginSavedManager.hasLoginGalrelio(context) ||
        LoginSavedManager.hasLoginFacebook(context) ||
        LoginSavedManager.hasLoginGuest(context) ||
        LoginSavedManager.hasLoginGoogle(context);

    if (isLogged) {
      mainScreenCoachMark.hideCoachMark();
      Intent gameSelectionIntent = new Intent(this, GameSelectionActivity.class);
      startActivity(gameSelectionIntent);
      return;
    }

    // The banner is hidden for the popup and restored by the dismiss listener below. If
    // DialogMaker holds no dialog at that point, nothing restores it.
    hideBanner();
    LoginManager.instance().showLoginPopup(this, R.string.main_screen_login_create_room,
        getAnalyticsScreenName("Connect"), new Runnable() {
          @Override
          public void run() {
            mainScreenCoachMark.hideCoachMark();
            startActivity(new Intent(MainScreenActivity.this, GameSelectionActivity.class));
          }
        });
    if (DialogMaker.getDialog() != null) {
      DialogMaker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          showBanner();
        }
      });
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disconnects the games client when this screen is destroyed, including when a CLEAR_TOP
    // restart recreates it.
    GooglePlayGames.instance().disconnect();
  }

  private void initVideoAdIfNeeded() {
    if (videoAd == null) {
      videoAd = new VideoAd(this);
    }
  }

  @Override
  protected void setupOptionsButton() {
    // The home screen shows both the options button and the achievements button.
    buttonOptions.setVisibility(View.VISIBLE);
    buttonAchievements.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "home";
  }

  @Override
  protected void onResume() {
    // These two analytics calls sit outside the hasResumeFired guard, so every resume reports the
    // screen view, even repeated ones.
    AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
    AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
    if (!hasResumeFired) {
      // An ongoing match replaces the usual flow. The coach mark, the login check and the daily
      // bonus run only when no match is waiting to be resumed.
      if (OnGoingMatchHandler.getInstance().hasOnGoingMatch(getApplicationContext())) {
        askForMatchReconnection();
      } else {
        onScreenResumed();
      }
      super.onResume();
      updateNumberOfPlayersOnline();
      initVideoAdIfNeeded();
      ImmersiveUtil.hideSystemUI(this.getWindow());
      setUserProperties();
      if (getIntent().getBooleanExtra(EXTRA_FORCE_LOGIN, false)) {
        // The extra is removed before forceLogin, so a later resume with the same intent does not
        // show the login popup a second time.
        getIntent().removeExtra(EXTRA_FORCE_LOGIN);
        forceLogin();
      }
    }
    hasResumeFired = true;
    // Set to AVAILABLE on every resume. A successful match reconnection sets BUSY before leaving
    // this screen.
    setUserStatus(UserStatus.AVAILABLE);
  }

  /**
   * Builds a two-button dialog. The deny button ends the stored match through endMatch. The
   * confirm button shows a loading indicator and calls tryReconnectMatch with the listener below;
   * each outcome of the listener closes that indicator.
   */
  private void askForMatchReconnection() {
    Log.i(TAG, "askForMatchReconnection()");
    final OnGoingMatchHandler onGoingMatchHandler = OnGoingMatchHandler.getInstance();
    HashMap<Object, Object> config = new HashMap<>();
    config.put(DialogMaker.Values.TITLE, R.string.match_reconnection_dialog_title);
    config.put(DialogMaker.Values.TEXT_INFO, R.string.match_reconnection_dialog_message);
    config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.match_reconnection_dialog_deny);
    config.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onGoingMatchHandler.endMatch(getApplicationContext());
      }
    });
    config.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.match_reconnection_dialog_confirm);
    config.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogMaker.showSimpleLoading(MainScreenActivity.this, false, null);
        IOnGoingMatchReconnection listener = new IOnGoingMatchReconnection() {
          @Override
          public void onSuccess() {
            DialogMaker.closeProgressDialog();
            setUserStatus(UserStatus.BUSY);
            finish();
            Intent intent = new Intent(MainScreenActivity.this, BuracoActivity.class);
            startActivity(intent);
          }

          @Override
          public void onFailed(final String errorMessage) {
            Log.d(TAG, "askForMatchReconnection() - " + errorMessage);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                DialogMaker.closeProgressDialog();
                HashMap<Object, Object> config = new HashMap<>();
                config.put(DialogMaker.Values.TITLE, R.string.buraco_game_reconnect_match_finished_title);
                config.put(DialogMaker.Values.TEXT_INFO, R.string.buraco_game_reconnect_match_finished_info);
                config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
                DialogMaker.showComplexInfoDialogWithIcon(MainScreenActivity.this, config);
              }
            });
          }

          @Override
          public void onConnectionLost() {
            Log.d(TAG, "askForMatchReconnection() - onConnectionLost()");
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                DialogMaker.closeProgressDialog();
                HashMap<Object, Object> config = new HashMap<>();
                config.put(DialogMaker.Values.TITLE, R.string.lost_connection);
                config.put(DialogMaker.Values.TEXT_INFO, R.string.cant_communicate_server);
                config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
                DialogMaker.showComplexInfoDialogWithIcon(MainScreenActivity.this, config);
              }
            });
          }
        };
        onGoingMatchHandler.tryReconnectMatch(getApplicationContext(), listener);
      }
    });
    DialogMaker.showComplexInfoDialogWithIcon(this, config);
  }

  /**
   * Used only when EXTRA_FORCE_LOGIN was set. A successful login continues to
   * returnToCallerActivity, while dismissing the popup only restores the banner.
   */
  private void forceLogin() {
    GameSoundsManager.INSTANCE.playAction();
    hideBanner();
    LoginManager.instance().showLoginPopup(this, R.string.connect_daily_bonus,
        getAnalyticsScreenName("Connect"), new Runnable() {
          @Override
          public void run() {
            returnToCallerActivity();
          }
        });
    if (DialogMaker.getDialog() != null) {
      DialogMaker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          showBanner();
        }
      });
    }
  }

  private void returnToCallerActivity() {
    // A non-empty ticket takes priority over the activity-class extra; with a ticket, the class
    // extra is not read. This path relies on the extras that startForcingLogin puts on the intent.
    String ticketId = getIntent().getStringExtra(EXTRA_TICKET_ID);
    if (!TextUtils.isEmpty(ticketId)) {
      DeeplinkHandler handler = new DeeplinkHandler(getApplicationContext());
      handler.handleMatchInviteType(ticketId);
    } else {
      Class<? extends Activity> activityClass =
          (Class<? extends Activity>) getIntent().getSerializableExtra(EXTRA_ACTIVITY_CLASS);
      Intent gameIntent = new Intent(this, activityClass);
      startActivity(gameIntent);
    }
  }

  private void setUserProperties() {
    // The wallet is created before it is read. The coin balance and the RUBY balance are then
    // copied into the analytics user properties as coins and gems.
    WalletManager.createInstance(getApplicationContext());
    UserProperties.getInstance(getApplicationContext()).
        setCoinsAmount(WalletManager.instance().getValue(WalletType.COIN));
    UserProperties.getInstance(getApplicationContext()).
        setGemsAmount(WalletManager.instance().getValue(WalletType.RUBY));
  }

  /**
   * Non-VIP players register a bonus receiver, then ask the manager to verify the bonus. VIP
   * players get no bonus; AppRater runs instead. If a dialog is then held by DialogMaker, the
   * banner is hidden until that dialog is dismissed.
   */
  private void verifyDailyBonus() {
    if (!GalrelioPlayerManager.isVip(MainScreenActivity.this)) {
      DailyBonusManager.instance().setListener(new DailyBonusReceiver() {
        @Override
        public boolean onDailyBonusReceived() {
          // VIP status is checked again when the bonus arrives. The callback can fire after
          // registration, and a VIP at that point gets no coins but the call still returns true.
          if (GalrelioPlayerManager.isVip(MainScreenActivity.this)) {
            return true;
          }

          try {
            Logger.log(getClass(), "DailyBonus given, showDialog!");
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                isUpdateHeaderAvailable = false;
                // Coins are credited with the monetization daily-bonus value before the bonus
                // dialog is shown and the sync runs.
                WalletManager.instance().apply(WalletType.COIN, monetization.getDailyBonusValue());
                showDailyBonus();
                SpiadManager.instance().spiadSync();
              }
            });
            // Returns true once the UI work has been posted, not once it has run. False is
            // returned only when posting threw.
            return true;
          } catch (Exception e) {
            e.printStackTrace();
            Logger.log(getClass(), "DailyBonus not given!");
          }
          return false;
        }
      });

      DailyBonusManager.instance().verifyDailyBonus();
    } else {
      AppRater.app_launched(this);
      if (DialogMaker.getDialog() != null) {
        hideBanner();
        DialogMaker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            showBanner();
          }
        });
      }
    }
  }


  private void onScreenResumed() {
    // Nothing happens while the main-screen animations are active, so a resume during them skips
    // the login check and the daily bonus.
    if (!MainScreenAnimations.isAnimationsActive()) {

      // When the coach mark is shown, verifyLogin and verifyDailyBonus are deferred until it is
      // dismissed. Otherwise the create-room mark is shown and both run at once.
      if (mainScreenCoachMark.shouldShowCoachMark()) {
        mainScreenCoachMark.setListener(new ICoachMark() {
          @Override
          public void onShowCoachMark() {
            EventSender.getInstance(getApplicationContext()).sendViewCoachMarkNewEvent();
            hideBanner();
          }

          @Override
          public void onCoachMarkDismiss() {
            verifyLogin(null, null, null);
            verifyDailyBonus();
            showBanner();
          }
        });
        mainScreenCoachMark.showCoachMark();
      } else {
        mainScreenCoachMark.showCreateRoomButtonMark();
        verifyLogin(null, null, null);
        verifyDailyBonus();
      }
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
    // Clearing the flag makes the next onResume run the full flow again. Removing the bonus
    // listener stops a bonus that arrives while paused from calling back into this activity.
    hasResumeFired = false;
    hasPlayedOnPauseEvent = true;
    DailyBonusManager.instance().setListener(null);
  }

  @Override
  public void onBackPressed() {
    // Back first closes a visible coach mark. A pending navigation, or a back press already
    // handled by the events broker, also stops here.
    boolean hideCoachMark = mainScreenCoachMark.hideCoachMark();

    if (hideCoachMark || isRequestedNewWindow || isEventsBrokerBackPressed()) {
      return;
    }

    hideBanner();
    GameSoundsManager.INSTANCE.playWarning();

    // Exit confirmation: only the first button has an action, which finishes this screen. The
    // extra button has a label and no action, and any dismissal restores the banner.
    HashMap<Object, Object> config = new HashMap<>();
    config.put(DialogMaker.Values.TITLE, R.string.dialog_leave_title);
    config.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_leave_message);
    config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_leave_confirm);
    config.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.dialog_leave_denied);
    config.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    config.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        showBanner();
      }
    });

    DialogMaker.showComplexInfoDialogWithIcon(this, config);
  }

  private void updateNumberOfPlayersOnline() {
    // The count is fetched asynchronously and applied on the UI thread. For example, totalOnline
    // "1234" becomes "1234", a space, then the players_online string.
    GalrelioOnlineService.INSTANCE.getTotalOnlineWithCallBack(new IGalrelioOnlineCallBack() {
      @Override
      public void onReceiveTotalOnline(final String totalOnline) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            numberPlayerOnlineTextView.setText(totalOnline.concat(" ").concat(getResources().
                getString(R.string.players_online)));
          }
        });
      }
    });
  }

  public void onClickPlaySinglePlayerButton() {
    // Guard against repeated taps. The flag stays set until goToNextScreen, goToGame or the
    // dialog's cancel listener releases it.
    if (isRequestedNewWindow) {
      return;
    }

    isRequestedNewWindow = true;
    AnalyticsManager.instance().reportConnectionStatus(this);
    AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.singleplayer");
    GameSoundsManager.INSTANCE.playAction();

    // When a saved game exists, the user chooses between continuing it through goToGame and
    // starting a new game in SPNewGameActivity. Without a save, the new-game screen opens
    // directly.
    if (SaveGameManager.hasSavedGame(this)) {
      final String category = getAnalyticsScreenName("ContinueGame");
      AnalyticsManager.instance().sendEvent(category, "view", category);
      hideBanner();
      HashMap<Object, Object> config = new HashMap<>();
      config.put(DialogMaker.Values.TITLE, R.string.saved_game);
      config.put(DialogMaker.Values.TEXT_INFO, R.string.incomplete_game);
      config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
      config.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.new_game);
      config.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AnalyticsManager.instance().sendEvent(category, "click", "button.continuegame");
          goToGame();
        }
      });
      config.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AnalyticsManager.instance().sendEvent(category, "click", "button.newgame");
          goToNextScreen(SPNewGameActivity.class);
        }
      });
      DialogMaker.showComplexInfoDialogWithIcon(MainScreenActivity.this, config);
      // The cancel listener is attached after the dialog is shown. Cancelling by back or by
      // touching outside is the only path here that releases the flag without navigating.
      DialogMaker.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          AnalyticsManager.instance().sendEvent(category, "back", "");
          showBanner();
          closeRequestedWindow();
        }
      });
    } else {
      goToNextScreen(SPNewGameActivity.class);
    }

  }

  public void onClickPlayMultiplayerButton() {
    // Same repeated-tap guard as single player. The no-network branch and the exception branch
    // release it at once; the mobile-data branch keeps it until proceedWithPlayingOnline
    // navigates.
    if (isRequestedNewWindow) {
      return;
    }

    isRequestedNewWindow = true;
    AnalyticsManager.instance().reportConnectionStatus(this);
    AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.multiplayer");

    try {
      ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      // A missing service, or no active network, counts as offline.
      if (conMgr == null || conMgr.getActiveNetworkInfo() == null) {
        hideBanner();
        HashMap<Object, Object> config = new HashMap<>();
        config.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
        config.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_no_internet_connection);
        config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
        config.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            showBanner();
          }
        });
        DialogMaker.showComplexInfoDialogWithIcon(MainScreenActivity.this, config);
        closeRequestedWindow();

      } else if (conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
        // On mobile data a warning is shown first. Its dismiss listener continues to online play
        // however the dialog is closed, so the warning never blocks.
        hideBanner();
        HashMap<Object, Object> config = new HashMap<>();
        config.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
        config.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_connection_warning);
        config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
        config.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            showBanner();
            proceedWithPlayingOnline();
          }
        });
        DialogMaker.showComplexInfoDialogWithIcon(MainScreenActivity.this, config);

      } else {
        // Any other connection type continues online without a dialog.
        proceedWithPlayingOnline();
      }
    } catch (Exception e) {
      // Any exception during the check is treated as having no connection, and the same offline
      // dialog is shown.
      e.printStackTrace();
      hideBanner();
      HashMap<Object, Object> config = new HashMap<>();
      config.put(DialogMaker.Values.TITLE, R.string.dialog_title_warning);
      config.put(DialogMaker.Values.TEXT_INFO, R.string.dialog_title_no_internet_connection);
      config.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
      config.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          showBanner();
        }
      });
      DialogMaker.showComplexInfoDialogWithIcon(MainScreenActivity.this, config);
      closeRequestedWindow();
    }
  }

  /**
   * The saved logins are tried in a fixed order: Galrelio, Facebook, guest, Google. The first
   * match goes straight to multiplayer game selection. With none saved, the login popup is shown
   * and multiplayer opens after a successful login.
   */
  private void proceedWithPlayingOnline() {
    GameSoundsManager.INSTANCE.playAction();
    String category = getAnalyticsScreenName("MPAutoLogin");
    if (LoginSavedManager.hasLoginGalrelio(getApplicationContext())) {
      AnalyticsManager.instance().sendEvent(category, "loginjogatina", "");
      goToNextScreen(com.galrelio.multiplayer.GameSelectionActivity.class);

    } else if (LoginSavedManager.hasLoginFacebook(getApplicationContext())) {
      AnalyticsManager.instance().sendEvent(category, "loginfacebook", "");
      goToNextScreen(com.galrelio.multiplayer.GameSelectionActivity.class);

    } else if (LoginSavedManager.hasLoginGuest(this)) {
      AnalyticsManager.instance().sendEvent(category, "loginguest", "");
      goToNextScreen(com.galrelio.multiplayer.GameSelectionActivity.class);

    } else if (LoginSavedManager.hasLoginGoogle(this)) {
      AnalyticsManager.instance().sendEvent(category, "logingoogle", "");
      goToNextScreen(com.galrelio.multiplayer.GameSelectionActivity.class);

    } else {
      AnalyticsManager.instance().sendEvent(category, "nologin", "");
      GameSoundsManager.INSTANCE.playAction();
      hideBanner();
      LoginManager.instance().showLoginPopup(this, R.string.connect_daily_bonus,
          getAnalyticsScreenName("Connect"), new Runnable() {
            @Override
            public void run() {
              goToNextScreen(com.galrelio.multiplayer.GameSelectionActivity.class);
            }
          });
      // Dismissing the popup, whether or not login succeeded, restores the banner and releases the
      // tap guard.
      if (DialogMaker.getDialog() != null) {
        DialogMaker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            showBanner();
            closeRequestedWindow();
          }
        });
      }
    }
  }

  /**
   * Sets the flag, stops the animations, launches the screen, then releases the flag, so the guard
   * covers only this synchronous launch. Non-multiplayer screens get LAST_ACTIVITY set to this
   * class.
   */
  private void goToNextScreen(Class pClass) {
    isRequestedNewWindow = true;
    MainScreenAnimations.stop();

    // The multiplayer game selection screen has its own start routine
    if (com.galrelio.multiplayer.GameSelectionActivity.class == pClass) {
      com.galrelio.multiplayer.GameSelectionActivity.start(this, MainScreenActivity.class);
    } else {
      Intent intent = new Intent(this, pClass);
      intent.putExtra("LAST_ACTIVITY", MainScreenActivity.class);
      overridePendingTransition(0, 0);
      startActivity(intent);
    }
    closeRequestedWindow();
  }

  private void setToFullScreen() {
    // Sets the window fullscreen flag. This is separate from the immersive system-UI hiding done
    // in onResume.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  private void goToGame() {
    // The continue-saved-game path sets the static game mode to 1 before the game activity starts,
    // then releases the tap guard.
    BuracoGameManager.gameMode = 1;
    startActivity(new Intent(this, BuracoActivity.class));
    overridePendingTransition(0, 0);
    closeRequestedWindow();
  }

  private void hideBanner() {

  }

  private void showBanner() {

  }

}
