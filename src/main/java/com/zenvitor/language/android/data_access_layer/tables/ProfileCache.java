/*
 * Caches user profiles in a concurrent map keyed by user id; each entry holds a profile, a Level
 * and a deadline based on System.nanoTime. Profiles stored through putEntry last 30 minutes.
 * preload fills an empty cache with LEVEL_2 proxies that last 15 seconds. findUsable returns an
 * entry only while it is unexpired and its level is not below the requested one.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.language.android.entities.profile.UProfileProxy;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.expiry.Level;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class ProfileCache {
    private static final long SESSION_TIMEOUT_NANOS = TimeUnit.NANOSECONDS.convert(30, TimeUnit.MINUTES);
    private static final long PROXY_TIMEOUT_NANOS = TimeUnit.NANOSECONDS.convert(15, TimeUnit.SECONDS);
    private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();

    /**
     * Replaces any earlier entry for the same user id, which also resets its deadline.
     */
    CacheEntry putEntry(ProfileBasics profile, Level level) {
        CacheEntry entry = new CacheEntry(System.nanoTime() + SESSION_TIMEOUT_NANOS);
        entry.setValue(profile);
        entry.setState(level);
        entries.put(profile.getUserId(), entry);
        return entry;
    }

    /**
     * An absent user and an unusable entry both give null, so callers can't tell them apart.
     */
    CacheEntry findUsable(String userId, Level minimumLevel) {
        CacheEntry entry = entries.get(userId);
        if (entry == null || (!entry.isExpired() && !entry.getState().isBelow(minimumLevel)))
            return entry;
        return null;
    }

    /**
     * Does nothing once any entry exists. Because of putIfAbsent, a duplicate user id in the
     * collection keeps its first proxy.
     */
    void preload(Collection<UProfileProxy> entities) {
        if (!entries.isEmpty())
            return;

        for (UProfileProxy profile : entities) {
            CacheEntry entry = new CacheEntry(System.nanoTime() + PROXY_TIMEOUT_NANOS);
            entry.setValue(profile);
            entry.setState(Level.LEVEL_2);
            entries.putIfAbsent(profile.getUserId(), entry);
        }
    }
}
