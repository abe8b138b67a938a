/*
 * Moment section adapter that applies a new item list by diff and reports the lowest row index
 * where items were inserted.
 */
package com.zenvitor.language.android.adapters;

import android.view.ViewGroup;

import com.zenvitor.language.android.controllers.MomentsSectionFactory;
import com.zenvitor.language.android.controllers.MomentsSectionView;
import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.List;

public class MomentsCountAdapter extends BaseListAdapter<MomentsSectionView, MomentsSectionFactory, MomentItem> {
    @Override
    protected MomentsSectionView createView(ViewGroup parent) {
        return createEmptyView(parent);
    }

    public MomentsCountAdapter(MomentsSectionFactory viewFactory) {
        super(viewFactory, 25);
        setHasStableIds(true);
    }

    public int firstChangedPosition(List<MomentItem> newItems) {
        // A fresh callback is made for each call because its recorded minimum is never reset;
        // moves are not tracked.
        MinPositionCallback callback = new MinPositionCallback(this);
        diffItems(newItems, callback);
        // The result is -1 when the diff inserted nothing.
        return callback.getMinPosition();
    }

    protected MomentsSectionView createEmptyView(ViewGroup parent) {
        // The fallback yields null, so every view type has to come from the factory.
        return null;
    }
}
