/*
 * Fills one country row's icon, label and next-arrow from a country item, and stores itself as the
 * row view's tag. It has no icon-visibility flag, so the icon keeps whatever visibility the layout
 * gives it. Instances come only from inflate, and bind may be called repeatedly on the same row.
 */
package com.zenvitor.language.android.travel.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.TagMarker;
import com.zenvitor.language.android.travel.area.CountryItem;

public class CountryItemHolder implements TagMarker {

    private View view;
    private ImageView icon;
    private TextView label;
    private View nextIcon;
    private CountryItem entry;

    private CountryItemHolder(View view)
    {
        this.view = view;
        bindViews();
        this.view.setTag(this);
    }

    public View getView()
    {
        return view;
    }

    private void bindViews()
    {
        icon = (ImageView) view.findViewById(R.id.imgValue);
        label = (TextView) view.findViewById(R.id.txtValue);
        nextIcon = view.findViewById(R.id.imgNext);
    }

    /**
     * The entry must not be null. The previous item's showIcon runs before the new item's
     * showFlag, and a bottom-level item hides the arrow.
     */
    public void bind(CountryItem entry) {
        if(this.entry != null)
        {
            this.entry.showIcon(icon);
        }

        this.entry = entry;
        label.setText(this.entry.getSearchText());

        this.entry.showFlag(icon);

        nextIcon.setVisibility(this.entry.isBottom() ? View.GONE : View.VISIBLE);
    }

    /**
     * The row is inflated with no parent view.
     */
    public static CountryItemHolder inflate(LayoutInflater inflater, int layout) {
        return new CountryItemHolder(inflater.inflate(layout, null));
    }

}
