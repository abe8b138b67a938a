package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

/**
 * Requests WRITE_EXTERNAL_STORAGE; dialog texts and flag storage are left to subclasses.
 */
public abstract class StoragePermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.STORAGE;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
}
