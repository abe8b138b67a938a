/*
 * Shows a header cell in the moments list, with the title and subtitle of a ChatLinkItem. A tap on
 * the cell's root view looks up the FeedActionListener stored in the holder's tag and passes it
 * the item's controller. The model is always read back through a cast to ChatLinkItem, so the
 * bound item and the tag must have those types. Payload updates and section factories are accepted
 * but ignored.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatLinkItem;
import com.zenvitor.language.android.controllers.feed.FeedActionListener;
import com.zenvitor.language.android.moments.items.MomentItem;

import java.util.List;

public class EmptyHeaderHolder extends BaseItemViewHolder<MomentItem> implements View.OnClickListener, MomentsSectionView {
    private TextView headerText;
    private TextView noticeText;

    EmptyHeaderHolder(ViewGroup parent, int viewID) {
        super(parent, viewID);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        noticeText = (TextView) rootView.findViewById(R.id.txtNotice);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        rootView.setOnClickListener(this);
    }

    /**
     * The item is cast to ChatLinkItem after the base class is told about it, so any other
     * MomentItem fails with a ClassCastException.
     */
    protected void bindHeader(MomentItem item) {
        super.onModelBound(item);

        ChatLinkItem linkItem = (ChatLinkItem)item;
        headerText.setText(linkItem.getTitle());
        noticeText.setText(linkItem.getSubtitle());
    }

    @Override
    protected void onModelBound(MomentItem item) {
        bindHeader(item);
    }

    @Override
    public MomentItem getModel() {
        return getHeaderItem();
    }

    @Override
    public void bindPayloads(List payloads) {

    }

    @Override
    public void setSectionFactory(MomentsSectionFactory sectionFactory) {

    }

    @Override
    public void onClick(View view) {
        // Only clicks on the root view registered in bindViews are acted on.
        if (view.getId() == getView().getId()) {
            ((FeedActionListener)getTag()).onAction(getHeaderItem().getController());
        }
    }

    public ChatLinkItem getHeaderItem() {
        return (ChatLinkItem)super.getModel();
    }
}
