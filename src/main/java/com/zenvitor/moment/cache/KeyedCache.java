/*
 * Base for the caches: a concurrent map from each key to an item list, plus a map of one-shot
 * integer flags per key. Subclasses register their keys up front with setItems and supply
 * createReader, so loadFrom can rebuild each key's list from the JSON array named by
 * key.toString(). removeById swaps in an edited copy of the list, while append edits the list in
 * place, so a caller holding a list can see later appends.
 */
package com.zenvitor.moment.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.Keyed;
import com.zenvitor.moment.data.TaskBase;
import com.zenvitor.moment.data.address.MomentContext;

/**
 * Holds a list of items per key, optionally restored from a JSON object keyed by the key names.
 */
public abstract class KeyedCache<K, T extends Keyed> extends TaskBase {

    private final Map<K, List<T>> m_mItems;
    private final Map<K,Integer> m_mFlags;

    KeyedCache(MomentContext context) {
        super(context);
        m_mItems = new ConcurrentHashMap<>();
        m_mFlags = new ConcurrentHashMap<>();
    }

    protected List<K> getKeys() {
        // Returns a snapshot copy, so callers can iterate while other threads add keys.
        return new ArrayList<>(m_mItems.keySet());
    }

    protected List<T> getItems(K key) {
        return m_mItems.get(key);
    }

    void setItems(K key, List<T> items) {
        m_mItems.put(key, items);
    }

    public void reset(K key) {
        setItems(key, new ArrayList<T>());
    }

    public T removeById(K key, String uid2) {
        List<T> items = getItems(key);
        if (items == null)
            return null;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            // Only the first item whose key matches is removed.
            if (item.getKey().equals(uid2)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // Replace with a copy so readers holding the old list are not affected
            List<T> newItems = new ArrayList<>(items);
            T item = newItems.remove(index);
            setItems(key, newItems);
            return item;
        }
        return null;
    }

    public void removeFromAll(String uid) {
        for (K key : getKeys())
            removeById(key, uid);
    }

    public void append(K key, List<T> moments) {
        List<T> items = getItems(key);
        if (items == null) {
            items = new ArrayList<>();
            setItems(key, items);
        }
        // Appends in place to the existing list object, unlike removeById.
        items.addAll(moments);
    }

    public List<T> getFirstN(K key, int maxLength) {
        List<T> items = getItems(key);
        // The key must have a list and maxLength must not be negative. With 5 items, maxLength 3
        // copies items 0 to 2, and maxLength 9 copies all 5.
        return maxLength >= items.size() ? new ArrayList<>(items) : new ArrayList<>(items.subList(0, maxLength));
    }

    public T getFirst(K key) {
        List<T> items = getItems(key);
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    public List<T> getAll(K key) {
        return getItems(key);
    }

    public void setFlag(K key, int val) {
        m_mFlags.put(key, val);
    }

    public boolean consumeFlag(K key) {
        // A present flag is removed whatever its value, but only 1 gives true: setFlag(k, 2)
        // followed by consumeFlag(k) returns false and clears the flag.
        return m_mFlags.containsKey(key) && (m_mFlags.remove(key) == 1);
    }

    public T findInAll(String uid) {
        T result = null;
        // Map key order is unspecified, so a uid cached under several keys may be returned from
        // any of them.
        for (K feed : getKeys()) {
            result = findIn(feed, uid);
            if (result != null)
                break;
        }
        return result;
    }

    public T findIn(K key, String uid) {
        List<T> items = getAll(key);
        if (items == null)
            return null;
        T result = null;
        for (T item : items) {
            if (item.getKey().equals(uid)) {
                result = item;
                break;
            }
        }
        return result;
    }

    void loadFrom(JSONObject dataJson) {
        if (dataJson == null)
            return;
        JsonWrapper.ListFactory<T> reader = createReader();
        // Only keys already registered are read. Arrays under other names in the JSON are ignored,
        // and keys missing from it keep their current list.
        for (K key: getKeys()) {
            JSONArray arr = dataJson.optJSONArray(key.toString());
            if (arr != null) {
                List<T> items = JsonUtils.toList(arr, reader);
                setItems(key, items);
            }
        }
    }

    protected abstract JsonWrapper.ListFactory<T> createReader();
}
