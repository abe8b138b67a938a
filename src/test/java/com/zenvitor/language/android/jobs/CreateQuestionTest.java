package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_exercise_question.ActivityEQCreateMain;
import com.zenvitor.moment.UserRole;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: a student writes a text question; it is published for the others to see. */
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
        FindPalsTest.withText(main.getWindow().getDecorView(), "Skip tutorial").performClick();
        MainScreenTest.settle();
        FindPalsTest.withText(main.getWindow().getDecorView(), "OK").performClick();
        MainScreenTest.settle();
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
        FindPalsTest.withText(main.getWindow().getDecorView(), "Skip tutorial").performClick();
        MainScreenTest.settle();
        FindPalsTest.withText(main.getWindow().getDecorView(), "OK").performClick();
        MainScreenTest.settle();
        waitUntil("Bob's question", () -> texts(main.findViewById(R.id.pnlFeedRecentQuestions)).contains("How do I say 'cheers'?"));
        String exercises = texts(main.findViewById(R.id.pnlFeedRecentExercises));
        assertTrue(exercises, exercises.contains("Translate: good night") && !exercises.contains("cheers"));
    }
}
