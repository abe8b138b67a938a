package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.language.android.ui.activities.ActivityPreferenceRootSettings;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17, settings: the settings tab of the main screen and the screens its rows open (edit profile, languages,
 * notifications, other settings, tutorials), account management (password change, nickname, trust and document
 * verification) and the hidden settings behind the tab's header.
 */
public class SettingsTest extends JobTest {

    /** The main screen opened on its settings tab by the app's own tab intent (FragmentArgs "tabMainSettings"). */
    protected MainActivity openSettingsTab() {
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        return open(MainActivity.class, intent);
    }

    /**
     * About's Terms of Use opens the page the server's link variables name: the session's links marker differs
     * from the shipped copy's, so the app fetches /varinfo/link_variables.json from the stand-in and reads it.
     */
    @Test
    public void aboutOpensTheTermsTheServersLinkVariablesName() throws Exception {
        signIn();
        MainActivity main = openSettingsTab();
        waitUntil("the server's link variables", () -> "1".equals(ServerRegistry.getProvider().getBeSettings().getMarker()));
        main.findViewById(R.id.viewAbout).performClick();
        waitUntil("the about page", () -> main.findViewById(R.id.viewTermsOfUse) != null);
        String version = texts(main.findViewById(R.id.viewVersion));
        assertTrue(version, version.contains("Version\n" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + "\n"));
        main.findViewById(R.id.viewTermsOfUse).performClick();
        Activity browser = openNext(main);
        String url = String.valueOf(browser.getIntent().getExtras());
        assertTrue(url, url.contains("127.0.0.1:" + port + "/links/1/term_of_use"));
    }

