package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Forwards everything to the wrapped adapter and republishes its change events as its own
 * notifications.
 */
public class BaseWrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Shared empty payload list, used when a bind arrives without payloads.
     */
    protected static final List<Object> FULL_UPDATE_PAYLOADS = Collections.emptyList();

    private RecyclerView.Adapter<VH> mWrappedAdapter;
    private BridgeObserver mBridgeObserver;

    public BaseWrapperAdapter(RecyclerView.Adapter<VH> adapter) {
        mWrappedAdapter = adapter;
        mBridgeObserver = new BridgeObserver(this);
        mWrappedAdapter.registerAdapterDataObserver(mBridgeObserver);
        // Copies the wrapped adapter's stable-id setting. This calls super so the override below
        // does not push the value back into it.
        super.setHasStableIds(mWrappedAdapter.hasStableIds());
    }

    public boolean isWrappedAdapterAlive() {
        return mWrappedAdapter != null;
    }

    /**
     * Detaches from the wrapped adapter. The onRelease() hook runs first, while it is still set.
     * Then the observer is unregistered and both references are dropped, after which
     * isWrappedAdapterAlive() returns false.
     */
    public void release() {
        onRelease();
        if (mWrappedAdapter != null && mBridgeObserver != null)
            mWrappedAdapter.unregisterAdapterDataObserver(mBridgeObserver);

        mWrappedAdapter = null;
        mBridgeObserver = null;
    }

    public RecyclerView.Adapter<VH> getWrappedAdapter() {
        return mWrappedAdapter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Lifecycle callbacks reach the wrapped adapter only while one is attached.
        if (isWrappedAdapterAlive())
            mWrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (isWrappedAdapterAlive())
            mWrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        if (isWrappedAdapterAlive())
            mWrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        if (isWrappedAdapterAlive())
            mWrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(VH holder) {
        if (isWrappedAdapterAlive())
            mWrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        if (isWrappedAdapterAlive())
            mWrappedAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // onCreateViewHolder, getItemId and getItemViewType are not guarded by
        // isWrappedAdapterAlive(), so they need a wrapped adapter.
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, FULL_UPDATE_PAYLOADS);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (isWrappedAdapterAlive())
            mWrappedAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Once detached, this reports zero items, so the RecyclerView shows an empty list.
        return isWrappedAdapterAlive() ? mWrappedAdapter.getItemCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        return mWrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mWrappedAdapter.getItemViewType(position);
    }

    /**
     * Overridable hooks that publish the wrapped adapter's change events. Subclasses can override
     * them to alter what is published.
     */
    protected void onHandleWrappedAdapterChanged() {
        super.notifyDataSetChanged();
    }

    protected void onHandleWrappedAdapterItemRangeChanged(int positionStart, int itemCount) {
        super.notifyItemRangeChanged(positionStart, itemCount);
    }

    protected void onHandleWrappedAdapterItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    protected void onHandleWrappedAdapterItemRangeInserted(int positionStart, int itemCount) {
        super.notifyItemRangeInserted(positionStart, itemCount);
    }

    protected void onHandleWrappedAdapterItemRangeRemoved(int positionStart, int itemCount) {
        super.notifyItemRangeRemoved(positionStart, itemCount);
    }

    protected void onHandleWrappedAdapterRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Only single-item moves pass through, because notifyItemMoved carries no count. Any other
        // count throws.
        if (itemCount != 1)
            throw new IllegalStateException("itemCount should be always 1  (actual: " + itemCount + ")");

        super.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Final entry points used by the observer. Each one delegates to the overridable hook for the
     * same event.
     */
    final void onWrappedAdapterChanged() {
        onHandleWrappedAdapterChanged();
    }

    final void onWrappedAdapterItemRangeChanged(int positionStart, int itemCount) {
        onHandleWrappedAdapterItemRangeChanged(positionStart, itemCount);
    }

    final void onWrappedAdapterItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onHandleWrappedAdapterItemRangeChanged(positionStart, itemCount, payload);
    }

    final void onWrappedAdapterItemRangeInserted(int positionStart, int itemCount) {
        onHandleWrappedAdapterItemRangeInserted(positionStart, itemCount);
    }

    final void onWrappedAdapterItemRangeRemoved(int positionStart, int itemCount) {
        onHandleWrappedAdapterItemRangeRemoved(positionStart, itemCount);
    }

    final void onWrappedAdapterRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onHandleWrappedAdapterRangeMoved(fromPosition, toPosition, itemCount);
    }

    /**
     * Hook run by release() before the wrapped adapter is released. It is empty by default.
     */
    protected void onRelease() {
    }

    /**
     * 我们不希望具有强大的参考坐在实例
     */
    private static final class BridgeObserver<VH extends RecyclerView.ViewHolder> extends RecyclerView.AdapterDataObserver {
        /**
         * The wrapper is held weakly so the wrapped adapter's observer list does not keep it alive.
         * Events that arrive after it is collected are dropped.
         */
        private WeakReference<BaseWrapperAdapter<VH>> mRefOwner;

        public BridgeObserver(BaseWrapperAdapter<VH> parent) {
            mRefOwner = new WeakReference<>(parent);
        }

        @Override
        public void onChanged() {
            BaseWrapperAdapter<VH> parent = mRefOwner.get();
            if (parent != null) {
                parent.onWrappedAdapterChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            BaseWrapperAdapter<VH> parent = mRefOwner.get();
            if (parent != null) {
                parent.onWrappedAdapterItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            BaseWrapperAdapter<VH> parent = mRefOwner.get();
            if (parent != null) {
                parent.onWrappedAdapterItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            BaseWrapperAdapter<VH> parent = mRefOwner.get();
            if (parent != null) {
                parent.onWrappedAdapterItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            BaseWrapperAdapter<VH> parent = mRefOwner.get();
            if (parent != null) {
                parent.onWrappedAdapterItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            BaseWrapperAdapter<VH> parent = mRefOwner.get();
            if (parent != null) {
                parent.onWrappedAdapterRangeMoved(fromPosition, toPosition, itemCount);
            }
        }
    }
}
