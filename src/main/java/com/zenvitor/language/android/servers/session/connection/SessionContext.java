/*
 * Pairs a profile session with a SessionBroadcaster created once per context, so code holding one
 * context, such as RetryPolicy, always reaches the same broadcaster.
 */
package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.language.android.entities.profile.ProfileSession;

public class SessionContext {
    private final ProfileSession session;
    private final SessionBroadcaster broadcaster;

    public SessionContext(ProfileSession profile) {
        this.session = profile;
        broadcaster = new SessionBroadcaster();
    }

    public ProfileSession getSession() {
        return session;
    }

    public SessionBroadcaster getBroadcaster() {
        return broadcaster;
    }
}
