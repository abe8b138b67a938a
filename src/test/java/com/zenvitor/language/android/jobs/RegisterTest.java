package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: registering with an e-mail or a phone number, a name and a password; a taken e-mail and a short
 * password refused.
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
     * A new account goes on to the full registration: its first step asks for a photo and the gender, and
     * cannot go on without a photo; leaving asks to confirm.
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
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the steps left", steps::isFinishing);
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
        final String code = AuthSteps.lastPrinted("SMS code for +4915123456789: ");
        assertNotNull(code);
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
