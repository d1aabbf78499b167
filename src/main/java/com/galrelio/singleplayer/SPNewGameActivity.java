/*
 * Runs the single-player new-game lobby, where the player picks one of three Buraco rule variants,
 * then two or four players, and a match starts. A variant click checks coins, fills the rule text
 * and icon fields, sets the rules on BuracoGameManager, and swaps the variant panel for the
 * player-count panel. A player-count click checks coins again and calls startMatch. startMatch may
 * first open the tutorial, whose result re-enters startMatch with the stored count, or show a
 * coach mark. It then runs initGame and goToGame, which launches BuracoActivity and charges
 * non-VIP players. The inherited isRequestedNewWindow flag and ViewAnimator.isAnimationPlaying
 * gate every click, so taps are ignored while a request or an animation is in progress.
 */
package com.galrelio.singleplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.currency.WalletManager;
import com.lormeren.currency.WalletType;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.util.Logger;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.buraco.tutorial.BuracoFeatureToggle;
import com.galrelio.buraco.tutorial.BuracoTutorialActivity;
import com.galrelio.help.OptionsActivity;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.update.AppUpdateManager;

public class SPNewGameActivity extends BaseMenuActivity {

	/**
	 * Suffix added to "gametypeSP" in getAnalyticsScreenName. It is empty on the variant panel and
	 * becomes "aberto", "fechado" or "stbl" once a variant is chosen, giving for example
	 * "gametypeSPfechado". Back clears it again.
	 */
	private String analyticsBuracoType = "";
	/**
	 * Passed to startActivityForResult for the tutorial and matched in onActivityResult so the
	 * match can resume once the tutorial returns.
	 */
	private static final int TUTORIAL_REQUEST_CODE = 1551;

	/**
	 * Last chosen player count, kept so onActivityResult can call startMatch again with the same
	 * value after the tutorial.
	 */
	private int numOfPlayers = 2;

	/**
	 * The player-count panel. Its visibility tells onClickBackButton whether back returns to the
	 * variant panel or leaves the screen.
	 */
	private View numPlayersView;
	private View gameTypeView;
	private View textViewNumberOfOnlinePlayers;
	private View textViewGameTypeSelection;
	private View linearLayoutRules;

	private TextView textViewBuracoType;
	private ImageView imageViewSameValueRule;
	private ImageView imageViewDiscardPileRule;
	private ImageView imageViewGoingOutRule;

	private TextView descSameValue;
	private TextView descDiscardPile;
	private TextView descGoingOut;

	/**
	 * Set by one of the three variant handlers just before showPopupNumPlayers, and read inside
	 * that method's animation callback to fill the player-count panel.
	 */
	private String buracoType;
	private String sameValueRule;
	private String discardPileRule;
	private String goingOutRule;

	/**
	 * Drawable resource ids for the three rule icons, chosen per variant in the same way as the
	 * strings above.
	 */
	private int drawableSameValueRule;
	private int drawableDiscardPileRule;
	private int drawableGoingOutRule;

