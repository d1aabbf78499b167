/*
 * Shows the end-of-match reward screen: it reads the round result from the launching intent, picks
 * a win or loss layout, and shows the coin reward for that result and game mode. Button taps, the
 * back key and rewarded-video results all end in giveBonusAndShowFeedback. That method plays the
 * coin animations, credits the coins to the wallet and then replaces this screen with
 * EndGameActivity, passing on the same extras. Each tap handler checks the static
 * BaseMenuActivity.isRequestedNewWindow flag and ViewAnimator.isAnimationPlaying, so only one
 * transition can start. onCreate must parse the intent before it chooses the layout and the
 * analytics name, because both depend on the parsed result.
 */
package com.galrelio.buraco.endgame;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.analytics.EventSender;
import com.lormeren.currency.WalletType;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.lormeren.util.Utilities;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BannerActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.endgame.model.MatchResult;
import com.galrelio.buraco.reward.RewardActivity;
import com.galrelio.buraco.reward.model.RewardItem;
import com.galrelio.menu.BaseMenuActivity;

import java.util.Locale;

public class EndGameRewardActivity extends BaseMenuActivity {

	/**
	 * Parsed from the intent string in setupEndRoundObjectFromIntent; every later step reads its
	 * match result and game mode.
	 */
	private EndRoundObject endRoundObject;
	/**
	 * Makes the banner open only once per screen; it is saved in the instance state so a recreated
	 * activity does not open it again.
	 */
	private boolean matchEndBannerShown = false;
	/**
	 * Kept as fields so giveBonusAndShowFeedback can disable them and block a second reward path
	 * after the first one starts.
	 */
	private View continueButton, buttonDuplicateBonus;
	/**
	 * Built once by configAnalyticsScreenName and returned by getAnalyticsScreenName for every
	 * analytics event sent from this screen.
	 */
	private String analyticsScreenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This must run before super.onCreate, because the layout id passed to it depends on the
		// match result.
		setupEndRoundObjectFromIntent();

		// Defeats and ties share the loss layout; only VICTORY switches to the reward layout.
		int layout = R.layout.activity_end_game_loss;
		if (endRoundObject.getMatchResult() == MatchResult.VICTORY) {
			layout = R.layout.activity_end_game_reward;
		}
		super.onCreate(savedInstanceState, layout);

		configAnalyticsScreenName();
		sendAnalyticsEvent("view", analyticsScreenName);

		setupViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the flag so the banner is not shown again after a configuration change.
		outState.putBoolean("match_end_shown", matchEndBannerShown);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this before onResume, so the restored flag is already in place when
		// onResume checks it.
		matchEndBannerShown = (savedInstanceState.getBoolean("match_end_shown"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show Banner
		if (!matchEndBannerShown) {
			// The flag is set before the banner starts, so returning from the banner does not open
			// it again.
			matchEndBannerShown = true;
			BannerActivity.startBannerActivity(this);
		}
	}

	private void setupEndRoundObjectFromIntent() {
		log("setupEndRoundObjectFromIntent");
		// The round data arrives as a string extra keyed by the simple class name of
		// EndRoundObject; with no such extra the field stays unset.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EndRoundObject.class.getSimpleName())) {
			try {
				// Any exception while parsing is caught and only logged, so onCreate goes on
				// without a parsed object.
				this.endRoundObject = new EndRoundObject(getIntent().getExtras().getString(EndRoundObject.class.getSimpleName()));
				log("endRoundObject: %s", endRoundObject);
			} catch (Exception e) {
				log("setupEndRoundObjectFromIntent failed acquiring");
				e.printStackTrace();
			}
		}
	}

