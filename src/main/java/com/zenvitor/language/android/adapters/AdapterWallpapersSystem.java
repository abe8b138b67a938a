/*
 * Lists the built-in profile backgrounds from `ProfileBackgrounds.instance`, using each background
 * id as both the item id and the tile content. `getView` reuses a `WallpaperHolder` through the
 * view tag and highlights the tile whose id equals `selectedWallpaper`.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.controllers.WallpaperHolder;
import com.zenvitor.language.android.help_classes.ProfileBackgrounds;

public class AdapterWallpapersSystem extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Starts at -1; a tile is highlighted only when its id equals this value.
	 */
	private int selectedWallpaper = -1;
	
	public AdapterWallpapersSystem(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return ProfileBackgrounds.instance.getBackgroundIds().size();
	}

	public Object getItem(int position) {
		return getWallpaperAt(position);
	}

	public long getItemId(int position) {
		// Past the end, the position itself is returned instead of an id.
		if (ProfileBackgrounds.instance.getBackgroundIds().size() > position)
        	return ProfileBackgrounds.instance.getBackgroundIds().get(position);
        return position;
	}
	
	public Integer getWallpaperAt(int position) {
		// Same fallback as `getItemId`: an id for valid positions, otherwise the position.
		if (ProfileBackgrounds.instance.getBackgroundIds().size() > position)
        	return ProfileBackgrounds.instance.getBackgroundIds().get(position);
        return position;
	}
	
	public void setSelectedWallpaper(int id) {
		// No rebind is triggered; the highlight updates at the next `getView`.
		this.selectedWallpaper = id;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = getWallpaperAt(position);

		WallpaperHolder view;
		if (convertView == null) {
			view = new WallpaperHolder(context);
			convertView = view.getView();
		} else
			view = (WallpaperHolder)convertView.getTag();
		view.setImagePosition(id);
		// Highlights by id, not by position, so the selection follows the background if the list
		// order changes.
		view.setHighlighted(selectedWallpaper == id);
		
		return convertView;
	}
}
