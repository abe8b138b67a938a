package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.ui.activities.ActivitySplash;
import com.zenvitor.language.android.ui.activities.MainActivity;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app (ProgramController from the manifest) on Robolectric, pointed by its own developer
 * settings at the server stand-in on 127.0.0.1, as the start does. Screens are opened the way the app opens them.
 */
@RunWith(JobRunner.class)
public abstract class JobTest {

    protected Context app;
    protected int port;

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings.developer", Context.MODE_PRIVATE).edit()
                .putInt("devEndpoint", 4).putString("devEndpointAddress", "http://127.0.0.1:" + port).commit();
        app.getSharedPreferences("App.config", Context.MODE_PRIVATE).edit().putBoolean("secureConnection", false).commit();
        // The phone verification library's base URL setting, in its preferences named after the app's label.
        app.getSharedPreferences(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), Context.MODE_PRIVATE)
                .edit().putString("TS_BASE_URL", "http://127.0.0.1:" + port).commit();
    }

    /** The screens a test opened; closed after it, as a user leaving the app, so none hears the next test's broadcasts. */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void stopServer() throws Exception {
        // A session a test left running is closed the way the app signs out, so the next test starts signed out.
        ProfileSession session = SessionManager.currentProfile();
        if (session != null) {
            SessionManager.submitText(session.getUserId());
            waitUntil("the sign-out", () -> SessionManager.currentProfile() == null);
        }
        StandInServer.stop();
        for (ActivityController<?> screen : opened)
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException | AssertionError alreadyGone) {
                // a screen the app finished itself, or one already stopped
            }
        idle();
    }

    private static int accountCount;

    /**
     * A new account, registered on the stand-in through the app's own registration screens (start, login screen,
     * Register, e-mail tab, name and password) and so signed in; returns the running session. The main screen
     * is then opened with openMain().
     */
    protected ProfileSession signIn() throws Exception {
        accountCount++;
        return signIn("tester" + accountCount + "@example.com", "Tester" + accountCount, "secret" + accountCount);
    }

    protected ProfileSession signIn(String email, String name, String password) throws Exception {
        // The storage permission the login screen asks for, as a user grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity login = start(ActivityLogin.class);
        login.findViewById(R.id.btnRegister).performClick();
        waitUntil("the sign-in/register screen", () -> login.findViewById(R.id.btnTabEmail) != null);
        login.findViewById(R.id.btnTabEmail).performClick();
        idle();
        ((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the name and password screen", () -> login.findViewById(R.id.etxtName) != null);
        ((EditText) login.findViewById(R.id.etxtName)).setText(name);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText(password);
        login.findViewById(R.id.btnCheckPolicy).performClick();
        login.findViewById(R.id.btnCheckTerms).performClick();
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the signed-in session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        // The login screen started the splash, which openMain() opens: what was started is let go.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            idle();
        }
        while (shadowOf(login).getNextStartedActivity() != null)
            idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();
        ProfileSession session = SessionManager.currentProfile();
        assertNotNull(session);
        return session;
    }

    /**
     * A user whose profile was completed earlier (its regState 1, as the completion steps commit it) signs in on the
     * login screen (ann@example.com, made on the stand-in unless a test made it first); the main screen opens.
     */
    protected MainActivity signInCompleted() throws Exception {
        if (!AuthSteps.serverHasAccount(port, "ann@example.com"))
            AuthSteps.registerOnServer(port, "ann@example.com", "secret1");
        JSONObject auth = AuthSteps.post(port, "/account/social/v4/signin", new JSONObject().put("method", 2)
                .put("email", "ann@example.com").put("passwordHash", MessageUtils.sha1Salted("ann@example.com", "secret1")));
        AuthSteps.post(port, "/account/social/v4/commit", new JSONObject().put("authorization", auth.getString("authorization"))
                .put("privateBase", new JSONObject().put("regState", 1)));

        final ActivityLogin login = signInOnLoginScreen("ann@example.com", "secret1");
        // The splash the login screen started is let go: openMain() opens it.
        while (shadowOf(login).getNextStartedActivity() != null)
            idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            idle();
        assertEquals(1, SessionManager.currentProfile().getProfileInfo().getCompletionStatus());
        MainActivity main = openMain();
        MainScreenTest.settle();
        return main;
    }

    /**
     * A returning user (the intro seen before) on the login screen: the storage permission granted, Sign In, the
     * e-mail tab and the e-mail, up to the password screen.
     */
    protected ActivityLogin openPasswordScreen(String email) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppConfig.getInstance().setGetStartedComplete(true);
        final ActivityLogin login = start(ActivityLogin.class);
        login.findViewById(R.id.btnSignIn).performClick();
        waitUntil("the sign-in screen", () -> login.findViewById(R.id.btnTabEmail) != null);
        login.findViewById(R.id.btnTabEmail).performClick();
        idle();
        ((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the password screen", () -> login.findViewById(R.id.btnForgotPassword) != null);
        return login;
    }

    /** The e-mail sign-in of the login screen (openPasswordScreen, then the password) through to the session. */
    protected ActivityLogin signInOnLoginScreen(String email, String password) throws Exception {
        final ActivityLogin login = openPasswordScreen(email);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText(password);
        login.findViewById(R.id.btnNext).performClick();
        waitUntil("the session", () -> SessionManager.currentProfile() != null && login.isFinishing());
        return login;
    }

    /** The start with a signed-in session: the splash, then the main screen it opens. */
    protected MainActivity openMain() throws Exception {
        return start(MainActivity.class);
    }

    /** The main screen opened on its chat tab, as a user opens it. */
    protected MainActivity openChatTab() throws Exception {
        MainActivity main = openMain();
        MainScreenTest.settle();
        MainScreenTest.openTab(main, R.id.btnTabChat);
        return main;
    }

    /** The chat tab's list, once it shows a conversation row. */
    protected static RecyclerView conversationRows(MainActivity main) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.lvFreeChats);
        waitUntil("the conversation row", () -> {
            MainScreenTest.settle();
            return list.getChildCount() > 0;
        });
        return list;
    }

    /**
     * The chat list's leading New chats row (the chats of pals who wrote first, never answered or opened) opens the
     * new chats group: its list, once it shows a chat.
     */
    protected static RecyclerView newChats(MainActivity main) throws Exception {
        conversationRows(main).getChildAt(0).performClick();
        waitUntil("the new chats group's chat", () -> {
            MainScreenTest.settle();
            RecyclerView group = (RecyclerView) main.findViewById(R.id.chatsList);
            return group != null && group.getChildCount() > 0;
        });
        return (RecyclerView) main.findViewById(R.id.chatsList);
    }

    /** The screen's back key, as a user leaves it: it finishes and is paused, stopped and destroyed. */
    protected void back(Activity screen) throws Exception {
        screen.onBackPressed();
        for (ActivityController<?> controller : opened)
            if (controller.get() == screen)
                controller.pause().stop().destroy();
        MainScreenTest.settle();
    }

    /**
     * The start as a user launches the app: the splash and the screens it leads on to (the first start's
     * housekeeping, the splash again), up to the first screen of the given kind.
     */
    protected <T extends Activity> T start(Class<T> until) throws Exception {
        Activity screen = open(ActivitySplash.class, new Intent(Intent.ACTION_MAIN));
        for (int hops = 0; hops < 4 && !until.isInstance(screen); hops++)
            screen = openNext(screen);
        if (!until.isInstance(screen))
            fail("the start reached " + screen.getClass().getSimpleName() + ", not " + until.getSimpleName());
        return until.cast(screen);
    }

    /** Builds the activity through its whole start (create, start, resume, visible). */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /**
     * The next activity the given one (or the app) started, opened in turn; waits up to 10 s (the first start's
     * housekeeping holds its screen 5 s).
     */
    protected Activity openNext(Activity from) throws Exception {
        Intent next = null;
        for (int tries = 0; tries < 200 && next == null; tries++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
            if (next == null)
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null)
                Thread.sleep(50);
        }
        if (next == null)
            fail("no screen was opened after " + from.getClass().getSimpleName());
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (background threads and the main looper both running) until the condition holds, at most 10 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int tries = 0; tries < 200; tries++) {
            idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The visible text of every TextView under the view, one line each. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
