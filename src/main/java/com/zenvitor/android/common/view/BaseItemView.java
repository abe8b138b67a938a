/*
 * Base for list row views: it inflates its layout once on the first getView call and tags the view
 * with this object. Before binding a new item, it unbinds the previous one. Subclasses override
 * the empty hooks.
 */
package com.zenvitor.android.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.text.Positioned;

public abstract class BaseItemView<T extends Positioned> implements ItemView {
    protected LayoutInflater inflater;
    protected int layoutResId;
    protected T item;
    protected Context context;
    protected int position;
    protected View itemView;//利用inflater创建页面和Tag和其他东西

    public BaseItemView(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView() {
        if (itemView == null) {
            inflater = LayoutInflater.from(context);
            // The layout is inflated with a null parent, so layout params on the root of the
            // layout file are not applied.
            itemView = inflater.inflate(layoutResId, null);
            itemView.setTag(this);
            onViewCreated();
            onViewReady();
        }
        return itemView;
    }

    @Override
    public void bind(Positioned item, int position) {
        // On the first bind the previous item is null, so onUnbindItem overrides must accept null.
        onUnbindItem(this.item);
        this.item = (T) item;
        this.position = position;
        onBindItem((T) item);
    }

    public T getItem() {
        return item;
    }

    protected void onBindItem(T item) {

    }

    protected void onUnbindItem(T item) {

    }

    protected void onViewCreated() {

    }

    protected void onViewReady() {

    }
}
