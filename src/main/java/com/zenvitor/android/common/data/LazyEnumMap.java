package com.zenvitor.android.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum-keyed values filled by the Loader on first get; clear makes the next get fill a new map.
 */
public class LazyEnumMap extends CacheBase {

    private final Object lock = new Object();
    private final Loader loader;

    @SuppressWarnings("rawtypes")
    private Map<Enum, Object> map;

    public LazyEnumMap(Loader loader) {
        this.loader = loader;
        this.map = null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Enum enumeration) {
        if (map == null)
            load();
        return (T)map.get(enumeration);
    }

    public void clear() {
        map = null;
    }

    private void load() {
        synchronized (lock) {
            // Rechecked under the lock so that threads racing past the null check in get call the
            // loader only once.
            if (map == null) {
                map = new HashMap<>();
                loader.fill(map);
            }
        }
    }

    public interface Loader {
        void fill(Map<Enum, Object> map);
    }
}
