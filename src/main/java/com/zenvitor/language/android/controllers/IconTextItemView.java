/*
 * Reusable list item that shows a language's flag and a label, bound from a SettingsHolder.
 * Binding goes through onBindItem to bindLabel, which sets the text and loads the flag. Unbinding
 * goes through onUnbindItem to bindIcon, which clears the flag. Alternate text, uppercase and a
 * click listener are chained options. setItem and createWithItem wrap a bare LanguageItem in a
 * SettingsHolder at position 0 before binding.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.SettingsHolder;

public class IconTextItemView extends BaseItemView implements View.OnClickListener {
    private ImageView iconView;
    private TextView labelView;
    private boolean useAlternate, uppercase;
    private ItemClickListener itemClickListener;

    @Override
    protected void onBindItem(Positioned item) {
        bindLabel((SettingsHolder) item);
    }

    @Override
    protected void onUnbindItem(Positioned item) {
        bindIcon((SettingsHolder) item);
    }

    /**
     * Private, so instances come only from create, createWithItem or newInstance.
     */
    private IconTextItemView(Context context, int ResId) {
        super(context, ResId);
        getView();
    }

    public IconTextItemView setUseAlternate(boolean flag) {
        useAlternate = flag;
        return this;
    }

    /**
     * A null listener removes click handling and makes the row non-clickable. A non-null one
     * registers this view as the click handler, which Android also marks clickable.
     */
    public IconTextItemView setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
        if (itemClickListener != null)
            itemView.setOnClickListener(this);
        else {
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
        return this;
    }

    public IconTextItemView setUppercase(boolean flag) {
        uppercase = flag;
        return this;
    }

    /**
     * Copies the context, layout resource and all three options into a new instance, so every row
     * built from this template behaves alike.
     */
    @Override
    public ItemView newInstance() {
        return create(context, layoutResId)
                .setUseAlternate(useAlternate)
                .setUppercase(uppercase)
                .setItemClickListener(itemClickListener);
    }

    @Override
    protected void onViewCreated() {
        iconView = (ImageView) itemView.findViewById(R.id.imgValue);
        labelView = (TextView) itemView.findViewById(R.id.txtValue);
    }

    protected void bindIcon(SettingsHolder holder) {
        super.onUnbindItem(holder);
        // bindLabel needs a non-null holder, but here a null holder just skips clearing the flag.
        if (holder != null)
            holder.getSettings().clearFlagView(iconView);
    }

    protected void bindLabel(SettingsHolder holder) {
        super.onBindItem(holder);
        LanguageItem item = holder.getSettings();
        labelView.setText(getLabelText(item));
        item.loadFlag(iconView);
    }

    private String getLabelText(LanguageItem item) {
        // useAlternate picks the subtitle over the search text, then uppercase converts it with
        // the default locale. For example, a label of Spanish becomes SPANISH.
        String text = useAlternate ?  item.getSubtitle() : item.getSearchText();
        return uppercase ? text.toUpperCase() : text;
    }

    public void setItem(LanguageItem item) {
        SettingsHolder holder = new SettingsHolder(0);
        holder.withSettings(item);
        bind(holder, 0);
    }

    public static IconTextItemView create(Context context, int ResId) {
        return new IconTextItemView(context, ResId);
    }

    public static IconTextItemView createWithItem(Context context, int ResId, LanguageItem item) {
        IconTextItemView instance = IconTextItemView.create(context, ResId);
        instance.getView();
        instance.setItem(item);
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row itself are forwarded, with the bound item cast back to
        // SettingsHolder.
        if (v.getId() == itemView.getId()) {
            if (itemClickListener != null)
                itemClickListener.onItemClick((SettingsHolder) getItem());
        }
    }

    public interface ItemClickListener {
        void onItemClick(SettingsHolder item);
    }
}
