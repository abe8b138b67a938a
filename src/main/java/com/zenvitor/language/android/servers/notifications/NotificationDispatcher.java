/*
 * Central entry point for showing notifications. It ignores null requests and requests that arrive
 * during the user's quiet hours. Otherwise it takes the first registered handler whose channel
 * matches, builds the notification and posts it under that handler's id. A reset exception turns
 * the call into cancelling the listed ids, an unknown channel is ignored, and any other error is
 * logged.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.ServerHub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationDispatcher implements NotificationListener {
	private Context context;
	private ServerHub server;
	/**
	 * Order matters, because findHandler returns the first handler that matches.
	 */
	private List<BaseNotification> handlers = new ArrayList<>();

	public NotificationDispatcher(Context context, ServerHub server) {
		this.context = context;
		this.server = server;
		//resolver
		handlers.add(new FreeChatNotification(context, server));
		handlers.add(new GameChatNotification(context, server));
		handlers.add(new LessonChatNotification(context, server));
		handlers.add(new QuestionExerciseNotification(context, server));
		handlers.add(new LocalLessonNotification(context, server));
		handlers.add(new RawTextNotification(context, server));
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void cancelAll() {
		try {
			NotificationManager notificationManager = getNotificationManager();
			if (notificationManager != null)
				notificationManager.cancelAll();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private void cancelNotifications(int... ids){
		try {
			NotificationManager notificationManager = getNotificationManager();
			// A null manager or a null id array does nothing.
			if (notificationManager == null || ids == null)
				return;
			for (int id : ids) {
				notificationManager.cancel(id);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private BaseNotification findHandler(NotificationRequest request) throws NotificationChannelNotFoundException {
		for (BaseNotification notification : handlers) {
			if (notification.isForChannel(request))
				return notification;
		}
		throw new NotificationChannelNotFoundException();
	}

	@Override
	public void showNotification(NotificationRequest request) {
		if (request == null || isQuietHours(request))
			return;
		try {
			BaseNotification notification = findHandler(request);
			Notification notificationObj = notification.buildNotification(request);
			NotificationManager notificationManager = getNotificationManager();
			if (notificationManager != null) {
				// Posting under the handler's fixed id replaces that handler's previous
				// notification.
				notificationManager.notify(notification.getNotificationId(), notificationObj);
			}
		} catch (NotificationResetException e) {
			// Nothing is posted; the ids supplied by the handler are cleared instead.
			cancelNotifications(e.getIds());
		} catch (NotificationChannelNotFoundException e) {
			// не заметил
		} catch (Exception e) {
			AppLogger.logErrorOf(e);
		}
	}

	/**
	 * Times are minutes since midnight. With start 1320 and end 420 the range wraps past midnight,
	 * so 1410 (23:30) is quiet and 720 (12:00) is not. When start equals end the range is empty.
	 * The same-day range includes its start, while the wrapping range includes its end.
	 */
	private boolean isQuietHours(NotificationRequest request){
		ProfileInfo profile = request.getUser().getProfileInfo();
		if(profile == null)
			return false;
		if(profile.getNotDisturbMode() == 0)
			return false;
		int nStart = profile.getNotDisturbDateFrom();
		int nEnd = profile.getNotDisturbDateTo();
		Calendar cal = Calendar.getInstance();
		int nCurrentTimeInMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		if(nStart <= nEnd){
			if(nCurrentTimeInMinutes >= nStart && nCurrentTimeInMinutes < nEnd)
				return true;
		}else{
			if(nCurrentTimeInMinutes <= nEnd || nCurrentTimeInMinutes > nStart)
				return true;
		}
		return false;			
	}

}
