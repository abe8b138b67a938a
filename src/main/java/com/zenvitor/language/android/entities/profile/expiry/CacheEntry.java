/*
 * Holds one ProfileBasics value with a Level and a deadline; value and state start null until
 * their setters are called.
 */
package com.zenvitor.language.android.entities.profile.expiry;

import com.zenvitor.language.android.entities.profile.ProfileBasics;

public class CacheEntry {
    private ProfileBasics value;
    private Level state;
    private long expiresAt;

    public CacheEntry(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public ProfileBasics getValue() {
        return value;
    }

    public void setValue(ProfileBasics value) {
        this.value = value;
    }

    public Level getState() {
        return state;
    }

    public void setState(Level state) {
        this.state = state;
    }

    /**
     * expiresAt must be on the System.nanoTime() clock, e.g. nanoTime() + 1_000_000_000 makes the
     * entry expired after about one second.
     */
    public boolean isExpired() {
        return expiresAt < System.nanoTime();
    }
}
