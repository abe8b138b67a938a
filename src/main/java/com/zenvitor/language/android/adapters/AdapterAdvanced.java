/*
 * Feeds a list view from a list of Positioned items, choosing each row's layout by the item's
 * code. Callers register one ItemView factory per code with addItemType, then load rows with
 * setItems, which copies the list, numbers each item by its index and refreshes the view. getView
 * takes the factory registered for the row's code to build a new row, or reuses the ItemView kept
 * in a recycled row's tag, and then binds the item to it.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterAdvanced extends BaseAdapter {
	private Context context;
	/**
	 * Keyed by item code; registering a code again replaces its factory, and the number of entries
	 * is reported as the view type count.
	 */
	private Map<Integer, ItemView> factories;
	private List<Positioned> items;
	
	public AdapterAdvanced(Context context) {
		this.context = context;
		this.items = new ArrayList<Positioned>();
		this.factories = new HashMap<Integer, ItemView>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	public void addItemType(Positioned item, ItemView factory) {
		factories.put(item.getCode(), factory);
	}

	public List<Positioned> getItems() {
		return items;
	}

	public Positioned getItemAt(int position) {
		Positioned item = null;
		// Positions at or past the end give null instead of throwing.
		if (items.size() > position) {
			item = items.get(position);
		}
		return item;
	}

	/**
	 * Works only on an empty adapter, so call clear first to reload; a list that still holds items
	 * makes it throw.
	 */
	public void setItems(List<Positioned> value) {
		if(items == null || items.size() > 0)
			throw new IllegalArgumentException("Invalid current items size. Size must be 0. Use addItems method.");
		this.items = new ArrayList<Positioned>(value);
		assignPositions();
		notifyDataSetChanged();
	}

	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

	private void assignPositions() {
		for (int i = 0; i < items.size(); ++i) {
			Positioned item = items.get(i);
			item.setIndex(i);
		}
	}

	@Override
	public int getItemViewType(int position) {
		Positioned item = getItemAt(position);
		// The item's code is used directly as the view type, so rows with the same code are
		// recycled into one another.
		return item.getCode();
	}

	@Override
	public int getViewTypeCount() {
		return factories.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemView itemView = null;
		Positioned item = getItemAt(position);
		if(convertView == null) {
			itemView = null;
			try{
				itemView = factories.get(item.getCode()).newInstance();
			}
			catch(Exception e)
			{
				AppLogger.logThrowable(e);
			} 
			view = itemView.getView();
		}
		else {
			itemView = (ItemView)convertView.getTag();
			view = convertView;
		}
		itemView.bind(item, position);
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
