package com.zenvitor.language.android.entities.profile;

/**
 * A payment-provider record: provider id and approval state.
 */
public interface LevelEntry {
    /** The "provider" id, -1 when absent. */
    int getProviderId();

    /** The "state" value; 1 means approved. */
    int getState();
}
