/*
 * Shows tutorials in a WebView with a progress bar and loads a fixed help page once the view is
 * set up. Page-load progress drives the bar. The WebView's back history is consumed through
 * hasUnsavedChanges: while earlier pages exist, each call steps back one page and returns true
 * before the base answer is used. Both the back button and getCallbackTarget go through a
 * TutorialsListener cast from the base callback target.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FragmentSettingsTutorials extends HPFragment implements View.OnClickListener {

	private View backButton;
	private WebView tutorialsWebView;
	private ProgressBar progressBar;

	@Override
	public Object getCallbackTarget() {
		return getListener();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_tutorials, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		setupViews(view);
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		// The null check covers a profile that becomes ready before onViewCreated has found the
		// WebView.
		super.onProfileReady(profile);
		if (tutorialsWebView != null)
			tutorialsWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView together with the fragment.
		tutorialsWebView.onPause();
	}

	private void findViews(View view)
	{
		backButton = view.findViewById(R.id.btnBack);
		tutorialsWebView = (WebView) view.findViewById(R.id.webTutorials);
		progressBar = (ProgressBar) view.findViewById(R.id.progressWebLoad);
	}

	private void setupViews(View view)
	{
		((TextView)view.findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.tutorials));
		backButton.setOnClickListener(this);

		// Progress 100 hides the bar. Any lower value shows it with that value, for example 40
		// shows the bar at 40.
		tutorialsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		tutorialsWebView.setWebViewClient(new WebViewClient());

		tutorialsWebView.getSettings().setJavaScriptEnabled(false);
		tutorialsWebView.getSettings().setAppCacheEnabled(true);
		tutorialsWebView.getSettings().setBuiltInZoomControls(true);
		tutorialsWebView.getSettings().setSaveFormData(true);

		tutorialsWebView.loadUrl("http://support.tutorials.example/hc/en-us/categories/360000004666");

	}

	public TutorialsListener getListener() {
		return (TutorialsListener) super.getCallbackTarget();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when no listener is available.
		final TutorialsListener listener = getListener();
		if (listener == null)
			return;
		if(v.getId() == R.id.btnBack)
			listener.goBack(this);
	}

	@Override
	public boolean hasUnsavedChanges() {
		if (tutorialsWebView.canGoBack()) {
			tutorialsWebView.goBack();
			return true;
		}
		return super.hasUnsavedChanges();
	}

	/**
	 * Host callback; goBack receives this fragment as the tab to leave.
	 */
	public interface TutorialsListener {
		void goBack(FragmentTabsBase tab);
	}
}
