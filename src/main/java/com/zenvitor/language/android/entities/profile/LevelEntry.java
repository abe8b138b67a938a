package com.zenvitor.language.android.entities.profile;

/**
 * An integer range given by a minimum and a maximum value.
 */
public interface LevelEntry {
    int getMinValue();
    int getMaxValue();
}
