/*
 * Lazily built cache that keeps one value per constant of an enum, in an array indexed by ordinal.
 * The first get or put runs the Initializer once, under the cache's own monitor, and then
 * publishes the filled Storage through the volatile field. clear drops the Storage, so the next
 * access runs the initializer again.
 */
package com.zenvitor.android.common.data;

/**
 *  Cache storage with ability to store enum constant values
 */
public class EnumCache<T extends Enum> extends CacheBase {

    /**
     * The number of enum constants, fixed at construction; an enum with three constants gives
     * three slots, and key.ordinal() indexes them.
     */
    private final int size;
    private final Initializer<T> initializer;

    private volatile Storage storage;

    public EnumCache(Class<T> enumClass, Initializer<T> initializer) {
        this.size = enumClass.getEnumConstants().length;
        this.initializer = initializer;
    }

    private Storage getStorage() {
        // The second read under the lock keeps two threads from both running the initializer.
        // storage is assigned only after initialize returns, so no reader sees a half-filled
        // array.
        Storage v = storage;
        if (v == null) {
            synchronized (this) {
                v = storage;
                if (v == null) {
                    v = new Storage(size);
                    initializer.initialize(v);
                    storage = v;
                }
            }
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public <V> V get(T key) {
        return (V)getStorage().get(key);
    }

    public void put(T key, Object value) {
        getStorage().put(key, value);
    }

    public synchronized void clear(){
        storage = null;
    }

    public synchronized Boolean isLoaded(){
        return storage != null;
    }

    public interface Initializer<T extends Enum> {
        void initialize(EnumCache<T>.Storage storage);
    }

    public class Storage {
        public final Object[] values;

        public Storage(int size) {
            values = new Object[size];
        }

        private Object get(T key) {
            return values[key.ordinal()];
        }

        public void put(T key, Object value) {
            values[key.ordinal()] = value;
        }
    }
}
