/*
 * Builds a nickname-change dialog that runs two steps on one button. The first press asks the
 * server about the typed name through checkNewNick. A successful check sets isNickValidated and
 * relabels the button to save, and the next press sends the change and reports the result to the
 * IChangeNameCallBack. Any edit to the text clears the validation, so a name is only saved if it
 * was checked and then left unchanged. The typeface loaded by initialize is applied to the title
 * and buttons, and the views live in enum fields shared by the listeners and the replies.
 */
package com.galrelio.multiplayer.dialogs.username;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

public enum ChangeNameManager
{
	INSTANCE;
	
	private Dialog							dialog;
	private static final Gson				gson	= new GsonBuilder().create();
	private Typeface						font;
	/**
	 * True only after the server accepted the name now in the input. It decides whether the button
	 * checks the name or saves it.
	 */
	private boolean							isNickValidated;
	private EditText						nickInput;
	private TextView						nickMessage;
	private Button							nickCheckButton;
	private ProgressBar 					loadingSpin;
	
	public void initialize(final Context pContext, final String assetPath)
	{
		font = Typeface.createFromAsset(pContext.getAssets(), assetPath);
	}
	
	public Dialog getDialog(final Context pContext, final IChangeNameCallBack callBack)
	{
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.mp_change_nick);
		
		((TextView) dialog.findViewById(R.id.title)).setTypeface(font);
		
		nickInput = (EditText) dialog.findViewById(R.id.inputNick);
		nickInput.setText(PlayerProfile.instance().getUsername());
		nickInput.setEnabled(true);
		nickInput.setTextColor(pContext.getResources().getColor(R.color.black));
		// The filter and the watcher are attached after the current name is set, so the prefilled
		// text neither triggers the reset nor passes through the new filter. The watcher reads
		// nickMessage and nickCheckButton from fields, which are assigned just below, before the
		// player can type.
		configureInputFilter();
		configureResetOnNameChanged();
		nickCheckButton = (Button) dialog.findViewById(R.id.button_check);
		nickMessage = (TextView) dialog.findViewById(R.id.message);
		nickCheckButton.setEnabled(true);
		nickCheckButton.setText(R.string.verify);
		nickMessage.setText(R.string.verify_availability_nickname);
		// Color 0 is fully transparent, so any red or green status background is cleared.
		nickMessage.setBackgroundColor(0);
		loadingSpin = (ProgressBar) dialog.findViewById(R.id.loadingSpin);
		loadingSpin.setVisibility(View.INVISIBLE);
		// Reset because the enum keeps this flag from any earlier dialog.
		isNickValidated = false;		
		
