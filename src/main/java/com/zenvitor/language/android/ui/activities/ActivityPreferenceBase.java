/*
 * Preference-screen base activity. On create it tints the status bar, routes volume keys to the
 * music stream and initialises analytics with the session profile. It then keeps analytics session
 * monitoring and the shared activity tracker in step with the resume and pause cycle. The profile
 * and its session state are resolved lazily and cached in fields, so later calls reuse the first
 * lookup until loadProfileState(true) forces a new session.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenvitor.android.common.ui.window.StatusBarTint;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ActivityPreferenceBase extends PreferenceActivity {
	private ProfileHolder profile;
	private ProfileUpdate profileState;

	public ProfileHolder getProfile() {
		// Resolved from SessionManager only on the first call. Later calls return the cached
		// holder, because the field is never cleared.
		if (profile == null)
			profile = SessionManager.current();
		return profile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTint.tintStatusBar(this, getWindow());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Analytics.init(getProfile(), this);
	}

	public ProfileUpdate getCurrentProfileState() {
		// Returns null until getProfileState or loadProfileState has run at least once.
		return profileState;
	}

	/**
	 * Состояние текущего профиля, включая данные ProfileData
	 */
	protected final ProfileUpdate getProfileState() {
		return loadProfileState(false);
	}

	protected ProfileUpdate loadProfileState(boolean renew) {
		// With renew false the cached state is reused. With renew true a fresh session is always
		// built from the current profile data and replaces the cache.
		if (profileState == null || renew)
			profileState = SessionManager.createSession(getProfileData());
		return profileState;
	}

	/**
	 * Данные текущего профиля
	 */
	protected final ProfileInfo getProfileData() {
		return getProfile().getProfileInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics is initialised again on every start, not only in onCreate, and only then is
		// tracking stopped.
		Analytics.init(getProfile(), this);
		Analytics.stopTracking();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ProgramAccess.getActivityTracker().getPermissionHelper().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.enableSessionMonitor();
		// This activity is marked as current only while resumed, and onPause clears it. Code that
		// asks the tracker for the current activity sees this screen only between these two calls.
		ProgramAccess.getActivityTracker().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.disableSessionMonitor();
		ProgramAccess.getActivityTracker().setCurrentActivity((Activity) null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.endSession(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the one that
		// launched the activity.
		this.setIntent(intent);
	}
}
