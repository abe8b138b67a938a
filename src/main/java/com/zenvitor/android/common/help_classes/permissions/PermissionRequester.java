/*
 * Runs the request flow for one permission on devices with runtime permissions. If the permission
 * is already granted, it reports success at once. Otherwise it shows an in-app rationale dialog,
 * whose Allow button triggers the system prompt, or a blocked dialog that offers the app settings
 * screen. Callbacks wait in a queue that is drained once per outcome, whether that outcome comes
 * from the system result or from a dismissed dialog. A stored rationale flag, updated after each
 * system result, decides which of the two dialogs appears. Only one dialog is open per requester
 * at a time, and requests made while it is up just join the queue.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ActivityUtils;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionRequester {

    @NonNull
    protected abstract PermissionType getPermission();

    /**
     * Supplies the text for each label; it is called every time a dialog or toast is built.
     */
    @NonNull
    protected abstract String getDialogText(@NonNull DialogLabel dialogLabel);

    /**
     * Stored flag that each system result sets to true when the system no longer offers a
     * rationale. When it is true, a later denied request shows the blocked dialog.
     */
    protected abstract boolean shouldShowRationale();

    protected abstract void setRationaleNeeded(boolean value);

    @NonNull
    protected abstract String getPermissionName();

    /**
     * Pending callbacks for the current request. Duplicates are kept out, and the list is cleared
     * before each notification.
     */
    @NonNull
    private final List<PermissionCallback> callbacks = new ArrayList<PermissionCallback>();
    /**
     * The dialog currently on screen, or null. While it is non-null, a new request only queues its
     * callback.
     */
    @Nullable
    private DialogHolder dialog;

    public PermissionRequester() {
    }

    boolean isGranted(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, getPermissionName()) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(@Nullable Activity activity, @Nullable PermissionCallback callback) {
        if (activity != null) {
            if (isGranted(activity)) {
                // Once the permission is granted the stored flag is cleared, so a request after a
                // later revocation starts with the rationale dialog again.
                if (shouldShowRationale()) {
                    setRationaleNeeded(false);
                }
                if (callback != null) {
                    callback.onPermissionResult(getPermission(), true, false);
                }
            } else {
                // Without the system rationale flag, a previously flagged permission is treated as blocked
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, getPermissionName()))
                    showRationaleDialog(activity, callback);
                else {
                    // Example: after a denial with "don't ask again", the system call above
                    // returns false and the stored flag is true, so the blocked dialog shows. On a
                    // first request the stored flag is still false, so the rationale dialog shows.
                    if (shouldShowRationale())
                        showBlockedDialog(activity, callback);
                    else
                        showRationaleDialog(activity, callback);
                }
            }
        } else {
            // With no activity nothing can be shown, so the request is reported as denied with
            // systemDialogShowed false.
            if (callback != null)
                callback.onPermissionResult(getPermission(), false, false);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestSystemPermission(@NonNull Activity activity, @Nullable PermissionCallback callback) {
        // The callback is queued before asking, so the result handler can notify it.
        addCallback(callback);
        // The type's request code is what lets PermissionManager route the result back to this
        // requester.
        activity.requestPermissions(new String[]{getPermissionName()}, getPermission().requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty result array means the system request was interrupted, and it is reported as
        // denied. Only the first entry is read, because a single permission is requested.
        if (grantResults != null && grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Read after the prompt. The system returns false once the user has chosen not to be
            // asked again, or has granted, and the flag then becomes true.
            setRationaleNeeded(!ActivityCompat.shouldShowRequestPermissionRationale(activity, getPermissionName()));
            if (!granted)
                showToast(getDialogText(DialogLabel.TOAST_DENIED));
            notifyCallbacks(granted, true);
        } else {
            notifyCallbacks(false, true);
        }
    }

    private void showToast(@NonNull String text) {
        // Uses the application context, so no live activity is needed to show the toast.
        Toast.makeText(AppUtils.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    private boolean openAppSettings(@NonNull Activity activity) {
        // Opens this app's details page in the system settings. The flags start it in a new task
        // that is kept out of history and out of the recents list. Returns false when no activity
        // can handle the intent.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + AppInfo.ActivityHelper.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        boolean opened = false;
        if (ActivityUtils.isIntentResolvable(activity, intent)) {
            activity.startActivity(intent);
            opened = true;
        }
        return opened;
    }

    private void addCallback(@Nullable PermissionCallback callback) {
        // Duplicates are ignored, so a null callback is added at most once; notify skips it.
        if (callbacks.contains(callback))
            return;
        callbacks.add(callback);
    }

    private void notifyCallbacks(final boolean granted, final boolean systemDialogShowed) {
        // The list is copied and cleared before any callback runs. A callback that starts a new
        // request therefore queues into a fresh list instead of being notified again by this loop.
        List<PermissionCallback> listeners = new ArrayList<PermissionCallback>(callbacks);
        callbacks.clear();
        for (PermissionCallback listener : listeners) {
            if (listener != null)
                listener.onPermissionResult(getPermission(), granted, systemDialogShowed);
        }
    }

    private void showRationaleDialog(@NonNull final Activity activity, @Nullable final PermissionCallback callback) {
        if (dialog == null) {
            dialog = DialogHelper.showAlert(activity,
                    getDialogText(DialogLabel.HEADER_RATIONALE),
                    getDialogText(DialogLabel.MESSAGE_RATIONALE),
                    getDialogText(DialogLabel.ALLOW),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialogInterface, int i) {
                            // Marks the dialog as accepted, so its dismiss listener does not
                            // report a denial; the system result notifies the callbacks instead.
                            dialog.setTag(true);
                            requestSystemPermission(activity, callback);
                        }
                    },
                    null,
                    null,
                    getDialogText(DialogLabel.DENY),
                    null);
            // A touch outside cancels the dialog, which reaches the dismiss listener with no tag
            // and so counts as a denial.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialogInterface) {
                    // No tag means Deny, back or an outside touch. The toast shows and every
                    // queued callback receives false, with systemDialogShowed passed as true.
                    if (dialog.getTag() == null) {
                        showToast(getDialogText(DialogLabel.TOAST_DENIED));
                        addCallback(callback);
                        notifyCallbacks(false, true);
                    }
                    // Cleared on every dismissal, so the next request can show a dialog.
                    dialog = null;
                }
            });
        } else {
            addCallback(callback);
        }
    }

    private void showBlockedDialog(@NonNull final Activity activity, @Nullable final PermissionCallback callback) {
        if (dialog == null) {
            dialog = DialogHelper.showAlert(activity,
                    getDialogText(DialogLabel.HEADER_BLOCKED),
                    getDialogText(DialogLabel.MESSAGE_BLOCKED),
                    getDialogText(DialogLabel.APP_SETTINGS),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialogInterface, int i) {
                            // Opening the settings does not notify anyone; the denial is still
                            // reported when the dialog is dismissed.
                            openAppSettings(activity);
                        }
                    },
                    null,
                    null,
                    getDialogText(DialogLabel.NOT_NOW),
                    null);
            // Outside touches are ignored, so a stray tap does not close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialogInterface) {
                    // Every dismissal reports a denial, including one after the settings button,
                    // because the outcome on the settings screen is not tracked here.
                    showToast(getDialogText(DialogLabel.TOAST_DENIED));
                    addCallback(callback);
                    notifyCallbacks(false, true);
                    dialog = null;
                }
            });
        } else {
            addCallback(callback);
        }
    }
}
