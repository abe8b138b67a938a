package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.adapters.StableItem;

import java.util.List;

/**
 * A list row bound to a StableItem. bindModel does full binds and bindPayloads does partial ones.
 */
public interface ItemView<TModel extends StableItem> {

    /**
     * Bind model to control
     * @param model model instance
     */
    void bindModel(TModel model);

    /**
     * Method is designed for delta update operations
     * @param payloads is indicator from represented type the cause of changing
     */
    void bindPayloads(List<Object> payloads);

    void bindExtra(Object extra);

    View getView();
}
