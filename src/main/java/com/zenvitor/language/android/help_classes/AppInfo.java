/*
 * Extends the common AppInfo with sharing helpers: ShareHelper shares the app through a chooser
 * with a formatted invite message, or opens a URL in a BrowserIntent inside the app, and Version
 * checks whether the current activity can share. Calls made without an activity use the current
 * activity from ProgramAccess's activity monitor, or fall back to the program context.
 * share(Activity, String) logs any failure and returns false instead of throwing.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.intents.BrowserIntent;

public class AppInfo extends com.zenvitor.android.common.help_classes.AppInfo {

    public static class ShareHelper extends com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo {

        /**
         * The profile is only checked for null; the share itself goes through shareApp, whose
         * message is the same for every profile.
         */
        public static boolean share(Activity activity, ProfileSession profile) {
            if (activity == null || profile == null)
                return false;

            return shareApp(activity);
        }

        public static boolean shareApp(Activity activity) {
            if (activity == null) return false;

            String message = String.format(ProgramAccess.getString(R.string.share_app_text_with_link_mask), "http://www.site.example/get/#language");
            return shareWithChooser(activity, ProgramAccess.getString(R.string.share_with_friends), ProgramAccess.getString(R.string.share_subject), message);
        }

        public static boolean shareText(String text) {
            return share(ProgramAccess.getActivityMonitor().getCurrentActivity(), text);
        }

        public static boolean share(Activity activity, Uri uri) {
            return share(activity, uri.toString());
        }

        public static boolean share(Activity activity, String url) {
            try {
                // With no activity the program context starts the intent, and the transition
                // override below is skipped because it exists only on Activity; any exception,
                // including one from startActivity, is logged and yields false.
                Context context = activity == null ? ProgramAccess.getContext() : activity;
                BrowserIntent intent = new BrowserIntent(context);
                intent.setUrl(url);
                intent.setOpenExternal(false);
                intent.setShowBackButton(true);
                context.startActivity(intent.getIntent());
                if (activity != null)
                    activity.overridePendingTransition(-1,-1);

                return true;
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                return false;
            }
        }
    }

    public static class Version extends com.zenvitor.android.common.help_classes.AppInfo.ActivityHelper {

        public static boolean canShare() {
            return canShareFrom(ProgramAccess.getActivityMonitor().getCurrentActivity());
        }
    }

}
