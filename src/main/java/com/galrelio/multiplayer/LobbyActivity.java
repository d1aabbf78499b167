/*
 * Runs the online multiplayer lobby. It shows the rules of the selected Buraco variant, then lets
 * the player pick a two- or four-player match. A click passes through checks for coins, play
 * blocks, the coach mark and the first-run tutorial. It then sends a play-now request to the
 * server, a ranked one for VIP players, and waits up to 30 seconds behind a loading dialog. Server
 * replies arrive in onCommandReceived. connectMatch charges the match cost and opens the game
 * screen, connectServer reconnects to another host, and the other commands refresh profile data or
 * the online count. The state field and the inherited isRequestedNewWindow flag keep clicks and
 * requests from running twice.
 */
package com.galrelio.multiplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.smartfoxsocial.model.commands.ConnectMatch;
import com.lormeren.social.model.UserStatus;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.AdManager;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.buraco.tutorial.BuracoFeatureToggle;
import com.galrelio.buraco.tutorial.BuracoTutorialActivity;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.GameInfoData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.ranking.WebRankingActivity;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Registers itself with ServerManager as the command callback while the player is logged in. The
 * callback is set to null on cancel, on the 30-second timeout and when leaving the screen, so that
 * late server commands are not handled.
 */
public class LobbyActivity extends BaseMenuActivity implements IServerCommandCallBack {
	
	public Typeface font; 
	
	TextView textViewBuracoType;
	private TextView textViewNumberOfOnlinePlayers;
	/**
	 * Shared by all instances: it turns outgoing command objects into JSON and parses the cmdData
	 * JSON of incoming commands.
	 */
	private static GameStateJson jSonConverter = new GameStateJson();
	private static final int STATE_ON_LOBBY = 1;
	private static final int STATE_ENTERING_ROOM = 2;
	
	/**
	 * Set to STATE_ENTERING_ROOM once a play-now request is sent. It returns to STATE_ON_LOBBY on
	 * cancel, on a server error, on cancelOpenToStart and on each logged-in resume. playNow sends
	 * a request only in STATE_ON_LOBBY.
	 */
	private int state = STATE_ON_LOBBY;
	
    /**
     * Holds the 30-second matchmaking timeout. playNow replaces it on each request, and it is
     * cancelled when a match arrives, on an error, when the loading dialog is cancelled and in
     * onDestroy.
     */
    private Timer connectionTimer;
    
	/**
	 * Static, so the variant chosen before this screen opens is read in onCreate. buracoType also
	 * selects the rule texts, the ranking page and the key of the server info in the player's
	 * games map.
	 */
	public static String buracoTypeName = "";
	public static BuracoType buracoType;
	/**
	 * The tutorial's return through onActivityResult, whatever its result code, becomes a deferred
	 * playNow.
	 */
	private static final int TUTORIAL_REQUEST_CODE = 192;

