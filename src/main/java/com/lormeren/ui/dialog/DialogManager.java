/*
 * Builds the app's custom-themed alert, two-button and loading dialogs from layout resources, plus
 * a plain platform progress dialog. All callers share one enum instance, which holds an optional
 * typeface and an optional dismiss listener. Each builder creates a new dialog and stores it in
 * the shared `dialog` field. It fills the layout's text views, applies the typeface when one was
 * loaded, attaches the caller's click listeners, then attaches the stored dismiss listener. Call
 * initialize and setOnDismissListener before building a dialog for them to affect it. The builders
 * do not show the dialog, so the caller must call show().
 */
package com.lormeren.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.buraco.R;

public enum DialogManager
{	
	/**
	 * The single enum constant is the shared instance, so the font and the dismiss listener set by
	 * one caller apply to dialogs built by every other caller.
	 */
	INSTANCE;
	
	public static final int 	DIALOG_ALERT 				= 1;
	public static final int 	DIALOG_ALERT_OPTIONS 		= 2;
	public static final int 	DIALOG_LOADING 				= 3;
	public static final int 	DIALOG_LOADING_NO_CANCEL 	= 4;
	
	/**
	 * Holds the dialog most recently built; each builder overwrites it before calling
	 * setDismissListener, which acts on whatever this field holds at that moment.
	 */
	private   Dialog 					dialog;
	/**
	 * Stays null until initialize succeeds; while null, every builder skips setTypeface and the
	 * theme's default typeface is used.
	 */
	private   Typeface					font;
	/**
	 * Attached only to dialogs built after it is set; dialogs built earlier keep the listener they
	 * had.
	 */
	private	  DialogInterface.OnDismissListener     	onDismissListener;
	
	
	/**
	 * Loads the typeface from an asset path; on any failure, such as a missing or unreadable font
	 * file, the stack trace is printed and the previous font value is kept (null on a first call).
	 */
	public void initialize( final Context pContext, final String pFontLocation )
	{
		try{
			font = Typeface.createFromAsset( pContext.getAssets(), pFontLocation);
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves both string resources through the context and delegates, so the result is
	 * cancelable and its button shows the accept_pot label.
	 */
	public Dialog getAlert( final Context pContext, final int pTitle, final int pDescription, 
							final View.OnClickListener pOnClick )
	{
		return getAlert( pContext, pContext.getString(pTitle), pContext.getString(pDescription), 
						 pOnClick );
	}
	
	/**
	 * Nothing here dismisses the dialog when the button is pressed, so pOnClick must dismiss it if
	 * that is wanted.
	 */
	public Dialog getAlert( final Context pContext, final String pTitle, final String pDescription, 
			final View.OnClickListener pOnClick )
	{	

		// setContentView must come before the findViewById calls, since they look up ids inside
		// this layout; they would return null before it.
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog );
		dialog.setCancelable( true );
		dialog.setContentView(R.layout.dialog_mng_alert);

		((TextView)dialog.findViewById(R.id.dialog_title)).setText( pTitle );
		// Only the title and the button get the custom font; the description keeps the layout's
		// typeface.
		if ( font != null ){
			((TextView)dialog.findViewById(R.id.dialog_title)).setTypeface( font );
		}
		((TextView)dialog.findViewById(R.id.dialog_description)).setText( pDescription );
		if ( font != null ){
			((Button)dialog.findViewById(R.id.dialog_button)).setTypeface( font );
		}
		((Button)dialog.findViewById(R.id.dialog_button)).setText(R.string.accept_pot);
		dialog.findViewById(R.id.dialog_button).setOnClickListener( pOnClick );
		
		setDismissListener();
		return dialog;

	}
	/**
	 * Same layout as the other single-button alerts, but the caller decides whether back or an
	 * outside touch can cancel it, and the button shows the platform's OK string.
	 */
	public Dialog getAlert( final Context pContext,final boolean cancelable, final String pTitle, final String pDescription, 
			final View.OnClickListener pOnClick )
	{	

		dialog = new Dialog(pContext, R.style.Theme_CustomDialog );
		dialog.setCancelable( cancelable );
		dialog.setContentView( R.layout.dialog_mng_alert );

		((TextView)dialog.findViewById(R.id.dialog_title)).setText( pTitle );
		if ( font != null ){
			((TextView)dialog.findViewById(R.id.dialog_title)).setTypeface( font );
		}
		((TextView)dialog.findViewById(R.id.dialog_description)).setText( pDescription );
		if ( font != null ){
			((Button)dialog.findViewById(R.id.dialog_button)).setTypeface( font );
		}
		((Button)dialog.findViewById(R.id.dialog_button)).setText( android.R.string.ok );
		dialog.findViewById(R.id.dialog_button).setOnClickListener( pOnClick );
		
		setDismissListener();
		return dialog;

	}
	
	
	/**
	 * Variant that is always cancelable and whose button label is caller-supplied text rather than
	 * a resource.
	 */
	public Dialog getAlert( final Context pContext,final String pTitle, final String pDescription, 
								 final String pButtonLabel, final View.OnClickListener pOnClick )
	{	
		
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog );
		dialog.setCancelable( true );
		dialog.setContentView( R.layout.dialog_mng_alert );

		((TextView)dialog.findViewById(R.id.dialog_title)).setText( pTitle );
		if ( font != null ){
			((TextView)dialog.findViewById(R.id.dialog_title)).setTypeface( font );
		}
		((TextView)dialog.findViewById(R.id.dialog_description)).setText( pDescription );
		if ( font != null ){
			((Button)dialog.findViewById(R.id.dialog_button)).setTypeface( font );
		}
		((Button)dialog.findViewById(R.id.dialog_button)).setText( pButtonLabel );
		dialog.findViewById(R.id.dialog_button).setOnClickListener( pOnClick );
		
		setDismissListener();
		return dialog;
	}
	
