/*
 * Reads device contacts in two content-provider queries and joins them into entries with id,
 * photo, name, email and phone. The first query lists contacts sorted by display name, and the
 * second lists their email and phone rows. Data rows are matched back to the first list by contact
 * id, and only contacts with at least one of the two are returned. Without the READ_CONTACTS
 * permission, or with no contacts, the result is null.
 */
package com.zenvitor.language.android.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsLoader extends AsyncTask<Object, Object, Object> {
    public static String ID_COLUMN = ContactsContract.Contacts._ID;
    public static String CONTACT_ID_COLUMN = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    /**
     * Honeycomb and later read the primary display name; older versions read the plain display
     * name.
     */
    public static String DISPLAY_NAME_COLUMN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;
    /**
     * ContactEntry.photo therefore holds a thumbnail URI on Honeycomb and later, but a photo id
     * read as a string on older versions.
     */
    public static String PHOTO_COLUMN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts.PHOTO_ID;
    public static String EMAIL_MIMETYPE = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    public static String PHONE_MIMETYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    public static String MIMETYPE_COLUMN = ContactsContract.Data.MIMETYPE;
    public static String DATA1_COLUMN = ContactsContract.CommonDataKinds.Email.DATA1;
    public static String DATA_COLUMN =  ContactsContract.CommonDataKinds.Phone.DATA;

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are cast and handed on, but loadContacts does not read them.
        return loadContacts((ContactsTaskParams[])params);
    }

    protected ContactsResult loadContacts(ContactsTaskParams... params) {
        if (ProgramAccess.getProgramController().getAppServices().isGranted(PermissionType.READ_CONTACTS)) {
            // A null query with the name column as sort order returns all contacts, ordered by
            // display name, except names containing '@'.
            Cursor cursor = queryContacts(null, DISPLAY_NAME_COLUMN);
            Cursor dataCursor = null;
            try {
            if (cursor.getCount() == 0){
                cursor.close();
                return null;
            }
            // contacts keeps query order and sets the order of the result; names and photos are
            // keyed by the same id.
            List<Integer> contacts = new ArrayList<Integer>();
            Map<Integer, String> names = new HashMap<Integer, String>();
            Map<Integer, String> photos = new HashMap<Integer, String>();

            int contactIdColumn = cursor.getColumnIndex(ID_COLUMN);
            int displayNameColumn = cursor.getColumnIndex(DISPLAY_NAME_COLUMN);
            int photoIdColumn = cursor.getColumnIndex(PHOTO_COLUMN);
            if (cursor.moveToFirst())
                do {
                    int contactId = cursor.getInt(contactIdColumn);
                    contacts.add(contactId);
                    names.put(contactId, cursor.getString(displayNameColumn));
                    photos.put(contactId, cursor.getString(photoIdColumn));
                } while (cursor.moveToNext());

            dataCursor = queryContactData();

            Map<Integer, String> emails = new HashMap<Integer, String>();
            Map<Integer, String> phones = new HashMap<Integer, String>();
            // The data cursor has its own column layout, so the id index is looked up again.
            contactIdColumn = dataCursor.getColumnIndex(CONTACT_ID_COLUMN);
            int mimetypeColumn = dataCursor.getColumnIndex(MIMETYPE_COLUMN);
            int email1Column = dataCursor.getColumnIndex(DATA1_COLUMN);
            int phoneColumn = dataCursor.getColumnIndex(DATA_COLUMN);
            if (dataCursor.moveToFirst())
                do {
                    // Rows of contacts left out by the first query, such as one whose name
                    // contains '@', are skipped.
                    if (!contacts.contains(dataCursor.getInt(contactIdColumn)))
                        continue;
                    String mimetype = dataCursor.getString(mimetypeColumn);
                    if (mimetype.equals(EMAIL_MIMETYPE)) {
                        String sEmail = dataCursor.getString(email1Column);
                        // Addresses are compared in lower case across all contacts, so if contact
                        // 1 already has 'a@x', a row 'A@x' for contact 2 is dropped. A contact
                        // with two different addresses keeps the last one read, since put replaces
                        // the earlier value.
                        if (!emails.containsValue(sEmail.toLowerCase()))
                            emails.put(dataCursor.getInt(contactIdColumn), sEmail.toLowerCase());
                    } else if (mimetype.equals(PHONE_MIMETYPE)) {
                        String sPhone = dataCursor.getString(phoneColumn);
                        // Phones are not deduplicated; the last phone row of a contact replaces
                        // earlier ones.
                        phones.put(dataCursor.getInt(contactIdColumn), sPhone);
                    }
                } while (dataCursor.moveToNext());
            // Both cursors stay open until the data loop ends; they are also closed if reading fails.
            cursor.close();
            dataCursor.close();

            // Only contacts with an email or a phone number are returned
            List<ContactEntry> filteredContacts = new ArrayList<ContactEntry>();
            Set<Integer> emailContactIds = emails.keySet();
            Set<Integer> phoneContactIds = phones.keySet();
            // Example: ids 1, 2 and 3, with an email for 1 and a phone for 3, give entries 1 and
            // 3. Entry 1 has a null phone and entry 3 a null email.
            for (Integer id : contacts) {
                if (emailContactIds.contains(id) || phoneContactIds.contains(id)) {
                    filteredContacts.add(new ContactEntry(String.valueOf(id), photos.get(id), names.get(id), emails.get(id), phones.get(id)));
                }
            }
            return new ContactsResult(filteredContacts);
            } finally {
                // Runs on every exit, after the explicit closes too. dataCursor is still null if
                // reading failed before the second query.
                cursor.close();
                if (dataCursor != null)
                    dataCursor.close();
            }
        }
        return null;
    }

    public Cursor queryContacts(String sQuery, String sOrderBy) {
        String sSortOrder = sOrderBy;
        // A non-null sQuery switches to the filter URI, with the query URL-encoded as its last
        // path segment.
        Uri contactsUri = (sQuery == null ?
                ContactsContract.Contacts.CONTENT_URI :
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(sQuery)));
        // With the '%@%' argument this excludes every contact whose display name contains '@'.
        String sSelection = ContactsLoader.DISPLAY_NAME_COLUMN + " NOT LIKE ?";
        String[] sProjection = new String[]{
                ContactsLoader.ID_COLUMN,
                ContactsLoader.DISPLAY_NAME_COLUMN,
                ContactsLoader.PHOTO_COLUMN
        };
        String[] sSelectArgs = new String[]{"%@%"};

        ContentResolver contentResolver = ProgramAccess.getContext().getContentResolver();
        return contentResolver.query(contactsUri, sProjection, sSelection, sSelectArgs, sSortOrder);
    }

    public Cursor queryContactData() {
        String[] sProjection = new String[]{
                ContactsLoader.CONTACT_ID_COLUMN,
                ContactsLoader.MIMETYPE_COLUMN,
                ContactsLoader.DATA1_COLUMN,
                ContactsLoader.DATA_COLUMN
        };


        // Applies the same name filter to the data table, limited to rows whose MIME type is email
        // or phone.
        String sSelection = ContactsLoader.DISPLAY_NAME_COLUMN + " NOT LIKE ? AND (" + ContactsLoader.MIMETYPE_COLUMN + "=?  OR " +
                ContactsLoader.MIMETYPE_COLUMN + "=? )";
        String[] sSelectArgs = new String[]{
                "%@%",
                "vnd.android.cursor.item/email_v2",
                "vnd.android.cursor.item/phone_v2"
        };
        ContentResolver contentResolver = ProgramAccess.getContext().getContentResolver();
        return contentResolver.query(ContactsContract.Data.CONTENT_URI, sProjection, sSelection, sSelectArgs, null);
    }

    public static class ContactsTaskParams {

    }

    /**
     * An inner, not static, class, so creating one needs a ContactsLoader instance.
     */
    public class ContactEntry {
        public String id;
        public String photo;
        public String displayName;
        public String email;
        public String phone;
        public ContactEntry(String id, String photo, String displayName, String email, String phone) {
            this.id = id;
            this.photo = photo;
            this.displayName = displayName;
            this.email = email;
            this.phone = phone;
        }
    }

    public class ContactsResult {
        private final List<ContactEntry> contacts;
        public ContactsResult(List<ContactEntry> contacts) {
            this.contacts = contacts;
        }

        public List<ContactEntry> getContacts() {
            return contacts;
        }
    }
}
