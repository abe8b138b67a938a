/*
 * Turns profile JSON, given as text or as an object, into UserProfile instances. It returns them
 * typed as ProfileDetails or ProfileInfo for callers that need only one view.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileFactory {
    static UserProfile parseUserProfile(String source) {
        // Empty text and any parse or build failure (logged) return null. The JSONObject entry
        // points below do not catch exceptions.
        try {
            if (!StringUtils.isEmpty(source)) {
                JSONObject json = new JSONObject(source);
                return ProfileFactory.userProfileFromJson(json);
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return null;
    }

    private static UserProfile userProfileFromJson(JSONObject json) {
        return UserProfile.fromJson(json);
    }

    public static ProfileDetails parseProfile(String source) {
        return parseUserProfile(source);
    }

    public static ProfileDetails fromJsonProfile(JSONObject json) {
        return userProfileFromJson(json);
    }

    public static ProfileInfo fromJsonAccount(JSONObject json) {
        return userProfileFromJson(json);
    }
}
