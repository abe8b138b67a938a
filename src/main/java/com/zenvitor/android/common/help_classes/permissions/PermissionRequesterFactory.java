/*
 * Hands out one requester per permission type, creating it on first use and reusing it afterwards,
 * so every caller of a type shares that requester's dialog and callback queue. Concrete subclasses
 * build each requester through the abstract creators. For a type that has no case in the switch,
 * getRequester throws IllegalArgumentException naming the type.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class PermissionRequesterFactory {

    private final Map<PermissionType, PermissionRequester> requesters = new HashMap<PermissionType, PermissionRequester>();

    @NonNull
    public PermissionRequester getRequester(@NonNull final PermissionType permissionType) {
        if (!requesters.containsKey(permissionType)) {
            // Created only on first use for the type; later calls return the cached instance.
            PermissionRequester requester = createRequester(permissionType);
            // Since the creators are marked NonNull, only a type missing from the switch should
            // yield null here.
            if (requester != null)
                requesters.put(permissionType, requester);
            else
                throw new IllegalArgumentException(String.format("[%s] is not implemented", permissionType.toString()));
        }
        return requesters.get(permissionType);
    }

    @Nullable
    private PermissionRequester createRequester(@NonNull final PermissionType permissionType) {
        switch (permissionType) {
            case STORAGE:
                return createStorageRequester();
            case CAMERA:
                return createCameraRequester();
            case RECORD_AUDIO:
                return createRecordAudioRequester();
            case ACCOUNTS:
                return createAccountsRequester();
            case READ_CONTACTS:
                return createContactsRequester();
            case SMS:
                return createSmsRequester();
            case PHONE:
                return createPhoneRequester();
            case LOCATION:
                return createLocationRequester();
        }
        // Reached for any type that the switch does not list.
        return null;
    }

    /**
     * Declared with the base class as its return type, unlike the other creators, which return
     * their specific subclass.
     */
    @NonNull
    protected abstract PermissionRequester createPhoneRequester();

    @NonNull
    protected abstract StoragePermission createStorageRequester();

    @NonNull
    protected abstract CameraPermission createCameraRequester();

    @NonNull
    protected abstract RecordAudioPermission createRecordAudioRequester();

    @NonNull
    protected abstract AccountsPermission createAccountsRequester();

    @NonNull
    protected abstract ContactsPermission createContactsRequester();

    @NonNull
    protected abstract SmsPermission createSmsRequester();

    @NonNull
    protected abstract LocationPermission createLocationRequester();
}
