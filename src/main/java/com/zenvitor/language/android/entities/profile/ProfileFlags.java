/*
 * Exposes a single integer flag word from a JSON object's "flags" key. It uses a fixed fallback
 * value when the key or the object is absent.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONObject;

public class ProfileFlags implements FlagSet {
    private JSONObject json;
    private int flags;

    public ProfileFlags() {
    }

    public ProfileFlags(JSONObject json) {
        this.json = json;
    }

    @Override
    public int getFlags() {
        // Re-read on every call, so the flags field only mirrors the last result.
        if(json != null)
            flags = json.optInt("flags", 100671552);
        else
            flags = 100671552;
        return flags;
    }

    @Override
    public boolean hasFlag(int value) {
        // Every bit of value must be set: with flags 6, hasFlag(2) is true and hasFlag(3) is
        // false.
        return (getFlags() & value) == value;
    }

    /**
     * Creates a user's flags object with default values.
     */
    public static ProfileFlags createDefault() {
        JSONObject json = new JSONObject();
        try {
            json.put("flags", 100671552);
        } catch (Exception ex) {
        }
        return new ProfileFlags(json);
    }
}
