/*
 * Abstract API client that owns one SessionContext, built from the ProfileSession given at
 * construction; tasks reach the profile through it. getRequestId returns "" here, so unless a
 * subclass overrides it, the poll task fails as forbidden and the close task skips its request.
 */
package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api_client.BaseApiClient;

public abstract class SessionTaskBase extends BaseApiClient {
    private final SessionContext holder;
    SessionTaskBase(ProfileSession profileSession){
        this.holder = new SessionContext(profileSession);
    }

    public SessionContext getHolder(){
        return holder;
    }

    public ProfileSession getProfile(){
        return getHolder().getSession();
    }

    public String getRequestId() {
        return "";
    }

    public abstract void onSessionChanged(String token);
    public abstract void refresh();
    public abstract void stop();
    public abstract void release();
    public abstract void reset();

    /**
     * The open/poll state of this session (ProfileSession.getSessionState).
     */
    public abstract RetryPolicy getRetryPolicy();
}
