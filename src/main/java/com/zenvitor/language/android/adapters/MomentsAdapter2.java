/*
 * List adapter for moments that can keep a trailing placeholder item with sort order 1 at the end
 * of the list. replaceItems merges a new page into the current list by diffing and returns the
 * first changed position. clearItems leaves just the placeholder, so the next page has a last item
 * to replace.
 */
package com.zenvitor.language.android.adapters;

import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.PlaceholderItem;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.MomentsItemView;
import com.zenvitor.language.android.controllers.MomentsItemViewFactory;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;
import com.zenvitor.language.android.moments.items.ComparableItem;

import java.util.ArrayList;
import java.util.List;

public class MomentsAdapter2 extends BaseListAdapter {

    /**
     * Replaced on each replaceItems call so the minimum position reflects only the latest diff.
     */
    private BaseListAdapter.MinPositionCallback updater = new MinPositionCallback(this);

    @Override
    protected ItemView createView(ViewGroup parent) {
        return newHolder(parent);
    }

    public MomentsAdapter2(MomentsItemViewFactory viewFactory) {
        super(viewFactory, 500);
    }

    public int replaceItems(List<ComparableItem> items, boolean hasMore) {
        // Index of the current last item, treated as the placeholder; -1 when the list is empty.
        int last = getItemCount() - 1;
        int changeStart = -1;
        if (items.isEmpty()) {
            if (last >= 0) {
                ComparableItem lastItem = (ComparableItem) getItem(last);
                // type 1 marks the trailing placeholder
                if (lastItem.getSortOrder() == 1)
                    removeItem(last);
            }
        } else {
            List<ComparableItem> sourceItems = getItems();
            // Keeps all but the last item; Math.max covers an empty list where last is -1. With 10
            // items plus a placeholder, the 10 items stay, the new page follows, and the
            // placeholder is put back if hasMore.
            List<ComparableItem> targetItems = new ArrayList<>(sourceItems.subList(0, Math.max(last, 0)));
            targetItems.addAll(items);
            // The old last item returns only while more items remain, so the placeholder is
            // dropped on the final page.
            if (hasMore && last >= 0)
                targetItems.add(sourceItems.get(last));

            updater = new MinPositionCallback(this);
            diffItems(targetItems, updater);
            // Stays -1 when items is empty.
            changeStart = updater.getMinPosition();
        }

        return changeStart;
    }

    protected MomentsItemView newHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // Leaves a single placeholder so later replaceItems calls find a last item to treat as the
        // placeholder.
        submitItems(createPlaceholder());
    }

    private List<ComparableItem> createPlaceholder() {
        return CollectionUtils.newList(new PlaceholderItem(1), 1);
    }

}
