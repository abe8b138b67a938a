package com.zenvitor.language.android.travel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.SearchBar;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.travel.ActivityTravelLocation;
import com.zenvitor.language.android.travel.LocationSelection;
import com.zenvitor.language.android.travel.adapters.AdapterTravelCountry;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.views.LocationSearchController;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.util.List;

/**
 * Country level of location picking, the root level. It shows a searchable country list and
 * forwards every choice to CountryPickListener. There is no level above it, so it has no back
 * button and no current-selection chip.
 */
public class FragmentTPCountry extends HPFragment implements KeyEventListener,
		LocationSearchController.OnSelectionChangedListener {
	private Context context;
	private AdapterTravelCountry adapter;
	private CountryPickListener listener;
	private SearchBar searchPanel;
	private SectionalListView listView;
	private LocationSearchController locationPresenter;
	private TextView header;
	private LocationSelection selectedLocation;

	/**
	 * Call this before the view is created: bindViews uses this context, and setCountries needs
	 * the adapter built here. Returns this for chaining.
	 */
	public FragmentTPCountry withContext(Context context) {
		this.context = context;
		this.adapter = new AdapterTravelCountry(context, getProfileSession().getLanguageData(), R.layout.control_icontext_next);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All levels share the province layout.
		return inflater.inflate(R.layout.fragment_tpprovince, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setupViews();
	}

	private void bindViews(View v) {
		header = (TextView) v.findViewById(R.id.txtHeader);
		v.findViewById(R.id.btnBack).setVisibility(View.GONE);
		v.findViewById(R.id.viewCurrentSelector).setVisibility(View.GONE);
		searchPanel = new SearchBar(getProfileSession(), context, v.findViewById(R.id.pnlSearchRoot), -1);
		listView = (SectionalListView) v.findViewById(R.id.lvItems);
		locationPresenter = new LocationSearchController(context, getProfileSession(), this, listView,
				(ViewStub) v.findViewById(R.id.viewStubListSearch), ActivityTravelLocation.LocationLevel.COUNTRY);
	}

	private void setupViews() {
		header.setText(ProgramAccess.getStringById(R.string.choose_location));
		searchPanel.setVisibility(View.VISIBLE);
		searchPanel.setQueryListener(new SearchBar.OnQueryChangedListener() {
			@Override
			public void onQueryChanged(String query) {
				locationPresenter.search(query);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
			@Override
			public void onItemClicked(Adapter adapter, View view, int position, long id) {
				// Changes the shared selection in place. Assumes setSelection was called before
				// the list can be tapped.
				selectedLocation.setCountry(((AdapterTravelCountry)adapter).getItemAt(position));
				if (listener != null)
					listener.onLocationChosen(selectedLocation);
			}
		});
		refreshSelection();
	}

	@Override
	public void onSelectionChanged(LocationSelection selectedLocation) {
		if (listener != null)
			listener.onLocationChosen(selectedLocation);
	}

	public void setListener(CountryPickListener value) {
		listener = value;
	}

	public void setSelection(LocationSelection selectedLocation) {
		this.selectedLocation = selectedLocation;
		refreshSelection();
	}

	/**
	 * Does nothing until both a selection and the bound views exist.
	 */
	private void refreshSelection() {
		if (selectedLocation != null && listView != null)
			locationPresenter.setSelection(selectedLocation);
	}

	/**
	 * Requires withContext first, because the adapter is created there.
	 */
	public void setCountries(List<CountryItem> countries) {
		adapter.setItems(countries);
		refreshSelection();
	}

	@Override
	public int getListSize() {
		return ActivityTravelLocation.LocationLevel.COUNTRY.code;
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}

	public static interface CountryPickListener {
		void onLocationChosen(LocationSelection selection);
	}
}
