/*
 * Screen that loads the device's contacts in the background and lists each one as a plain text
 * row, under a header with a back button. onCreateView keeps the inflater's context, which later
 * builds the rows. onViewCreated binds the back button, sets the header, and starts a
 * ContactsLoader on the shared background pool, whose result arrives on the main thread. The back
 * button is forwarded to whichever EventListener was passed in through onItemSelected.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.tasks.ContactsLoader;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityReadContacts;

public class FragmentReadContacts extends HPFragment implements View.OnClickListener, ItemListener {
    private LayoutInflater inflater;
    private Context context;
    private View backButton;
    private EventListener contactsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = inflater.getContext();
        return this.inflater.inflate(R.layout.fragment_read_contacts, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before setupHeader, which attaches the click listener to backButton;
        // getView already returns the new view at this point.
        findViews();
        setupHeader();

        // The loader gets an empty parameter array; onPostExecute casts its result to
        // ContactsResult before showContacts adds the rows.
        new ContactsLoader() {
            @Override
            protected void onPostExecute(Object contactsResult) {
                onContactsLoaded((ContactsLoader.ContactsResult) contactsResult);
            }

            protected void onContactsLoaded(ContactsLoader.ContactsResult contactsResult) {
                super.onPostExecute(contactsResult);
                showContacts(contactsResult);
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new ContactsLoader.ContactsTaskParams[0]);

    }

    private void findViews() {
        backButton = getView().findViewById(R.id.btnBack);
    }

    /**
     * One row a contact: its name, then its phone or else its e-mail. Nothing is shown without a
     * result (no permission, no contacts) or once the view is gone.
     */
    private void showContacts(ContactsLoader.ContactsResult contactsResult) {
        if (contactsResult == null || getView() == null)
            return;
        ViewGroup list = (ViewGroup) getView().findViewById(R.id.pnlContacts);
        for (ContactsLoader.ContactEntry contact : contactsResult.getContacts()) {
            // Rows are built with the context kept from onCreateView.
            TextView row = new TextView(context);
            row.setText(contact.displayName + "\n" + (contact.phone != null ? contact.phone : contact.email));
            list.addView(row);
        }
    }

    private void setupHeader() {
        ((TextView) getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getStringById(R.string.contacts));
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back is sent as event 0 with no payload, and only once a listener has been set.
        if (view.getId() == backButton.getId() && contactsListener != null)
            contactsListener.onEvent(this, 0, null);
    }

    @Override
    public void onItemSelected(EventListener listener) {
        // Stores the listener that receives the back event from onClick.
        contactsListener = listener;
    }

    @Override
    public int getListSize() {
        // Returns the ordinal of the READ_CONTACTS step.
        return ActivityReadContacts.ReadContactsStep.READ_CONTACTS.ordinal();
    }

    @Override
    public void onItemChanged(Object obj) {

    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

}
