package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.EditText;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17, settings: the settings tab of the main screen and the screens its rows open, account management and
 * the password change there (a wrong old password refused, the right one changing it on the server).
 */
public class SettingsTest extends JobTest {

    /** The main screen opened on its settings tab by the app's own tab intent (FragmentArgs "tabMainSettings"). */
    protected MainActivity openSettingsTab() {
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        return open(MainActivity.class, intent);
    }

    /**
     * About's Terms of Use opens the page the server's link variables name: the session's links marker differs
     * from the shipped copy's, so the app fetches /varinfo/link_variables.json from the stand-in and reads it.
     */
    @Test
    public void aboutOpensTheTermsTheServersLinkVariablesName() throws Exception {
        signIn();
        MainActivity main = openSettingsTab();
        waitUntil("the server's link variables", () -> "1".equals(ServerRegistry.getProvider().getBeSettings().getMarker()));
        main.findViewById(R.id.viewAbout).performClick();
        waitUntil("the about page", () -> main.findViewById(R.id.viewTermsOfUse) != null);
        main.findViewById(R.id.viewTermsOfUse).performClick();
        Activity browser = openNext(main);
        String url = String.valueOf(browser.getIntent().getExtras());
        assertTrue(url, url.contains("127.0.0.1:" + port + "/links/1/term_of_use"));
    }

    /** The trust screen's score: low for a new account, good once its phone is verified (the server's verification flags). */
    @Test
    public void aVerifiedPhoneRaisesTheTrustScore() throws Exception {
        AuthSteps.keepPrinted();
        signIn();
        String before = texts(open(ActivitySettings.class, ActivitySettings.getTrustAndConfirmationIntent(app)).findViewById(R.id.viewTrustLevel));
        assertTrue(before, before.contains("Low") && !before.contains("Good"));

        // The phone and SMS permissions the verification asks for (the server first offers the automatic call check).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        final ActivityVerifyPhone verify = open(ActivityVerifyPhone.class, new Intent(app, ActivityVerifyPhone.class));
        ((EditText) verify.findViewById(R.id.txtPhoneCode)).setText("49");
        ((EditText) verify.findViewById(R.id.txtPhoneNumber)).setText("15123456789");
        idle();
        verify.findViewById(R.id.btnContinue).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the SMS code step", () -> verify.findViewById(R.id.etxtSmsCode) != null);
        TextView code = (TextView) verify.findViewById(R.id.etxtSmsCode);
        code.setText(AuthSteps.lastPrinted("SMS code for +4915123456789: "));
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitUntil("the verification", () -> texts(verify.getWindow().getDecorView()).contains("You were successfully verified."));

        final Activity trust = open(ActivitySettings.class, ActivitySettings.getTrustAndConfirmationIntent(app));
        waitUntil("the good score", () -> texts(trust.findViewById(R.id.viewTrustLevel)).contains("Good"));
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        ProfileSession session = signIn();
        MainActivity main = openSettingsTab();
        String menu = texts(main.getWindow().getDecorView());
        assertTrue(menu, menu.contains("Account management") && menu.contains("Notifications")
                && menu.contains(session.getUserId()));

        main.findViewById(R.id.viewNotifications).performClick();
        String notifications = texts(openNext(main).getWindow().getDecorView());
        assertTrue(notifications, notifications.contains("Receive push notifications"));

        main.findViewById(R.id.viewVoip).performClick();
        String voip = texts(openNext(main).getWindow().getDecorView());
        assertTrue(voip, voip.contains("Accept calls"));

        main.findViewById(R.id.viewChatSettings).performClick();
        String chat = texts(openNext(main).getWindow().getDecorView());
        assertTrue(chat, chat.contains("Users from"));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        signIn("pat@example.com", "Pat", "secret11");
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.viewAccountManage).performClick();
        final Activity account = openNext(main);
        account.findViewById(R.id.viewChangePasswordNew).performClick();
        waitUntil("the password form", () -> account.findViewById(R.id.viewTypeOldPassword) != null);

        changePassword(account, "wrong11", "secret22");
        waitUntil("the refusal", () -> dialogMessage().contains("does not match"));
        assertEquals("the old password still signs in", 0, signInError("pat@example.com", "secret11"));

        changePassword(account, "secret11", "secret22");
        waitUntil("the success", () -> !dialogMessage().contains("does not match") && !dialogMessage().isEmpty());
        assertEquals("the new password signs in", 0, signInError("pat@example.com", "secret22"));
        assertTrue("the old one no more", signInError("pat@example.com", "secret11") != 0);
    }

    private void changePassword(Activity account, String oldPassword, String newPassword) {
        ShadowAlertDialog.reset();
        ((EditText) account.findViewById(R.id.viewTypeOldPassword).findViewById(R.id.editText)).setText(oldPassword);
        ((EditText) account.findViewById(R.id.viewTypeNewPassword).findViewById(R.id.editText)).setText(newPassword);
        account.findViewById(R.id.viewSave).findViewById(R.id.txtButton).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The error code the stand-in answers a sign-in with this e-mail and password (0 = signed in). */
    private int signInError(String email, String password) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-1").digest((email.toLowerCase() + password).getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder hash = new StringBuilder();
        for (byte b : h)
            hash.append(String.format("%02x", b));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/account/langp/v4/signin").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"passwordHash\":\"" + hash + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        org.json.JSONObject answer = new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return answer.has("authorization") ? 0 : answer.optJSONObject("err").optInt("code");
    }
}