	View linearLayoutRules;
	private ImageView imageViewSameValueRule;
	private ImageView imageViewDiscardPileRule;
	private ImageView imageViewGoingOutRule;
	private TextView descSameValue;
	private TextView descDiscardPile;
	private TextView descGoingOut;
	/**
	 * True only for VIP players. It selects the ranked command names for both the play-now request
	 * and its cancel.
	 */
	private boolean isRanked = false;
	private View buttonTwoPlayers;
	private View buttonFourPlayers;
	/**
	 * Defaults to 4 and is overwritten by startMatch just before playNow. It goes into both
	 * requests and picks which button the coin animation fills.
	 */
	private int numPlayers = 4;
	/**
	 * Stays null if buracoType matches none of the three variants handled in updateGameInfo().
	 */
	private String analyticsBuracoType;
	private Dialog progressDialog;
	private boolean isPlayerBlocked = false;
	private String blockedReason;
	/**
	 * Seconds of blocking left, computed by checkPlayerBlockedConditions and shown by
	 * getBlockedRemainingTime.
	 */
	private long remainingBlockedTime;
	/**
	 * Set when the tutorial returns. onResume consumes it once, and only while the player is
	 * logged in.
	 */
	private boolean mustStartPlayNow = false;
	/**
	 * True only after reconnect() has started a new connection. It is cleared before each
	 * deliberate disconnect, so that disconnect does not raise the communication-error dialog.
	 */
	private boolean mustShowConnectionLost = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState, R.layout.actvitity_lobby);
		
		StoresConfigs.instance().isToUseSmartAds();
		
		// Hides the top bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		linearLayoutRules = findViewById(R.id.linearLayoutRules);
		
		font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");
		
		textViewNumberOfOnlinePlayers = (TextView) findViewById(R.id.textViewNumberOfOnlinePlayers);
		textViewBuracoType = (TextView) findViewById(R.id.textViewBuracoType); 
		textViewBuracoType.setText(buracoTypeName); 
		
		imageViewSameValueRule = (ImageView) findViewById(R.id.imageViewRule1);
		imageViewDiscardPileRule = (ImageView) findViewById(R.id.imageViewRule2);
		imageViewGoingOutRule = (ImageView) findViewById(R.id.imageViewRule3);
		
		descSameValue = (TextView) findViewById(R.id.textViewRule1);
		descDiscardPile = (TextView) findViewById(R.id.textViewRule2);
		descGoingOut = (TextView) findViewById(R.id.textViewRule3);
		
		// setupButtons must run before hideViewsForAnimation below, because it assigns
		// buttonTwoPlayers and buttonFourPlayers. Without it, null views would be passed to the
		// animator.
		updateGameInfo();
		setupButtons();
		checkVipLimitations();
		// Skip the interstitial when the caller passed the "show_banner" extra
		if (getIntent().getExtras() == null
				|| !getIntent().getExtras().containsKey("show_banner")) {
			AdManager.getInstance().showInterstitial(this);
		}
		// Hides the views so that the entrance animation in onResume can reveal them.
		viewAnimator.hideViewsForAnimation(linearLayoutRules, buttonTwoPlayers,
				buttonFourPlayers, textViewBuracoType);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending match timeout so its task cannot show a dialog on a destroyed activity.
		// Any exception from cancel is ignored.
		if (connectionTimer != null) {
			try {				
				connectionTimer.cancel();
			} catch (Exception e) {
				
			}
		}
		connectionTimer = null;
		DialogMaker.close();
	}
	
	/**
	 * Fills the three rule rows (text and icon) and the analytics label for the current variant.
	 * If buracoType matches none of the branches, the texts stay empty and each icon is set from
	 * resource 0.
	 */
	@SuppressWarnings("ConstantConditions")
    private void updateGameInfo() {
		// Configura os textos e imagens das regras
		// (pilha aberta ou fechada, trincas, canastras)
		String mainRuleDescSameValue = "";
		String mainRuleDescDiscardPile = "";
		String mainRuleDescGoingOut = "";
		
		int imageSameValue = 0;
		int imageDiscardPile = 0;
		int imageGoingOut = 0;
		
		if (buracoType == BuracoType.BURACO) {
			analyticsBuracoType = "aberto";			

			mainRuleDescSameValue = getString(R.string.rule_same_value_1);
			mainRuleDescDiscardPile = getString(R.string.rule_discard_pile_1);
			mainRuleDescGoingOut = getString(R.string.rule_going_out_1);

			imageSameValue = R.drawable.lobby_icon_trios_no;
			imageDiscardPile = R.drawable.lobby_icon_pile_opened;
			imageGoingOut = R.drawable.lobby_icon_canasta_natural;
		}
		else if (buracoType == BuracoType.BURACO_FECHADO){
			analyticsBuracoType = "fechado";
			
			mainRuleDescSameValue = getString(R.string.rule_same_value_2);
			mainRuleDescDiscardPile = getString(R.string.rule_discard_pile_2);
			mainRuleDescGoingOut = getString(R.string.rule_going_out_2);

			imageSameValue = R.drawable.lobby_icon_trios_yes;
			imageDiscardPile = R.drawable.lobby_icon_pile_closed;
			imageGoingOut = R.drawable.lobby_icon_canasta_mixed;
		}
		else if (buracoType == BuracoType.BURACO_FECHADO_STBL){
			analyticsBuracoType = "stbl";
			
			mainRuleDescSameValue = getString(R.string.rule_same_value_3);
			mainRuleDescDiscardPile = getString(R.string.rule_discard_pile_3);
			mainRuleDescGoingOut = getString(R.string.rule_going_out_3);

			imageSameValue = R.drawable.lobby_icon_trios_no;
			imageDiscardPile = R.drawable.lobby_icon_pile_closed;
			imageGoingOut = R.drawable.lobby_icon_canasta_natural;
		}
		
		descSameValue.setText(mainRuleDescSameValue);
		descDiscardPile.setText(mainRuleDescDiscardPile);
		descGoingOut.setText(mainRuleDescGoingOut);
		
		imageViewSameValueRule.setImageResource(imageSameValue);
		imageViewDiscardPileRule.setImageResource(imageDiscardPile);
		imageViewGoingOutRule.setImageResource(imageGoingOut);
	}
	
	@Override
	protected void onClickBackButton() {
		// Ignored while back is disabled or an animation runs. Setting isRequestedNewWindow makes
		// other buttons ignore clicks until the exit animation's runnable clears the flag.
		if (buttonBack.isEnabled() && !ViewAnimator.isAnimationPlaying) {
		    isRequestedNewWindow = true;
		    this.goBackTo(null);
		}
	}
	
	@Override
	protected void setupOptionsButton() {
		super.setupOptionsButton();
		buttonOptions.setVisibility(View.VISIBLE);
		buttonLeaderboards.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected String getAnalyticsScreenName() {
		// While a coach mark is shown, analytics records the coach mark instead of the lobby.
		return !isCoachMarkShowing ? "gametypeMP" : "coachmark";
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
	public void onResume() {
		super.onResume();  
		
		AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName(analyticsBuracoType));
		AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(analyticsBuracoType), "view", getAnalyticsScreenName(analyticsBuracoType));
		
		SpiadManager.instance().spiadSync();
		
		// The entrance animation plays only on the first resume. After any onPause,
		// hasPlayedOnPauseEvent stays true, so later resumes skip it and the views keep their
		// state.
		if (!hasPlayedOnPauseEvent){
			viewAnimator.startAnimationLobby(true,
					textViewBuracoType, textViewNumberOfOnlinePlayers, linearLayoutRules,
					buttonTwoPlayers, buttonFourPlayers, null);
		}

		
		// Registering again and resetting the state lets playNow send a fresh request after
		// returning to this screen.
		if (PlayerProfile.instance().isLogged()){
			ServerManager.INSTANCE.setCommandCallBack(this);
			state = STATE_ON_LOBBY;

			// The deferred request from the tutorial is posted to the UI thread. The flag is
			// cleared right away, so a later resume does not search again.
			if (mustStartPlayNow) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						playNow();						
					}
				});
				mustStartPlayNow = false;
			}
		} else {
			// Not logged in: the player is warned, and OK returns to the main screen with
			// FLAG_ACTIVITY_CLEAR_TOP after the exit animation.
			GameSoundsManager.INSTANCE.playWarning();
			HashMap<Object, Object> values = new HashMap<Object, Object>();
			values.put(DialogMaker.Values.TEXT_INFO, R.string.need_to_be_logged);
			values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
			values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
						isRequestedNewWindow = true;
						goBackTo(new Intent(getApplicationContext(), MainScreenActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}
			});
			values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					
				}
			});
			DialogMaker.showComplexInfoDialogWithIcon(LobbyActivity.this, values);
		}
		// Clears the interrupted-game marker on every resume. connectMatchCommandReceived sets it
		// again when a match really starts.
		PlayerProfile.instance().setCurrentInterruptedGame(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hasPlayedOnPauseEvent = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key is refused by returning false, without calling the base handler, while a coach
		// mark, a pending window or an animation is active.
		if (isCoachMarkShowing ||
                !buttonBack.isEnabled() ||
                isRequestedNewWindow ||
                ViewAnimator.isAnimationPlaying){
			return false;
		}
	    // Set before handing off so a second key press cannot open a second screen; every key
	    // except back clears it here at once.
	    isRequestedNewWindow = true;
		// Only the back key leaves the flag set. In that case onBackPressed or goBackTo's end
		// runnable clears it.
		if (keyCode != KeyEvent.KEYCODE_MENU) {
		    boolean handled = super.onKeyDown(keyCode, event);
		    if (keyCode != KeyEvent.KEYCODE_BACK) {
		        isRequestedNewWindow = false;
		    }
		    return handled;
		}
		// Menu opens the options screen with no transition. The flag is cleared at once because
		// this lobby stays underneath.
		GameSoundsManager.INSTANCE.playAction();
		startActivity(new Intent(this, OptionsActivity.class));
		overridePendingTransition(0, 0);
        isRequestedNewWindow = false;
		return true;
	}
	
	@Override  
	public void onBackPressed() {
		// When the base class's events broker did not take the back press, the lobby closes. If
		// the view animator reports it cannot play the exit animation, the flag set by
		// onClickBackButton is cleared here.
		if (!isEventsBrokerBackPressed()) {
			onClickBackButton();
			if (!viewAnimator.canPlayAnimation(false)) {
			    isRequestedNewWindow = false;
			}
		} else {
		    isRequestedNewWindow = false;
		}
	}
	
	/**
	 * Plays the exit animation, then detaches from and disconnects the server before finishing.
	 * mustShowConnectionLost is cleared before disconnect() so that this deliberate disconnect
	 * does not show the connection-error dialog. pIntent, when not null, is started after
	 * finish().
	 */
	private void goBackTo(final Intent pIntent) {
		viewAnimator.startAnimationLobby(false,
				textViewBuracoType, textViewNumberOfOnlinePlayers, linearLayoutRules,
				buttonTwoPlayers, buttonFourPlayers, new Runnable() {
					@Override
					public void run() {
						GameSoundsManager.INSTANCE.playAction();
						mustShowConnectionLost = false;
						ServerManager.INSTANCE.setCommandCallBack(null);
						ServerManager.INSTANCE.disconnect();
						finish();
						if (pIntent != null) {
							startActivity(pIntent);
						}
						overridePendingTransition(0, 0);
                        isRequestedNewWindow = false;
					}
				});
	}
	
	/**
	 * Each button runs its click handler only after its scale animation.
	 */
	public void setupButtons() {
		buttonTwoPlayers = findViewById(R.id.buttonTwoPlayers);
		viewAnimator.addScaleAnimationOnClick(buttonTwoPlayers, new Runnable() {

			@Override
			public void run() {
				onClickTwoPlayersButton(buttonTwoPlayers);				
			}
		});
		buttonFourPlayers = findViewById(R.id.buttonFourPlayers);
		viewAnimator.addScaleAnimationOnClick(buttonFourPlayers, new Runnable() {

			@Override
			public void run() {
				onClickFourPlayersButton(buttonFourPlayers);				
			}
		});
		((ImageView)findViewById(R.id.imageViewTwoPlayers)).setImageResource(R.drawable.btn_2playersmp);
		((ImageView)findViewById(R.id.imageViewFourPlayers)).setImageResource(R.drawable.btn_4playersmp);
	}
	
	private void checkVipLimitations() {
		// Evaluated once, in onCreate. A VIP change during this screen's life does not switch it
		// between ranked and unranked.
		isRanked = PlayerProfile.instance().isVip();
	}
	
	private void updateGameInfo(final GameInfoData gameInfoData) {
		// Server callbacks may arrive off the UI thread, so the label is set through
		// runOnUiThread. For example, 153 players gives "153 " followed by the players_online
		// string.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {					
					LobbyActivity.this.textViewNumberOfOnlinePlayers.setText(String.format("%s %s", gameInfoData.getNumberOfPlayers(), getResources().getString(R.string.players_online)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * On the first run the tutorial opens instead, and nothing is sent. When the tutorial returns,
	 * onActivityResult and onResume call playNow again.
	 */
	public void playNow(){
		GameSoundsManager.INSTANCE.playAction();
		if (BuracoFeatureToggle.mustShowTutorial(getApplicationContext())) {
			showTutorial();
            isRequestedNewWindow = false;
			return;
		}
		
		// A second call while a request is pending sends nothing; it only clears the window flag.
		if (state == STATE_ON_LOBBY) {
			// A cancel stopped the server callbacks; the lobby listens again for this request.
			ServerManager.INSTANCE.setCommandCallBack(this);
			if(isRanked){
				PlayNowRankedData data = new PlayNowRankedData();
				data.setPlayerId(PlayerProfile.instance().getId());
				data.setNumPlayers(numPlayers);
				String jsonCmdSent = jSonConverter.toJson(data);
				ServerManager.INSTANCE.sendCommand("playNowRanked", jsonCmdSent);
			} else {
				PlayNowData data = new PlayNowData();
				data.setPlayerId(PlayerProfile.instance().getId());
				data.setNumPlayers(numPlayers);
				String jsonCmdSent = jSonConverter.toJson(data);
				ServerManager.INSTANCE.sendCommand("playNow", jsonCmdSent);
			} 
			
			// Setting the state before the timer and dialog exist blocks a duplicate request from
			// the same session.
			state = STATE_ENTERING_ROOM;
			
			// Give up waiting for a match after 30 seconds
			if (connectionTimer != null) {
				connectionTimer.cancel();
			}
			connectionTimer = new Timer();	
		
			// Cancelling the loading dialog, for example with back, stops the timeout and sends
			// the cancel command. Any dismissal clears the window flag.
			progressDialog = DialogMaker.showLoading(this, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					connectionTimer.cancel();
					onClickCancelButton(null);
				}
			}, new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
	                isRequestedNewWindow = false;
				}
			});
			
			// After 30000 ms, the UI thread detaches the callback and removes the dismiss
			// listener. progressDialog.cancel() then fires the cancel listener above, which sends
			// the cancel command and resets the state. The error dialog's dismissal then leaves
			// the lobby through goBackTo.
			connectionTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                    isRequestedNewWindow = false;
							ServerManager.INSTANCE.setCommandCallBack(null);
							progressDialog.setOnDismissListener(null);						
							progressDialog.cancel();
							
							DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									goBackTo(null);
								}
							};
							
							HashMap<Object, Object> values = new HashMap<Object, Object>();
							values.put(DialogMaker.Values.TITLE, R.string.error);
							values.put(DialogMaker.Values.TEXT_INFO, R.string.store_connection_error);
							values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
							values.put(DialogMaker.Values.ON_DISMISS_LISTENER, listener);
							DialogMaker.showComplexInfoDialogWithIcon(LobbyActivity.this, values);
						}
					});
				}
			}, 30000);
		} else {
            isRequestedNewWindow = false;
		}
	}
	
	private void showTutorial(){
		// The tutorial is recorded as shown before it opens.
		BuracoFeatureToggle.registerTutorialShown(getApplicationContext());
        startActivityForResult(new Intent(this, BuracoTutorialActivity.class), TUTORIAL_REQUEST_CODE);
		overridePendingTransition(0, 0);
	}
	
    @Override
    public void onClickLeaderBoardsButton(View button) {
    	AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(analyticsBuracoType), "click", "button.ranking");
		GameSoundsManager.INSTANCE.playAction();
		Intent intent = new Intent(getApplicationContext(), WebRankingActivity.class);
		// With no variant set, the ranking opens for plain BURACO.
		if(LobbyActivity.buracoType != null){
			intent.putExtra("gameName", BuracoType.getString(LobbyActivity.buracoType));
			intent.putExtra("gameHeader", BuracoType.getName(LobbyActivity.buracoType));
		}else {
			intent.putExtra("gameName", BuracoType.getString(BuracoType.BURACO));
			intent.putExtra("gameHeader", BuracoType.getName(BuracoType.BURACO));
		}
		startActivity(intent);
    }

    /**
     * Only the first block whose stored duration is positive is examined, in the order general,
     * ranked, abandoned. Remaining time is the duration minus seconds elapsed since the block
     * command was received. For example, 3600 - (1600 - 1000) = 3000 makes isPlayerBlocked true. A
     * result of zero or less leaves it false.
     */
    private void checkPlayerBlockedConditions() {
    	isPlayerBlocked = false;
    	if(PlayerProfile.instance().getBlockedToPlayUntil() > 0){
			remainingBlockedTime = PlayerProfile.instance().getBlockedToPlayUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.instance().getTimeOfReceivedBlockedCommand());
			if(remainingBlockedTime > 0){
				isPlayerBlocked = true;
				blockedReason = getString(R.string.blocked_to_play);
			}
		} else if(PlayerProfile.instance().getBlockedToPlayRankedMatchUntil() > 0){
			remainingBlockedTime = PlayerProfile.instance().getBlockedToPlayRankedMatchUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.instance().getTimeOfReceivedBlockedCommand());
			if(remainingBlockedTime > 0){
				isPlayerBlocked = true;
				blockedReason = getString(R.string.blocked_to_play_ranked);
			}
		} else if(PlayerProfile.instance().getBlockedToPlayGameAbandonedUntil() > 0){
			remainingBlockedTime = PlayerProfile.instance().getBlockedToPlayGameAbandonedUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.instance().getTimeOfReceivedBlockedCommand());
			if(remainingBlockedTime > 0){
				isPlayerBlocked = true;
				blockedReason = getString(R.string.blocked_to_play_abandon);
			}
		}
    }
	
	/**
	 * Splits the remaining seconds into hours, minutes and seconds with no day rollover. For
	 * example, 3725 gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, shown as
	 * "01:02:05".
	 */
	private String getBlockedRemainingTime() {
		// Seconds
		int seconds = (int) remainingBlockedTime;
		// 60 seconds in a minute
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        int hours = 0;

        // 60 minutes in an hour
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes -= hours * 60;
        }
        
        Locale locale = Locale.getDefault();
        return String.format(locale, "%02d:%02d:%02d", hours, minutes, seconds);
    }
    
    /**
     * Non-VIP players without enough coins for a multiplayer match get the no-coins flow. It is
     * given a runnable that re-enters this handler with the same view.
     */
    public void onClickTwoPlayersButton(final View pView) {
		// Isso evita o usuario ficar clicando varias vezes
		// enquanto a janela abre ou fecha
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        } else {
            isRequestedNewWindow = true;
        }
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(analyticsBuracoType), "click", "button.twoplayers");
		if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
			showHasNoCoins(new Runnable() {

				@Override
				public void run() {
					onClickTwoPlayersButton(pView);
				}
			}, RewardItem.MatchType.MULTI_PLAYER);
		} else {
			checkPlayerBlockedConditions();
			if(isPlayerBlocked){
				showPlayerBannedDialog();
			} else {
				startMatch(2);				
			}
		}
	}

	/**
	 * Same flow as the two-player button, with 4 players.
	 */
	public void onClickFourPlayersButton(final View pView) {
		// Isso evita o usuario ficar clicando varias vezes
		// enquanto a janela abre ou fecha
        if (isRequestedNewWindow || ViewAnimator.isAnimationPlaying) {
            return;
        } else {
            isRequestedNewWindow = true;
        }
        AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(analyticsBuracoType), "click", "button.fourplayers");
		if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
			showHasNoCoins(new Runnable() {

				@Override
				public void run() {
					onClickFourPlayersButton(pView);
				}
			}, RewardItem.MatchType.MULTI_PLAYER);
		} else {
			checkPlayerBlockedConditions();
			if(isPlayerBlocked){
				showPlayerBannedDialog();
			} else {
				startMatch(4);
			}
		}
	}
	
	/**
	 * numPlayers is assigned inside the runnable, so it changes only when the match actually
	 * starts. Non-VIP players may first see the coach mark, which receives the runnable to run
	 * afterwards.
	 */
	private void startMatch(final int pPlayers) {
		Runnable methodToRun = new Runnable() {
			
			@Override
			public void run() {
				GameSoundsManager.INSTANCE.playAction();
            	numPlayers = pPlayers;
            	playNow();
			}
		};
		if (BuracoFeatureToggle.mustShowCoachMark(getApplicationContext(), RewardItem.MatchType.MULTI_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
			showCoachMark(methodToRun, RewardItem.MatchType.MULTI_PLAYER);
		} else {
			runOnUiThread(methodToRun);
		}
	}
	
	/**
	 * Ranked and unranked cancels send the same payload and differ only in the command name.
	 * Detaching the callback means a connectMatch arriving after the cancel is ignored until
	 * playNow registers again.
	 */
	public void onClickCancelButton(final View pView){
		GameSoundsManager.INSTANCE.playAction();
		CancelPlayNowRankedData data = new CancelPlayNowRankedData();
		data.setPlayerId(PlayerProfile.instance().getId());
		data.setNumPlayers(numPlayers);
		String jsonCmdSent;
		
		if (isRanked) {
			jsonCmdSent = jSonConverter.toJson(data);
			ServerManager.INSTANCE.sendCommand("cancelPlayNowRanked", jsonCmdSent, true);
		} else {
			jsonCmdSent = jSonConverter.toJson(data);
			ServerManager.INSTANCE.sendCommand("cancelPlayNow", jsonCmdSent, true);
		}
		
		ServerManager.INSTANCE.setCommandCallBack(null);
		state = STATE_ON_LOBBY;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the tutorial, including backing out of it, schedules a play-now for the
		// next resume.
		if(requestCode == TUTORIAL_REQUEST_CODE){
			mustStartPlayNow = true;
		}
    }

	public void showPlayerBannedDialog() {
		// The flag is cleared first, so the match buttons respond again once the dialog is closed.
		isRequestedNewWindow = false;
		HashMap<Object, Object> values = new HashMap<Object, Object>();
		String text = blockedReason + getString(R.string.time_remaining) + getBlockedRemainingTime();
		values.put(DialogMaker.Values.TITLE, getString(R.string.blocked));
		values.put(DialogMaker.Values.TEXT_INFO, text);
		values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameSoundsManager.INSTANCE.playAction();
			}
		});
		values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		DialogMaker.showComplexInfoDialogWithIcon(this, values);
	}

    @Override
    public void onCommandReceived(BaseEvent event) {
        // Each event carries the command name under "cmd" and an SFSObject under "params" whose
        // "cmdData" string holds the JSON payload.
        SFSObject paramsObj = (SFSObject) event.getArguments().get("params");
        String jsonCmdReceived = paramsObj.getUtfString("cmdData");
		Logger.log("LobbyActivity", "onCommandReceived: " + event.getArguments().get("cmd"));
        if(event.getArguments().get("cmd").equals("connectMatch")){
			ServerManager.INSTANCE.clearEndGameCommandQueue();
			connectMatchCommandReceived(jsonCmdReceived);
		} else if(event.getArguments().get("cmd").equals("connectServer")){
			// The server points to another host. The host is stored in this variant's game info,
			// and the connection is dropped with the connection-lost dialog suppressed.
			// reconnect() then connects to the new host after 500 ms, while a loading dialog waits
			// for connectLobby.
			ConnectServerData connectServer = (ConnectServerData)jSonConverter.fromJson(jsonCmdReceived, ConnectServerData.class);
			((GameInfoDetails) PlayerProfile.instance().getGamesInfo().get(BuracoType.getString(buracoType))).setServerHost(connectServer.getHostName());
			mustShowConnectionLost = false;
			ServerManager.INSTANCE.disconnect();
			reconnect();
			DialogMaker.showSimpleLoading(this, false, null);
		} else if(event.getArguments().get("cmd").equals("connectLobby")){
			DialogMaker.closeProgressDialog();
		} else if(event.getArguments().get("cmd").equals("player")){
			PlayerData data = (PlayerData)jSonConverter.fromJson(jsonCmdReceived, PlayerData.class);
			PlayerProfile.instance().loadFromPlayerData(getApplicationContext(), data);
		} else if(event.getArguments().get("cmd").equals("profile")){
			ProfileData data = (ProfileData)jSonConverter.fromJson(jsonCmdReceived, ProfileData.class);
			PlayerProfile.instance().loadFromProfile(getApplicationContext(), data);
		} else if(event.getArguments().get("cmd").equals("gameInfo")){
			updateGameInfo((GameInfoData)jSonConverter.fromJson(jsonCmdReceived, GameInfoData.class));
		} else if(event.getArguments().get("cmd").equals("cancelOpenToStart")){
			DialogMaker.closeProgressDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dismissed, not cancelled: the search's cancel listener would send its cancel.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					state = STATE_ON_LOBBY;
					playNow();
				}
			});
		} else if(event.getArguments().get("cmd").equals("error")){
			// Handled only while waiting for a room. connectionTimer exists here because playNow
			// creates it in the same call that sets this state.
			if (state == STATE_ENTERING_ROOM) {
				connectionTimer.cancel();
				DialogMaker.closeProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
				state = STATE_ON_LOBBY;
			}
		}
    }

    @Override
    public void onCommandReceivedOnQueue(BaseEvent event) {
    }

	/**
	 * On the UI thread it closes the loading dialog and stops the timeout. It then records the
	 * match room and clears the server callbacks and queues before leaving for the game.
	 */
	private void connectMatchCommandReceived(String jsonCmdReceived) {
		final ConnectMatch goToGame = (ConnectMatch) jSonConverter.fromJson(
				jsonCmdReceived, ConnectMatch.class);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {				
				if(progressDialog != null) {					
					progressDialog.dismiss();
				}
				connectionTimer.cancel();
    	}});
		ServerManager.INSTANCE.setCurrentRoomName(goToGame.getMatchRoomName());
		ServerManager.INSTANCE.clearConnectionCallBack();
		ServerManager.INSTANCE.clearCommandQueue();
		
		PlayerProfile.instance().setCurrentInterruptedGame(buracoType);
		// Multiplayer game mode
		BuracoGameManager.gameMode = 2;
		// Non-VIP players see a coin fly into the chosen player-count button. The match cost is
		// charged only when that animation ends, and the game screen opens after it. VIP players
		// go straight to the game without a charge.
		if (!GalrelioPlayerManager.isVip(getApplicationContext())) {
			Runnable methodToRun = new Runnable() {
				
				@Override
				public void run() {
					Logger.log(getClass(), "discounting match value after translate animation");
					AnalyticsManager.instance().sendCoinSpendMatch("startMatchMP", RewardItem.MatchType.MULTI_PLAYER);
					walletPayMatch(RewardItem.MatchType.MULTI_PLAYER);
                    isRequestedNewWindow = false;
					setUserStatus(UserStatus.BUSY);
					finish();
					if(goToGame.isFriendTable()){
						BuracoActivity.startFriendMatch(LobbyActivity.this);
					} else {						
						startActivity(new Intent(LobbyActivity.this, BuracoActivity.class));
					}
					overridePendingTransition(0, 0);
				}
			};
			View fillView;
			if (numPlayers == 2) {
				fillView = findViewById(R.id.imageViewTwoPlayers);
			}
			else {
				fillView = findViewById(R.id.imageViewFourPlayers);
			}
			viewAnimator.startAnimationSpendResource(findViewById(R.id.imageViewAnimatedCoin), R.drawable.icon_coin, findViewById(R.id.imageViewContainerCoinCenter), fillView, methodToRun, monetization.getMatchSpendValue(RewardItem.MatchType.MULTI_PLAYER), true);
		} else {
			setUserStatus(UserStatus.BUSY);
			finish();
			if(goToGame.isFriendTable()){
				BuracoActivity.startFriendMatch(LobbyActivity.this);
			} else {
				startActivity(new Intent(LobbyActivity.this, BuracoActivity.class));
			}
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onConnectionLost(BaseEvent event) {
		// The dialog appears only for a connection opened by reconnect(). OK plays the exit
		// animation and finishes without disconnecting or opening another screen.
		if(mustShowConnectionLost){
			runOnUiThread(new Runnable() {
				public void run() {
					GameSoundsManager.INSTANCE.playWarning();
					HashMap<Object, Object> values = new HashMap<Object, Object>();
					values.put(DialogMaker.Values.TITLE, R.string.communication_error);
					values.put(DialogMaker.Values.TEXT_INFO, R.string.error_server);
					values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
					values.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewAnimator.startAnimationLobby(false,
									textViewBuracoType, textViewNumberOfOnlinePlayers, linearLayoutRules,
									buttonTwoPlayers, buttonFourPlayers, new Runnable() {
										@Override
										public void run() {
											finish();
											overridePendingTransition(0, 0);
										}
									});
						}
					});
					values.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
						}
					});
					DialogMaker.showComplexInfoDialogWithIcon(LobbyActivity.this, values);
				}
			});
		}
	}
	
	/**
	 * A fresh Timer is used and not kept. After 500 ms the flag is set before connecting, so a
	 * failure of the new connection shows the error dialog. The host used is the one stored in the
	 * connectServer branch.
	 */
	private void reconnect(){
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				mustShowConnectionLost = true;
				ServerManager.INSTANCE
						.connect(getApplicationContext(),
								(GameInfoDetails) PlayerProfile.instance().getGamesInfo()
										.get(BuracoType.getString(buracoType)),
								PlayerProfile.instance().getPlatformUserId());
			}
		}, 500);
	}
}
