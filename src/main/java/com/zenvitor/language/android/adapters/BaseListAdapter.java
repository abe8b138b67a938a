/*
 * Backs a RecyclerView with a plain list of models, creating each row's view through a view-type
 * factory and wrapping it in a Holder. Updates take one of two routes. replaceItems swaps the
 * whole list with full-range notifications. dispatchDiff snapshots the old list, computes a
 * DiffUtil result keyed on stable ids, swaps in the new list, and then dispatches the result to
 * this adapter or to a supplied ListUpdateCallback such as MinPositionCallback. Subclasses supply
 * the fallback view and may override the bind and detach hooks and the diff callback.
 */
package com.zenvitor.language.android.adapters;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<TView extends ItemView<TModel>,
                                        TViewFactory extends ViewTypeFactory,
                                             TModel extends StableItem> extends RecyclerView.Adapter implements ItemChangeListener {

    private final TViewFactory viewFactory;
    /**
     * RecyclerView positions index straight into this list, so every change to it has to be paired
     * with a notification describing the same change; dispatchDiff does this after
     * setItemsSilently.
     */
    private final List<TModel> items;

    public BaseListAdapter(TViewFactory viewFactory, int capacity) {
        this.viewFactory = viewFactory;
        items = new ArrayList<>(capacity);
    }

    public TViewFactory getViewFactory() {
        return viewFactory;
    }

    protected List<TModel> getItems() {
        return items;
    }

    protected final TModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The model supplies the id that RecyclerView uses when stable ids are enabled, as the
        // subclasses enable them.
        return items.get(position).getStableId();
    }

    @Override
    public int getItemViewType(int position) {
        final StableItem item = items.get(position);
        // The factory picks the view type from the model, and the same value comes back as
        // viewType in createHolder.
        return getViewFactory().getViewType((TModel) item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The payload overload below is overridden and does not call this one, so RecyclerView's
        // binding goes through bindHolder, and this form only forwards to the onHolderBound hook.
        onHolderBound((Holder<TView, TModel>) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List payloads) {
        bindHolder((Holder<TView, TModel>) viewHolder, i, payloads);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        detachHolder((Holder<TView, TModel>) viewHolder);
    }

    public Holder<TView, TModel> createHolder(ViewGroup parent, int viewType) {
        // A null from the factory means it has no view for this type, and the subclass's
        // createView builds the fallback.
        TView tView = (TView) getViewFactory().createView(parent, viewType);
        if (tView == null)
            tView = createView(parent);
        return new Holder<>(tView);
    }

    public void bindHolder(Holder<TView, TModel> holder, int position, List<Object> payloads) {
        final StableItem item = items.get(position);
        final TView view = holder.view;
        // A null or empty payload list asks for a full bind; otherwise only the payload objects,
        // such as a change token, are applied to the existing view.
        if (payloads == null || payloads.isEmpty())
            view.bindModel((TModel) item);
        else
            view.bindPayloads(payloads);
        // The hook runs after either kind of bind.
        onBindView(view, (TModel) item, position);
    }

    public void detachHolder(Holder<TView, TModel> handler) {
        // Calls the base no-op directly; calling the overridden onViewDetachedFromWindow here
        // would recurse back into this method.
        super.onViewDetachedFromWindow(handler);
        onHolderDetached(handler.view);
    }

    /**
     * Skips diffing: every old row is reported removed and every new one inserted, so 3 old and 5
     * new items give remove(0, 3) then insert(0, 5). The list is cleared before the removal notice
     * and filled before the insert notice, so each notice matches the adapter's size at that
     * moment.
     */
    public void replaceItems(List<TModel> value) {
        final int oldSize = items.size();
        items.clear();
        notifyItemRangeRemoved(0, oldSize);
        items.addAll(value);
        notifyItemRangeInserted(0, value.size());
    }

    public void clearItems() {
        // Goes through the diff, so RecyclerView receives removal ranges for whatever rows were
        // present.
        submitItems(new ArrayList<TModel>());
    }

    public void submitItems(List<TModel> value) {
        diffItems(value, null);
    }

    public void diffItems(List<TModel> value, ListUpdateCallback callback) {
        // Moves are not detected on this path.
        dispatchDiff(value, callback, false);
    }

    /**
     * Replaces the contents without notifying; callers must follow it with notifications for the
     * same change, as dispatchDiff does.
     */
    void setItemsSilently(List<TModel> value) {
        items.clear();
        items.addAll(value);
    }

    public void dispatchDiff(List<TModel> value, ListUpdateCallback callback, boolean detectMoves) {
        // The old side is a snapshot because setItemsSilently clears and refills items before the
        // result is dispatched.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(createDiffCallback(new ArrayList<>(items), value), detectMoves);
        // The new items are swapped in before dispatch, so when RecyclerView handles the
        // notifications the adapter already reports the new list and size.
        setItemsSilently(value);
        // Without a callback, the result goes to this adapter's notify methods; a supplied
        // callback, such as MinPositionCallback, has to forward the updates to an adapter itself.
        if (callback == null)
            diffResult.dispatchUpdatesTo(this);
        else
            diffResult.dispatchUpdatesTo(callback);
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * A linear scan finds the first item with this stable id; nothing happens when none matches.
     */
    public void removeItemById(long id) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            TModel item = items.get(i);
            if (item.getStableId() == id) {
                index = i;
                break;
            }
        }
        if (index >= 0)
            removeItem(index);
    }

    @Override
    public void onItemChanged(int start, int end, Object payload) {
        // end is inclusive, so start 2 and end 4 notify three rows.
        notifyItemRangeChanged(start, end - start + 1, payload);
    }

    /**
     * Each matching row is notified separately with the same payload; the matcher runs over every
     * item and may change a model as it tests it.
     */
    void notifyMatching(Matcher2<TModel> matcher, Object payload) {
        List<TModel> modelList = items;
        for (int i = 0; i < modelList.size(); i++) {
            TModel model = modelList.get(i);
            if (matcher.matches(model))
                notifyItemChanged(i, payload);
        }
    }

    /**
     * Scans from the end and returns the last item whose sort order equals the argument, or null;
     * the cast to V is unchecked.
     */
    public <V extends TModel> V findLastByPosition(int position) {
        final List<TModel> list = getItems();
        for(int i = list.size() - 1; i >= 0; --i) {
            TModel item = list.get(i);
            if (item.getSortOrder() == position)
                return (V) item;
        }
        return null;
    }

    /**
     * Returns the first item whose sort order equals the argument, or null.
     */
    public <V extends TModel> V findByPosition(int position) {
        for(TModel item : getItems()) {
            if (item.getSortOrder() == position)
                return (V) item;
        }
        return null;
    }

    /**
     * Returns the first item with the given stable id, or null.
     */
    public <V extends TModel> V findById(long id) {
        for(int i = 0, count = getItemCount(); i < count; ++i) {
            TModel item = getItem(i);
            if (item.getStableId() == id)
                return (V) item;
        }
        return null;
    }

    /**
     * Override point for the item and content comparison, called once for each dispatchDiff.
     */
    protected DiffCallback<TModel> createDiffCallback(List<TModel> oldItems, List<TModel> newItems) {
        return new DiffCallback<>(oldItems, newItems);
    }

    /**
     * Used only when the factory returns null for a view type.
     */
    protected abstract TView createView(ViewGroup parent);

    //Binding
    public void onHolderBound(Holder<TView, TModel> handler, int position) {
    }

    protected void onBindView(TView v, TModel item, int position) {
    }

    protected void onHolderDetached(TView v) {
    }

    //--- Holder ---
    public static class Holder<TView extends ItemView<TModel>, TModel extends StableItem> extends RecyclerView.ViewHolder {
        /**
         * The typed item view; its getView() is the holder's itemView.
         */
        TView view;

        Holder(TView view) {
            super(view.getView());
            this.view = view;
        }
    }

    /**
     * Item identity is equal stable ids. Contents default to always equal, so this base diff
     * reports only inserts, removals and moves, and subclasses override areContentsTheSame to get
     * change notifications.
     */
    protected static class DiffCallback<TModel extends StableItem> extends DiffUtil.Callback {
        List<TModel> oldItems;
        List<TModel> newItems;

        DiffCallback(List<TModel> oldItems, List<TModel> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getStableId() == newItems.get(newItemPosition).getStableId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }

    /**
     * Forwards every update to the adapter while recording the smallest position where items were
     * inserted, and, when trackMoves is set, where items were moved to. Removals and changes are
     * not recorded. For example, inserts at 7 and then at 3 leave minPosition at 3, and no inserts
     * leave -1.
     */
    protected static class MinPositionCallback extends AdapterNotifier {
        private final boolean trackMoves;

        MinPositionCallback(RecyclerView.Adapter adapter) {
            this(adapter, false);
        }

        MinPositionCallback(RecyclerView.Adapter adapter, boolean trackMoves) {
            super(adapter);
            this.trackMoves = trackMoves;
        }

        @Override
        public void onInserted(int position, int count) {
            trackMinPosition(position);
            adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (trackMoves)
                trackMinPosition(toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        private void trackMinPosition(int position) {
            if (minPosition == -1 || minPosition > position)
                minPosition = position;
        }
    }

    private static abstract class AdapterNotifier implements ListUpdateCallback {
        protected final RecyclerView.Adapter adapter;
        /**
         * -1 means nothing has been recorded; nothing here resets it, so each diff needs a new
         * instance, as firstChangedPosition creates.
         */
        protected int minPosition = -1;

        AdapterNotifier(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        public int getMinPosition() {
            return minPosition;
        }


        @Override
        public void onChanged(int position, int count, Object payload) {
            adapter.notifyItemRangeChanged(position, count, payload);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onRemoved(int position, int count) {
            adapter.notifyItemRangeRemoved(position, count);
        }
    }

    /**
     * The predicate used by notifyMatching; its method is package-private, so only adapters in
     * this package implement it.
     */
    abstract static class Matcher2<TModel> {
        abstract boolean matches(TModel item);
    }
}
