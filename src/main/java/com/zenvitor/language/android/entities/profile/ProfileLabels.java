package com.zenvitor.language.android.entities.profile;

/**
 * Pair of display labels for a profile, primary and secondary.
 */
public interface ProfileLabels {
    String getPrimaryLabel();
    String getSecondaryLabel();
}
