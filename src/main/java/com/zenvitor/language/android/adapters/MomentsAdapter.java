/*
 * Moments feed adapter that diffs new lists by stable id and by isSameAs content. The diff runs
 * synchronously when there is no background handler, or through AsyncDiffAdapter's queue when
 * there is one. refreshByIds renotifies, with PAYLOAD_FILTER, the rows of comparable items whose
 * user id is in the given set, without changing those items.
 */
package com.zenvitor.language.android.adapters;

import android.os.Handler;

import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.controllers.MomentsItemView;
import com.zenvitor.language.android.controllers.MomentsItemViewFactory;
import com.zenvitor.language.android.moments.items.ComparableItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MomentsAdapter extends AsyncDiffAdapter<MomentsItemView, MomentsItemViewFactory, ComparableItem> {
    /**
     * Identity token passed with filter refreshes.
     */
    public static final Object PAYLOAD_FILTER = new Object();

    public MomentsAdapter(Handler backgroundHandler, MomentsItemViewFactory viewFactory) {
        super(backgroundHandler, viewFactory, 1024);
        setHasStableIds(true);
    }

    public void setItems(List<ComparableItem> items, boolean firstTime) {
        setItemsWithCallback(items, firstTime, null);
    }

    private void setItemsWithCallback(final List<ComparableItem> items, boolean firstTime, AsyncDiffAdapter.PositionListener listener) {
        // Moves are detected on every load except the first.
        boolean detectMoves = !firstTime;
        AsyncDiffAdapter.NotifyingDiffCallback callback = new AsyncDiffAdapter.NotifyingDiffCallback(this, detectMoves, listener);
        // With no handler, the diff is computed and dispatched on the calling thread.
        if (getHandler() == null) {
            dispatchDiff(items, callback, detectMoves);
        }else {
            enqueueUpdate(items, callback, detectMoves);
        }
    }

    public void refreshByIds(Collection<String> ids) {
        // Null or empty ids return without scanning.
        if (ids == null || ids.isEmpty())
            return;
        notifyMatching(new MomentIdMatcher(ids), PAYLOAD_FILTER);
    }

    @Override
    protected DiffCallback<ComparableItem> createDiffCallback(List<ComparableItem> oldItems, List<ComparableItem> newItems) {
        return new MomentDiffCallback(oldItems, newItems);
    }

    private static class MomentDiffCallback extends DiffCallback<ComparableItem> {
        MomentDiffCallback(List<ComparableItem> items1, List<ComparableItem> items2) {
            super(items1, items2);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // With no getChangePayload override, DiffUtil's default null payload applies, so
            // changed rows are rebound in full.
            return oldItems.get(oldItemPosition).isSameAs(newItems.get(newItemPosition));
        }
    }

    public static class MomentIdMatcher extends BaseListAdapter.Matcher2<ComparableItem> {
        private Set<String> ids;

        MomentIdMatcher(Collection<String> ids) {
            // The ids are copied into a HashSet for constant-time lookups per item.
            this.ids = new HashSet<>(ids);
        }

        @Override
        public boolean matches(ComparableItem item) {
            // The && short-circuit keeps items that are not comparable from being cast to ProfileItem2.
            return item.isComparable() && ids.contains(((ProfileItem2) item).getUserIdString());
        }
    }
}
