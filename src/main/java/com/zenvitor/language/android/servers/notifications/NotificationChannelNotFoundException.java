/*
 * Checked exception without fields; only its type tells callers anything.
 */
package com.zenvitor.language.android.servers.notifications;

public class NotificationChannelNotFoundException extends Exception {
}
