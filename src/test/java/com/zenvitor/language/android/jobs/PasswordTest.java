package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a forgotten password reset by e-mail, and signing in with the new one. */
public class PasswordTest extends JobTest {

    @Test
    public void forgottenPasswordIsResetByEmail() throws Exception {
        AuthSteps.keepPrinted();
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        final ActivityLogin login = openPasswordScreen("ann@example.com");
        login.findViewById(R.id.btnForgotPassword).performClick();
        waitUntil("the new password", () -> AuthSteps.lastPrinted("new password for ann@example.com: ") != null);
        String fresh = AuthSteps.lastPrinted("new password for ann@example.com: ");
        waitUntil("the end of the request", () -> login.ensureInitialized().getLoginState()
                == com.zenvitor.language.android.help_classes.login.LoginController.ProgressState.None);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText(fresh);
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        assertNotNull(SessionManager.currentProfile());
        assertEquals("ann@example.com", SessionManager.currentProfile().getCurrentProfile().getEmail());
    }

    @Test
    public void phoneSignInOffersTheResetByTheKnownEmail() throws Exception {
        AuthSteps.keepPrinted();
        AuthSteps.registerOnServer(port, "pat@example.com", "secret1");
        // The e-mail an earlier sign-in on this device left to fill the form.
        AppConfig.getInstance().setPriorityEmail("pat@example.com");
        AppConfig.getInstance().setGetStartedComplete(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil("the sign-in screen", () -> login.findViewById(R.id.txtPhoneNumber) != null);
        ((EditText) login.findViewById(R.id.txtPhoneCode)).setText("49");
        ((EditText) login.findViewById(R.id.txtPhoneNumber)).setText("15123456789");
        idle();
        login.findViewById(R.id.btnNext).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the password screen", () -> login.findViewById(R.id.btnForgotPassword) != null);
        login.findViewById(R.id.btnForgotPassword).performClick();
        waitUntil("the reset screen", () -> login.findViewById(R.id.btnResetByEmail) != null);
        TextView byEmail = (TextView) login.findViewById(R.id.btnResetByEmail);
        assertTrue(byEmail.isShown() && byEmail.getText().toString().endsWith("\npat@example.com"));
        byEmail.performClick();
        waitUntil("the new password", () -> AuthSteps.lastPrinted("new password for pat@example.com: ") != null);
    }
}
