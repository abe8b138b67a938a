/*
 * Adds no members, so it carries exactly the WordEntry contract.
 */
package com.zenvitor.language.android.entities.preferences;

import com.zenvitor.language.android.entities.words.WordEntry;

public interface SettingsBase extends WordEntry {

}
