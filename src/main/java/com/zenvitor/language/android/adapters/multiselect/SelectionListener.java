/*
 * Receives the selected count and the limit after each check change.
 */
package com.zenvitor.language.android.adapters.multiselect;

import android.util.Pair;

public interface SelectionListener<T extends SelectableItem> {
    void onSelectionChanged(Pair<Integer, Integer> count);
}
