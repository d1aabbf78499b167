/*
 * Builds and shows the game's modal dialogs. The main path takes a HashMap keyed by Values. build
 * inflates one shared layout and caches its views in static fields. The dialog's onCreate then
 * runs a chain of build* helpers that fill each row from the map or hide it, and
 * setOnClickListener wires the buttons to run their stored action and then close. The other show*
 * methods build fixed layouts for loading, reconnect, reward, Facebook linking, login and
 * end-of-round screens; several of them reuse the single static dialog slot and close whatever it
 * held first. Click handlers in those fixed dialogs use BaseMenuActivity.isRequestedNewWindow and
 * ViewAnimator.isAnimationPlaying to ignore taps while another window is opening or an animation
 * runs.
 */
package com.lormeren.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lormeren.smartlayout.SmartLayout;
import com.galrelio.animation.SpriteAnimation;
import com.galrelio.animation.SpriteEntity;
import com.galrelio.animation.SpriteView;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.billing.StoresActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.util.ImmersiveUtil;
import com.loopj.android.image.SmartImageView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Class responsible for creating game dialogs
 */
public class DialogMaker {

	/**
	 * Keys for the HashMap passed to showComplexInfoDialogWithIcon. A base key such as TITLE or
	 * TEXT_INFO shows its row when present and hides it when absent. The *_ALPHA keys take a
	 * Float, *_DRAWABLE keys take a resource id, and most text keys accept either a resource id
	 * (Integer) or a String. The keys wired through setOnClickListener, such as
	 * BUTTON_LINE_1_ACTION and TEXT_EXTRA_ACTION, take a View.OnClickListener;
	 * ANIMATED_VIEW_ACTION takes a Runnable instead.
	 */
	public enum Values {
		TITLE, TITLE_ACTION, TITLE_ALPHA, TITLE_COLOR,
		EDIT_TEXT_LINE_1, EDIT_TEXT_LINE_1_ALPHA, EDIT_TEXT_LINE_1_INPUT_TYPE,
		
		/**
		 * Its value is itself a Values action key, such as BUTTON_LINE_1_ACTION. Clicking the view
		 * bound to that key leaves the dialog open, while clicks on the other buttons still close
		 * it.
		 */
		DO_NOT_DISMISS_ME_IN_YOUR_ACTION,

		TOP_TEXT, TOP_TEXT_ACTION, TOP_TEXT_ALPHA, TOP_TEXT_COLOR,

		DRAWABLE, DRAWABLE_ACTION, DRAWABLE_ALPHA,

		/**
		 * ANIMATED_VIEW_SPRITE holds one SpriteEntity and ANIMATED_VIEW_SPRITES holds a
		 * SpriteEntity array. HAS_ANIMATED_VIEW_LOOP is read by presence only, so even a stored
		 * false turns looping on.
		 */
		ANIMATED_VIEW_SPRITE, ANIMATED_VIEW_SPRITES, ANIMATED_VIEW_ACTION, HAS_ANIMATED_VIEW_LOOP,

		ICON_EXTRA, ICON_EXTRA_ACTION, ICON_EXTRA_ALPHA,

		TEXT_ICON, TEXT_ICON_ACTION, TEXT_ICON_ALPHA,TEXT_ICON_COLOR,

		TEXT_BELLOW_ICON, TEXT_BELLOW_ICON_ACTION, TEXT_BELLOW_ICON_ALPHA,TEXT_BELLOW_ICON_COLOR,

		TEXT_TO_RIGHT_OF_ICON, TEXT_TO_RIGHT_OF_ICON_ACTION, TEXT_TO_RIGHT_OF_ICON_ALPHA,TEXT_TO_RIGHT_OF_ICON_COLOR, 
		
		TEXT_TO_LEFT_OF_ICON, TEXT_TO_LEFT_OF_ICON_ACTION, TEXT_TO_LEFT_OF_ICON_ALPHA,TEXT_TO_LEFT_OF_ICON_COLOR, 

		TEXT_INFO, TEXT_INFO_ACTION, TEXT_INFO_ALPHA, TEXT_INFO_COLOR,

		TEXT_EXTRA, TEXT_EXTRA_ACTION, TEXT_EXTRA_ALPHA, TEXT_EXTRA_COLOR,

		/**
		 * For the button groups, a *_TEXT_COLOR or *_COLOR value is either an Integer ARGB color
		 * used as is or a String passed to Color.parseColor. This differs from TITLE_COLOR and the
		 * other text colors, which are color resource ids.
		 */
		BUTTON_LINE_1_LABEL, BUTTON_LINE_1_ACTION, BUTTON_LINE_1_ALPHA, BUTTON_LINE_1_TEXT_COLOR, BUTTON_LINE_1_DRAWABLE,
		
		BUTTON_LINE_1_EXTRA_LABEL, BUTTON_LINE_1_EXTRA_ACTION, BUTTON_LINE_1_EXTRA_ALPHA, BUTTON_LINE_1_EXTRA_COLOR, BUTTON_LINE_1_EXTRA_DRAWABLE, 
		
		BUTTON_LINE_2_LABEL, BUTTON_LINE_2_ACTION, BUTTON_LINE_2_ALPHA, BUTTON_LINE_2_TEXT_COLOR, BUTTON_LINE_2_DRAWABLE,

		BUTTON_LINE_3_LABEL, BUTTON_LINE_3_ACTION, BUTTON_LINE_3_ALPHA, BUTTON_LINE_3_TEXT_COLOR, BUTTON_LINE_3_DRAWABLE,

		BUTTON_WITH_ICON_DRAWABLE, BUTTON_WITH_ICON_LABEL, BUTTON_WITH_ICON_ACTION, BUTTON_WITH_ICON_ALPHA, BUTTON_WITH_ICON_TEXT_COLOR,

		BUTTON_WATCH_VIDEO_OFFER_ACTION, BUTTON_WATCH_VIDEO_OFFER_ALPHA, BUTTON_WATCH_VIDEO_OFFER_DRAWABLE,

		BUTTON_CLOSE_ACTION, BUTTON_CLOSE_ALPHA, BUTTON_CLOSE_DRAWABLE, 

		BUTTON_LARGE_1_LABEL, BUTTON_LARGE_1_ACTION, BUTTON_LARGE_1_ALPHA, BUTTON_LARGE_1_TEXT_COLOR, BUTTON_LARGE_1_DRAWABLE,

		BUTTON_LARGE_2_LABEL, BUTTON_LARGE_2_ACTION, BUTTON_LARGE_2_ALPHA, BUTTON_LARGE_2_TEXT_COLOR, BUTTON_LARGE_2_DRAWABLE,

		BUTTON_LARGE_3_LABEL, BUTTON_LARGE_3_ACTION, BUTTON_LARGE_3_ALPHA, BUTTON_LARGE_3_TEXT_COLOR, BUTTON_LARGE_3_DRAWABLE,

		/**
		 * Background resource id applied to the whole table container, which is also published as
		 * dialogContent.
		 */
		DIALOG_BACKGROUND_DRAWABLE,
		
		DIALOG_TITLE_BACKGROUND,

		/**
		 * Read by presence only: any value, even false, narrows the line above the title to wrap
		 * content with doubled side margins.
		 */
		IS_LINE_ABOVE_TITLE_CENTERED,
		
		/**
		 * ON_SHOW_LISTENER takes an OnShowListener and ON_DISMISS_LISTENER an OnDismissListener;
		 * either may be mapped to null, and a null listener is skipped.
		 */
		ON_SHOW_LISTENER,
		
		ON_DISMISS_LISTENER;
	}

	/**
	 * Root of the inflated dialog_info_with_icon layout that the build* helpers search. It is set
	 * by build and nulled by clearVariables.
	 */
	private static View view;

	/**
	 * Holds the last dialog from showSimpleLoading. closeProgressDialog cancels it but keeps the
	 * reference, so getProgressDialog can still return a closed dialog.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Single slot shared by the complex dialog and the reward, Facebook, connect and end-round
	 * dialogs. Opening one of these first closes the dialog held here, and click handlers compare
	 * against this field to detect replacement.
	 */
	private static Dialog dialog;
	
	/**
	 * Content container of the latest complex or connect dialog, for callers that want to animate
	 * or measure it. clearVariables does not reset it.
	 */
	public static View dialogContent;

	private static TextView textViewTitle;

	private static EditText editTextLine1;

	private static TextView textViewTopText;

	private static ImageView imageViewIcon;

	private static SpriteView spriteView;
	
	private static TextView textViewExtraIcon;
	
	private static TextView textViewExtraBellowIcon;
	
	private static TextView textViewExtraToRightOfIcon;
	
	private static TextView textViewExtraToLeftOfIcon;

	private static TextView textViewDescription;

	private static TextView textViewExtra;

	private static TextView button, buttonExtra, button2, button3;

	private static RelativeLayout buttonDialogWithIcon;

	private static TextView buttonLarge1, buttonLarge2, buttonLarge3;

	private static TextView textViewExtra2;

	private static ImageButton imageButtonClose;

	/**
	 * Same view as dialogContent for the complex dialog. Only this field is cleared by
	 * clearVariables.
	 */
	private static View tableLayoutDialogMaker;

	/**
	 * Closes any dialog in the shared slot, then inflates a fresh layout and caches its child
	 * views. The order matters: closeDialog ends in clearVariables, which would null these
	 * references if it ran after the lookups.
	 */
	private static void build(final Activity pActivity) {
		closeDialog();

		// No parent is given, so the layout params on the root come only from setContentView later
		// in onCreate.
		view = View.inflate(pActivity, R.layout.dialog_info_with_icon, null);

		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		editTextLine1 = (EditText) view.findViewById(R.id.editText1);
		textViewTopText = (TextView) view.findViewById(R.id.textViewTopText);
		imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
		spriteView = (SpriteView) view.findViewById(R.id.spriteView);
		textViewExtraIcon = (TextView) view.findViewById(R.id.textViewIconExtra);
		textViewExtraBellowIcon = (TextView) view.findViewById(R.id.textViewExtraBellowIcon);
		textViewExtraToRightOfIcon = (TextView) view.findViewById(R.id.textViewExtraRightSide);
		textViewExtraToLeftOfIcon = (TextView) view.findViewById(R.id.textViewExtraLeftSide);
		textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
		textViewExtra = (TextView) view.findViewById(R.id.textViewExtra);
		button = (TextView) view.findViewById(R.id.textViewButton);
		buttonExtra = (TextView) view.findViewById(R.id.textViewButtonExtra);
		button2 = (TextView) view.findViewById(R.id.textViewButton2);
		button3 = (TextView) view.findViewById(R.id.textViewButton3);
		buttonDialogWithIcon = (RelativeLayout) view.findViewById(R.id.buttonDialogWithIcon);
		buttonLarge1 = (TextView) view.findViewById(R.id.textViewButtonLarge1);
		buttonLarge2 = (TextView) view.findViewById(R.id.textViewButtonLarge2);
		buttonLarge3 = (TextView) view.findViewById(R.id.textViewButtonLarge3);
		textViewExtra2 = (TextView) view.findViewById(R.id.textViewExtra2);
		imageButtonClose = (ImageButton) view.findViewById(R.id.imageButtonClose);
	}
	
