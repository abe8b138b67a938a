/*
 * Wraps one row of a first-screen choice list. getView inflates the layout on its first call, tags
 * the view with this wrapper and caches the title and check-mark children. bind and setChecked use
 * those cached children, so getView must be called first.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterFirstScreens;

public class FirstScreenItemView {
    private Context context;
    private View checkView;
    private TextView nameView;
    private View checkMark;
    private AdapterFirstScreens.ScreenItem item;

    public FirstScreenItemView(Context context) {
        this.context = context;
    }

    public View getView() {
        if (null == checkView) {
            checkView = LayoutInflater.from(context).inflate(R.layout.control_firstscreen, null);
            // The tag lets a caller holding only the row view get this wrapper back.
            checkView.setTag(this);
            findViews();
        }
        return checkView;
    }

    private void findViews() {
        nameView = (TextView) checkView.findViewById(R.id.txtName);
        checkMark = checkView.findViewById(R.id.viewCheck);
    }

    public void bind(AdapterFirstScreens.ScreenItem screenItem) {
        item = screenItem;
        bindName(screenItem);
    }

    private void bindName(AdapterFirstScreens.ScreenItem screenItem) {
        nameView.setText(screenItem.getTitle());
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // toggled.
        checkMark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
