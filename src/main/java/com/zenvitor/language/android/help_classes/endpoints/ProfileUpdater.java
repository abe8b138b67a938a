/*
 * Applies a profile string to the current profile session's preferences, and does nothing when the
 * string is empty or no session is current.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;

public class ProfileUpdater {
    public void updateProfile(String profile) {
        if (StringUtils.isEmpty(profile))
            return;
        ProfileSession prof = SessionManager.currentProfile();
        if (prof == null)
            return;

        // Errors from applying are logged and swallowed, so callers never see a failure.
        try {
            prof.getPreferences().apply(profile);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }
}
