package com.zenvitor.language.android.ui.custom.web_video_client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * WebView that turns JavaScript on when a chrome client is set and registers a named bridge object
 * before the first load through any of the four load methods.
 */
public class VideoWebView extends WebView {
    private boolean bridgeInjected = false;
    private VideoChromeClient chromeClient;

    public VideoWebView(Context context) {
        super(context);
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is enabled on every call, even when the client is null or not a
        // VideoChromeClient.
        this.getSettings().setJavaScriptEnabled(true);

        // Only a VideoChromeClient client is kept; any other client reaches super but leaves
        // the previously stored one in place.
        if (client instanceof VideoChromeClient) {
            chromeClient = (VideoChromeClient) client;
        }

        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // The bridge is registered before the load starts because an added JavaScript interface is
        // only visible to pages loaded after it.
        injectJavascriptBridge();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        injectJavascriptBridge();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        injectJavascriptBridge();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        injectJavascriptBridge();
        super.loadUrl(url, additionalHttpHeaders);
    }

    // Registers the JavaScript bridge object once, before the first load.
    private void injectJavascriptBridge() {
        // The flag keeps the interface from being added more than once per view.
        if (!bridgeInjected) {
            addJavascriptInterface(new Object() {
            }, "_VideoEnabledWebView");

            bridgeInjected = true;
        }

    }

}
