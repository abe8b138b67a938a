/*
 * JSON wrapper that reads the integer "id" field as a session id; it can also be built without
 * arguments.
 */
package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class SessionIdJson extends JsonWrapper {

    public SessionIdJson(JSONObject json) {
        super(json);
    }

    public SessionIdJson() {
    }

    public int getSessionId() {
        return getInt("id");
    }
}
