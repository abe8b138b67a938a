/*
 * Shows server regions as single-line text rows, each labelled with
 * ServerRegions.getServerRegionName for that region; the list given to the constructor is held by
 * reference.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ServerRegions;

import java.util.List;

public class AdapterCurrentLocation extends BaseAdapter {
	private List<ServerRegions.ServerRegion> locations;
	private LayoutInflater inflater;

	public AdapterCurrentLocation(Context context, List<ServerRegions.ServerRegion> locations) {
		this.inflater = LayoutInflater.from(context);
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int pos) {
		return getLocation(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ServerRegions.ServerRegion getLocation(int position) {
		ServerRegions.ServerRegion format = null;
		// Positions at or past the end give null, which is then passed on to getServerRegionName.
		if (locations.size() > position) {
			format = locations.get(position);
		}
		return format;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ServerRegions.ServerRegion region = getLocation(position);
		// A new row is inflated on every call; convertView is never reused.
		v = inflater.inflate(R.layout.control_text, null);
		((TextView)v.findViewById(R.id.txtValue)).setText(ServerRegions.getServerRegionName(region));
		return v;
	}
}
