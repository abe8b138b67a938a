/*
 * List adapter for city rows in a SectionalListView. CityItemHolder builds and fills each row
 * without the details option, and the city key given at construction is reported as the category
 * key.
 */
package com.zenvitor.language.android.travel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.travel.views.CityItemHolder;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class AdapterTravelCity extends SectionalListView.SectionalListAdapter<CityItem> {
    private final Context context;
    private final LayoutInflater inflater;
    private final String cityKey;
	private final int layoutType;

	public AdapterTravelCity(Context context, String cityKey, int layoutType) {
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
		CityItem cityItem = getItemAt(position);
		CityItemHolder holder;
		if (convertView == null) {
            holder = CityItemHolder.inflate(inflater, layoutType, false);
		}
		else {
			// A recycled view's tag is cast back to CityItemHolder, so every view this list
			// receives must come from such a holder.
			holder = (CityItemHolder) convertView.getTag();
		}
		holder.bind(cityItem);
		return holder.getView();
	}

	//@see Adapter
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items move.
		return position;
	}
}
