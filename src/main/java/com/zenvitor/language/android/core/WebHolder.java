package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.servers.web.notify.ChatNotifier;

/**
 * Holds one ChatNotifier per profile, created in the constructor and never replaced.
 */
public class WebHolder implements WebProvider {
    private final ChatNotifier web;

    public WebHolder(ProfileContext profile) {
        web = new ChatNotifier(profile);
    }

    @Override
    public ChatNotifier getWeb() {
        return web;
    }
}
