/*
 * Shows web content in a WebView once the profile session is ready, either at a URL taken from the
 * launching BrowserIntent or at one fetched from the server by RequestTask for tutorial, news or
 * language pages. A failed fetch closes the activity. PageViewClient decides which navigations
 * leave the app and records the last started URL for the menu's open-externally item.
 * FullscreenChromeClient swaps the page for a fullscreen custom view and back, and both the back
 * key and onPause close that view first. Downloads started by pages are passed to the system
 * DownloadManager.
 */
package com.zenvitor.language.android.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.LinkHandler;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgressTinter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.RequestTask;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.UserSettings;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.rest.response.UrlResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.HashMap;
import java.util.Map;

public class ActivityBrowser extends HPActivityBase implements View.OnClickListener, DownloadListener {
	private LinearLayout webViewPage;
	private WebView webView;
    /**
     * Lets the first navigation through when in openExternal mode; it is set on the first
     * shouldOverrideUrlLoading call.
     */
    private boolean pageLoaded;
    private boolean openExternal;
	private FullscreenChromeClient chromeClient;
	private PageViewClient pageClient;
    private TextView headerText;
    private View backButton;
    private View menuButton;
	/**
	 * Non-null exactly while a fullscreen custom view is shown; several methods use it as that
	 * flag.
	 */
	private View customView;
	private ControlSpriteAnimator progressAnimator;
    private View progressView;
	private ViewStub progressStub;
    private View webProgress;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
    private ContextMenu2 contextMenu;
    /**
     * The URL this activity loaded itself, from the intent or from the server response, and the
     * reference point for openExternal comparisons.
     */
    private String currentUrl;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		if(isFinishing())
			return;

