/*
 * Wraps a single org.json JSONObject and gives subclasses typed, exception-free access to its
 * keys. Text input is parsed once at construction, and empty or malformed text gives an empty
 * object. Reads use the opt lookups, so missing keys return defaults instead of throwing.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;

class JsonBackedEntity implements Iterable<String> {
    private final JSONObject json;

    JsonBackedEntity(String str) {
        this(parseJsonOrEmpty(str));
    }

    JsonBackedEntity(JSONObject json) {
        this.json = json;
    }

    protected JsonBackedEntity() {
        this(new JSONObject());
    }

    /**
     * Null or empty text skips parsing. Malformed text is logged and replaced by an empty object,
     * so construction from a string does not fail on bad JSON.
     */
    private static JSONObject parseJsonOrEmpty(String str) {
        if (StringUtils.isEmpty(str))
            return new JSONObject();
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return new JSONObject();
    }

    /**
     * Any exception from JSONObject.put leaves the object as it was, and the caller is not told.
     */
    protected void put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
        }
    }

    protected void putInt(String name, int value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
        }
    }

    /**
     * optInt also converts numeric strings such as "5", and it falls back to def when the key is
     * missing or not numeric.
     */
    protected int getIntOr(String name, int def) {
        return json.optInt(name, def);
    }

    /**
     * optString returns an empty string for an absent key, so a missing key reads the same as an
     * empty value.
     */
    protected String getString(String name) {
        return json.optString(name);
    }

    protected String getStringOrDefault(String name, String def) {
        return json.optString(name, def);
    }

    protected JSONArray getJsonArray(String name) {
        return json.optJSONArray(name);
    }

    protected JSONObject getJsonObject(String name) {
        return json.optJSONObject(name);
    }

    protected Object getValue(String name) {
        return json.opt(name);
    }

    @Override
    final public String toString() {
        return (json != null ? json : new JSONObject()).toString();
    }

    @Override
    public Iterator<String> iterator() {
        return json.keys();
    }

    /**
     * Serializes and reparses, giving an independent deep copy whose changes do not reach this
     * entity; getJson instead returns the live object.
     */
    JSONObject copyJson() {
        try {
            return new JSONObject(toString());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return new JSONObject();
    }

    JSONObject getJson() {
        return json;
    }
}
