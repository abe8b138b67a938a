/*
 * Adapter for a flat list of search results that mixes country, province, city and city-county
 * entries. getView picks the holder type from each item's area level. getItemViewType reports that
 * level's ordinal, so the list only hands back a recycled view of the same level and the tag cast
 * matches. The list starts empty and is replaced as a whole by setItems.
 */
package com.zenvitor.language.android.travel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.views.CityCountyItemHolder;
import com.zenvitor.language.android.travel.views.CityItemHolder;
import com.zenvitor.language.android.travel.views.CountryItemHolder;
import com.zenvitor.language.android.travel.views.ProvinceItemHolder;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterTravelSearchArea extends BaseAdapter {
	private List<AreaItem> items;
	private ProfileSession session;
	private final Context context;
	private final LayoutInflater inflater;
	private final int layoutType;
	/**
	 * Passed to the province, city and city-county holders; country rows have no such option.
	 */
	private final boolean showDetails;

	public AdapterTravelSearchArea(Context context, ProfileSession session, int layoutType, boolean showDetails) {
		this.context = context;
		this.showDetails = showDetails;
		this.items = new ArrayList<AreaItem>();
		inflater = LayoutInflater.from(context);
		this.layoutType = layoutType;
		this.session = session;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * Returns null past the end of the list instead of throwing; the position is not checked for
	 * negative values.
	 */
	public AreaItem getItemAt(int position) {
		if (items.size() > position)
			return items.get(position);
		return null;
	}
	
	public void setItems(List<AreaItem> list) {
		// Keeps the caller's list object itself rather than a copy, so later changes to it by the
		// caller show up here. The notify call asks the list to redraw.
		items = list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaItem areaItem = getItemAt(position);
		// Each case uses the holder class matching the level. If the item's level matches no case,
		// convertView is returned as it was passed.
		switch (areaItem.getAreaLevel()) {
		case Country:
			CountryItemHolder holderCountryItem;
			if (convertView == null) {
                holderCountryItem = CountryItemHolder.inflate(inflater, layoutType);
			}
			else {
                holderCountryItem = (CountryItemHolder) convertView.getTag();
			}
            holderCountryItem.bind((CountryItem) areaItem);
            convertView = holderCountryItem.getView();
			break;
		case Province:
			ProvinceItemHolder holderProvinceItem;
			if (convertView == null) {
                holderProvinceItem = ProvinceItemHolder.inflate(inflater, layoutType, showDetails);
			}
			else {
                holderProvinceItem = (ProvinceItemHolder) convertView.getTag();
			}
            holderProvinceItem.bind((ProvinceItem) areaItem);
            convertView = holderProvinceItem.getView();
			break;
		case City:
			CityItemHolder holderCityItem;
			if (convertView == null) {
                holderCityItem = CityItemHolder.inflate(inflater, layoutType, showDetails);
			}
			else {
                holderCityItem = (CityItemHolder) convertView.getTag();
			}
            holderCityItem.bind((CityItem) areaItem);
            convertView = holderCityItem.getView();
			break;
		case CityCounty:
			CityCountyItemHolder holderCouctyItem;
			if (convertView == null) {
                holderCouctyItem = CityCountyItemHolder.inflate(inflater, layoutType, showDetails);
			}
			else {
                holderCouctyItem = (CityCountyItemHolder) convertView.getTag();
			}
            holderCouctyItem.bind((CityCountyItem) areaItem);
            convertView = holderCouctyItem.getView();
			break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per area level, which must cover every ordinal that getItemViewType can
		// return.
		return AreaItem.AreaLevel.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// For an index past the end, falls back to BaseAdapter's default view type.
		if (items.size() > position)
			return items.get(position).getAreaLevel().ordinal();
		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever setItems swaps the list.
		return position;
	}
}
