/*
 * Lists the areas of one location level, provinces by default, and turns list taps, searches, the
 * current-selection bar and the back button into calls on a ProvinceSelectionListener. withContext
 * must be called before the view is created: it builds the adapter that setupViews attaches, and
 * bindViews passes the stored context to SearchBar and LocationSearchController. refreshSelection
 * pushes the LocationSelection given to setSelectedLocation to the search controller and the
 * selection bar. It runs when the selection is set, again after the view is set up, and after each
 * setItems.
 */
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
import com.zenvitor.language.android.travel.views.LocationSearchController;
import com.zenvitor.language.android.travel.views.SelectedEntryView;
import com.zenvitor.language.android.travel.adapters.AdapterTravelProvince;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;
import com.zenvitor.language.android.ui.custom.SectionalListView;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.util.List;

public class FragmentTPProvince extends HPFragment implements View.OnClickListener, KeyEventListener,
		SelectedEntryView.OnEntrySelectedListener, LocationSearchController.OnSelectionChangedListener {
    private Context context;
	private SectionalListView.SectionalListAdapter adapter;
	private ProvinceSelectionListener listener;
	private SearchBar searchPanel;
	private SectionalListView listView;
	private SelectedEntryView selectorController;
	private LocationSearchController locationPresenter;
	private TextView header;
	private View backButton;
	/**
	 * The selection shared with the caller; list taps write into it through choose, so it has to
	 * be set before the list is tapped.
	 */
	private LocationSelection selectedLocation;

    /**
     * Returns this for chaining; the adapter built here is the one setupViews later attaches to
     * the list.
     */
    public FragmentTPProvince withContext(Context context) {
        this.context = context;
        this.adapter = createAdapter(context);
        return this;
    }

    /** The levels below (FragmentTPCity, FragmentTPCityCounty) give their own list, level and choice. */
    protected SectionalListView.SectionalListAdapter createAdapter(Context context) {
        return new AdapterTravelProvince(context, getProfileSession().getLanguageData(), R.layout.control_icontext_next);
    }

    protected ActivityTravelLocation.LocationLevel getLevel() {
        return ActivityTravelLocation.LocationLevel.PROVINCE;
    }

    /**
     * Writes the tapped item into the selection as its province. The cast assumes the adapter from
     * createAdapter, so a level that changes createAdapter has to change this method as well.
     */
    protected void choose(LocationSelection selection, Adapter adapter, int position) {
        selection.setProvince(((AdapterTravelProvince)adapter).getItemAt(position));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		backButton = v.findViewById(R.id.btnBack);
		searchPanel = new SearchBar(getProfileSession(), context, v.findViewById(R.id.pnlSearchRoot), -1);
		listView = (SectionalListView) v.findViewById(R.id.lvItems);
		selectorController = new SelectedEntryView(getProfileSession(), v.findViewById(R.id.viewCurrentSelector)).setListener(this);
		// The search controller shares the list view, gets this fragment's level, and reports its
		// choices back through onSelectionChanged.
		locationPresenter = new LocationSearchController(context, getProfileSession(), this, listView,
				(ViewStub) v.findViewById(R.id.viewStubListSearch), getLevel());
	}
	
	private void setupViews() {
		header.setText(ProgramAccess.getStringById(R.string.choose_location));
		searchPanel.setVisibility(View.VISIBLE);
		// Every query change goes straight to the search controller; this class does no filtering
		// itself.
		searchPanel.setQueryListener(new SearchBar.OnQueryChangedListener() {
			@Override
			public void onQueryChanged(String query) {
				locationPresenter.search(query);
			}
		});
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		// A tap first records the item in selectedLocation and then passes that same object to the
		// listener, so the listener sees the updated selection.
		listView.setOnItemClickListener(new SectionalListView.SectionItemClickListener() {
			@Override
			public void onItemClicked(Adapter adapter, View view, int position, long id) {
				choose(selectedLocation, adapter, position);
				if (listener != null)
					listener.onLocationSelected(selectedLocation);
			}
		});
		// Applies any selection that was set before the view existed, which refreshSelection
		// skipped while listView was still null.
		refreshSelection();
	}

	@Override
	public void onSelectionChanged(LocationSelection selectedLocation) {
		if (listener != null)
			listener.onLocationSelected(selectedLocation);
	}

	public void setListener(ProvinceSelectionListener value) {
		listener = value;
	}

	/**
	 * Can be called before or after the view is created; before it, only the field is stored.
	 */
	public void setSelectedLocation(LocationSelection selectedLocation) {
		this.selectedLocation = selectedLocation;
		refreshSelection();
	}

	/**
	 * Passes the selection to the search controller and mirrors the navigator's current step in
	 * the selection bar. When currentStep returns null the bar is GONE; when a step exists, its
	 * entry is shown and the bar is made VISIBLE.
	 */
	private void refreshSelection() {
		if (selectedLocation != null && listView != null) {
			locationPresenter.setSelection(selectedLocation);
			LocationSelection.LevelNavigator.LevelStep levelStep = selectedLocation.getNavigator().currentStep();
			if (levelStep != null) {
				selectorController.setEntry(levelStep.getEntry());
				selectorController.setVisibility(View.VISIBLE);
			} else {
				selectorController.setVisibility(View.GONE);
			}
		}
	}

	public void setProvinces(List<ProvinceItem> provinces) {
		setItems(provinces);
	}

	/**
	 * Replaces the adapter's items and then reapplies the selection to the refreshed list; the
	 * wildcard lets other levels pass their own item types.
	 */
	protected void setItems(List<?> items) {
		adapter.setItems(items);
		refreshSelection();
	}

	/**
	 * Reports the numeric code of this fragment's level, not a count of list rows.
	 */
	@Override
	public int getListSize() {
		return getLevel().code;
	}

	@Override
	public void onClick(View v) {
		// Back is reported only when both a listener and a selection are present; otherwise the
		// tap does nothing.
		if (v.getId() == backButton.getId()) {
			if (listener != null && selectedLocation != null)
				listener.onBackRequested(selectedLocation);
		}
	}

	/**
	 * Called by the selection bar; the tapped entry is sent together with the current selection.
	 */
	@Override
	public void onSelected(AreaItem entry) {
		if (listener != null)
			listener.onSectionSelected(selectedLocation, entry);
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * onLocationSelected gets one of two objects: the held selection after a list tap, or whatever
	 * selection the search controller reports.
	 */
	public static interface ProvinceSelectionListener {
		void onLocationSelected(LocationSelection pointLocation);
		void onSectionSelected(LocationSelection selectedLocation, AreaItem item);
		void onBackRequested(LocationSelection pointLocation);
	}
}
