/*
 * Keeps named integer counters loaded from a JSON object, with get and put as short aliases for
 * getCount and putCount.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterMap {
    private final Map<String, Integer> counters;
    public CounterMap() {
        this.counters = new HashMap<String, Integer>();
    }

    public CounterMap(JSONObject json) {
        counters = JsonUtils.toIntegerMap(json);
    }

    public int getCount(final String key) {
        // A key with no counter makes the map return null, and unboxing that to int throws
        // NullPointerException.
        return this.counters.get(key);
    }

    public void putCount(final String key, int value) {
        this.counters.put(key, value);
    }

    public JSONObject toJObject() throws JSONException {
        // Builds a new JSONObject from the current counters on each call.
        return new JSONObject(counters);
    }

    public int get(final String key) {
        return getCount(key);
    }

    public void put(final String key, int value) {
        putCount(key, value);
    }
}
