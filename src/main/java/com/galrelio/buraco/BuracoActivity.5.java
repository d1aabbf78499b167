package com.galrelio.buraco;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.lormeren.util.DialogMaker;
import com.lormeren.v2.DeeplinkHandler;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.match.OnGoingMatchHandler;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class BuracoActivity extends BaseGameActivity implements IServerCommandCallBack {

	// ===========================================================
	// Constants
	// ===========================================================

	private final int[] suitOrder;
	private final int[] rankOrder;
	private final int[] pointsOrder;
	private final int[] valueOrder;

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean ALREADY_REWARDED_END_GAME = false;

	private int prefNumPlayers;
	private boolean prefShowHints;
	private boolean prefShowMeldArea;
	private boolean prefShowMeldPoints;
	private int	prefOrientationType;

	// Screen orientation variables
	private int screenOrientation;
	private boolean canChangeOrientation;

	// Screen components
	private Deck deck;

	// Animations
	private CardsAnimation cardsAnimation;

	// Background textures
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;

	// Texts
	private Text discardLegend;
	private ChangeableText rivalMeldPointsText;
	private ChangeableText playerMeldPointsText;

	// Card and button textures
	private BitmapTextureAtlas[] cardTexture;
	private BitmapTextureAtlas buttonsTextureAtlas;

	// Buttons
	private ButtonSprite menuButton;
	private ButtonSprite chatButton;
	private ButtonSprite undoButton;
	private ButtonSprite orderCardsButton;

	private ButtonPositionManager screenButtonsPositionManager;

	// Melds areas
	private HandReleaseMultipleExpand humanPlayerHand;
	private Deck jokers;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite discardPile;
	private Scene mScene;

	// Saved Game variables
	private SavedGame savedGameState;
	private boolean hasGameStarted;
	private boolean remainingCards;
	private boolean doSaveStats;
	private AIActionList savedActions;

	// Pot
	private int playerGotPot;
	private int rivalGotPot;
	private int potTurn;

	// Analytics
	private String screenName;

	private float cardScale;

	// Timers
	private TimerHandler AITimer;

	/** Multiplayer components **/
	private ChatView mpChatView;
	private boolean isFriendMatch;

	//Multiplayer View
	private OptionsMenuView optionsMenu;

	private boolean returningFromOptions;

	/** Social Events */
	private EventsBrokerV2 eventsBroker;

	/** Card creation */
	private void createCards() {
		// Builds two Card objects for each of the 52 suit/rank combinations (copies 0 and 1), so
		// the deck ends up with 104 non-joker cards; both copies share one TextureRegion.
		for (int i = 0; i < 52; i++) {
			// Card fronts are spread over texture atlases of 24 cards each
			int buttonFile = i / 24;

			// BH is the vertical offset of the first row of this atlas, 4 rows * 122 = 488 px per
			// atlas. For i = 30: buttonFile = 1, x = 0, y = 5*122 - 488 = 122, which is row 1 of
			// atlas 1.
			int BH = buttonFile * 122 * 4;
			int x  = (i % 6) * 85;
			int y  = (i / 6) * 122 - BH;
			// Suit and rank come from a 13-wide split, independent of the 6-wide texture layout: i
			// = 30 gives suitId 2 and rankId 4.
			int suitId = i / 13;
			int rankId = i % 13;

			TextureRegion normalFrontCard 	= TextureRegionFactory.extractFromTexture(cardTexture[buttonFile], x, y, 85, 122, false);
			final Card zero = new Card(suitOrder[suitId], rankOrder[rankId], pointsOrder[rankId], valueOrder[rankId], 0);
			final String cardString0 = zero.toString();
			// Dithering is enabled each time the sprite starts drawing; toString returns the card
			// string so sprites read like their cards.
			final Sprite sp = new Sprite(0f, 0f, normalFrontCard) {
				@Override
				protected void onInitDraw(final GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString() { return cardString0; }
			};
			final Card one  = new Card(suitOrder[suitId], rankOrder[rankId], pointsOrder[rankId], valueOrder[rankId], 1);
			final String cardString1 = one.toString();
			final Sprite sp2 = new Sprite(0f, 0f, normalFrontCard) {
				@Override
				protected void onInitDraw(final GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString() { return cardString1; }
			};
			// The same Card instance goes both into the deck and into CardSpriteManager, which
			// ties the logical card to its sprite.
			deck.addTop(zero);
			deck.addTop(one);
			CardSpriteManager.add(zero, sp);
			CardSpriteManager.add(one, sp2);
		}
		// Jokers are kept in their own Deck, separate from the 104 suited cards.
		jokers = new Deck(4);
		// Joker fronts sit on atlas 2, row 0, after the last four suited fronts (indices 48-51 use
		// columns 0-3); 340 = 4*85 and 425 = 5*85 are columns 4 and 5.
		TextureRegion z1FrontCard 	= TextureRegionFactory.extractFromTexture(cardTexture[2], 340, 0, 85, 122, false);
		// Jokers use suits 5 and 6, rank -1 and 50 points, each built twice with copy ids 0 and 1
		// like the suited cards.
		final Card z1_1 = new Card(5, -1, 50, valueOrder[0], 0);
		final Sprite spz1_1 = new Sprite(0f, 0f, z1FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z1(0)"; }
		};
		final Card z1_2  = new Card(5, -1, 50, valueOrder[0], 1);
		final Sprite spz1_2 = new Sprite(0f, 0f, z1FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z1(1)"; }
		};
		jokers.addTop(z1_1);
		jokers.addTop(z1_2);
		CardSpriteManager.add(z1_1, spz1_1);
		CardSpriteManager.add(z1_2, spz1_2);

		TextureRegion z2FrontCard 	= TextureRegionFactory.extractFromTexture(cardTexture[2], 425, 0, 85, 122, false);
		final Card z2_1 = new Card(6, -1, 50, valueOrder[0], 0);
		final Sprite spz2_1 = new Sprite(0f, 0f, z2FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z2(0)"; }
		};
		final Card z2_2  = new Card(6, -1, 50, valueOrder[0], 1);
		final Sprite spz2_2 = new Sprite(0f, 0f, z2FrontCard) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() { return "Z2(1)"; }
		};
		jokers.addTop(z2_1);
		jokers.addTop(z2_2);
		CardSpriteManager.add(z2_1, spz2_1);
		CardSpriteManager.add(z2_2, spz2_2);
	}

	/**
	 * Buttons are added in this order: menu, then chat (gameMode 2) or undo (any other mode), then
	 * order cards; the position manager lays them out in insertion order.
	 */
	private void configureScreenButtons() {

		screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
		updateScreenButtonsPosition();

		TextureRegion menuButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 256, 0, 64, 64, false);
		menuButton = new ButtonSprite(menuButton_region, new IButtonCallBack() {
			public void onClick() {
				menuClickEvent();
			}
		});

		// Add the menu button
		screenButtonsPositionManager.addButton(menuButton);

		// In gameMode 2 no undo button is created, so undoButton stays null there.
		if(BuracoGameManager.gameMode == 2){

			TextureRegion chatButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 192, 0, 64, 64, false);
			chatButton = new ButtonSprite(chatButton_region, new IButtonCallBack() {
				public void onClick() {
					if ( !ALREADY_REWARDED_END_GAME ){
						AnalyticsManager.instance().sendEvent(screenName, "click", "button.chat");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Opening the chat also resets the chat icon to its default
								// texture at (192, 0).
								mpChatView.openChat();
								//sets back the default chat icon
								chatButton.getTextureRegion().setTexturePosition(192, 0);
							}
						});
					}
				}
			});

			screenButtonsPositionManager.addButton(chatButton);

		} else {

			TextureRegion undoButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 128, 0, 64, 64, false);
			undoButton = new ButtonSprite(undoButton_region, new IButtonCallBack() {
				public void onClick() {
					if ( !ALREADY_REWARDED_END_GAME ){
						AnalyticsManager.instance().sendEvent(screenName, "click", "button.undo");
						undoLast();
						GameSoundsManager.INSTANCE.playMenu();
					}
				}
			});
			// Undo starts disabled; checkEnableUndoButton turns it on once saved actions exist.
			undoButton.enable(false);

			// Add the undo button
			screenButtonsPositionManager.addButton(undoButton);
		}

		TextureRegion orderCardsButton_region = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 64, 64, false);
		orderCardsButton = new ButtonSprite(orderCardsButton_region, new IButtonCallBack() {
			public void onClick() {
				if ( !ALREADY_REWARDED_END_GAME ){
					AnalyticsManager.instance().sendEvent(screenName, "click", "button.ordercards");
					// Toggles between sort type 1 and 9; the button texture moves to (64, 0) while
					// sort 1 is active and back to (0, 0) for sort 9.
					if (humanPlayerHand.sortType == 1) {
						humanPlayerHand.sortBy(9);
						orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
					}
					else {
						humanPlayerHand.sortBy(1);
						orderCardsButton.getTextureRegion().setTexturePosition(64, 0);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand.cards, true, null);
					GameSoundsManager.INSTANCE.playMenu();
				}
			}
		});

		// Add the order cards button
		screenButtonsPositionManager.addButton(orderCardsButton);
	}

	/**
	 * Every button callback is ignored once ALREADY_REWARDED_END_GAME is set.
	 */
	private void menuClickEvent() {

		if ( !ALREADY_REWARDED_END_GAME ){
			// Set before showing the menu so onResumeGame knows to reapply orientation and
			// reposition entities afterwards.
			returningFromOptions = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyticsManager.instance().sendEvent(screenName, "click", "button.menu");
					optionsMenu.setShowHideAnimationCallback(new Runnable() {

						@Override
						public void run() {
							showBannerIfPossible();
						}
					});
					optionsMenu.show();
					GameSoundsManager.INSTANCE.playMenu();
				}
			});
		}
	}

	/**
	 * Only valid where the undo button exists, that is outside gameMode 2.
	 */
	private void checkEnableUndoButton() {		
		undoButton.enable(savedActions.numActions > 0);
	}

	@Override
	public void onResumeGame() {
		// Reset the animation time		
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")) 		AnimationSpeed.setDuration(2);
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal"))AnimationSpeed.setDuration(1);
		else 																			AnimationSpeed.setDuration(0);

		// The AI timer is only retimed in gameMode 1, to 1.35 times the card move duration.
		if(BuracoGameManager.gameMode == 1)
			AITimer.setTimerSeconds(AnimationSpeed.cardMove * 1.35f);

		// Check user preferences
		prefShowHints = true;
		MeldsOnTable.DIRECTION = 1;
		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());

		// Meld frames and texts are only touched after the game has started, when those entities
		// exist.
		if (hasGameStarted) {
			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			discardPile.showFrame(prefShowMeldArea);
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);
			discardLegend.setVisible(prefShowMeldArea);
		}

		changeCardBack(PreferenceInterface.getDeck(getApplicationContext()));
		// Background ids 1-4 pick a texture; any other value gives a black background.
		if (PreferenceInterface.getBkg(getApplicationContext()) == 1) 		mScene.setBackground(bkgTexture1);
		else if (PreferenceInterface.getBkg(getApplicationContext()) == 2)	mScene.setBackground(bkgTexture2);
		else if (PreferenceInterface.getBkg(getApplicationContext()) == 3)	mScene.setBackground(bkgTexture3);
		else if (PreferenceInterface.getBkg(getApplicationContext()) == 4)	mScene.setBackground(bkgTexture4);
		else 																mScene.setBackground(new ColorBackground(0, 0, 0));

		int portraitOnly;
		Display display = getWindowManager().getDefaultDisplay();
		// Rotations 0 and 2 are treated as the portrait case (1), rotations 1 and 3 as 2.
		if (display.getRotation() == 0
				|| display.getRotation() == 2) {
			portraitOnly = 1;
		} else {
			portraitOnly = 2;
		}
		
		// In "auto" mode screenOrientation is left as it was; "portrait" locks it to the current
		// rotation case and anything else forces 3.
		if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) 
		{
			prefOrientationType = 1; 
		}
		else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait"))
		{
			prefOrientationType = 2;
			screenOrientation = portraitOnly; 
		}
		else
		{
			prefOrientationType = 3;
			screenOrientation = 3;
		}

		// Orientation and layout are refreshed only once, on the first resume after the options
		// menu, and on the update thread where scene entities are changed.
		if(returningFromOptions){
			returningFromOptions = false;
			if (canChangeOrientation) {
				mEngine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						updateOrientationConstants();
						showBannerIfPossible();
						updateScreenEntities();
					}
				});
			}
		}
	}

	/** Back button **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled in order: the events broker may consume it, then the options
		// menu, chat and an expanded hand each close first; only when none is open does the
		// surrender dialog appear.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean continueGame = true;
			if (eventsBroker != null) {
				continueGame = !eventsBroker.onBackPressed();
			}
			if (continueGame) {
				try {
					if (optionsMenu.isShown())
					{
						optionsMenu.hide(true);
						return true;
					}

					if (mpChatView.isShown())
					{
						mpChatView.hide();
						return true;
					}

					if (humanPlayerHand.isExpanded) {
						humanPlayerHand.compress();
						humanPlayerHand.update();
						cardsAnimation.animate(humanPlayerHand, true, null);
						return true;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				AnalyticsManager.instance().sendEvent(screenName, "back", "button.back");
				showSurrender();
				return super.onKeyDown(keyCode, event);
			}
		}

		// Keys other than back, and backs consumed by the events broker, are reported as handled.
		return true;
	}

	private void setComponentsVisibility(boolean pIsVisibible) {
		playerMeldPointsText.setVisible   (pIsVisibible);
		rivalMeldPointsText.setVisible	  (pIsVisibible);
		// Hidden buttons are also disabled so they cannot be clicked while off screen.
		for ( ButtonSprite button : screenButtonsPositionManager.buttons) {
			button.setVisible(pIsVisibible);
			button.enable(pIsVisibible);
		}

		// Showing restores the manager's original position; hiding moves the buttons out of view.
		if (pIsVisibible) {
			screenButtonsPositionManager.setX(screenButtonsPositionManager.getOriginalPosX());
			screenButtonsPositionManager.setY(screenButtonsPositionManager.getOriginalPosY());
		} else {
			getOutOfMySightButtons();
		}

		screenButtonsPositionManager.updateButtonPositions();

		playerMelds.showFrame	  (pIsVisibible);
		rivalMelds.showFrame 	  (pIsVisibible);
		discardPile.showFrame 	  (pIsVisibible);
	}

	private void showAskToGoTicketMatch() {
		GameSoundsManager.INSTANCE.playWarning();
		boolean isSinglePlayer = BuracoGameManager.gameMode == 1;
		showExitDialog(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BuracoActivity.this.overridePendingTransition(0, 0);
				BuracoActivity.this.finish();
				// The activity finishes and the server disconnects before the ticket deeplink is
				// handled.
				ServerManager.INSTANCE.disconnect();

				DeeplinkHandler deeplinkHandler = new DeeplinkHandler(getApplicationContext());
				deeplinkHandler.handleMatchInviteType(TicketInfo.getInstance().getCurrentTicket());
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling drops the pending ticket.
				TicketInfo.getInstance().clear();
				GameSoundsManager.INSTANCE.playAction();
			}
		}, isSinglePlayer);
	}

	private void showSurrender() {
		GameSoundsManager.INSTANCE.playWarning();

		final boolean isSinglePlayer = BuracoGameManager.gameMode == 1;
		showExitDialog(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Single player returns to the main screen with CLEAR_TOP; multiplayer ends the
				// ongoing match and goes back to the lobby.
				if (isSinglePlayer) {
					GameSoundsManager.INSTANCE.playAction();
					cancelPlayerTimeoutLimit();
					BuracoActivity.this.finish();      

					Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					BuracoActivity.this.startActivity(intent);
					BuracoActivity.this.overridePendingTransition(0, 0);
					BannerActivity.startBannerActivity(BuracoActivity.this);
				} else {
					OnGoingMatchHandler.getInstance().endMatch(getApplicationContext());
					GameSoundsManager.INSTANCE.playAction();
					mpExitGameAndGoBackToLobby();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameSoundsManager.INSTANCE.playAction();
			}
		}, isSinglePlayer);

	}

	private void showExitDialog(final View.OnClickListener onClickAbandon,
			final View.OnClickListener onClickCancel,
			final boolean isSinglePlayer) {

		// Single player says the game will be saved; multiplayer uses the friends message for
		// friend matches and the generic abandon message otherwise.
		int alertMessageResId = R.string.dialog_alert_abandon_match;
		if (isSinglePlayer) {
			alertMessageResId = R.string.your_game_will_be_saved;
		} else {
			if (isFriendMatch) {
				alertMessageResId = R.string.dialog_alert_abandon_match_with_friends;
			}
		}

		HashMap<Object, Object> parameters = new HashMap<>();
		parameters.put(DialogMaker.Values.TITLE, R.string.abandon_game);
		parameters.put(DialogMaker.Values.TEXT_INFO, alertMessageResId);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.leave);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, onClickAbandon);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.cancel_buraco);
		parameters.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, onClickCancel);

		// Whichever way the dialog closes, the banner gets a chance to show again.
		parameters.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showBannerIfPossible();
			}
		});

		// Skips showing a dialog on an activity that is already finishing.
		if (!isFinishing()) {
			DialogMaker.showComplexInfoDialogWithIcon(BuracoActivity.this, parameters);
		}
	}

    private String showPopupFullAdWithText() {

    	String winner = "";

        // Both pot markers negative means no one has taken a pot yet, so the stock message is
        // used.
        if ( playerGotPot < 0 && rivalGotPot < 0 ) { //first to stock
        	winner = getString(R.string.dialog_pot_stock); 
        } else {
        	if ( potTurn == 0 ) { //player fired
        		winner = getString(R.string.dialog_pot_player);
        	} else if ( (potTurn == 2) && ( prefNumPlayers == 4 )) { //partner fired
        		winner = getString(R.string.dialog_pot_partner);
        	} else { //opponent(s) fired
        		winner = getString(R.string.dialog_pot_rival);
        	}
        }
		return getString(R.string.dialog_pot_first) + " " + winner;
	}
    

    // ===========================================================
    // Game logics
    // ===========================================================
    
    public void initGame() {
		// Touch on discard pile, melds and stock is reenabled before any new or loaded game
		// starts.
		enableTouchDiscardPile(true);
	    enableTouchMelds(true);
	    enableTouchStock(true);
		remainingCards = false;
		doSaveStats = false;
		
		// Saved games exist only for single player; with no save, a fresh SavedGame is created
		// before newGame.
		if(BuracoGameManager.gameMode == 1) {
			//  Load type Game only if is Single Player    
	    	savedGameState = (SavedGame) SaveGameManager.getSavedGame(getApplicationContext());
			if (savedGameState != null) {
				loadGame();
			} else {
				savedGameState = new SavedGame();
				newGame();
			}
		} else {
			mpInitGame();
		}
	}
    
}
