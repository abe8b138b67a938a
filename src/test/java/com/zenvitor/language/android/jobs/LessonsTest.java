package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: a lesson inside a chat, started from a pal's profile (its Lesson action): the lessons tab of the
 * conversation, Create Lesson opens the lesson chat (its room made on the server with the pal), and the lesson chat's
 * Create Lesson opens the lesson settings, or asks to invite a pal who is not on the app; a lesson room the pal made
 * is opened from the lessons tab; a lesson started from the settings (topic, level, Start) shows its invite cell and
 * reaches the pal's room; the pal's answer (a second user over the stand-in, sending what MessageFactory.createReplyMessage
 * builds) starts it (its first day: session, phrases, statistics with the invite's schedule) or ends it as declined; the
 * pal's invite, sent while the lesson chat is open, shows in it and is accepted from its cell. The game room: GameTest.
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
    public void aLessonThePalAcceptsStarts() throws Exception {
        signInCompleted();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity chat = openLessonChat(bob.userId);
        JSONObject invite = startLesson(chat, bob);
        assertEquals("en", invite.getString("lng"));
        assertEquals(3, invite.getInt("schedule"));
        assertEquals("[\"Hello\",\"Thank you\"]", invite.getJSONObject("ph_names").getJSONArray("en").toString());

        // The pal accepts (answer 0).
        bob.send(room, 256, 1024, inviteNumber, reply(0));
        waitUntil("the started lesson", () -> fromTop(chat).contains("Lesson started\nLevel: 1\nLanguage: English\n"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btnStatistics).getVisibility());

        // The stand-in starts the lesson's first day: its session in the header, its phrases behind Do it now.
        waitUntil("the lesson's session", () -> ((TextView) chat.findViewById(R.id.txtHeader)).getText().toString().contains("Day 1, session 1"));
        chat.findViewById(R.id.btnDoNow).performClick();
        waitUntil("the lesson's phrases", () -> AuthSteps.dialogTexts().contains("Phrase 1\nHello\n"));
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("Thank you"));

        // Each phrase recorded as the lesson screen asks: its record button held, the take sent from its preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DataSource cue = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_record_pic);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(cue.equals(source) ? 300 : 1500, 0));
        Dialog phrases = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.lbs_header) != null)
                phrases = d;
        for (int i = 1; i <= 2; i++) {
            final int sent = i;
            assertTrue(texts(phrases.getWindow().getDecorView()), texts(phrases.getWindow().getDecorView()).contains("Phrase " + i));
            hold(phrases.findViewById(R.id.btnRecordPhrase), 1500);
            final View hud = phrases.findViewById(R.id.viewHud);
            waitUntil("the take's preview", () -> hud.findViewById(R.id.btnOk) != null && hud.findViewById(R.id.btnOk).isShown());
            hud.findViewById(R.id.btnOk).performClick();
            waitUntil("the take at the pal", () -> ConversationMediaTest.count(port, bob.messages(room), "audios") == sent);
        }
        assertTrue(ConversationMediaTest.find(bob.messages(room), "data", "\"duration\":1500") != null);
        phrases.findViewById(R.id.lbs_header).performClick();
        waitUntil("the phrases closed", () -> !AuthSteps.dialogTexts().contains("Phrase 1"));

        // The lesson's statistics: its mode, schedule and language.
        chat.findViewById(R.id.btnStatistics).performClick();
        waitUntil("the statistics", () -> AuthSteps.dialogTexts().contains("Learn together\n2 x 3\n"));
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("English"));
        // The day's row: the pal's steps (none yet) and the user's, both phrases recorded.
        View row = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.lDataProgress) != null)
                row = ((ViewGroup) d.findViewById(R.id.lDataProgress)).getChildAt(0);
        assertEquals("1 - 1\n", texts(row));
        assertEquals(0, marked(row.findViewById(R.id.dotViewFirst)));
        assertEquals(2, marked(row.findViewById(R.id.dotViewSecond)));
    }

    /** The steps a statistics dot view shows done: its dots drawn in the active colour and the ringed last one. */
    static int marked(View dots) {
        final int active = ContextCompat.getColor(dots.getContext(), R.color.green);
        final int[] count = {0};
        dots.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (paint.getStyle() == Paint.Style.STROKE || paint.getColor() == active)
                    count[0]++;
            }
        });
        return count[0];
    }

    @Test
    public void aLessonThePalDeclinesEnds() throws Exception {
        signInCompleted();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity chat = openLessonChat(bob.userId);
        startLesson(chat, bob);

        // The pal rejects (answer 1): the lesson ends and a new one can be made.
        bob.send(room, 256, 1024, inviteNumber, reply(1));
        waitUntil("the declined lesson", () -> texts(chat.findViewById(R.id.lvChat)).contains("Your pal canceled the lesson"));
        waitUntil("Create lesson again", () -> chat.findViewById(R.id.btnCreateLesson).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLessonInviteFromThePalIsAccepted() throws Exception {
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        String room = bob.openChat("100002", 7);
        signInCompleted();
        final Activity chat = openLessons(bob.userId);
        waitUntil("the lesson chat", () -> chat.findViewById(R.id.btnDoNow) != null);
        // With the lesson chat open, the pal's invite, as MessageFactory.createMediaMessage builds it (type 4194304, type2 1).
        bob.send(room, 4194304, 1, 1, new JSONObject().put("schedule", 1).put("lmode", 1).put("lng", "en").put("lvlname", "1")
                .put("lvlid", 1).put("phrases", new JSONArray().put(1).put(2))
                .put("ph_names", new JSONObject().put("en", new JSONArray().put("Hello").put("Thank you")))
                .put("urole", 1).put("pbid", 1).put("pbname", "Travel")
                .put("users_lng", new JSONObject().put(bob.userId, "en").put("100002", "en")).put("devmd", 0)
                .put("lesson_info", new JSONObject().put("lsid", 1)));
        waitUntil("the invite", () -> texts(chat.findViewById(R.id.lvChat)).contains("You received a lesson invite"));

        // Its info button: the invite's details, Accept.
        chat.findViewById(R.id.lvChat).findViewById(R.id.btnInfo).performClick();
        waitUntil("the invite's details", () -> AuthSteps.dialogTexts().contains("Learn together"));
        clickDialogButton("Accept");
        waitUntil("the answer in the pal's room", () -> bob.messages(room).length() > 1);
        JSONObject answer = bob.messages(room).getJSONObject(1);
        assertEquals(256, answer.getInt("tp"));
        assertEquals(1024, answer.getInt("tp2"));
        assertEquals(1, answer.getInt("tp3"));
        assertEquals(0, new JSONObject(answer.getString("data")).getInt("urole"));
        waitUntil("the started lesson", () -> fromTop(chat).contains("Lesson started"));
    }

    /** The lesson chat's texts from its top, where the invite is (the lesson's first day shows below it). */
    private static String fromTop(Activity chat) {
        ((RecyclerView) chat.findViewById(R.id.lvChat)).scrollToPosition(0);
        idle();
        return texts(chat.findViewById(R.id.lvChat));
    }

    private String room;
    private int inviteNumber;

    /**
     * The lesson chat's Create lesson, the topic (the stand-in's lesson phrasebook) and its first category as level 1,
     * the 2 x 3 schedule, Start: the invite cell shows, the invite reaches the pal's room; its data.
     */
    private JSONObject startLesson(Activity chat, ChatPeer bob) throws Exception {
        waitUntil("the lesson room on the server", () -> bob.rooms().length() == 1);
        room = bob.rooms().getJSONObject(0).getString("icid");
        chat.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the topic and its level", () -> AuthSteps.dialogTexts().contains("Travel\n") && AuthSteps.dialogTexts().contains("\n1\n"));
        clickDialogButton("2 x 3");
        clickDialogButton("Start");
        waitUntil("the invite in the pal's room", () -> bob.messages(room).length() == 1);
        assertFalse(AuthSteps.dialogTexts().contains("Lesson settings"));
        JSONObject message = bob.messages(room).getJSONObject(0);
        assertEquals(4194304, message.getInt("tp"));
        assertEquals(1, message.getInt("tp2"));
        inviteNumber = message.getInt("msg_number");
        waitUntil("the invite cell", () -> texts(chat.findViewById(R.id.lvChat)).contains("Lesson invite sent"));
        // The lesson waits for the pal: no second Create lesson.
        waitUntil("the waiting lesson", () -> chat.findViewById(R.id.btnCreateLesson).getVisibility() != View.VISIBLE);
        return new JSONObject(message.getString("data"));
    }

    /**
     * The pal's answer to the invite as MessageFactory.createReplyMessage builds it: type 256, type2 1024, type3 the
     * invite's number; its data the invite's number (pmnum), the answer (urole: 0 accept, 1 reject), status 1.
     */
    private JSONObject reply(int answer) throws Exception {
        return new JSONObject().put("pmnum", inviteNumber).put("urole", answer).put("devmd", 1).put("status", 1)
                .put("lesson_info", new JSONObject().put("day", 1).put("clm", 1).put("lng", "en").put("less", 0));
    }

    /** Holds the button for the given time (the device's microphone records that long) and lets it go over it. */
    static void hold(View button, int ms) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        idle();
    }

    /** Clicks the button of the shown dialog that reads the text. */
    static void clickDialogButton(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && click(d.getWindow().getDecorView(), text))
                return;
        throw new AssertionError("no " + text + " in " + AuthSteps.dialogTexts());
    }

    /** Clicks the button that reads the text in the shown dialog that holds the marker text. */
    static void clickDialogButton(String marker, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(marker) && click(d.getWindow().getDecorView(), text))
                return;
        throw new AssertionError("no " + text + " beside " + marker + " in " + AuthSteps.dialogTexts());
    }

    static boolean click(View v, String text) {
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
