/*
 * Base for per-profile services: holds the profile session given at construction and exposes it,
 * its data access, and the process-wide server hub and provider from ServerRegistry.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileDataAccess2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.ServerRegistry;

abstract public class ServiceBase {
    private final ProfileSession profile;

    public ServiceBase(ProfileSession profile) {
        this.profile = profile;
    }

    protected ProfileSession getProfile() {
        return profile;
    }

    protected ProfileSession getOwnerProfile() {
        // getOwnerProfile and getProfileSession return the same session as getProfile.
        return profile;
    }

    protected ProfileSession getProfileSession() {
        return profile;
    }

    protected ProfileDataAccess2 getDataAccess() {
        // Needs a non-null profile, since it calls straight through it.
        return getProfile().getDataAccess();
    }

    protected static ServerHub getServerHub() {
        return ServerRegistry.getInstance();
    }

    protected static BeProvider getBeProvider() {
        return ServerRegistry.getProvider();
    }
}
