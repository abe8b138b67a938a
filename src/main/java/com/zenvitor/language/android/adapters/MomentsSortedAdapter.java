/*
 * Keeps moments in a SortedList ordered by moment date, oldest first, and adds batches while
 * reporting the lowest index where items were inserted. Every item is cast to MomentSubItem to
 * read its date, so only such items can be added.
 */
package com.zenvitor.language.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.MomentSubItem;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.MomentsSectionFactory;
import com.zenvitor.language.android.controllers.MomentsSectionView;
import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.Collection;
import java.util.Date;

/**
 * Adapter that keeps moments sorted by date
 */
public class MomentsSortedAdapter extends SortedBaseAdapter {

    public MomentsSortedAdapter(MomentsSectionFactory viewFactory) {
        super(MomentItem.class, viewFactory, 256);
    }

    @Override
    protected SortedListAdapterCallback createCallback(RecyclerView.Adapter adapter) {
        return createSortCallback(adapter);
    }

    @Override
    protected ItemView createView(ViewGroup parent) {
        return createEmptyView(parent);
    }

    protected SortedMinPositionCallback<MomentItem> createSortCallback(RecyclerView.Adapter adapter) {
        return new SortedMinPositionCallback<MomentItem>(adapter) {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((MomentItem) o1, (MomentItem) o2);
            }

            public int compareByDate(MomentItem o1, MomentItem o2) {
                // The names are swapped: date1 is o2's date and date2 is o1's, so the result
                // compares o1's date to o2's. An earlier o1 gives a negative value and sorts
                // first.
                Date date1 = ((MomentSubItem) o2).getMomentState().getDate();
                Date date2 = ((MomentSubItem) o1).getMomentState().getDate();
                return date2.compareTo(date1);
            }
        };
    }

    public int setItems(Collection<MomentItem> items) {
        SortedMinPositionCallback<MomentItem> callback = (SortedMinPositionCallback<MomentItem>)getCallback();
        // Cleared so the result reflects this batch only.
        callback.resetMinPosition();
        addAll(items);
        // The result is -1 when nothing was inserted, for example when items is empty.
        return callback.getMinPosition();
    }

    protected MomentsSectionView createEmptyView(ViewGroup parent) {
        return null;
    }
}
