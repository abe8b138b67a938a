/*
 * Enum-keyed map that the Loader fills into a fresh HashMap on the first get; the map is published
 * only after fill returns. clear resets it under the same lock, so the next get calls the loader
 * again.
 */
package com.zenvitor.android.common.data;

import java.util.HashMap;
import java.util.Map;

public class LazyEnumMap extends CacheBase {

    private final Object lock = new Object();
    private final Loader loader;

    @SuppressWarnings("rawtypes")
    private volatile Map<Enum, Object> map;

    public LazyEnumMap(Loader loader) {
        this.loader = loader;
        this.map = null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Enum enumeration) {
        Map<Enum, Object> current = map;
        // A null map means it is not loaded yet. load checks again under the lock, so concurrent
        // first gets run fill only once.
        if (current == null) {
            synchronized (lock) {
                load();
                current = map;
            }
        }
        return (T)current.get(enumeration);
    }

    public void clear() {
        synchronized (lock) {
            map = null;
        }
    }

    private void load() {
        synchronized (lock) {
            if (map == null) {
                Map<Enum, Object> filled = new HashMap<>();
                loader.fill(filled);
                map = filled;
            }
        }
    }

    public interface Loader {
        void fill(Map<Enum, Object> map);
    }
}
