/*
 * List adapter for country rows in a SectionalListView, drawn by CountryItemHolder. The category
 * key is the profile language read once in the constructor, so a later language change is not
 * reflected. findPosition maps a country code to its index among the currently visible items.
 */
package com.zenvitor.language.android.travel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.travel.views.CountryItemHolder;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.List;

public class AdapterTravelCountry extends SectionalListView.SectionalListAdapter<CountryItem> {
    private final Context context;
    private final LayoutInflater inflater;
	private DataRepository profile;
	private final int layoutType;
    private String defaultKey;

    public AdapterTravelCountry(Context context, DataRepository profile, int layoutType) {
		this.context = context;
		this.profile = profile;
		inflater = LayoutInflater.from(context);
		this.layoutType = layoutType;
        // Read only at construction.
        this.defaultKey = LanguageHelper.getProfileLanguage();
	}
	
    @Override
    protected String getCategoryKey() {
        return defaultKey;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryItem od = getItemAt(position);
        CountryItemHolder holder;
		if (convertView == null) {
            holder = CountryItemHolder.inflate(inflater, layoutType);
		}
		else {
            // Reuse works only if the recycled view carries a CountryItemHolder as its tag.
            holder = (CountryItemHolder) convertView.getTag();
		}
        holder.bind(od);
        return holder.getView();
	}


    /**
     * Returns the first visible index whose non-empty code equals key exactly, or -1 for a null or
     * absent key. Example: visible codes [FR, DE] with key "DE" give 1, and "de" gives -1. Indexes
     * refer to getVisibleItems, not to the full item list.
     */
    public int findPosition(String key) {
        if (key == null)
            return -1;

        List<CountryItem> items = getVisibleItems();
        for (int i=0; i<items.size(); i++) {
            CountryItem ci = items.get(i);
            if (!TextUtils.isEmpty(ci.getCode()) && ci.getCode().compareTo(key) == 0)
                return i;
        }

        return -1;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}
}
