/*
 * Multi-select country adapter that adds only a category key, fixed at construction, to
 * AdapterMultiSelect; the context and selection limit go straight to the base class.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;

import com.zenvitor.language.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.language.android.chatitem.CountryFlagItem;

public class AdapterCountryMultiSelect extends AdapterMultiSelect<CountryFlagItem> {
	private final String categoryKey;
	
	public AdapterCountryMultiSelect(Context context, String categoryKey, int maxSelections) {
		super(context, maxSelections);
		this.categoryKey = categoryKey;
	}

	@Override
	protected String getCategoryKey() {
		return categoryKey;
	}
}
