/*
 * Row view for a multi-select list of language items. It inflates an icon, label and checkbox
 * layout, and updateView rebinds it to each item with that item's checked state. Checkbox changes
 * are reported back through the holder's own listener, and toggle flips the box the same way.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.multiselect.SelectableItem;
import com.zenvitor.language.android.adapters.multiselect.SelectableViewHolder;
import com.zenvitor.language.android.chatitem.LanguageItem;

public class CheckableItemView extends SelectableViewHolder {
    private Context context;
    private ImageView iconView;
    private TextView labelView;
    private CheckBox checkBox;
    private View rootView;
    private LanguageItem item;

    public CheckableItemView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.control_icontext_check, null);
        iconView = (ImageView) rootView.findViewById(R.id.imgValue);
        labelView = (TextView) rootView.findViewById(R.id.txtValue);
        checkBox = (CheckBox) rootView.findViewById(R.id.chkValue);
        // The holder itself listens. Both user taps and the setChecked calls in updateView and
        // toggle reach it whenever the checked state actually changes.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public View getItemView() {
        return rootView;
    }

    @Override
    public void updateView(SelectableItem item, boolean isChecked, boolean isMultiselectActive) {
        // Clears the previous item's flag from the reused icon before the new item loads its own.
        if (this.item != null)
            this.item.clearFlagView(iconView);
        this.item = (LanguageItem)item;
        labelView.setText(this.item.getSearchText());
        this.item.loadFlag(iconView);
        checkBox.setChecked(isChecked);
        // The box shows when the item is checked or when multi-select is off. For example,
        // multi-select on and unchecked gives GONE.
        setCheckVisible(isChecked || !isMultiselectActive);
    }

    private void setCheckVisible(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        if (checkBox.getVisibility() != visibility)
            checkBox.setVisibility(visibility);
    }

    @Override
    public void toggle() {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
