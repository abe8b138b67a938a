/*
 * List adapter for city-county rows in a SectionalListView. CityCountyItemHolder builds and fills
 * each row without the details option, and the city key passed in is reported as the category key.
 */
package com.zenvitor.language.android.travel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.travel.views.CityCountyItemHolder;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class AdapterTravelCityCounty extends SectionalListView.SectionalListAdapter<CityCountyItem> {
    private final Context context;
    private final LayoutInflater inflater;
    private final String cityKey;
	private final int layoutType;

	public AdapterTravelCityCounty(Context context, String cityKey, int layoutType) {
        this.cityKey = cityKey;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutType = layoutType;
	}

    @Override
    protected String getCategoryKey() {
	    return cityKey;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityCountyItem cityCountyItem = getItemAt(position);
		CityCountyItemHolder holder;
		if (convertView == null) {
            holder = CityCountyItemHolder.inflate(inflater, layoutType, false);
		}
		else {
			// Recycling depends on the view's tag being a CityCountyItemHolder; a view of any
			// other kind would fail this cast.
			holder = (CityCountyItemHolder) convertView.getTag();
		}
		holder.bind(cityCountyItem);
		return holder.getView();
	}

	//@see Adapter
	@Override
	public long getItemId(int position) {
		// Position-based ids are not stable across changes to the data.
		return position;
	}
}
