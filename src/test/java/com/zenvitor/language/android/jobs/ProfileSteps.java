package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;
import com.zenvitor.language.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.language.android.ui.view.registration.LanguageLabel;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the jobs behind a completed profile: the complete-profile screens as a user goes through them
 * (gender and gallery photo, nationality, a native and a learned language).
 */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /** Goes through the complete-profile steps up to their last page; returns the screen showing it. */
    static ActivityCompleteProfile completeProfile(JobTest test) throws Exception {
        Context app = test.app;
        ActivityCompleteProfile screen = test.open(ActivityCompleteProfile.class, ActivityCompleteProfile.createIntent(app));
        String shown = JobTest.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Male") && shown.contains("Female"));
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        screen.findViewById(R.id.btnFemale).performClick();
        JobTest.idle();
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        screen.findViewById(R.id.imgProfilePhoto).performClick();
        JobTest.idle();
        String menu = AuthSteps.dialogTexts();
        assertTrue(menu, menu.contains("Gallery") && menu.contains("Camera"));

        while (shadowOf(screen).getNextStartedActivity() != null)
            JobTest.idle();   // what the sign-in left started
        // The gallery: a picture of the device is picked there; the device's crop screen keeps it whole.
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery"));
        // The first profile picture: the community guidelines are shown once, then the gallery opens.
        String guidelines = AuthSteps.dialogTexts();
        assertTrue(guidelines, guidelines.contains("First profile pictures"));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        Intent gallery = nextForResult(screen);
        assertEquals(MatisseActivity.class.getName(), gallery.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", picture);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(picture));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        JobTest.idle();
        Intent crop = nextForResult(screen);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        JobTest.waitUntil("the uploaded photo", () -> screen.findViewById(R.id.btnNext).isEnabled());

        // The nationality step: a nationality lets the user go on.
        click(screen.findViewById(R.id.btnNext));
        View step = step(screen, "tabFragmentNationalityStep");
        assertFalse(step.findViewById(R.id.btnNext).isEnabled());
        click(step.findViewById(R.id.pnlNationality).findViewById(R.id.rLMainView));
        pick("Germany");
        assertTrue(step.findViewById(R.id.btnNext).isEnabled());
        click(step.findViewById(R.id.btnNext));
        step = step(screen, "tabFragmentAddLanguages");
        // The languages step: a native language (its picker's own slot, then Select) and a learned one.
        assertFalse(step.findViewById(R.id.btnUpdateAccount).isEnabled());
        click(step.findViewById(R.id.llISpeak).findViewById(R.id.rLMainView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pnlLang).findViewById(R.id.rLMainView));
        pick("English");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSelect));
        click(step.findViewById(R.id.llILearn).findViewById(R.id.rLMainView));
        pick("German");
        assertTrue(step.findViewById(R.id.btnUpdateAccount).isEnabled());
        click(step.findViewById(R.id.btnUpdateAccount));
        step = step(screen, "tabFragmentCompleteFullProfile");
        assertTrue(JobTest.texts(step), JobTest.texts(step).contains("Provide now"));

        return screen;
    }

    /** The phone verification the trust settings open: the number, then the SMS code the stand-in printed. */
    static void verifyPhone(JobTest test, String number) throws Exception {
        AuthSteps.keepPrinted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        final ActivityVerifyPhone screen = test.open(ActivityVerifyPhone.class, new Intent(test.app, ActivityVerifyPhone.class));
        ((EditText) screen.findViewById(R.id.txtPhoneCode)).setText("49");
        ((EditText) screen.findViewById(R.id.txtPhoneNumber)).setText(number);
        JobTest.idle();
        screen.findViewById(R.id.btnContinue).performClick();
        JobTest.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTest.waitUntil("the SMS code step", () -> screen.findViewById(R.id.etxtSmsCode) != null);
        TextView field = (TextView) screen.findViewById(R.id.etxtSmsCode);
        field.setText(AuthSteps.lastPrinted("SMS code for +49" + number + ": "));
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        JobTest.waitUntil("the verified phone", () -> JobTest.texts(screen.getWindow().getDecorView()).contains("You were successfully verified."));
    }

    private static Intent nextForResult(Activity screen) {
        JobTest.idle();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Picks the entry of the list the latest sheet shows. */
    static void pick(String text) {
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.lVList);
        assertTrue("the picker list is shown", list != null && list.isShown());
        AdapterView<?> adapterView = visibleAdapterView(list);
        for (int i = 0; i < adapterView.getAdapter().getCount(); i++) {
            Object item = adapterView.getAdapter().getItem(i);
            if (item instanceof LanguageLabel && text.equals(((LanguageLabel) item).getSearchText())) {
                adapterView.performItemClick(null, i, adapterView.getAdapter().getItemId(i));
                JobTest.idle();
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    private static AdapterView<?> visibleAdapterView(View view) {
        if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE)
            return (AdapterView<?>) view;
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = visibleAdapterView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view of the step fragment the screen shows under the tag. */
    static View step(Activity screen, String tag) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " is shown", fragment != null && fragment.isVisible());
        return fragment.getView();
    }

    static void click(View view) {
        view.performClick();
        JobTest.idle();
    }

    /** The view showing the text, or the clickable view holding it. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found.isClickable() || !(root.isClickable()) ? found : root;
            }
        return null;
    }

    /** The signed-in user's own profile as the stand-in holds it. */
    static JSONObject ownProfile(int port, ProfileSession session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/account/social/v4/endpointget").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", session.getCredentials().getAuthorization());
        try (OutputStream out = c.getOutputStream()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("userProfile");
        }
    }
}
