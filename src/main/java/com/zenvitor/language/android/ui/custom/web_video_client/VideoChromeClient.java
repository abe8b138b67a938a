package com.zenvitor.language.android.ui.custom.web_video_client;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's video fullscreen: the custom view the WebView hands over is
 * put into the fullscreen container, and the listener decides which of the normal layout and the
 * container is shown.
 */
public class VideoChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoWebView webView;
    private FullscreenListener fullscreenListener;
    private View customView;
    private CustomViewCallback customViewCallback;

    /**
     * loadingView may be null; the WebView then shows its own progress while a video loads.
     */
    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    public boolean isFullscreen() {
        return customView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second custom view while one is shown is refused, as the framework expects.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null)
            return;
        videoLayout.removeView(customView);
        customView = null;
        if (customViewCallback != null)
            customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    /**
     * Leaves fullscreen if a video is shown there. Returns false when there was nothing to leave.
     */
    public boolean exitFullscreen() {
        if (customView == null)
            return false;
        onHideCustomView();
        return true;
    }
}
