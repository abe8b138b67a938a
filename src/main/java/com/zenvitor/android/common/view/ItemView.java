/*
 * Row view contract: provide a View, bind a positioned item, create new instances.
 */
package com.zenvitor.android.common.view;

import android.view.View;

import com.zenvitor.android.common.text.Positioned;

public interface ItemView {
    View getView();
    void bind(Positioned item, int position);
    ItemView newInstance();
}
