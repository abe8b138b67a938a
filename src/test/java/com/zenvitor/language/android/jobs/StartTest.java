package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvitor.language.android.entities.profile.ConnectionStatus;
import com.zenvitor.language.android.ui.activities.ActivityMaintenance;

import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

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

    /** The server goes into maintenance while the app runs: the maintenance screen shows its notice until it ends. */
    @Test
    public void maintenanceShowsItsScreenUntilTheServerIsBack() throws Exception {
        MainActivity main = signInCompleted();
        waitUntil("the open session", () -> ConnectionStatus.getInstance().getState() == 1);
        StandInServer.setMaintenance("Back at noon");
        // The session's next poll is answered with the notice.
        Intent next = null;
        for (int tries = 0; tries < 400 && next == null; tries++) {
            idle();
            next = shadowOf(main).getNextStartedActivity();
            if (next == null)
                Thread.sleep(50);
        }
        assertEquals(ActivityMaintenance.class.getName(), next.getComponent().getClassName());
        ShadowDialog.reset();
        Activity maintenance = open(ActivityMaintenance.class, next);
        assertTrue(AuthSteps.dialogTexts(), AuthSteps.dialogTexts().contains("Back at noon"));

        StandInServer.setMaintenance(null);
        // The screen asks the server again after a while; the answer without a notice reopens it, and it goes on.
        Activity screen = maintenance;
        for (int hops = 0; hops < 4 && screen instanceof ActivityMaintenance; hops++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            screen = openNext(screen);
        }
        assertEquals(ActivitySplash.class, screen.getClass());
    }
}
