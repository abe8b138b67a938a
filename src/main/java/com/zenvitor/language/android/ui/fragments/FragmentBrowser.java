/*
 * Shows a web page in a WebView with a header title and an optional back button. The owner passes
 * BrowserParams through onItemChanged and an EventListener through onItemSelected. Each onResume
 * loads the URL and sets up the header and back button, and onPause swaps in an empty page. A back
 * click sends event 0 with this fragment to the listener. onItemChanged must deliver params before
 * the first onResume, because they are read without a null check.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FragmentBrowser extends Fragment implements View.OnClickListener, ItemListener {
    private EventListener callback;
    private LayoutInflater inflater;
    private Context context;
    private View backButton;
    private TextView headerText;
    private WebView webView;
    private BrowserParams browserParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Value holder with no setters. The no-argument constructor leaves url and title null and
     * showBack false.
     */
    public static class BrowserParams {
        private String url;
        private String title;
        private boolean showBack;

        public BrowserParams() {
        }

        public BrowserParams(String url, String title, boolean showBack) {
            this.url = url;
            this.title = title;
            this.showBack = showBack;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isBackVisible() {
            return showBack;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        // Inflating with a null root means the layout root's layout_ attributes are not applied
        // against the container.
        return this.inflater.inflate(R.layout.fragment_browser, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupWebView();
    }

    /**
     * getView is valid here because onViewCreated runs after onCreateView returns the view.
     */
    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        headerText = (TextView) getView().findViewById(R.id.txtHeader);
        webView = (WebView) getView().findViewById(R.id.webView);
    }

    /**
     * Uses a default WebChromeClient, enables JavaScript, and turns plugins on through the compat
     * helper.
     */
    private void setupWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ProgramAccess.setPluginStateCompat(webView, WebSettings.PluginState.ON);
    }

    @Override
    public void onClick(View v) {
        // Ignored when no listener has been set through onItemSelected.
        if (v.getId() == backButton.getId() && callback != null)
            callback.onEvent(this, 0, null);
    }

    @Override
    public int getListSize() {
        // Returns -1 for the ItemListener list size.
        return -1;
    }

    @Override
    public void onItemSelected(EventListener listener) {
        callback = listener;
    }

    @Override
    public void onItemChanged(Object obj) {
        // The instanceof test already excludes null. Any other object is ignored and the previous
        // params are kept.
        if (obj != null && obj instanceof BrowserParams)
            browserParams = (BrowserParams) obj;
    }

    /**
     * Runs on every resume, so params changed while paused take effect on the next resume. A
     * loadUrl failure is logged with the URL, and the header and button are still set. A hidden
     * back button also loses its click listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        Analytics.logEvent("Show Browser");

        try {
            webView.loadUrl(browserParams.getUrl());
        } catch (Exception ex) {
            AppLogger.logException(browserParams.getUrl(), ex);
        }

        headerText.setText(browserParams.getTitle());

        if (browserParams.isBackVisible())
        {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
        else
        {
            backButton.setVisibility(View.INVISIBLE);
            backButton.setOnClickListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the page with an empty HTML document, so the previous page does not keep
        // running while paused; onResume loads the URL again.
        webView.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent keyEvent) {
        // Never consumes a key.
        return false;
    }
}
