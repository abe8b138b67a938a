/*
 * Holds phrase items by string key. They are built from a JSON object whose every member is itself
 * an object turned into a PhraseItem, and toJson writes them back the same way.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.phrase.PhraseItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityMap {
    /**
     * Tells JsonUtils which map to create and how to turn each member into an entry.
     */
    private static final JsonWrapper.MapObjectBuilder<String, PhraseItem> entityAdapter = new JsonWrapper.MapObjectBuilder<String, PhraseItem>() {
        @Override
        public Map<String, PhraseItem> create() {
            return new HashMap<>();
        }

        @Override
        public void fill(Map<String, PhraseItem> on, String key, JSONObject jObject) {
            on.put(key, new PhraseItem(jObject));
        }
    };

    private final Map<String, PhraseItem> entities;

    public EntityMap() {
        entities = new HashMap<>();
    }

    public EntityMap(JSONObject jObject) {
        //noinspection unchecked
        entities = JsonUtils.toMapOfObjects(jObject, entityAdapter);
    }

    public PhraseItem getEntity(String key) {
        return entities.get(key);
    }

    public void putEntity(String key, PhraseItem entity) {
        entities.put(key, entity);
    }

    /**
     * Each value must be non-null, since toJObject is called on it.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        for (Map.Entry<String, PhraseItem> entry : entities.entrySet()) {
            jo.put(entry.getKey(), entry.getValue().toJObject());
        }
        return jo;
    }
}
