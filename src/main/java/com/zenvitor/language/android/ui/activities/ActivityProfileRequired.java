/*
 * Takes the user through a required profile step; REQ1 is currently the only one. The step state
 * lives in a RequirementPayload, built from the profile role on first start and restored from JSON
 * under "Data" after recreation. showStep finds or creates the step's fragment by the step's name
 * and shows it in the content frame. The fragment's continue action comes from createStepListener,
 * which writes the payload into the cached profile and saves it. Keys go to the visible fragment,
 * and isProfileIncomplete reports whether a restricted profile has no locales.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.RequirementPayload;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentProfileRequired1;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.util.List;

public class ActivityProfileRequired extends HPActivityBase {
    /**
     * Null until onSessionReady runs restoreStep; onSaveInstanceState and getVisibleFragment both
     * check for null.
     */
    private RequirementPayload step;
    public RequirementPayload getStep() { return step; }
    /**
     * Each step carries an int code. fromCode scans the values and throws IllegalArgumentException
     * for a code with no step, so fromCode(0) gives REQ1 and fromCode(1) throws.
     */
    public enum ProfileRequiredStep {
        REQ1(0);
        ProfileRequiredStep(int code) {
            this.code = code;
        }
        public final int code;

        public static ProfileRequiredStep fromCode(int code) {
            ProfileRequiredStep result = null;
            for (ProfileRequiredStep type : ProfileRequiredStep.values()) {
                if (type.code == code) {
                    result = type;
                    break;
                }
            }
            if (result == null)
                throw new IllegalArgumentException("EFragment - fromInt");
            return result;
        }
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;
        setContentView(R.layout.activity_profile_required);
        // restoreStep must run first, because showStep reads and updates step.
        restoreStep(savedInstanceState);
        showStep(step.getRequirement());
    }

    private void restoreStep(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            step = new RequirementPayload();
            step.setRequirement(ProfileRequiredStep.REQ1);
            // A fresh payload starts at REQ1 and takes its initial values from the profile role.
            step.loadFromProfile(getProfileRole());
        } else
            step = RequirementPayload.fromJson(savedInstanceState.getString("Data"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON so that restoreStep can rebuild the same payload after recreation.
        if (step != null)
            outState.putString("Data", RequirementPayload.toJson(step));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment currentFragment = getVisibleFragment();
        if (currentFragment instanceof KeyEventListener)
            ((KeyEventListener)currentFragment).onKey(keyCode, event);
        // Every key is reported as handled and super.onKeyDown is never called, whether or not a
        // fragment listened.
        return true;
    }

    private Fragment getVisibleFragment() {
        // Looks up by the same tag showStep uses, the step's name, and returns null until step is set.
        if (step == null)
            return null;
        return getSupportFragmentManager().findFragmentByTag(step.getRequirement().toString());
    }

    private void showStep(ProfileRequiredStep requestedStep) {
        FragmentManager fragMgr = getSupportFragmentManager();
        // An existing fragment with the step's tag is reused rather than replaced by a second
        // copy; either way it receives the session before being placed in the frame.
        Fragment fragment = fragMgr.findFragmentByTag(requestedStep.toString());
        if (fragment == null)
            fragment = createStepFragment(requestedStep);
        if(fragment instanceof HPFragment)
            ((HPFragment)fragment).setSession(getSession());
        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, requestedStep.toString());
        transaction.attach(fragment);
        transaction.commit();
        // step is updated right after commit, which the FragmentManager schedules rather than runs
        // at once.
        step.setRequirement(requestedStep);

    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    private Fragment createStepFragment(ProfileRequiredStep requestedStep) {
        // Maps each step to a new fragment; REQ1 is the only step.
        Fragment result = null;
        switch (requestedStep) {
            case REQ1:
                result = new FragmentProfileRequired1();
                break;
        }
        return result;
    }

    public FragmentProfileRequired1.OnContinueListener createStepListener() {
        return new FragmentProfileRequired1.OnContinueListener() {
            @Override
            public void onContinue() {
                // On success the method returns with loading still on, after handing the changed
                // record to SessionManager.saveSession. A missing cached profile, a null result
                // from applyToProfile, a record without changes, or any exception all fall
                // through: loading is cleared and the error toast is shown.
                try {
                    setLoading(true);
                    ProfileUpdate record = getProfileCache();
                    if (record != null) {
                        ProfileSession session = getProfileSession();
                        record = step.applyToProfile(record, session);
                        if (record != null && record.hasChanges()) {
                            SessionManager.saveSession(record);
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    // The exception is only logged; the user sees the same toast as for an
                    // unchanged record.
                    AppLogger.logThrowable(e);
                }
                setLoading(false);
                Toast.makeText(ActivityProfileRequired.this,
                        ProgramAccess.getStringById(R.string.oops_something_broke_contact_support), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public static boolean isProfileIncomplete(ProfileInfo profileInfo) {
        // A null profile, or one that ProfileHelper reports as not restricted, is never
        // incomplete; otherwise the profile is incomplete when its locale list is null or empty.
        if (profileInfo == null || ProfileHelper.isNotRestricted(profileInfo))
            return false;
        List<LocaleRecord> locales = profileInfo.getLocales();
        return locales == null || locales.isEmpty();
    }
}
