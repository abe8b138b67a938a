/*
 * Binds the READ_CONTACTS permission type to Android's READ_CONTACTS permission. Concrete
 * subclasses still supply the dialog texts and the stored rationale flag.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

public abstract class ContactsPermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.READ_CONTACTS;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.READ_CONTACTS;
    }
}
