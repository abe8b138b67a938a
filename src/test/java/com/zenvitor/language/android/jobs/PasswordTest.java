package com.zenvitor.language.android.jobs;

import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
}
