/*
 * Wraps a JSON object of integer settings, where getSetting returns 0 for a missing key.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class SettingsMap extends JsonWrapper {
    public SettingsMap() {
    }

    public SettingsMap(JSONObject base) {
        super(base);
    }

    public int getSetting(String key) {
        return getIntOr(key, 0);
    }
}
