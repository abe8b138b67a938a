/*
 * Loads the URL passed as the "Uri" extra in a WebView, after adding a callback_url query
 * parameter that uses a custom scheme. The page client checks each loaded resource for that scheme
 * and finishes with code 100 when its result parameter is SUCCESS, otherwise with 101. The back
 * button and system back also finish with 101. createIntent builds the launching intent carrying
 * the URL.
 */
package com.zenvitor.language.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ActivityWhaleBind extends HPActivityBase implements View.OnClickListener {
	private WebView webView;
	private WebChromeClient chromeClient;
	private BindingWebClient pageClient;
	private View backButton, webProgress, menuButton;
	private TextView headerText;
	private String bindUrl;
	
	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		setContentView(R.layout.activity_web_view);
		
		// View lookup must run first, because setupViews and loadUrl use the fields it fills.
		reload();
		setupViews();

		bindUrl = Uri.parse(getIntent().getStringExtra("Uri")).buildUpon().appendQueryParameter("callback_url", "exampleapp://binding.example").toString();
		webView.loadUrl(bindUrl);
	}
	
	private void reload() {
		backButton = findViewById(R.id.btnBack);
		webView = (WebView) findViewById(R.id.webView);
		headerText = (TextView) findViewById(R.id.txtHeader);
		webProgress = findViewById(R.id.webProgress);
		menuButton = findViewById(R.id.btnOpenMenu);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		pageClient = new BindingWebClient();
		webView.setWebViewClient(pageClient);
		chromeClient = new WebChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);
        headerText.setText("Activate Wallet");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	@Override
	protected void onProfileReady(ProfileSession session) {
		super.onProfileReady(session);
		webView.onResume();
	}
	
	@Override
	public void onBackPressed() {
		finishWithCode(101);
	}

	private class BindingWebClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// The initial bind URL is skipped; any other resource with the callback scheme ends
			// the activity.
			if (!bindUrl.equals(url)) {
				Uri uri = Uri.parse(url);
				// the callback url reports the binding result in its query
				if (uri.getScheme().equals("exampleapp")) {
					String result = uri.getQueryParameter("result");
					// A result of exactly SUCCESS gives code 100; a missing, empty or different
					// value gives 101.
					if (!StringUtils.isEmpty(result) && result.equals("SUCCESS"))
						finishWithCode(100);
					else
						finishWithCode(101);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress view is shown when a page starts and hidden in onPageFinished.
			webProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so only the back and menu buttons registered in setupViews
		// reach these branches.
		if (v.getId() == backButton.getId())
			onBackPressed();
		else if (v.getId() == menuButton.getId()) {

		}
	}

	/**
	 * The address is stored under the "Uri" extra, which onSessionReady parses to build the bind
	 * URL.
	 */
	public static Intent createIntent(Context context, String userChatAddress) {
		Intent intent = new Intent(context, ActivityWhaleBind.class);
		intent.putExtra("Uri", userChatAddress);
		return intent;
	}
}
