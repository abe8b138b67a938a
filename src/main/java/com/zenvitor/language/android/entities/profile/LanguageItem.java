package com.zenvitor.language.android.entities.profile;

/**
 * A language code paired with its display name.
 */
public interface LanguageItem {
    String getLanguageCode();
    String getLanguageName();
}
