package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

/**
 * Requests CALL_PHONE; dialog texts and flag storage are left to subclasses.
 */
public abstract class PhonePermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.PHONE;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.CALL_PHONE;
    }
}
