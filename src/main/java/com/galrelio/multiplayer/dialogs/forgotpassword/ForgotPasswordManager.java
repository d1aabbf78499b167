/*
 * Singleton whose initialize method loads a typeface from an asset path into shared state. The
 * typeface is held next to fields for a dialog, a nick input, two buttons and a Gson instance.
 */
package com.galrelio.multiplayer.dialogs.forgotpassword;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum ForgotPasswordManager
{
	INSTANCE;
	
	private Dialog				dialog;
	private EditText			nickInput;
	private Button				sendButton;
	private Button				cancelButton;
	private static final Gson	gson	= new GsonBuilder().create();
	private Typeface			font;
	
	public void initialize(final Context pContext, final String assetPath)
	{
		font = Typeface.createFromAsset(pContext.getAssets(), assetPath);
	}
	
}
