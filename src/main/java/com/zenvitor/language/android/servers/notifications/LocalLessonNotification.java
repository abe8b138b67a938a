/*
 * Builds a fixed "next lesson is available" notification for the LOCAL_LESSONS channel. Tapping it
 * opens the deep link held in the request tag.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.ServerHub;

public class LocalLessonNotification extends BaseNotification {
	LocalLessonNotification(Context context, ServerHub server) {
		super(context, server, NotificationChannelType.LOCAL_LESSONS);
	}

	@Override
	Notification buildNotification(NotificationRequest request) {
		DeepLinkHandler deepLinkHandler = new DeepLinkHandler(request.getUser());
		NotificationCompat.Builder builder = createBuilder();
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the tap follows the latest
		// tag.
		builder.setContentTitle(getString(R.string.hello_pal))
				.setContentText(getString(R.string.next_lesson_is_available))
				.setContentIntent(deepLinkHandler.buildUrlPendingIntent(getContext(), request.getTag(), PendingIntent.FLAG_CANCEL_CURRENT));
		applySoundAndVibration(builder, request);
		return builder.build();
	}

	@Override
	protected int getNotificationId() {
		// A fixed id, so a newer reminder replaces the previous one.
		return 100;
	}
}
