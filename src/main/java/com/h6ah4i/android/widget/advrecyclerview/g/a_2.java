package com.h6ah4i.android.widget.advrecyclerview.g;

import android.view.View;

/**
 * Holds drag state flags exactly as set through a(int) and returns them unchanged from a().
 */
public abstract class a_2 extends b implements com.h6ah4i.android.widget.advrecyclerview.c.e {
    private int mDragStateFlags;

    public a_2(View itemView) {
        super(itemView);
    }

    @Override
    public void a(int flags) {
        mDragStateFlags = flags;
    }

    @Override
    public int a() {
        return mDragStateFlags;
    }
}
