/*
 * Wraps a list and adds lookup by string key through a map that subclasses build in buildMap().
 * getMap() calls buildMap() on the first key lookup and keeps the result.
 */
package com.zenvitor.language.android.help_classes.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class IndexedList<T> implements Iterable<T> {

    private final List<T> items;

    private Map<String, T> lazyMap;

    IndexedList(List<T> items) {
        this.items = items;
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    protected abstract Map<String, T> buildMap();

    public T getByKey(String key) {
        return getMap().get(key);
    }

    protected Map<String, T> getMap() {
        // The map is built once and kept in a private field, so later changes to the wrapped list
        // never reach getByKey().
        if (lazyMap == null) {
            lazyMap = buildMap();
        }
        return lazyMap;
    }

    public int size() {
        return items.size();
    }

    public List<T> copyItems() {
        // A new ArrayList is returned, so callers can change it without touching the wrapped list.
        return new ArrayList<T>(items);
    }
}
