package com.zenvitor.language.android.jobs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.activities.ActivityReadContacts;
import com.zenvitor.language.android.ui.activities.FragmentArgs;
import com.zenvitor.language.android.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the device's contacts read and shown; friends invited from the settings tab's share row. */
public class ContactsTest extends JobTest {

    @Test
    public void theContactsAreShownAndSharingWithFriendsSendsTheInvite() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        final ActivityReadContacts screen = open(ActivityReadContacts.class, new Intent(app, ActivityReadContacts.class));
        assertTrue(texts(screen.getWindow().getDecorView()).contains(app.getString(R.string.contacts)));
        waitUntil("the contacts", () -> texts(screen.getWindow().getDecorView()).contains("Anna Berg"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("+49 151 2345678") && shown.contains("Carl Dorn\ncarl@example.com"));
        // A contact with neither phone nor e-mail is left out.
        assertFalse(shown, shown.contains("Eva Frei"));
        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());

        // Settings tab, "Share with friends": the app's invite text with its link goes out through the share sheet.
        Intent intent = new Intent(app, MainActivity.class);
        FragmentArgs.putIntentFragment(intent, "tabMainSettings");
        MainActivity main = open(MainActivity.class, intent);
        main.findViewById(R.id.viewShareApp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.site.example/get/#language"));
    }

    /** The device's contacts provider: three people, two with a phone or an e-mail. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[]{1, "Anna Berg", null});
                cursor.addRow(new Object[]{2, "Carl Dorn", null});
                cursor.addRow(new Object[]{3, "Eva Frei", null});
            } else {
                cursor.addRow(new Object[]{1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+49 151 2345678", "+49 151 2345678"});
                cursor.addRow(new Object[]{2, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "Carl@Example.com", "Carl@Example.com"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
