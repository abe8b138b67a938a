/*
 * Holds the icon, label and next-arrow of one inflated list row and fills them from a city-county
 * item. The static inflate method is the only way to build a holder. Each holder stores itself as
 * its view's tag, so it can be recovered later from the view. bind can be called again on the same
 * row to show a different item.
 */
package com.zenvitor.language.android.travel.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.TagMarker;
import com.zenvitor.language.android.travel.area.CityCountyItem;

public class CityCountyItemHolder implements TagMarker {

    private final View view;
    /**
     * Read only by bindViews, which sets the icon's visibility once when the holder is built.
     */
    private final boolean showIcon;
    private ImageView icon;
    private TextView label;
    private View nextIcon;
    private CityCountyItem entry;

    private CityCountyItemHolder(View view, boolean showIcon)
    {
        this.view = view;
        this.showIcon = showIcon;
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
        if (showIcon)
            icon.setVisibility(View.VISIBLE);
        else
            icon.setVisibility(View.GONE);
    }

    /**
     * The entry must not be null. Before switching, the previous item's showIcon runs on the icon,
     * and then the new item's showFlag runs. The arrow is hidden for an item whose isBottom is
     * true.
     */
    public void bind(CityCountyItem entry)
    {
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
     * Inflates with no parent, so the holder gets a detached row view.
     */
    public static CityCountyItemHolder inflate(LayoutInflater inflater, int layout, boolean showIcon) {
        return new CityCountyItemHolder(inflater.inflate(layout, null), showIcon);
    }

}
