package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivityResetContent;
import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import standin.StandInServer;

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

    @Test
    public void facebookSignInMakesTheAccountAndSignsIn() throws Exception {
        com.facebook.login.LoginManager.getInstance().setNextResult(
                new com.facebook.login.LoginResult(new com.facebook.AccessToken("fb-token", "fb-4711")));
        final ActivityLogin login = openSignIn();
        login.findViewById(R.id.btnFacebook).performClick();
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        assertNotNull(SessionManager.currentProfile().getUserId());
    }

    /**
     * Signing out and in again keeps the local content, even after the profile changed on another device; once the
     * server's content was reset, the next sign-in shows the reset screen, and only that one.
     */
    @Test
    public void onlyAServerResetResetsTheLocalContent() throws Exception {
        AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        assertFalse(signInShowsTheReset());
        JSONObject other = AuthSteps.post(port, "/account/social/v4/signin", new JSONObject().put("method", 2)
                .put("email", "ann@example.com").put("passwordHash", MessageUtils.sha1Salted("ann@example.com", "secret1")));
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", other.getString("authorization"))
                .put("publicBase", new JSONObject().put("firstName", "Annika")));
        assertFalse(signInShowsTheReset());
        StandInServer.resetContent();
        assertTrue(signInShowsTheReset());
        assertFalse(signInShowsTheReset());
    }

    /** Signs in on the login screen and out again as the settings' Log out does; whether the reset screen was opened. */
    private boolean signInShowsTheReset() throws Exception {
        final ActivityLogin login = openSignIn();
        enterEmailAndPassword(login, "ann@example.com", "secret1");
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        boolean reset = false;
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; )
            reset |= next.getComponent().getClassName().equals(ActivityResetContent.class.getName());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();
        SessionManager.submitText(SessionManager.currentProfile().getKey());
        waitUntil("the sign-out", () -> SessionManager.currentProfile() == null);
        return reset;
    }
}
