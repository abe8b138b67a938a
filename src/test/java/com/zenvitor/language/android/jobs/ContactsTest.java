package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.content.Intent;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityReadContacts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the contacts screen. */
public class ContactsTest extends JobTest {

    @Test
    public void theContactsScreenOpensWithItsHeaderAndBackClosesIt() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityReadContacts screen = open(ActivityReadContacts.class, new Intent(app, ActivityReadContacts.class));
        assertTrue(texts(screen.getWindow().getDecorView()).contains(app.getString(R.string.contacts)));

        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
