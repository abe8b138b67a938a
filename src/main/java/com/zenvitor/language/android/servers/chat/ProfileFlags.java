/*
 * Static helpers for a profile's flag bits and a stored minimum version. getMinVersion boxes the
 * constant 105693 once. ensureMinVersion writes that version back through SessionManager when the
 * stored profile is older.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;

public class ProfileFlags {
	private static Integer cachedVersion;

	public static Integer getMinVersion() {
		if (cachedVersion == null) {
			int version = 105693;
			cachedVersion = Integer.valueOf(version);
		}

		return cachedVersion;
	}

	public static boolean hasFlag(ProfileDetails profile, int mask) {
		// Every bit of mask must be set. Example: flags 4 and mask 6 give false.
		return (profile.getFlags().getFlags() & mask) == mask;
	}
	
	// raises a stored profile to the minimum version
	public static void ensureMinVersion(ProfileInfo profileInfo) {
		// A failure while raising the version is logged and not rethrown, so the stored version is
		// left unchanged.
		try {
			if (105693 > profileInfo.getVersion()) {
				ProfileUpdate pu = SessionManager.createSession(profileInfo);
				pu.setVersion(105693);
				SessionManager.saveSession(pu);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
