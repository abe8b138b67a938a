/*
 * Pairs a profile with its session; getProfile, getSession and getDataAccess are shortcuts, and
 * the last reaches the DAOs through the session.
 */
package com.zenvitor.language.android.entities.profile;

public interface ProfileHolder {
    ProfileInfo getProfileInfo();

    ProfileSession getProfileSession();

    // Other names the callers use.
    default ProfileInfo getProfile() {
        return getProfileInfo();
    }

    default ProfileSession getSession() {
        return getProfileSession();
    }

    default ProfileDataAccess2 getDataAccess() {
        return getProfileSession().getDataAccess();
    }
}
