/*
 * Base for profile-completion steps. Each step reaches its host through CompleteProfileHost, taken
 * from the superclass callback target, and reads or changes the ProfileUpdate that the host
 * returns.
 */
package com.zenvitor.language.android.ui.fragments;

import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.servers.central.ReceivedListener;

import java.io.File;

public class AbstractFragmentCompleteProfile extends HPFragment {
    public interface CompleteProfileHost {
        void onBack();
        void onNext();
        void onFinish();
        void showError(String error);
        void reload();

        ProfileUpdate getProfileData();
        void uploadPhoto(File file, ReceivedListener callback);
        void saveField(String field);
        void saveFlags(String flag, int value);
    }

    @Override
    public Object getCallbackTarget() {
        return getCallbackHost();
    }

    /**
     * The cast throws ClassCastException when the superclass target does not implement
     * CompleteProfileHost.
     */
    public CompleteProfileHost getCallbackHost() {
        return (CompleteProfileHost) super.getCallbackTarget();
    }

    protected void navigateToTag(String tag) {
        // Forwards the fragment tag to the host's saveField, which opens the step with that tag.
        getCallbackHost().saveField(tag);
    }

    protected ProfileUpdate getProfile() {
        return getCallbackHost().getProfileData();
    }

    /**
     * Combines the flags with the current getRegFields value by bitwise OR and stores the result
     * as the profile flags. For example, flags 4 with reg fields 3 stores 7. getProfileData must
     * not return null.
     */
    protected void addProfileFlags(int flags) {
        ProfileUpdate oProfile = getProfile();
        oProfile.setProfileFlags(flags | oProfile.getRegFields());
    }
}
