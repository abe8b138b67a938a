package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: verifying a phone number of a signed-in account: the server offers the automatic verification first;
 * a device that holds the number takes the call (a flash call, or a voice call once a flash call went
 * unanswered), any other asks for the SMS code; a wrong code refused.
 */
public class VerifyPhoneTest extends JobTest {

    /** Sign-in, with the phone and SMS permissions the user grants when asked. */
    private ShadowTelephonyManager signInWithPermissions() throws Exception {
        AuthSteps.keepPrinted();
        signIn("ann@example.com", "Ann", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS);
        // The telephony service the verification library listens on (the app's localized context).
        return shadowOf((TelephonyManager) ProgramAccess.getContext().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Settings' trust screen opens the verification; the number is entered and confirmed. */
    private ActivityVerifyPhone confirmNumber(boolean deviceHoldsIt) throws Exception {
        final ActivityVerifyPhone screen = open(ActivityVerifyPhone.class, new Intent(app, ActivityVerifyPhone.class));
        if (deviceHoldsIt) {
            // The SIM's number, as the screen reads it.
            ShadowTelephonyManager sim = shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE));
            sim.setLine1Number("+4915123456789");
            sim.setNetworkCountryIso("de");
        }
        ((EditText) screen.findViewById(R.id.txtPhoneCode)).setText("49");
        ((EditText) screen.findViewById(R.id.txtPhoneNumber)).setText("15123456789");
        idle();
        screen.findViewById(R.id.btnContinue).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("Germany") && asked.contains("+49 15123456789"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    /** A device without that number: after the offer of the automatic verification the SMS code is asked. */
    private ActivityVerifyPhone enterNumber() throws Exception {
        signInWithPermissions();
        final ActivityVerifyPhone screen = confirmNumber(false);
        waitUntil("the SMS code step", () -> screen.findViewById(R.id.etxtSmsCode) != null
                && texts(screen.getWindow().getDecorView()).contains("We will read the SMS automatically"));
        return screen;
    }

    /** On a device that holds the number: confirms it and waits until the server placed the call and the app listens for it. */
    private ActivityVerifyPhone waitForCall(final ShadowTelephonyManager phone, String kind) throws Exception {
        final Object earlier = phone.getListener();
        final ActivityVerifyPhone screen = confirmNumber(true);
        waitUntil("the automatic step", () -> screen.findViewById(R.id.btnSmsInstead) != null);
        waitUntil("the " + kind + " call", () -> AuthSteps.lastPrinted("verification call (" + kind + ") to +4915123456789 from ") != null
                && phone.getListener() != null && phone.getListener() != earlier);
        return screen;
    }

    @Test
    public void phoneIsVerifiedByTheFlashCall() throws Exception {
        ShadowTelephonyManager phone = signInWithPermissions();
        final ActivityVerifyPhone screen = waitForCall(phone, "flash");
        // The call rings with the caller id the server chose (its code inside); the app ends it and verifies.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, AuthSteps.lastPrinted("verification call (flash) to +4915123456789 from "));
        waitUntil("the result", () -> texts(screen.getWindow().getDecorView()).contains("You were successfully verified."));
        assertTrue(AuthSteps.serverHasAccount(port, "+4915123456789"));
    }

    @Test
    public void unansweredFlashCallIsFollowedByAVoiceCall() throws Exception {
        ShadowTelephonyManager phone = signInWithPermissions();
        final ActivityVerifyPhone first = waitForCall(phone, "flash");
        // The user leaves before the flash call came, and starts again: the server now places a voice call.
        first.findViewById(R.id.btnCancel).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(first.isFinishing());
        final ActivityVerifyPhone screen = waitForCall(phone, "voice");
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, AuthSteps.lastPrinted("verification call (voice) to +4915123456789 from "));
        waitUntil("the voice call's check", () -> "voice".equals(AuthSteps.lastPrinted("[stand-in] +4915123456789 verified by ")));
        assertFalse(texts(screen.getWindow().getDecorView()).contains("You were successfully verified."));
        // The run ends with the call.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        waitUntil("the result", () -> texts(screen.getWindow().getDecorView()).contains("You were successfully verified."));
        assertTrue(AuthSteps.serverHasAccount(port, "+4915123456789"));
    }

    private static void typeCode(ActivityVerifyPhone screen, String code) {
        TextView field = (TextView) screen.findViewById(R.id.etxtSmsCode);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    @Test
    public void phoneIsVerifiedWithTheSmsCode() throws Exception {
        final ActivityVerifyPhone screen = enterNumber();
        String code = AuthSteps.lastPrinted("SMS code for +4915123456789: ");
        assertNotNull(code);
        typeCode(screen, code);
        waitUntil("the result", () -> texts(screen.getWindow().getDecorView()).contains("You were successfully verified."));
        assertTrue(AuthSteps.serverHasAccount(port, "+4915123456789"));
        ProfileSession session = com.zenvitor.language.android.entities.profile.SessionManager.currentProfile();
        waitUntil("the profile's phone", () -> session.getCurrentProfile().getPhoneState() == 1);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        final ActivityVerifyPhone screen = enterNumber();
        String code = AuthSteps.lastPrinted("SMS code for +4915123456789: ");
        typeCode(screen, code.equals("000000") ? "111111" : "000000");
        waitUntil("the refusal", () -> AuthSteps.dialogTexts().contains("You entered an invalid SMS code"));
        assertFalse(texts(screen.getWindow().getDecorView()).contains("You were successfully verified."));
        assertFalse(AuthSteps.serverHasAccount(port, "+4915123456789"));
    }
}
