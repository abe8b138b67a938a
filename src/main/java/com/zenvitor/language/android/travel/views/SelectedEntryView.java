/*
 * Wraps a view that shows one area item, with its icon and full name, alongside a select button.
 * setEntry fills the view. Pressing the button passes the entry currently shown to the listener
 * set through setListener. setVisibility shows or hides the whole wrapped view.
 */
package com.zenvitor.language.android.travel.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.TagMarker;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.area.AreaItem;

public class SelectedEntryView extends ServiceBase implements View.OnClickListener, TagMarker {

    private final View view;
    private ImageView icon;
    private TextView label;
    private TextView selectButton;
    private AreaItem entry;
    private OnEntrySelectedListener listener;

    public SelectedEntryView(ProfileSession profile, View view)
    {
        super(profile);
        this.view = view;
        bindViews();
        bindClick();
    }

    public interface OnEntrySelectedListener
    {
        public void onSelected(AreaItem entry);
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public SelectedEntryView setListener(OnEntrySelectedListener listener)
    {
        this.listener = listener;
        return this;
    }

    private void bindViews()
    {
        icon = (ImageView) view.findViewById(R.id.imgValue);
        label = (TextView) view.findViewById(R.id.txtValue);
        selectButton = (TextView) view.findViewById(R.id.btnSelect);
    }

    private void bindClick() {
        selectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the select button; if no entry has been set yet, the listener receives
        // null.
        if (v.getId() == selectButton.getId()) {
            if (listener != null) {
                listener.onSelected(entry);
            }
        }
    }

    /**
     * The entry must not be null. The previous entry's showIcon runs on the icon before the new
     * entry's showFlag. The label shows the full name rather than the search text used by the list
     * rows.
     */
    public void setEntry(AreaItem entry) {
        if (this.entry != null) {
            this.entry.showIcon(icon);
        }

        this.entry = entry;
        label.setText(this.entry.getFullName());

        this.entry.showFlag(icon);
    }

    /**
     * Changes the whole wrapped view, not just the icon or label.
     */
    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