	/**
	 * Shows or hides the view with id auxView inside the current shared dialog. It does not call
	 * setCanceledOnTouchOutside. When there is no dialog, or its content has no auxView, it only
	 * writes a log line.
	 */
	public static void setCancelOnTouchOutsideEnabled(boolean isEnabled) {
		Logger.log(DialogMaker.class, "setCancelOnTouchOutsideEnabled - Setting  Cancel on touch outside enabled: " + isEnabled);
		if (dialog != null) {
			View view = dialog.findViewById(R.id.auxView);
			if (view != null) {
				view.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
			} else {
				Logger.log(DialogMaker.class, "setCancelOnTouchOutsideEnabled - Did not find AuxView to set...");
			}
		} else {
			Logger.log(DialogMaker.class, "setCancelOnTouchOutsideEnabled - Did not find AuxView to set...");
		}
	}

	/**
	 * Builds the layout and then runs the runnable on the UI thread. When called on the UI thread,
	 * runOnUiThread runs the runnable at once, so it sees the freshly cached views.
	 */
	private static void build(final Activity pActivity,
			final Runnable pRunnable) {
		build(pActivity);
		pActivity.runOnUiThread(pRunnable);
	}

	/**
	 * Shows the complex dialog with no pre-show runnable.
	 */
	public static void showComplexInfoDialogWithIcon(final Activity pActivity, final HashMap<Object, Object> pViews) {
		showComplexInfoDialogWithIcon(pActivity, pViews, null);
	}

