/*
 * Checks runtime permissions through ContextCompat.checkSelfPermission and reports which entries
 * of a fixed array are not granted. getMissingRequiredPermissions filters only the phone-state
 * array, so hasAllPermissions is true once READ_PHONE_STATE is granted, whatever the state of SMS
 * or storage permissions. canDrawOverlays uses the Settings API on Android M and later and a
 * SYSTEM_ALERT_WINDOW check below it.
 */
package com.prirovel.mobile.verification;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission utilities.
 */
public class PermissionUtils {

    private static final String[] smsPermissions = new String[]{
            Manifest.permission.RECEIVE_SMS
    };

    private static final String[] phoneStatePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String[] phoneAndSmsPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS
    };

    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Makes an array containing only missing permissions.
     */
    private static String[] getMissingPermissions(Context context, String[] permissions) {
        // Keeps the input order, so an empty input or a fully granted input yields an empty array,
        // never null.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * Gets missing permissions.
     *
     * @param context the context
     * @return permissions
     */
    public static String[] getMissingRequiredPermissions(Context context) {
        return getMissingPermissions(context, phoneStatePermissions);
    }

    /**
     * Checks whether all required permissions are granted.
     *
     * @param context the context
     * @return a boolean
     */
    public static boolean hasAllPermissions(Context context) {
        // Zero missing entries means granted; with one phone-state entry the array length is 0 or
        // 1.
        return getMissingRequiredPermissions(context).length == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    static boolean canDrawOverlays(Context context) {
        // The @TargetApi annotation only quiets lint; this SDK_INT test is what keeps the M-only
        // call from running on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.canDrawOverlays(context)
                : hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean hasPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as missing.
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
