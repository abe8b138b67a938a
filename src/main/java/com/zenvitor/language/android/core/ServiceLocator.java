package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileContext;

/**
 * LocalStore of a minimal profile context: it only keeps the context it was made for.
 */
public class ServiceLocator implements LocalStore {
    private final ProfileContext context;

    public ServiceLocator(ProfileContext context) {
        this.context = context;
    }

    public ProfileContext getContext() {
        return context;
    }
}
