/*
 * Shows one web page in a WebView, using the URL and title that createIntent puts into the extras.
 * readIntent must run before onSettings and reload, which use those values. A progress view is
 * visible from page start until page finish. Back steps through the WebView history before leaving
 * the screen. The WebView is paused in onPause and resumed once the profile is ready.
 */
package com.zenvitor.language.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ActivitySimpleBrowser extends HPActivityBase implements View.OnClickListener{

	private View buttonBack;
	private WebView webView;
	private BrowserWebViewClient webViewClient;
	private WebChromeClient webViewChromeClient;
	private TextView txtHeader;
	private View progressViewWeb;
	private String strUri;
	private String strTitle;

	@Override
	protected Transition createEnterTransition() {
		return createDefaultTransition();
	}

	@Override
	protected Transition createReturnTransition() {
		return createDefaultTransition();
	}

	@Override
	protected void onSessionReady(Bundle savedInstanceState, final ProfileSession mProfile) {
		setContentView(R.layout.activity_web_view);
		// A null intent leaves strUri and strTitle null.
		readIntent(getIntent());
		initViews();
		onSettings();
		reload();
	}

	private void reload() {
		webView.loadUrl(strUri);
	}

	private void readIntent(Intent intent) {
		if (intent == null)
			return;
		strUri = intent.getStringExtra("Uri");
		strTitle = intent.getStringExtra("Title");
	}

	private void initViews() {
		buttonBack = findViewById(R.id.btnBack);
		webView = findViewById(R.id.webView);
		txtHeader = findViewById(R.id.txtHeader);
		progressViewWeb = findViewById(R.id.webProgress);
	}

	/**
	 * JavaScript, the app cache, zoom controls and saved form data are all switched on for every
	 * page loaded here.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void onSettings() {
		txtHeader.setText(strTitle);
		buttonBack.setOnClickListener(this);
		webViewClient = new BrowserWebViewClient();
		webView.setWebViewClient(webViewClient);
		webViewChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webViewChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		// The WebView is resumed here rather than in onResume, once the base class reports the
		// profile ready.
		webView.onResume();
	}

	@Override
	public void onBackPressed() {
		// Walks back through pages visited inside the WebView first; the activity closes only when
		// there is no history left.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonBack.getId())
			onBackPressed();
	}

	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressViewWeb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressViewWeb.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the only intent shape readIntent understands: "Uri" and "Title" string extras.
	 */
	public static Intent createIntent(Context context, String uri, String title){
		Intent intent = new Intent(context, ActivitySimpleBrowser.class);
		intent.putExtra("Uri", uri);
		intent.putExtra("Title", title);
		return intent;
	}
}
