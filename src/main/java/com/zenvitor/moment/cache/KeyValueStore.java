/*
 * String key-value store that KeyedStore writes each cache's JSON text into.
 */
package com.zenvitor.moment.cache;

public interface KeyValueStore {
    void put(String name, Object value);
    String get(String name);
}
