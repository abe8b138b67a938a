/*
 * Adapter over IconTextItem objects in which each item builds its own row: getView passes the
 * position, the recycled view and the parent to the item at that position.
 */
package com.zenvitor.language.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.chatitem.IconTextItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterDefault extends BaseAdapter{
    private List<IconTextItem> items = new ArrayList<IconTextItem>();

    public AdapterDefault(List<IconTextItem> items) {
        // Replaces the empty default list with the caller's list, held by reference.
        this.items = items;
    }
    
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public IconTextItem getItemAt(int position) {
		IconTextItem item = null;
		// Positions at or past the end give null instead of throwing.
		if (items.size() > position) {
			item = items.get(position);
		}
		return item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconTextItem item = getItemAt(position);
		return item.getView(position, convertView, parent);
	}
}
