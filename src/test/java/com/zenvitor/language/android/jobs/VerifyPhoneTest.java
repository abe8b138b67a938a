package com.zenvitor.language.android.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 5: verifying a phone number of a signed-in account with the SMS code; a wrong code refused. */
public class VerifyPhoneTest extends JobTest {

    /** Settings' trust screen opens the verification; the number is entered and confirmed, the SMS code asked. */
    private ActivityVerifyPhone enterNumber() throws Exception {
        AuthSteps.keepPrinted();
        signIn("ann@example.com", "Ann", "secret1");
        final ActivityVerifyPhone screen = open(ActivityVerifyPhone.class, new Intent(app, ActivityVerifyPhone.class));
        ((EditText) screen.findViewById(R.id.txtPhoneCode)).setText("49");
        ((EditText) screen.findViewById(R.id.txtPhoneNumber)).setText("15123456789");
        idle();
        screen.findViewById(R.id.btnContinue).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("Germany") && asked.contains("+49 15123456789"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the SMS code step", () -> screen.findViewById(R.id.etxtSmsCode) != null
                && texts(screen.getWindow().getDecorView()).contains("Type in verification code:"));
        return screen;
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
