/*
 * Shows an adapter's items stacked in an item view's pnlValues panel, plus an optional button
 * inflated from a stub. setAdapter registers an observer, so every data-set change clears the
 * panel and re-adds a freshly created view for each position. The header and button wrappers are
 * created lazily on first use.
 */
package com.zenvitor.language.android.controllers;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;

public class SimpleListController extends ItemViewHolder {
	private ButtonViewHolder progressController;
	private TextHeaderController header;

	private BaseAdapter adapter;

	private View.OnClickListener itemClickListener;
	private boolean editable;
	
	private ViewStub editStub;
	private LinearLayout valuesPanel;

	public TextHeaderController getHeader() {
		if (header == null)
			header = new TextHeaderController(itemView);
		
		return header;
	}
	
	public ButtonViewHolder getProgressController() {
		// A ViewStub can be inflated only once, so the button wrapper is cached and later calls
		// reuse it.
		if (progressController == null)
			progressController = new ButtonViewHolder(editStub.inflate());
		
		return progressController;
	}

	public SimpleListController(View view) {
		super(view);
		initViews();
	}
	
	private void initViews() {
		valuesPanel = (LinearLayout)itemView.findViewById(R.id.pnlValues);
		editStub = (ViewStub)itemView.findViewById(R.id.stubViewEdit);
	}

	public void setHeader(String text) {
		getHeader().setText(text);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				rebuildItems();
			}
		});
		rebuildItems();
	}
	
	private void rebuildItems() {
		valuesPanel.removeAllViews();
		
		for (int nIndex = 0; nIndex < adapter.getCount(); nIndex ++) {
			// Passing no convertView means no recycling: every rebuild asks the adapter for new
			// views, and items get itemClickListener only while editable is true.
			View view = adapter.getView(nIndex, null, null);
			if (editable)
				view.setOnClickListener(itemClickListener);
			valuesPanel.addView(view);
		}
	}
	
	/**
	 * The listener goes to the stub button, inflating the stub if needed, not to the list items.
	 */
	public void setItemClickListener(View.OnClickListener listener) {
		getProgressController().setOnClickListener(listener);
	}

	public void setProgressText(String text) {
		getProgressController().setButtonText(text);
	}
	
	public void setTypeface(Typeface tf){
		getHeader().setTypeface(tf);
	}

}
