package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivityPreferenceRootSettings;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27, developer options: the hidden settings behind repeated taps on the sign-in screen's logo and the
 * developer password, their programmer settings and automated endpoint tests.
 */
public class DevOptionsTest extends JobTest {

    @Test
    public void developerPasswordOpensTheHiddenSettings() throws Exception {
        Activity login = signInScreen();
        enterDeveloperPassword(login, "1234");
        assertNull("a wrong password opens nothing", shadowOf(login).getNextStartedActivity());

        enterDeveloperPassword(login, developerPassword());
        Activity root = openNext(login);
        assertEquals(ActivityPreferenceRootSettings.class, root.getClass());

        // Programmer settings: a switch turned on is kept in the developer settings when the screen is left.
        click((PreferenceActivity) root, "btnAppSettings");
        Activity programmer = openNext(root);
        assertFalse(AppConfig.getInstance().getLocalSettings().isSeeAllChats());
        click((PreferenceActivity) programmer, "switchRemovedAndIgnoreChats");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(programmer);
        assertTrue("kept", AppConfig.getInstance().getLocalSettings().isSeeAllChats());

        // Automated tests: the account to test with is chosen from the test accounts.
        click((PreferenceActivity) root, "btnAutomatedTests");
        Activity tests = openNext(root);
        tests.findViewById(R.id.btnChooseEmail).performClick();
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertEquals("androiduser@mail.example", ((TextView) tests.findViewById(R.id.etxtEnterEmail)).getText().toString());
    }

    /** Signed in, Automated tests' Start signs out, pings and logs in the chosen test account; its result is listed. */
    @Test
    public void automatedTestsLogInTheTestAccountAndListTheResult() throws Exception {
        AuthSteps.registerOnServer(port, "androiduser@mail.example", TEST_PASSWORD);
        String result = runAutomatedTest();
        assertTrue(result, result.startsWith("Asia: Login succeeded"));
    }

    @Test
    public void automatedTestsListAFailedLogin() throws Exception {
        AuthSteps.registerOnServer(port, "androiduser@mail.example", "another password");
        String result = runAutomatedTest();
        assertTrue(result, result.startsWith("Asia: Login failed (LOGIN: error 2)"));
    }

    /** The password the automated tests hold for their account androiduser@mail.example. */
    private static final String TEST_PASSWORD = "PASSWORD_PLACEHOLDER_1";

    /** Signed in, the settings tab's hidden settings open Automated tests: its first account, high intensity, Start; the first entry listed. */
    private String runAutomatedTest() throws Exception {
        signIn();
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        MainActivity main = open(MainActivity.class, intent);
        SettingsTest.enterDeveloperPassword(main, developerPassword());
        Activity root = openNext(main);
        click((PreferenceActivity) root, "btnAutomatedTests");
        final Activity tests = openNext(root);
        tests.findViewById(R.id.btnChooseEmail).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tests.findViewById(R.id.btnIntensity).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        tests.findViewById(R.id.btnAction).performClick();
        // The session the tests sign out first is given 5 s; the step log is cleared when the entry comes.
        final TextView log = tests.findViewById(R.id.txtLog);
        final ListView entries = tests.findViewById(R.id.lvLogEntries);
        waitUntil("the test's endpoint", () -> log.getText().toString().contains("Endpoint Asia") || entries.getAdapter().getCount() > 0);
        waitUntil("the result entry", () -> entries.getAdapter().getCount() > 0);
        return texts(entries.getAdapter().getView(0, null, entries));
    }

    /** The sign-in/register screen, reached from the start's first screen by its Sign In button. */
    private Activity signInScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity login = start(ActivityLogin.class);
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil("the sign-in/register screen", () -> login.findViewById(R.id.iVLogo) != null);
        return login;
    }

    /** The password a developer is given: the center id of the server config, written twice and reversed. */
    private static String developerPassword() {
        int center = AppConfig.getInstance().getFlags();
        return new StringBuilder(String.valueOf(center) + center).reverse().toString();
    }

    private void enterDeveloperPassword(Activity login, String password) {
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++)
            login.findViewById(R.id.iVLogo).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }
}
