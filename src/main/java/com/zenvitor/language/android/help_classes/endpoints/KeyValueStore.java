package com.zenvitor.language.android.help_classes.endpoints;

/**
 * Declares marking, checking, discarding and forgetting of string keys.
 */
public interface KeyValueStore {
    boolean isStored(String key);
    void store(String key);
    boolean discard(String key);
    void forget(String key);
}
