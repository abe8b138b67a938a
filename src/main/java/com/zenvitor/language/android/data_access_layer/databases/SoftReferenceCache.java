/*
 * Concurrent key-value cache whose values are held through SoftReference, so the garbage collector
 * may clear them under memory pressure while their keys stay in the map.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoftReferenceCache<K, V> {

    final private Map<K, SoftReference<V>> softCache = new ConcurrentHashMap<K, SoftReference<V>>();

    protected SoftReference<V> put(K key, V value) {
        return softCache.put(key, new SoftReference<V>(value));
    }

    /**
     * Returns null both for an unknown key and for a key whose value has been cleared.
     */
    public V get(K key) {
        V result = null;
        SoftReference<V> sr = softCache.get(key);
        if (sr != null) {
            result = sr.get();
        }
        return result;
    }

    /**
     * Checks only the key, so it can be true while get returns null.
     */
    public boolean contains(K key) {
        return softCache.containsKey(key);
    }

    public SoftReference<V> remove(K id) {
        return softCache.remove(id);
    }

    public void clear() {
        softCache.clear();
    }
}
