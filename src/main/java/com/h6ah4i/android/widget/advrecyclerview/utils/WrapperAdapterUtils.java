package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;

public class WrapperAdapterUtils {
    /**
     * Walks down through wrappers and returns the first adapter of the requested type, or null if
     * none matches.
     */
    public static <T> T findWrappedAdapter(RecyclerView.Adapter adapter,
                                           Class<T> adapterType) {
        if (adapterType.isInstance(adapter)) {
            return adapterType.cast(adapter);
        } else if (adapter instanceof BaseWrapperAdapter) {
            return findWrappedAdapter(((BaseWrapperAdapter) adapter).getWrappedAdapter(), adapterType);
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
    public static RecyclerView.Adapter releaseAll(RecyclerView.Adapter adapter) {
        return releaseCyclically(adapter);
    }

    /**
     * Calls release() on each wrapper while unwrapping, so those wrappers stop forwarding. Returns
     * the innermost adapter, or null for null.
     */
    private static RecyclerView.Adapter releaseCyclically(RecyclerView.Adapter adapter) {
        if ((adapter != null) && (adapter instanceof BaseWrapperAdapter)) {
            BaseWrapperAdapter srcWrapperAdapter = (BaseWrapperAdapter) adapter;
            RecyclerView.Adapter wrapped = srcWrapperAdapter.getWrappedAdapter();
            srcWrapperAdapter.release();
            return releaseCyclically(wrapped);
        } else {
            return adapter;
        }
    }
}
