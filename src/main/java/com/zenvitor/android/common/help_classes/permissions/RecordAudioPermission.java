package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

/**
 * Requests RECORD_AUDIO; dialog texts and flag storage are left to subclasses.
 */
public abstract class RecordAudioPermission extends PermissionRequester {

    @NonNull
    @Override
    public PermissionType getPermission() {
        return PermissionType.RECORD_AUDIO;
    }

    @NonNull
    @Override
    public String getPermissionName() {
        return Manifest.permission.RECORD_AUDIO;
    }
}
