package com.zenvitor.language.android.jobs;

import android.app.Activity;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityCompleteProfile;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: completing a partial profile (as the settings open it). Its first step asks for a gender and a
 * profile photo: a gender alone does not let the user go on; the photo is offered from the gallery or the camera.
 */
public class CompleteProfileTest extends JobTest {

    @Test
    public void genderWithoutPhotoDoesNotGoOn() throws Exception {
        signIn();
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
    }
}
