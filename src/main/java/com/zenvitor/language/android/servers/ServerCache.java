/*
 * Lazily keeps one entry per profile session, built by the subclass's createEntry.
 */
package com.zenvitor.language.android.servers;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.HashMap;
import java.util.Map;

public abstract class ServerCache<T extends ServerEntry> {

    private final Map<ProfileSession, T> cache = new HashMap<>();

    /**
     * The first lookup returns an existing entry quickly. The second, inside the lock, makes
     * concurrent callers share one entry, so createEntry runs once per session. Nothing here
     * removes entries.
     */
    protected T getOrCreate(ProfileSession profile) {
        T entry;
        synchronized (cache) {
            entry = cache.get(profile);
        }
        if (entry != null)
            return entry;
        synchronized (cache) {
            entry = cache.get(profile);
            if (entry == null){
                entry = createEntry(profile);
                cache.put(profile, entry);
            }
        }
        return entry;
    }

    protected abstract T createEntry(ProfileSession profile);

}
