package com.zenvitor.android.common.json.model;

import com.zenvitor.android.common.data.Callback;

/**
 * Receives the details loaded for a word (its translations), on the UI thread; null when nothing
 * was found or loading failed.
 */
public interface DetailsListener<T> extends Callback<T> {
}
