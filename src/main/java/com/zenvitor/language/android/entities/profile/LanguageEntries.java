/*
 * Contract for holders of an ordered list of LanguageEntry records.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.List;

public interface LanguageEntries {
    List<LanguageEntry> getEntries();
}
