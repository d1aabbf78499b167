/*
 * Builds and shows a singleton dialog where the player picks an avatar from a grid and saves it to
 * the server. The grid uses AvatarImageAdapter, whose static selected position is seeded from the
 * profile's current avatar and moved by item clicks. Save maps that position back to an avatar and
 * sends the change through RestRequestsManager with the profile's user id and auth token. The
 * result goes to the IChangeAvatarCallBack on the UI thread. The dialog, spinner and save button
 * are enum fields, so each showDialog call replaces the previous ones and close acts on the latest
 * dialog.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

public enum ChangeAvatarManager
{
	INSTANCE;
	
	private Dialog							dialog;
	private static final Gson				gson	= new GsonBuilder().create();
	private ProgressBar 					loadingSpin;
	private Button 							btnSave;

	public void showDialog(final Context pContext, final IChangeAvatarCallBack callBack)
	{
		// The context must be an Activity, or the cast throws. The activity is later used to post
		// the server reply to the UI thread.
		final Activity currentActivity = (Activity) pContext;
		dialog = new Dialog(pContext){
			@Override
			protected void onCreate(final Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				// Transparent background behind the dialog content
				ChangeAvatarManager.this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			}
		};
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_change_avatar);
		loadingSpin = (ProgressBar) dialog.findViewById(R.id.loadingSpin);
		loadingSpin.setVisibility(View.GONE);
		btnSave = (Button) dialog.findViewById(R.id.button_save);
		btnSave.setEnabled(true);
		
		GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
		// Cell size and padding are read from dimension resources as pixels, the unit the adapter
		// uses for its layout params.
		int dim = pContext.getResources().getDimensionPixelSize(R.dimen.image_dim);
		int padding = pContext.getResources().getDimensionPixelSize(R.dimen.image_dim_padding);
		AvatarImageAdapter imageAdapter = new AvatarImageAdapter(pContext, dim, padding);
		imageAdapter.notifyDataSetChanged();
		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Clicking the cell that is already selected does nothing. Otherwise the clicked
				// view gets the border, every view recorded as selected loses it, and the list is
				// reduced to just the clicked view.
				int current_position = AvatarImageAdapter.getPlayerAvatarPos();
		    	if (current_position == position) return;
		    	view.setBackgroundResource(R.drawable.image_border);
		    	AvatarImageAdapter.setPlayerAvatarPos(position);
				// Delete old selected items
				for (int i = AvatarImageAdapter.getPlayerAvatar().size() - 1; i >= 0; --i) {
					AvatarImageAdapter.getPlayerAvatar().get(i).setBackgroundDrawable(null);
				}
				AvatarImageAdapter.getPlayerAvatar().clear();
				// Add the new clicked item
				AvatarImageAdapter.getPlayerAvatar().add(view);
			}
		});	
		
		
		// Preselects the profile's current avatar by finding its resource id in the local id array
		// and storing that index as the adapter's position. For example, an id found at index 4
		// gives that cell the border when it is bound. A negative id, or an id with no match,
		// leaves the stored position unchanged.
		int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.instance()
				.getAvatar());
		if (resourceId >= 0) {
			int idSize = AvatarManager.INSTANCE.getLocalAvatarIdArray().length;
			for (int i = 0; i < idSize; i++) {
				if (AvatarManager.INSTANCE.getLocalAvatarIdArray()[i] == resourceId) {
					AvatarImageAdapter.setPlayerAvatarPos(i);
					break;
				}
			}
		}
		
		btnSave.setText(R.string.save);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// A position of -1, or one that maps to no avatar, leaves nothing to save. The
				// dialog then just closes without calling the callback.
				final String avatar = AvatarManager.INSTANCE.getAvatarFromIdArrayPosition(AvatarImageAdapter.getPlayerAvatarPos());
				if(avatar == null || avatar.isEmpty() || avatar.equals("-1")) {
					dialog.dismiss();
				} else {
					loadingSpin.setVisibility(View.VISIBLE);
					btnSave.setEnabled(false);
					// Without a platform user id no request can be built, so the error is reported
					// and the handler returns.
					if (PlayerProfile.instance().getPlatformUserId() == null)
					{
						if (callBack != null)
						{
							callBack.onError(pContext.getString(R.string.cant_communicate_server));
						}
						return;
					}
					// The reply is handled through IRestResponse and posted to the activity's UI
					// thread before any view is touched.
					RestRequestsManager.doChangeAvatar(PlayerProfile.instance().getPlatformUserId(), AvatarManager.INSTANCE.getIdOfAvatar(avatar),
							PlayerProfile.instance().getAuthToken(),new IRestResponse()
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
										// A received reply is parsed as DefaultResponse. Success
										// passes the chosen avatar string to the callback, and
										// failure passes the server's error message.
										final DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
										if (response.isSuccessful())
										{
											callBack.onAvatarChanged(avatar);
										}
										else
										{
											callBack.onError(response.getErrorMessage());
										}
									}
									else
									{
										// When no reply arrives at all, the callback gets a
										// generic server error string.
										callBack.onError(pContext.getResources().getString(R.string.error_server));
									}
									// The spinner and save button are reset in every branch so the
									// player can try again.
									loadingSpin.setVisibility(View.GONE);
									btnSave.setEnabled(true);
								}
							});
						}
					});
				}
			}
		});
		
		final Button dialogCancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		dialogCancelButton.setText(R.string.cancel_buraco);
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v)
			{
				// Cancel only re-enables save and hands control to the callback. It does not
				// dismiss the dialog itself.
				btnSave.setEnabled(true);
				callBack.onCancel();
			}
		});
		
		// The dialog is shown only while the activity exists and is not finishing.
		if (currentActivity != null && !currentActivity.isFinishing())
		{
			dialog.show();
		}
	}
	
	public Dialog getDialog()
	{
		return dialog;
	}
	
	/**
	 * cancel also fires any cancel listener on the dialog. Nothing happens if showDialog was never
	 * called.
	 */
	public void close()
	{
		if (dialog != null)
		{
			dialog.cancel();
		}
	}
	
}
