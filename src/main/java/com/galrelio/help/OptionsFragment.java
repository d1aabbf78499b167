/*
 * Builds a settings screen from an XML preference list and wires each entry to an analytics event,
 * an action sound and an action: opening help or feedback screens, toggling sound and vibration,
 * setting the bot difficulty or changing the nickname. A header in the host activity shows the
 * login state with avatar and greeting, and tapping it either opens a login popup or offers to log
 * out. setupUserInfo is the shared refresh point for that header, run on resume and again after
 * login, logout, nickname dialog dismissal and avatar changes. onCreate must run setButtons before
 * onResume, because onResume reads the checkbox fields that setButtons assigns.
 */
package com.galrelio.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.analytics.firebase.UserProperties;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.NicknameFilter;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.buraco.tutorial.BuracoTutorialActivity;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.feedback.GalrelioFeedbackActivity;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.GalrelioPlayerManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class OptionsFragment extends PreferenceFragment {

	/**
	 * Looked up in the host activity's layout rather than this fragment's own view, so the
	 * activity must already have these ids inflated when onCreate runs; setupUserInfo writes to
	 * them on every refresh.
	 */
	private TextView textViewPrefsTitleLine1, textViewPrefsTitleLine2;
	private ImageView imageViewPrefsAvatar;
	/**
	 * Assigned in setButtons and read by updateSoundButton and updateVibrationButton; a call to
	 * those before setButtons would throw.
	 */
	private CheckBoxPreference soundButton, vibrateButton;
	/**
	 * Defaults to true and is overridden only by the "showTutorial" intent extra; it decides
	 * whether the tutorial entry is enabled.
	 */
	private boolean showTutorial = true;
	/**
	 * Counts taps on the version entry; it keeps growing after the detailed info is unlocked.
	 */
	private int unlockDetailedVersionInfo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		// While this screen is shown, the hardware volume keys adjust the music stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Extras are null when the activity was started without any, and then showTutorial keeps
		// its default.
		final Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("showTutorial")) {
				showTutorial = bundle.getBoolean("showTutorial");
			}
		}

        textViewPrefsTitleLine1 = (TextView) getActivity().findViewById(R.id.textViewPrefsTitleLine1);
        textViewPrefsTitleLine2 = (TextView) getActivity().findViewById(R.id.textViewPrefsTitleLine2);
        imageViewPrefsAvatar = (ImageView) getActivity().findViewById(R.id.imageViewPrefsAvatar);

        // If the header layout is absent, findViewById returns null and the listener call throws;
        // the catch lets the rest of onCreate still build the buttons and version info.
        try{
            getActivity().findViewById(R.id.linearLayoutPrefsHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null player id means nobody is logged in, so the tap opens the login
                    // popup, whose callback refreshes the header; otherwise it shows a
                    // confirmation dialog whose first button runs doLocalLogout.
                    String playerId = GalrelioPlayerManager.getPlayerId(getActivity().getApplicationContext());
                    if (playerId == null) {
                        AnalyticsManager.instance().sendEvent(AnalyticsManager.instance().getCurrentScreenName(), "click", "button.login");
                        GameSoundsManager.INSTANCE.playAction();
                        LoginManager.instance().showLoginPopup(getActivity(), R.string.connect_daily_bonus, "preferencesConnect" , new Runnable() {
                            @Override
                            public void run() {
                                setupUserInfo();
                            }
                        });
                    } else {
                        AnalyticsManager.instance().sendEvent(AnalyticsManager.instance().getCurrentScreenName(), "click", "button.logout");
                        final HashMap<Object, Object> map = new HashMap<Object, Object>();
                        map.put(DialogMaker.Values.TITLE, R.string.leave);
                        map.put(DialogMaker.Values.TEXT_INFO, R.string.disconnect_galrelio);
                        map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.disconnect);
                        map.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.cancel_buraco);
                        map.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doLocalLogout();
                            }
                        });
                        DialogMaker.showComplexInfoDialogWithIcon(getActivity(), map);

                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

		// setButtons has to come before onResume, since it assigns soundButton and vibrateButton.
		setButtons();
		updateAppInfo();
	}

	/**
	 * Runs LoginManager.logout on a background thread behind a loading dialog; onPostExecute runs
	 * back on the UI thread, where views may be touched.
	 */
	private void doLocalLogout() {
        DialogMaker.showSimpleLoading(getActivity(), false, null);

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                LoginManager.instance().logout();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                StoresConfigs.instance().isToUseSmartAds();
                // A screen made again meanwhile (e.g. turned) shows the user from its own resume.
                if (isAdded()) {
                    setupUserInfo();
                }
                // Closed whether or not the fragment is still added, so the loading dialog does
                // not outlive the logout.
                DialogMaker.closeProgressDialog();
            }
        }.execute();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button finishes the host activity; other items go to the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Picks the short or detailed summary from unlockDetailedVersionInfo and re-registers the
     * click listener each time. Example: taps one to five leave the counter at 1–5 and the short
     * text; the sixth tap makes it 6, which is above 5, so this method runs again and shows the
     * detailed text. Later taps rebuild the same text.
     */
    private void updateAppInfo(){
        // A missing "version" preference makes findPreference return null; the resulting exception
        // is caught and printed.
        try {

            String appInfo = unlockDetailedVersionInfo > 5
                    ? "Version: 2.5.8\nCode: 162\nApp ID: com.lormeren.buracoiap\nBuild Type: release\nFlavor: playstore\nDebug: false"
                    : "2.5.8";

            Preference version = findPreference("version");
            version.setSummary(appInfo);
            // Tapping the version entry more than five times reveals the detailed build info
            version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    unlockDetailedVersionInfo++;
                    if (unlockDetailedVersionInfo > 5) {
                        updateAppInfo();
                    }
                    // Returning false leaves the click unconsumed, so the default preference click
                    // handling still runs.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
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
		// The sound and vibration flags live in GameSoundsManager and may change while this screen
		// is hidden, so the checkboxes are re-read on each resume.
		updateSoundButton();
		updateVibrationButton();
		setupUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	/**
	 * Shows the visitor header when no login is saved; otherwise it shows the avatar, a greeting
	 * and a second line that depends on whether the saved login is a guest one.
	 */
	private void setupUserInfo() {
		imageViewPrefsAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The user counts as a visitor only when no Facebook, Google, guest or Galrelio login is
		// saved.
		if (!(LoginSavedManager.hasLoginFacebook(getActivity().getApplicationContext())) 
				&& !(LoginSavedManager.hasLoginGoogle(getActivity().getApplicationContext()))
				&& !(LoginSavedManager.hasLoginGuest(getActivity().getApplicationContext()))
				&& !(LoginSavedManager.hasLoginGalrelio(getActivity().getApplicationContext()))) {

			imageViewPrefsAvatar.setImageResource(R.drawable.avatar_nophoto);
			textViewPrefsTitleLine1.setText(R.string.hello_visitor);
			textViewPrefsTitleLine2.setText(R.string.login_or_signup);
		} else {
			// A negative result means the avatar string is not a bundled drawable, so it is
			// treated as an image URL.
			int avatarResourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.instance().getAvatar());
			if (avatarResourceId >= 0) {
				loadUserAvatar(avatarResourceId);
			} else {
				final String avatarUrl = PlayerProfile.instance().getAvatar();
				if(!TextUtils.isEmpty(avatarUrl)) {
	                loadUserAvatar(avatarUrl);
                }
                // One second later the avatar is loaded again from the profile's current value, so
                // an avatar updated during that second still appears; the recheck happens only if
                // the URL read first was non-empty. Each call to this method creates its own
                // Timer.
                Timer initTimer = new Timer();
                initTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // The task runs on the timer thread; if the fragment has been
                            // detached, getActivity returns null and the exception is caught.
                            // Views are changed only inside runOnUiThread.
                            if(getActivity().isFinishing()){
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
		                            if(!TextUtils.isEmpty(avatarUrl)) {
		                                loadUserAvatar(PlayerProfile.instance().getAvatar());
		                            }
								}
							});
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },1000);
			}
			
			// The name stored by the player manager is preferred; the profile's username is used
			// only when that one is null or empty.
			String username = GalrelioPlayerManager.getUserName(getActivity());
			if(TextUtils.isEmpty(username)) {
				username = PlayerProfile.instance().getUsername();
			}
			textViewPrefsTitleLine1.setText(getString(R.string.hello).concat(" ").concat(username));
			// Guests still see the login prompt, while every other saved login is offered logout.
			if (!LoginSavedManager.hasLoginGuest(getActivity())) {
				textViewPrefsTitleLine2.setText(R.string.logout);
			} else {
				textViewPrefsTitleLine2.setText(R.string.login_or_signup);
			}
		}
	}

	/**
	 * Every event name is prefixed with the current analytics screen name, or "preferences" when
	 * the analytics singleton is null. Plain click listeners return false so default handling
	 * continues (for example, the difficulty list still opens its dialog); the checkbox listeners
	 * return true. Also rerun from onActivityResult, which re-registers every listener and
	 * reassigns the checkbox fields.
	 */
	private void setButtons() {
		String screenName = "preferences";

		if (AnalyticsManager.instance() != null) {
			screenName = AnalyticsManager.instance().getCurrentScreenName();
		}
		final String finalScreenName = screenName;
		Preference usernameButton = findPreference("username");
		usernameButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Nickname", "view", finalScreenName + "Nickname");
				changeUsername();
				return false;
			}
		});

		ListPreference listRobots = (ListPreference) findPreference("listRobots");
		listRobots.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Difficulty", "view", finalScreenName + "Difficulty");
				GameSoundsManager.INSTANCE.playAction();
				return false;
			}
		});

		listRobots.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String buttonAnalyticsLabel;

				// The list stores difficulty as the strings "1" to "3"; subtracting one maps "1"
				// to easy, "2" to normal and "3" to hard. Any other number is reported as easy
				// here, though updateDifficulty stores nothing for it.
				switch (Integer.valueOf((String) newValue) - 1) {
					case 0:
						buttonAnalyticsLabel = "easy";
						break;
					case 1:
						buttonAnalyticsLabel = "normal";
						break;
					case 2:
						buttonAnalyticsLabel = "hard";
						break;
					default:
						buttonAnalyticsLabel = "easy";
						break;
				}

				handleAnalyticsEvents(buttonAnalyticsLabel);
				updateDifficulty(newValue);
				// Returning true lets the ListPreference persist the newly chosen value.
				return true;
			}

			private void handleAnalyticsEvents(String buttonAnalyticsLabel) {
				final Activity activity = getActivity();
				// With no activity attached, the user property is skipped but the analytics event
				// is still sent.
				if (activity != null) {
					final UserProperties userProperties = UserProperties.getInstance(activity.getApplicationContext());
					userProperties.setBotDifficultyLevel(buttonAnalyticsLabel);
				}
				AnalyticsManager.instance().sendEvent(finalScreenName + "Difficulty", "click", "button." + buttonAnalyticsLabel);
			}
		});

		findPreference("rules").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Help", "click", "button.rules");
				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity(), RulesActivity.class));
				return false;
			}
		});

		findPreference("faq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Help", "click", "button.faq");
				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity(), FAQActivity.class));
				return false;
			}
		});

		Preference tutorial = findPreference("tutorial");
		tutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Help", "click", "button.tutorial");
				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity(), BuracoTutorialActivity.class));
				return false;
			}
		});
		// Disabled when the screen was opened with the showTutorial extra set to false.
		tutorial.setEnabled(showTutorial);

		Preference likeButton = findPreference("liked");

		// The "liked" entry may be absent from the XML, so every use is null-checked; when the
		// store config asks for it, the entry is removed from its category after its listener is
		// set.
		if(likeButton != null) {
			likeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					AnalyticsManager.instance().sendEvent(finalScreenName + "Rating", "click", "button.like");
					GameSoundsManager.INSTANCE.playAction();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lormeren.buracoiap")));
					return false;
				}
			});
		}

		if(likeButton != null && StoresConfigs.instance().isToRemoveLikeButton()) {
			PreferenceCategory category = (PreferenceCategory)findPreference("like_category");
			category.removePreference(likeButton);
		}

		findPreference("commentary").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Rating", "click", "button.comments");
				GameSoundsManager.INSTANCE.playAction();
				startActivity(new Intent(getActivity().getApplicationContext(), GalrelioFeedbackActivity.class));
				return false;
			}
		});

		vibrateButton = (CheckBoxPreference) findPreference("vibrateButton");
		vibrateButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The checkbox has already toggled itself before this listener runs, so the value
				// sent is its new state. The manager's flag is then flipped on its own, and the
				// checkbox is resynced to the manager, which wins if the two differ.
				AnalyticsManager.instance().sendEvent(finalScreenName + "Config", "click", "button.vibrate", vibrateButton.isChecked()?1l:0l);

				boolean enableVibration = !GameSoundsManager.INSTANCE.isVibrationEnabled();
        		GameSoundsManager.INSTANCE.setVibrationEnabled(enableVibration);

				updateVibrationButton();

				return true;
			}
		});

		soundButton = (CheckBoxPreference) findPreference("soundButton");
		soundButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				AnalyticsManager.instance().sendEvent(finalScreenName + "Config", "click", "button.sound", soundButton.isChecked()?1l:0l);

				boolean enableSound = !GameSoundsManager.INSTANCE.isSoundEnabled();
        		GameSoundsManager.INSTANCE.setSoundEnabled(enableSound);

				updateSoundButton();
				return true;
			}
		});
	}

	/**
	 * Logged-in users get a dialog prefilled with the current username, and NicknameFilter drives
	 * the verify-then-save flow inside it. Others get the login popup, whose callback refreshes
	 * the header and calls this method again, taking the dialog branch once a player id exists.
	 */
	private void changeUsername() {
		final String screenName = AnalyticsManager.instance().getCurrentScreenName() + "Nickname";
		GameSoundsManager.INSTANCE.playAction();
		if (GalrelioPlayerManager.getPlayerId(getActivity()) != null) {
		final NicknameFilter nicknameFilter = new NicknameFilter();
		final HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(DialogMaker.Values.TITLE, R.string.change_nickname);
		map.put(DialogMaker.Values.EDIT_TEXT_LINE_1, PlayerProfile.instance().getUsername());
		map.put(DialogMaker.Values.TEXT_INFO, R.string.verify_availability_nickname);
		map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.verify);
		map.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.cancel_buraco);
		// The value names the action that must not dismiss the dialog, so the first button keeps
		// it open while the nickname is checked and then saved.
		map.put(DialogMaker.Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION, DialogMaker.Values.BUTTON_LINE_1_ACTION);
		map.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GameSoundsManager.INSTANCE.playAction();
				// The same button serves both steps; its current label decides whether a check or
				// a save event is sent.
				if(DialogMaker.getButton().getText().toString().equals(getString(R.string.verify))){
					AnalyticsManager.instance().sendEvent(screenName, "click", "button.check");
				}else if(DialogMaker.getButton().getText().toString().equals(getString(R.string.save))){
					AnalyticsManager.instance().sendEvent(screenName, "click", "button.save");
				}
				nicknameFilter.configureFilterActions();
			}
		});

		map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setupUserInfo();
			}
		});



		// The Runnable binds the filter to the dialog's edit text, description and button, which
		// DialogMaker exposes only once the dialog exists.
		DialogMaker.showComplexInfoDialogWithIcon(getActivity(), map, new Runnable() {
			@Override
			public void run() {
				nicknameFilter.defineViews(getActivity(), DialogMaker.getEditTextLine1(), DialogMaker.getTextViewDescription(), DialogMaker.getButton());
				nicknameFilter.setResetText();
				nicknameFilter.defineInputFilters();

			}
		});

		// getDialog reads the dialog just shown, so this must follow the show call.
		DialogMaker.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				AnalyticsManager.instance().sendEvent(screenName, "click", "button.cancel");
			}
		});
		}else{
			GameSoundsManager.INSTANCE.playAction();
			LoginManager.instance().showLoginPopup(getActivity(), R.string.connnect_profile_edit, "preferencesConnect", new Runnable() {

				@Override
				public void run() {
					setupUserInfo();
					changeUsername();
				}
			});
		}
	}

	@SuppressWarnings("unused")
	private void changeAvatar() {
		GameSoundsManager.INSTANCE.playAction();
		if (GalrelioPlayerManager.getPlayerId(getActivity()) != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showDialogAvatar();
				}
			});

		} else {
			GameSoundsManager.INSTANCE.playAction();
			LoginManager.instance().showLoginPopup(getActivity(), R.string.connnect_profile_edit, "preferencesConnect", new Runnable() {

				@Override
				public void run() {
					setupUserInfo();
					changeAvatar();
				}
			});
		}
	}

	/**
	 * A bundled drawable is set directly; a URL is loaded by Picasso, with the no-photo image as
	 * placeholder until it arrives.
	 */
	private void loadUserAvatar(int resId) {
		imageViewPrefsAvatar.setImageResource(resId);
	}

	private void loadUserAvatar(String url) {
		Picasso
			.with(getActivity().getApplicationContext())
			.load(url)
			.placeholder(R.drawable.avatar_nophoto)
			.into(imageViewPrefsAvatar);
	}

	/**
	 * LoginManager is given results only when data is non-null, while the Facebook and Play Games
	 * managers always receive them. setButtons then re-registers every preference listener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			LoginManager.instance().onActivityResult(getActivity(), requestCode, resultCode, data);
		}
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
		GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);
        setButtons();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode,
											String[] permissions,
											int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards permission results so LoginManager can continue any flow it started that needed
		// a permission.
		LoginManager.instance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
	}

	private void updateSoundButton() {
		soundButton.setChecked(GameSoundsManager.INSTANCE.isSoundEnabled());
	}

    private void updateVibrationButton() {
		vibrateButton.setChecked(GameSoundsManager.INSTANCE.isVibrationEnabled());
	}

	/**
	 * On error or success, the follow-up message is shown from the avatar dialog's cancel
	 * listener, which is attached just before close(); it appears once that dialog is cancelled.
	 * On success, the profile avatar is set before setupUserInfo so the header reads the new
	 * value.
	 */
	private void showDialogAvatar() {
		final String screenName = AnalyticsManager.instance().getCurrentScreenName() + "Avatar";
		ChangeAvatarManager.INSTANCE.showDialog(getActivity(), new IChangeAvatarCallBack() {

			@Override
			public void onError(final String error) {
				ChangeAvatarManager.INSTANCE.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AnalyticsManager.instance().sendEvent(screenName, "click", "button.cancel");
						final HashMap<Object, Object> map = new HashMap<Object, Object>();
						map.put(DialogMaker.Values.TEXT_INFO, error);
						map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
						DialogMaker.showComplexInfoDialogWithIcon(getActivity(), map);
					}
				});
				ChangeAvatarManager.INSTANCE.close();
				GameSoundsManager.INSTANCE.playWarning();
			}

			@Override
			public void onCancel() {
				AnalyticsManager.instance().sendEvent(screenName, "click", "button.cancel");
				GameSoundsManager.INSTANCE.playAction();
				ChangeAvatarManager.INSTANCE.close();
			}

			@Override
			public void onAvatarChanged(String newAvatar) {
				AnalyticsManager.instance().sendEvent(screenName, "click", "button.save");
				PlayerProfile.instance().setAvatar(newAvatar);
				setupUserInfo();
				ChangeAvatarManager.INSTANCE.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						final HashMap<Object, Object> map = new HashMap<Object, Object>();
						map.put(DialogMaker.Values.TEXT_INFO, R.string.success_change_avatar);
						map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
						DialogMaker.showComplexInfoDialogWithIcon(getActivity(), map);
					}
				});
				ChangeAvatarManager.INSTANCE.close();
				GameSoundsManager.INSTANCE.playWarning();
			}
		});
	}

	/**
	 * Maps the stored list value to a difficulty name, for example "2" gives 1 and stores
	 * "normal". Values outside "1" to "3" leave the stored difficulty unchanged, and a non-numeric
	 * string makes Integer.valueOf throw.
	 */
	public void updateDifficulty(Object newValue) {
		switch (Integer.valueOf((String) newValue) - 1) {
		case 0:
			PreferenceRules.setDifficult(getActivity(), "easy");
			break;
		case 1:
			PreferenceRules.setDifficult(getActivity(), "normal");
			break;
		case 2:
			PreferenceRules.setDifficult(getActivity(), "hard");
			break;
		}
	}
}
