/*
 * Plays web video in a VideoWebView whose VideoChromeClient can switch to fullscreen. The client
 * gets the root layout, the fullscreen container and the web view. Its listener swaps visibility
 * between the root layout and the container. Key presses first try to leave fullscreen, then go
 * back in web history, and otherwise pass on. Params and listener arrive as in FragmentBrowser,
 * but onResume loads nothing until params are set.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.ui.custom.web_video_client.VideoChromeClient;
import com.zenvitor.language.android.ui.custom.web_video_client.VideoWebView;

public class FragmentBrowserVideo extends Fragment implements View.OnClickListener, ItemListener {
    private EventListener callback;
    private LayoutInflater inflater;
    private Context context;
    private View backButton;
    private TextView headerText;
    /**
     * Bound in onViewCreated, so it must not be used before the view exists.
     */
    private VideoWebView videoWebView;
    private FrameLayout fullscreenContainer;
    private View rootLayout;
    private FragmentBrowser.BrowserParams browserParams;
    /**
     * Created in setupVideo and read by onKey, so a key press before onViewCreated would find it
     * null.
     */
    private VideoChromeClient videoChromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        return this.inflater.inflate(R.layout.fragment_browser_video, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupVideo();
    }

    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        headerText = (TextView) getView().findViewById(R.id.txtHeader);
        rootLayout = getView().findViewById(R.id.rootLayout);
        fullscreenContainer = (FrameLayout) getView().findViewById(R.id.fullscreen_custom_content);
        videoWebView = (VideoWebView) getView().findViewById(R.id.webViewVideo);
    }

    private void setupVideo() {
        // Gets both layers so it can move the video into the fullscreen container; the listener
        // below mirrors its state in visibility.
        videoChromeClient = new VideoChromeClient(rootLayout, fullscreenContainer, null, videoWebView);
        videoChromeClient.setFullscreenListener(new VideoChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                if (isFullscreen)
                    showFullscreen();
                else
                    hideFullscreen();
            }
        });
        videoWebView.setWebChromeClient(videoChromeClient);
    }

    /**
     * INVISIBLE rather than GONE keeps the normal layout's space while the fullscreen container
     * covers the screen.
     */
    private void showFullscreen() {
        rootLayout.setVisibility(View.INVISIBLE);
        fullscreenContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the normal layout and hides the fullscreen container.
     */
    private void hideFullscreen() {
        rootLayout.setVisibility(View.VISIBLE);
        fullscreenContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId() && callback != null)
            callback.onEvent(this, 0, null);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent keyEvent) {
        // The keyCode is not checked, so any reported key takes this path. If exitFullscreen
        // returns true, the key is consumed. Otherwise the key is consumed only if the web view
        // can go back in history. If neither applies, it returns false so the caller handles the
        // key.
        if (!videoChromeClient.exitFullscreen()) {
            if (videoWebView.canGoBack()) {
                videoWebView.goBack();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int getListSize() {
        return -1;
    }

    @Override
    public void onItemSelected(EventListener listener) {
        callback = listener;
    }

    @Override
    public void onItemChanged(Object obj) {
        // Accepts only FragmentBrowser.BrowserParams; other objects are ignored.
        if (obj != null && obj instanceof FragmentBrowser.BrowserParams)
            browserParams = (FragmentBrowser.BrowserParams) obj;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logEvent("Show Browser");

        // Without params, nothing is loaded and the header and back button keep their layout
        // state.
        if (browserParams == null)
            return;

        try {
            videoWebView.loadUrl(browserParams.getUrl());
        } catch (Exception ex) {
            AppLogger.logException(browserParams.getUrl(), ex);
        }

        // Runs even after a failed load, so the title and back button always match the current
        // params.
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
        // Swapping in an empty document when paused stops the page and its video; onResume loads
        // the URL again.
        videoWebView.loadData("", "text/html; charset=UTF-8", null);
    }
}
