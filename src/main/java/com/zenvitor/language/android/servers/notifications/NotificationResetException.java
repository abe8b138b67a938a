/*
 * Checked exception carrying notification ids; BaseChatNotification throws it with its own id.
 */
package com.zenvitor.language.android.servers.notifications;

public class NotificationResetException extends Exception {

	int[] ids;

	public NotificationResetException(int... ids) {
		this.ids = ids;
	}

	public int[] getIds() {
		return ids;
	}

}
