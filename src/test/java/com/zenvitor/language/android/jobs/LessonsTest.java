package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: a lesson inside a chat, started from a pal's profile (its Lesson action): the lessons tab of the
 * conversation, Create Lesson opens the lesson chat (its room made on the server with the pal), and the lesson chat's
 * Create Lesson opens the lesson settings, or asks to invite a pal who is not on the app; a lesson room the pal made
 * is opened from the lessons tab. The profile's Play action opens the game room with the pal.
 */
public class LessonsTest extends JobTest {

    @Test
    public void lessonChatWithAPalOpensTheLessonSettings() throws Exception {
        signInCompleted();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity chat = openLessonChat(bob.userId);

        waitUntil("the lesson room on the server", () -> bob.rooms().length() == 1);
        JSONArray rooms = bob.rooms();
        assertEquals(7, rooms.getJSONObject(0).getInt("tp"));
        assertTrue(rooms.toString(), rooms.getJSONObject(0).getJSONArray("us").toString().contains("\"100001\""));

        chat.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the lesson settings", () -> AuthSteps.dialogTexts().contains("Lesson settings"));
        String shown = AuthSteps.dialogTexts();
        assertTrue(shown, shown.contains("Learn together") && shown.contains("Start"));
    }

    @Test
    public void aLessonRoomThePalMadeIsJoined() throws Exception {
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        bob.openChat("100002", 7);
        signInCompleted();
        final Activity conversation = openLessons(bob.userId);
        // The lessons tab opens the pal's lesson room at once, and makes none of its own.
        waitUntil("the lesson chat", () -> texts(conversation.getWindow().getDecorView()).contains("Do it now"));
        assertEquals(1, bob.rooms().length());
    }

    @Test
    public void playOpensAGameRoomWithThePal() throws Exception {
        signInCompleted();
        final ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, bob.userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnPlay) != null);
        profile.findViewById(R.id.btnPlay).performClick();
        assertTrue(openNext(profile) instanceof ActivityConversation);
        waitUntil("the game room on the server", () -> bob.rooms().length() == 1);
        assertEquals(4, bob.rooms().getJSONObject(0).getInt("tp"));
    }

    @Test
    public void aPalNotOnTheAppIsAskedToBeInvited() throws Exception {
        signInCompleted();
        FindPalsTest.registerUser(port, "carla@example.com", "Carla");
        Activity chat = openLessonChat("100002");
        chat.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the invitation", () -> AuthSteps.dialogTexts().contains("Invite to the app"));
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("because Carla isn't on the app yet"));
    }

    /** The pal's profile and its Lesson action: the conversation's lessons tab. */
    private Activity openLessons(String userId) throws Exception {
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnLesson) != null);
        profile.findViewById(R.id.btnLesson).performClick();
        final Activity conversation = openNext(profile);
        assertTrue(conversation instanceof ActivityConversation);
        waitUntil("the lessons tab", () -> conversation.findViewById(R.id.btnCreateLesson) != null);
        return conversation;
    }

    /** The lessons tab's Create Lesson: the lesson chat. */
    private Activity openLessonChat(String userId) throws Exception {
        final Activity conversation = openLessons(userId);
        conversation.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the lesson chat", () -> texts(conversation.getWindow().getDecorView()).contains("Do it now"));
        return conversation;
    }
}
