package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

/**
 * Requests RECEIVE_SMS; dialog texts and flag storage are left to subclasses.
 */
public abstract class SmsPermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.SMS;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.RECEIVE_SMS;
    }
}
