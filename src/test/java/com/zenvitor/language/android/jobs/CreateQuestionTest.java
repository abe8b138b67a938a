package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.moment.UserRole;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: a student writes a text question; it is published for the others to see. A teacher posts an exercise of each
 * kind. The dashboard's lessons strip opens the invite wizard, whose invite reaches the pal.
 */
public class CreateQuestionTest extends JobTest {

    /** A call of the exercises-and-questions service as another user's phone makes it. */
    static String lp(int port, String method, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/v4/apis/lp.php?method=" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The first start's tips on the main screen, skipped. */
    static void skipTutorial(MainActivity main) throws Exception {
        FindPalsTest.withText(main.getWindow().getDecorView(), "Skip tutorial").performClick();
        MainScreenTest.settle();
        FindPalsTest.withText(main.getWindow().getDecorView(), "OK").performClick();
        MainScreenTest.settle();
    }

    /** The question screen as the dashboard opens it, with the text tab and its first sub-type chosen. */
    private Activity writeTextQuestion() throws Exception {
        Activity from = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity create = open(ActivityEQCreateMain.class,
                ActivityEQCreateMain.createIntent(from, UserRole.STUDENT, ContentType.Question));
        create.findViewById(R.id.tabText).performClick();
        waitUntil("the text sub-types", () -> FindPalsTest.withText(create.getWindow().getDecorView(), "What does this mean?") != null);
        View card = FindPalsTest.withText(create.getWindow().getDecorView(), "What does this mean?");
        while (!card.hasOnClickListeners())
            card = (View) card.getParent();
        card.performClick();
        waitUntil("the question text", () -> create.findViewById(R.id.etxt1) != null);
        return create;
    }

    @Test
    public void textQuestionIsPublished() throws Exception {
        signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        final Activity create = writeTextQuestion();
        ((EditText) create.findViewById(R.id.etxt1)).setText("What does 'cheers' mean?");
        create.findViewById(R.id.btnPost).performClick();
        waitUntil("the publishing", create::isFinishing);
        assertEquals("Your post was successfully published", ShadowToast.getTextOfLatestToast());
        // Another user's feed holds it.
        String feed = lp(port, "getpost", bob, "{}");
        assertTrue(feed, feed.contains("What does 'cheers' mean?"));
    }

    @Test
    public void blankQuestionIsRefused() throws Exception {
        signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        Activity create = writeTextQuestion();
        ((EditText) create.findViewById(R.id.etxt1)).setText("   ");
        create.findViewById(R.id.btnPost).performClick();
        idle();
        assertEquals(app.getString(R.string.text_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertFalse(new JSONObject(lp(port, "getpost", bob, "{}")).getJSONObject("data").getJSONObject("posts").getInt("count") > 0);
    }

    /**
     * The student dashboard (the main screen's first tab) shows its sections once the first start's tips are skipped;
     * its "Post a question" is refused to a user whose trust score is below the server's threshold.
     */
    @Test
    public void theDashboardsPostAQuestionNeedsTrust() throws Exception {
        signIn();
        final MainActivity main = openMain();
        MainScreenTest.settle();
        skipTutorial(main);
        String shown = texts(main.findViewById(R.id.pnlContent));
        assertTrue(shown, shown.contains("Questions\n") && shown.contains("Exercises\n") && shown.contains("Post a question"));
        View post = FindPalsTest.withText(main.findViewById(R.id.pnlContent), "Post a question");
        while (!post.hasOnClickListeners())
            post = (View) post.getParent();
        post.performClick();
        idle();
        String asked = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.contains("Raise your trust score to use this feature."));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Another user's question and exercise, posted from his phone, are shown in the student dashboard's "recent" sections. */
    @Test
    public void anotherUsersQuestionReachesTheDashboard() throws Exception {
        signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        JSONObject question = new JSONObject().put("tp", 3).put("lng", "en").put("ctp", 1).put("mode", 0).put("susp", 0)
                .put("tags", new org.json.JSONArray()).put("asklng", new org.json.JSONArray().put("all"))
                .put("data", new JSONObject().put("txt", "How do I say 'cheers'?")
                        .put("lngInfo", new JSONObject().put("mtp", 1).put("subtype", 1)).toString());
        lp(port, "putpost", bob, new JSONObject().put("items", new org.json.JSONArray().put(question)).toString());
        JSONObject exercise = new JSONObject(question.toString()).put("tp", 4)
                .put("data", new JSONObject().put("txt", "Translate: good night").toString());
        lp(port, "putpost", bob, new JSONObject().put("items", new org.json.JSONArray().put(exercise)).toString());
        final MainActivity main = openMain();
        MainScreenTest.settle();
        skipTutorial(main);
        waitUntil("Bob's question", () -> texts(main.findViewById(R.id.pnlFeedRecentQuestions)).contains("How do I say 'cheers'?"));
        String exercises = texts(main.findViewById(R.id.pnlFeedRecentExercises));
        assertTrue(exercises, exercises.contains("Translate: good night") && !exercises.contains("cheers"));
    }
    /** The device's microphone: what the recorder was asked to record is written to its output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[3200]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The teacher tab's "Post an exercise", and the create screen's media tab. */
    private Activity newExercise(MainActivity main, int tab) throws Exception {
        MomentsTest.clickCard(main.findViewById(R.id.pnlContent), "Post an exercise");
        Activity create = openNext(main);
        create.findViewById(tab).performClick();
        MainScreenTest.settle();
        return create;
    }

    private static void publish(final Activity create) throws Exception {
        create.findViewById(R.id.btnPost).performClick();
        waitUntil("the publishing", create::isFinishing);
        assertEquals("Your post was successfully published", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A trusted user posts an exercise of each kind from the teacher tab: a text, a recorded phrase (held record button,
     * Ok) and a picture from the gallery; each reaches another user's dashboard.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void eachExerciseKindReachesAnotherUsersDashboard() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession session = signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        MomentsTest.trust(this, session);
        // The device's player reads a recording's length from its file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final MainActivity main = openMain();
        MainScreenTest.settle();
        MainScreenTest.openTab(main, R.id.btnTabTeacher);
        skipTutorial(main);

        final Activity text = newExercise(main, R.id.tabText);
        MomentsTest.clickCard(text.getWindow().getDecorView(), "Translate");
        waitUntil("the exercise text", () -> text.findViewById(R.id.etxt1) != null);
        ((EditText) text.findViewById(R.id.etxt1)).setText("Good night");
        publish(text);

        Activity audio = newExercise(main, R.id.tabAudio);
        MomentsTest.clickCard(audio.getWindow().getDecorView(), "Listen and repeat");
        Intent toRecorder = shadowOf(audio).peekNextStartedActivityForResult().intent;
        final Activity recorder = openNext(audio);
        View record = recorder.findViewById(R.id.btnRecord);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("the recording", () -> recorder.findViewById(R.id.txtRecording).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        MainScreenTest.settle();
        recorder.findViewById(R.id.btnOk).performClick();
        shadowOf(audio).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        MainScreenTest.settle();
        publish(audio);

        Activity image = newExercise(main, R.id.tabImage);
        MomentsTest.pickFromGallery(this, image, "Describe the picture");
        publish(image);

        JSONArray exercises = new JSONObject(lp(port, "getdashboard", bob, "{}")).getJSONObject("data")
                .getJSONObject("dashboard").getJSONObject("recent_exercise").getJSONArray("items");
        assertEquals(exercises.toString(), 3, exercises.length());
        JSONObject written = new JSONObject(exercises.getJSONObject(0).getString("data"));
        JSONObject recorded = new JSONObject(exercises.getJSONObject(1).getString("data"));
        JSONObject pictured = new JSONObject(exercises.getJSONObject(2).getString("data"));
        assertEquals("Good night", written.getString("txt"));
        assertEquals(1500, recorded.getJSONArray("audios").getJSONObject(0).getInt("duration"));
        assertEquals("40;30", pictured.getJSONArray("imgs").getJSONObject(0).getString("fi_size"));
    }

    /**
     * The dashboard's lessons strip opens the invite wizard with its first item: the phrasebook, the level and schedule,
     * then Find a pal; the pal's invite button opens the lesson chat with him, whose Create lesson sends him the invite.
     */
    @Test
    public void anInviteFromTheWizardReachesThePal() throws Exception {
        AuthSteps.keepPrinted();
        ProfileSession session = signIn();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        bob.speaks("de");
        MomentsTest.trust(this, session);
        final MainActivity main = openMain();
        MainScreenTest.settle();
        skipTutorial(main);
        View lessons = (View) main.findViewById(R.id.pnlHeaderLessons).getParent();
        ((RecyclerView) lessons.findViewById(R.id.list)).getChildAt(0).performClick();
        final Activity invite = openNext(main);
        waitUntil("the wizard", () -> invite.findViewById(R.id.rLPhrasePicker) != null);

        invite.findViewById(R.id.rLPhrasePicker).performClick();
        waitUntil("the phrasebooks", () -> AuthSteps.dialogTexts().contains("Travel"));
        for (Fragment sheet : ((FragmentActivity) invite).getSupportFragmentManager().getFragments())
            if (sheet instanceof DialogFragment)
                MomentsTest.clickCard(((DialogFragment) sheet).getDialog().getWindow().getDecorView(), "Travel");
        waitUntil("the phrasebook chosen", () -> "English".contentEquals(((TextView) invite.findViewById(R.id.tVInviteLanguage)).getText()));
        FindPalsTest.withText(invite.findViewById(R.id.pnlContent), "Next").performClick();
        waitUntil("the search step", () -> invite.findViewById(R.id.btnFindAPal) != null);
        invite.findViewById(R.id.btnFindAPal).performClick();
        FindPalsTest.withText(invite.findViewById(R.id.pnlContent), "Next").performClick();
        waitUntil("the pals", () -> invite.findViewById(R.id.btnInviteUser) != null
                && texts(invite.findViewById(R.id.listProfiles)).contains("Bob"));

        invite.findViewById(R.id.btnInviteUser).performClick();
        final Activity chat = openNext(invite);
        assertTrue(chat instanceof ActivityConversation);
        waitUntil("the lessons tab", () -> chat.findViewById(R.id.btnCreateLesson) != null);
        chat.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the invite in the pal's lesson room", () -> bob.rooms().length() == 1
                && bob.messages(bob.rooms().getJSONObject(0).getString("icid")).length() == 1);
        JSONObject room = bob.rooms().getJSONObject(0);
        assertEquals(7, room.getInt("tp"));
        JSONObject sent = new JSONObject(bob.messages(room.getString("icid")).getJSONObject(0).getString("data"));
        assertEquals("en", sent.getString("lng"));
    }
}
