package com.zenvitor.language.android.travel.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.TagMarker;
import com.zenvitor.language.android.travel.area.ProvinceItem;

/**
 * Row holder for a ProvinceItem. It stores itself as the view's tag, so a recycled row view leads
 * back to its holder.
 */
public class ProvinceItemHolder implements TagMarker {

    private final View view;
    private final boolean showIcon;
    private ImageView icon;
    private TextView label;
    private View nextIcon;
    private ProvinceItem entry;

    private ProvinceItemHolder(View view, boolean showIcon) {
        this.view = view;
        this.showIcon = showIcon;
        bindViews();
        this.view.setTag(this);
    }

    public View getView() {
        return view;
    }

    private void bindViews()
    {
        icon = (ImageView) view.findViewById(R.id.imgValue);
        label = (TextView) view.findViewById(R.id.txtValue);
        nextIcon = view.findViewById(R.id.imgNext);
        // With showIcon false the icon is GONE and takes no space in the row.
        if (showIcon)
            icon.setVisibility(View.VISIBLE);
        else
            icon.setVisibility(View.GONE);
    }

    /**
     * entry must not be null. The previous entry acts on the icon before the new one shows its
     * flag.
     */
    public void bind(ProvinceItem entry)
    {
        if(this.entry != null)
        {
            this.entry.showIcon(icon);
        }

        this.entry = entry;
        label.setText(this.entry.getSearchText());

        this.entry.showFlag(icon);

        // The arrow shows only when the entry has a deeper level to open.
        nextIcon.setVisibility(this.entry.isBottom() ? View.GONE : View.VISIBLE);
    }

    public static ProvinceItemHolder inflate(LayoutInflater inflater, int layout, boolean showIcon) {
        return new ProvinceItemHolder(inflater.inflate(layout, null), showIcon);
    }

}
