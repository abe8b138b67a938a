/*
 * Serves as the entry point for permission checks and requests. Each call fetches the requester
 * for a type from the factory, which keeps one instance per type, and delegates to it. Below API
 * 23 a request reports granted at once without prompting, because those releases grant permissions
 * at install time. The activity must forward its onRequestPermissionsResult here, so that the
 * result reaches the requester that asked.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvitor.android.common.logging.AppLog;

// Help class for general work with permissions
public class PermissionManager {

    @NonNull
    private final Context context;
    /**
     * Fixed at construction: true on API 23 (M) and later, where permissions are requested at run
     * time.
     */
    private final boolean supportsRuntimePermissions;
    private final PermissionRequesterFactory requesterFactory;
    /**
     * Set while a failed result is being handed to the activity. If the activity routes that
     * result back here and it fails again, the hand-off does not repeat.
     */
    private boolean handingResultToActivity;

    public PermissionManager(@NonNull Context context, @NonNull PermissionRequesterFactory requesterFactory) {
        this.context = context;
        this.supportsRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        this.requesterFactory = requesterFactory;
    }

    @NonNull
    private PermissionRequester getRequester(@NonNull final PermissionType permissionType) {
        return requesterFactory.getRequester(permissionType);
    }

    public boolean isGranted(@NonNull PermissionType permissionType) {
        return getRequester(permissionType).isGranted(context);
    }

    public void request(@Nullable Activity activity, @NonNull final PermissionType permissionType, @Nullable PermissionCallback callback) {
        if (supportsRuntimePermissions) {
            PermissionRequester requester = getRequester(permissionType);
            requester.request(activity, callback);
        } else {
            // On pre-M devices the request is reported as granted with systemDialogShowed false.
            // With a null callback the call does nothing.
            if (callback != null)
                callback.onPermissionResult(permissionType, true, false);
        }
    }

    public void requestPermission(@Nullable Activity activity, @NonNull final PermissionType permissionType, @Nullable PermissionCallback callback) {
        request(activity, permissionType, callback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(@NonNull Activity activity, final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        try {
            // The request code maps back to a permission type, so the requester that issued the
            // system request receives the result.
            getRequester(PermissionType.fromRequestCode(requestCode)).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            // If lookup or handling fails for any reason, the error is logged and the raw result
            // is passed to the activity's own handler instead.
            AppLog.logError(e);
            if (!handingResultToActivity) {
                handingResultToActivity = true;
                try {
                    activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } finally {
                    handingResultToActivity = false;
                }
            }
        }
    }
}
