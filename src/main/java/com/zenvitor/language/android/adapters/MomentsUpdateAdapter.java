/*
 * Feeds pages of moment headers into a list adapter. updateItems replaces the whole list on reset
 * or when the list is empty, and appends otherwise. In both cases a PlaceholderItem with sort
 * order 1 stays at the end while hasMore is true. filterBy reports the items whose stable id is in
 * a set of string ids, and clears chat state on matching chat items.
 */
package com.zenvitor.language.android.adapters;

import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.MomentChatItem;
import com.zenvitor.language.android.chatitem.PlaceholderItem;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.MomentsDetailView;
import com.zenvitor.language.android.controllers.MomentsViewTypeFactory;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.moments.items.MomentHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MomentsUpdateAdapter extends BaseListAdapter {

    /**
     * A single monitor shared by all instances and passed to every notifyMatching call.
     */
    public static final Object ITEM_LOCK = new Object();

    @Override
    protected ItemView createView(ViewGroup parent) {
        return newHolder(parent);
    }

    public MomentsUpdateAdapter(MomentsViewTypeFactory viewFactory) {
        super(viewFactory, 50);
    }

    public void updateItems(boolean reset, List<MomentHeader> items, boolean hasMore) {
        // An empty adapter has no trailing item to carry over, so it always takes the full-replace
        // path.
        if (reset || getItemCount() == 0) {
            applyItems(items, hasMore);
        } else {
            appendItems(items, hasMore);
        }
    }

    private void applyItems(List<MomentHeader> items, boolean hasMore) {
        if (!items.isEmpty()) {
            if (hasMore)
                items.add(new PlaceholderItem(1));

            submitItems(items);
        } else {
            // An empty first page empties the list through clearItems.
            clearItems();
        }
    }

    private void appendItems(List<MomentHeader> items, boolean hasMore) {
        int itemCount = getItemCount();
        int last = itemCount - 1;
        // An empty page means no more items, so a trailing placeholder is removed and the list
        // ends.
        if (items.isEmpty()) {
            if (itemCount > 0) {
                MomentHeader lastItem = (MomentHeader) getItem(last);
                // type 1 marks the trailing placeholder
                if (lastItem.getSortOrder() == 1)
                    removeItem(last);
            }
        } else {
            List<MomentHeader> sourceItems = getItems();
            // Drops the current last item, taken to be the placeholder, adds the new page, and
            // puts that item back only if hasMore. With 6 items including the placeholder and 5
            // new items, the result is 5 + 5 + 1 = 11.
            List<MomentHeader> targetItems = new ArrayList<>(sourceItems.subList(0, sourceItems.size() -1));
            targetItems.addAll(items);
            if (hasMore)
                targetItems.add(sourceItems.get(sourceItems.size() -1));
            submitItems(targetItems);
        }
    }

    public void filterBy(Collection<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            notifyMatching(new IdSetFilter(ids), ITEM_LOCK);
        }
    }

    protected MomentsDetailView newHolder(ViewGroup parent) {
        return null;
    }

    private static class IdSetFilter extends BaseListAdapter.Matcher2<MomentHeader> {

        private final Set<Long> ids = new HashSet<>();

        IdSetFilter(Collection<String> ids) {
            // A single try wraps the whole loop, so a string that is not a number ends parsing but
            // keeps the ids read before it.
            try {
                for (String strID : ids) {
                    if (strID != null) {
                        this.ids.add(Long.valueOf(strID));
                    }
                }
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }

        @Override
        boolean matches(MomentHeader item) {
            boolean contains = ids.contains(item.getStableId());
            // Sort order 100 marks a MomentChatItem here; a match on one of these also clears its
            // chat state.
            if (contains && item.getSortOrder() == 100) {
                ((MomentChatItem)item).clearChatState();
            }
            return contains;
        }
    }
}
