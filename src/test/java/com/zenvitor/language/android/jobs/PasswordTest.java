package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a forgotten password reset by e-mail, and signing in with the new one. */
public class PasswordTest extends JobTest {

    @Test
    public void forgottenPasswordIsResetByEmail() throws Exception {
        AuthSteps.keepPrinted();
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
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
}
