/*
 * Base contract for list row controllers. Each one holds the shared HUD root, supplies its view,
 * binds a BookItem with its position and reports whether it expands. onItemAction is an optional
 * hook that does nothing unless a subclass overrides it.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.ui.controls.HudRootView;

import java.util.List;

public abstract class CategoryViewBase {
    protected HudRootView hudRoot;

    protected CategoryViewBase(HudRootView hudRoot) {
        this.hudRoot = hudRoot;
    }

    public abstract View getView();
    public abstract void bind(BookItem item, int position);
    public void onItemAction(BookItem item, int position, int col, int type) {}
    public abstract void setExpanded(boolean isExpanded, List<ContentFlag> highlight);
    public abstract void onRecycle();
    public abstract boolean isExpandable();
}
