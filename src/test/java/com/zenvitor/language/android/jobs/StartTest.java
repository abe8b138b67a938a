package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;

import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start. Without a session the splash opens the login screen; with one, the main screen. */
public class StartTest extends JobTest {

    @Test
    public void withoutSessionTheSplashOpensTheLoginScreen() throws Exception {
        Activity next = start(ActivityLogin.class);
        String shown = texts(next.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sign In") && shown.contains("Register"));
    }

    @Test
    public void withSessionTheSplashOpensTheMainScreen() throws Exception {
        signIn();
        Activity splash = open(ActivitySplash.class, new Intent(Intent.ACTION_MAIN));
        Intent next = null;
        for (int tries = 0; tries < 100 && next == null; tries++) {
            idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null)
                Thread.sleep(50);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
