/*
 * Binds the CAMERA permission type to Android's CAMERA permission. Concrete subclasses still
 * supply the dialog texts and the stored rationale flag.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

public abstract class CameraPermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.CAMERA;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.CAMERA;
    }
}
