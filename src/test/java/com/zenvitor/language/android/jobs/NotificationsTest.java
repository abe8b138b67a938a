package com.zenvitor.language.android.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;
import com.zenvitor.language.android.entities.profile.ConnectionStatus;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.lesson.LessonReminder;
import com.zenvitor.language.android.servers.push.FirebaseIntentService;

import android.view.View;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: push notifications, the background session service (open and poll), lesson reminders, connectivity. */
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

    @Test
    public void aDueLessonReminderOpensItsLessonWhileALaterOneWaits() throws Exception {
        ProfileSession session = signIn();
        long time = System.currentTimeMillis() - 1000;
        // Lessons with two pals: one due now, one an hour later.
        ProgramAccess.getProgramController().getDataAccess().saveReminders(Arrays.asList(
                new TLocalReminder(session.getUserId(), 1, "100787", time, 3, "en"),
                new TLocalReminder(session.getUserId(), 1, "100788", time + 3600000, 3, "en")));

        // The alarm for the due one goes off: its notification opens that lesson, not the chat list.
        app.sendBroadcast(new Intent(app, LessonReminder.class).setAction("ChatActivity").putExtra("time", time));
        waitUntil("the reminder notification", () -> shown().size() == 1);
        Intent[] opens = shadowOf(shown().get(0).contentIntent).getSavedIntents();
        assertEquals(ActivityConversation.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void theSessionServicesPollBringsAProfileChangedOnAnotherDevice() throws Exception {
        // An account whose registration was finished (registration state 2, as the complete-profile step commits it),
        // signed in on this device through the login screen.
        String authorization = AuthSteps.post(port, "/account/social/v4/registeruser", new JSONObject().put("method", 1)
                .put("email", "ann26@example.com").put("firstName", "Ann")
                .put("passwordHash", MessageUtils.sha1Salted("ann26@example.com", "secret26"))).getString("authorization");
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", authorization)
                .put("privateBase", new JSONObject().put("regState", 2)));
        signInOnLoginScreen("ann26@example.com", "secret26");
        openMain();

        // The session service opened the session on the stand-in (state 1: connected).
        waitUntil("the open session", () -> ConnectionStatus.getInstance().getState() == 1);
        // The name changed on another device: the server queues an account-changed command for this user.
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", authorization)
                .put("publicBase", new JSONObject().put("firstName", "Annika")));

        // No push: only the session's next poll of the stand-in brings the command, and the profile is reloaded.
        for (int tries = 0; tries < 400 && !"Annika".equals(SessionManager.currentProfile().getCurrentProfile().getFirstName()); tries++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("Annika", SessionManager.currentProfile().getCurrentProfile().getFirstName());
    }

    @Test
    public void aPalsMessageWhileTheAppIsInTheBackgroundIsNotified() throws Exception {
        ProfileSession me = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        String chat = bob.openChat(me.getUserId(), 0);
        bob.send(chat, "Hello from Bob");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainScreenTest.settle();
        MainScreenTest.openTab(main.get(), R.id.btnTabChat);
        conversationRows(main.get());   // the pal's chat listed (under the New chats row)

        // The user leaves the app; the pal writes again and the chat poll brings it: a notification names him and
        // tells it.
        main.pause().stop();
        bob.send(chat, "Are you there?");
        waitUntil("the message's notification", () -> {
            for (Notification n : shown())
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Bob   Are you there?"))
                    return true;
            return false;
        });
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void theMainScreensBannerShowsWhileTheServerIsGoneAndClearsWhenItIsBack() throws Exception {
        signIn();
        MainActivity main = openMain();
        MainScreenTest.settle();
        final View banner = main.findViewById(R.id.pnlStates);
        // No banner once the first chat poll has answered.
        waitUntil("no banner", () -> {
            MainScreenTest.settle();
            return !banner.isShown();
        });

        // The server goes away and the network with it: the next chat poll fails and the banner counts down.
        StandInServer.halt();
        network(false);
        waitUntil("the banner", () -> {
            MainScreenTest.settle();
            return banner.isShown() && texts(banner).contains("Reconnecting in");
        });

        // Both are back: the connection is tried again at once and the banner goes when the chat poll answers.
        StandInServer.start(port);
        network(true);
        waitUntil("the banner gone", () -> {
            MainScreenTest.settle();
            return !banner.isShown();
        });
    }
}
