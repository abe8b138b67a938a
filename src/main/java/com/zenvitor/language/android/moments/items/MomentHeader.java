/*
 * Stable list item type for the entries built from timestamped files.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.adapters.StableItem;

public interface MomentHeader extends StableItem {
}
