/*
 * Renders a ListItemBuilder as a single text button with fixed vertical padding and reports taps,
 * with the bound item, to a ButtonClickListener. onViewCreated finds the button, onBindItem
 * applies the item's label and optional background, and onViewReady sets the padding and the click
 * handler. newInstance creates a fresh view carrying the same padding and listener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ListItemBuilder;

public class ButtonItemView extends BaseItemView<ListItemBuilder> {
    private ButtonClickListener clickListener;
    private TextView buttonView;
    private int paddingTop;
    private int paddingBottom;

    public ButtonItemView(Context context, int topPadding, int bottomPadding) {
        super(context, R.layout.layout_li_button);
        this.paddingTop = topPadding;
        this.paddingBottom = bottomPadding;
    }

    public ButtonItemView setClickListener(ButtonClickListener value){
        clickListener = value;
        return this;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        buttonView = (TextView)getView().findViewById(R.id.btnView);
    }

    /**
     * An extra of 0 means no background override, so the layout's own background stays; any other
     * value is used as a drawable resource id.
     */
    @Override
    protected void onBindItem(ListItemBuilder item) {
        super.onBindItem(item);
        if(item.getExtra() != 0)
            buttonView.setBackgroundResource(item.getExtra());

        buttonView.setText(item.getLabel());
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        itemView.setPadding(0, paddingTop, 0, paddingBottom);
        // The handler reads the item field when the tap happens, so it reports whatever item is
        // bound at that moment.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null)
                    clickListener.onButtonClick(item);
            }
        });
    }

    /**
     * Padding and listener are copied so that views created from this one behave alike.
     */
    @Override
    public ItemView newInstance() {
        ButtonItemView view = new ButtonItemView(context, paddingTop, paddingBottom);
        view.setClickListener(clickListener);
        return view;
    }

    public interface ButtonClickListener {
        void onButtonClick(ListItemBuilder item);
    }
}
