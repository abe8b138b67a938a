/*
 * Reads the current user's name, city, level and online state from a ProfileSession. A
 * ProfileUserView is built at construction and rebuilt whenever it reports it is no longer up to
 * date, so the name and city follow changes to the session's user. Level and online state are read
 * directly from the session's user on every call.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.Leveled;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUserView;

public class ProfileWrapper implements Leveled {

    private final ProfileSession profile;
    private ProfileUserView profileView;

    public ProfileWrapper(ProfileSession profile) {
        this.profile = profile;
        this.profileView = new ProfileUserView(profile, profile.getUser());
    }

    public ProfileSession getProfile() {
        return profile;
    }

    private ProfileUserView getProfileView() {
        // The rebuild replaces the cached view with one for the session's current user.
        if (!profileView.isUpToDate()) {
            profileView = new ProfileUserView(getProfile(), getProfile().getUser());
        }
        return profileView;
    }

    public String getNameText() {
        return getProfileView().getName();
    }

    public String getCity() {
        return getProfileView().getCity();
    }

    public String getCountryName() {
        // Returns the session's current user id.
        return getProfile().getCurrentUserId();
    }

    public boolean isOnline() {
        // Online here means ProfileHelper.hasLocations is true for the session's user.
        return ProfileHelper.hasLocations(getProfile().getUser());
    }

    @Override
    public int getLevel() {
        return getProfile().getUser().getLevel();
    }
}
