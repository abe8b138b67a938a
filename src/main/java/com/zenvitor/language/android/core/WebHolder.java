package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.servers.web.notify.WebNotifier;

/**
 * Holds one WebNotifier per profile, created in the constructor and never replaced.
 */
public class WebHolder implements WebProvider {
    private final WebNotifier web;

    public WebHolder(ProfileContext profile) {
        web = new WebNotifier(profile);
    }

    @Override
    public WebNotifier getWeb() {
        return web;
    }
}
