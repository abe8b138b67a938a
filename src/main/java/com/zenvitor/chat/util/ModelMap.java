/*
 * Keeps a map from key to LocalizedText that loads from a JSON object, one member per key, and
 * saves back to the same shape. toJson writes each value's own JSON under its key, in HashMap
 * iteration order, so the member order can differ from the input.
 */
package com.zenvitor.chat.util;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.model.JsonModel;
import com.zenvitor.android.common.json.model.LocalizedText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map from key to texts by language. When parsed, each object-valued member becomes one LocalizedText.
 */
public class ModelMap {
    private static final JsonWrapper.MapObjectBuilder<String, LocalizedText> parser = new JsonWrapper.MapObjectBuilder<String, LocalizedText>() {
        @Override
        public Map<String, LocalizedText> create() {
            return new HashMap<>();
        }

        @Override
        public void fill(Map<String, LocalizedText> map, String key, JSONObject value) {
            map.put(key, new LocalizedText(value));
        }
    };
    private final Map<String, LocalizedText> entries;

    public ModelMap() {
        entries = new HashMap<>();
    }

    public ModelMap(JSONObject json) {
        // Copies the parsed entries into a new HashMap owned by this object, which put then
        // changes.
        entries = new HashMap<String, LocalizedText>(JsonUtils.toMapOfObjects(json, parser));
    }

    public LocalizedText get(String key) {
        // Null when the key is absent.
        return entries.get(key);
    }

    public void put(String key, LocalizedText item) {
        // Replaces any entry already stored under the same key.
        entries.put(key, item);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, LocalizedText> entry : entries.entrySet()) {
            json.put(entry.getKey(), entry.getValue().toJson());
        }
        return json;
    }
}
