/*
 * JSON wrapper for a session message that reads "userB" as the user id and "date" as the time
 * string; construction may throw JSONException.
 */
package com.zenvitor.language.android.servers.session;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;

public class SessionMessage extends JsonWrapper {
    public SessionMessage(String json) throws JSONException {
        super(json);
    }


    public String getUserId() {
        return getString("userB");
    }

    public String getTime() {
        return getString("date");
    }
}
