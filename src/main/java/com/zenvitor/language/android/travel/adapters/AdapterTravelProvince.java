/*
 * List adapter for province rows in a SectionalListView. ProvinceItemHolder draws each row without
 * the details option. The category key is the profile language captured when the adapter is built,
 * so it stays fixed for the adapter's lifetime.
 */
package com.zenvitor.language.android.travel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.travel.views.ProvinceItemHolder;
import com.zenvitor.language.android.travel.area.ProvinceItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class AdapterTravelProvince extends SectionalListView.SectionalListAdapter<ProvinceItem> {
    private final Context context;
    private final LayoutInflater inflater;
	private final DataRepository profile;
	private final int layoutType;
    private final String defaultKey;

    public AdapterTravelProvince(Context context, DataRepository profile, int layoutType) {
		this.profile = profile;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutType = layoutType;
        // Captured once; a later change of profile language does not update this adapter.
        this.defaultKey = LanguageHelper.getProfileLanguage();
	}
	
    @Override
    protected String getCategoryKey() {
        return defaultKey;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceItem provinceItem = getItemAt(position);
        ProvinceItemHolder holder;
		if (convertView == null) {
            holder = ProvinceItemHolder.inflate(inflater, layoutType, false);
		}
		else {
            // Reuse assumes the recycled view's tag holds a ProvinceItemHolder.
            holder = (ProvinceItemHolder) convertView.getTag();
		}
		holder.bind(provinceItem);
		return holder.getView();
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions and are not stable.
		return position;
	}
}
