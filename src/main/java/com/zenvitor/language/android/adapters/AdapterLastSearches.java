/*
 * String ArrayAdapter built with resource id 0; its protected constructor limits creation to
 * subclasses and this package.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class AdapterLastSearches extends ArrayAdapter<String> {

	protected AdapterLastSearches(Context context) {
		super(context, 0);
	}

}
