/*
 * Stable list item that can tell whether another item is the same entry.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.adapters.StableItem;

public interface ComparableItem extends StableItem {
    boolean isSameAs(ComparableItem item);
    boolean isComparable();
}
