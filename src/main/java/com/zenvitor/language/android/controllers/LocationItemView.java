/*
 * List item for a place result. It binds a TypedHolder whose GooglePlaceItem supplies the title
 * and an optional subtitle, and it reports taps on the row to a LocationClickListener. newInstance
 * copies the profile and listener, so each created row shares the same handler.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.TypedHolder;
import com.zenvitor.language.android.chatitem.places.GooglePlaceItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class LocationItemView extends BaseItemView<TypedHolder> implements View.OnClickListener {
    private TextView firstText, secondText;
    private LocationClickListener listener;
    private ProfileSession profile;

    public LocationItemView(Context context, ProfileSession profile) {
        super(context, R.layout.layout_li_location);
        this.profile = profile;
    }

    public LocationItemView setListener(LocationClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        firstText = (TextView) getView().findViewById(R.id.txtFirst);
        secondText = (TextView) getView().findViewById(R.id.txtSecond);
        // The whole row is the click target, and onClick compares ids to accept only it.
        getView().setOnClickListener(this);
    }

    @Override
    protected void onBindItem(TypedHolder item) {
        super.onBindItem(item);
        // The holder's typed value is read as a GooglePlaceItem.
        GooglePlaceItem gitem = item.getTyped();
        firstText.setText(gitem.getTitle());
        String secondLine = gitem.getSubtitle();
        // An empty or null subtitle clears the second line and removes it from layout, giving a
        // one-line row. Otherwise the line is made visible again, which matters when a row first
        // bound without a subtitle is rebound with one.
        if (TextUtils.isEmpty(secondLine)) {
            secondText.setText("");
            secondText.setVisibility(View.GONE);
        } else {
            secondText.setText(secondLine);
            secondText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ItemView newInstance() {
        LocationItemView instance = new LocationItemView(context, profile);
        instance.setListener(listener);
        return instance;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getView().getId()) {
            // The listener may be null; the bound holder is passed on as is.
            if (listener != null)
                listener.onLocationClick(getItem());
        }
    }

    public interface LocationClickListener {
        void onLocationClick(TypedHolder item);
    }
}
