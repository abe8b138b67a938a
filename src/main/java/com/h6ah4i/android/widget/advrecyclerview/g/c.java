package com.h6ah4i.android.widget.advrecyclerview.g;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Forwards everything to the wrapped adapter b and republishes b's change events as its own
 * notifications.
 */
public class c<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Shared empty payload list, used when a bind arrives without payloads.
     */
    protected static final List<Object> a = Collections.emptyList();

    private RecyclerView.Adapter<VH> b;
    private a_2 c_3;

    public c(RecyclerView.Adapter<VH> adapter) {
        b = adapter;
        c_3 = new a_2(this);
        b.registerAdapterDataObserver(c_3);
        // Copies b's stable-id setting. This calls super so the override below does not push the
        // value back into b.
        super.setHasStableIds(b.hasStableIds());
    }

    public boolean f() {
        return b != null;
    }

    /**
     * Detaches from b. The a() hook runs first, while b is still set. Then the observer is
     * unregistered and both references are dropped, after which f() returns false.
     */
    public void g() {
        a();
        if (b != null && c_3 != null)
            b.unregisterAdapterDataObserver(c_3);

        b = null;
        c_3 = null;
    }

    public RecyclerView.Adapter<VH> h() {
        return b;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Lifecycle callbacks reach b only while a wrapped adapter is attached.
        if (f())
            b.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (f())
            b.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(VH VH) {
        if (f())
            b.onViewAttachedToWindow(VH);
    }

    @Override
    public void onViewDetachedFromWindow(VH VH) {
        if (f())
            b.onViewDetachedFromWindow(VH);
    }

    @Override
    public void onViewRecycled(VH VH) {
        if (f())
            b.onViewRecycled(VH);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        if (f())
            b.setHasStableIds(hasStableIds);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // onCreateViewHolder, getItemId and getItemViewType are not guarded by f(), so they need a
        // wrapped adapter.
        return b.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, a);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (f())
            b.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Once detached, this reports zero items, so the RecyclerView shows an empty list.
        return f() ? b.getItemCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        return b.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return b.getItemViewType(position);
    }

    /**
     * Overridable hooks that publish b's change events. Subclasses can override them to alter what
     * is published.
     */
    protected void b() {
        super.notifyDataSetChanged();
    }

    protected void a(int positionStart, int itemCount) {
        super.notifyItemRangeChanged(positionStart, itemCount);
    }

    protected void a(int positionStart, int itemCount, Object payload) {
        super.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    protected void b(int positionStart, int itemCount) {
        super.notifyItemRangeInserted(positionStart, itemCount);
    }

    protected void c(int positionStart, int itemCount) {
        super.notifyItemRangeRemoved(positionStart, itemCount);
    }

    protected void b(int fromPosition, int toPosition, int itemCount) {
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
    final void i() {
        b();
    }

    final void e(int positionStart, int itemCount) {
        a(positionStart, itemCount);
    }

    final void b(int positionStart, int itemCount, Object payload) {
        a(positionStart, itemCount, payload);
    }

    final void f(int positionStart, int itemCount) {
        b(positionStart, itemCount);
    }

    final void g(int positionStart, int itemCount) {
        c(positionStart, itemCount);
    }

    final void c(int fromPosition, int toPosition, int itemCount) {
        b(fromPosition, toPosition, itemCount);
    }

    /**
     * Hook run by g() before b is released. It is empty by default.
     */
    protected void a() {
    }

    /**
     * 我们不希望具有强大的参考坐在实例
     */
    private static final class a_2<VH extends RecyclerView.ViewHolder> extends RecyclerView.AdapterDataObserver {
        /**
         * The wrapper is held weakly so b's observer list does not keep it alive. Events that
         * arrive after it is collected are dropped.
         */
        private WeakReference<c<VH>> a;

        public a_2(c<VH> parent) {
            a = new WeakReference<>(parent);
        }

        @Override
        public void onChanged() {
            c<VH> parent = a.get();
            if (parent != null) {
                parent.i();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            c<VH> parent = a.get();
            if (parent != null) {
                parent.e(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            c<VH> parent = a.get();
            if (parent != null) {
                parent.b(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            c<VH> parent = a.get();
            if (parent != null) {
                parent.f(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            c<VH> parent = a.get();
            if (parent != null) {
                parent.g(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            c<VH> parent = a.get();
            if (parent != null) {
                parent.c(fromPosition, toPosition, itemCount);
            }
        }
    }
}