		setContentView(R.layout.activity_browser);
        // Views must be bound here before getProfile12 sets listeners and settings on them.
        reload();
		getProfile12();
    }

	private void reload(){
        progressStub = (ViewStub) findViewById(R.id.viewStubProgressInProcess);
		customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webViewPage = (LinearLayout) findViewById(R.id.webViewPage);
        backButton = findViewById(R.id.btnBack);
        webView = (WebView) findViewById(R.id.webView);
        headerText = (TextView) findViewById(R.id.txtHeader);
        webProgress = findViewById(R.id.webProgress);
        menuButton = findViewById(R.id.btnOpenMenu);
		// The view with id webProgress must be a ProgressBar, or this cast fails.
		ProgressTinter.tintProgress((ProgressBar)webProgress);
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void getProfile12(){
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

		pageClient = new PageViewClient();
		webView.setWebViewClient(pageClient);
		chromeClient = new FullscreenChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(true);
		webView.setDownloadListener(this);

        BrowserIntent browserIntent = new BrowserIntent(getIntent());
        openExternal = browserIntent.isOpenExternal();
        backButton.setVisibility(browserIntent.isShowBackButton() ? View.VISIBLE : View.INVISIBLE);
        headerText.setText(browserIntent.getHeaderText());
        // A DEFAULT show type loads the intent's URL directly; every other type fetches the URL
        // first.
        if(browserIntent.getShowType() == BrowserIntent.ShowType.DEFAULT){
            webView.loadUrl(this.currentUrl = browserIntent.getUrl());
        }else{
            handleShowType(browserIntent.getShowType(), browserIntent.getReferenceName());
        }

	}

    private void handleShowType(BrowserIntent.ShowType showType, final String refName){
        // TUTORIAL and LEARNING_LANGUAGE both request type 2 and NEWS requests type 1. A show type
        // not listed here loads nothing.
        switch(showType){
            case TUTORIAL:
                loadPage(refName, 2);
                break;
            case NEWS:
                loadPage(refName, 1);
                break;
            case LEARNING_LANGUAGE:
                loadPage(refName, 2);
                break;
        }
    }

    private void loadPage(final String refName, int type) {
        // The progress view is shown and the menu disabled until the response arrives. Only the
        // success path enables the menu again, because failure finishes the activity.
        showProgress(true);
        menuButton.setEnabled(false);
        new RequestTask(getProfileSession().getAppContext()) {
            @Override
            protected void onPostExecute(Object result) {
                // The result is cast to UrlResponse, so the task is expected to produce that type
                // or null.
                handleResponse((UrlResponse)result);
            }

            protected void handleResponse(UrlResponse response) {
                // The base onPostExecute still runs, now called from here.
                super.onPostExecute(response);
                showProgress(false);
                // A null response, an unsuccessful one or an empty URL closes the activity instead
                // of showing a blank page.
                if(response == null || !response.isSuccessful() || TextUtils.isEmpty(response.getUrl())){
                    finish();
                    return;
                }

                UserSettings userSettings = AppConfig.getInstance().getUserSettings();
                // The "once" event fires only the first time ever, guarded by a persisted user
                // setting. The plain event below fires on every successful load.
                if (!userSettings.isShowTutorialOnce()) {
                    userSettings.setShowTutorialOnce(true);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("RefName", refName);
                    Analytics.logEventWithParams("Show Tutorial Once", params);
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("RefName", refName);
                Analytics.logEventWithParams("Show Tutorial", params);

                // Updating currentUrl makes later openExternal comparisons use the server's URL.
                webView.loadUrl(currentUrl = response.getUrl());

                menuButton.setEnabled(true);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new RequestTask.RequestParams(type, refName, serializeProfile()));
    }

    private void showProgress(boolean show){
        if(show)
            onSettings();
        else
            getTabsNavigator();
    }

	private void onSettings(){
        // A ViewStub can be inflated only once, so the inflated view and its animator are kept and
        // reused on later calls.
        if(progressView == null){
        	progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.start();
	}

    private void getTabsNavigator(){
        // Hiding before the first show is a no-op, because the stub was never inflated.
        if(progressView != null)
            progressView.setVisibility(View.GONE);
    }

    public boolean isCustomViewShown() {
        return customView != null;
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		// The fullscreen view is closed before the WebView pauses, so the page is restored on
		// return.
		if(isCustomViewShown())
			hideCustomView();
		webView.onPause();
	}
	
	@Override
	protected void onProfileReady(ProfileSession profile){
		super.onProfileReady(profile);
		// The WebView resumes when the profile is ready rather than in onResume.
		webView.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes a fullscreen view, then steps back through WebView history; only
			// when neither applies does the default handling run.
			if(isCustomViewShown()){
				hideCustomView();
				return true;
			}
			if(customView == null && webView.canGoBack()){
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view){
        if(view.getId() == backButton.getId()){
            finish();
        }else if(view.getId() == menuButton.getId()){
            showMenu();
        }
	}

    private void showMenu(){
        // Only one menu at a time. The field is cleared in onDismissed, or right away if showing
        // fails.
        if(contextMenu != null)
            return;

        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(activity == null)
            return;

        if(ProgramAccess.getProgramController().isBlocked(true))
            return;

        contextMenu = new ContextMenu2(
            new ContextMenu2.Callback() {
                @Override
                public void onItemClick(int id) {
                    if(id == 0){
                        // Item 0 opens the URL of the last page that started loading, which may
                        // differ from currentUrl after in-page navigation.
                        String url = pageClient.getLastUrl();
                        if(!TextUtils.isEmpty(url))
                            AppInfo.deviceInfo.openExternal(activity, url);
                    }
                }

                @Override
                public void onDismissed() {
                    contextMenu = null;
                }
            }).setLayoutId(R.layout.layout_context_menupurple).setItemLayoutId(R.layout.layout_context_menu_itempurple);
        contextMenu.addItem(0, null, ProgramAccess.getStringById(R.string.open_in_dots));
        try {
            // Anchored to the menu button with a vertical offset of the indent_10 dimension.
            contextMenu.show(activity, menuButton, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
        } catch (Exception e) {
            contextMenu = null;
            AppLogger.logThrowable(e);
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        try{
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            // Copies the WebView's cookies for this URL so the download request carries the same
            // session as the page.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The guessed file name serves both as the notification title and as the file name in
            // the public Downloads folder. Any failure is only logged, and the download is
            // dropped.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    private class PageViewClient extends WebViewClient {
        private String lastUrl = "";
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // In openExternal mode, the first navigation, or any navigation while currentUrl is
            // empty, stays in the WebView. After that, a URL whose host or path differs from
            // currentUrl opens externally, while one that differs only in query or fragment stays.
            if(openExternal){
                if(!pageLoaded || TextUtils.isEmpty(currentUrl)){
                    pageLoaded = true;
                }else {
                    Uri currentUri = Uri.parse(currentUrl);
                    Uri targetUri = Uri.parse(url);
                    if((!currentUri.getHost().equals(targetUri.getHost())) || !currentUri.getPath().equals(targetUri.getPath())){
                        AppInfo.deviceInfo.openExternal(ActivityBrowser.this, url);
                        return true;
                    }
                }
            }else {
                // Otherwise LinkHandler classifies the URL. OPEN_EXTERNAL links are always
                // consumed, and if the external open succeeded and a page was shown before, that
                // page is loaded again. Every other type falls through to default handling.
                switch (LinkHandler.instance.detectType(url)) {
                    case OPEN_EXTERNAL:
                        if (AppInfo.deviceInfo.openExternal(ActivityBrowser.this, url) && !TextUtils.isEmpty(lastUrl))
                        {
                            view.stopLoading();
                            view.loadUrl(lastUrl);
                        }
                        return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            // Recorded on every page start; the menu and the OPEN_EXTERNAL restore both read it.
            lastUrl = url;
            webProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webProgress.setVisibility(View.GONE);
        }

        String getLastUrl() {
            return lastUrl;
        }
    }
	
    private class FullscreenChromeClient extends WebChromeClient
	{
    	private View progressView;

		/**
		 * The orientation argument is ignored; handling is delegated to the two-argument overload.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            this.onShowCustomView(view, callback);
        }

		@Override
		@SuppressLint("InflateParams")
		public View getVideoLoadingProgressView() {
			// Inflated once and then reused for every request.
			if(progressView == null){
				progressView = LayoutInflater.from(ActivityBrowser.this).inflate(R.layout.layout_webprogress, null);
			}
			return progressView;
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
            // The orientation and fullscreen flags are applied before the duplicate check, so they
            // change even when the new view is rejected.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The view and its callback are kept so onHideCustomView can remove the view and
            // notify the WebView.
            customView = view;
            webViewPage.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Does nothing when no custom view is shown, so repeated calls from onPause, the back
			// key and the WebView are harmless.
			if (customView == null)
				return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            webView.setVisibility(View.VISIBLE);
			webViewPage.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);

			// Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(customView);
            // The WebView is told the view is gone, then the field is cleared so isCustomViewShown
            // returns false.
            customViewCallback.onCustomViewHidden();

            customView = null;
		}
    }
}
