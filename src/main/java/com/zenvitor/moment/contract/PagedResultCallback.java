package com.zenvitor.moment.contract;

import java.util.List;

/**
 * A ResultCallback2 for paged lists: each page arrives in onSuccess with whether more pages follow.
 */
public abstract class PagedResultCallback<T> extends ResultCallback2<T> {

    public abstract void onSuccess(List<T> items, boolean hasMore);

    /** A list delivered without a more flag is the last page. */
    @Override
    public void onResults(List<T> results) {
        onSuccess(results, false);
    }

    @Override
    public void onResults(List<T> results, boolean isMore) {
        onSuccess(results, isMore);
    }
}
