package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ConnectionStatus;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, with a completed profile: followed and unfollowed, made a favourite and reported through the profile
 * screen's own buttons and menu. (Its own class: the main screen's session service it polls with stays running
 * past the test.)
 */
public class ProfileActionsTest extends JobTest {

    private Activity openProfileOf(String userId) throws Exception {
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.viewMemberId) != null);
        return profile;
    }

    /**
     * A trusted user: Ann, whose account an earlier registration left complete on the server (gender, photo,
     * nationality, languages), signs in through the login screen and verifies her phone (the server's verification
     * flags raise her trust score); the main screen's session service then polls the server.
     */
    private ProfileSession trustedUser() throws Exception {
        AuthSteps.keepPrinted();
        String authorization = AuthSteps.post(port, "/account/social/v4/registeruser", new JSONObject().put("method", 1)
                .put("email", "ann@example.com").put("firstName", "Ann")
                .put("passwordHash", MessageUtils.sha1Salted("ann@example.com", "secret"))).getString("authorization");
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", authorization)
                .put("publicBase", new JSONObject().put("gender", 2).put("nationality", "DE").put("avatarUrl", "/useravatars/ann.jpg")
                        .put("langsNative", new JSONArray().put(new JSONObject().put("locale", "en")))
                        .put("langsLearn", new JSONArray().put(new JSONObject().put("locale", "de")))));
        signInOnLoginScreen("ann@example.com", "secret");
        ProfileSession session = SessionManager.currentProfile();
        assertEquals(1, session.getProfile().getProfileCompletion());

        ProfileSteps.verifyPhone(this, "15123456789");
        openMain();
        waitUntil("the open session", () -> ConnectionStatus.getInstance().getState() == 1);
        return session;
    }

    @Test
    public void completedProfileFollowsUnfollowsFavouritesAndReports() throws Exception {
        ProfileSession session = trustedUser();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        final Activity profile = openProfileOf("100002");

        // Follow: Bob has a follower; the server's relation reaches the screen, whose second click offers to stop.
        profile.findViewById(R.id.layoutActionFollow).performClick();
        idle();
        assertEquals("You are now following this user", ShadowToast.getTextOfLatestToast());
        waitUntil("Bob's follower", () -> followers(bob) == 1);
        // The session's next poll brings the server's relation; the button shows it.
        for (int tries = 0; tries < 400 && icon(profile, R.id.layoutActionFollow) != R.drawable.ic_me_following; tries++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(R.drawable.ic_me_following, icon(profile, R.id.layoutActionFollow));
        profile.findViewById(R.id.layoutActionFollow).performClick();
        idle();
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("Stop following Bob?"));
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        waitUntil("the unfollow", () -> followers(bob) == 0);

        // Favourite: the button shows it and the relation is stored on the server.
        profile.findViewById(R.id.layoutActionFavorite).performClick();
        waitUntil("the favourite", () -> icon(profile, R.id.layoutActionFavorite) == R.drawable.ic_me_favorited);
        waitUntil("the favourite on the server", () -> AuthSteps.post(port, "/api/device/v1/getrelations",
                new JSONObject().put("token", session.getAuthToken())).toString().contains("\"userB\":\"100002\""));

        // Report: the screen's menu, the information, then a reason of the list.
        profile.findViewById(R.id.btnOpenMenu).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report user"));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(info.getWindow().getDecorView()).contains("Why are you reporting this user?"));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(reasons.getWindow().getDecorView()).contains("Spam\nHarassment\nFraud"));
        reasons.getListView().performItemClick(null, 2, 2);
        waitUntil("the thanks", () -> "Thank you for reporting this user.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.reportsAbout("100002").size());
        assertTrue(StandInServer.reportsAbout("100002").get(0).startsWith("spam"));
    }

    @Test
    public void reportInformationOutlivesARotation() throws Exception {
        trustedUser();
        FindPalsTest.registerUser(port, "bob@example.com", "Bob");
        final Activity profile = openProfileOf("100002");
        profile.findViewById(R.id.btnOpenMenu).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report user"));

        // The phone turns while the information shows: the screen is built anew, the information with it.
        profile.recreate();
        idle();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(info.getWindow().getDecorView()).contains("Why are you reporting this user?"));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 2, 2);
        waitUntil("the report", () -> StandInServer.reportsAbout("100002").size() == 1);
    }

    @Test
    public void reportReasonsOutliveARotation() throws Exception {
        trustedUser();
        FindPalsTest.registerUser(port, "bob@example.com", "Bob");
        final Activity profile = openProfileOf("100002");
        profile.findViewById(R.id.btnOpenMenu).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report user"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The phone turns while the reasons show, and again while the free text shows: the screen is built anew,
        // the dialog with it.
        profile.recreate();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        idle();
        profile.recreate();
        idle();
        AlertDialog other = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) other.findViewById(android.R.id.custom)).getChildAt(0)).setText("fake photos");
        other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the report", () -> StandInServer.reportsAbout("100002").size() == 1);
    }

    private static int icon(Activity screen, int button) {
        ImageView icon = (ImageView) screen.findViewById(button).findViewById(R.id.btnRelation);
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private int followers(String token) throws Exception {
        return new JSONObject(CreateQuestionTest.lp(port, "getfollows", token, "{\"type\":1}")).getJSONObject("data")
                .getJSONObject("follows").getInt("count");
    }
}
