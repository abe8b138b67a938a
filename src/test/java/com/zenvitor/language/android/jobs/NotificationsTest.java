package com.zenvitor.language.android.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.lesson.LessonReminder;
import com.zenvitor.language.android.servers.push.FirebaseIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: push notifications, lesson reminders. */
public class NotificationsTest extends JobTest {

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void push(String userId, String text) throws Exception {
        String alert = new JSONObject().put("ptype", 4).put("user_id", userId).put("m", text).toString();
        Robolectric.setupService(FirebaseIntentService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("alert", alert)));
        idle();
    }

    @Test
    public void aPushForTheSignedInUserIsShownAndOneForAnotherUserIsNot() throws Exception {
        ProfileSession session = signIn();

        push("999999", "Not for you");
        assertEquals(0, shown().size());

        push(session.getUserId(), "Hello from the push service");
        waitUntil("the notification", () -> shown().size() == 1);
        assertEquals("Hello from the push service", shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aDueLessonReminderIsShown() throws Exception {
        ProfileSession session = signIn();
        long time = System.currentTimeMillis() - 1000;
        // The reminder as the lesson chat stores it when it sets the alarm (the own user id in its chat column).
        ProgramAccess.getProgramController().getDataAccess().saveReminders(Collections.singletonList(
                new TLocalReminder(session.getUserId(), 1, "100777", time, 3, "en")));

        // The alarm goes off.
        app.sendBroadcast(new Intent(app, LessonReminder.class).setAction("ChatActivity").putExtra("time", time));
        waitUntil("the reminder notification", () -> shown().size() == 1);
    }
}
