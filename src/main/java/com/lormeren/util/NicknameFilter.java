/*
 * Drives a nickname-change form through two presses of one button. defineViews must run first to
 * supply the activity and views. setResetText and defineInputFilters then wire up the edit box. On
 * each press, configureFilterActions checks availability through
 * RestRequestsManager.checkUsername; an available reply sets isNickValidated and relabels the
 * button save. The next press submits doChangeUsername, and on success it updates PlayerProfile
 * and GalrelioPlayerManager and calls DialogMaker.closeDialog(). Any edit clears the flag and
 * restores the verify labels.
 */
package com.lormeren.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.player.GalrelioPlayerManager;

public class NicknameFilter {
	
	
	private Activity activity;
	
	private TextView textViewInfo ;
	private EditText editTextInput ;
	private TextView button ;
	/**
	 * Chooses what the next press does: false means check availability, true means save the
	 * current text.
	 */
	private boolean isNickValidated;
	

	public void defineViews(Activity pActivity, EditText pEditTextInput,TextView pTextViewInfo,TextView pButton){
		activity = pActivity;
		
		editTextInput = pEditTextInput;
		textViewInfo = pTextViewInfo;
		button = pButton;
	}
	
	public void setResetText() {
		// Each call adds another watcher, so calling this twice runs the reset twice per edit.
		editTextInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable pEditable) {
				// Cleared so a name edited after a successful check has to be checked again before
				// it can be saved.
				isNickValidated = false;
				textViewInfo.setText(R.string.verify_availability_nickname);
				textViewInfo.setBackgroundColor( Color.TRANSPARENT);
				button.setText(R.string.verify);
			}
		});
		
	}
	
	public void defineInputFilters(){
		
		// Rejects the whole inserted chunk if any character is not a letter, digit, '.' or '-':
		// pasting "ab c" inserts nothing, while returning null keeps the input as typed.
		// isLetterOrDigit also accepts non-ASCII letters.
		InputFilter lettersOnlyFilter = new InputFilter() {
			public CharSequence filter(CharSequence pSource, int pStart, int pEnd, Spanned dest, int pDstart, int pDend) {
				for (int i = pStart; i < pEnd; i++) {
					if (!Character.isLetterOrDigit(pSource.charAt(i)) 
							&&  pSource.charAt(i) != '.' 
							&&  pSource.charAt(i) != '-' )	{
						return "";
					}
				}
				return null;
			}
		};
		// The length cap of 16 characters runs first, and the character filter then checks what it
		// let through.
		InputFilter[] filterArray = new InputFilter[2];
		filterArray[0] = new InputFilter.LengthFilter(16);
		filterArray[1] = lettersOnlyFilter;
		editTextInput.setFilters(filterArray);
	}
	
	
	public void configureFilterActions( )
	{
		// Re-entering the current name is refused without any request; runOnUiThread runs the
		// update immediately when already on the UI thread.
		if ( editTextInput.getText().toString().equals( PlayerProfile.instance().getUsername() )){

			activity.runOnUiThread(new Runnable() {
				public void run() {
					button.setEnabled( true );
					textViewInfo.setText(R.string.choose_another_nickname);
					textViewInfo.setBackgroundColor( 0xffff0000 );
				}
			});
			return;
		}
		
		if( isNickValidated ){
			
			// Captured now, so the callback saves exactly the text that was sent, not whatever the
			// box holds later.
			final String nick = editTextInput.getText().toString();
			
			RestRequestsManager.doChangeUsername( PlayerProfile.instance().getPlatformUserId(), nick, PlayerProfile.instance().getAuthToken(), new IRestResponse()
			{
				public void onReceive(final boolean responseReceived, final String responseJSON) {
					// doChangeUsername
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Three outcomes: no reply or unparseable JSON shows error_server,
							// success saves the name and closes the dialog, and a refusal shows
							// the server's own error message.
							if( responseReceived ){
								Gson gson = new Gson();
								DefaultResponse response = null;
								try {
									response = gson.fromJson(responseJSON, DefaultResponse.class);
								} catch (JsonParseException e) {
									response = null;
								}
								if (response == null) {
									textViewInfo.setText(R.string.error_server);
									textViewInfo.setBackgroundColor( 0xffff0000 );
								} else if (response.isSuccessful()){
									PlayerProfile.instance().setUsername( nick );
									
									GalrelioPlayerManager.setUserName(nick, activity);
									
									DialogMaker.closeDialog();
									
								} else {
									textViewInfo.setText( response.getErrorMessage() );
									textViewInfo.setBackgroundColor( 0xffff0000 );
								}
							} else {
								textViewInfo.setText(R.string.error_server);
								textViewInfo.setBackgroundColor( 0xffff0000 );
							}
						}
					});
				}

			});
			
			// Input and button are disabled while the save request is in flight, so the name
			// cannot change under it.
			editTextInput.setEnabled( false );
			
			textViewInfo.setText( R.string.saving_nickname );
			textViewInfo.setBackgroundColor( Color.TRANSPARENT );
			
			button.setEnabled( false );
			
		} else {
			
			String s = editTextInput.getText().toString();

			// Names shorter than 3 characters never reach the server; with the length cap of 16,
			// checked names are 3 to 16 characters long.
			if( s .length() >= 3 ){
				textViewInfo.setText( R.string.verifying );
				textViewInfo.setBackgroundColor( Color.TRANSPARENT );
				
				checkNewNick(activity, s);
				
			} else {
				textViewInfo.setBackgroundColor( 0xffff0000 );
				textViewInfo.setText( R.string.invalid_nick );
			}
		}
	}
	
	private void checkNewNick( final Activity pCurrentActivity, final String pNewNick  ) {
		RestRequestsManager.checkUsername( pNewNick, PlayerProfile.instance().getAuthToken(), new IRestResponse() {

			public void onReceive(boolean responseReceived, String responseJSON) {

				// This callback may run off the UI thread, so every view update below is posted
				// through runOnUiThread.
				if( responseReceived ){
					Gson gson = new Gson();
					DefaultResponse response = null;
					try {
						response = gson.fromJson(responseJSON, DefaultResponse.class);
					} catch (JsonParseException e) {
						response = null;
					}
					
					if( response != null && response.isSuccessful() ){
						pCurrentActivity.runOnUiThread(new Runnable() {

							public void run() {
								// The validated flag is set on the UI thread together with the
								// button label, keeping it consistent with what the user sees; a
								// name edited while the check ran stays unchecked.
								if (!pNewNick.equals(editTextInput.getText().toString())) {
									return;
								}
								isNickValidated = true;
								button.setText( R.string.save );
								
								textViewInfo.setText( R.string.available_nick );
							}
						});
					}else{

						// Both a taken name and an unreadable reply land here and show
						// nick_already_used.
						isNickValidated = false;
						pCurrentActivity.runOnUiThread(new Runnable() {

							public void run() {
								
								textViewInfo.setText( R.string.nick_already_used );
								textViewInfo.setBackgroundColor( 0xffff0000 );
							}
						});
					}
				}else{

					// With no reply at all, the flag is left unchanged and only connection_error
					// is shown.
					pCurrentActivity.runOnUiThread(new Runnable() {
						public void run() {
							
							textViewInfo.setText( R.string.connection_error );
							textViewInfo.setBackgroundColor( 0xffff0000 );
						}
					});
				}
			}
		});
	}

	
	
	
	
	
	
}