    /** About's rate button opens this app's page in the store (its web page, as no store app is installed here). */
    @Test
    public void aboutRateOpensTheAppsStorePage() throws Exception {
        signIn();
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewAbout).performClick();
        waitUntil("the about page", () -> main.findViewById(R.id.viewRateIt) != null);
        main.findViewById(R.id.viewRateIt).findViewById(R.id.txtButton).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store == null ? null : store.getDataString());
    }

    /**
     * The navigation settings, opened on its profile tab by the app's own "currentTab" extra, show the user's name
     * (signIn names him Tester<n>) and the moment counts once they arrive (none yet for a new user).
     */
    @Test
    public void navigationSettingsProfileTabShowsTheMomentCounts() throws Exception {
        signIn();
        Intent intent = new Intent(app, ActivityNavigationSettings.class);
        intent.putExtra("currentTab", ActivityNavigationSettings.SettingsTab.PROFILE.getTabId());
        Activity settings = open(ActivityNavigationSettings.class, intent);
        String name = texts(settings.findViewById(R.id.viewUsername));
        assertTrue(name, name.contains("Tester"));
        waitUntil("the moment counts", () -> texts(settings.findViewById(R.id.viewMoments))
                .equals("0\nQuestions\n0\nExercises\n0\nFollowers\n0\nFollowing\n"));
    }

    /** The trust screen's score: low for a new account, good once its phone is verified (the server's verification flags). */
    @Test
    public void aVerifiedPhoneRaisesTheTrustScore() throws Exception {
        AuthSteps.keepPrinted();
        signIn();
        String before = texts(open(ActivitySettings.class, ActivitySettings.getTrustAndConfirmationIntent(app)).findViewById(R.id.viewTrustLevel));
        assertTrue(before, before.contains("Low") && !before.contains("Good"));

        ProfileSteps.verifyPhone(this, "15123456789");

        final Activity trust = open(ActivitySettings.class, ActivitySettings.getTrustAndConfirmationIntent(app));
        waitUntil("the good score", () -> texts(trust.findViewById(R.id.viewTrustLevel)).contains("Good"));
        String phone = texts(trust.findViewById(R.id.viewPhone));
        assertTrue(phone, phone.contains("+4915123456789"));
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        ProfileSession session = signIn();
        MainActivity main = openSettingsTab();
        String menu = texts(main.getWindow().getDecorView());
        assertTrue(menu, menu.contains("Account management") && menu.contains("Notifications")
                && menu.contains(session.getUserId()));

        main.findViewById(R.id.viewNotifications).performClick();
        String notifications = texts(openNext(main).getWindow().getDecorView());
        assertTrue(notifications, notifications.contains("Receive push notifications"));

        main.findViewById(R.id.viewVoip).performClick();
        String voip = texts(openNext(main).getWindow().getDecorView());
        assertTrue(voip, voip.contains("Accept calls"));

        main.findViewById(R.id.viewChatSettings).performClick();
        String chat = texts(openNext(main).getWindow().getDecorView());
        assertTrue(chat, chat.contains("Users from"));

        // Tutorials open inside the settings tab, on the support site's tutorials page.
        main.findViewById(R.id.viewTutorials).performClick();
        waitUntil("the tutorials page", () -> main.findViewById(R.id.webTutorials) != null);
        String page = shadowOf((WebView) main.findViewById(R.id.webTutorials)).getLastLoadedUrl();
        assertTrue(page, page.contains("/hc/en-us/categories/"));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        signIn("pat@example.com", "Pat", "secret11");
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewAccountManage).performClick();
        final Activity account = openNext(main);
        account.findViewById(R.id.viewChangePasswordNew).performClick();
        waitUntil("the password form", () -> account.findViewById(R.id.viewTypeOldPassword) != null);

        changePassword(account, "wrong11", "secret22");
        waitUntil("the refusal", () -> dialogMessage().contains("does not match"));
        assertEquals("the old password still signs in", 0, signInError("pat@example.com", "secret11"));

        changePassword(account, "secret11", "secret22");
        waitUntil("the success", () -> !dialogMessage().contains("does not match") && !dialogMessage().isEmpty());
        assertEquals("the new password signs in", 0, signInError("pat@example.com", "secret22"));
        assertTrue("the old one no more", signInError("pat@example.com", "secret11") != 0);
    }

    /** The "About you" text typed on the edit screen is saved to the server and shown when the screen opens again. */
    @Test
    public void anEditedProfileIsSavedAndShownBack() throws Exception {
        signIn("eve@example.com", "Eve", "secret11");
        MainActivity main = openSettingsTab();
        Activity edit = open(ActivitySettings.class, ActivitySettings.getEditProfileIntent(main));
        aboutYou(edit).setText("I like green tea");
        edit.findViewById(R.id.btnSave).performClick();
        waitUntil("the stored text", () -> signInAnswer("eve@example.com", "secret11").toString().contains("I like green tea"));

        Activity again = open(ActivitySettings.class, ActivitySettings.getEditProfileIntent(main));
        assertEquals("I like green tea", aboutYou(again).getText().toString());
    }

    /** The app language picked on the Languages screen is saved to the server and shown when the screen opens again. */
    @Test
    public void aChosenAppLanguageIsSavedAndShown() throws Exception {
        signIn("lena@example.com", "Lena", "secret11");
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewLanguages).performClick();
        Activity languages = openNext(main);
        languages.findViewById(R.id.viewLanguage).performClick();
        idle();
        clickListRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "German");
        waitUntil("the stored language", () -> signInAnswer("lena@example.com", "secret11").getJSONObject("userProfile")
                .getString("privateBase").contains("\"appLangCur\":\"de\""));

        Activity again = open(ActivitySettings.class, ActivitySettings.getLanguagesIntent(app));
        String shown = texts(again.findViewById(R.id.viewLanguage));
        assertTrue(shown, shown.contains("German"));
    }

    /**
     * Push notifications switched off hide the lesson, question and exercise switches; leaving the screen saves the
     * choice to the server, and the screen opened again shows it off.
     */
    @Test
    public void pushNotificationsSwitchedOffAreSaved() throws Exception {
        signIn("nora@example.com", "Nora", "secret11");
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewNotifications).performClick();
        Activity notifications = openNext(main);
        CompoundButton push = switchOf(notifications, R.id.viewPush);
        assertTrue(push.isChecked() && texts(notifications.getWindow().getDecorView()).contains("Question updates"));
        push.performClick();
        idle();
        assertTrue(!texts(notifications.getWindow().getDecorView()).contains("Question updates"));
        // Periodic e-mail off, newsletters left on.
        switchOf(notifications, R.id.viewPeriodicEmail).performClick();
        idle();

        // The screen's back button closes it; the system then pauses it, which saves the settings.
        notifications.findViewById(R.id.btnBack).performClick();
        idle();
        assertTrue(notifications.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(notifications);
        waitUntil("the stored setting", () -> signInAnswer("nora@example.com", "secret11").getJSONObject("userProfile")
                .getString("privateBase").contains("\"notifyChatPush\":0"));
        Activity again = open(ActivitySettings.class, ActivitySettings.getNotificationsIntent(app));
        assertTrue(!switchOf(again, R.id.viewPush).isChecked());
        assertTrue("periodic e-mail stays off", !switchOf(again, R.id.viewPeriodicEmail).isChecked());
        assertTrue("newsletters stay on", switchOf(again, R.id.viewNewsAndUpdates).isChecked());
    }

    private static CompoundButton switchOf(Activity screen, int row) {
        return (CompoundButton) ((ViewGroup) screen.findViewById(row).findViewById(R.id.pnlValue)).getChildAt(0);
    }

    /**
     * Chat settings: "New user" and "No interest in common" switched on are sent to the server when the screen is
     * left and shown on when it opens again.
     */
    @Test
    public void chatSettingsAreSaved() throws Exception {
        ProfileSession session = signIn("chad@example.com", "Chad", "secret11");
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewChatSettings).performClick();
        Activity chat = openNext(main);
        switchOf(chat, R.id.viewNewUser).performClick();
        switchOf(chat, R.id.viewInterests).performClick();
        idle();
        chat.findViewById(R.id.btnBack).performClick();
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        waitUntil("the stored chat settings", () -> {
            JSONObject filters = new JSONObject(ProfileSteps.ownProfile(port, session).getString("publicBase")).optJSONObject("trashFilters");
            return filters != null && (filters.getInt("flags") & (16 | 2048)) == (16 | 2048);
        });

        main.findViewById(R.id.viewChatSettings).performClick();
        Activity again = openNext(main);
        assertTrue(switchOf(again, R.id.viewNewUser).isChecked() && switchOf(again, R.id.viewInterests).isChecked());
    }

    /**
     * A name saved in Edit profile, then another, is shown on the profile page (opened from the settings tab) and
     * on the edit page, not the user id.
     */
    @Test
    public void savedNamesAreShownOnTheProfile() throws Exception {
        MainActivity main = signInCompleted();
        ProfileSession session = SessionManager.currentProfile();
        MainScreenTest.openTab(main, R.id.btnTabSettings);
        main.findViewById(R.id.viewProfile).performClick();
        idle();
        for (String name : new String[] {"Anna", "Annie"}) {
            main.findViewById(R.id.btnEdit).performClick();
            Activity edit = openNext(main);
            inputOf(edit, R.id.viewUsername).setText(name);
            edit.findViewById(R.id.btnSave).performClick();
            waitUntil("the stored name", () -> ProfileSteps.ownProfile(port, session).getString("publicBase")
                    .contains("\"firstName\":\"" + name + "\""));

            // Back to the settings, the profile page again.
            main.onBackPressed();
            idle();
            main.findViewById(R.id.viewProfile).performClick();
            idle();
            String shown = texts(main.findViewById(R.id.viewUsername));
            assertTrue(shown, shown.contains("Username:\n" + name + "\n"));
            main.findViewById(R.id.btnEdit).performClick();
            assertEquals(name, inputOf(openNext(main), R.id.viewUsername).getText().toString());
        }
    }

    /** The own profile page of a user with no questions offers to post a question under "Your questions". */
    @Test
    public void ownProfileWithoutQuestionsOffersToPostOne() throws Exception {
        MainActivity main = signInCompleted();
        MainScreenTest.openTab(main, R.id.btnTabSettings);
        main.findViewById(R.id.viewProfile).performClick();
        idle();
        // The page's own panel: its "active in" row holds views of the same ids.
        ViewGroup page = (ViewGroup) main.findViewById(R.id.viewUsername).getParent();
        View panel = null;
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i).getId() == R.id.pnlFeedYourQuestions)
                panel = page.getChildAt(i);
        final View questions = panel;
        waitUntil("the questions panel", () -> texts(questions).contains("Post "));
        String shown = texts(questions);
        assertTrue(shown, shown.contains("Post a question") && !shown.contains("Post an exercise"));
    }

    /**
     * A passport sent from the trust screen (the document and a photo of the user holding it, picked in the gallery;
     * sending waits for both): the result screen says it will be reviewed, and the stand-in holds both uploaded
     * photos as a passport waiting for review.
     */
    @Test
    public void aDocumentIsSentForReview() throws Exception {
        signIn("doris@example.com", "Doris", "secret11");
        MainActivity main = openSettingsTab();
        // The document check opens once the session brought the server's version info.
        waitUntil("the session's version info", () -> VersionInfoHandler.INSTANCE.addListener(() -> { }));
        main.findViewById(R.id.viewAccountManage).performClick();
        final Activity account = openNext(main);
        account.findViewById(R.id.viewTrustAndConfirmation).performClick();
        waitUntil("the trust screen", () -> account.findViewById(R.id.viewDocument) != null);
        account.findViewById(R.id.viewDocument).findViewById(R.id.btnProvide).performClick();
        final Activity verify = openNext(account);
        verify.findViewById(R.id.btnUploadDocument).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Passport"));
        assertTrue(texts(verify.getWindow().getDecorView()).contains("Upload passport"));
        pickPhoto(verify, R.id.pnlFrontRoot, "front.jpg");
        assertTrue("both photos are needed", !verify.findViewById(R.id.btnSubmit).isEnabled());
        pickPhoto(verify, R.id.pnlYouAndDocRoot, "holding.jpg");
        verify.findViewById(R.id.btnSubmit).performClick();
        waitUntil("the result", () -> verify.findViewById(R.id.btnSubmit) == null);
        String result = texts(verify.getWindow().getDecorView());
        assertTrue(result, result.contains("Your document was uploaded and will be reviewed."));

        JSONObject stored = new JSONObject(signInAnswer("doris@example.com", "secret11").getJSONObject("userProfile").getString("privateBase"));
        JSONArray docs = stored.getJSONObject("docInfo").getJSONArray("docs");
        assertEquals(2, docs.length());
        assertEquals(2, docs.getJSONObject(0).getInt("doc"));
        assertEquals("waiting for review", 2, stored.getInt("docState"));
    }

    /** A photo picked in the gallery for the upload slot. */
    private void pickPhoto(Activity verify, int slot, String name) throws Exception {
        verify.findViewById(slot).findViewById(R.id.btnChoosePhoto).performClick();
        idle();
        ProfileSteps.click(ProfileSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery"));
        Intent gallery = shadowOf(verify).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(picture));
        shadowOf(verify).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        idle();
        // The device's crop screen keeps the picture whole.
        Intent crop = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        waitUntil("the picked photo", () -> verify.findViewById(slot).findViewById(R.id.imgPhoto).getVisibility() == View.VISIBLE);
    }

    /**
     * Other settings: the screen chosen to open after signing in is shown on its row and, once the screen is left,
     * saved to the server.
     */
    @Test
    public void theStartScreenChosenInOtherSettingsIsSaved() throws Exception {
        signIn("otto@example.com", "Otto", "secret11");
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewAdvancedOptions).performClick();
        Activity others = openNext(main);
        others.findViewById(R.id.viewStartScreen).performClick();
        idle();
        clickListRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chat");
        String row = texts(others.findViewById(R.id.viewStartScreen));
        assertTrue(row, row.contains("Chat"));

        others.findViewById(R.id.btnBack).performClick();
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(others);
        waitUntil("the stored start screen", () -> signInAnswer("otto@example.com", "secret11").getJSONObject("userProfile")
                .getString("privateLP").contains("\"signingScreen\":2"));
    }

    /**
     * The hidden settings behind the settings tab: five quick taps on its header ask for the developer password; a
     * wrong one opens nothing, the right one the hidden settings, whose user settings show the signed-in user's options.
     */
    @Test
    public void headerTapsAndTheDeveloperPasswordOpenTheHiddenSettings() throws Exception {
        signIn();
        MainActivity main = openSettingsTab();
        enterDeveloperPassword(main, "1234");
        assertEquals("a wrong password opens nothing", null, shadowOf(main).getNextStartedActivity());

        enterDeveloperPassword(main, developerPassword());
        Activity root = openNext(main);
        assertEquals(ActivityPreferenceRootSettings.class, root.getClass());
        clickPreference((PreferenceActivity) root, "btnUserSettings");
        Activity userSettings = openNext(root);
        String shown = texts(userSettings.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Invisible mode") && shown.contains("Admin channel"));
    }

    /**
     * Invisible mode, switched on in the hidden user settings and saved on the way back to the main screen, is on
     * when the user settings are opened again.
     */
    @Test
    public void invisibleModeStaysOnAfterReopening() throws Exception {
        signIn("ivy@example.com", "Ivy", "secret11");
        MainActivity main = openSettingsTab();
        enterDeveloperPassword(main, developerPassword());
        Activity root = openNext(main);
        clickPreference((PreferenceActivity) root, "btnUserSettings");
        PreferenceActivity userSettings = (PreferenceActivity) openNext(root);
        assertFalse(isChecked(userSettings, "switchInvisibleMode"));
        clickPreference(userSettings, "switchInvisibleMode");
        pressBack(userSettings);
        Activity back = openNext(userSettings);
        pressBack(back);
        waitUntil("invisible mode on the server", () -> (new JSONObject(signInAnswer("ivy@example.com", "secret11")
                .getJSONObject("userProfile").getString("publicBase")).optInt("profileType") & 256) != 0);

        main = (MainActivity) openNext(back);
        MainScreenTest.settle();
        main = openSettingsTab();
        enterDeveloperPassword(main, developerPassword());
        root = openNext(main);
        clickPreference((PreferenceActivity) root, "btnUserSettings");
        assertTrue(isChecked((PreferenceActivity) openNext(root), "switchInvisibleMode"));
    }

    private static boolean isChecked(PreferenceActivity screen, String key) {
        return ((android.preference.TwoStatePreference) screen.findPreference(key)).isChecked();
    }

    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Account management in developer mode (switched on in the hidden programmer settings): the nickname is edited
     * there; one that is not letters, digits and hyphens is refused, a proper one is saved to the server and shown.
     */
    @Test
    public void aNicknameIsSetInDeveloperMode() throws Exception {
        signIn("nick@example.com", "Nick", "secret11");
        MainActivity main = openSettingsTab();
        enterDeveloperPassword(main, developerPassword());
        Activity root = openNext(main);
        clickPreference((PreferenceActivity) root, "btnAppSettings");
        Activity programmer = openNext(root);
        clickPreference((PreferenceActivity) programmer, "switchDeveloperMode");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(programmer);

        main.findViewById(R.id.viewAccountManage).performClick();
        final Activity account = openNext(main);
        View nickname = account.findViewById(R.id.viewNickName);
        nickname.findViewById(R.id.btnEdit).performClick();
        ((EditText) nickname.findViewById(R.id.editText)).setText("nick 1");
        nickname.findViewById(R.id.btnEdit).performClick();
        idle();
        assertEquals("Wrong nickname mask", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ((EditText) nickname.findViewById(R.id.editText)).setText("nick-1");
        nickname.findViewById(R.id.btnEdit).performClick();
        waitUntil("the stored nickname", () -> signInAnswer("nick@example.com", "secret11").getJSONObject("userProfile")
                .getString("publicBase").contains("\"nickname\":\"nick-1\""));
    }

    private static String developerPassword() {
        int center = AppConfig.getInstance().getFlags();
        return new StringBuilder(String.valueOf(center) + center).reverse().toString();
    }

    private static void clickPreference(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    static void enterDeveloperPassword(MainActivity main, String password) {
        for (int i = 0; i < 5; i++)
            main.findViewById(R.id.txtHeader).performClick();
        idle();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) prompt.findViewById(R.id.editPassword)).setText(password);
        prompt.findViewById(R.id.btnSelect).performClick();
        idle();
    }

    /** Clicks the list row that shows the text, as a tap on it does. */
    private static void clickListRow(View root, String text) {
        View row = FindPalsTest.withText(root, text);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        idle();
    }

    /** A learned language added on the edit screen (its picker, then the language list) is saved to the server. */
    @Test
    public void aLearnedLanguageIsAdded() throws Exception {
        signIn("leo@example.com", "Leo", "secret11");
        MainActivity main = openSettingsTab();
        Activity edit = open(ActivitySettings.class, ActivitySettings.getEditProfileIntent(main));
        ProfileSteps.click(ProfileSteps.withText(edit.findViewById(R.id.viewImLearning), "Add more"));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ProfileSteps.click(picker.findViewById(R.id.viewLanguage));
        // The list is filled once its dialog has been laid out and shown (a step posted on the main thread).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AdapterView<?> list = (AdapterView<?>) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof LanguageItem && "German".equals(((LanguageItem) list.getAdapter().getItem(i)).getSearchText()))
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
        idle();
        ProfileSteps.click(picker.findViewById(R.id.btnSave));
        String learning = texts(edit.findViewById(R.id.viewImLearning));
        assertTrue(learning, learning.contains("German"));

        edit.findViewById(R.id.btnSave).performClick();
        waitUntil("the stored language", () -> signInAnswer("leo@example.com", "secret11").getJSONObject("userProfile")
                .getString("publicBase").contains("\"langsLearn\":[{\"locale\":\"de\""));
    }

    /** The first view of the kind under the root. */
    private static View find(View root, Class<?> kind) {
        if (kind.isInstance(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static EditText aboutYou(Activity edit) {
        return inputOf(edit, R.id.viewAboutYou);
    }

    private static EditText inputOf(Activity edit, int row) {
        return (EditText) ((ViewGroup) edit.findViewById(row).findViewById(R.id.pnlValue)).getChildAt(0);
    }

    private void changePassword(Activity account, String oldPassword, String newPassword) {
        ShadowAlertDialog.reset();
        ((EditText) account.findViewById(R.id.viewTypeOldPassword).findViewById(R.id.editText)).setText(oldPassword);
        ((EditText) account.findViewById(R.id.viewTypeNewPassword).findViewById(R.id.editText)).setText(newPassword);
        account.findViewById(R.id.viewSave).findViewById(R.id.txtButton).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The error code the stand-in answers a sign-in with this e-mail and password (0 = signed in). */
    private int signInError(String email, String password) throws Exception {
        org.json.JSONObject answer = signInAnswer(email, password);
        return answer.has("authorization") ? 0 : answer.optJSONObject("err").optInt("code");
    }

    /** The stand-in's answer to a sign-in with this e-mail and password (with the stored profile when it signs in). */
    private org.json.JSONObject signInAnswer(String email, String password) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-1").digest((email.toLowerCase() + password).getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder hash = new StringBuilder();
        for (byte b : h)
            hash.append(String.format("%02x", b));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/account/langp/v4/signin").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"passwordHash\":\"" + hash + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
