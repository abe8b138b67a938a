package com.zenvitor.android.common.help_classes.permissions;

/**
 * The runtime permissions the app asks for. Each carries its own request code, so a result routed
 * back by code finds its requester again.
 */
public enum PermissionType {
    STORAGE(101),
    CAMERA(102),
    RECORD_AUDIO(103),
    ACCOUNTS(104),
    READ_CONTACTS(105),
    SMS(106),
    PHONE(107),
    LOCATION(108);

    public final int requestCode;

    PermissionType(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * An unknown code throws IllegalArgumentException.
     */
    public static PermissionType fromRequestCode(int requestCode) {
        for (PermissionType type : values()) {
            if (type.requestCode == requestCode)
                return type;
        }
        throw new IllegalArgumentException("Unknown permission request code " + requestCode);
    }
}
