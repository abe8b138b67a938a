/*
 * Static helpers shared by the profile session code. They give the device's current UTC offset in
 * seconds and tell whether a session holds a profile with a positive count. They build random
 * per-user file names and names prefixed with a lowercased label. They also create preferences and
 * a no-media storage directory keyed by those prefixed names.
 */
package com.zenvitor.language.android.entities.profile;

import static com.zenvitor.language.android.help_classes.AppLogger.logThrowable;

import android.text.TextUtils;

import com.zenvitor.android.common.authorize.NoMediaDirectory;
import com.zenvitor.language.android.help_classes.LiveLabels;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ProfileHelper2 {
    /**
     * The offset includes daylight saving at the current instant and is converted from
     * milliseconds to seconds, so UTC+3 gives 10800000 / 1000 = 10800, and zones west of UTC give
     * negative values.
     */
    static int getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        return tz.getOffset(now.getTime()) / 1000;
    }

    static boolean isActive(ProfileSession profileSession) {
        return profileSession != null && profileSession.getProfileInfo().getCount() > 0;
    }

    /**
     * Returns null when userId is null; otherwise a fresh random UUID makes each call unique, e.g.
     * userId "42" with ext "jpg" gives "u42_<uuid>.jpg", while a null or empty ext drops the dot
     * and extension.
     */
    static String formatFileName(String userId, String ext) {
        return userId != null ? TextUtils.isEmpty(ext) ? String.format("u%s_%s", userId, UUID.randomUUID().toString())
                : String.format("u%s_%s.%s", userId, UUID.randomUUID().toString(), ext) : null;
    }

    public static AppPreferences createSessionKey(String userId) {
        return new AppPreferences(buildPrefixedName(userId));
    }

    static String getLocalePrefix() {
        return LiveLabels.getLabel(1).toLowerCase();
    }

    /**
     * Both the preferences and the auth directory are named through this, e.g. label "xy" and name
     * "42" give "xy_42".
     */
    static String buildPrefixedName(String name) {
        return String.format("%s_%s", getLocalePrefix(), name);
    }

    // The configured number written twice, then reversed
    static String getReversedUserId() {
        try {
            int flags = AppConfig.getInstance().getFlags();
            // Zero or negative flags fall through to null; e.g. 123 is written as "123123" and
            // reversed to "321321". Locale.ENGLISH keeps the digits ASCII, and any exception is
            // logged before null is returned.
            if (flags > 0)
                return new StringBuilder(String.format(Locale.ENGLISH, "%1$d%1$d", flags)).reverse().toString();
        } catch (Exception e) {
            logThrowable(e);
        }
        return null;
    }

    /**
     * The directory sits under the shared storage directory, so two users get distinct entries
     * only through their prefixed names.
     */
    static NoMediaDirectory createAuthKey(String userId) {
        return new NoMediaDirectory(StoragePaths.getStorageDirectory(), buildPrefixedName(userId), false);
    }
}
