/*
 * Keys passed to getDialogText to fetch each button label, each dialog header and message, and the
 * denial toast text.
 */
package com.zenvitor.android.common.help_classes.permissions;

public enum DialogLabel {

    ALLOW,
    DENY,
    NOT_NOW,
    APP_SETTINGS,
    TOAST_DENIED,
    HEADER_RATIONALE,
    MESSAGE_RATIONALE,
    HEADER_BLOCKED,
    MESSAGE_BLOCKED,
}
