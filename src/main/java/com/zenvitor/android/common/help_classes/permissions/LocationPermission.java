/*
 * Binds the LOCATION permission type to Android's ACCESS_FINE_LOCATION permission. Concrete
 * subclasses still supply the dialog texts and the stored rationale flag.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

public abstract class LocationPermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.LOCATION;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }
}
