/*
 * Wraps a sectional list with an optional search bar. Typed queries filter the adapter, and item
 * clicks are resolved to SectionItems and passed to a SectionItemListener. The adapter comes only
 * from setAdapter2, which must be called before the first query or click, since both use it.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class SearchableListController extends SectionalListView.SectionItemClickListener {
    private Context context;
    private View rootView;
    private SectionalListView listView;
    private SectionalListView.SectionalListAdapter listAdapter;
    private SearchBar searchHelper;
    private int searchMode;
    private final SectionItemListener listener;
    private ProfileSession profile;

    public SearchableListController(ProfileSession profile, Context context, SectionItemListener listener, int searchMode) {
        this.context = context;
        this.searchMode = searchMode;
        this.listener = listener;
        this.profile = profile;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.control_list_search, null);
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        listView = (SectionalListView) rootView.findViewById(R.id.lvItems);
        // This controller is itself the click listener, through onItemClicked.
        listView.setOnItemClickListener(this);

        // a search mode of -1 hides the search panel
        if (searchMode != -1) {
            // The search bar is created only in this branch, so searchHelper stays null when the
            // mode is -1.
            searchHelper = new SearchBar(profile, context, rootView.findViewById(R.id.pnlSearchRoot), searchMode);
            searchHelper.setVisibility(View.VISIBLE);
            searchHelper.setQueryListener(new SearchBar.OnQueryChangedListener() {
                @Override
                public void onQueryChanged(String query) {
                    // Each query change is passed straight to the adapter's filter.
                    listAdapter.filter(query);
                }
            });
        } else
            rootView.findViewById(R.id.pnlSearchRoot).setVisibility(View.GONE);
    }

    public void setAdapter2(SectionalListView.SectionalListAdapter adapter) {
        listAdapter = adapter;
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onItemClicked(Adapter adapter, View view, int position, long id) {
        // The position is looked up in the adapter before the listener is checked, so the lookup
        // runs even with no listener set.
        SectionalListView.SectionItem item = listAdapter.getItemAt(position);
        if (listener != null)
            listener.onSectionItemSelected(item);
    }

    public interface SectionItemListener {
        void onSectionItemSelected(SectionalListView.SectionItem sectionItem);
    }
}
