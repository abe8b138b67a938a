/*
 * A WordEntry subtype with no members of its own; entities implement it.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.words.WordEntry;

public interface EntityMarker extends WordEntry {
}
