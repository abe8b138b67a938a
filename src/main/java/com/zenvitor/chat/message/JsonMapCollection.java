/*
 * Base for maps of JSON-convertible items read from one JSON object. Passing itself to JsonUtils
 * as the builder, it has create supply the map and fill turn each value into an item through the
 * subclass's parseItem. getKey names the current item that getOrDefault, getValue and setCurrent
 * use, and createDefault supplies the fallback when that key is absent.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMapCollection<T extends JsonUtils.JsonConvertible> implements JsonWrapper.MapObjectBuilder<String, T>, JsonUtils.JsonConvertible {
    private Map<String, T> items;

    public JsonMapCollection() {
        this.items = new HashMap<String, T>();
    }

    public JsonMapCollection(JSONObject json)
    {
        if (json != null)
            items = JsonUtils.toMapOfObjects(json, this);
        else
            items = new HashMap<String, T>();
    }

    public T getItem(final String key) {
        return items.get(key);
    }

    public void putItem(final String key, final T val) {
        items.put(key, val);
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        return JsonUtils.toJsonObject(this.items);
    }

    public Map<String, T> getItems() {
        return items;
    }

    @Override
    public Map<String, T> create() {
        return new HashMap<String, T>();
    }

    @Override
    public void fill(final Map<String, T> result, final String key, final JSONObject json) {
        T item = parseItem(json);
        // Values that parse to null are skipped, so their keys read back as absent.
        if (item != null)
            result.put(key, item);
    }

    protected abstract T parseItem(final JSONObject json);

    protected abstract String getKey();

    public T getOrDefault()
    {
        T item = getItem(getKey());
        return item == null ? createDefault() : item;
    }

    /** The current item: getOrDefault. */
    public T getValue()
    {
        return getOrDefault();
    }

    public void setCurrent(T item)
    {
        putItem(getKey(), item);
    }

    protected T createDefault()
    {
        return null;
    }
}
