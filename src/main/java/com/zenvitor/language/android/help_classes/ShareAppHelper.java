/*
 * Starts app sharing from an activity: after guard checks it logs an analytics event, then hands
 * the activity to AppInfo.ShareHelper.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;

import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.HashMap;
import java.util.Map;

public class ShareAppHelper {

    public static void shareApp(Activity activity) {
        // Nothing happens for a null activity or when the program controller reports blocked.
        if (activity == null || ProgramAccess.getProgramController().isBlocked(true))
            return;

        try {
            // A failure here is only logged; sharing still goes ahead.
            ServerRegistry.isLoggedIn();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        trackShareAction(activity);
    }

    private static void trackShareAction(Activity activity) {

        Map<String, String> params = new HashMap<>();
        params.put("Action", "Share App");
        params.put("Source", "Other");
        Analytics.logEventWithParams("Action Tab Settings", params);

        AppInfo.ShareHelper.shareApp(activity);
    }
}
