/*
 * Holds a concurrent map from integer keys to objects; the constructor is package-private, so only
 * this package can create one.
 */
package com.zenvitor.language.android.entities.profile.cache;

import android.annotation.SuppressLint;

import java.util.concurrent.ConcurrentHashMap;

public class ValueCache {
    @SuppressLint("UseSparseArrays")
    private final ConcurrentHashMap<Integer, Object> values = new ConcurrentHashMap<>();

    ValueCache() {}
}
