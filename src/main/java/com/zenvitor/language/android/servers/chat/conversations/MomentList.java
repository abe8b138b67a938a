/*
 * ItemList of ComparableItem entries, inheriting its null-to-empty handling and creation stamp
 * unchanged.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.moments.items.ComparableItem;

import java.util.List;

public class MomentList extends ItemList<ComparableItem> {
    public MomentList(List<ComparableItem> items) {
        super(items);
    }
}
