/*
 * Bridges a BottomSheetPicker to a caller: construction inflates a layout, shows the sheet with
 * this object as its listener and hands the sheet view to the callback. Each picked item is
 * wrapped in a newly inflated icon-text row and passed, with that row, to onItemAdded. Cancelling
 * reports onDone. The list adapter is the one given to the constructor, or one built lazily from
 * the profile's dictionary when that is null.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountries;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.view.registration.BottomSheetPicker;
import com.zenvitor.language.android.ui.view.registration.LanguageLabel;
import com.zenvitor.language.android.ui.view.registration.LanguageItem;

public class BottomSheetListPicker implements BottomSheetPicker.PickerListener {

	/**
	 * Receives the sheet view once, then one call per picked item, then onDone when picking ends.
	 */
	public interface PickerCallback {
		void onViewAdded(View view);
		void onItemAdded(CountryFlagItem item, View view);
		void onDone();
	}

	/**
	 * callback must not be null, since setup calls it without a check. adapter may be null;
	 * getAdapter then builds one on demand.
	 */
	public BottomSheetListPicker(Context context, ProfileSession profile
			, String text, SectionalListView.SectionalListAdapter adapter, PickerCallback callback) {
		
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_list_picker, null, false);
		this.profile = profile;
		this.bottomSheet = new BottomSheetPicker();
		this.callback = callback;
		// The callback and adapter are assigned before setup because showing the sheet and
		// reporting its view use them.
		this.adapter = adapter;
		setup(rootView, text);
	}
	
	private ProfileSession getProfile() {
		return profile;
	}
	
	private View getRootView() {
		return rootView;
	}
	
	private void setup(View rootView, String text) {
		bottomSheet.show(rootView, text, false, this);
		callback.onViewAdded(bottomSheet.getSheetView());
	}
	
	@Override
	public void onLanguageSet(LanguageItem language) {
		// The item must also be a LanguageLabel, or the cast throws.
		onItemPicked((LanguageLabel)language);
	}

	@Override
	public void onItemPicked(LanguageLabel language) {

		// A new row is inflated for every pick, so each onItemAdded call receives its own view.
		ValueViewHolder holder = ValueViewHolder.from(LayoutInflater.from(context).inflate(R.layout.control_icontext, null, false));
		holder.getView().setBackgroundResource(R.color.lrp_white);
		// Only CountryFlagItem labels are accepted; any other LanguageLabel throws
		// ClassCastException here.
		final CountryFlagItem item = (CountryFlagItem) language;
		holder.bind(item);
		callback.onItemAdded(item, holder.getView());
	}

	private final PickerCallback callback;
	private final ProfileSession profile;
	protected Context context;
	private final BottomSheetPicker bottomSheet;
	private final View rootView;
	
	@Override
	public SectionalListView.SectionalListAdapter getAdapter() {
		// The adapter is built once and reused; a caller-supplied adapter is never replaced.
		if (adapter == null) {
			adapter = new AdapterCountries(getRootView().getContext(), getProfile().getDictionary(), R.layout.control_icontext);
		}
		return adapter;
	}

	private SectionalListView.SectionalListAdapter adapter;
	
	@Override
	public void setAddPanelVisible(boolean visible) {
		onCancel();
	}

	@Override
	public void onCancel() {
		// A null callback makes cancel a no-op.
		if (callback == null)
			return;
		callback.onDone();
	}

}
