/*
 * Backs a RecyclerView with a SortedList whose callback, built by the subclass, defines the
 * ordering and forwards every insert, remove, move and change to this adapter. Holders, view
 * creation and binding work as in the list-based adapter: the factory creates the view, the
 * subclass supplies a fallback, and payloads decide between a full and a partial bind.
 * SortedMinPositionCallback adds tracking of the lowest inserted position, so callers can reset
 * it, add a batch and read where the first insertion landed.
 */
package com.zenvitor.language.android.adapters;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.ViewGroup;

import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

import java.util.Collection;
import java.util.List;

public abstract class SortedBaseAdapter<TView extends ItemView<TModel>,
                                        TViewFactory extends ViewTypeFactory<TView, TModel>,
                                        TModel extends StableItem,
                                        TListCallback extends SortedListAdapterCallback<TModel>> extends RecyclerView.Adapter implements ItemChangeListener {

    private final TViewFactory viewFactory;
    /**
     * This is also the SortedList's callback, so it is the only route by which list changes reach
     * RecyclerView.
     */
    private final TListCallback callback;
    private final SortedList<TModel> sortedList;

    SortedBaseAdapter(Class<TModel> itemClass, TViewFactory viewFactory, int capacity) {
        this.viewFactory = viewFactory;
        // createCallback runs inside this constructor, before subclass fields are assigned, so
        // overrides must not depend on them. It also has to run before the SortedList is built,
        // because the list needs the callback.
        callback = createCallback(this);
        // itemClass lets SortedList create its backing array, and capacity only presizes it.
        sortedList = new SortedList<>(itemClass, callback, capacity);
        setHasStableIds(true);
    }

    public TListCallback getCallback() {
        return callback;
    }

    public TViewFactory getViewFactory() {
        return viewFactory;
    }

    protected final TModel getItem(int position) {
        return sortedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return sortedList.get(position).getStableId();
    }

    @Override
    public int getItemViewType(int position) {
        final StableItem item = sortedList.get(position);
        return getViewFactory().getViewType((TModel) item);
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onHolderBound((SortedHolder<TView, TModel>) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder((SortedHolder<TView, TModel>) holder, position, payloads);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((SortedHolder<TView, TModel>) holder);
    }

    public void addAll(Collection<TModel> items) {
        // Batching coalesces the callbacks into merged ranges that are sent at endBatchedUpdates,
        // so the min-position callbacks see the merged insert positions.
        sortedList.beginBatchedUpdates();
        sortedList.addAll(items);
        sortedList.endBatchedUpdates();
    }

    public void removeItem(TModel item) {
        // SortedList locates the item through the callback's compare and areItemsTheSame.
        sortedList.remove(item);
    }

    @Override
    public void onItemChanged(int start, int end, Object payload) {
        // end is inclusive, so start 0 and end 0 notify one row.
        notifyItemRangeChanged(start, end - start + 1, payload);
    }

    public SortedHolder<TView, TModel> createHolder(ViewGroup parent, int viewType) {
        TView tView = getViewFactory().createView(parent, viewType);
        // A null from the factory falls back to the subclass's createView.
        if (tView == null)
            tView = createView(parent);
        return new SortedHolder<>(tView);
    }

    public final void bindHolder(SortedHolder<TView, TModel> holder, int position, List<Object> payloads) {
        TModel item = getItem(position);
        TView view = holder.view;
        // RecyclerView passes an empty list when no payload was given, and an empty list triggers
        // a full bindModel.
        if (payloads.isEmpty())
            view.bindModel(item);
        else
            view.bindPayloads(payloads);
        onBindView(view, item, position);
    }

    public final void detachHolder(SortedHolder<TView, TModel> handler) {
        // Calls the base no-op directly to avoid recursing into the override above.
        super.onViewDetachedFromWindow(handler);
        onHolderDetached(handler.view);
    }

    private TModel getItemAt(int index) {
        return sortedList.get(index);
    }

    public <V extends TModel> V findLastByPosition(int position) {
        // Scans from the highest index and returns the last item whose sort order equals the
        // argument, or null.
        for(int i = getItemCount() - 1; i >= 0; --i) {
            final TModel item = getItemAt(i);
            if (item.getSortOrder() == position)
                return (V) item;
        }

        return null;
    }

    /**
     * Returns the first item whose sort order equals the argument, or null.
     */
    public <V extends TModel> V findByPosition(int position) {
        for(int i = 0, count = getItemCount(); i < count; ++i) {
            final TModel item = getItemAt(i);
            if (item.getSortOrder() == position)
                return (V) item;
        }

        return null;
    }

    /**
     * A linear scan returns the first item with this stable id, or null.
     */
    public <V extends TModel> V findById(long id) {
        for(int i = 0, count = getItemCount(); i < count; ++i) {
            final TModel item = getItem(i);
            if (item.getStableId() == id)
                return (V) item;
        }

        return null;
    }

    /**
     * Called from the constructor; the callback it returns both orders the items and notifies this
     * adapter.
     */
    protected abstract TListCallback createCallback(RecyclerView.Adapter adapter);
    protected abstract TView createView(ViewGroup parent);

    //Binding
    public final void onHolderBound(SortedHolder<TView, TModel> handler, int position) {
    }

    protected void onBindView(TView v, TModel item, int position) {
    }

    protected void onHolderDetached(TView v) {
    }

    //--- Holder ---
    public static class SortedHolder<TView extends ItemView<TModel>, TModel extends StableItem> extends RecyclerView.ViewHolder {
        /**
         * The typed item view; its getView() is the holder's itemView.
         */
        TView view;

        SortedHolder(TView view) {
            super(view.getView());
            this.view = view;
        }
    }

    /**
     * Records the lowest index where items were inserted, and, when trackMoves is set, the lowest
     * move target, before forwarding to the adapter. For example, after a reset, insert callbacks
     * at 4 and then at 1 leave minPosition at 1; with no inserts it stays -1.
     */
    protected static abstract class SortedMinPositionCallback<T extends StableItem> extends SortedCallback<T> {
        private final boolean trackMoves;

        SortedMinPositionCallback(RecyclerView.Adapter adapter) {
            this(adapter, false);
        }

        SortedMinPositionCallback(RecyclerView.Adapter adapter, boolean trackMoves) {
            super(adapter);
            this.trackMoves = trackMoves;
        }

        @Override
        public void onInserted(int index, int count) {
            trackMinPosition(index);
            super.onInserted(index, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (trackMoves)
                trackMinPosition(toPosition);
            super.onMoved(fromPosition, toPosition);
        }

        private void trackMinPosition(int position) {
            if (minPosition == -1 || minPosition > position)
                minPosition = position;
        }
    }

    /**
     * Identity is equal stable ids, and contents are always reported equal, so SortedList sends no
     * change callback when it finds an existing item again.
     */
    private static abstract class SortedCallback<T extends StableItem> extends SortedListAdapterCallback {
        /**
         * -1 means nothing has been recorded since the last reset.
         */
        protected int minPosition = -1;

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return sameContent((T)oldItem, (T)newItem);
        }

        @Override
        public boolean areItemsTheSame(Object item1, Object item2) {
            return sameItem((T)item1, (T)item2);
        }

        public int getMinPosition() {
            return minPosition;
        }

        public void resetMinPosition() {
            minPosition = -1;
        }

        SortedCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        public boolean sameItem(T item1, T item2) {
            return item1.getStableId() == item2.getStableId();
        }

        public boolean sameContent(T oldItem, T newItem) {
            return true;
        }
    }
}
