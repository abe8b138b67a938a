package com.zenvitor.language.android.entities.profile;

/**
 * A language with its item and a minimum-to-maximum level range.
 */
public interface LanguageEntry {
    String getLanguage();
    LanguageItem getItem();
    int getMinLevel();
    int getMaxLevel();
}
