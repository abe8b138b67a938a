package com.zenvitor.language.android.entities.profile;

import java.util.List;

/**
 * Ordered container of level ranges, each given by a minimum and maximum.
 */
public interface LevelList {
    List<LevelEntry> getLevels();
}
