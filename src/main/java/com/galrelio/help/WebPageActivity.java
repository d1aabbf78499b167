package com.galrelio.help;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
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
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

/**
 * A help page in a WebView under a toolbar with its title; the up arrow and the back key leave
 * the screen once the WebView has no page to go back to. A page that fails to load shows an error
 * dialog whose closing finishes the screen.
 */
public abstract class WebPageActivity extends AppCompatActivity
{
	private ProgressBar loading;
	private WebView webView;

	/**
	 * The address the WebView loads when the screen opens.
	 */
	protected abstract String getPageUrl();

	protected abstract CharSequence getPageTitle();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_loading_close);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		loading = (ProgressBar) findViewById(R.id.loading);
		webView = (WebView) findViewById(R.id.webview);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getPageTitle());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		presentPage();

		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void presentPage()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				loading.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				onPageError();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				// Only the page itself counts; a missing image or script inside it does not.
				if (request.isForMainFrame()) {
					onPageError();
				}
			}
		});

		webView.loadUrl(getPageUrl());
	}

	private void onPageError()
	{
		webView.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		GameSoundsManager.INSTANCE.playWarning();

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

		DialogMaker.showComplexInfoDialogWithIcon(this, map);
	}
}
