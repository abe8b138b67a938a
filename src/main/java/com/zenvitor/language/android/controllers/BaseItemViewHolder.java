/*
 * Wraps one item view and its Context, inflating the view from a layout resource when given a
 * parent and an id. Both constructors call initViews and then bindViews before returning, so
 * subclass overrides run inside the super constructor, before the subclass's field initializers
 * and constructor body. bindModel calls onModelChanging while the previous model is still stored,
 * then stores the new one, then calls onModelBound. A free-form tag and the model are kept here
 * and returned by unchecked casts to whatever type the caller assigns them to.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.adapters.StableItem;

import java.util.List;

public class BaseItemViewHolder<TModel extends StableItem> implements ItemView<TModel> {
    private final View view;
    private final Context context;
    private Object tag;
    private TModel model;

    public BaseItemViewHolder(Context context, View view)
    {
        this.view = view;
        this.context = context;
        initViews(view);
        bindViews(view);
    }

    public BaseItemViewHolder(ViewGroup parent, int align_id)
    {
        this.context = parent.getContext();
        this.view = BaseItemViewHolder.inflateView(context, parent, align_id);
        initViews(view);
        bindViews(view);
    }

    private static View inflateView(Context context, ViewGroup parent, int align_id)
    {
        LayoutInflater inf = LayoutInflater.from(context);
        // attachToRoot is false, so the parent only supplies layout params; whoever owns the
        // parent must add the view.
        return inf.inflate(align_id, parent, false);
    }

    @Override
    public View getView()
    {
        return view;
    }

    public Context getContext()
    {
        return context;
    }

    @Override
    public void bindExtra(Object tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public <T> T getTag() {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result, not here.
        return (T) tag;
    }

    @Override
    public void bindModel(TModel itemData)
    {
        // getModel still returns the previous item here, so overrides can compare old and new.
        onModelChanging(itemData);
        this.model = itemData;
        onModelBound(itemData);
    }

    @SuppressWarnings("unchecked")
    public <T extends TModel> T getModel()
    {
        return (T)model;
    }

    protected void onModelChanging(TModel itemData) {}

    protected void onModelBound(TModel itemData) {}

    protected void initViews(View parentView){}

    @Override
    public void bindPayloads(List<Object> payloads) {}

    protected void bindViews(View parentView) {}
}