	/**
	 * Resolves only the description; the title and button ids pass through unchanged and are
	 * resolved later by setText(int).
	 */
	public Dialog getAlertOptions( final Context pContext, final int pTitle, final int pDescription, 
								   final int pPositiveButton, final int pNegativeButton,
								   final View.OnClickListener pOnPositiveClick, final View.OnClickListener pOnNegativeClick )
	{
		return getAlertOptions( pContext, pTitle, pContext.getString(pDescription), pPositiveButton, pNegativeButton, 
								pOnPositiveClick, pOnNegativeClick );
	}
	
	/**
	 * Two-button layout; each button gets its own listener and neither dismisses the dialog
	 * itself.
	 */
	public Dialog getAlertOptions( final Context pContext, final int pTitle, final String pDescription, 
								   final int pPositiveButton, final int pNegativeButton,
								   final View.OnClickListener pOnPositiveClick, final View.OnClickListener pOnNegativeClick )
	{

		dialog = new Dialog(pContext, R.style.Theme_CustomDialog );
		dialog.setCancelable( true );
		dialog.setContentView( R.layout.dialog_mng_alert_options );
		
		((TextView)dialog.findViewById(R.id.dialog_title)).setText( pTitle );
		if ( font != null ){
			((TextView)dialog.findViewById(R.id.dialog_title)).setTypeface( font );
		}
		((TextView)dialog.findViewById(R.id.dialog_description)).setText( pDescription );
		if ( font != null ){
			((Button)dialog.findViewById(R.id.dialog_positive_button)).setTypeface( font );
		}
		((Button)dialog.findViewById(R.id.dialog_positive_button)).setText( pPositiveButton );
		dialog.findViewById(R.id.dialog_positive_button).setOnClickListener( pOnPositiveClick );
		
		if ( font != null ){
			((Button)dialog.findViewById(R.id.dialog_negative_button)).setTypeface( font );
		}
		((Button)dialog.findViewById(R.id.dialog_negative_button)).setText( pNegativeButton );
		dialog.findViewById(R.id.dialog_negative_button).setOnClickListener( pOnNegativeClick );
		
		setDismissListener();
		return dialog;
		
	}
	
	/**
	 * The loading layout is filled without a title, and only its single button receives the custom
	 * font.
	 */
	public Dialog getLoading( final Context pContext, final String pDescription, final String pButton, 
							  final View.OnClickListener pOnClick )
	{

		dialog = new Dialog(pContext, R.style.Theme_CustomDialog );
		dialog.setCancelable( true );
		dialog.setContentView( R.layout.dialog_mng_loading );

		((TextView)dialog.findViewById(R.id.dialog_description)).setText( pDescription );
		if ( font != null ){
			((Button)dialog.findViewById(R.id.dialog_button)).setTypeface( font );
		}
		((Button)dialog.findViewById(R.id.dialog_button)).setText( pButton );
		dialog.findViewById(R.id.dialog_button).setOnClickListener( pOnClick );
		
		setDismissListener();
		return dialog;

	}

	/**
	 * Plain platform progress dialog. It does not use the custom theme or font, and it cannot be
	 * cancelled by the user.
	 */
	public Dialog getLoadingNoCancel( final Context pContext, final String pDescription )
	{		
		dialog = new ProgressDialog(pContext);
		dialog.setCancelable( false );
		((ProgressDialog)dialog).setMessage(pDescription);

		// The shared dismiss listener is attached here as well, even though this dialog ignores
		// the custom theme.
		setDismissListener();
		return dialog;
	}
	
	/**
	 * When no listener was set, the new dialog is left without one; earlier dialogs are never
	 * touched.
	 */
	private void setDismissListener()
	{
		if ( onDismissListener != null ){
			dialog.setOnDismissListener( onDismissListener );
		}
	}
	
	/**
	 * Passing null stops future dialogs from getting a listener but does not remove it from
	 * dialogs already built.
	 */
	public void	setOnDismissListener( DialogInterface.OnDismissListener pOnDismissListener ){
		onDismissListener = pOnDismissListener;
	}
}
