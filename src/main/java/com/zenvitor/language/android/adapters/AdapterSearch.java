/*
 * Shows `LabeledItem` entries as rows inflated from `control_search_item`, putting each item's
 * `toString()` text into the `searchItem` TextView.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenvitor.android.common.data.LabeledItem;
import com.zenvitor.language.android.R;

public class AdapterSearch extends ArrayAdapter<LabeledItem>{

	public AdapterSearch(Context context) {
		super(context, R.layout.control_search_item, R.id.searchItem);
	}
}