	/**
	 * Builds the layout immediately, but the content is filled only when the dialog is first
	 * shown, because the build* chain runs in onCreate. Callers can therefore change the cached
	 * views, or replace them through the setters, in pRunnable before that happens. Any exception
	 * thrown while creating or showing the dialog, including one from a build* helper during show,
	 * is caught and printed. In that case the half-built dialog stays in the shared slot.
	 */
	public static void showComplexInfoDialogWithIcon(final Activity activity, final HashMap<Object, Object> pViews, Runnable pRunnable) {
		// This must come before the new Dialog is assigned, because build calls closeDialog, which
		// cancels and clears whatever the shared slot holds.
		build(activity);
		
		// On the UI thread the runnable runs here, synchronously, before the dialog exists; from
		// another thread it is only queued.
		if (pRunnable != null) {
			activity.runOnUiThread(pRunnable);
		}
		
		try {
			// Anonymous subclass so that filling the views, window setup and immersive mode all
			// happen in onCreate, which the platform calls during the first show().
			dialog = new Dialog(activity, R.style.DialogMakerTheme) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					// Fullscreen flag on the dialog window so the status bar stays hidden while it
					// is up.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					
					// The helpers run in this order on purpose. buildButtonWithIcon runs after
					// buildMainImage and writes into the same imageViewIcon, so
					// BUTTON_WITH_ICON_DRAWABLE overrides DRAWABLE, while the row's visibility
					// still follows DRAWABLE alone.
					buildTitle(activity, pViews);
					buildFieldLine1(pViews);
					buildTopText(activity, pViews);

					buildMainImage(pViews);
					buildAnimatedView(pViews);
					buildExtraIcon(pViews);
					buildTextBellowIcon(activity, pViews);
					buildExtraToRightOfIcon(activity, pViews);
					buildExtraToLeftOfIcon(activity, pViews);
					buildTextMainImage(activity, pViews);
					
					buildMainText(activity, pViews);

					buildButtonLine1(activity, pViews);
					buildButtonLine1Extra(activity, pViews);
					
					buildButtonLine2(activity, pViews);

					buildButtonLine3(activity, pViews);

					buildButtonWithIcon(activity, pViews);

					buildButtonClose(pViews);

					buildButtonLarge1(activity, pViews);
					
					buildButtonLarge2(activity, pViews);

					buildButtonLarge3(activity, pViews);

					buildTextExtra(activity, pViews);

					// The platform requires requestWindowFeature to be called before
					// setContentView, which is why it sits above the content call.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					getWindow().setBackgroundDrawable(new ColorDrawable(0)); // transparent background

					getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					getWindow().getAttributes().gravity = Gravity.CENTER;
					
					// Hides the system bars when the window is created. onWindowFocusChanged
					// repeats this because the bars can come back when focus returns.
					ImmersiveUtil.hideSystemUI(getWindow());
					
					// The cached view becomes the content only here; until then the build* helpers
					// have been editing a detached view tree.
					setContentView(view);
				}
				
				// Re-enters immersive mode each time the dialog regains focus, for example after a
				// keyboard or system overlay closes.
				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
					super.onWindowFocusChanged(hasFocus);
					if (hasFocus) {
						ImmersiveUtil.hideSystemUI(getWindow());
					}

				};

			};

			// The show listener is registered only when the key is present. Without
			// ON_SHOW_LISTENER, showing this dialog does not reset
			// BaseMenuActivity.isRequestedNewWindow.
			if (pViews.containsKey(Values.ON_SHOW_LISTENER)) {
				dialog.setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface pDialog) {
						// The listener is read from the map at show time, not at creation, and
						// receives the shared static dialog rather than pDialog.
						OnShowListener listener = (OnShowListener) pViews.get(Values.ON_SHOW_LISTENER);
						if (listener != null) {
							listener.onShow(dialog);
						}
						
						// Clears the guard that click handlers set before opening a new window, so
						// taps are accepted again once this dialog is visible.
						BaseMenuActivity.isRequestedNewWindow = false;
					}
				});
			}

			// If this is still the current dialog, clearVariables(false) drops the view references
			// but keeps the dialog field.
			// getDialog still returns the dismissed dialog until closeDialog or another dialog
			// replaces it.
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (DialogMaker.dialog == dialog) {
						clearVariables(false);
					}
					
					if (pViews.containsKey(Values.ON_DISMISS_LISTENER)) {
						OnDismissListener listener = (OnDismissListener) pViews.get(Values.ON_DISMISS_LISTENER);
						if (listener != null) {
							listener.onDismiss(dialog);
						}
					}

				}
			});
			
			// Looked up after the dialog object exists but before show. At this point the views
			// come from the detached layout, so background changes made here are carried into
			// setContentView.
			dialogContent = tableLayoutDialogMaker = view.findViewById(R.id.tableLayoutDialogMaker);
			
			// The background value must be an Integer drawable resource id; any other type fails
			// the cast and is caught by the surrounding catch.
			if (pViews.containsKey(Values.DIALOG_BACKGROUND_DRAWABLE)) {
				tableLayoutDialogMaker.setBackgroundResource((Integer) pViews.get(Values.DIALOG_BACKGROUND_DRAWABLE));
			}
			
			if (pViews.containsKey(Values.DIALOG_TITLE_BACKGROUND)) {
				view.findViewById(R.id.tableRowTitle).setBackgroundResource((Integer) pViews.get(Values.DIALOG_TITLE_BACKGROUND));
			}
			
			if (pViews.containsKey(Values.IS_LINE_ABOVE_TITLE_CENTERED)) {
				// A width of -2 is WRAP_CONTENT and the height is 1 pixel. Each margin is the
				// dimension truncated to int and then doubled, because the cast binds before the
				// multiplication: 12.7px becomes 12, then 24.
				TableRow.LayoutParams params = new TableRow.LayoutParams(-2, 1);
				params.setMargins((int)activity.getResources().getDimension(R.dimen.dialog_info_with_icon_layout_margin_left_table_row_text) * 2, 
						            0, 
						            (int)activity.getResources().getDimension(R.dimen.dialog_info_with_icon_layout_margin_right_table_row_text) * 2, 
						            0);
				view.findViewById(R.id.tableRowLineAboveTitle).setLayoutParams(params);
			}

			// A touch outside cancels the dialog. That dismisses it and runs the dismiss listener
			// above, just as closeDialog would.
			dialog.setCanceledOnTouchOutside(true);

			// When the activity is finishing, show is skipped, onCreate never runs, and the
			// unshown dialog remains in the shared slot until the next closeDialog.
			if (activity != null && !activity.isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			// Any failure here is only printed; the caller gets no signal and the static fields
			// may be partly set.
			e.printStackTrace();
		}
	}

	/**
	 * Fills the title from TITLE, using a string resource id through getText so styled text is
	 * kept, or a plain String. A value of any other type leaves the layout's own text but still
	 * shows the row.
	 */
	private static void buildTitle(Activity activity, HashMap<Object, Object> pViews) {
		
		TableRow tableRowTitle = (TableRow) view.findViewById(R.id.tableRowTitle);
		if (pViews.containsKey(Values.TITLE)) {
			if (pViews.get(Values.TITLE) instanceof Integer) {
				textViewTitle
						.setText(activity.getResources().getText((Integer) pViews.get(Values.TITLE)));
			} else if (pViews.get(Values.TITLE) instanceof String) {
				textViewTitle.setText((String) pViews.get(Values.TITLE));
			}

			if (pViews.containsKey(Values.TITLE_ALPHA)) {
				textViewTitle.setAlpha((Float) pViews.get(Values.TITLE_ALPHA));
			}
			if (pViews.containsKey(Values.TITLE_COLOR)) {
				// TITLE_COLOR is a color resource id resolved through the activity's resources,
				// not a raw ARGB value.
				textViewTitle.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TITLE_COLOR)));
			}

			tableRowTitle.setVisibility(View.VISIBLE);
		} else {
			// Without a title, both the title row and the separator line above it are hidden.
			tableRowTitle.setVisibility(View.GONE);
			
			/*
			 * When we do not have a title in a Smart Dialog, the line above title should be invisible		
			 */
			View viewLineAboveTitle = view.findViewById(R.id.tableRowLineAboveTitle);
			viewLineAboveTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the editable first line when EDIT_TEXT_LINE_1 is present. Its value must be a String,
	 * possibly null; an Integer fails the cast here rather than being treated as a resource id.
	 */
	private static void buildFieldLine1(HashMap<Object, Object> pViews) {
		TableRow tableRowEditText = (TableRow) view.findViewById(R.id.tableRowEditText);
		if (pViews.containsKey(Values.EDIT_TEXT_LINE_1)) {
			editTextLine1.setText((String) pViews.get(Values.EDIT_TEXT_LINE_1));
			if (pViews.containsKey(Values.EDIT_TEXT_LINE_1_ALPHA)) {
				editTextLine1.setAlpha((Float) pViews.get(Values.EDIT_TEXT_LINE_1_ALPHA));
			}
			
			if (pViews.containsKey(Values.EDIT_TEXT_LINE_1_INPUT_TYPE)) {
				// EDIT_TEXT_LINE_1_INPUT_TYPE takes an InputType flag combination as an Integer.
				editTextLine1.setInputType((Integer)pViews.get(Values.EDIT_TEXT_LINE_1_INPUT_TYPE));
			}
			tableRowEditText.setVisibility(View.VISIBLE);
		} else {
			tableRowEditText.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern as buildTitle for the top text row: Integer resource id or String for the text,
	 * optional Float alpha, and an optional color resource id.
	 */
	private static void buildTopText(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRow0 = (TableRow) view.findViewById(R.id.tableRow0);
		if (pViews.containsKey(Values.TOP_TEXT)) {
			if (pViews.get(Values.TOP_TEXT) instanceof Integer) {
				textViewTopText.setText(activity.getResources().getText((Integer) pViews.get(Values.TOP_TEXT)));
			} else if (pViews.get(Values.TOP_TEXT) instanceof String) {
				textViewTopText.setText((String) pViews.get(Values.TOP_TEXT));
			}
			if (pViews.containsKey(Values.TOP_TEXT_ALPHA)) {
				textViewTopText.setAlpha((Float) pViews.get(Values.TOP_TEXT_ALPHA));
			}
			if (pViews.containsKey(Values.TOP_TEXT_COLOR)) {
				textViewTopText.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TOP_TEXT_COLOR)));
			}

			tableRow0.setVisibility(View.VISIBLE);
		} else {
			tableRow0.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the main image row from the DRAWABLE resource id. buildButtonWithIcon may later
	 * replace the image in this same view.
	 */
	private static void buildMainImage(HashMap<Object, Object> pViews) {
		TableRow tableRow1 = (TableRow) view.findViewById(R.id.tableRow1);
		if (pViews.containsKey(Values.DRAWABLE)) {
			imageViewIcon.setImageResource((Integer) pViews.get(Values.DRAWABLE));
			if (pViews.containsKey(Values.DRAWABLE_ALPHA)) {
				imageViewIcon.setAlpha((Float) pViews.get(Values.DRAWABLE_ALPHA));
			}

			tableRow1.setVisibility(View.VISIBLE);
		} else {
			tableRow1.setVisibility(View.GONE);
		}
	}

	/**
	 * ANIMATED_VIEW_SPRITE wins when both sprite keys are present. A single entity is wrapped in a
	 * one-element array so showAnimation handles both cases alike.
	 */
	private static void buildAnimatedView(HashMap<Object, Object> pViews) {
		TableRow tableRow = (TableRow) view.findViewById(R.id.tableRowSpriteView);
		
		if (pViews.containsKey(Values.ANIMATED_VIEW_SPRITE)) {
			SpriteEntity[] arrayList = new SpriteEntity[] { (SpriteEntity) pViews.get(Values.ANIMATED_VIEW_SPRITE) };
			showAnimation(pViews, arrayList);
			tableRow.setVisibility(View.VISIBLE);
		} else if (pViews.containsKey(Values.ANIMATED_VIEW_SPRITES)) {
			SpriteEntity[] arrayList = (SpriteEntity[]) pViews.get(Values.ANIMATED_VIEW_SPRITES);
			showAnimation(pViews, arrayList);
			tableRow.setVisibility(View.VISIBLE);
		} else {
			tableRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a SpriteAnimation from the entities and sizes the sprite view to the first entity's
	 * tile. The array therefore needs at least one element: index 0 is read for width and height.
	 */
	private static void showAnimation(HashMap<Object, Object> pViews, SpriteEntity[] pArrayList) {
		Runnable action = null;
		if (pViews.containsKey(Values.ANIMATED_VIEW_ACTION)) {
			action = (Runnable) pViews.get(Values.ANIMATED_VIEW_ACTION);
		}

		SpriteAnimation spriteAnimation = new SpriteAnimation(pArrayList);
		// Presence of the loop key alone enables looping.
		if (pViews.containsKey(Values.HAS_ANIMATED_VIEW_LOOP)) {
			spriteAnimation.setLoop(true);
		}
		// LinearLayout.LayoutParams sized in pixels to one tile. For example, a 128x96 tile gives
		// the view a 128 by 96 pixel box.
		LayoutParams layoutParams = new LinearLayout.LayoutParams(pArrayList[0].getTileWidth(), pArrayList[0].getTileHeight());
		spriteView.setLayoutParams(layoutParams);
		spriteView.setAnimation(spriteAnimation);
		if (action != null) {
			// The end callback is attached only when an action is given.
			spriteView.setOnAnimationEnd(action);
		}
		// The animation starts here, inside onCreate, before the content view is attached to the
		// window.
		spriteAnimation.startAnimation();
	}

	/**
	 * Shows the small icon overlay using ICON_EXTRA as a background resource id. The alpha is
	 * applied only when its value really is a Float; a value of another type is ignored instead of
	 * failing the cast as the other *_ALPHA keys do.
	 */
	private static void buildExtraIcon(HashMap<Object, Object> pViews) {
		if (pViews.containsKey(Values.ICON_EXTRA)) {
			textViewExtraIcon.setVisibility(View.VISIBLE);
			textViewExtraIcon.setBackgroundResource((Integer) pViews.get(Values.ICON_EXTRA));
			
			if (pViews.get(Values.ICON_EXTRA_ALPHA) instanceof Float) {
				textViewExtraIcon.setAlpha((Float) pViews.get(Values.ICON_EXTRA_ALPHA));
			}
		} else {
			textViewExtraIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the text view below the icon without touching any table row. Text and color follow the
	 * same rules as the title: a resource id or String for the text and a color resource id for
	 * the color.
	 */
	private static void buildTextBellowIcon(Activity activity, HashMap<Object, Object> pViews) {
		if (pViews.containsKey(Values.TEXT_BELLOW_ICON)) {
			textViewExtraBellowIcon.setVisibility(View.VISIBLE);
			if (pViews.get(Values.TEXT_BELLOW_ICON) instanceof Integer) {
				textViewExtraBellowIcon.setText(activity.getResources().getText((Integer) pViews.get(Values.TEXT_BELLOW_ICON)));
			} else if (pViews.get(Values.TEXT_BELLOW_ICON) instanceof String) {
				textViewExtraBellowIcon.setText((String) pViews.get(Values.TEXT_BELLOW_ICON));
			}

			if (pViews.containsKey(Values.TEXT_BELLOW_ICON_ALPHA)) {
				textViewExtraBellowIcon.setAlpha((Float) pViews.get(Values.TEXT_BELLOW_ICON_ALPHA));
			}
			
			if (pViews.containsKey(Values.TEXT_BELLOW_ICON_COLOR)) {
				textViewExtraBellowIcon.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TEXT_BELLOW_ICON_COLOR)));
			}
		} else {
			textViewExtraBellowIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same rules as the text below the icon, applied to the text view on the right of the icon.
	 */
	private static void buildExtraToRightOfIcon(Activity activity, HashMap<Object, Object> pViews) {
		if (pViews.containsKey(Values.TEXT_TO_RIGHT_OF_ICON)) {
			textViewExtraToRightOfIcon.setVisibility(View.VISIBLE);
			if (pViews.get(Values.TEXT_TO_RIGHT_OF_ICON) instanceof Integer) {
				textViewExtraToRightOfIcon.setText(activity.getResources().getText((Integer) pViews.get(Values.TEXT_TO_RIGHT_OF_ICON)));
			} else if (pViews.get(Values.TEXT_TO_RIGHT_OF_ICON) instanceof String) {
				textViewExtraToRightOfIcon.setText((String) pViews.get(Values.TEXT_TO_RIGHT_OF_ICON));
			}

			if (pViews.containsKey(Values.TEXT_TO_RIGHT_OF_ICON_ALPHA)) {
				textViewExtraToRightOfIcon.setAlpha((Float) pViews.get(Values.TEXT_TO_RIGHT_OF_ICON_ALPHA));
			}
			
			if (pViews.containsKey(Values.TEXT_TO_RIGHT_OF_ICON_COLOR)) {
				textViewExtraToRightOfIcon.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TEXT_TO_RIGHT_OF_ICON_COLOR)));
			}
		} else {
			textViewExtraToRightOfIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same rules again, for the text view on the left of the icon.
	 */
	private static void buildExtraToLeftOfIcon(Activity activity, HashMap<Object, Object> pViews) {
		if (pViews.containsKey(Values.TEXT_TO_LEFT_OF_ICON)) {
			textViewExtraToLeftOfIcon.setVisibility(View.VISIBLE);
			if (pViews.get(Values.TEXT_TO_LEFT_OF_ICON) instanceof Integer) {
				textViewExtraToLeftOfIcon.setText(activity.getResources().getText((Integer) pViews.get(Values.TEXT_TO_LEFT_OF_ICON)));
			} else if (pViews.get(Values.TEXT_TO_LEFT_OF_ICON) instanceof String) {
				textViewExtraToLeftOfIcon.setText((String) pViews.get(Values.TEXT_TO_LEFT_OF_ICON));
			}

			if (pViews.containsKey(Values.TEXT_TO_LEFT_OF_ICON_ALPHA)) {
				textViewExtraToLeftOfIcon.setAlpha((Float) pViews.get(Values.TEXT_TO_LEFT_OF_ICON_ALPHA));
			}
			
			if (pViews.containsKey(Values.TEXT_TO_LEFT_OF_ICON_COLOR)) {
				textViewExtraToLeftOfIcon.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TEXT_TO_LEFT_OF_ICON_COLOR)));
			}
		} else {
			textViewExtraToLeftOfIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the description row from TEXT_INFO. showLoginResultPopup passes an Integer resource id
	 * here.
	 */
	private static void buildMainText(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowTextViewDescription = (TableRow) view
				.findViewById(R.id.tableRowTextViewDescription);
		if (pViews.containsKey(Values.TEXT_INFO)) {
			if (pViews.get(Values.TEXT_INFO) instanceof Integer) {
				textViewDescription.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_INFO)));
			} else if (pViews.get(Values.TEXT_INFO) instanceof String) {
				textViewDescription.setText((String) pViews.get(Values.TEXT_INFO));
			}
			if (pViews.containsKey(Values.TEXT_INFO_ALPHA)) {
				textViewDescription.setAlpha((Float) pViews.get(Values.TEXT_INFO_ALPHA));
			}
			
			if (pViews.containsKey(Values.TEXT_INFO_COLOR)) {
				textViewDescription.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TEXT_INFO_COLOR)));
			} 

			tableRowTextViewDescription.setVisibility(View.VISIBLE);
		} else {
			tableRowTextViewDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * TEXT_ICON fills textViewExtra, the row tied to the main image, and shows it. This runs
	 * before buildMainText, but the two write to different views, so order does not matter between
	 * them.
	 */
	private static void buildTextMainImage(Activity activity, HashMap<Object, Object> pViews) {
		TableRow tableRowTextViewExtra = (TableRow) view
				.findViewById(R.id.tableRowTextViewExtra);
		if (pViews.containsKey(Values.TEXT_ICON)) {
			if (pViews.get(Values.TEXT_ICON) instanceof Integer) {
				textViewExtra.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_ICON)));
			} else if (pViews.get(Values.TEXT_ICON) instanceof String) {
				textViewExtra.setText((String) pViews.get(Values.TEXT_ICON));
			}

			if (pViews.containsKey(Values.TEXT_ICON_ALPHA)) {
				textViewExtra.setAlpha((Float) pViews.get(Values.TEXT_ICON_ALPHA));
			}
			
			if (pViews.containsKey(Values.TEXT_ICON_COLOR)) {
				textViewExtra.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TEXT_ICON_COLOR)));
			} 

			tableRowTextViewExtra.setVisibility(View.VISIBLE);
		} else {
			tableRowTextViewExtra.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the first button when BUTTON_LINE_1_LABEL is present. Only this view's visibility
	 * changes, not a table row, because the extra button shares its line. Labels use getString, so
	 * a resource id yields plain text without styling.
	 */
	private static void buildButtonLine1(Activity activity, final HashMap<Object, Object> pViews) {
		if (pViews.containsKey(Values.BUTTON_LINE_1_LABEL)) {

			if (pViews.get(Values.BUTTON_LINE_1_LABEL) instanceof Integer) {
				button.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_1_LABEL)));
			} else if (pViews.get(Values.BUTTON_LINE_1_LABEL) instanceof String) {
				button.setText((String) pViews.get(Values.BUTTON_LINE_1_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_1_ALPHA)) {
				button.setAlpha((Float) pViews.get(Values.BUTTON_LINE_1_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_1_TEXT_COLOR)) {
				// An Integer here is an ARGB color value, not a resource id; for example
				// 0xFFFFFFFF gives white.
				if (pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR) instanceof Integer) {
					button.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_LINE_1_TEXT_COLOR) instanceof String) {
					// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
					// IllegalArgumentException on anything it cannot parse, which the catch in
					// showComplexInfoDialogWithIcon reports.
					button.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LINE_1_TEXT_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LINE_1_DRAWABLE)) {
				button.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_1_DRAWABLE));
			}

			// The click is wired even when BUTTON_LINE_1_ACTION is absent; the button then just
			// closes the dialog.
			setOnClickListener(button, pViews, Values.BUTTON_LINE_1_ACTION);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Second button on the first line, with the same rules as buildButtonLine1 but using the
	 * BUTTON_LINE_1_EXTRA_* keys, whose color key is named _COLOR rather than _TEXT_COLOR.
	 */
	private static void buildButtonLine1Extra(Activity activity, final HashMap<Object, Object> pViews) {
		if (pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_LABEL)) {

			if (pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL) instanceof Integer) {
				buttonExtra.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL)));
			} else if (pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL) instanceof String) {
				buttonExtra.setText((String) pViews.get(Values.BUTTON_LINE_1_EXTRA_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_ALPHA)) {
				buttonExtra.setAlpha((Float) pViews.get(Values.BUTTON_LINE_1_EXTRA_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_COLOR)) {
				if (pViews.get(Values.BUTTON_LINE_1_EXTRA_COLOR) instanceof Integer) {
					buttonExtra.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_1_EXTRA_COLOR));
				} else if (pViews.get(Values.BUTTON_LINE_1_EXTRA_COLOR) instanceof String) {
					buttonExtra.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LINE_1_EXTRA_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LINE_1_EXTRA_DRAWABLE)) {
				buttonExtra.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_1_EXTRA_DRAWABLE));
			}

			setOnClickListener(buttonExtra, pViews, Values.BUTTON_LINE_1_EXTRA_ACTION);
			buttonExtra.setVisibility(View.VISIBLE);
		} else {
			buttonExtra.setVisibility(View.GONE);
		}
	}

	private static void buildButtonLine2(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowButton2 = (TableRow) view.findViewById(R.id.tableRowButton2);
		if (pViews.containsKey(Values.BUTTON_LINE_2_LABEL)) {
			if (pViews.get(Values.BUTTON_LINE_2_LABEL) instanceof Integer) {
				button2.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_2_LABEL)));
			} else if (pViews.get(Values.BUTTON_LINE_2_LABEL) instanceof String) {
				button2.setText((String) pViews.get(Values.BUTTON_LINE_2_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_2_ALPHA)) {
				button2.setAlpha((Float) pViews.get(Values.BUTTON_LINE_2_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_2_TEXT_COLOR)) {
				if (pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR) instanceof Integer) {
					button2.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_LINE_2_TEXT_COLOR) instanceof String) {
					button2.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LINE_2_TEXT_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LINE_2_DRAWABLE)) {
				button2.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_2_DRAWABLE));
			}

			setOnClickListener(button2, pViews, Values.BUTTON_LINE_2_ACTION);
			tableRowButton2.setVisibility(View.VISIBLE);
		} else {
			tableRowButton2.setVisibility(View.GONE);
		}
	}

	private static void buildButtonLine3(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowButton3 = (TableRow) view.findViewById(R.id.tableRowButton3);
		if (pViews.containsKey(Values.BUTTON_LINE_3_LABEL)) {

			if (pViews.get(Values.BUTTON_LINE_3_LABEL) instanceof Integer) {
				button3.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LINE_3_LABEL)));
			} else if (pViews.get(Values.BUTTON_LINE_3_LABEL) instanceof String) {
				button3.setText((String) pViews.get(Values.BUTTON_LINE_3_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_3_ALPHA)) {
				button3.setAlpha((Float) pViews.get(Values.BUTTON_LINE_3_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LINE_3_TEXT_COLOR)) {
				if (pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR) instanceof Integer) {
					button3.setTextColor((Integer) pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_LINE_3_TEXT_COLOR) instanceof String) {
					button3.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LINE_3_TEXT_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LINE_3_DRAWABLE)) {
				button3.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LINE_3_DRAWABLE));
			}

			setOnClickListener(button3, pViews, Values.BUTTON_LINE_3_ACTION);
			tableRowButton3.setVisibility(View.VISIBLE);
		} else {
			tableRowButton3.setVisibility(View.GONE);
		}
	}

	/**
	 * This button is gated by its action key, not its label, so a label without
	 * BUTTON_WITH_ICON_ACTION stays hidden. Only the text view inside the row receives the click
	 * handler.
	 */
	private static void buildButtonWithIcon(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowButtonWithIcon = (TableRow) view.findViewById(R.id.tableRowButtonWithIcon);
		TextView textViewButtonWithIcon = (TextView) view.findViewById(R.id.textViewButtonWithIcon);

		if (pViews.containsKey(Values.BUTTON_WITH_ICON_ACTION)) {
			if (pViews.containsKey(Values.BUTTON_WITH_ICON_DRAWABLE)) {
				// Writes into imageViewIcon, the main image view, not into a view inside this row.
				// Since this runs after buildMainImage, it replaces a DRAWABLE image.
				imageViewIcon.setImageResource((Integer) pViews
						.get(Values.BUTTON_WITH_ICON_DRAWABLE));
			}

			// With no label key, neither branch matches and the layout's default text stays.
			if (pViews.get(Values.BUTTON_WITH_ICON_LABEL) instanceof Integer) {
				textViewButtonWithIcon.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_WITH_ICON_LABEL)));
			} else if (pViews.get(Values.BUTTON_WITH_ICON_LABEL) instanceof String) {
				textViewButtonWithIcon.setText((String) pViews
						.get(Values.BUTTON_WITH_ICON_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_WITH_ICON_ALPHA)) {
				textViewButtonWithIcon.setAlpha((Float) pViews
						.get(Values.BUTTON_WITH_ICON_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_WITH_ICON_TEXT_COLOR)) {
				if (pViews.get(Values.BUTTON_WITH_ICON_TEXT_COLOR) instanceof Integer) {
					textViewButtonWithIcon.setTextColor((Integer) pViews
							.get(Values.BUTTON_WITH_ICON_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_WITH_ICON_TEXT_COLOR) instanceof String) {
					textViewButtonWithIcon.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_WITH_ICON_TEXT_COLOR)));
				}
			}

			setOnClickListener(textViewButtonWithIcon, pViews, Values.BUTTON_WITH_ICON_ACTION);
			tableRowButtonWithIcon.setVisibility(View.VISIBLE);
		} else {
			tableRowButtonWithIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the close button only when BUTTON_CLOSE_ACTION is present. Mapping that key to null
	 * gives a close button that simply closes the dialog through setOnClickListener.
	 */
	private static void buildButtonClose(final HashMap<Object, Object> pViews) {
		ImageButton buttonClose = (ImageButton) view.findViewById(R.id.imageButtonClose);
		if (pViews.containsKey(Values.BUTTON_CLOSE_ACTION)) {
			if (pViews.containsKey(Values.BUTTON_CLOSE_ALPHA)) {
				buttonClose.setAlpha((Float) pViews.get(Values.BUTTON_CLOSE_ALPHA));
			}
			if (pViews.containsKey(Values.BUTTON_CLOSE_DRAWABLE)) {
				buttonClose.setBackgroundResource((Integer) pViews.get(Values.BUTTON_CLOSE_DRAWABLE));
			}

			setOnClickListener(buttonClose, pViews, Values.BUTTON_CLOSE_ACTION);
			buttonClose.setVisibility(View.VISIBLE);
		} else {
			buttonClose.setVisibility(View.GONE);
		}
	}

	/**
	 * Large buttons follow the line-button rules: a label resource id or String, a Float alpha, an
	 * ARGB Integer or parsable String color, a background resource id, and the row hidden when no
	 * label is given.
	 */
	private static void buildButtonLarge1(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowButtonLarge1 = (TableRow) view.findViewById(R.id.tableRowButtonLarge1);
		if (pViews.containsKey(Values.BUTTON_LARGE_1_LABEL)) {
			if (pViews.get(Values.BUTTON_LARGE_1_LABEL) instanceof Integer) {
				buttonLarge1.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LARGE_1_LABEL)));
			} else if (pViews.get(Values.BUTTON_LARGE_1_LABEL) instanceof String) {
				buttonLarge1.setText((String) pViews.get(Values.BUTTON_LARGE_1_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_1_ALPHA)) {
				buttonLarge1.setAlpha((Float) pViews.get(Values.BUTTON_LARGE_1_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_1_TEXT_COLOR)) {
				if (pViews.get(Values.BUTTON_LARGE_1_TEXT_COLOR) instanceof Integer) {
					buttonLarge1.setTextColor((Integer) pViews.get(Values.BUTTON_LARGE_1_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_LARGE_1_TEXT_COLOR) instanceof String) {
					buttonLarge1.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LARGE_1_TEXT_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_1_DRAWABLE)) {
				buttonLarge1.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LARGE_1_DRAWABLE));
			}

			setOnClickListener(buttonLarge1, pViews, Values.BUTTON_LARGE_1_ACTION);
			tableRowButtonLarge1.setVisibility(View.VISIBLE);
		} else {
			tableRowButtonLarge1.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as buildButtonLarge1 for the second large button and its row.
	 */
	private static void buildButtonLarge2(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowButtonLarge1 = (TableRow) view.findViewById(R.id.tableRowButtonLarge2);
		if (pViews.containsKey(Values.BUTTON_LARGE_2_LABEL)) {
			if (pViews.get(Values.BUTTON_LARGE_2_LABEL) instanceof Integer) {
				buttonLarge2.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LARGE_2_LABEL)));
			} else if (pViews.get(Values.BUTTON_LARGE_2_LABEL) instanceof String) {
				buttonLarge2.setText((String) pViews.get(Values.BUTTON_LARGE_2_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_2_ALPHA)) {
				buttonLarge2.setAlpha((Float) pViews.get(Values.BUTTON_LARGE_2_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_2_TEXT_COLOR)) {
				if (pViews.get(Values.BUTTON_LARGE_2_TEXT_COLOR) instanceof Integer) {
					buttonLarge2.setTextColor((Integer) pViews.get(Values.BUTTON_LARGE_2_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_LARGE_2_TEXT_COLOR) instanceof String) {
					buttonLarge2.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LARGE_2_TEXT_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_2_DRAWABLE)) {
				buttonLarge2.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LARGE_2_DRAWABLE));
			}

			setOnClickListener(buttonLarge2, pViews, Values.BUTTON_LARGE_2_ACTION);
			tableRowButtonLarge1.setVisibility(View.VISIBLE);
		} else {
			tableRowButtonLarge1.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as buildButtonLarge1 for the third large button and its row.
	 */
	private static void buildButtonLarge3(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowButtonLarge1 = (TableRow) view.findViewById(R.id.tableRowButtonLarge3);
		if (pViews.containsKey(Values.BUTTON_LARGE_3_LABEL)) {
			if (pViews.get(Values.BUTTON_LARGE_3_LABEL) instanceof Integer) {
				buttonLarge3.setText(activity.getResources().getString(
						(Integer) pViews.get(Values.BUTTON_LARGE_3_LABEL)));
			} else if (pViews.get(Values.BUTTON_LARGE_3_LABEL) instanceof String) {
				buttonLarge3.setText((String) pViews.get(Values.BUTTON_LARGE_3_LABEL));
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_3_ALPHA)) {
				buttonLarge3.setAlpha((Float) pViews.get(Values.BUTTON_LARGE_3_ALPHA));
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_3_TEXT_COLOR)) {
				if (pViews.get(Values.BUTTON_LARGE_3_TEXT_COLOR) instanceof Integer) {
					buttonLarge3.setTextColor((Integer) pViews.get(Values.BUTTON_LARGE_3_TEXT_COLOR));
				} else if (pViews.get(Values.BUTTON_LARGE_3_TEXT_COLOR) instanceof String) {
					buttonLarge3.setTextColor(Color.parseColor((String) pViews
							.get(Values.BUTTON_LARGE_3_TEXT_COLOR)));
				}
			}

			if (pViews.containsKey(Values.BUTTON_LARGE_3_DRAWABLE)) {
				buttonLarge3.setBackgroundResource((Integer) pViews.get(Values.BUTTON_LARGE_3_DRAWABLE));
			}

			setOnClickListener(buttonLarge3, pViews, Values.BUTTON_LARGE_3_ACTION);
			tableRowButtonLarge1.setVisibility(View.VISIBLE);
		} else {
			tableRowButtonLarge1.setVisibility(View.GONE);
		}
	}

	/**
	 * Extra text at the bottom. Unlike the other text rows, it is clickable, and a tap closes the
	 * dialog unless DO_NOT_DISMISS_ME_IN_YOUR_ACTION names TEXT_EXTRA_ACTION.
	 */
	private static void buildTextExtra(Activity activity, final HashMap<Object, Object> pViews) {
		TableRow tableRowTextViewExtra2 = (TableRow) view.findViewById(R.id.tableRowTextViewExtra2);
		if (pViews.containsKey(Values.TEXT_EXTRA)) {
			if (pViews.get(Values.TEXT_EXTRA) instanceof Integer) {
				textViewExtra2.setText(activity.getResources().getText(
						(Integer) pViews.get(Values.TEXT_EXTRA)));
			} else if (pViews.get(Values.TEXT_EXTRA) instanceof String) {
				textViewExtra2.setText((String) pViews.get(Values.TEXT_EXTRA));
			}

			if (pViews.containsKey(Values.TEXT_EXTRA_ALPHA)) {
				textViewExtra2.setAlpha((Float) pViews.get(Values.TEXT_EXTRA_ALPHA));
			}
			
			if (pViews.containsKey(Values.TEXT_EXTRA_COLOR)) {
				textViewExtra2.setTextColor(activity.getResources().getColor((Integer)pViews.get(Values.TEXT_EXTRA_COLOR)));
			} 

			setOnClickListener(textViewExtra2, pViews, Values.TEXT_EXTRA_ACTION);
			tableRowTextViewExtra2.setVisibility(View.VISIBLE);
		} else {
			tableRowTextViewExtra2.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a view of the complex dialog to the action stored under pViewType. The action, if any,
	 * must be a View.OnClickListener; any other type fails the cast inside onClick. After the
	 * action runs, the dialog is closed unless the action itself opened or closed a dialog in the
	 * shared slot, or the map exempts this key.
	 */
	private static void setOnClickListener(View pView,
										   final HashMap<Object, Object> pViews,
										   final Values pViewType) {
		pView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The click sound plays before the action, even when no action is mapped.
				GameSoundsManager.INSTANCE.playAction();
				
				// Snapshots the shared slot so the check below can tell whether the action called
				// closeDialog or opened another DialogMaker dialog.
				final Dialog shownDialog = dialog;
				OnClickListener action = null;
				if (pViews.containsKey(pViewType)) {
					// A key mapped to null behaves like an absent key: no action, but the dialog
					// still closes.
					action = (OnClickListener) pViews.get(pViewType);
				}
				if (action != null) {
					action.onClick(v);
				}

				if (dialog != shownDialog) {
					// The action already replaced or closed this dialog.
					return;
				}

				// The exemption is matched by identity against the enum constant. For example,
				// with DO_NOT_DISMISS_ME_IN_YOUR_ACTION mapped to BUTTON_LINE_2_ACTION, button 2
				// leaves the dialog open and button 1 closes it.
				if (pViews.containsKey(Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION)) {
					Object dontDismissFromValues = pViews.get(Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION);
					if (dontDismissFromValues != pViewType) {
						// closeDialog cancels the dialog and clears the shared fields; the dismiss
						// listener then only runs the caller's ON_DISMISS_LISTENER.
						closeDialog();
					};
				} else {
					// With no exemption key, every click on a wired view ends by cancelling the
					// dialog.
					closeDialog();
				}
			}
		});
	}
	
	/**
	 * Shows a standalone loading dialog that is not stored in any static field. The caller owns
	 * the returned dialog and must dismiss it. show is called without checking whether a host
	 * activity is finishing.
	 */
	public static Dialog showLoading(Context pContext, 
			                         boolean pCancelable, 
			                         final OnCancelListener pCancelAction, 
			                         final OnDismissListener pDismissAction) {
		
		// A fresh layout is inflated per call, so several loading dialogs can coexist without
		// sharing views.
		final View dialogLoading = View.inflate(pContext, R.layout.dialog_loading, null);
		final Dialog dialogLoadingAux = new Dialog(pContext, R.style.DialogMakerTheme) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				getWindow().setBackgroundDrawable(new ColorDrawable(0)); // transparent background

				getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				getWindow().getAttributes().gravity = Gravity.CENTER;

				setContentView(dialogLoading);
				
				ImmersiveUtil.hideSystemUI(getWindow());
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
			
			
		};
		
		View buttonClose = dialogLoading.findViewById(R.id.imageButtonClose);
		// When not cancelable, the close button is hidden and back is disabled by setCancelable
		// below, leaving the caller's dismiss as the only exit.
		if (!pCancelable) {
			buttonClose.setVisibility(View.GONE);
		} else {
			buttonClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					// cancel runs pCancelAction and then dismisses, which in turn runs
					// pDismissAction.
					dialogLoadingAux.cancel();
				}
			});
		}
		
		// Touch outside never cancels a loading dialog, even when pCancelable is true.
		dialogLoadingAux.setCanceledOnTouchOutside(false);
		dialogLoadingAux.setCancelable(pCancelable);
		dialogLoadingAux.setOnCancelListener(pCancelAction);
		dialogLoadingAux.setOnDismissListener(pDismissAction);
		// show triggers onCreate, which attaches dialogLoading.
		dialogLoadingAux.show();
		
		// Returned even though the dialog is already showing, so the caller can dismiss it when
		// loading ends.
		return dialogLoadingAux;
	}
	
	/**
	 * Reuses the loading layout with its top content made visible, as a reconnect screen that only
	 * the close button can end. It is not stored in the shared slot, and the listener's onShow and
	 * onDismiss are not called.
	 */
	public static Dialog showReconnectDialog(final Activity activity, final DialogMakerListener listener) {
		final View dialogLoading = View.inflate(activity, R.layout.dialog_loading, null);
		Dialog dialogReconnect = new Dialog(activity, R.style.DialogMakerTheme) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				getWindow().setBackgroundDrawable(new ColorDrawable(0)); // transparent background

				getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				getWindow().getAttributes().gravity = Gravity.CENTER;

				setContentView(dialogLoading);
				
				ImmersiveUtil.hideSystemUI(getWindow());
				
				// setupContent runs after setContentView, since findViewById on the dialog only
				// finds views once the content is set.
				setupContent();
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
			
			private void setupContent() {
				View topContent = findViewById(R.id.topContentContainer);
				if (topContent != null) {
					topContent.setVisibility(View.VISIBLE);
				}
				
				// Assumes the loading layout has an imageButtonClose; here it is wired without a
				// null check.
				findViewById(R.id.imageButtonClose).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog dismisses itself before the listener runs, so the listener
						// may open another window at once.
						dismiss();
						if (listener != null) {
							listener.onCancel();
						}
					}
				});
			}
			
		};
		
		// Back and outside touches are both disabled, so only the close button ends this dialog.
		dialogReconnect.setCancelable(false);
		dialogReconnect.setCanceledOnTouchOutside(false);
		if (activity != null && !activity.isFinishing()) {
			dialogReconnect.show();			
		}		
		
		// Returned even when show was skipped for a finishing activity; callers should not assume
		// it is showing.
		return dialogReconnect;
	}
	
	/**
	 * Offers reconnect or go-home after a lost connection. With recoverable false, the texts
	 * switch to the match-finished messages and the reconnect button is hidden, so only go-home
	 * remains.
	 */
	public static Dialog showReconnectTryAgainDialog(final Activity activity, final boolean recoverable, final DialogMakerListener listener) {
		final View tryAgainView = View.inflate(activity, R.layout.dialog_reconnect_try_again, null);
		
		final Dialog dialogTryAgain = new Dialog(activity, R.style.DialogMakerTheme) {
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				getWindow().setBackgroundDrawable(new ColorDrawable(0)); // transparent background

				getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				getWindow().getAttributes().gravity = Gravity.CENTER;

				setContentView(tryAgainView);
				
				ImmersiveUtil.hideSystemUI(getWindow());

				setupContent();
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
			
			private void setupContent() {
				// Texts are looked up from the decor view through Utilities.findViewById, because
				// setContentView has already placed the layout inside it.
				if (!recoverable) {
					ViewGroup container = (ViewGroup) getWindow().getDecorView();
					TextView title = Utilities.findViewById(container, R.id.titleTextView);
					title.setText(R.string.buraco_game_reconnect_match_finished_title);
					
					TextView info = Utilities.findViewById(container, R.id.infoTextView);
					info.setText(R.string.buraco_game_reconnect_match_finished_info);
					
					// The reconnect button is only hidden; it still receives a click listener
					// below.
					findViewById(R.id.buttonReconnect).setVisibility(View.GONE);
				}
				
				// Each button dismisses first and then reports: reconnect calls onClickAction and
				// go-home calls onCancel.
				findViewById(R.id.buttonReconnect).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (listener != null) {
							listener.onClickAction();
						}
					}
				});
				
				findViewById(R.id.buttonGoHome).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();						
						if (listener != null) {
							listener.onCancel();
						}
					}
				});
			}
			
		};
		
		dialogTryAgain.setCancelable(false);
		dialogTryAgain.setCanceledOnTouchOutside(false);
		if (activity != null && !activity.isFinishing()) {
			dialogTryAgain.show();
		}
		
		return dialogTryAgain;
	}
	
	/**
	 * Shows the reward feedback after a video in the shared slot. positiveFeedback picks the
	 * success layout, which shows "+N" and the description; otherwise the error layout shows the
	 * canceled-video text. Its buttons only notify the listener and do not dismiss, so the
	 * listener must close the dialog, for example through closeDialog.
	 */
	public static void showEndGameRewardDialog(final Activity activity, 
			                                   final boolean positiveFeedback, 
			                                   final int rewardEarned, 
			                                   final DialogMakerListener listener) {
		
		// Clears the shared slot and the complex-dialog view references before this dialog takes
		// the slot.
		closeDialog();

		try {
			dialog = new Dialog(activity, R.style.DialogMakerTheme) {
				
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
										
					// Neither branch calls requestWindowFeature or sets a transparent background,
					// so the window uses what DialogMakerTheme provides.
					if (positiveFeedback) {
						setupContentPositive(rewardEarned);
					} else {
						setupContentNegative();
					}
					
					ImmersiveUtil.hideSystemUI(getWindow());
				}
				
				// Error layout: the description is formatted with rewardEarned as its single
				// argument, using the device's default locale.
				private void setupContentNegative() {
					setContentView(R.layout.dialog_feedback_error_watch_video);
					ViewGroup container = (ViewGroup) getWindow().getDecorView();
					TextView about = Utilities.findViewById(container, R.id.textViewAbout);
					about.setText(String.format(Locale.getDefault(), 
							                    activity.getString(R.string.dialog_text_video_canceled), 
							                    rewardEarned));
					View imageButtonClose = Utilities.findViewById(container, R.id.imageButtonClose);
					// The close icon only calls onCancel; the dialog stays open until the listener
					// closes it.
					imageButtonClose.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onCancel();
							}
						}
					});
					setupActionButton(container);
				}
				
				// Shared by both layouts; each must contain an actionButton view.
				private void setupActionButton(ViewGroup container) {
					View actionButton = Utilities.findViewById(container, R.id.actionButton);
					actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onClickAction();
							}
						}
					});
				}

				// The parameter shadows the captured rewardEarned but always receives the same
				// value.
				private void setupContentPositive(int rewardEarned) {
					setContentView(R.layout.dialog_feedback_success_watch_video);
					ViewGroup container = (ViewGroup) getWindow().getDecorView();
					TextView reward = Utilities.findViewById(container, R.id.textViewExtraBellowIcon);
					// For example, rewardEarned 50 shows "+50". The default locale decides the
					// digits used by %d.
					reward.setText(String.format(Locale.getDefault(), "+%d", rewardEarned));
					
					TextView about = Utilities.findViewById(container, R.id.textViewAbout);
					about.setText(String.format(Locale.getDefault(), 
							                    activity.getString(R.string.dialog_description_success_watch), 
							                    rewardEarned));
					
					setupActionButton(container);
				}

				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
					super.onWindowFocusChanged(hasFocus);
					
					if (hasFocus) {
						ImmersiveUtil.hideSystemUI(getWindow());
					}
				}

			};
			
			// Clears the window-request guard once visible, then reports onShow.
			OnShowListener onShow = new OnShowListener() {
				public void onShow(DialogInterface pDialog) {
					BaseMenuActivity.isRequestedNewWindow = false;
					if (listener != null) {
						listener.onShow();
					}
				}
			};
			dialog.setOnShowListener(onShow);

			// The parameter named dialog shadows the static field; neither is used here. The guard
			// is reset on every dismissal.
			OnDismissListener onDismiss = new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					BaseMenuActivity.isRequestedNewWindow = false;
					
					if (listener != null) {
						listener.onDismiss();
					}
				}
			};
			dialog.setOnDismissListener(onDismiss);

			// Not cancelable by back or an outside touch, so only the listener, through its
			// buttons, can end it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			if (activity != null && !activity.isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows an indeterminate platform progress dialog kept in progressDialog. A previous one is
	 * cancelled first but the field is overwritten only afterwards, so no earlier dialog is left
	 * referenced.
	 */
	public static void showSimpleLoading(final Activity pActivity, 
			                      		 final boolean pCancelable,
			                      		 final OnCancelListener pOnCancelListener) {
		// closeProgressDialog cancels without clearing the field, so the reassignment below is
		// what replaces it.
		if (progressDialog != null) {
			closeProgressDialog();
		}
		
		// On Lollipop and later, the platform ProgressDialog is used with a title and message.
		// Older versions replace the content with dialog_material_compat in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressDialog = new ProgressDialog(pActivity) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					ImmersiveUtil.hideSystemUI(getWindow());
				}
				
				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
					super.onWindowFocusChanged(hasFocus);
					
					if (hasFocus) {
						ImmersiveUtil.hideSystemUI(getWindow());
					}
				}

			};
			progressDialog.setTitle(R.string.loading);
			progressDialog.setMessage(pActivity.getString(R.string.please_wait));
		} else {
			progressDialog = new ProgressDialog(pActivity) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// Called after super.onCreate, so this layout replaces the content
					// ProgressDialog built, and the message and title are not set for this branch.
					setContentView(R.layout.dialog_material_compat);
					ImmersiveUtil.hideSystemUI(getWindow());
				}
				
				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
					super.onWindowFocusChanged(hasFocus);
					
					if (hasFocus) {
						ImmersiveUtil.hideSystemUI(getWindow());
					}
				}
				
			};
		}
		progressDialog.setIndeterminate(true);
		// Touch outside follows the platform default, since only back-key cancel is configured
		// here.
		progressDialog.setCancelable(pCancelable);
		progressDialog.setOnCancelListener(pOnCancelListener);
		
		if (pActivity != null && !pActivity.isFinishing()) {
			progressDialog.show();			
		}
	}
	
	/**
	 * Shows the Facebook link dialog in the shared slot, in one of three forms: a plain connect
	 * prompt when isFeedbackDialog is false; a prompt with the other account's avatar and nickname
	 * when the Facebook account is linked elsewhere; or a no-account message offering only the
	 * negative button. Every dismissal still wired to the dismiss listener reports
	 * onClickClose(null).
	 */
	public static void showFacebookLinkConnectDialog(final Activity activity, 
			                                         final boolean isFeedbackDialog, 
			                                         final boolean facebookLinkedToOtherAccount,  
			                                         final String userAvatar, 
			                                         final String userNickname,
			                                         final FacebookLinkDialogListener listener) {
		// Only closes when a dialog exists. Either way, the new dialog below replaces the slot.
		if (dialog != null) {
			closeDialog();
		}
		
		dialog = new Dialog(activity, R.style.DialogMakerTheme) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				// Transparent background
				getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
				
				getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
				setContentView(R.layout.dialog_connect_facebook);
				
				ViewGroup container = (ViewGroup) getWindow().getDecorView();
				
				ViewAnimator viewAnimator = new ViewAnimator(activity);
				
				configFacebookDialogCloseButton(container, viewAnimator, listener);
				
				final View facebookButton = Utilities.findViewById(container, R.id.facebookConnectDialog_buttonPositive);
				viewAnimator.addScaleAnimationOnClick(facebookButton, new Runnable() {
					@Override
					public void run() {
						// Ignores the tap while another window is being requested or a scale
						// animation is playing; setting the flag blocks repeated taps until a show
						// or dismiss listener clears it.
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							GameSoundsManager.INSTANCE.playAction();
							
							// The dialog is closed by this action, so the dismiss listener is removed first.
							dialog.setOnDismissListener(null);
							closeDialog();
							
							if (listener != null) {
								// The listener hears the action after the dialog is closed. With
								// the dismiss listener removed, the flag set above stays true
								// until some window's show or dismiss listener clears it.
								listener.onClickAction(facebookButton, FacebookLinkDialogListener.Action.OPEN_FACEBOOK);
							}
						}
					}
				});
				
				final View cancelActionButton = Utilities.findViewById(container, R.id.facebookConnectDialog_buttonNegative);
				viewAnimator.addScaleAnimationOnClick(cancelActionButton, new Runnable() {
					@Override
					public void run() {
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							GameSoundsManager.INSTANCE.playAction();
							
							// The dialog is closed by this action, so the dismiss listener is removed first.
							dialog.setOnDismissListener(null);
							closeDialog();
							
							if (listener != null) {
								listener.onClickAction(cancelActionButton, FacebookLinkDialogListener.Action.REVOKE_FACEBOOK_ACCESS);
							}
						}
					}
				});
				
				TextView title = Utilities.findViewById(container, R.id.facebookConnectDialog_textTitle);
				TextView bottomText = Utilities.findViewById(container, R.id.facebookConnectDialog_textBottom);
				TextView positiveText = Utilities.findViewById(container, R.id.facebookConnectDialog_buttonPositiveText);
				TextView negativeText = Utilities.findViewById(container, R.id.facebookConnectDialog_buttonNegativeText);
				
				// isFeedbackDialog chooses between the two feedback variants and the plain connect
				// prompt; only the feedback variants touch the icon and the top text.
				if (isFeedbackDialog) {
					SmartImageView iconImage = Utilities.findViewById(container, R.id.facebookConnectDialog_imageViewIcon);
					TextView otherAccountText = Utilities.findViewById(container,  R.id.facebookConnectDialog_textTop);
					// Linked elsewhere: shows the row holding the top text, the avatar, and the
					// nickname in bold with a converted size.
					if (facebookLinkedToOtherAccount) {
						title.setText(R.string.dialog_link_facebook_already_linked_title);
						otherAccountText.setText(R.string.dialog_link_facebook_already_linked_text);
						positiveText.setText(R.string.dialog_link_facebook_already_linked_connect);
						negativeText.setText(R.string.dialog_link_facebook_already_linked_back);
						cancelActionButton.setVisibility(View.VISIBLE);
						
						ViewGroup parent = (ViewGroup) otherAccountText.getParent();
						parent.setVisibility(View.VISIBLE);

						// A non-negative id is treated as a bundled avatar resource; otherwise
						// userAvatar is loaded as an image URL.
						int resId = AvatarManager.INSTANCE.getLocalAvatarResourceId(userAvatar);
						if (resId >= 0) {
							iconImage.setImageResource(resId);
						} else if (resId < 0) {
							iconImage.setImageUrl(userAvatar);
						}

						bottomText.setText(userNickname);
						// getTypeface keeps the current family and only adds bold.
						bottomText.setTypeface(bottomText.getTypeface(), Typeface.BOLD);
						bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
	                    		               SmartLayout.convertSizeValue(activity.getResources().getDisplayMetrics(), 40.0F));
						bottomText.setTextColor(Color.DKGRAY);
					} else {
						title.setText(R.string.dialog_link_facebook_no_account_title);
						bottomText.setText(R.string.dialog_link_facebook_no_account_text);
						negativeText.setText(R.string.dialog_link_facebook_no_account_button);
						iconImage.setImageResource(R.drawable.dialog_facebook_change_account);
						// With no account, the Facebook button is hidden, so the negative button
						// is the only action besides close.
						facebookButton.setVisibility(View.GONE);
						cancelActionButton.setVisibility(View.VISIBLE);
					}					
				} else {
					// In the plain connect prompt, only the texts change and the layout's default
					// button visibility is kept.
					title.setText(R.string.dialog_link_facebook_connect_title);
					bottomText.setText(R.string.dialog_link_facebook_connect_text);
					positiveText.setText(R.string.dialog_link_facebook_connect_button);
				}
				
				ImmersiveUtil.hideSystemUI(getWindow());
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
		};
		
		OnShowListener onShowListener = new OnShowListener() {
			@Override
			public void onShow(DialogInterface pDialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
				
				if (listener != null) {
					listener.onShow();
				}
			}
		};
		dialog.setOnShowListener(onShowListener);
		
		// Runs for any dismissal that still has this listener, including the close button's own
		// closeDialog.
		OnDismissListener onDismiss = new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
				if (listener != null) {
					listener.onClickClose(null);
				}
			}
		};
		dialog.setOnDismissListener(onDismiss);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
		
	}

	/**
	 * Wires the close button of the Facebook dialog. The listener hears onClickClose with the
	 * button before closeDialog runs. The dismiss listener stays attached, so closing then also
	 * calls onClickClose(null).
	 */
	private static void configFacebookDialogCloseButton(ViewGroup container, ViewAnimator viewAnimator, 
			final FacebookLinkDialogListener listener) {
		final ImageButton closeButton = Utilities.findViewById(container, R.id.imageButtonClose);
		viewAnimator.addScaleAnimationOnClick(closeButton, new Runnable() {
			@Override
			public void run() {
				if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
					BaseMenuActivity.isRequestedNewWindow = true;
					GameSoundsManager.INSTANCE.playAction();
					
					if (listener != null) {
						listener.onClickClose(closeButton);
					}
					
					// Cancels whatever the shared slot holds at this moment, so if the listener
					// opened another DialogMaker dialog, that one is cancelled here.
					closeDialog();
				}
			}
		});
	}

	/**
	 * Shows the invalid-token dialog in the shared slot using the Facebook link layout, with
	 * disconnect and reconnect buttons and no close button. Back and outside touches are disabled,
	 * so only the two buttons end it.
	 */
	public static void showInvalidFacebookTokenDialog(final Activity activity, 
			final FacebookLinkDialogListener listener) {
		
		if (dialog != null) {
			closeDialog();
		}
		
		dialog = new Dialog(activity, R.style.DialogMakerTheme) {
			private void initDialog() {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				// Transparent background
				getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
				
				getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);				
			}
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				initDialog();
				
				setContentView(R.layout.dialog_connect_facebook);				
				
				ViewGroup container = (ViewGroup) getWindow().getDecorView();
				
				ViewAnimator viewAnimator = new ViewAnimator(activity);
				
				// The negative button reports DISCONNECT_ACCOUNT and the positive button reports
				// FACEBOOK_RECONNECT.
				addActionToButton(container, viewAnimator, listener,
						FacebookLinkDialogListener.Action.DISCONNECT_ACCOUNT, R.id.facebookConnectDialog_buttonNegative);				
				
				addActionToButton(container, viewAnimator, listener, 
						FacebookLinkDialogListener.Action.FACEBOOK_RECONNECT, R.id.facebookConnectDialog_buttonPositive);
				
				// Both buttons are forced visible and the close icon is removed, whatever the
				// layout's defaults are.
				Utilities.setVisible(container, R.id.facebookConnectDialog_buttonNegative);
				Utilities.setVisible(container, R.id.facebookConnectDialog_buttonPositive);
				Utilities.setGone(container, R.id.imageButtonClose);
				Utilities.setStringToTextView(container, R.id.facebookConnectDialog_textTitle, R.string.dialog_invalid_facebook_token_title);
				Utilities.setStringToTextView(container, R.id.facebookConnectDialog_textBottom, R.string.dialog_invalid_facebook_token_text);
				Utilities.setStringToTextView(container, R.id.facebookConnectDialog_buttonNegativeText, R.string.dialog_invalid_facebook_token_disconnect);
				Utilities.setStringToTextView(container, R.id.facebookConnectDialog_buttonPositiveText, R.string.dialog_invalid_facebook_token_reconnect);
				Utilities.setDrawableToImageView(container, R.id.facebookConnectDialog_imageViewIcon, R.drawable.ico_feedback_block);
				
				ImmersiveUtil.hideSystemUI(getWindow());
				
			}

			// Attaches a guarded scale-on-click action. Unlike the link dialog, here the listener
			// runs before closeDialog, so closeDialog cancels whatever the shared slot holds after
			// the listener returns.
			private void addActionToButton(ViewGroup container, ViewAnimator viewAnimator, 
					final FacebookLinkDialogListener listener, final FacebookLinkDialogListener.Action action, final int resButtonId) {
				final View preferencesButton = Utilities.findViewById(container, resButtonId);
				viewAnimator.addScaleAnimationOnClick(preferencesButton, new Runnable() {
					@Override
					public void run() {
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							GameSoundsManager.INSTANCE.playAction();
							
							// The dialog is closed by this action, so the dismiss listener is removed first.
							dialog.setOnDismissListener(null);
							
							// The dismiss listener was removed above, so the guard reset happens
							// only through a later show listener.
							if (listener != null) {
								listener.onClickAction(preferencesButton, action);
							}
							// Runs last; it also clears the cached view fields and empties the
							// shared slot.
							closeDialog();
						}
					}
				});
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
		};
		
		OnShowListener onShowListener = new OnShowListener() {
			@Override
			public void onShow(DialogInterface pDialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
				
				if (listener != null) {
					listener.onShow();
				}
			}
		};
		dialog.setOnShowListener(onShowListener);
		
		OnDismissListener onDismiss = new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
			}
		};
		dialog.setOnDismissListener(onDismiss);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
		
	}

	/**
	 * Shows the login choice dialog in the shared slot with pMessage as its explanation. It is
	 * cancelable by back. Each login button runs its runnable on the UI thread, closes this dialog
	 * and opens a non-cancelable simple loading dialog that the caller must later close.
	 */
	public static void showConnectDialog(final Activity activity, final int pMessage, 
										 final Runnable facebookConnectButton,
										 final Runnable googleConnectButton,
										 final Runnable guestConnectButton) {
		if (dialog != null) {
			closeDialog();
		}
		
		(dialog = new Dialog(activity, R.style.DialogMakerTheme) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				// Set transparent background.
				getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
				getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
				setContentView(R.layout.dialog_login);
				
				// Reference on dialogContent.
				dialogContent = findViewById(R.id.dialogContent);
				
				ViewAnimator viewAnimator = new ViewAnimator(activity);
				
				// The close button closes the dialog. This dialog sets no dismiss listener, so the
				// guard set here stays true until a later show listener resets it.
				View closeButton = findViewById(R.id.imageButtonClose);
				viewAnimator.addScaleAnimationOnClick(closeButton, new Runnable() {
					@Override
					public void run() {
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							GameSoundsManager.INSTANCE.playAction();
							closeDialog();
						}
					}
				});
				
				final View facebookButton = findViewById(R.id.buttonFacebookLogin);
				final View googleButton = findViewById(R.id.buttonGoogleLogin);
				final View guestButton = findViewById(R.id.textViewGuestButton);
				
				viewAnimator.addScaleAnimationOnClick(facebookButton, new Runnable() {
					@Override
					public void run() {
						// The dialog null check skips the action if the slot was already emptied
						// by another path.
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							if (dialog != null) {
								BaseMenuActivity.isRequestedNewWindow = true;
								// This dialog never sets a cancel listener, so clearing it here
								// has no effect on the cancel path.
								dialog.setOnCancelListener(null);
								// From the UI thread this runs the login runnable at once, before
								// closeDialog and the loading dialog.
								activity.runOnUiThread(facebookConnectButton);
								closeDialog();
								// Passing false makes the loading dialog non-cancelable, so the
								// login flow must end it through closeProgressDialog or close.
								showSimpleLoading(activity, false, null);
							}
						}
					}
				});
				
				viewAnimator.addScaleAnimationOnClick(googleButton, new Runnable() {
					@Override
					public void run() {
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							if (dialog != null) {
								BaseMenuActivity.isRequestedNewWindow = true;
								dialog.setOnCancelListener(null);
								activity.runOnUiThread(googleConnectButton);
								closeDialog();
								showSimpleLoading(activity, false, null);
							}
						}
					}
				});
				
				TextView aboutConnectionTextView = (TextView) findViewById(R.id.textViewAboutConnection);
				aboutConnectionTextView.setText(pMessage);
				
				// The guest option is offered only when no guest login is saved, the host is not a
				// StoresActivity, and the message is not the profile-edit prompt. Otherwise the
				// guest button and its divider are hidden.
				if (!LoginSavedManager.hasLoginGuest(activity.getApplicationContext()) && 
					!(activity instanceof StoresActivity) && 
					pMessage != com.galrelio.buraco.R.string.connnect_profile_edit) {
					viewAnimator.addScaleAnimationOnClick(guestButton, new Runnable() {
						@Override
						public void run() {
							if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
								if (dialog != null) {
									BaseMenuActivity.isRequestedNewWindow = true;
									dialog.setOnCancelListener(null);
									activity.runOnUiThread(guestConnectButton);
									closeDialog();
									showSimpleLoading(activity, false, null);
								}									
							}
						}
					});
				} else {
					// The divider is hidden together with the guest button, so no stray separator
					// remains under the other buttons.
					guestButton.setVisibility(View.GONE);
					findViewById(R.id.viewDivider).setVisibility(View.GONE);
				}
				
				ImmersiveUtil.hideSystemUI(getWindow());
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
		}).setCancelable(true);
		
		// The only listener on this dialog. It clears the window-request guard once the dialog is
		// visible.
		OnShowListener onShowListener = new OnShowListener() {
			@Override
			public void onShow(DialogInterface pDialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
			}
		};
		dialog.setOnShowListener(onShowListener);
		
		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Shows the end-of-round table image with share and close buttons in the shared slot. Each
	 * button closes first and then reports onClickAction or onCancel. Back and outside touches are
	 * disabled.
	 */
	public static void showEndRoundTableDialog(final Activity activity, 
			                                   final Bitmap image, 
			                                   final DialogMakerListener listener) {
		if (dialog != null) {
			closeDialog();
		}
		
		dialog = new Dialog(activity, R.style.DialogMakerTheme) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				setContentView(R.layout.dialog_show_table_end_game);
				
				ViewGroup container = (ViewGroup) getWindow().getDecorView();
				
				SmartImageView imageViewTable = Utilities.findViewById(container, R.id.imageViewTable);
				imageViewTable.setImageBitmap(image);
				
				ViewAnimator viewAnimator = new ViewAnimator(activity);
				
				// A share tap is ignored while another window is requested or an animation runs,
				// as in the other guarded buttons.
				final View shareTableButton = Utilities.findViewById(container, R.id.shareTableButton);
				viewAnimator.addScaleAnimationOnClick(shareTableButton, new Runnable() {
					@Override
					public void run() {
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							GameSoundsManager.INSTANCE.playAction();
							closeDialog();
							
							if (listener != null) {
								listener.onClickAction();
							}
						}
					}
				});
				
				// Same guard as share; it reports onCancel instead of onClickAction.
				final View closeButton = Utilities.findViewById(container, R.id.closeButton);
				viewAnimator.addScaleAnimationOnClick(closeButton, new Runnable() {
					@Override
					public void run() {
						if (!BaseMenuActivity.isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
							BaseMenuActivity.isRequestedNewWindow = true;
							GameSoundsManager.INSTANCE.playAction();
							closeDialog();
							
							if (listener != null) {
								listener.onCancel();
							}
						}
					}
				});
				
				ImmersiveUtil.hideSystemUI(getWindow());
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				super.onWindowFocusChanged(hasFocus);
				
				if (hasFocus) {
					ImmersiveUtil.hideSystemUI(getWindow());
				}
			}
		};
		
		OnShowListener onShowListener = new OnShowListener() {
			@Override
			public void onShow(DialogInterface pDialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
				
				if (listener != null) {
					listener.onShow();
				}
			}
		};
		dialog.setOnShowListener(onShowListener);
		
		// Resets the guard and reports onDismiss for every closing, including the share and close
		// buttons, since neither removes this listener.
		OnDismissListener onDismiss = new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				BaseMenuActivity.isRequestedNewWindow = false;
				if (listener != null) {
					listener.onDismiss();
				}
				
			}
		};
		dialog.setOnDismissListener(onDismiss);
		
		dialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the listener always hears through one of the two buttons before the
		// dismiss.
		dialog.setCancelable(false);
		
		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Closes any simple loading dialog and then shows a complex dialog with a title, info text and
	 * an OK button. title and info are string resource ids. OK has no mapped action, so it just
	 * closes the dialog, which runs pOnDismissListener.
	 */
	public static void showLoginResultPopup(final Activity pActivity, 
			                                final int title, 
			                                final int info,
			                                final android.content.DialogInterface.OnDismissListener pOnDismissListener) {
		closeProgressDialog();
		// Building is posted to the UI thread, so this may be called from a background login
		// callback.
		pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<Object, Object> dialogValues = new HashMap<Object, Object>();
				dialogValues.put(DialogMaker.Values.TITLE, title);
				dialogValues.put(DialogMaker.Values.TEXT_INFO, info);
				// The label comes from another module's R class; as an Integer it is resolved
				// through getString.
				dialogValues.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.social.R.string.ok);
				dialogValues.put(DialogMaker.Values.ON_DISMISS_LISTENER, pOnDismissListener);
					
				showComplexInfoDialogWithIcon(pActivity, dialogValues);
			}
		});
	}
	
	/**
	 * Callbacks for the reconnect, reward and end-round dialogs. Each dialog calls only some of
	 * them; for example, the reconnect dialog calls only onCancel.
	 */
	public interface DialogMakerListener {
		void onClickAction();
		void onShow();
		void onCancel();
		void onDismiss();
	}
	
	/**
	 * Callbacks for the Facebook dialogs. onClickAction carries the tapped view and which Action
	 * it stands for; onClickClose receives the close button, or null when the dialog's dismiss
	 * listener reports a dismissal.
	 */
	public interface FacebookLinkDialogListener {
		enum Action {
			OPEN_FACEBOOK, 
			REVOKE_FACEBOOK_ACCESS, 
			FACEBOOK_RECONNECT,
			DISCONNECT_ACCOUNT
		};
		void onClickAction(View button, Action action);
		void onShow();
		void onClickClose(View button);
	}

	/**
	 * Returns the last simple loading dialog, which may already be cancelled, since
	 * closeProgressDialog keeps the reference.
	 */
	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * May return a dialog that was created but never shown when the host activity was finishing.
	 */
	public static Dialog getDialog() {
		return dialog;
	}

	/**
	 * The getters expose the complex dialog's cached views; they return null after clearVariables.
	 * Calling a setter before the dialog is first shown redirects the matching build* helper to
	 * another view.
	 */
	public static TextView getTextViewTitle() {
		return textViewTitle;
	}

	public static void setTextViewTitle(TextView textViewTitle) {
		DialogMaker.textViewTitle = textViewTitle;
	}

	public static EditText getEditTextLine1() {
		return editTextLine1;
	}

	public static void setEditTextLine1(EditText editTextLine1) {
		DialogMaker.editTextLine1 = editTextLine1;
	}

	public static ImageView getImageViewIcon() {
		return imageViewIcon;
	}

	public static void setImageViewIcon(ImageView imageViewIcon) {
		DialogMaker.imageViewIcon = imageViewIcon;
	}

	public static SpriteView getAnimatedViewDialog() {
		return spriteView;
	}

	public static void setAnimatedViewDialog(SpriteView animatedViewDialog) {
		DialogMaker.spriteView = animatedViewDialog;
	}

	public static TextView getTextViewExtraIcon() {
		return textViewExtraIcon;
	}

	public static void setTextViewExtraIcon(TextView textViewExtraIcon) {
		DialogMaker.textViewExtraIcon = textViewExtraIcon;
	}
	
	public static TextView getTextViewExtraToRightOfIcon() {
		return textViewExtraToRightOfIcon;
	}

	public static void setTextViewExtraToRightOfIcon(TextView textViewExtraToRightOfIcon) {
		DialogMaker.textViewExtraToRightOfIcon = textViewExtraToRightOfIcon;
	}
	
	public static TextView getTextViewExtraToLeftOfIcon() {
		return textViewExtraToLeftOfIcon;
	}

	public static void setTextViewExtraToLeftOfIcon(TextView textViewExtraToLeftOfIcon) {
		DialogMaker.textViewExtraToLeftOfIcon = textViewExtraToLeftOfIcon;
	}

	public static TextView getTextViewDescription() {
		return textViewDescription;
	}

	public static void setTextViewDescription(TextView textViewDescription) {
		DialogMaker.textViewDescription = textViewDescription;
	}

	public static TextView getTextViewExtra() {
		return textViewExtra;
	}

	public static void setTextViewExtra(TextView textViewExtra) {
		DialogMaker.textViewExtra = textViewExtra;
	}

	public static TextView getButton() {
		return button;
	}

	public static void setButton(TextView button) {
		DialogMaker.button = button;
	}
	
	public static TextView getButtonExtra() {
		return buttonExtra;
	}

	public static void setButtonExtra(TextView buttonExtra) {
		DialogMaker.buttonExtra = buttonExtra;
	}

	public static TextView getButton2() {
		return button2;
	}

	public static void setButton2(TextView button2) {
		DialogMaker.button2 = button2;
	}

	public static TextView getButton3() {
		return button3;
	}

	public static void setButton3(TextView button3) {
		DialogMaker.button3 = button3;
	}

	public static RelativeLayout getButtonDialogWithIcon() {
		return buttonDialogWithIcon;
	}

	public static void setButtonDialogWithIcon(RelativeLayout buttonDialogWithIcon) {
		DialogMaker.buttonDialogWithIcon = buttonDialogWithIcon;
	}

	public static TextView getButtonLarge1() {
		return buttonLarge1;
	}

	public static void setButtonLarge1(TextView buttonLarge1) {
		DialogMaker.buttonLarge1 = buttonLarge1;
	}

	public static TextView getButtonLarge2() {
		return buttonLarge2;
	}

	public static void setButtonLarge2(TextView buttonLarge2) {
		DialogMaker.buttonLarge2 = buttonLarge2;
	}

	public static TextView getButtonLarge3() {
		return buttonLarge3;
	}

	public static void setButtonLarge3(TextView buttonLarge3) {
		DialogMaker.buttonLarge3 = buttonLarge3;
	}

	public static TextView getTextViewExtra2() {
		return textViewExtra2;
	}

	public static void setTextViewExtra2(TextView textViewExtra2) {
		DialogMaker.textViewExtra2 = textViewExtra2;
	}

	public static ImageButton getImageButtonClose() {
		return imageButtonClose;
	}

	public static void setImageButtonClose(ImageButton imageButtonClose) {
		DialogMaker.imageButtonClose = imageButtonClose;
	}
	
	public static TextView getTextViewExtraBellowIcon() {
		return textViewExtraBellowIcon;
	}

	public static void setTextViewExtraBellowIcon(TextView textViewExtraBellowIcon) {
		DialogMaker.textViewExtraBellowIcon = textViewExtraBellowIcon;
	}
	
	/**
	 * Drops every cached view of the complex layout. Passing true also empties the shared dialog
	 * slot; false keeps it, as the complex dialog's dismiss listener does. dialogContent and
	 * progressDialog are left untouched.
	 */
	private static void clearVariables(boolean clearDialog) {
		view = null;
		textViewTitle = null;
		editTextLine1 = null;
		textViewTopText = null;
		imageViewIcon = null;
		spriteView = null;
		textViewExtraIcon = null;
		textViewExtraBellowIcon = null;
		textViewExtraToRightOfIcon = null;
		textViewExtraToLeftOfIcon = null;
		textViewDescription = null;
		textViewExtra = null;
		button = null;
		buttonExtra = null;
		button2 = null;
		button3 = null;
		buttonDialogWithIcon = null;
		textViewExtra2 = null;
		buttonLarge1 = null;
		buttonLarge2 = null;
		buttonLarge3 = null;
		textViewExtraBellowIcon = null;
		imageButtonClose = null;
		tableLayoutDialogMaker = null;
		// Only closeDialog passes true. A dismiss by touch outside leaves the dismissed dialog in
		// the slot.
		if (clearDialog) {
			dialog = null;			
		}
	}

	/**
	 * Cancels the dialog in the shared slot, if any, and then always clears the slot and the
	 * cached views, even when cancel throws. Cancelling runs the dialog's cancel listener and then
	 * its dismiss listener, unless a caller removed them first.
	 */
	public static void closeDialog() {
		try {
			if (dialog != null) {
				// Any exception from cancel is swallowed; the finally block below still resets the
				// static state.
				dialog.cancel();
			}
		} catch (Exception e) {
		} finally {
			// Runs before the dismiss listener of a complex dialog sees the dismissal, so that
			// listener finds the slot no longer equal to its dialog and skips its own cleanup.
			clearVariables(true);
		}
	}

	/**
	 * Cancels the simple loading dialog and swallows any exception, but keeps the field, so
	 * calling it again cancels the same dialog again.
	 */
	public static void closeProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Closes both the shared dialog and the simple loading dialog, in that order.
	 */
	public static void close() {
		closeDialog();
		closeProgressDialog();
	}

}
