package com.galrelio.buraco;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.lormeren.analytics.EventSender;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.google_play_games.achievements.AchievementsManager;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.util.Logger;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.endgame.EndGameRewardActivity;
import com.galrelio.buraco.endgame.FriendsEndGameRewardActivity;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.endgame.model.EndRoundProfile;
import com.galrelio.buraco.endgame.model.EndRoundScoreItem;
import com.galrelio.buraco.endgame.model.MatchResult;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.onlineservice.KeepAliveInternetConnection;

import java.util.ArrayList;
import java.util.List;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

	/**
	 * Fixed scene size; the waiting overlay and its centred text are laid out against these
	 * values, so changing them moves the overlay with them.
	 */
	private static int CAMERA_WIDTH = 800, CAMERA_HEIGHT = 480;

	private Scene mScene;
	
	private boolean ALREADY_REWARDED_END_GAME = false;
	private boolean isWaitingServerVisible;
	
	private OptionsMenuView optionsMenu;
	
	private SparseArray<GamePlayerProfile> playersProfiles;
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	/** Indicate whether the current match was started as result of a match request from a friend or not. */
	private boolean isFriendMatch;
	
	private ChatView mpChatView;
	
	private ButtonPositionManager screenButtonsPositionManager;

	private Rectangle waitingServerScreen;
	private Text waitingServerText;
	private TimerHandler waitingServerTimer;
	/** A TimerHandler which is used as timeout on waiting for a response from Server. */
	private TimerHandler mpWaitingServerTimeoutTimer;
	
	private int screenOrientation;
	private boolean canChangeOrientation;
	
	private int prefNumPlayers;
	
	private IPlayerHand[] players;
	private MeldsOnTable playerMelds, rivalMelds;
	
	private Font mFont;

	private int playerGotPot, turn;
	private int pointsPlayerRound, pointsRivalRound;
	private int pointsPlayerGoingOut, pointsPlayerCleanRuns, pointsPlayerDirtyRuns, pointsPlayerRunsAK, pointsPlayerRunsAA, pointsPlayerCardsMelded, pointsPlayerCardsHands, pointsPlayerPot;
	private int pointsRivalGoingOut, pointsRivalCleanRuns, pointsRivalDirtyRuns, pointsRivalRunsAK, pointsRivalRunsAA, pointsRivalCardsMelded, pointsRivalCardsHands, pointsRivalPot;
	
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
}
