/*
 * Acts as the container and host for a record panel and a phrasebook list shown as child tabs. It
 * opens the record tab on first creation and reads the audio-settings phrasebook from server
 * settings for the child to use. A chosen file or phrase finishes the activity with RESULT_OK and
 * an Intent carrying "Name" and "Duration". A missing file sends the user back to the record tab.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.Phrasebook;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.HPActivityBase;
import com.zenvitor.language.android.ui.view.PhraseActionListener;

import java.io.File;

public class FragmentRecordAudioMain extends HPFragment implements FragmentPhrasebooks.PhrasebooksHost, FragmentRecordAudio.RecordAudioCallbacks {
	private Phrasebook phrasebook;

	@Override
	protected FragmentSwitcher createTabManager() {
		return createPagerAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The record tab is opened only when there is no saved state, so a recreated fragment does
		// not open it again.
		if (savedInstanceState == null)
			openTab("tabFragmentRecordAudio");
		return inflater.inflate(R.layout.fragment_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		readArguments(getArguments());
	}

	protected RecordAudioFragmentFactory createPagerAdapter() {
		return new RecordAudioFragmentFactory(getChildFragmentManager());
	}
	
	@Override
	public void onFileSelected(File path, int duration) {
		// A null or nonexistent file is never returned to the caller; the user is sent back to
		// recording instead.
		if (path == null || !path.exists())
			openTab("tabFragmentRecordAudio");
		else {
			HPActivityBase activity = (HPActivityBase) getActivity(); 
			if (activity == null)
				return;

			activity.setResult(Activity.RESULT_OK, buildResult(path.getAbsolutePath(), duration));
			activity.finish();
		}
	}

	@Override
	public PhraseActionListener getRecordListener() {
		// Each call builds a new listener. A record click returns to the record tab, and a
		// selected phrase is returned as the activity result.
		return new PhraseActionListener() {
			@Override
			public void onRecordClick() {
				openTab("tabFragmentRecordAudio");
			}
			@Override
			public void onPhraseSelected(String phrase, int duration) {
				HPActivityBase activity = (HPActivityBase)getActivity();
				if (activity == null)
					return;
				
				activity.setResult(Activity.RESULT_OK, buildResult(phrase, duration));
				activity.finish();
			}
		};
	}
	
	/**
	 * Both result paths share these keys. For a recorded file, "Name" holds its absolute path.
	 */
	private Intent buildResult(String phrase, int duration) {
		Intent data = new Intent();
		data.putExtra("Name", phrase);
		data.putExtra("Duration", duration);
		return data;
	}

	@Override
	public Phrasebook getPhrasebook() {
		return phrasebook;
	}
	
	private void readArguments(Bundle args) {
		// The fragment must be created with arguments, because args is dereferenced directly. A
		// missing "ss" counts as 0 and loads the audio phrasebook; any other value leaves
		// phrasebook null.
		int subState = args.getInt("ss", 0);
		if (subState == 0)
			phrasebook = ServerRegistry.getProvider().getBeRoom().getSettings().getAudioSettings();
	}

	/**
	 * Implements {@link FragmentRecordAudio.RecordAudioCallbacks}
	 */
	@Override
	public void onPanelClosed(FragmentTabsBase tab) {
	}

	/**
	 * Implements {@link FragmentRecordAudio.RecordAudioCallbacks}
	 */
	@Override
	public String getHeaderText() {
		// The record panel passes this value straight to its header TextView.
		return null;
	}

	/**
	 * Implements {@link FragmentRecordAudio.RecordAudioCallbacks}
	 */
	@Override
	public void openTab2(String tabId) {
		// Lets the record panel switch tabs through this container's openTab.
		openTab(tabId);
	}
	
}
