/*
 * Shows a feedback web form in a WebView, loading a URL that carries player, device and app
 * details, and turns links with a custom help scheme into in-app navigation. onCreate finds the
 * views and calls presentWebForm, which builds the WebViewClient before loading the resolved URL.
 * The client hides the progress bar when a page finishes and, on main-frame load failures, shows
 * an error dialog that closes the screen. The flag mustGoBackOnPageOnWebView links processHelp to
 * onKeyDown: after the local help page loads, the next back key steps the WebView back once
 * instead of finishing.
 */
package com.galrelio.feedback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lormeren.util.DialogMaker;
import com.galrelio.buraco.BackendHost;
import com.galrelio.buraco.BuracoUrlConstants;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.FAQActivity;
import com.galrelio.help.PlayingOnlineActivity;
import com.galrelio.help.PlayingWithBotsActivity;
import com.galrelio.help.RulesActivity;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.ImmersiveUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class GalrelioFeedbackActivity extends AppCompatActivity
{
	private static final String SCHEME_HELP = "jogatinahelp://";

	private ProgressBar loading;
	private WebView webView;
	private WebViewClient webViewClient;

	/**
	 * Set to true only when processHelp loads the local help asset. The back key clears it after
	 * one goBack.
	 */
	private boolean mustGoBackOnPageOnWebView = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_loading_close);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		loading = (ProgressBar) findViewById(R.id.loading);
		webView = (WebView) findViewById(R.id.webview);

		// Must run after both findViewById calls, since presentWebForm checks webView and the
		// client it creates uses loading.
		presentWebForm();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.send_comments);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Immersive mode is applied here and again each time the window regains focus.
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}


	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void presentWebForm()
	{
		// The client must exist before setWebViewClient below, or a null client would be
		// installed.
		createWebViewClient();
		
		if (webView != null)
		{
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.setWebViewClient(webViewClient);
			// The URL from createFeedBackURL is passed through BackendHost.resolve before loading.
			webView.loadUrl(BackendHost.resolve(createFeedBackURL()));
		}
		else
		{
			// Without a WebView, an error dialog opens whose OK button finishes the activity.
			showError(R.string.dialog_text_cannot_open_comment_page);
		}
	}

	@Override
	public boolean onKeyDown(int p_keyCode, KeyEvent p_event)
	{
		// The back key is always consumed here, so default back handling never runs for it. The
		// screen either steps back once from the help page or finishes.
		if (p_keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mustGoBackOnPageOnWebView)
			{
				mustGoBackOnPageOnWebView = false;
				webView.goBack();
			}
			else
			{
				finish();
			}

			return true;
		}

		return super.onKeyDown(p_keyCode, p_event);
	}

	/**
	 * Every parameter is appended with a leading "&" to the base feedback URL. Free-text values
	 * are URL-encoded as UTF-8.
	 */
	private String createFeedBackURL()
	{
		Display display = getWindowManager().getDefaultDisplay();

		StringBuilder url = new StringBuilder();
		url.append(BuracoUrlConstants.getFeedbackUrl());

		// If any step throws, for example a package lookup, the remaining parameters are skipped,
		// but the partial URL is still returned and loaded.
		try
		{
			url.append("&userNickname=");
			url.append(URLEncoder.encode(GalrelioPlayerManager.getUserName(getApplicationContext()), "utf-8"));

			// userId is left out entirely when no player id is stored.
			if (GalrelioPlayerManager.getPlayerId(getApplicationContext()) != null) {
				url.append("&userId=");
				url.append(GalrelioPlayerManager.getPlayerId(getApplicationContext()));
			}
			String userStatus = (GalrelioPlayerManager.isVip(getApplicationContext())) ? "VIP" : "Basico";
			url.append("&userStatus=");
			url.append(userStatus);
			url.append("&appName=BURACO_REAL_ANDROID");

			url.append("&userEmail=");
			url.append(URLEncoder.encode(GalrelioPlayerManager.getUserEmail(getApplicationContext()), "utf-8"));
			url.append("&deviceModel=");
			url.append(URLEncoder.encode(Build.BRAND, "utf-8"));
			// "%20" is an encoded space joining the separately encoded brand and model.
			url.append("%20");
			url.append(URLEncoder.encode(Build.MODEL, "utf-8"));

			// Example: a height of 1920, a width of 1080 and an xdpi of 420.0 give
			// "1920x1080(420.0dpi)", which is then encoded. Note that height comes before width.
			String deviceDimensions = display.getHeight() + "x" + display.getWidth() + "(" + getResources().getDisplayMetrics().xdpi + "dpi)";
			url.append("&deviceDimensions=");
			url.append(URLEncoder.encode(deviceDimensions, "utf-8"));
			url.append("&deviceId=");
			url.append(DeviceInfoHelper.getDeviceIndentifier());
			url.append("&osVersion=");
			url.append(Build.VERSION.RELEASE);

	        String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName +"(" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
	        url.append("&appVersion=");
	        url.append(URLEncoder.encode(appVersion, "utf-8"));

			// Manifest metadata may be absent, so adjustToken is added only when both the bundle
			// and the key are present.
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			String adjustTrackerToken = metaData != null ? metaData.getString("com.lormeren.android.mobile_tracker.adjust_tracker_token") : null;
			if(adjustTrackerToken != null)
			{
				url.append("&adjustToken=");
				url.append(URLEncoder.encode(adjustTrackerToken, "utf-8"));
			}

			String currentLanguage = Locale.getDefault().getLanguage();
			// Example: "fr" gives "&lang=fr", while "ja" matches none of the codes and falls back
			// to "&lang=en".
			if(currentLanguage.contains("en") || currentLanguage.contains("pt") || currentLanguage.contains("es") || currentLanguage.contains("fr") || currentLanguage.contains("de") || currentLanguage.contains("it"))
				url.append("&lang=" + currentLanguage.substring(0, 2));
			else
				url.append("&lang=en");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return url.toString();
	}

	private void createWebViewClient()
	{
		webViewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A help-scheme link stops the current load and is routed to processHelp.
				// Returning true keeps the WebView from navigating to it.
				if (url.toLowerCase().startsWith(SCHEME_HELP))
				{
					String helpPage = url.substring(SCHEME_HELP.length());
					webView.stopLoading();

					processHelp(helpPage);
					return true;
				}

				// Returning false lets the WebView go on loading any other URL; help-scheme URLs
				// are handled above and not loaded by the WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The progress bar is only ever hidden, so it disappears after the first finished
				// page.
				loading.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// This older callback skips unsupported-scheme errors, so custom-scheme links do
				// not trigger the error dialog.
				if(errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME){
					webView.setVisibility(View.INVISIBLE);
					GameSoundsManager.INSTANCE.playWarning();
					showErrorDialog();
				}
			}

			@TargetApi(23)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// The API 23 variant also reacts only to main-frame requests, so a failing image
				// or script does not close the form.
				if(request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME && error.getErrorCode() != WebViewClient.ERROR_UNSUPPORTED_SCHEME){
					webView.setVisibility(View.INVISIBLE);
					GameSoundsManager.INSTANCE.playWarning();
					showErrorDialog();
				}
			}
		};
	}

	/**
	 * "ajuda" loads a bundled asset in the same WebView and sets the back flag. Four other names
	 * each replace this screen with a help activity, and any other name shows an error dialog that
	 * finishes.
	 */
	private void processHelp(String page)
	{
		if (page.equals("ajuda"))
		{
			if (webView != null)
			{
				webView.loadUrl("file:///android_asset/ajuda.html");
				mustGoBackOnPageOnWebView = true;
			}
		}
		else if (page.equals("faq"))
		{
			// finish comes before startActivity so the feedback form is not left on the back
			// stack. overridePendingTransition(0, 0) removes the switch animation.
			finish();
			startActivity(new Intent(getApplicationContext(), FAQActivity.class));
			overridePendingTransition(0, 0);
		}
		else if (page.equals("regras"))
		{
			finish();
			startActivity(new Intent(getApplicationContext(), RulesActivity.class));
			overridePendingTransition(0, 0);
		}
		else if (page.equals("jogar-sozinho"))
		{
			finish();
			startActivity(new Intent(getApplicationContext(), PlayingWithBotsActivity.class));
			overridePendingTransition(0, 0);
		}
		else if (page.equals("jogando-online"))
		{
			finish();
			startActivity(new Intent(getApplicationContext(), PlayingOnlineActivity.class));
			overridePendingTransition(0, 0);
		}
		else
		{
			showError(R.string.dialog_text_invalid_page);
		}
	}

	private void showError(int pMessage)
    {
		// A warning sound plays, then a dialog shows the given message with an OK button whose
		// click finishes the activity.
		GameSoundsManager.INSTANCE.playWarning();

		HashMap<Object, Object> map = new HashMap<>();
		map.put(DialogMaker.Values.TEXT_INFO, pMessage);
		map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
		map.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		DialogMaker.showComplexInfoDialogWithIcon(GalrelioFeedbackActivity.this, map);
    }


	private void showErrorDialog()
	{
		// The dialog is posted to the UI thread because this can be called from WebViewClient
		// callbacks. Dismissing it in any way finishes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<Object, Object> map = new HashMap<>();
				map.put(DialogMaker.Values.TITLE, R.string.error);
				map.put(DialogMaker.Values.TEXT_INFO, R.string.store_connection_error);
				map.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_close);
				map.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});

				DialogMaker.showComplexInfoDialogWithIcon(GalrelioFeedbackActivity.this, map);
			}
		});

	}
}
