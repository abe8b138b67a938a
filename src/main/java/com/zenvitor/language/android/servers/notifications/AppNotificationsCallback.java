/*
 * Handles the delete intent that BaseChatNotification attaches to chat notifications. For action
 * DeleteChatNotification it reads the Id, Tag and User extras, looks up that profile and cancels
 * the notification through the profile's notification manager. Id and Tag default to -1 when
 * missing, so the positive checks skip incomplete intents. Every failure is logged and never
 * rethrown.
 */
package com.zenvitor.language.android.servers.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;

public class AppNotificationsCallback extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			if ("DeleteChatNotification".equals(intent.getAction())) {
				int id = intent.getIntExtra("Id", -1);
				int tag = intent.getIntExtra("Tag", -1);
				String user = intent.getStringExtra("User");
				if (user != null && id > 0 && tag > 0) {
					try {
						ProfileContext acc = SessionManager.getProfileById(user);
						if (acc != null)
							acc.getServices().getNotificationManager().cancel(tag, id);
					} catch (Exception ex) {
						AppLogger.logThrowable(ex);
					}
				}
			}
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
	}
}
