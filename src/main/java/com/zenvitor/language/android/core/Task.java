package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.Editable2;
import com.zenvitor.language.android.help_classes.AppLogger;

abstract public class Task<T> implements Runnable {
    private final Editable2 editable;
    private final T value;

    public Task() {
        this(null, null);
    }

    public Task(T value) {
        this(null, value);
    }

    protected Task(Editable2 editable) {
        this(editable, null);
    }

    protected Task(Editable2 editable, T value) {
        this.editable = editable;
        this.value = value;
    }

    @Override
    public final void run() {
        // Work is skipped only when an editable exists and is no longer enabled. Without an editable the
        // task always runs. Exceptions from onValue are logged and never escape run().
        if (editable == null || editable.isEnabled())
            try {
                onValue(getValue());
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
    }

    /**
     * Package-private so that CachedTask can supply the value from its cache instead of the
     * constructor.
     */
    T getValue() {
        return value;
    }

    abstract public void onValue(T value);
}
