package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;

/**
 * getViewType and createView work as a pair. Every int returned for a model must be one that
 * createView can build.
 */
public interface ViewTypeFactory<TView extends ItemView, TModel extends StableItem> {

    /**
     * Returns view type from the model's instance type
     * @param model model
     * @return view type
     */
    int getViewType(TModel model);

    /**
     * Creates a view using any view type
     * @param parent parent view group
     * @param viewType view type
     * @return instance of the control
     */
    TView createView(ViewGroup parent, int viewType);
}
