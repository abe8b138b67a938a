package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: a lesson inside a chat, started from a pal's profile (its Lesson action): the lessons tab of the
 * conversation, Create Lesson opens the lesson chat (its room made on the server with the pal), and the lesson chat's
 * Create Lesson opens the lesson settings, or asks to invite a pal who is not on the app.
 */
public class LessonsTest extends JobTest {

    @Test
    public void lessonChatWithAPalOpensTheLessonSettings() throws Exception {
        signInCompleted();
        ChatPeer bob = new ChatPeer(port, "bob@example.com", "Bob");
        Activity chat = openLessonChat(bob.userId);

        JSONArray rooms = bob.rooms();
        assertEquals(1, rooms.length());
        assertEquals(7, rooms.getJSONObject(0).getInt("tp"));
        assertTrue(rooms.toString(), rooms.getJSONObject(0).getJSONArray("us").toString().contains("\"100001\""));

        chat.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the lesson settings", () -> AuthSteps.dialogTexts().contains("Lesson settings"));
        String shown = AuthSteps.dialogTexts();
        assertTrue(shown, shown.contains("Learn together") && shown.contains("Start"));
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

    /**
     * A user whose profile was completed (the profile's regState 1, as the completion steps commit it) signs in on
     * the login screen; the main screen opens.
     */
    private void signInCompleted() throws Exception {
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        JSONObject auth = AuthSteps.post(port, "/account/social/v4/signin", new JSONObject().put("method", 2)
                .put("email", "ann@example.com").put("passwordHash", MessageUtils.sha1Salted("ann@example.com", "secret1")));
        commit(auth.getString("authorization"), new JSONObject().put("privateBase", new JSONObject().put("regState", 1)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppConfig.getInstance().setGetStartedComplete(true);
        final ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil("the sign-in screen", () -> login.findViewById(R.id.btnTabEmail) != null);
        login.findViewById(R.id.btnTabEmail).performClick();
        idle();
        ((EditText) login.findViewById(R.id.etxtEmail)).setText("ann@example.com");
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the password screen", () -> login.findViewById(R.id.btnForgotPassword) != null);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText("secret1");
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        openMain();
        MainScreenTest.settle();
    }

    /** The pal's profile, its Lesson action, then the lessons tab's Create Lesson: the lesson chat. */
    private Activity openLessonChat(String userId) throws Exception {
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.btnLesson) != null);
        profile.findViewById(R.id.btnLesson).performClick();
        final Activity conversation = openNext(profile);
        assertTrue(conversation instanceof ActivityConversation);
        waitUntil("the lessons tab", () -> conversation.findViewById(R.id.btnCreateLesson) != null);
        conversation.findViewById(R.id.btnCreateLesson).performClick();
        waitUntil("the lesson chat", () -> texts(conversation.getWindow().getDecorView()).contains("Do Now"));
        return conversation;
    }

    private void commit(String authorization, JSONObject sections) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/account/social/v4/commit").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", authorization);
        try (OutputStream out = c.getOutputStream()) {
            out.write(sections.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }
}
