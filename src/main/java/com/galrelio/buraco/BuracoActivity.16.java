package com.galrelio.buraco;

import android.content.Intent;
import android.util.SparseArray;
import com.lormeren.buraco.model.BuracoPlayer;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Turn;
import com.lormeren.buraco.model.TurnState;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.social.model.UserStatus;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.util.Logger;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.commands.model.ConnectPlayerData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import java.util.Map;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

	// static
	public static GameStateJson jsonConverter = new GameStateJson();

	// statics end

	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;

	public static float STOCK_X = 0.0f;
	public static float STOCK_Y = 0.0f;
	public static float STOCK_R = 0.0f;

	private Map<String, Integer> playerPosFromId;
	private GameState gameState;

	private MatchProfilesData matchProfiles;

	private TimerHandler waitingServerTimer;
	private Sprite sptArrowDiscardPile;
	private TimerHandler mpCommandTimer;
	private long turnGuardTimeEnd;
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	private SparseArray<GamePlayerProfile> playersProfiles;
	private Rectangle blackScreen;
	private Sprite sptArrowStock;

	// cards
	private CardsAnimation cardsAnimation;
	private Deck deck;
	private ChangeableText deckNumCards;
	private Deck potBottom;
	private Deck potTop;
	private Card potTopBackCard;
	private Card potBottomBackCard;
	private boolean canChangeOrientation;
	
	
	// multiplayer
	private IPlayerHand[] players;

	
	// multiplayer
	private ButtonSprite chatButton;
	private ChatView mpChatView;
	
	// multiplayer
	private long mpTimeOutCurrentTime;

	private boolean isMpQuitPlayerCommandSent;

	// multiplayer
	private HandReleaseMultipleExpand humanPlayerHand;

	private boolean mpHasGameStateReceived;
	private boolean mpHasMatchProfileReceived;
	private boolean mpHasPlayerCardsReceived;
	private boolean mpHasGameStarted;
	private boolean mpHasGameFinished;
	private Turn mpTurn;
	private Map<String, IPlayerHand> mpPlayers;
	private TimerHandler mpPlayerTimeoutLimitTimer;
	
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
}
