package com.zenvitor.language.android.entities.profile;

/**
 * Implemented by anything that exposes a single integer level.
 */
public interface Leveled {
    int getLevel();

    /**
     * The flag word ProfileFlags counts the unseen settings sections from; a profile stores it as
     * "seenFeatures", anything else exposes its level.
     */
    default int getSeenFeatures() {
        return getLevel();
    }
}
