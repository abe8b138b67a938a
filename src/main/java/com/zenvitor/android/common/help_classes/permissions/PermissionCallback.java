/*
 * Receives the outcome of a request: the permission type, whether it is granted, and the
 * systemDialogShowed flag set by the requester.
 */
package com.zenvitor.android.common.help_classes.permissions;

public interface PermissionCallback {

    void onPermissionResult(PermissionType permissionType, boolean granted, boolean systemDialogShowed);
}