		final Activity currentActivity = (Activity) pContext;
		nickCheckButton.setTypeface(this.font);
		nickCheckButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Submitting the unchanged current name is refused at both steps. The click
				// already runs on the UI thread, so runOnUiThread runs the update at once.
				if(nickInput.getText().toString().equals(PlayerProfile.instance().getUsername())) {
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nickCheckButton.setEnabled(true);
							nickMessage.setText(R.string.choose_another_nickname);
							nickMessage.setBackgroundColor(Color.RED);
						}
					});
					return;
				} 
				if (isNickValidated)
				{
					// Without a platform user id no request can be built, so the error goes to the
					// callback and nothing is sent.
					if (PlayerProfile.instance().getPlatformUserId() == null)
					{
						if (callBack != null)
						{
							callBack.onError(pContext.getString(R.string.cant_communicate_server));
						}
						return;
					}
						
					final String nick = nickInput.getText().toString();
					RestRequestsManager.doChangeUsername(PlayerProfile.instance().getPlatformUserId(), nick,
					PlayerProfile.instance().getWebAuthToken(pContext),new IRestResponse()
					{
						
						@Override
						public void onReceive(final boolean responseReceived, final String responseJSON)
						{
							currentActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if (responseReceived)
									{
										final DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
										if (response.isSuccessful())
										{
											callBack.onNameChanged(nick);
										}
										else
										{
											callBack.onError(response.getErrorMessage());
										}
									}
									else
									{
										callBack.onError(pContext.getResources().getString(R.string.error_server));
									}
									
									// Only the spinner is reset when the reply arrives. The input
									// and button stay disabled, and the callback decides what
									// happens next.
									loadingSpin.setVisibility(View.INVISIBLE);
								}
							});
						}
					});
					// The input and check button stay locked while the save is in progress.
					nickInput.setEnabled(false);
					nickMessage.setText(R.string.saving_nickname);
					nickMessage.setBackgroundColor(0);
					nickCheckButton.setEnabled(false);
					loadingSpin.setVisibility(View.VISIBLE);
					return;
				}
				
				// Names shorter than 3 characters are rejected without a server call. For example,
				// "ab" shows the invalid message, while "abc" goes on to checkNewNick.
				final String nick = ((EditText) dialog.findViewById(R.id.inputNick)).getText().toString();
				if (nick.length() < 3)
				{
					nickMessage.setBackgroundColor(Color.RED);
					nickMessage.setText(R.string.invalid_nick);
					return;
				}
				
				loadingSpin.setVisibility(View.VISIBLE);
				nickCheckButton.setEnabled(false);
				nickMessage.setText(R.string.verifying);
				nickMessage.setBackgroundColor(0);
				checkNewNick(currentActivity, nick);
			}
		});
		
		final Button dialogCancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		dialogCancelButton.setText(R.string.cancel_buraco);
		dialogCancelButton.setTypeface(this.font);
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Cancel clears the validation and leaves dismissing the dialog to the callback.
				isNickValidated = false;
				callBack.onCancel();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Any change to the text, even typing back the name that was checked, resets the message,
	 * clears the validation and relabels the button to verify. A new check is then needed before
	 * saving.
	 */
	private void configureResetOnNameChanged()
	{
		nickInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
					final int after)
			{}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count)
			{}

			@Override
			public void afterTextChanged(final Editable s)
			{
				nickMessage.setText(R.string.verify_availability_nickname);
				nickMessage.setBackgroundColor(0);
				isNickValidated = false;
				nickCheckButton.setText(R.string.verify);
			}
		});
	}
	
	private void configureInputFilter()
	{
		final InputFilter filter = new InputFilter(){
			@Override
			public CharSequence filter(final CharSequence source, final int start, final int end,
					final Spanned dest, final int dstart, final int dend)
			{
				// The whole inserted chunk is rejected if any character in it is not a letter,
				// digit, dot or hyphen. Returning null keeps the chunk as typed. For example,
				// pasting "a_b" inserts nothing, while "a.b-1" is kept.
				for (int i = start; i < end; ++i)
				{
					if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '.'
							&& source.charAt(i) != '-')
					{
						return "";
					}
				}
				return null;
			}
		};
		// The existing filters are copied first so they still apply, with the new filter last.
		final InputFilter[] oldFilters = nickInput.getFilters();
		final InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
		for (int i = 0; i < oldFilters.length; ++i)
		{
			newFilters[i] = oldFilters[i];
		}
		newFilters[newFilters.length - 1] = filter;
		nickInput.setFilters(newFilters);
	}
	
	/**
	 * Asks the server whether newNick is available, using the web auth token. A success updates
	 * the UI only if the input still holds newNick, because the player may have typed during the
	 * request. A refusal marks the name as taken, and no reply at all shows a connection error.
	 */
	private void checkNewNick(final Activity currentActivity, final String newNick)
	{
		RestRequestsManager.checkUsername(newNick, PlayerProfile.instance().getWebAuthToken(currentActivity),
						new IRestResponse()
				{
					@Override
					public void onReceive(final boolean responseReceived, final String responseJSON)
					{
						if (responseReceived)
						{
							final DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
							if (response.isSuccessful())
							{
								currentActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										loadingSpin.setVisibility(View.INVISIBLE);
										nickCheckButton.setEnabled(true);
										// For example, if the player checks "abc" and then types
										// "abcd" before the reply, the reply only re-enables the
										// button and validation stays false.
										if (!newNick.equals(nickInput.getText().toString()))
										{
											return;
										}
										isNickValidated = true;
										if(nickMessage != null) {
											if(nickCheckButton != null)
												nickCheckButton.setText(R.string.save);
											nickMessage.setText(R.string.available_nick);
											nickMessage.setBackgroundColor(Color.GREEN);
										}
									}
								});
							}
							else
							{
								// The flag is cleared on the thread that delivered the reply,
								// before the UI update is posted.
								isNickValidated = false;
								if (nickMessage != null)
								{
									currentActivity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											loadingSpin.setVisibility(View.INVISIBLE);
											nickCheckButton.setEnabled(true);
											nickMessage.setText(R.string.nick_already_used);
											nickMessage.setBackgroundColor(Color.RED);
										}
									});
								}
							}
						}
						else
						{
							currentActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									loadingSpin.setVisibility(View.INVISIBLE);
									nickCheckButton.setEnabled(true);
									nickMessage.setText(R.string.connection_error);
									nickMessage.setBackgroundColor(Color.RED);
								}
							});
						}
					}
				});
	}
}
