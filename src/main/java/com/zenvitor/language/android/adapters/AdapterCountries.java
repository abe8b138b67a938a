/*
 * Lists countries with flags in a sectional list, in the order the repository returns them for the
 * profile language read at construction. Pinned country codes, when given, are added just before
 * the first country ranked 1000 or more. selectCountry records a selected country that getView
 * paints with a gray background, while indexOfCountry finds a position without touching that
 * selection. Passing init as false starts with an empty list.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.controllers.ValueViewHolder;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterCountries extends SectionalListView.SectionalListAdapter<CountryFlagItem> {
	private final LayoutInflater inflater;
	private final Context context;
	private final int itemLayout;
	private final int spinnerLayout = R.layout.control_icontext_spinner;
	private String selectedCountry;
	private boolean hasSelection;
	private final DataRepository countryRepository;
	/**
	 * Read once in the constructor, so it also fixes getCategoryKey for the adapter's whole life.
	 */
	private String languageCode;

	public AdapterCountries(Context context, DataRepository repository, int layoutId) {
		this(context, repository, layoutId, true);
	}
	
	public AdapterCountries(Context context, DataRepository repository, int layoutId, boolean init) {
		// These two nulls arrive as a pin array of two null entries; insertPinned still runs but
		// skips both as empty, so nothing is inserted.
		this(context, repository, layoutId, init, null, null);
	}
	
	public AdapterCountries(Context context, DataRepository repository, int layoutId, boolean init, String... pinCountries) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		itemLayout = layoutId;
		countryRepository = repository;
		languageCode = LanguageHelper.getProfileLanguage();
		List<CountryFlagItem> countries = new ArrayList<CountryFlagItem>();
		if (init) {
			// Get the countries
			List<CountryInfo> list = countryRepository.getCountries(languageCode);
			if (list != null) {
				for (CountryInfo ci : list) {
					CountryFlagItem item = CountryFlagItem.create(ci);
					// Countries for which CountryFlagItem.create returns null are left out.
					if (item != null) {
						countries.add(item);
					}
				}
			}
			
			if (pinCountries != null && pinCountries.length > 0) {
				// Insert pinned countries after the top-ranked section
				insertPinned(countries, pinCountries);
			}
		}
		setItems(countries);
	}	
	
	@Override
	protected String getCategoryKey() {
		return languageCode;
	}
	
	/**
	 * Inserts the pinned countries before the first item ranked 1000 or higher,
	 * skipping those already listed above it.
	 */
	private void insertPinned(List<CountryFlagItem> countries, String... pinCountries) {
		Set<String> set = new HashSet<String>();
		// Example: with ranks 5, 20, 1000, 1200, the first two subtitles go into the set and the
		// pinned items are inserted at index 2, ahead of the 1000-ranked country; if no item
		// reaches 1000, nothing is inserted.
		for (int index = 0; index < countries.size(); index++) {
			CountryFlagItem item = countries.get(index);
			if (item.getRank() < 1000) {
				set.add(item.getSubtitle());
				continue;
			}
			List<CountryFlagItem> customItems = new ArrayList<CountryFlagItem>();
			for (String code : pinCountries) {
				if (!TextUtils.isEmpty(code)) {
					CountryInfo ci = countryRepository.getCountry(code);
					if (ci != null) {
						// One set holds the subtitles above and the pinned short names, so a
						// pinned country whose short name is already there, or that is pinned
						// twice, is added once at most.
						if (set.add(ci.getShortName())) {
							customItems.add(CountryFlagItem.create(ci, 0));
						}
					}
				}
			}
			if (customItems.size() > 0) {
				countries.addAll(index, customItems);
			}
			break;
		}
	}
	
	/**
	 * Returns the visible position whose subtitle equals the argument, or 0 when the argument is
	 * empty or not found; in those cases hasSelection stays false, so no row is highlighted.
	 */
	public int selectCountry(String english) {
		hasSelection = false;
		this.selectedCountry = english;
		if (!TextUtils.isEmpty(selectedCountry)) {
			List<CountryFlagItem> items = getVisibleItems();
			for (int i = 0; i < items.size(); i++) {
				CountryFlagItem item = items.get(i);
				if (item.getSubtitle().compareTo(selectedCountry) == 0) {
					hasSelection = true;
					return i;
				}
			}
		}
		return 0;
	}
	
	public View getCountryView (String country) {
		return createCountryView(countryRepository, country, inflater, itemLayout);
	}
	
	/**
	 * Returns null when the repository has no such country.
	 */
	public static View createCountryView(DataRepository repository, String country, LayoutInflater inflater, int layoutId) {
		CountryInfo ci = repository.getCountry(country);
		if (ci == null) {
			return null;
		}
		CountryFlagItem countryFlagItem = CountryFlagItem.create(ci);
		ValueViewHolder vh = ValueViewHolder.inflate(inflater, layoutId, countryFlagItem);
		return vh.getView();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ValueViewHolder vh;
		CountryFlagItem item = getItemAt(position);
		if (convertView == null) {
			View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
			vh = ValueViewHolder.from(view);
		} else {
			vh = (ValueViewHolder) convertView.getTag();
		}
		// Other rows are reset to white because a recycled row may still carry the highlight.
		if (hasSelection && item.getSubtitle().equals(selectedCountry)) {
			vh.getView().setBackgroundResource(R.color.lrp_gray7_transparency);
		} else {
			vh.getView().setBackgroundResource(R.color.lrp_white);
		}
		vh.bind(item);
		return vh.getView();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		CountryFlagItem item = getItemAt(position);
		// Inflates a new spinner row on every call rather than reusing convertView.
		View view = LayoutInflater.from(context).inflate(spinnerLayout, parent, false);
		ValueViewHolder vh = ValueViewHolder.from(view);
		vh.bind(item);
		return vh.getView();
	}
	
	/**
	 * Unlike selectCountry, leaves the selection alone and returns -1 for null or a missing
	 * country; items with an empty subtitle never match.
	 */
	public int indexOfCountry(String english) {
		if (english == null) {
			return -1;
		}
		List<CountryFlagItem> items = getVisibleItems();
		for (int i = 0; i < items.size(); i++) {
			CountryFlagItem item = items.get(i);
			if (!TextUtils.isEmpty(item.getSubtitle()) && item.getSubtitle().compareTo(english) == 0) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
