/*
 * Reasons a notification is shown, where NONE counts as empty.
 */
package com.zenvitor.language.android.servers.push;

public enum ENotificationReason {
	NONE,
	MESSAGE_NEW,
	MESSAGE_NEW_SILENT,
	MESSAGE_DELETED,
	APP_LANGUAGE_CHANGED;	

	public boolean isEmpty() {
		return this == NONE;
	}
}
