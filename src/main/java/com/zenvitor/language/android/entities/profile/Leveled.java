package com.zenvitor.language.android.entities.profile;

/**
 * Implemented by anything that exposes a single integer level.
 */
public interface Leveled {
    int getLevel();
}
