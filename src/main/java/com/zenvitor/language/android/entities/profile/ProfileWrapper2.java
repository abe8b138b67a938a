/*
 * Wraps a ProfileSession2 behind ProfileHolder. The profile is read from the session on every
 * call, so it reflects later loadProfile or saveProfile results rather than a snapshot.
 */
package com.zenvitor.language.android.entities.profile;

class ProfileWrapper2 implements ProfileHolder {
    private final ProfileSession2 session;

    @Override
    public ProfileInfo getProfileInfo() {
        return getCurrentProfile();
    }

    @Override
    public ProfileSession getProfileSession() {
        return getSession();
    }

    ProfileWrapper2(ProfileSession2 session) {
        this.session = session;
    }

    public ProfileSession2 getSession() {
        return session;
    }

    public UserProfile getCurrentProfile() {
        return session.getCurrentProfile();
    }
}
