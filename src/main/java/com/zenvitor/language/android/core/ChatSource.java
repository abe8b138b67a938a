package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileSession;

/**
 * The session's chat source: conversation items reach their profile session through it.
 */
public class ChatSource implements LocalStore {
    private final ProfileSession profile;

    public ChatSource(ProfileSession profile) {
        this.profile = profile;
    }

    public ProfileSession getProfile() {
        return profile;
    }
}
