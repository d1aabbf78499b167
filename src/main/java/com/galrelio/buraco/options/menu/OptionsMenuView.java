/*
 * Slide-in options panel for a card game, inflated from a layout, where the player picks game
 * speed, deck, table background and screen orientation, toggles sound, opens the rules, surrenders
 * and sees the seated players' avatars and names. Each choice is saved through
 * PreferenceInterface, shown by swapping the chosen button to a blue background and the rest to
 * grey, then passed to the IOptionsMenuClickHandler. setupViews must run after construction and
 * before setNumPlayers, setAvatar or setPlayerName, because the avatar and name lists are only
 * built there. show and hide animate the panel in and out over 400 ms, and the shared
 * showHideAnimationCallback runs when either animation ends.
 */
package com.galrelio.buraco.options.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.PreferenceInterface;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.RulesActivity;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class OptionsMenuView extends FrameLayout {
	
	/**
	 * Set to true while a hide animation is running and reset when it ends, so a second hide call
	 * in that window is ignored. It does not mean the panel is currently hidden.
	 */
	private boolean isHide = false;
	/**
	 * The hosting Activity, cast from the constructor's context. The constructor throws
	 * ClassCastException if that context is not an Activity. It is used to read preferences and to
	 * build the ViewAnimator.
	 */
	private Activity buraco;
	private Button btnSpeedSlow;
	private Button btnSpeedNormal;
	private Button btnSpeedFast;
	private ImageButton btnDeck1;
	private ImageButton btnDeck2;
	private ImageButton btnDeck3;
	private ImageButton btnDeck4;
	private LinearLayout btnTable1;
	private LinearLayout btnTable2;
	private LinearLayout btnTable3;
	private LinearLayout btnTable4;
	private ImageButton btnHelp;
	private ImageButton btnSound;
	/**
	 * Receives every speed, deck, table, orientation and surrender choice after the matching
	 * preference has been written.
	 */
	private IOptionsMenuClickHandler optionsMenuClickHandler;
	private TextView buttonSurrender;
	private TextView buttonOrientationLandscape;
	private TextView buttonOrientationPortrait;
	private TextView buttonOrientationAuto;
	private ImageButton imageButtonMenu;
	/**
	 * Tapping this area closes the panel as a user cancel.
	 */
	private LinearLayout linearLayoutEmptySpace;
	
	private SmartImageView playerAvatar1;
	private SmartImageView playerAvatar2;
	private SmartImageView playerAvatar3;
	private SmartImageView playerAvatar4;
	
	/**
	 * Index 0 to 3 maps to avatar_player1 to avatar_player4. The list is null until setupViews
	 * runs.
	 */
	private ArrayList<SmartImageView> avatars;
	
	private TextView playerName1;
	private TextView playerName2;
	private TextView playerName3;
	private TextView playerName4;
	
	/**
	 * Optional; while it is null, show and hide send no ad notifications.
	 */
	private CallbackAds callbackAds;
	
	private TextView buracoTypeDesc;
	
	/**
	 * Runs at the end of both the show and the hide animation, so one callback has to handle both
	 * directions.
	 */
	private Runnable showHideAnimationCallback;
	
	private ArrayList<TextView> playerNames;
	
	/**
	 * Stays 0 until setNumPlayers is called. The slot swap in setAvatar(String, int) and
	 * setPlayerName applies only when this is exactly 4.
	 */
	private int numPlayers;
	
	/**
	 * Inflates the layout into this frame with attachToRoot true, so the findViewById calls below
	 * find the inflated children. No listeners are attached here; setupViews does that.
	 */
	public OptionsMenuView(final Context context, IOptionsMenuClickHandler optionsMenuClickHandler) {
		super(context);
		
		this.optionsMenuClickHandler = optionsMenuClickHandler;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.dialog_preferences, this, true);
		buraco = (Activity) context;
		
		btnSpeedSlow = (Button) findViewById(R.id.dialog_opt_slow);
		btnSpeedNormal = (Button) findViewById(R.id.dialog_opt_normal);
		btnSpeedFast = (Button) findViewById(R.id.dialog_opt_fast);
		btnDeck1 = (ImageButton) findViewById(R.id.dialog_opt_deck_1);
		btnDeck2 = (ImageButton) findViewById(R.id.dialog_opt_deck_2);
		btnDeck3 = (ImageButton) findViewById(R.id.dialog_opt_deck_3);
		btnDeck4 = (ImageButton) findViewById(R.id.dialog_opt_deck_4);
		btnTable1 = (LinearLayout) findViewById(R.id.dialog_opt_table_1);
		btnTable2 = (LinearLayout) findViewById(R.id.dialog_opt_table_2);
		btnTable3 = (LinearLayout) findViewById(R.id.dialog_opt_table_3);
		btnTable4 = (LinearLayout) findViewById(R.id.dialog_opt_table_4);
		btnHelp = (ImageButton) findViewById(R.id.preference_help);
		btnSound = (ImageButton) findViewById(R.id.preference_sound);
		buttonSurrender = (TextView) findViewById(R.id.textViewButtonSurrender);
		buttonOrientationLandscape = (TextView) findViewById(R.id.textViewButtonLandscape);
		buttonOrientationPortrait = (TextView) findViewById(R.id.textViewButtonPortrait);
		buttonOrientationAuto = (TextView) findViewById(R.id.textViewButtonAuto);
		imageButtonMenu = (ImageButton) findViewById(R.id.preference_menu);
		linearLayoutEmptySpace = (LinearLayout) findViewById(R.id.linearLayoutEmptySpace);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.orientation_array, R.layout.spinner_item);
		
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		buracoTypeDesc = (TextView) findViewById(R.id.preference_type_game);
	}
	
	/**
	 * Reads the current preferences into the button highlights, attaches all click actions and
	 * collects the avatar and name views. Calling it again re-reads the preferences and replaces
	 * the listeners.
	 */
	public void setupViews() {
		setUpButtons();
		setUpAvatars();
		setUpUserNames();
	}
	
	/**
	 * Name list order matches the avatar list: index 0 is name_player1 and index 3 is
	 * name_player4.
	 */
	private void setUpUserNames() {
		playerName1 = (TextView) findViewById(R.id.name_player1);
		playerName2 = (TextView) findViewById(R.id.name_player2);
		playerName3 = (TextView) findViewById(R.id.name_player3);
		playerName4 = (TextView) findViewById(R.id.name_player4);
		
		playerNames = new ArrayList<TextView>();
		
		playerNames.add(playerName1);
		playerNames.add(playerName2);
		playerNames.add(playerName3);
		playerNames.add(playerName4);
	}
	
	private void setUpAvatars() {
		playerAvatar1 = (SmartImageView) findViewById(R.id.avatar_player1);
		playerAvatar2 = (SmartImageView) findViewById(R.id.avatar_player2);
		playerAvatar3 = (SmartImageView) findViewById(R.id.avatar_player3);
		playerAvatar4 = (SmartImageView) findViewById(R.id.avatar_player4);
		
		avatars = new ArrayList<SmartImageView>();
		
		avatars.add(playerAvatar1);
		avatars.add(playerAvatar2);
		avatars.add(playerAvatar3);
		avatars.add(playerAvatar4);
	}
	
	private void setUpButtons() {
		
		// The analytics category is computed once, here, and captured by every listener below. For
		// example, current screen "Game" gives "GameOptions" for all later clicks, while show and
		// hide look up the screen name again each time.
		final String categoryName = AnalyticsManager.instance().getCurrentScreenName()+"Options";
		// Anything other than "slow" or "normal" highlights fast. The result of getSpeed is
		// dereferenced with equals, so a null would throw here.
		if (PreferenceInterface.getSpeed(buraco).equals("slow")) {
			btnSpeedSlow.setBackgroundResource(R.drawable.menu_btn_blue);
			btnSpeedNormal.setBackgroundResource(R.drawable.menu_btn_grey);
			btnSpeedFast.setBackgroundResource(R.drawable.menu_btn_grey);
		} else if (PreferenceInterface.getSpeed(buraco).equals("normal")) {
			btnSpeedSlow.setBackgroundResource(R.drawable.menu_btn_grey);
			btnSpeedNormal.setBackgroundResource(R.drawable.menu_btn_blue);
			btnSpeedFast.setBackgroundResource(R.drawable.menu_btn_grey);
		} else
		{
			btnSpeedSlow.setBackgroundResource(R.drawable.menu_btn_grey);
			btnSpeedNormal.setBackgroundResource(R.drawable.menu_btn_grey);
			btnSpeedFast.setBackgroundResource(R.drawable.menu_btn_blue);
		}
		
		// Each speed button logs the click, saves the speed, re-highlights the three buttons and
		// only then notifies the handler, so the saved value is already updated when onChangeSpeed
		// runs.
		btnSpeedSlow.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				AnalyticsManager.instance().sendEvent(categoryName, "click", "button.slow");
				
				PreferenceInterface.setSpeed(getContext(), "slow");
				
				btnSpeedSlow.setBackgroundResource(R.drawable.menu_btn_blue);
				btnSpeedNormal.setBackgroundResource(R.drawable.menu_btn_grey);
				btnSpeedFast.setBackgroundResource(R.drawable.menu_btn_grey);
				
				optionsMenuClickHandler.onChangeSpeed("slow");
			}
		});
		
		btnSpeedNormal.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AnalyticsManager.instance().sendEvent(categoryName, "click", "button.normal");
				
				PreferenceInterface.setSpeed(getContext(), "normal");
				
				btnSpeedSlow.setBackgroundResource(R.drawable.menu_btn_grey);
				btnSpeedNormal.setBackgroundResource(R.drawable.menu_btn_blue);
				btnSpeedFast.setBackgroundResource(R.drawable.menu_btn_grey);
				
				optionsMenuClickHandler.onChangeSpeed("normal");
			}
		});
		
		btnSpeedFast.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AnalyticsManager.instance().sendEvent(categoryName, "click", "button.fast");
				
				PreferenceInterface.setSpeed(getContext(), "fast");
				
				btnSpeedSlow.setBackgroundResource(R.drawable.menu_btn_grey);
				btnSpeedNormal.setBackgroundResource(R.drawable.menu_btn_grey);
				btnSpeedFast.setBackgroundResource(R.drawable.menu_btn_blue);
				
				optionsMenuClickHandler.onChangeSpeed("fast");
			}
		});
		
		// Deck values 1, 2 and 3 highlight their own button. Any other value, such as 0 or 5,
		// falls through to deck 4.
		if (PreferenceInterface.getDeck(buraco) == 1) {
			btnDeck1.setBackgroundResource(R.drawable.menu_btn_blue);
			btnDeck2.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck3.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck4.setBackgroundResource(R.drawable.menu_btn_grey);
		} else if (PreferenceInterface.getDeck(buraco) == 2) {
			btnDeck1.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck2.setBackgroundResource(R.drawable.menu_btn_blue);
			btnDeck3.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck4.setBackgroundResource(R.drawable.menu_btn_grey);
		} else if (PreferenceInterface.getDeck(buraco) == 3) {
			btnDeck1.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck2.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck3.setBackgroundResource(R.drawable.menu_btn_blue);
			btnDeck4.setBackgroundResource(R.drawable.menu_btn_grey);
		} else {
			btnDeck1.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck2.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck3.setBackgroundResource(R.drawable.menu_btn_grey);
			btnDeck4.setBackgroundResource(R.drawable.menu_btn_blue);
		}
		
		// Deck clicks save, re-highlight and notify the handler like the speed buttons, but they
		// send no analytics event.
		btnDeck1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setDeck(getContext(), 1);
				btnDeck1.setBackgroundResource(R.drawable.menu_btn_blue);
				btnDeck2.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck3.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck4.setBackgroundResource(R.drawable.menu_btn_grey);
				optionsMenuClickHandler.onChangeDeck(1);
			}
		});
		
		btnDeck2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setDeck(getContext(), 2);
				btnDeck1.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck2.setBackgroundResource(R.drawable.menu_btn_blue);
				btnDeck3.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck4.setBackgroundResource(R.drawable.menu_btn_grey);
				optionsMenuClickHandler.onChangeDeck(2);
			}
		});
		
		btnDeck3.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setDeck(getContext(), 3);
				btnDeck1.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck2.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck3.setBackgroundResource(R.drawable.menu_btn_blue);
				btnDeck4.setBackgroundResource(R.drawable.menu_btn_grey);
				optionsMenuClickHandler.onChangeDeck(3);
			}
		});
		
		btnDeck4.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setDeck(getContext(), 4);
				btnDeck1.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck2.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck3.setBackgroundResource(R.drawable.menu_btn_grey);
				btnDeck4.setBackgroundResource(R.drawable.menu_btn_blue);
				optionsMenuClickHandler.onChangeDeck(4);
			}
		});
		
		// The table background uses the same fallback as the deck: any value other than 1, 2 or 3
		// highlights table 4.
		if (PreferenceInterface.getBkg(buraco) == 1) {
			btnTable1.setBackgroundResource(R.drawable.menu_btn_blue);
			btnTable2.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable3.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable4.setBackgroundResource(R.drawable.menu_btn_grey);
		}
		else if (PreferenceInterface.getBkg(buraco) == 2) {
			btnTable1.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable2.setBackgroundResource(R.drawable.menu_btn_blue);
			btnTable3.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable4.setBackgroundResource(R.drawable.menu_btn_grey);
		}
		else if (PreferenceInterface.getBkg(buraco) == 3) {
			btnTable1.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable2.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable3.setBackgroundResource(R.drawable.menu_btn_blue);
			btnTable4.setBackgroundResource(R.drawable.menu_btn_grey);
		}
		else {
			btnTable1.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable2.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable3.setBackgroundResource(R.drawable.menu_btn_grey);
			btnTable4.setBackgroundResource(R.drawable.menu_btn_blue);
		}
		
		// The table choices are LinearLayouts used as clickable buttons. The number passed to
		// onChangeTable equals the value saved with setBkg.
		btnTable1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				PreferenceInterface.setBkg(getContext(), 1);
				btnTable1.setBackgroundResource(R.drawable.menu_btn_blue);
				btnTable2.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable3.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable4.setBackgroundResource(R.drawable.menu_btn_grey);
				optionsMenuClickHandler.onChangeTable(1);
			}
		});
		
		btnTable2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				PreferenceInterface.setBkg(getContext(), 2);
				btnTable1.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable2.setBackgroundResource(R.drawable.menu_btn_blue);
				btnTable3.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable4.setBackgroundResource(R.drawable.menu_btn_grey);
				optionsMenuClickHandler.onChangeTable(2);
			}
		});
		
		btnTable3.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				PreferenceInterface.setBkg(getContext(), 3);
				btnTable1.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable2.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable3.setBackgroundResource(R.drawable.menu_btn_blue);
				btnTable4.setBackgroundResource(R.drawable.menu_btn_grey);
				optionsMenuClickHandler.onChangeTable(3);
			}
		});
		
		btnTable4.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				PreferenceInterface.setBkg(getContext(), 4);
				btnTable1.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable2.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable3.setBackgroundResource(R.drawable.menu_btn_grey);
				btnTable4.setBackgroundResource(R.drawable.menu_btn_blue);
				optionsMenuClickHandler.onChangeTable(4);
			}
		});
		
		// Surrender only logs and delegates to the handler; it does not hide the panel itself.
		buttonSurrender.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				AnalyticsManager.instance().sendEvent(categoryName, "click", "button.abandon");
				OptionsMenuView.this.optionsMenuClickHandler.onSurrender();
			}
		});
		
		// All three are reset to grey first, so each branch below only has to set one button blue.
		// Any stored value other than "auto" or "portrait" highlights landscape.
		buttonOrientationAuto.setBackgroundResource(R.drawable.menu_btn_grey);
		buttonOrientationPortrait.setBackgroundResource(R.drawable.menu_btn_grey);
		buttonOrientationLandscape.setBackgroundResource(R.drawable.menu_btn_grey);
		
		if (PreferenceInterface.getOrientation(getContext()).equals("auto"))
			buttonOrientationAuto.setBackgroundResource(R.drawable.menu_btn_blue);
		else if (PreferenceInterface.getOrientation(getContext()).equals("portrait"))
			buttonOrientationPortrait.setBackgroundResource(R.drawable.menu_btn_blue);
		else 
			buttonOrientationLandscape.setBackgroundResource(R.drawable.menu_btn_blue);
		
		// The handler gets 0 for auto, 1 for portrait and 2 for landscape, while the preference
		// stores the word. Here the handler is called before the highlight changes, which is the
		// reverse of the speed and deck buttons.
		buttonOrientationAuto.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setOrientation(getContext(), "auto");
				OptionsMenuView.this.optionsMenuClickHandler.onChangeOrientation(0);
				buttonOrientationAuto.setBackgroundResource(R.drawable.menu_btn_blue);
				buttonOrientationPortrait.setBackgroundResource(R.drawable.menu_btn_grey);
				buttonOrientationLandscape.setBackgroundResource(R.drawable.menu_btn_grey);
			}
		});
		
		buttonOrientationPortrait.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setOrientation(getContext(), "portrait");
				OptionsMenuView.this.optionsMenuClickHandler.onChangeOrientation(1);
				buttonOrientationAuto.setBackgroundResource(R.drawable.menu_btn_grey);
				buttonOrientationPortrait.setBackgroundResource(R.drawable.menu_btn_blue);
				buttonOrientationLandscape.setBackgroundResource(R.drawable.menu_btn_grey);
			}
		});
		
		buttonOrientationLandscape.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				PreferenceInterface.setOrientation(getContext(), "landscape");
				OptionsMenuView.this.optionsMenuClickHandler.onChangeOrientation(2);
				buttonOrientationAuto.setBackgroundResource(R.drawable.menu_btn_grey);
				buttonOrientationPortrait.setBackgroundResource(R.drawable.menu_btn_grey);
				buttonOrientationLandscape.setBackgroundResource(R.drawable.menu_btn_blue);
			}
		});
		
		// Passes true so the close is logged as a "button.cancel" click.
		linearLayoutEmptySpace.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hide(true);
			}
		});
		
		// The menu, help and sound buttons get their actions through
		// ViewAnimator.addScaleAnimationOnClick instead of plain click listeners.
		ViewAnimator animator = new ViewAnimator(buraco);
						
		animator.addScaleAnimationOnClick(imageButtonMenu, new Runnable() {			
			@Override
			public void run() {
				hide(true);
			}
		});
		
		// Opens RulesActivity on top of the current screen without closing the panel.
		animator.addScaleAnimationOnClick(btnHelp, new Runnable() {			
			@Override
			public void run() {
				AnalyticsManager.instance().sendEvent(categoryName, "click", "button.rules");
				GameSoundsManager.INSTANCE.playAction();
				getContext().startActivity(new Intent(getContext(), RulesActivity.class));
			}
		});
		
		animator.addScaleAnimationOnClick(btnSound, new Runnable() {			
			@Override
			public void run() {
				// The label is built from the negated current state before the toggle, so it
				// carries the new state. For example, with sound on it sends "button.sound0" and
				// then turns sound off. playAction runs after the toggle, and the icon is
				// refreshed last.
				AnalyticsManager.instance().sendEvent(categoryName, "click", "button.sound"+(!GameSoundsManager.INSTANCE.isSoundEnabled() ? 1 : 0));//Sending opposite
				GameSoundsManager.INSTANCE.setSoundEnabled(!GameSoundsManager.INSTANCE.isSoundEnabled());
				GameSoundsManager.INSTANCE.playAction();
				updateSoundButton();
			}
		});
	}

	public void setShowHideAnimationCallback(Runnable showHideAnimationCallback) {
		this.showHideAnimationCallback = showHideAnimationCallback;
	}
	
	/**
	 * Notifies the ad callback first and refreshes the sound icon, since sound may have been
	 * toggled elsewhere. The view is made visible before the animation so the fade-in can be seen.
	 */
	public void show() 
	{
		if (callbackAds != null) {
			callbackAds.onOptionsShow();
		}
		updateSoundButton();
		setVisibility(View.VISIBLE);
		final View view = findViewById(R.id.RelativeLayoutPreferencesScreen);
		// The panel slides from 700 pixels to the right back to its resting place. At the same
		// time the panel and this whole view fade from alpha 0 to 1, all together over 400 ms.
		final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 700, 0);
					
		anim.addListener(new Animator.AnimatorListener()
		{
			// The animation callback and the analytics "view" event both fire only when the
			// slide-in ends, not when it starts.
			public void onAnimationEnd(Animator animation) 
			{
				if (showHideAnimationCallback != null) {
					showHideAnimationCallback.run();
				}
				
				String categoryName = AnalyticsManager.instance().getCurrentScreenName() + "Options";
				AnalyticsManager.instance().sendEvent(categoryName, "view", categoryName);
			}
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
		AnimatorSet set = new AnimatorSet();
		
		final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		
		final ObjectAnimator backgroundFadeOut = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
		
		set.playTogether(anim, fadeOut, backgroundFadeOut);
		
		set.setDuration(400).start();
	}
	
	/**
	 * Picks the icon from GameSoundsManager's current state, so it can be called at any time to
	 * resync the button.
	 */
	public void updateSoundButton()
	{
		if (GameSoundsManager.INSTANCE.isSoundEnabled()) {
			btnSound.setImageResource(R.drawable.btn_sound_on);
		} else {
			btnSound.setImageResource(R.drawable.btn_sound_off);
		}
	}
		
	/**
	 * isClicked is true when the user closed the panel, which logs a cancel click; pass false for
	 * closes from code. A call made while a hide animation is already running returns without
	 * doing anything, including the ad callback.
	 */
	public void hide(boolean isClicked)
	{
		if (!isHide) {
			isHide = true;
			
			if (isClicked) {
				String categoryName = AnalyticsManager.instance().getCurrentScreenName() + "Options";
				AnalyticsManager.instance().sendEvent(categoryName, "click","button.cancel");
			}
			if (callbackAds != null) {
				callbackAds.onOptionsHide();
			}
						
			// This mirrors show in reverse: a slide to the right from 0 to 700 pixels and a fade
			// from 1 to 0 over 400 ms. The view stays VISIBLE until the animation ends.
			final View view = findViewById(R.id.RelativeLayoutPreferencesScreen);
			final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 0, 700);
			// Held in a local because inside the anonymous listener "this" refers to the listener,
			// not to the panel.
			final View thisView = this;
			anim.addListener(new Animator.AnimatorListener()
			{
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					// Sets GONE only after the animation so the slide-out stays visible. isHide is
					// cleared here, which allows the next hide call.
					thisView.setVisibility(View.GONE);
					
					isHide = false;
					
					if (showHideAnimationCallback != null) {
						showHideAnimationCallback.run();
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
						
			AnimatorSet set = new AnimatorSet();
			
			final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
			
			final ObjectAnimator backgroundFadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
			
			set.playTogether(anim, fadeOut, backgroundFadeOut);
			
			set.setDuration(400).start();	
		}
	}
	
	
	/**
	 * Exactly 2 players hides slots 2 and 4 (list indexes 1 and 3) and all four player
	 * descriptions. Any other count shows every slot and description. Requires setupViews to have
	 * run, or the player views are still null.
	 */
	public void setNumPlayers(int numPlayers)
	{
		this.numPlayers = numPlayers;
		
		if (numPlayers == 2) 
		{
			playerAvatar2.setVisibility(View.GONE);
			playerAvatar4.setVisibility(View.GONE);
			
			playerName2.setVisibility(View.GONE);
			playerName4.setVisibility(View.GONE);
			
			setPlayerDescriptionVisibility(View.GONE);
		} else {
			playerAvatar2.setVisibility(View.VISIBLE);
			playerAvatar4.setVisibility(View.VISIBLE);
			
			playerName2.setVisibility(View.VISIBLE);
			playerName4.setVisibility(View.VISIBLE);
			
			setPlayerDescriptionVisibility(View.VISIBLE);
		}
	}
	
	private void setPlayerDescriptionVisibility(int pVisibility) {
		
		findViewById(R.id.textViewPlayerDescription1).setVisibility(pVisibility);
		findViewById(R.id.textViewPlayerDescription2).setVisibility(pVisibility);
		findViewById(R.id.textViewPlayerDescription3).setVisibility(pVisibility);
		findViewById(R.id.textViewPlayerDescription4).setVisibility(pVisibility);
	}
	
	/**
	 * Uses position directly as the list index, with no 4-player swap, unlike the URL overload.
	 * Valid positions are 0 to 3; other values throw IndexOutOfBoundsException.
	 */
	public void setAvatar(int ressourceId, int position)
	{
		avatars.get(position).setImageResource(ressourceId);
	}
	
	public void setAvatar(String URL, int position)
	{
		// with four players the second and third slots are swapped
		if (numPlayers == 4) {
			// Worked case: with numPlayers 4, position 1 becomes index 2 (avatar_player3) and
			// position 2 becomes index 1 (avatar_player2). Positions 0 and 3 stay unchanged.
			if (position == 2) {
				position = 1;
			} else if (position == 1) {
				position = 2;
			}
		}

		// A non-negative id is a bundled drawable and is set directly. Any negative result makes
		// the view load the image from the URL instead. Together the two branches cover every
		// value.
		int avatarLocalId = AvatarManager.INSTANCE.getLocalAvatarResourceId(URL);
		
		if (avatarLocalId >= 0) {
			avatars.get(position).setImageResource(avatarLocalId);
		} else if (avatarLocalId < 0) {
			avatars.get(position).setImageUrl(URL);
		}
		
	}
	
	public void setPlayerName(final String name, int position)
	{
		// with four players the second and third slots are swapped
		if (numPlayers == 4) {
			// The same swap as setAvatar(String, int). For example, name position 2 with 4 players
			// is written to name_player2.
			if (position == 2) {
				position = 1;
			} else if (position == 1) {
				position = 2;
			}
		}
		playerNames.get(position).setText(name);
	}
	
	public void setBuracoTypeDesc(final String desc) 
	{
		// The null check lets this be called even when the inflated layout has no
		// preference_type_game view.
		if (buracoTypeDesc != null) {
			buracoTypeDesc.setText(desc);
		}
	}
	
	public void setCallbackAds(CallbackAds callbackAds) {
		this.callbackAds = callbackAds;
	}
	
	/**
	 * onOptionsShow is called at the start of show. onOptionsHide is called at the start of a hide
	 * that is not already running.
	 */
	public interface CallbackAds {
		
		void onOptionsShow();
		void onOptionsHide();
		
	}
}
