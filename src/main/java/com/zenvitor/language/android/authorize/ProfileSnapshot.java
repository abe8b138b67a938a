package com.zenvitor.language.android.authorize;

import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileWrapper;

/**
 * Captures the profile version at construction; isUpToDate reports whether it still matches. For
 * example, 7 then 8 gives false.
 */
public class ProfileSnapshot implements ProfileWrapper{
    private final int initialVersion;
    private final ProfileDetails profile;

    public ProfileSnapshot(ProfileDetails profile){
        // A null profile throws here.
        this.initialVersion = profile.getVersion();
        this.profile = profile;
    }

    @Override
    public ProfileDetails getProfile() {
        return profile;
    }

    @Override
    public boolean isUpToDate() {
        return initialVersion == profile.getVersion();
    }
}
