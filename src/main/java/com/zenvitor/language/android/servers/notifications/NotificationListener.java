/*
 * Contract through which callers post or clear notifications; NotificationDispatcher implements
 * it.
 */
package com.zenvitor.language.android.servers.notifications;

public interface NotificationListener {
	void cancelAll();

	void showNotification(NotificationRequest request);
}
