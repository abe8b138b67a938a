/*
 * Decides when a new user session begins and reports it to analytics. trackSession receives the
 * current profile holder, or null when there is none, and markPaused stores the pause time. A
 * start event is sent when the user id differs from the last one seen, or when the last pause
 * lasted at least 60 seconds. All state lives in the three fields between calls.
 */
package com.zenvitor.language.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.HashMap;
import java.util.Map;

public class SessionTracker {

	public enum StartReason {
		Resume,
		Login,
		Registration
	}

	private long pausedAt = 0;
	private StartReason reason = StartReason.Resume;
	/**
	 * Last user id seen. reset empties it, so the next profile with a non-empty id starts a
	 * session.
	 */
	private String profileId = "";

	public void trackSession(ProfileHolder ph, OrientationListener.Orientation orientation) {
		if (ph != null) {
			ProfileInfo pi = ph.getProfileInfo();
			// A new session starts for another profile or after a minute paused
			if (!pi.getUserId().equals(profileId) || (pausedAt != 0 && System.currentTimeMillis() - pausedAt >= 60000L)) {
				profileId = pi.getUserId();
				pausedAt = 0;
				sendStartEvent(ph, orientation);
				// Reason returns to Resume after each event, so any other value labels only one
				// start.
				reason = StartReason.Resume;
			}
		} else {
			reset();
		}
	}

	public void markPaused() {
		pausedAt = System.currentTimeMillis();
	}

	private void reset() {
		pausedAt = 0;
		profileId = "";
	}

	private void sendStartEvent(ProfileHolder ph, OrientationListener.Orientation orientation) {
		ProfileInfo pi = ph.getProfileInfo();
		ProfileSession session = ph.getProfileSession();

		int intAppLang = session.getUser().getAppLangIsDef();
		String currAppLang = pi.getAppLangCur();

		Map<String, String> account = new HashMap<>();
		// A value above zero is reported as "Default"; otherwise the raw number is sent, for
		// example 0 gives "0".
		account.put("App Language", intAppLang > 0 ? "Default" : String.valueOf(intAppLang));
		account.put("Current App Language", TextUtils.isEmpty(currAppLang) ? LanguageHelper.resolveLanguage((ProfileContext) session) : currAppLang);
		account.put("Device Language", LanguageHelper.getDeviceLanguage());
		account.put("Store Name", AppInfo.ActivityHelper.getStoreName());
		account.put("Reason", reason.toString());
		// The orientation entry is left out for null or NONE.
		if (orientation != null && orientation != OrientationListener.Orientation.NONE)
			account.put("Orientation", OrientationListener.orientationName(orientation));

		Analytics.logEventWithParams("Start User Session", account);
	}
}
