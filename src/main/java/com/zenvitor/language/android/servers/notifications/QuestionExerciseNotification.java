/*
 * Builds the notification for the QUESTIONS_EXERCISES channel from the request's moment, which
 * must not be null. The text comes from NotificationMessageBuilder and is shown in full through a
 * big-text style. The moment's photo becomes the large icon when one loads. Tapping the
 * notification opens a back stack: the main screen on the right tab, then the question or exercise
 * list, then post details when the moment is a post.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.push.EQArgs;
import com.zenvitor.language.android.servers.push.NotificationMessageBuilder;
import com.zenvitor.language.android.ui.activities.ActivityEQNotice;
import com.zenvitor.language.android.ui.activities.ActivityPostDetails;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.MomentFields;

public class QuestionExerciseNotification extends BaseNotification {
	QuestionExerciseNotification(Context context, ServerHub server) {
		super(context, server, NotificationChannelType.QUESTIONS_EXERCISES);
	}

	@Override
	Notification buildNotification(NotificationRequest request) {
		MomentFields moment = request.getMoment();
		EQArgs eq = new EQArgs(moment);
		CharSequence text = NotificationMessageBuilder.getEQText(request.getUser(), eq);
		PendingIntent intent = buildPendingIntent(moment);
		NotificationCompat.Builder builder = createBuilder()
				.setContentIntent(intent)
				.setContentTitle(getString(R.string.hello_pal))
				.setContentText(text);
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
		bigStyle.bigText(text);
		bigStyle.setBigContentTitle(getString(R.string.hello_pal));
		builder.setStyle(bigStyle);
		// This may download the photo on the calling thread. A null result leaves the default
		// icon.
		Bitmap avatar = loadAvatar(request.getUser(), moment.getPhotoUrl());
		if (avatar != null) {
			builder.setLargeIcon(avatar);
		}
		applySoundAndVibration(builder, request);
		return builder.build();

	}

	private PendingIntent buildPendingIntent(MomentFields moment) {
		Context context = getContext();

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		Intent backIntent;
		stackBuilder.addParentStack(MainActivity.class);
		// A teacher role opens the teacher tab and the Exercise list; every other role opens the
		// student tab and the Question list.
		UserRole role = UserRole.fromValue(moment.getRole());

		//open main screen with proper tab
		backIntent = new Intent(context, MainActivity.class);
		FragmentArgs.putIntentFragment(backIntent, role == UserRole.TEACHER ? "tabMainTeacher" : "tabMainStudent");
		stackBuilder.addNextIntent(backIntent);

		//opening eq list
		ContentType type = role == UserRole.TEACHER ? ContentType.Exercise : ContentType.Question;
		stackBuilder.addNextIntent(ActivityEQNotice.createIntent(getContext(), UserRole.BOTH, type, role));

		//if post
		if (moment.getPostType() != 0) {
			stackBuilder.addNextIntent(ActivityPostDetails.createIntent(getContext(), moment.getPostId(), role, ContentType.fromValue(moment.getContentType())));
		}

		// Request code 0 with FLAG_CANCEL_CURRENT, so each new notification cancels the pending
		// intent of the previous one.
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	protected int getNotificationId() {
		return 101;
	}
}