	private void setupViews() {
		// HEADER MENU
		View headerView = findViewById(R.id.viewHeaderMenu);
		if (headerView != null) {
			View buttonBack = headerView.findViewById(R.id.buttonBack);
			if (buttonBack != null) {
				// The back arrow is hidden; the hardware back key is routed to onClickBackButton
				// by onKeyDown.
				buttonBack.setVisibility(View.GONE);
			}
		}

		buttonDuplicateBonus = Utilities.findViewById(EndGameRewardActivity.this, R.id.buttonDuplicateBonus);
		if (buttonDuplicateBonus != null) {
			// Game mode 1 shows the single-player bottom bar with the double-bonus button and
			// hides the plain continue button; every other mode hides the double-bonus button.
			if (endRoundObject.getGameMode() == 1) {
				// Single Player Counterpart
				View scarletRedButtonsView = findViewById(R.id.layoutBottomButtonsSinglePlayer);
				scarletRedButtonsView.setVisibility(View.VISIBLE);
				View spCounterpartContinueButton = findViewById(R.id.buttonContinue);
				spCounterpartContinueButton.setVisibility(View.GONE);

				viewAnimator.addScaleAnimationOnClick(buttonDuplicateBonus, new Runnable() {
					@Override
					public void run() {
						// The enabled check plus the two static flags stop double taps and taps
						// during animations; the static flag is set before the video starts.
						if (buttonDuplicateBonus.isEnabled() && !BaseMenuActivity.isRequestedNewWindow &&
						   !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							startVideoForReward();
						}
					}
				});
			} else {
				buttonDuplicateBonus.setVisibility(View.GONE);
			}
		}

		((TextView) Utilities.findViewById(this, R.id.rewardValueTextView))
				.setText(String.format(Locale.getDefault(), "%d", getMatchRewardValue()));

		// Which continue button exists depends on the inflated layout: buttonNotNow inside
		// containerButtons, or else buttonContinue inside boxContentData.
		continueButton = null;
		View buttonsView = Utilities.findViewById(this, R.id.containerButtons);
		if (buttonsView != null) {
			continueButton = buttonsView.findViewById(R.id.buttonNotNow);
		} else {
			buttonsView = Utilities.findViewById(this, R.id.boxContentData);
			if (buttonsView != null) {
				continueButton = buttonsView.findViewById(R.id.buttonContinue);
			}
		}

		if (continueButton != null) {
			viewAnimator.addScaleAnimationOnClick(continueButton, new Runnable() {
		   		@Override
		   		public void run() {
					if (continueButton.isEnabled() && !BaseMenuActivity.isRequestedNewWindow &&
					   !ViewAnimator.isAnimationPlaying) {
						BaseMenuActivity.isRequestedNewWindow = true;
						// A zero video bonus means the player receives only the base match reward.
						giveBonusAndShowFeedback(0);
					}
		      	}
			});
		}

		// The AnimationDrawables are started by hand because a frame-animation background does not
		// start on its own.
		if (endRoundObject.getMatchResult() == MatchResult.VICTORY) {
			// Replays the background animation
			AnimationDrawable animatedBackgroundDrawable = (AnimationDrawable) ((ImageView) Utilities.findViewById(
			   this,
			   R.id.animatedBackgroundImageView
			)).getBackground();
			animatedBackgroundDrawable.start();

			// Replays the coin animation
			AnimationDrawable coinAnimationDrawable = (AnimationDrawable) ((ImageView) Utilities.findViewById(
			   this,
			   R.id.coinAnimationImageView
			)).getBackground();
			coinAnimationDrawable.start();

		} else {
			TextView title = ((TextView) Utilities.findViewById(this, R.id.textViewDialogTitle));
			TextView aboutTextView = ((TextView) Utilities.findViewById(this, R.id.textViewAbout));

			// The about text from the layout is used as a format string, with the base match
			// reward filled into its placeholder.
			aboutTextView.setText(String.format(Locale.getDefault(), aboutTextView.getText().toString(), getMatchRewardValue()));

			if (endRoundObject.getMatchResult() == MatchResult.TIE) {
				title.setText(R.string.dialog_title_tied);
			} else {
				title.setText(R.string.dialog_title_defeat);
			}
		}

		// In a mode 2 victory, buttonContinue gets its own handler; it checks only the two static
		// flags, not whether the button is enabled.
		if (endRoundObject.getMatchResult() == MatchResult.VICTORY && endRoundObject.getGameMode() == 2) {
			View buttonContinue = findViewById(R.id.buttonContinue);
			viewAnimator.addScaleAnimationOnClick(buttonContinue, new Runnable() {
		   		@Override
		   		public void run() {
					if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
						BaseMenuActivity.isRequestedNewWindow = true;
						giveBonusAndShowFeedback(0);
					}
		      	}
			});
		}
	}

   /**
    * Builds the same screen split by match result first: wins set up single-player or
    * local-multiplayer buttons and start the win animations, while losses and ties wire
    * buttonContinue and fill in the title and about text.
    */
   private void setupViewsV2() {

      // HEADER MENU
      View headerView = findViewById(R.id.viewHeaderMenu);
      if (headerView != null) {
         View buttonBack = headerView.findViewById(R.id.buttonBack);
         if (buttonBack != null) {
            buttonBack.setVisibility(View.GONE);
         }
      }

      // Points Label
      ((TextView) Utilities.findViewById(this, R.id.rewardValueTextView))
         .setText(String.format(Locale.getDefault(), "%d", getMatchRewardValue()));

      buttonDuplicateBonus = Utilities.findViewById(EndGameRewardActivity.this, R.id.buttonDuplicateBonus);

      if (endRoundObject.getMatchResult() == MatchResult.VICTORY) {
         final View singlePlayerBottomButtonsView = findViewById(R.id.layoutBottomButtonsSinglePlayer);
         final View continueButton = findViewById(R.id.buttonContinue);

         if (endRoundObject.getGameMode() == 1) {
            // Single Player Counterpart
            singlePlayerBottomButtonsView.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);

            // In mode 1 the "not now" button grants the base reward, while the double-bonus button
            // below starts the rewarded video.
            viewAnimator.addScaleAnimationOnClick(findViewById(R.id.buttonNotNow), new Runnable() {
               @Override
               public void run() {
                  if (continueButton.isEnabled() && !BaseMenuActivity.isRequestedNewWindow &&
                     !ViewAnimator.isAnimationPlaying) {
                     BaseMenuActivity.isRequestedNewWindow = true;
                     giveBonusAndShowFeedback(0);
                  }
               }
            });

            buttonDuplicateBonus = Utilities.findViewById(EndGameRewardActivity.this, R.id.buttonDuplicateBonus);
            viewAnimator.addScaleAnimationOnClick(buttonDuplicateBonus, new Runnable() {
               @Override
               public void run() {
                  if (buttonDuplicateBonus.isEnabled() && !BaseMenuActivity.isRequestedNewWindow &&
                     !ViewAnimator.isAnimationPlaying) {
                     BaseMenuActivity.isRequestedNewWindow = true;
                     startVideoForReward();
                  }
               }
            });
         } else {
            // Multiplayer Local Counterpart
            buttonDuplicateBonus.setVisibility(View.GONE);
            singlePlayerBottomButtonsView.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);

            viewAnimator.addScaleAnimationOnClick(findViewById(R.id.buttonContinue), new Runnable() {
               @Override
               public void run() {
                  if (continueButton.isEnabled() && !BaseMenuActivity.isRequestedNewWindow &&
                     !ViewAnimator.isAnimationPlaying) {
                     BaseMenuActivity.isRequestedNewWindow = true;
                     giveBonusAndShowFeedback(0);
                  }
               }
            });
         }

         initWinViews();


      } else {
         viewAnimator.addScaleAnimationOnClick(findViewById(R.id.buttonContinue), new Runnable() {
            @Override
            public void run() {
               // This handler reads the continueButton field rather than a local view.
               if (continueButton.isEnabled() && !BaseMenuActivity.isRequestedNewWindow &&
                  !ViewAnimator.isAnimationPlaying) {
                  BaseMenuActivity.isRequestedNewWindow = true;
                  giveBonusAndShowFeedback(0);
               }
            }
         });

         TextView title = ((TextView) Utilities.findViewById(this, R.id.textViewDialogTitle));
         TextView aboutTextView = ((TextView) Utilities.findViewById(this, R.id.textViewAbout));

         aboutTextView.setText(String.format(Locale.getDefault(), aboutTextView.getText().toString(), getMatchRewardValue()));

         if (endRoundObject.getMatchResult() == MatchResult.TIE) {
            title.setText(R.string.dialog_title_tied);
         } else {
            title.setText(R.string.dialog_title_defeat);
         }
      }
   }

	/**
	 * Starts the looping background and idle coin frame animations of the win layout, as
	 * setupViews does for a victory.
	 */
	private void initWinViews() {
		// Replays the background animation
		AnimationDrawable animatedBackgroundDrawable = (AnimationDrawable) ((ImageView) Utilities.findViewById(
				EndGameRewardActivity.this,
				R.id.animatedBackgroundImageView
		)).getBackground();
		animatedBackgroundDrawable.start();

		// Replays the coin animation
		AnimationDrawable coinAnimationDrawable = (AnimationDrawable) ((ImageView) Utilities.findViewById(
				EndGameRewardActivity.this,
				R.id.coinAnimationImageView
		)).getBackground();
		coinAnimationDrawable.start();
	}

  	/**
  	 * The first if/else only writes log lines; what the player sees depends only on whether
  	 * videoAd reports a rewarded video as available.
  	 */
  	public void startVideoForReward() {
		log("startVideoForReward()");
		if (!isInternetAvailable(getApplicationContext()) && videoAd != null) {
			log("isInternetAvailable  == false, videoAd != null");
			log("videoAd.needToBeRestarted()");

		} else if (videoAd != null) {
			log("videoAd != null, videoAd.wasInitFail == true");
			log("videoAd.init()");
		}

		if (videoAd != null && videoAd.isRewardedVideoAvailable()) {
			log("videoAd != null, videoAd.isRewardedVideoAvailable() == true");
			// Feature was already initialized and it's ready to show an ad
			log("RewardActivity.showActivityForResult()");
			// The outcome comes back through onActivityResult, which handles request code 1001.
			RewardActivity.showActivityForResult(this, videoAd);

			EventSender.getInstance(getApplicationContext()).sendClickEndGameSpWinRewardEvent();
			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "click", "button.DoubleBonus");
		} else {
			log("startVideoForReward - showNoVideosAvailableDialog()");
			// With no video ad or no ready video, a dialog is shown and no reward is given yet.
			showNoVideosAvailableDialog();
		}
	}

	@Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back button needs to have the same behavior as NOTNOW
			onClickBackButton();
			// Returning true consumes the back key, so the activity is not finished by the default
			// handling.
			return true;
		}
      	return super.onKeyDown(keyCode, event);
   	}

	// Not Now!
	@Override
	protected void onClickBackButton() {
		// The same guard as the buttons, so a back press during a running transition or animation
		// is ignored.
		if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
			isRequestedNewWindow = true;

			AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "back", "button.back");

			// Back grants only the base reward, the same as "not now".
			giveBonusAndShowFeedback(0);
			closeRequestedWindow();
		}
	}

	@Override
	protected void setupOptionsButton() {
		// Do nothing because there is no button
	}

	@Override
	protected String getAnalyticsScreenName() {
		return analyticsScreenName;
	}

   	private void goToEndGameActivity() {
		// The new activity gets the same extras as this one, so EndGameActivity receives the same
		// serialized round data.
		this.finish();

		Bundle extras = getIntent().getExtras();

		Intent i = new Intent(EndGameRewardActivity.this, EndGameActivity.class);
		i.putExtras(extras);

		startActivity(i);
	}

   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      	super.onActivityResult(requestCode, resultCode, data);

      	// Result code 1 grants the rewarded-video bonus on top of the base reward, 2 offers a
      	// retry dialog, 3 reports that no video is available, and other codes are ignored.
      	if (requestCode == 1001) {
			Logger.log(this.getClass(), "VIDEOAD REWARD_REQUEST_CODE");
            // Handles the result of the rewarded video
         	if (resultCode == 1) {
 	   	   Logger.log(this.getClass(), "VIDEOAD REWARD_RESULT_CODE_REWARDED");
            EventSender.getInstance(getApplicationContext()).sendSystemEndGameRewardSpWinViewedEvent();
            giveBonusAndShowFeedback(monetization.getRewardedVideoValue());
         	} else if (resultCode == 2) {
 	   	   Logger.log(this.getClass(), "VIDEOAD REWARD_RESULT_CODE_CANCELED");
            showFeedbackVideoCanceled();

         } else if (resultCode == 3) {
            Logger.log(this.getClass(), "VIDEOAD REWARD_RESULT_CODE_WILL_NOT_SHOW");
            EventSender.getInstance(getApplicationContext()).sendSystemEndGameSpWinRewardNoVideoEvent();
            showNoVideosAvailableDialog();
         }
      }
   	}

   	private int getMatchRewardValue() {
		RewardItem.MatchType matchType;
		// Only game mode 1 counts as single player; every other mode uses multiplayer values. For
		// example, a TIE in mode 2 reads getTiedMatchRewardValue(MULTI_PLAYER).
		if (endRoundObject.getGameMode() == 1) {
			matchType = RewardItem.MatchType.SINGLE_PLAYER;
		} else {
			matchType = RewardItem.MatchType.MULTI_PLAYER;
		}

		// A result outside the three cases leaves the reward at 0.
		int matchRewardAmount = 0;
		switch (endRoundObject.getMatchResult()) {
			case VICTORY:
				matchRewardAmount = monetization.getVictoryRewardValue(matchType);
				break;
			case DEFEAT:
				matchRewardAmount = monetization.getDefeatRewardValue(matchType);
				break;
			case TIE:
				matchRewardAmount = monetization.getTiedMatchRewardValue(matchType);
				break;
		}

		return matchRewardAmount;
   	}

   	/**
   	 * Runs the reward sequence in order: disable buttons, stop the idle coin, count the label up
   	 * if a video was watched, explode coins, play the coin pulse, fly coins from the coin's screen
   	 * position, then credit the wallet and leave the screen.
   	 */
   	private void giveBonusAndShowFeedback(int pRewardedVideoBonus) {

		if (continueButton != null) {
			continueButton.setEnabled(false);
		}

		if (buttonDuplicateBonus != null) {
			buttonDuplicateBonus.setEnabled(false);
		}

		stopCurrentCoinAnimation();

		// Starts the bonus increment animation
		int bonus = getMatchRewardValue();
		// For example, a base reward of 50 and a video bonus of 50 count the label from 50 to 100
		// over one second and credit 100 coins.
		int finalBonus = bonus + pRewardedVideoBonus;
		//Only show animation to increment values if the player watched a video.
		if (pRewardedVideoBonus > 0) {
			startBonusIncrementAnimation(bonus, finalBonus);
		}

		// Starts the coins explosion animation
		startCoinsExplosionAnimation();

		// Starts the coin animation and apply the rewards on the next action, after the end of the coin animation
		final int bonusValue = finalBonus;
		startCoinAnimation(new Runnable() {
			@Override
			public void run() {
				ViewGroup rootViewParent = (ViewGroup) Utilities.findViewById(EndGameRewardActivity.this, R.id.endGameReward);
				viewAnimator.startFadeAnimation(findViewById(R.id.coinAnimationImageView), false);
				View coinView = Utilities.findViewById(EndGameRewardActivity.this, R.id.coinAnimationImageView);
				int[] coinLocation = {0, 0};
				// getLocationOnScreen fills the array with the coin's x and y in screen pixels,
				// which are used as the start point of the flying-coins animation.
				coinView.getLocationOnScreen(coinLocation);
				viewAnimator.startAnimationCoinsReceived(rootViewParent,
				   coinLocation[0],
				   coinLocation[1],
				   bonusValue, false, new Runnable() {
				      @Override
				      public void run() {
								// Applies the total reward
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The wallet credit runs on a new background thread, and
										// the move to EndGameActivity below does not wait for it.
										EndGameRewardActivity.this.walletApply(WalletType.COIN,
										   bonusValue
										);
									}
								}).start();

								EndGameRewardActivity.this.goToEndGameActivity();
				         }
				      }
				);
			}
		});
   	}

	private void stopCurrentCoinAnimation() {
		// Cancels "coin idle" animation
		View coinAnimationImageView = findViewById(R.id.coinAnimationImageView);
		if(coinAnimationImageView != null) {
			// The view is reset to the first coin frame so it does not stay on whatever frame it
			// had reached.
			Utilities.stopAnimationDrawable(coinAnimationImageView);
			((ImageView) coinAnimationImageView).setImageResource(R.drawable.gs_coin_animation_1);
		}
	}

	private void startBonusIncrementAnimation(int pFrom, int pTo) {
		TextView rewardTextView = (TextView) Utilities.findViewById(this, R.id.rewardValueTextView);
		// Counts the reward label from pFrom to pTo over 1000 ms.
		viewAnimator.startAnimationNumberIncrease(
		   rewardTextView,
		   pFrom,
		   pTo,
		   1000L,
		   null
		);
	}

	private void startCoinsExplosionAnimation() {
		View coinsExplosionView = findViewById(R.id.coinAnimationImageViewExplosion);
		if (coinsExplosionView != null) {
			coinsExplosionView.setVisibility(View.VISIBLE);
			Utilities.startAnimationDrawable(coinsExplosionView);
		}
	}

	/**
	 * Chains three scale steps, each starting from the previous one's end callback: 1.0 to 1.3 in
	 * 200 ms, 1.3 to 0.7 in 140 ms, then back to 1.0 in 150 ms. pNextAction runs after about 490
	 * ms.
	 */
	private void startCoinAnimation(final Runnable pNextAction) {
		final View coinAnimationImageView = findViewById(R.id.coinAnimationImageView);
		final long[] animationsStepDuration = new long[]{200, 140, 150};

		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				Runnable runnable3 = new Runnable() {
					@Override
					public void run() {
						// Restores the original size
						viewAnimator.startScaleAnimation(coinAnimationImageView,
																					animationsStepDuration[2],
																					new Float[]{0.7f, 1.0f}, new Float[]{0.7f, 1.0f},
																					new LinearInterpolator(), pNextAction
						);
					}
				};

				// Applies zoom out effect
				viewAnimator.startScaleAnimation(coinAnimationImageView,
				  animationsStepDuration[1],
				  new Float[]{1.3f, 0.7f}, new Float[]{1.3f, 0.7f},
				  new LinearInterpolator(), runnable3
				);
			}
		};

		// Applies zoom in effect
		viewAnimator.startScaleAnimation(coinAnimationImageView,
		  animationsStepDuration[0], new Float[]{1.0f, 1.3f}, new Float[]{1.0f, 1.3f},
		  new LinearInterpolator(), runnable2
		);
	}

	private void showFeedbackVideoCanceled() {
		// The action button retries the video through startVideoForReward, while cancelling grants
		// only the base reward.
		DialogMaker.showEndGameRewardDialog(this, false, monetization.getRewardedVideoValue(),
		   new DialogMaker.DialogMakerListener() {
			@Override
			public void onShow() {
			}

			@Override
			public void onClickAction() {
				startVideoForReward();
				DialogMaker.closeDialog();
			}

			@Override
			public void onCancel() {
				giveBonusAndShowFeedback(0);
			}

			@Override
			public void onDismiss() {
			}
		});
	}

   	private void log(String message, Object... args) {
      Logger.log(
         this.getClass().getSimpleName(),
         "FEATURE_VIDEO_REWARD" + message,
         args
      );
   }

   	@Override
   	public boolean shouldInitEventsBroker(){
        return false;
    }

	private void configAnalyticsScreenName() {
		// Game mode 2 is tagged MP and any other mode SP; defeats and ties both add "lose", so a
		// tie in mode 2 gives "bonuscreenMPlose".
		analyticsScreenName = "bonuscreen" + (endRoundObject.getGameMode() == 2 ? "MP" : "SP");
		switch (endRoundObject.getMatchResult()) {
			case VICTORY:
				analyticsScreenName += "win";
				if (endRoundObject.getGameMode() == 1) {
					// The extra view event is sent only for a single-player win.
					EventSender.getInstance(getApplicationContext()).sendViewEndGameRewardSpWinEvent();
				}
				break;
			case DEFEAT:
				analyticsScreenName += "lose";
				break;
			case TIE:
				analyticsScreenName += "lose";
				break;
		}
	}
}
