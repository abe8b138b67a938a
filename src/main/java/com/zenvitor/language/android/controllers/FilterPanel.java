/*
 * Builds a vertical list of checkable tabs, one per purpose id, and converts between their checked
 * states and a filter value. Tabs are kept in a SparseArray keyed by purpose id. The tab with id 0
 * acts as an All option that excludes every other tab, and the shared change listener enforces
 * this.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.PurposeHelper;

public class FilterPanel {

	private final Context context;
	private RelativeLayout rootView;
	private SparseArray<IconTextCheckItem> tabs;
	private final LinearLayout tabContainer;

	public FilterPanel(Context context) {
		this.context = context;
		this.tabs = new SparseArray<IconTextCheckItem>();

		this.tabContainer = new LinearLayout(context);
		this.tabContainer.setOrientation(LinearLayout.VERTICAL);
		this.tabContainer.setDividerDrawable(ProgramAccess.getDrawableById(R.drawable.divider7));
		this.tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		rootView = new RelativeLayout(this.context);
		rootView.addView(tabContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		buildTabs();
	}

	private final IconTextCheckItem.CheckedChangeListener tabChangeListener = new IconTextCheckItem.CheckedChangeListener() {
		@Override
		public void onCheckedChanged(IconTextCheckItem item, boolean isChecked) {
			// Only a tab becoming checked acts here, so the setChecked(false) calls made below do
			// not cascade into further unchecking.
			if (isChecked) {
				if (((Integer) item.getTag()) == 0) {
					//uncheck all tabs except 'All' option
					for (int i = 0; i < tabs.size(); i++) {
						int key = tabs.keyAt(i);
						if(key != 0)
							tabs.get(key).setChecked(false);
					}
				} else
					tabs.get(0).setChecked(false);
			}
		}
	};

	private void buildTabs() {
		for (Integer id : PurposeHelper.purposeIds) {
			IconTextCheckItem tab = (new IconTextCheckItem(context)).setImageResource(PurposeHelper.getPurposeIcon(id)).setText(PurposeHelper.getPurposeName(id)).setTag(id).setScaleType(ImageView.ScaleType.CENTER_INSIDE).setListener(tabChangeListener);
			tabContainer.addView(tab.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tabs.put(id, tab);
		}
	}

	public void selectFilter(int purposes) {
		// Zero means All and checks only tab 0. Any other value checks each tab whose id
		// hasPurpose reports as set in it.
		boolean bAll = purposes == 0;
		for (int i = 0; i < tabs.size(); i++) {
			int key = tabs.keyAt(i);
			if (bAll) {
				tabs.get(key).setChecked(key == 0);
			} else {
				tabs.get(key).setChecked(PurposeHelper.hasPurpose(purposes, key));
			}
		}
	}

	/**
	 * Returns 0 when All is checked, otherwise the OR of the checked tab ids, which are treated as
	 * bit flags. For example, tabs 2 and 8 checked give 10, and no tab checked gives -1.
	 */
	public int getSelectedFilters() {
		// This and the change listener call tabs.get(0) without a null check, so
		// PurposeHelper.purposeIds must include 0.
		if (tabs.get(0).isChecked())
			return 0;

		int nFlags = 0;
		for (int i = 0; i < tabs.size(); i++)
			if (tabs.valueAt(i).isChecked())
				nFlags |= tabs.keyAt(i);

		if (nFlags == 0)
			nFlags = -1;

		return nFlags;
	}

	public View getView() {
		return rootView;
	}
}
