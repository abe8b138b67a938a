/*
 * Handles a broadcast carrying a time by loading matching local reminders from the data store.
 * Each reminder whose chat id resolves to a profile has its state reset to 0 and is saved. When at
 * least one resolved, a lesson notification is shown, linked to the lesson if just one reminder
 * was loaded, and endCoolDown is broadcast locally. All work after loading runs in the store's
 * callback.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.data_access_layer.data.callbacks.ListCallback;
import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;
import com.zenvitor.language.android.data_access_layer.data.repository.DataStore;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.UriLaunchParser;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.notifications.NotificationChannelType;
import com.zenvitor.language.android.servers.notifications.NotificationRequest;
import com.zenvitor.language.android.servers.push.ENotificationReason;

import java.util.List;

public class LessonReminder extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Without extras nothing is loaded; a missing time reads as 0 through Bundle.getLong.
		if (bundle != null) {
			long pastTime = bundle.getLong("time");
			final DataStore store = ProgramAccess.getProgramController().getDataAccess();
			store.loadReminders(1, pastTime, new ListCallback() {
				@Override
				public void onResult(List<TLocalReminder> list) {
					processReminders(store, context, list);
				}
			});
		}
	}

	private void processReminders(DataStore store, Context context, List<TLocalReminder> list) {
		ProfileContext pc = null;
		String chatId = null, userId = null;
		for (int i = 0; i < list.size(); i++) {
			TLocalReminder reminder = list.get(i);
			// The state is reset on every reminder, but only those with a resolved profile are
			// saved.
			reminder.state = 0;
			chatId = reminder.chatId;
			userId = reminder.userId;
			ProfileContext found = SessionManager.getProfileById(chatId);
			if(found != null){
				pc = found;
				store.saveReminder(reminder);
			}
		}
		// pc holds the last profile that resolved, and chatId and userId come from the last
		// reminder, so the notification is shown when any profile resolved.
		if(pc != null) {
			// Counts all loaded reminders, resolved or not. Two or more give a notification with
			// an empty tag; exactly one gives an open-lesson url built from that reminder's chat
			// and user ids.
			if (list.size() > 1)
				showNotification(pc, "");
			else if (list.size() > 0)
				showNotification(pc, UriLaunchParser.LaunchArgs.buildOpenLessonUrl(chatId, userId));
			broadcastEndCoolDown(context);
		}
	}

	private void broadcastEndCoolDown(Context context){
		// Local broadcast with no extras, sent only after a notification was shown.
		Intent i= new Intent("endCoolDown");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	private static void showNotification(ProfileContext pc, String openData) {
		NotificationRequest nr = new NotificationRequest(pc, NotificationChannelType.LOCAL_LESSONS, ENotificationReason.MESSAGE_NEW).setTag(openData);
		ServerRegistry.getInstance().getNotifications().showNotification(nr);
	}
}
