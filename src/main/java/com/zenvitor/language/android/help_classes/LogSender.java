/*
 * Lets the user email diagnostic logs. sendLog clears the crash flag in AppConfig and asks for a
 * reason in an input dialog, and pressing Send passes that reason to sendEmail. sendEmail attaches
 * whichever of the error log and logcat files exist through FileProvider URIs, fills the body with
 * the reason, user id, server region and device details, and opens a chooser. If neither file
 * exists, nothing is sent and no message is shown.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class LogSender {

    public static void sendLog(Activity activity) {
        sendLog(activity, null);
    }

    public static void sendLog(final Activity activity, final ProfileInfo profile) {
        if (activity == null)
            return;

        final AppConfig appconfig = AppConfig.getInstance();
        // The flag is cleared as soon as the dialog opens, whether the user then sends or cancels.
        appconfig.setWasCrash(false);
        DialogHelper.showInputDialog(activity, ProgramAccess.getString(R.string.reason_for_sending_log), null, null, ProgramAccess.getString(R.string.send), new DialogHelper.InputCallback() {
            @Override
            public void onInput(String text) {
                sendEmail(text, profile, activity);
            }
        }, ProgramAccess.getString(R.string.cancel), null);
    }

    private static void sendEmail(String reason, ProfileInfo profile, Activity activity) {
        if (activity == null)
            return;

        File fError = new File(StoragePaths.getErrorLogPath());
        final String logcatPath = StoragePaths.getLogcatPath();
        File fLogcat = new File(logcatPath);
        boolean hasErrorLogFile = fError.exists();
        boolean hasLogcatFile = fLogcat.exists();
        if (!hasErrorLogFile && !hasLogcatFile)
            return;

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"logs@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Language Pal Users Log (Android)");
            ArrayList<Uri> uris = new ArrayList<>();
            if (hasErrorLogFile)
                uris.add(FileProvider.getUriForFile(ProgramAccess.getContext(), AppInfo.Version.getPackageName() + ".fileprovider", fError));
            if (hasLogcatFile)
                uris.add(FileProvider.getUriForFile(ProgramAccess.getContext(), AppInfo.Version.getPackageName() + ".fileprovider", fLogcat));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(reason))
                sb.append(String.format("Reason: %s\n\n", reason));
            // sendLog(activity) passes no profile, so its emails carry no user id line.
            if (profile != null)
                sb.append(String.format("User ID: %s\n", profile.getUserId()));
            try {
                // CHINA maps to "China", OUTSIDE_CHINA to "Europe" and any other region to "Asia";
                // the inner try means a failure here only drops the endpoint line.
                sb.append(String.format("Endpoint: %s\n\n", ServerRegions.getServerRegion() == ServerRegions.ServerRegion.CHINA ? "China" : (ServerRegions.getServerRegion() == ServerRegions.ServerRegion.OUTSIDE_CHINA ? "Europe" : "Asia")));
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
            // The version and device lines come from helpers that AppInfo's nested Version and
            // ShareHelper classes inherit from the common AppInfo.
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb
                    .append(String.format("Version: %s\n", AppInfo.Version.getVersionName()))
                    .append(String.format("OS Version: %s\n", AppInfo.ShareHelper.getOsVersion()))
                    .append(String.format("Device Name: %s\n", AppInfo.ShareHelper.getDeviceName()))
                    .append(String.format("Inches: %s\n", AppInfo.ShareHelper.getScreenInches()))
                    .append(String.format("Resolution: %s x %s\n", AppInfo.ShareHelper.getScreenWidth(), AppInfo.ShareHelper.getScreenHeight()))
                    .append(String.format("Cores count: %s", AppInfo.ShareHelper.getCoresCount()))
                    .toString());

            // The chooser lets the user pick the mail app; any failure while building or starting
            // the intent is logged and nothing is shown.
            activity.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
        } catch (Throwable t) {
            AppLogger.logThrowable(t);
        }
    }
}
