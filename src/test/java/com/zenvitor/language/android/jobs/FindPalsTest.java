package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.ui.activities.ActivityFindPalDashboard;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 13: find language pals, search them by name with the filter dialog. */
public class FindPalsTest extends JobTest {

    /** Another user, registered on the stand-in through its HTTP API as a second phone would; returns the answer. */
    static String registerUser(int port, String email, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/account/registeruser").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"method\":1,\"email\":\"" + email + "\",\"firstName\":\"" + name + "\",\"passwordHash\":\"0\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The view under the root whose text is the given one. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void palsAreFoundAndSearchedByName() throws Exception {
        signIn();
        registerUser(port, "bob@example.com", "Bob");
        registerUser(port, "carla@example.com", "Carla");
        // The dashboard opens it so when there is nobody to show (FragmentDashboardBase.onEmptyItemClicked).
        final Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final View screen = pals.getWindow().getDecorView();
        waitUntil("the pals", () -> texts(screen).contains("Bob") && texts(screen).contains("Carla"));
        assertFalse(texts(screen).contains("Tester"));

        // The filter dialog opened with the screen: a name, then OK.
        Dialog filter = ShadowDialog.getLatestDialog();
        assertNotNull(filter);
        View dialog = filter.getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.txtSearch)).setText("carla");
        withText(dialog, "OK").performClick();
        waitUntil("the search", () -> !texts(screen).contains("Bob") && texts(screen).contains("Carla"));
    }

    @Test
    public void theGenderFilterNarrowsThePals() throws Exception {
        signIn();
        final Activity pals = onlyTheWomen();
        final View screen = pals.getWindow().getDecorView();

        // The filter button opens the dialog again; "All" brings Bob back.
        pals.findViewById(R.id.btnFilter).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btnGenderAll).performClick();
        withText(dialog, "OK").performClick();
        waitUntil("all pals", () -> texts(screen).contains("Bob") && texts(screen).contains("Carla"));
    }

    /** The filter picked in the dialog is kept for the user: after signing out and in again, the pals are still only women. */
    @Test
    public void theFilterIsKeptAcrossSignIns() throws Exception {
        signIn("dora@example.com", "Dora", "secret7");
        onlyTheWomen();

        SessionManager.submitText(SessionManager.currentProfile().getUserId());
        waitUntil("the sign-out", () -> SessionManager.currentProfile() == null);
        signInOnLoginScreen("dora@example.com", "secret7");
        Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final View again = pals.getWindow().getDecorView();
        waitUntil("the pals again", () -> texts(again).contains("Carla"));
        assertFalse(texts(again).contains("Bob"));
    }

    /** Bob (male) and Carla (female) as pals: the dashboard shows both, then "female" in its filter dialog leaves Carla alone. */
    private Activity onlyTheWomen() throws Exception {
        String bob = new JSONObject(registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        String carla = new JSONObject(registerUser(port, "carla@example.com", "Carla")).getString("authorization");
        // Their profiles as their own phones committed them: Bob male, Carla female.
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", bob)
                .put("publicBase", new JSONObject().put("gender", 1)));
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", carla)
                .put("publicBase", new JSONObject().put("gender", 2)));
        final Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final View screen = pals.getWindow().getDecorView();
        waitUntil("the pals", () -> texts(screen).contains("Bob") && texts(screen).contains("Carla"));

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btnGenderFemale).performClick();
        withText(dialog, "OK").performClick();
        waitUntil("the female pals", () -> !texts(screen).contains("Bob") && texts(screen).contains("Carla"));
        return pals;
    }

    /** The age group picked in the filter dialog's advanced filters (from 18 to 30) leaves out a pal whose birthday makes him older. */
    @Test
    public void theAgeFilterNarrowsThePals() throws Exception {
        signIn();
        String bob = new JSONObject(registerUser(port, "bob@example.com", "Bob")).getString("authorization");
        String carla = new JSONObject(registerUser(port, "carla@example.com", "Carla")).getString("authorization");
        int year = java.time.LocalDate.now().getYear();
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", bob)
                .put("publicBase", new JSONObject().put("birthday", (year - 40) + "-01-01 00:00:00.000")));
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", carla)
                .put("publicBase", new JSONObject().put("birthday", (year - 25) + "-01-01 00:00:00.000")));
        final Activity pals = open(ActivityFindPalDashboard.class, new Intent(app, ActivityFindPalDashboard.class));
        final View screen = pals.getWindow().getDecorView();
        waitUntil("the pals", () -> texts(screen).contains("Bob") && texts(screen).contains("Carla"));

        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.btnShowAdvancedFilters).performClick();
        filter.findViewById(R.id.ageGroup).performClick();
        idle();
        View ages = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) ages.findViewById(R.id.numFrom)).setValue(1);    // 18
        ((NumberPicker) ages.findViewById(R.id.numTo)).setValue(12);     // 30
        withText(ages, "OK").performClick();
        idle();
        assertTrue(texts(filter.getWindow().getDecorView()).contains("18 - 30"));
        withText(filter.getWindow().getDecorView(), "OK").performClick();
        waitUntil("the pals of 18 to 30", () -> !texts(screen).contains("Bob") && texts(screen).contains("Carla"));
    }
}
