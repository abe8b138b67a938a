package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: signing in with e-mail and password, a wrong password, and a social sign-in that is cancelled. */
public class LoginTest extends JobTest {

    /** From the start to the sign-in tab of the login screen, as a returning user (the intro seen before). */
    private ActivityLogin openSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppConfig.getInstance().setGetStartedComplete(true);
        final ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil("the sign-in screen", () -> login.findViewById(R.id.btnTabEmail) != null);
        assertTrue(texts(login.getWindow().getDecorView()).contains("Sign in by"));
        login.findViewById(R.id.btnTabEmail).performClick();
        idle();
        return login;
    }

    private void enterEmailAndPassword(final ActivityLogin login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the password screen", () -> login.findViewById(R.id.btnForgotPassword) != null);
        assertTrue(texts(login.getWindow().getDecorView()).contains(email));
        ((EditText) login.findViewById(R.id.etxtPassword)).setText(password);
        login.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void emailAndPasswordSignIn() throws Exception {
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        final ActivityLogin login = openSignIn();
        enterEmailAndPassword(login, "ann@example.com", "secret1");
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        assertEquals("ann@example.com", SessionManager.currentProfile().getCurrentProfile().getEmail());
        Activity splash = openNext(login);
        assertTrue(splash instanceof ActivitySplash);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        final ActivityLogin login = openSignIn();
        enterEmailAndPassword(login, "ann@example.com", "secret2");
        waitUntil("the refusal", () -> AuthSteps.dialogTexts().contains("The email or password is incorrect."));
        assertNull(SessionManager.currentProfile());
        assertFalse(login.isFinishing());
    }

    @Test
    public void cancelledFacebookSignInLeavesTheUserSignedOut() throws Exception {
        final ActivityLogin login = openSignIn();
        assertNotNull(login.findViewById(R.id.btnFacebook));
        login.findViewById(R.id.btnFacebook).performClick();
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNull(SessionManager.currentProfile());
        assertFalse(login.isFinishing());
        assertEquals(com.zenvitor.language.android.help_classes.login.LoginController.ProgressState.None,
                login.ensureInitialized().getLoginState());
    }
}
