/*
 * Shows a border row for a CopyableItem, hiding it but keeping its space when the item is
 * disabled, with an optional fixed height in pixels.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.text.CopyableItem;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;

public class BorderItemView extends BaseItemView<CopyableItem> {
    private int m_nHeight;

    /**
     * Overrides the border view's height with nHeight pixels from the first layout.
     */
    public BorderItemView(Context context, int nHeight) {
        super(context, R.layout.control_border);
        this.m_nHeight = nHeight;
        View border = getView().findViewById(R.id.viewBorder);
        ViewGroup.LayoutParams params = border.getLayoutParams();
        params.height = m_nHeight;
        border.setLayoutParams(params);
    }
    /**
     * Uses a different layout and keeps m_nHeight at 0, so its height comes from that layout.
     */
    public BorderItemView(Context context) {
        super(context, R.layout.control_palsborder);
    }

    @Override
    protected void onBindItem(CopyableItem item) {
        super.onBindItem(item);
        // INVISIBLE rather than GONE keeps the row's space when the item is disabled.
        if(item.isEnabled())
            itemView.setVisibility(View.VISIBLE);
        else
            itemView.setVisibility(View.INVISIBLE);
    }

    @Override
    public ItemView newInstance() {
        // Picks the constructor by height, so clones keep the same layout and height as the
        // original.
        return m_nHeight > 0 ? new BorderItemView(context, m_nHeight) : new BorderItemView(context);
    }
}
