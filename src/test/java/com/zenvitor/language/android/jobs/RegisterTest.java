package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: registering with an e-mail or a phone number, a name and a password, and the full registration steps
 * after it; a taken e-mail and a short password refused.
 */
public class RegisterTest extends JobTest {

    /** From the start to the register screen's tabs (the phone tab shown first). */
    private ActivityLogin openRegister() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.btnRegister).performClick();
        waitUntil("the register screen", () -> login.findViewById(R.id.btnTabPhone) != null);
        assertTrue(texts(login.getWindow().getDecorView()).contains("Register using"));
        return login;
    }

    private void enterEmail(final ActivityLogin login, String email) throws Exception {
        login.findViewById(R.id.btnTabEmail).performClick();
        idle();
        ((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the name and password screen", () -> login.findViewById(R.id.etxtName) != null);
    }

    private void enterNameAndPassword(ActivityLogin login, String name, String password) {
        ((EditText) login.findViewById(R.id.etxtName)).setText(name);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText(password);
        login.findViewById(R.id.btnCheckPolicy).performClick();
        login.findViewById(R.id.btnCheckTerms).performClick();
        login.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void emailRegistrationMakesTheAccountAndSignsIn() throws Exception {
        ProfileSession session = signIn("pat@example.com", "Pat", "secret1");
        assertTrue(AuthSteps.serverHasAccount(port, "pat@example.com"));
        assertEquals("Pat", session.getCurrentProfile().getFirstName());
        assertEquals("pat@example.com", session.getCurrentProfile().getEmail());
    }

    /**
     * A new account goes on to the full registration: photo and gender (no going on without a photo; leaving
     * asks to confirm), nationality, then the native and learnt languages; Update Account saves them on the
     * server, and the app goes on to its main screen.
     */
    @Test
    public void registrationGoesOnToTheFullRegistrationSteps() throws Exception {
        final ActivityLogin login = openRegister();
        enterEmail(login, "pat@example.com");
        enterNameAndPassword(login, "Pat", "secret1");
        waitUntil("the signed-in session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        final Activity steps = openNext(login);
        assertTrue(steps.getClass().getSimpleName(), steps instanceof ActivityRegistrationFull);
        waitUntil("the first step", () -> steps.findViewById(R.id.btnMale) != null);
        String shown = texts(steps.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Male") && shown.contains("Female"));
        steps.findViewById(R.id.btnMale).performClick();
        idle();
        assertFalse("no photo yet", steps.findViewById(R.id.btnNext).isEnabled());

        steps.findViewById(R.id.imgCancel).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Cancel changes"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        pickPhoto(steps);
        waitUntil("the photo", () -> steps.findViewById(R.id.btnNext).isEnabled());
        steps.findViewById(R.id.btnNext).performClick();
        waitUntil("the second step", () -> steps.findViewById(R.id.pnlNationality) != null);
        steps.findViewById(R.id.pnlNationality).performClick();
        pick("Albania");
        assertTrue(texts(steps.getWindow().getDecorView()).contains("Albania"));
        // The nationality chosen, the languages come next.
        steps.findViewById(R.id.btnNext).performClick();
        waitUntil("the third step", () -> steps.findViewById(R.id.btnUpdateAccount) != null);

        // The languages: the native one and the one learnt.
        steps.findViewById(R.id.pnlNativeLang).performClick();
        pick("Albanian");
        steps.findViewById(R.id.pnlLearn).performClick();
        pick("Arabic");
        shown = texts(steps.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Albanian") && shown.contains("Arabic"));

        // Update Account: the server holds the profile, and the app goes on.
        steps.findViewById(R.id.btnUpdateAccount).performClick();
        final String userId = SessionManager.currentProfile().getUserId();
        waitUntil("the saved profile", () -> storedProfile(userId).has("nationality"));
        JSONObject stored = storedProfile(userId);
        assertEquals(1, stored.getInt("gender"));
        assertEquals("AL", stored.getString("nationality"));
        assertTrue(stored.toString(), stored.getString("avatarUrl").startsWith("/useravatars/"));
        assertEquals("sq", stored.getJSONArray("langsNative").getJSONObject(0).getString("locale"));
        assertEquals("ar", stored.getJSONArray("langsLearn").getJSONObject(0).getString("locale"));
        // The server counts the profile complete; its trust below the provider's level, the last step offers to
        // raise it now or later, and later goes on to the main screen.
        waitUntil("the trust step", () -> steps.findViewById(R.id.btnProvideLater) != null);
        assertEquals(1, SessionManager.currentProfile().getProfileInfo().getProfileState());
        steps.findViewById(R.id.btnProvideLater).performClick();
        assertTrue(openNext(steps) instanceof MainActivity);
    }

    private JSONObject storedProfile(String userId) throws Exception {
        return new JSONObject(AuthSteps.post(port, "/api/userprofile/v1/usersget",
                new JSONObject().put("users", new JSONArray().put(userId))).getJSONArray("users")
                .getJSONObject(0).getString("publicBase"));
    }

    /**
     * The photo menu's gallery (the community guidelines notice closed), a picture picked there, and the
     * cropper, which writes the square back to the output it was given.
     */
    private void pickPhoto(Activity steps) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        steps.findViewById(R.id.imgProfilePhoto).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery");
        idle();
        Dialog guidelines = ShadowDialog.getLatestDialog();
        if (guidelines instanceof AlertDialog && guidelines.isShowing())
            ((AlertDialog) guidelines).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent gallery = shadowOf(steps).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(picture));
        shadowOf(steps).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", picked));
        idle();
        Intent crop = shadowOf(steps).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(steps).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** In the picker dialog showing now (its list fills a moment after it shows), the row with the text. */
    private static void pick(String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) findType(picker.getWindow().getDecorView(), ListView.class);
        View row = find(list, text);
        assertNotNull(text, row);
        while (row.getParent() != list)
            row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        assertFalse(picker.isShowing());
    }

    /** Clicks the view showing the text (or its nearest parent that takes clicks). */
    private static void clickText(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        while (!found.hasOnClickListeners())
            found = (View) found.getParent();
        found.performClick();
    }

    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = findType(((ViewGroup) view).getChildAt(i), type);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        final ActivityLogin login = openRegister();
        enterEmail(login, "ann@example.com");
        enterNameAndPassword(login, "Pat", "secret9");
        waitUntil("the refusal", () -> AuthSteps.dialogTexts().contains("This email is taken by another account"));
        assertNull(SessionManager.currentProfile());
        assertFalse(login.isFinishing());
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnythingIsSent() throws Exception {
        final ActivityLogin login = openRegister();
        enterEmail(login, "pat@example.com");
        enterNameAndPassword(login, "Pat", "abc");
        idle();
        assertEquals("The password must have at least 6 characters", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        idle();
        assertFalse(AuthSteps.serverHasAccount(port, "pat@example.com"));
        assertNotNull(login.findViewById(R.id.etxtName));
    }

    @Test
    public void phoneRegistrationWithTheSmsCode() throws Exception {
        AuthSteps.keepPrinted();
        final ActivityLogin login = openRegister();
        ((EditText) login.findViewById(R.id.txtPhoneCode)).setText("49");
        ((EditText) login.findViewById(R.id.txtPhoneNumber)).setText("15123456789");
        idle();
        login.findViewById(R.id.btnNext).performClick();
        idle();
        // "Is this your correct number?" with the country the code gives.
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("Is this your correct number?") && asked.contains("Germany"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the name and password screen", () -> login.findViewById(R.id.etxtName) != null);
        enterNameAndPassword(login, "Pat", "secret1");
        // Automatic verification first; the user asks for an SMS instead and types the code it brought.
        waitUntil("the automatic verification", () -> login.findViewById(R.id.btnSmsInstead) != null);
        waitUntil("the SMS code", () -> AuthSteps.lastPrinted("SMS code for +4915123456789: ") != null);
        final String code = AuthSteps.lastPrinted("SMS code for +4915123456789: ");
        login.findViewById(R.id.btnSmsInstead).performClick();
        waitUntil("the SMS code screen", () -> login.findViewById(R.id.etxtSmsCode) != null);
        TextView codeField = (TextView) login.findViewById(R.id.etxtSmsCode);
        codeField.setText(code);
        codeField.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        assertTrue(AuthSteps.serverHasAccount(port, "+4915123456789"));
        assertEquals("Pat", SessionManager.currentProfile().getCurrentProfile().getFirstName());
    }
}
