/*
 * Mirrors a BaseAdapter into a LinearLayout without scrolling or recycling. setAdapter registers a
 * data observer, and every change removes all children and adds one view per position. The adapter
 * must be non-null, since it is dereferenced at once.
 */
package com.zenvitor.language.android.controllers;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearAdapterBinder {
    private LinearLayout container;
    private BaseAdapter adapter;

    public LinearAdapterBinder(LinearLayout container) {
        this.container = container;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        container.removeAllViews();
        // No convert view or parent is passed, so the adapter builds each child anew.
        for (int i = 0; i < adapter.getCount(); ++i)
            container.addView(adapter.getView(i, null, null));
    }
}
