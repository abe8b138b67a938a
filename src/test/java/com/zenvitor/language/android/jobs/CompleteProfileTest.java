package com.zenvitor.language.android.jobs;

import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: completing a partial profile (as the settings open it), step by step: a gender and a photo (a gender alone
 * does not let the user go on; the photo is picked in the gallery and uploaded), a nationality, a native and a
 * learned language; the server then holds the fields and counts the profile complete.
 */
public class CompleteProfileTest extends JobTest {

    @Test
    public void theStepsCompleteTheProfile() throws Exception {
        ProfileSession session = signIn();
        ActivityCompleteProfile screen = ProfileSteps.completeProfile(this);
        View step = ProfileSteps.step(screen, "tabFragmentCompleteFullProfile");
        // The stand-in holds the fields and counts the profile complete; the app has its answer.
        waitUntil("the completed profile", () -> session.getProfile().getProfileCompletion() == 1);
        JSONObject stored = new JSONObject(AuthSteps.post(port, "/api/userprofile/v1/usersget",
                new JSONObject().put("users", new JSONArray().put(session.getUserId()))).getJSONArray("users")
                .getJSONObject(0).getString("publicBase"));
        assertEquals(2, stored.getInt("gender"));
        assertEquals("DE", stored.getString("nationality"));
        assertTrue(stored.toString(), stored.getString("avatarUrl").startsWith("/useravatars/"));
        assertEquals("en", stored.getJSONArray("langsNative").getJSONObject(0).getString("locale"));
        assertEquals("de", stored.getJSONArray("langsLearn").getJSONObject(0).getString("locale"));
        step.findViewById(R.id.btnProvideLater).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
