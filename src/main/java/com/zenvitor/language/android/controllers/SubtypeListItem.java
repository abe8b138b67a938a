/*
 * List row that shows one FeedCard taken from a FilterHolder: a tinted icon, a title and a detail
 * line. onViewCreated finds the child views and makes the row clickable, and each bind refills
 * them from the holder's card. A tap reports the card of whichever holder is bound at that moment
 * to the SubtypeListener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.FilterHolder;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.feed.FeedCard;

public class SubtypeListItem extends BaseItemView<FilterHolder> implements View.OnClickListener {

    public interface SubtypeListener{
        public void onSubtypeSelected(FeedCard oCard);
    }

    private ImageView icon;
    private TextView header;
    private TextView description;
    private SubtypeListener listener;

    public SubtypeListItem(Context context, SubtypeListener listener) {
        super(context, R.layout.layout_li_qesubtype);
        this.listener = listener;
    }

    @Override
    protected void onViewCreated() {
        View view = getView();
        icon = (ImageView) view.findViewById(R.id.img);
        header = (TextView) view.findViewById(R.id.txtHeader);
        description = (TextView) view.findViewById(R.id.txtDescription);
        // Registered once per view. The click handler reads getItem() at click time, so a row that
        // is bound again reports its current holder, not the one bound when the listener was set.
        view.setOnClickListener(this);
    }

    @Override
    protected void onBindItem(FilterHolder m) {
        bindSubtype(m.getProfileFilter());
    }

    /**
     * The icon comes from the card's getTitleRes and getTitleArg passed to the tinting helper; the
     * title and detail text come from the same card.
     */
    private void bindSubtype(FeedCard oCard) {
        ImageLoaderHelper.setTintedResourceImage(
                icon,
                oCard.getTitleRes(),
                oCard.getTitleArg());
        header.setText(oCard.getDisplayTitle());
        description.setText(oCard.getDisplayDetail());
    }

    @Override
    public ItemView newInstance() {
        return new SubtypeListItem(context, listener);
    }

    @Override
    public void onClick(View v) {
        // Only a click on the row itself is forwarded, and nothing happens when the listener is
        // null.
        if (v.getId() == getView().getId()) {
            if (listener != null)
                listener.onSubtypeSelected(getItem().getProfileFilter());
        }
    }
}
