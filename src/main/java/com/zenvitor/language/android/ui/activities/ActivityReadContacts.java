/*
 * Shows the read-contacts step, the only value of ReadContactsStep, in the content frame. The
 * layout is set in onSessionReady, and the step's fragment is shown only once the profile is
 * ready. The fragment is handed this activity through ItemListener and reports back through
 * onEvent, where event 0 from FragmentReadContacts closes the screen. A lazily created
 * ProgressDialogHelper serves as the loading controller.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentReadContacts;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class ActivityReadContacts extends HPActivityBase implements EventListener {
    public enum ReadContactsStep {
        READ_CONTACTS
    }

    private ReadContactsStep currentStep = ReadContactsStep.READ_CONTACTS;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;
        setContentView(R.layout.activity_read_contacts);
    }


    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        showStep(currentStep);
    }

    private void showStep(ReadContactsStep requestedStep) {
        FragmentManager fragMgr = getSupportFragmentManager();
        Fragment fragment = fragMgr.findFragmentByTag(requestedStep.toString());
        // The fragment of the step being left is looked up before the switch. With a single step,
        // a repeat call finds the same fragment for both lookups, so that fragment first receives
        // null and then this activity.
        Fragment fragCur = currentStep == null ? null : fragMgr.findFragmentByTag(currentStep.toString());
        if (fragment == null)
            fragment = createStepFragment(requestedStep);

        if(fragment instanceof HPFragment)
            ((HPFragment)fragment).setSession(getSession());

        // The outgoing fragment is passed null and the incoming one this activity, both through
        // onItemSelected.
        if (fragCur != null && fragCur instanceof ItemListener)
            ((ItemListener)fragCur).onItemSelected(null);

        if (fragment instanceof ItemListener)
            ((ItemListener)fragment).onItemSelected(this);


        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, requestedStep.toString());
        transaction.attach(fragment);
        transaction.commit();

        currentStep = requestedStep;

    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        // Created on first request and reused after that.
        if (loadingController == null)
            loadingController = new ProgressDialogHelper(this);
        return loadingController;
    }

    private ViewSelectorCallback loadingController;

    @Override
    public void onEvent(Object sender, int eventId, Object data) {
        if (sender instanceof FragmentReadContacts) {
            // Only event 0 from FragmentReadContacts finishes the activity; other senders and ids
            // are ignored.
            if (eventId == 0)
                finish();
        }

    }

    private Fragment createStepFragment(ReadContactsStep requestedStep) {
        Fragment result = null;
        switch (requestedStep) {
            case READ_CONTACTS:
                result = new FragmentReadContacts();
                break;
        }
        return result;
    }
}
