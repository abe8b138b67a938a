package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: a lesson inside a chat, started from a pal's profile (its Lesson action): the lessons tab of the
 * conversation, Create Lesson opens the lesson chat (its room made on the server with the pal), and the lesson chat's
 * Create Lesson opens the lesson settings, or asks to invite a pal who is not on the app; a lesson room the pal made
 * is opened from the lessons tab; a lesson started from the settings (topic, level, Start) reaches the pal's room. The profile's Play action opens the game room with the pal.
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
    public void aLessonStartedReachesThePal() throws Exception {
        signInCompleted();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity chat = openLessonChat(bob.userId);
        waitUntil("the lesson room on the server", () -> bob.rooms().length() == 1);
        String room = bob.rooms().getJSONObject(0).getString("icid");

        chat.findViewById(R.id.btnCreateLesson).performClick();
        // The topic (the stand-in's lesson phrasebook) and its first category as level 1, then Start.
        waitUntil("the topic and its level", () -> AuthSteps.dialogTexts().contains("Travel\n") && AuthSteps.dialogTexts().contains("\n1\n"));
        clickDialogButton("Start");
        waitUntil("the invite in the pal's room", () -> bob.messages(room).length() == 1);
        JSONObject invite = new JSONObject(bob.messages(room).getJSONObject(0).getString("data"));
        assertEquals("en", invite.getJSONObject("lesson_info").getString("lng"));
        assertFalse(AuthSteps.dialogTexts().contains("Lesson settings"));

        // The lesson waits for the pal: no second Create lesson.
        waitUntil("the waiting lesson", () -> chat.findViewById(R.id.btnCreateLesson).getVisibility() != View.VISIBLE);
    }

    /** Clicks the button of the shown dialog that reads the text. */
    private static void clickDialogButton(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && click(d.getWindow().getDecorView(), text))
                return;
        throw new AssertionError("no " + text + " in " + AuthSteps.dialogTexts());
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (click(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void aLessonRoomThePalMadeIsJoined() throws Exception {
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        bob.openChat("100002", 7);
        signInCompleted();
        final Activity conversation = openLessons(bob.userId);
        // The lessons tab opens the pal's lesson room at once, and makes none of its own.
        waitUntil("the lesson chat", () -> conversation.findViewById(R.id.btnDoNow) != null);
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
        waitUntil("the lesson chat", () -> conversation.findViewById(R.id.btnDoNow) != null);
        return conversation;
    }
}
