/*
 * Hosts a multi-select list with an optional search bar, a reset action and a summary of the
 * current selection. setAdapter must be called before the root is first laid out and shown,
 * because the one-shot layout listener attaches that adapter to the list, and every search query
 * and reset goes to it. Selection changes from the adapter, and resets, return through
 * onSelectionChanged. It switches between a suggestion hint and a reset link and rewrites the
 * summary.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.language.android.adapters.multiselect.SelectableItem;
import com.zenvitor.language.android.adapters.multiselect.SelectionListener;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class MultiSelectController implements View.OnClickListener, SelectionListener<SelectableItem> {
	private Context context;
	private int searchStyle;
	private View rootView;
	private View loadingView;
	private TextView resetView;
	private TextView suggestionView;
	private TextView selectionView;
	private SectionalListView listView;
	private SearchBar searchPanel;
	private AdapterMultiSelect adapter;
	private final ProfileSession profile;

	// Attaches the adapter once the root view has been laid out and is shown
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (rootView.getWidth() > 0 && rootView.getHeight() > 0) {
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				rootView.postDelayed(new Runnable() {
					public void run() {
						if (rootView.isShown()) {
							attachAdapter();
							loadingView.setVisibility(View.GONE);
						}
					}
				}, 1);
			}
		}
	};

	public MultiSelectController(ProfileSession _profile, Context _context, int _searchStyle) {
		context = _context;
		searchStyle = _searchStyle;
		profile = _profile;
		rootView = LayoutInflater.from(context).inflate(R.layout.control_multiselect, null);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		bindViews();
		bindListeners();
	}
	
	public View getView() {
		return rootView;
	}

	private void bindViews() {
		loadingView = rootView.findViewById(R.id.txtLoading);
		suggestionView = (TextView)rootView.findViewById(R.id.txtSuggestion);
		resetView = (TextView)rootView.findViewById(R.id.txtReset);
		selectionView = (TextView)rootView.findViewById(R.id.txtSelection);
		listView = (SectionalListView)rootView.findViewById(R.id.lvItems);
		// Any style other than -1 builds a SearchBar in pnlSearchRoot whose queries filter the
		// adapter. A style of -1 removes the panel from the layout and leaves searchPanel null.
		if (searchStyle != -1) {
			searchPanel = new SearchBar(profile, context, rootView.findViewById(R.id.pnlSearchRoot), searchStyle);
			searchPanel.setVisibility(View.VISIBLE);
			searchPanel.setQueryListener(new SearchBar.OnQueryChangedListener() {
				@Override
				public void onQueryChanged(String query) {
					adapter.filter(query);
				}
			});
		}
		else
			rootView.findViewById(R.id.pnlSearchRoot).setVisibility(View.GONE);
	}

	private void bindListeners() {
		resetView.setOnClickListener(this);
	}

	/**
	 * Fills the hint with the adapter's maximum; for example, a maximum of 5 is formatted into
	 * mask_choose_up as "5". It then syncs the labels with the adapter's current count.
	 */
	public void setAdapter(AdapterMultiSelect _adapter) {
		adapter = _adapter;
		suggestionView.setText(String.format(ProgramAccess.getString(R.string.mask_choose_up), String.valueOf(adapter.getMaxSelection())));
		onSelectionChanged(adapter.getSelectionCount());
	}

	/**
	 * The adapter is set on the list before bindListView and the selection listener. The list
	 * scrolls to the first selected position last.
	 */
	private void attachAdapter() {
		listView.setAdapter(adapter);
		adapter.bindListView(listView);
		adapter.setSelectionListener(this);
		listView.setSelection(adapter.getFirstSelectedPosition());
	}

	@Override
	public void onClick(View view) {
		// Clears the selection, then refreshes the labels directly from the new count.
		if (view.getId() == resetView.getId()) {
			adapter.clearSelection();
			onSelectionChanged(adapter.getSelectionCount());
		}
	}
	
	@Override
	public void onSelectionChanged(Pair<Integer, Integer> selectionCount) {
		// first == 0 means nothing is selected: the suggestion shows, reset hides and the summary
		// reads the any text. Otherwise both numbers fill nf_mask_sekected; for example, (3, 10)
		// passes "3" and "10".
		String selection = null;
		if (selectionCount.first == 0) {
			suggestionView.setVisibility(View.VISIBLE);
			resetView.setVisibility(View.GONE);
			selection = ProgramAccess.getString(R.string.any);
		}
		else {
			resetView.setVisibility(View.VISIBLE);
			suggestionView.setVisibility(View.GONE);
			selection = String.format(ProgramAccess.getString(R.string.nf_mask_sekected), 
					String.valueOf(selectionCount.first), String.valueOf(selectionCount.second));
			// A non-empty selection also makes the search bar submit its suggestion, when a search
			// bar exists.
			if (searchStyle != -1 && searchPanel != null)
				searchPanel.submitSuggestion();
		}
		
		// Failures from setText are logged instead of being thrown to the caller.
		try {
			selectionView.setText(selection);
		}
		catch(Exception ex) {
			AppLogger.logThrowable(ex);
		}
	}
}
