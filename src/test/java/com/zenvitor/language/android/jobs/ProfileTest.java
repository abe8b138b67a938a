package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.activities.ActivityProfileMoments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 14: a user's profile, opened from the pals as the find-pal screen opens it (ProfileActionsTest: follow, favourite, report). */
public class ProfileTest extends JobTest {

    private Activity openProfileOf(String userId) throws Exception {
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final Activity profile = open(ActivityProfileDetails.class, ActivityProfileDetails.createIntent(pals, userId));
        waitUntil("the profile", () -> profile.findViewById(R.id.viewMemberId) != null);
        return profile;
    }

    @Test
    public void palsProfileIsShown() throws Exception {
        signIn();
        FindPalsTest.registerUser(port, "bob@example.com", "Bob");
        final View screen = openProfileOf("100002").getWindow().getDecorView();
        waitUntil("Bob's activity", () -> texts(screen).contains("Bob has not posted any questions yet"));
        String shown = texts(screen);
        assertTrue(shown, shown.startsWith("Bob\n"));
        assertTrue(shown, shown.contains("Member ID:\n100002"));
        // Bob registered a moment ago: his last activity is recent.
        waitUntil("Bob's last activity", () -> texts(screen).matches("(?s).*Last activity:\n(Online|[^\n]* ago)\n.*"));
        assertFalse(texts(screen), texts(screen).contains("years ago"));
    }

    /** A pal's questions, posted from his phone: the profile's Questions tile counts them and opens his list of both. */
    @Test
    public void palsQuestionsTileCountsAndListsHisQuestions() throws Exception {
        signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        for (String text : new String[]{"Is it 'on' or 'in' the bus?", "What does 'gutted' mean?"}) {
            JSONObject question = new JSONObject().put("tp", 3).put("lng", "en").put("ctp", 1)
                    .put("data", new JSONObject().put("txt", text).toString());
            CreateQuestionTest.lp(port, "putpost", bob, new JSONObject().put("items", new JSONArray().put(question)).toString());
        }
        Activity profile = openProfileOf("100002");
        final View tile = profile.findViewById(R.id.pnlQuestions);
        waitUntil("the questions count", () -> "2".equals(((TextView) tile.findViewById(R.id.txtNumber)).getText().toString()));
        tile.performClick();
        final Activity list = openNext(profile);
        assertEquals(ActivityProfileMoments.class, list.getClass());
        final RecyclerView rows = list.findViewById(R.id.list);
        waitUntil("his list", () -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(rows).contains("What does 'gutted' mean?"));
        rows.scrollToPosition(1);
        waitUntil("his first question", () -> texts(rows).contains("Is it 'on' or 'in' the bus?"));
    }

    @Test
    public void followNeedsACompletedProfile() throws Exception {
        signIn();
        String bob = new JSONObject(FindPalsTest.registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        Activity profile = openProfileOf("100002");
        profile.findViewById(R.id.layoutActionFollow).performClick();
        idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(texts(asked.getWindow().getDecorView()).contains("You must complete your profile before using this feature"));
        // Bob has no follower.
        JSONObject follows = new JSONObject(CreateQuestionTest.lp(port, "getfollows", bob, "{\"type\":1}"));
        assertEquals(0, follows.getJSONObject("data").getJSONObject("follows").getInt("count"));
    }
}
