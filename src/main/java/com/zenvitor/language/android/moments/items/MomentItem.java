/*
 * Common stable list item type for moment blocks, sub-items and notifications.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.language.android.adapters.StableItem;

public interface MomentItem extends StableItem {
}