	private View buttonOpenBuraco;
	private View buttonClosedBuraco;
	private View buttonClosedBuracoStbl;
	private View buttonTwoPlayers;
	private View buttonFourPlayers;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_new_game);
		StoresConfigs.instance().isToUseSmartAds();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Animated together with the three variant buttons in every startAnimationGameSelection
		// call.
		textViewGameTypeSelection = findViewById(R.id.textViewNumberOfPlayersSelection);
		buttonOpenBuraco = findViewById(R.id.buttonOpenBuraco);
		buttonClosedBuraco = findViewById(R.id.buttonClosedBuraco);
		buttonClosedBuracoStbl = findViewById(R.id.buttonClosedBuracoSTBL);
		buttonTwoPlayers = findViewById(R.id.buttonTwoPlayers);
		buttonFourPlayers = findViewById(R.id.buttonFourPlayers);

		// Each button runs its handler after a scale animation and passes itself as the view, so
		// the handler can hand the same view to its no-coins retry.
		viewAnimator.addScaleAnimationOnClick(buttonOpenBuraco, new Runnable() {
			@Override
			public void run() {
				onClickOpenBuracoButton(buttonOpenBuraco);
			}
		});

		viewAnimator.addScaleAnimationOnClick(buttonClosedBuraco, new Runnable() {
			@Override
			public void run() {
				onClickClosedBuracoButton(buttonClosedBuraco);
			}
		});

		viewAnimator.addScaleAnimationOnClick(buttonClosedBuracoStbl, new Runnable() {
			@Override
			public void run() {
				onClickClosedBuracoStblButton(buttonClosedBuracoStbl);
			}
		});

		viewAnimator.addScaleAnimationOnClick(buttonTwoPlayers, new Runnable() {
			@Override
			public void run() {
				onClickTwoPlayersButton(buttonTwoPlayers);
			}
		});

		viewAnimator.addScaleAnimationOnClick(buttonFourPlayers, new Runnable() {
			@Override
			public void run() {
				onClickFourPlayersButton(buttonFourPlayers);
			}
		});

		numPlayersView = findViewById(R.id.viewNumberOfPlayersSelect);
		gameTypeView = findViewById(R.id.viewGameTypeSelect);

		buttonOpenBuraco.setBackgroundResource(R.drawable.btn_bluelobby);
		buttonClosedBuraco.setBackgroundResource(R.drawable.btn_bluelobby);
		buttonClosedBuracoStbl.setBackgroundResource(R.drawable.btn_bluelobby);

		// These labels stay hidden throughout this screen.
		findViewById(R.id.textViewOpenBuracoPlayersOnline).setVisibility(View.GONE);
		findViewById(R.id.textViewClosedBuracoPlayersOnline).setVisibility(View.GONE);
		findViewById(R.id.textViewClosedBuracoStblPlayersOnline).setVisibility(View.GONE);

		findViewById(R.id.buttonLeaderboards).setVisibility(View.VISIBLE);
		textViewNumberOfOnlinePlayers = findViewById(R.id.textViewNumberOfOnlinePlayers);
		textViewNumberOfOnlinePlayers.setVisibility(View.GONE);

		linearLayoutRules = findViewById(R.id.linearLayoutRules);

		textViewBuracoType = (TextView) findViewById(R.id.textViewBuracoType);
		imageViewSameValueRule = (ImageView) findViewById(R.id.imageViewRule1);
		imageViewDiscardPileRule = (ImageView) findViewById(R.id.imageViewRule2);
		imageViewGoingOutRule = (ImageView) findViewById(R.id.imageViewRule3);

		descSameValue = (TextView) findViewById(R.id.textViewRule1);
		descDiscardPile = (TextView) findViewById(R.id.textViewRule2);
		descGoingOut = (TextView) findViewById(R.id.textViewRule3);

		// Starts hidden so that the first onResume, through hidePopupNumPlayers(false), can reveal
		// them with startAnimationGameSelection(true, ...).
		viewAnimator.hideViewsForAnimation(
				buttonOpenBuraco,
				buttonClosedBuraco,
				buttonClosedBuracoStbl,
				textViewGameTypeSelection
		);
	}

	@Override
	protected void setupOptionsButton() {
		super.setupOptionsButton();
		buttonOptions.setVisibility(View.VISIBLE);
		buttonLeaderboards.setVisibility(View.VISIBLE);

		buttonGameStats.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart(){
		super.onStart();

		// Connects to Play Games only when an active network exists. The null check on the service
		// avoids calling getActiveNetworkInfo on null.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null){
			GooglePlayGames.instance().connect();
		}
	}

	@Override
	public void onStop(){
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
		AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
		SpiadManager.instance().spiadSync();

		// hasPlayedOnPauseEvent becomes true in onPause and is not reset here. Only the resume
		// before the first pause resets the panels, so coming back from options or a dialog keeps
		// the panel the player was on.
		if (!hasPlayedOnPauseEvent) {
			hidePopupNumPlayers(false);
		}

		// Runs only on Play Store builds whose single-player version is not the latest. Both
		// clicking and dismissing the dialog leave for the main menu, but only when the update is
		// obligatory.
		if (StoresConfigs.instance().isPlaystoreBuild()) {
			if (!AppUpdateManager.INSTANCE.isLatestSPVersion(getApplicationContext())) {
				checkObligatoryUpdate(this, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (AppUpdateManager.INSTANCE.isSPUpdateObligatory()) {
							goToMainMenu();
						}
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (AppUpdateManager.INSTANCE.isSPUpdateObligatory()) {
							goToMainMenu();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hasPlayedOnPauseEvent = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While a coach mark shows, back is disabled, a window request is pending or an animation
		// plays, the key is reported unhandled. Otherwise the menu key opens OptionsActivity and
		// other keys go to the base class.
		if (!isCoachMarkShowing && buttonBack.isEnabled() &&  !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				isRequestedNewWindow = true;
				GameSoundsManager.INSTANCE.playAction();
				final Intent infoIntent = new Intent(this, OptionsActivity.class);
				startActivity(infoIntent);
				overridePendingTransition(0, 0);
				closeRequestedWindow();
				return true;
			}

			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// The events broker handles back first; only when it declines does the lobby's own back
		// logic run.
		if (!isEventsBrokerBackPressed()) {
			onClickBackButton();
		}
	}

	@Override
	protected void onClickBackButton() {
		if (buttonBack.isEnabled() && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "back", "button.back");
			// On the player-count panel, back clears the analytics suffix before resending the
			// screen view, so the event is logged as plain "gametypeSP". It then animates back to
			// the variant panel. From the variant panel, back leaves the screen.
			if (numPlayersView.getVisibility() == View.VISIBLE) {
				analyticsBuracoType = "";
				AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
				AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
				hidePopupNumPlayers(true);
			} else {
				goToMainMenu();
			}
			closeRequestedWindow();
		}
	}

	@Override
	protected String getAnalyticsScreenName() {
		// While a coach mark is shown, every screen and event name becomes "coachmark" instead of
		// the variant-based name.
		if (!isCoachMarkShowing) {
			return "gametypeSP" + analyticsBuracoType;
		}
		return "coachmark";
	}

	private void goToMainMenu() {
		// Animates the variant buttons out, and only after that finishes the activity without a
		// transition.
		viewAnimator.startAnimationGameSelection(false, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco, buttonClosedBuracoStbl,
				new Runnable() {
					@Override
					public void run() {
						SPNewGameActivity.this.finish();
						overridePendingTransition(0, 0);
					}
				});
	}

	/**
	 * The click event is sent before analyticsBuracoType changes, so it is logged under the
	 * variant screen's name. If the coin balance is below the single-player match cost and the
	 * player is not VIP, the no-coins dialog receives a runnable that re-enters this method.
	 */
	public void onClickOpenBuracoButton(final View v) {
		Logger.log(getClass().getSimpleName(),
				"onClickOpenBuracoButton - isRequestingNewWindow %s - isAnimationPlaying %s",
				String.valueOf(isRequestedNewWindow), String.valueOf(ViewAnimator.isAnimationPlaying));
		if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.aberto");
			if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
				showHasNoCoins(new Runnable() {
					@Override
					public void run() {
						onClickOpenBuracoButton(v);
					}
				}, RewardItem.MatchType.SINGLE_PLAYER);
			} else {
				analyticsBuracoType = "aberto";
				AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
				AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
				buracoType = BuracoType.getName(this, BuracoType.BURACO);
				sameValueRule = getString(R.string.rule_same_value_1);
				discardPileRule = getString(R.string.rule_discard_pile_1);
				goingOutRule = getString(R.string.rule_going_out_1);

				drawableSameValueRule = R.drawable.lobby_icon_trios_no;
				drawableDiscardPileRule = R.drawable.lobby_icon_pile_opened;
				drawableGoingOutRule = R.drawable.lobby_icon_canasta_natural;

				GameSoundsManager.INSTANCE.playAction();
				// Rule set 1 belongs to this button, 2 to the closed button and 3 to the STBL
				// button. gameMode is 1 in all three handlers.
				BuracoGameManager.setRules(getApplicationContext(), 1);
				BuracoGameManager.gameMode = 1;
				showPopupNumPlayers();
			}
			closeRequestedWindow();
		}
	}

	/**
	 * Same flow as onClickOpenBuracoButton, with rule set 2, the closed-pile icons and the
	 * "fechado" analytics suffix.
	 */
	public void onClickClosedBuracoButton(final View v) {
		Logger.log(getClass().getSimpleName(),
				"onClickClosedBuracoButton - isRequestingNewWindow %s - isAnimationPlaying %s",
				String.valueOf(isRequestedNewWindow), String.valueOf(ViewAnimator.isAnimationPlaying));
		if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.fechado");
			if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
				showHasNoCoins(new Runnable() {
					@Override
					public void run() {
						onClickClosedBuracoButton(v);
					}
				}, RewardItem.MatchType.SINGLE_PLAYER);
			} else {
				analyticsBuracoType = "fechado";
				AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
				AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
				buracoType = BuracoType.getName(this, BuracoType.BURACO_FECHADO);

				sameValueRule = getString(R.string.rule_same_value_2);
				discardPileRule = getString(R.string.rule_discard_pile_2);
				goingOutRule = getString(R.string.rule_going_out_2);

				drawableSameValueRule = R.drawable.lobby_icon_trios_yes;
				drawableDiscardPileRule = R.drawable.lobby_icon_pile_closed;
				drawableGoingOutRule = R.drawable.lobby_icon_canasta_mixed;

				GameSoundsManager.INSTANCE.playAction();
				BuracoGameManager.setRules(getApplicationContext(), 2);
				BuracoGameManager.gameMode = 1;
				showPopupNumPlayers();
			}
			closeRequestedWindow();
		}
	}

	/**
	 * Same flow as the other variant handlers, with rule set 3 and the "stbl" suffix. It reuses
	 * the open variant's same-value and going-out icons and the closed variant's pile icon.
	 */
	public void onClickClosedBuracoStblButton(final View v) {
		Logger.log(getClass().getSimpleName(),
				"onClickClosedBuracoStblButton - isRequestingNewWindow %s - isAnimationPlaying %s",
				String.valueOf(isRequestedNewWindow), String.valueOf(ViewAnimator.isAnimationPlaying));
		if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.STBL");
			if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
				showHasNoCoins(new Runnable() {
					@Override
					public void run() {
						onClickClosedBuracoStblButton(v);
					}
				}, RewardItem.MatchType.SINGLE_PLAYER);
			} else {
				analyticsBuracoType = "stbl";
				AnalyticsManager.instance().sendScreenName(getAnalyticsScreenName());
				AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "view", getAnalyticsScreenName());
				buracoType = BuracoType.getName(this, BuracoType.BURACO_FECHADO_STBL);

				sameValueRule = getString(R.string.rule_same_value_3);
				discardPileRule = getString(R.string.rule_discard_pile_3);
				goingOutRule = getString(R.string.rule_going_out_3);

				drawableSameValueRule = R.drawable.lobby_icon_trios_no;
				drawableDiscardPileRule = R.drawable.lobby_icon_pile_closed;
				drawableGoingOutRule = R.drawable.lobby_icon_canasta_natural;

				GameSoundsManager.INSTANCE.playAction();
				BuracoGameManager.setRules(getApplicationContext(), 3);
				BuracoGameManager.gameMode = 1;
				showPopupNumPlayers();
			}
			closeRequestedWindow();
		}
	}


	@Override
	public void onClickOptionsButton(View pView) {
		super.onClickOptionsButton(pView);
	}

	@Override
	public void onClickGameStatsButton(View pView) {
		super.onClickGameStatsButton(pView);
	}

	/**
	 * The coin check is repeated here because the balance may have changed since the variant was
	 * chosen. closeRequestedWindow runs only on the no-coins branch; on success
	 * isRequestedNewWindow stays set while the match starts.
	 */
	public void onClickTwoPlayersButton(final View v) {
		Logger.log(getClass(), "onClickTwoPlayersButton();");
		if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.twoplayers");
			if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
				showHasNoCoins(new Runnable() {
					@Override
					public void run() {
						onClickTwoPlayersButton(v);
					}
				}, RewardItem.MatchType.SINGLE_PLAYER);
				closeRequestedWindow();
			} else {
				// Stored before startMatch so a detour through the tutorial can resume with the
				// same count.
				numOfPlayers = 2;
				startMatch(2);
			}
		}
	}

	public void onClickFourPlayersButton(final View v) {
		Logger.log(getClass(), "onClickFourPlayersButton();");
		if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.fourplayers");
			if (WalletManager.instance().getValue(WalletType.COIN) < monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER) && !GalrelioPlayerManager.isVip(this)) {
				showHasNoCoins(new Runnable() {
					@Override
					public void run() {
						onClickFourPlayersButton(v);
					}
				}, RewardItem.MatchType.SINGLE_PLAYER);
				closeRequestedWindow();
			} else {
				numOfPlayers = 4;
				startMatch(4);
			}
		}
	}

	/**
	 * Tries three paths in order. First, if the toggle requires the tutorial, it marks it shown,
	 * launches it and ends here, leaving onActivityResult to call back in. Second, for non-VIP
	 * players who must see the coach mark, the start runnable is handed to showCoachMark.
	 * Otherwise the runnable is posted to the UI thread.
	 */
	private void startMatch(final int pPlayers){
		Logger.log(getClass(), "startMatch(pPlayers: " + pPlayers + ");");

		final Runnable runnableStartMatch = new Runnable() {
			@Override
			public void run() {
				// For non-VIP players, a coin icon animates from the central container to the
				// chosen player image, using the match cost as the amount, and initGame runs when
				// the animation ends. VIP players start at once.
				if (!GalrelioPlayerManager.isVip(getApplicationContext())) {
					final Runnable afterAnimationCoin = new Runnable() {
						@Override
						public void run() {
							initGame(pPlayers);
						}
					};
					// Only a count of 2 picks the two-player image; any other value picks the
					// four-player image.
					final View playersButton = pPlayers == 2 ? findViewById(R.id.imageViewTwoPlayers) : findViewById(R.id.imageViewFourPlayers);
					viewAnimator.startAnimationSpendResource(findViewById(R.id.imageViewAnimatedCoin), R.drawable.icon_coin,
							findViewById(R.id.imageViewContainerCoinCenter), playersButton, afterAnimationCoin,
							monetization.getMatchSpendValue(RewardItem.MatchType.SINGLE_PLAYER), true);
				} else {
					initGame(pPlayers);
				}
			}
		};

		if(BuracoFeatureToggle.mustShowTutorial(getApplicationContext())) {
			BuracoFeatureToggle.registerTutorialShown(getApplicationContext());
			final Intent tutorialIntent = new Intent(this, BuracoTutorialActivity.class);
			startActivityForResult(tutorialIntent, TUTORIAL_REQUEST_CODE);
			overridePendingTransition(0, 0);
		} else if (BuracoFeatureToggle.mustShowCoachMark(getApplicationContext(), RewardItem.MatchType.SINGLE_PLAYER) &&
				!GalrelioPlayerManager.isVip(this)) {
			showCoachMark(runnableStartMatch, RewardItem.MatchType.SINGLE_PLAYER);
		}
		else{
			runOnUiThread(runnableStartMatch);
		}
	}

	/**
	 * Clears any saved game so BuracoActivity begins fresh, and stores the player count as a
	 * string preference, for example "4".
	 */
	private void initGame(int pPlayers){
		Logger.log(getClass(), "initGame(pPlayers: " + pPlayers + ");");
		GameSoundsManager.INSTANCE.playAction();
		SaveGameManager.clearSavedGame(getApplicationContext());
		PreferenceRules.setNumPlayers(getApplicationContext(), String.valueOf(pPlayers));

		goToGame();
	}

	/**
	 * Precondition: a variant handler has filled the rule fields. The variant buttons animate out
	 * first; then the callback fills the texts and icons, swaps the panels and animates the lobby
	 * elements in.
	 */
	private void showPopupNumPlayers(){

		viewAnimator.startAnimationGameSelection(false, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco, buttonClosedBuracoStbl,
				new Runnable() {
					@Override
					public void run() {
						GameSoundsManager.INSTANCE.playWarning();
						textViewBuracoType.setText(buracoType);
						descSameValue.setText(sameValueRule);
						descDiscardPile.setText(discardPileRule);
						descGoingOut.setText(goingOutRule);

						imageViewSameValueRule.setImageResource(drawableSameValueRule);
						imageViewDiscardPileRule.setImageResource(drawableDiscardPileRule);
						imageViewGoingOutRule.setImageResource(drawableGoingOutRule);

						// Exactly one of the two panels is visible after this swap;
						// hidePopupNumPlayers reverses it.
						numPlayersView.setVisibility(View.VISIBLE);
						gameTypeView.setVisibility(View.GONE);
						viewAnimator.startAnimationLobby(true,
								textViewBuracoType,
								textViewNumberOfOnlinePlayers,
								linearLayoutRules,
								buttonTwoPlayers,
								buttonFourPlayers,
								null);
					}
				});
	}

	/**
	 * With true, the lobby elements animate out before the panels swap and the variant buttons
	 * animate in; back uses this. With false, the swap happens at once; the first onResume uses
	 * this. Either way the work is posted to the UI thread.
	 */
	private void hidePopupNumPlayers(final boolean pHasCloseAnimationLobby){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(pHasCloseAnimationLobby){
					viewAnimator.startAnimationLobby(false,
							textViewBuracoType,
							textViewNumberOfOnlinePlayers,
							linearLayoutRules,
							buttonTwoPlayers,
							buttonFourPlayers,
							new Runnable() {
						@Override
						public void run() {
							numPlayersView.setVisibility(View.GONE);
							gameTypeView.setVisibility(View.VISIBLE);
							viewAnimator.startAnimationGameSelection(true, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco, buttonClosedBuracoStbl, null);
						}
					});
				}
				else{
					numPlayersView.setVisibility(View.GONE);
					gameTypeView.setVisibility(View.VISIBLE);
					viewAnimator.startAnimationGameSelection(true, textViewGameTypeSelection, buttonOpenBuraco, buttonClosedBuraco, buttonClosedBuracoStbl, null);
				}
			}
		});
	}

	/**
	 * The game activity is started before any charge. For non-VIP players the spend is then
	 * reported to analytics and the match cost is paid from the wallet; VIP players are never
	 * charged here.
	 */
	private void goToGame(){
		Logger.log(getClass(), "goToGame();");

		final Intent infoIntent = new Intent(this, BuracoActivity.class);
		startActivity(infoIntent);
		overridePendingTransition(0, 0);
		Logger.log(getClass(), "discounting match value after translate animation");
		if (!GalrelioPlayerManager.isVip(getApplicationContext())) {
			AnalyticsManager.instance().sendCoinSpendMatch("startMatchSP", RewardItem.MatchType.SINGLE_PLAYER);
			walletPayMatch(RewardItem.MatchType.SINGLE_PLAYER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the tutorial, whatever its resultCode, resumes startMatch with the
		// stored numOfPlayers. Every other request code goes to the base class.
		if(requestCode == TUTORIAL_REQUEST_CODE) {
			startMatch(numOfPlayers);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
