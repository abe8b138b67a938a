package com.zenvitor.language.android.entities.profile;

/**
 * Gives access to both the profile data and the live session.
 */
public interface ProfileHolder {
    ProfileInfo getProfileInfo();

    ProfileSession getProfileSession();
}
