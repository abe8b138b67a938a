/*
 * Builds a paged moments list. The first page replaces everything, and later pages are merged
 * through a diff in front of a trailing placeholder. The placeholder is kept while more pages
 * remain.
 */
package com.zenvitor.language.android.adapters;

import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.PlaceholderItem;
import com.zenvitor.language.android.controllers.MomentsSectionFactory;
import com.zenvitor.language.android.controllers.MomentsSectionView;
import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.ArrayList;
import java.util.List;

public class MomentsPageAdapter extends MomentsBaseAdapter {
    @Override
    protected MomentsSectionView createView(ViewGroup parent) {
        return createEmptyView(parent);
    }

    public MomentsPageAdapter(MomentsSectionFactory viewFactory) {
        super(viewFactory, 256);
    }

    public void setPage(boolean resetFirstPage, List<MomentItem> pageItems, boolean morePages) {
        // An empty adapter takes the replace path even when no reset was asked for.
        if (resetFirstPage || getItemCount() == 0)
            replaceAll(pageItems, morePages);
        else
            appendPage(pageItems, morePages);
    }

    private void replaceAll(List<MomentItem> moments, boolean morePages) {
        clearItems();
        if (!moments.isEmpty()) {
            // The placeholder is added to the caller's own list before that list is copied into
            // the adapter.
            if (morePages)
                moments.add(new PlaceholderItem(1));
            replaceItems(moments);
        }
    }

    private void appendPage(List<MomentItem> newItems, boolean morePages) {
        int count = getItemCount();
        // Both branches treat the last row as the placeholder.
        int placeholderPosition = count - 1;
        if (newItems.isEmpty()) {
            if (count > 0) {
                MomentItem item = getItem(placeholderPosition);
                // The last row is removed only when its sort order is 1; a last row with any other
                // value stays.
                if (item.getSortOrder() == 1)
                    removeItem(placeholderPosition);
            }
        }else {
            List<MomentItem> oldItems = getItems();
            // The items are copied out of the subList because submitItems clears and refills the
            // backing list. For example, [a, b, P] with page [c, d] and more pages gives [a, b, c,
            // d, P]; without more pages it gives [a, b, c, d].
            List<MomentItem> mergedItems = new ArrayList<>(oldItems.subList(0, oldItems.size() - 1));
            mergedItems.addAll(newItems);
            if (morePages)
                mergedItems.add(oldItems.get(oldItems.size() - 1));
            submitItems(mergedItems);
        }
    }

    protected MomentsSectionView createEmptyView(ViewGroup parent) {
        return null;
    }
}
