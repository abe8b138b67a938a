package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;
import com.zenvitor.language.android.ui.view.registration.LanguageLabel;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: completing a partial profile (as the settings open it), step by step: a gender and a photo (a gender alone
 * does not let the user go on; the photo is picked in the gallery and uploaded), a nationality, a native and a
 * learned language; the server then holds the fields and counts the profile complete.
 */
public class CompleteProfileTest extends JobTest {

    @Test
    public void theStepsCompleteTheProfile() throws Exception {
        ProfileSession session = signIn();
        Activity screen = open(ActivityCompleteProfile.class, ActivityCompleteProfile.createIntent(app));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Male") && shown.contains("Female"));
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        screen.findViewById(R.id.btnFemale).performClick();
        idle();
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        screen.findViewById(R.id.imgProfilePhoto).performClick();
        idle();
        String menu = AuthSteps.dialogTexts();
        assertTrue(menu, menu.contains("Gallery") && menu.contains("Camera"));

        while (shadowOf(screen).getNextStartedActivity() != null)
            idle();   // what the sign-in left started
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
        idle();
        Intent crop = nextForResult(screen);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        waitUntil("the uploaded photo", () -> screen.findViewById(R.id.btnNext).isEnabled());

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
        assertTrue(texts(step), texts(step).contains("Provide Now"));

        // The stand-in holds the fields and counts the profile complete; the app has its answer.
        waitUntil("the completed profile", () -> session.getProfile().getProfileCompletion() == 1);
        JSONObject stored = new JSONObject(AuthSteps.post(port, "/api/userprofile/v1/usersget",
                new JSONObject().put("users", new JSONArray().put(session.getUserId()))).getJSONArray("users")
                .getJSONObject(0).getString("publicBase"));
        assertEquals(2, stored.getInt("gender"));
        assertEquals("DE", stored.getString("nationality"));
        assertTrue(stored.toString(), stored.getString("avatarUrl").startsWith("/useravatars/"));
        assertEquals("en", stored.getJSONArray("langsNative").getJSONObject(0).getString("locale"));
        assertEquals("de", stored.getJSONArray("langsLearn").getJSONObject(0).getString("locale"));
        click(step.findViewById(R.id.btnProvideLater));
        assertTrue(screen.isFinishing());
    }

    private static Intent nextForResult(Activity screen) {
        idle();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Picks the entry of the list the latest sheet shows. */
    private static void pick(String text) {
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.lVList);
        assertTrue("the picker list is shown", list != null && list.isShown());
        AdapterView<?> adapterView = visibleAdapterView(list);
        for (int i = 0; i < adapterView.getAdapter().getCount(); i++) {
            Object item = adapterView.getAdapter().getItem(i);
            if (item instanceof LanguageLabel && text.equals(((LanguageLabel) item).getSearchText())) {
                adapterView.performItemClick(null, i, adapterView.getAdapter().getItemId(i));
                idle();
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
    private static View step(Activity screen, String tag) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " is shown", fragment != null && fragment.isVisible());
        return fragment.getView();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** The view showing the text, or the clickable view holding it. */
    private static View withText(View root, String text) {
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
}
