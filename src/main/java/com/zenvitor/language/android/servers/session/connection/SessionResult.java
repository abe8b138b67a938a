/*
 * Mutable result of an open or poll task, holding user token, state, push token and a long session
 * id; each setter returns this so calls chain. Unset fields stay null or 0, and the poll task
 * never sets state.
 */
package com.zenvitor.language.android.servers.session.connection;

public class SessionResult {
    private String userToken;
    private String state;
    private String pushToken;
    private long sessionId;

    public String getUserToken() {
        return userToken;
    }

    public SessionResult setUserToken(String value) {
        userToken = value;
        return this;
    }

    public String getState() {
        return state;
    }

    public SessionResult setState(String value) {
        state = value;
        return this;
    }

    public String getPushToken() {
        return pushToken;
    }

    public SessionResult setPushToken(String value) {
        pushToken = value;
        return this;
    }

    public long getSessionId() {
        return sessionId;
    }

    public SessionResult setSessionId(long sessionId) {
        this.sessionId = sessionId;
        return this;
    }
}
