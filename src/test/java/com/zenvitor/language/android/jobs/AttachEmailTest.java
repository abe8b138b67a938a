package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityAttachEmail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: attaching an e-mail to the signed-in account (as the trust settings open it); a wrong password and a taken e-mail refused. */
public class AttachEmailTest extends JobTest {

    private Activity attach(String email, String password) throws Exception {
        signIn("ann@example.com", "Ann", "secret1");
        Activity screen = open(ActivityAttachEmail.class, new Intent(app, ActivityAttachEmail.class));
        ((EditText) screen.findViewById(R.id.etxtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etxtPassword)).setText(password);
        screen.findViewById(R.id.btnNext).performClick();
        return screen;
    }

    @Test
    public void emailIsAttached() throws Exception {
        attach("ann.new@example.com", "secret1");
        waitUntil("the confirmation", () -> AuthSteps.dialogTexts().contains("Your email is attached. Check your inbox to verify it."));
        assertTrue(AuthSteps.serverHasAccount(port, "ann.new@example.com"));
    }

    @Test
    public void typedEmailSurvivesAnAppSwitch() throws Exception {
        signIn("ann@example.com", "Ann", "secret1");
        ActivityController<ActivityAttachEmail> controller = Robolectric.buildActivity(ActivityAttachEmail.class,
                new Intent(app, ActivityAttachEmail.class)).setup();
        idle();
        Activity screen = controller.get();
        ((EditText) screen.findViewById(R.id.etxtEmail)).setText("ann.new@example.com");
        ((EditText) screen.findViewById(R.id.etxtPassword)).setText("secret1");
        controller.pause().stop().restart().start().resume();
        idle();
        screen.findViewById(R.id.btnNext).performClick();
        waitUntil("the confirmation", () -> AuthSteps.dialogTexts().contains("Your email is attached. Check your inbox to verify it."));
        controller.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        attach("ann.new@example.com", "secret9");
        waitUntil("the refusal", () -> AuthSteps.dialogTexts().contains("The password is incorrect"));
        assertFalse(AuthSteps.serverHasAccount(port, "ann.new@example.com"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        AuthSteps.registerOnServer(port, "bob@example.com", "secret2");
        attach("bob@example.com", "secret1");
        waitUntil("the refusal", () -> AuthSteps.dialogTexts().contains("This email is taken by another account"));
        assertTrue(AuthSteps.serverHasAccount(port, "ann@example.com"));
    }
}
