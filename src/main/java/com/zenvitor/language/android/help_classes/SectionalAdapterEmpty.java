/*
 * Sectional list adapter with no rows of its own: its category key is Placeholder.emptyLabel(),
 * and getView returns null for every position.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.Placeholder;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class SectionalAdapterEmpty extends SectionalListView.SectionalListAdapter {

	@Override
	protected String getCategoryKey() {
		return Placeholder.emptyLabel();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
