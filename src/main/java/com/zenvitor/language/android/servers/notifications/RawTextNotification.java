/*
 * Posts a notification whose content and ticker are the text of the request's ITextNotification,
 * with no title. Tapping it opens that notification's deep link.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.push.ITextNotification;

public class RawTextNotification extends BaseNotification {
	public RawTextNotification(Context context, ServerHub server) {
		super(context, server, NotificationChannelType.RAW_TEXT);
	}

	@Override
	Notification buildNotification(NotificationRequest request) {
		DeepLinkHandler deepLinkHandler = new DeepLinkHandler(request.getUser());
		// The request must carry a text notification. If it is null the next line throws, and the
		// dispatcher logs the error instead of posting.
		ITextNotification textNote = request.getTextNotification();
		NotificationCompat.Builder builder = createBuilder()
				.setContentText(textNote.getText())
				.setTicker(textNote.getText())
				.setContentIntent(deepLinkHandler.buildUrlPendingIntent(getContext(), textNote.getDlink(), PendingIntent.FLAG_CANCEL_CURRENT));
		applySoundAndVibration(builder, request);
		return builder.build();
	}

	@Override
	protected int getNotificationId() {
		// A fixed id, so each new raw-text notification replaces the one shown before.
		return 4;
	}
}
