/*
 * Binds the ACCOUNTS permission type to Android's GET_ACCOUNTS permission. Concrete subclasses
 * still supply the dialog texts and the stored rationale flag.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

public abstract class AccountsPermission extends PermissionRequester {

    @Override
    @NonNull
    public PermissionType getPermission() {
        return PermissionType.ACCOUNTS;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.GET_ACCOUNTS;
    }
}
