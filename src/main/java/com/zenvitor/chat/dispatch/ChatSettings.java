/*
 * Thin JSON wrapper for chat settings that stores values under the short keys "st", "mod" and
 * "lng". A new instance starts with state 1.
 */
package com.zenvitor.chat.dispatch;

import com.zenvitor.android.common.json.JsonWrapper;

public class ChatSettings extends JsonWrapper {
    public ChatSettings() {
        setState(1);
    }

    public void setState(int value) {
        putInt("st", value);
    }

    public void setMode(int value) {
        putInt("mod", value);
    }

    public int getMode() {
        // Reads 0 when no mode has been stored.
        return getIntOr("mod", 0);
    }

    public void setLanguage(String value) {
        putObject("lng", value);
    }
}
