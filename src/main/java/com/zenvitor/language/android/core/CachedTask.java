/*
 * Task whose run passes the value last stored through setValue, or null if none was stored,
 * instead of a constructor value.
 */
package com.zenvitor.language.android.core;

import java.util.concurrent.atomic.AtomicReference;

abstract public class CachedTask<T> extends Task<T> {
    AtomicReference<T> cache = new AtomicReference<>(null);

    public void setValue(T value) {
        cache.set(value);
    }

    @Override
    T getValue() {
        return cache.get();
    }
}
