package com.h6ah4i.android.widget.advrecyclerview.g;

import android.support.v7.widget.RecyclerView;

public class e {
    /**
     * Walks down through wrappers and returns the first adapter of the requested type, or null if
     * none matches.
     */
    public static <T> T a(RecyclerView.Adapter adapter,
                          Class<T> adapterType) {
        if (adapterType.isInstance(adapter)) {
            return adapterType.cast(adapter);
        } else if (adapter instanceof c) {
            return a(((c) adapter).h(), adapterType);
        } else {
            return null;
        }
    }

    /**
     * 解开包装
     *
     * @param adapter
     *         适配器
     */
    public static RecyclerView.Adapter a(RecyclerView.Adapter adapter) {
        return b(adapter);
    }

    /**
     * Calls g() on each wrapper while unwrapping, so those wrappers stop forwarding. Returns the
     * innermost adapter, or null for null.
     */
    private static RecyclerView.Adapter b(RecyclerView.Adapter adapter) {
        if ((adapter != null) && (adapter instanceof c)) {
            c srcWrapperAdapter = (c) adapter;
            RecyclerView.Adapter wrapped = srcWrapperAdapter.h();
            srcWrapperAdapter.g();
            return b(wrapped);
        } else {
            return adapter;
        }
    }
}
