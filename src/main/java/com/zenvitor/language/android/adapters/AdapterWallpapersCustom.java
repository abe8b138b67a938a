/*
 * Lists the user's own wallpaper images, keeping only those at least 600 wide. Each one is
 * rendered with a `WallpaperController` that is reused through the view tag, and the image whose
 * URL equals `selectedPath` is highlighted.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.controllers.WallpaperController;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class AdapterWallpapersCustom extends BaseAdapter {
	private List<ImageInfo> wallpapers = new ArrayList<ImageInfo>();
	private final Context context;
	/**
	 * Starts as an empty string because `getView` calls `compareTo` on it; passing null to
	 * `setSelectedPath` would make `getView` throw.
	 */
	private String selectedPath = "";
	private final ProfileSession profile;
	
	public AdapterWallpapersCustom(Context context, ProfileSession profile) {
		this.context = context;
		this.profile = profile;
	}
	
	public void setWallpapers(List<ImageInfo> items) {
		wallpapers = new ArrayList<ImageInfo>();
		for(ImageInfo image : items) {
			// For example, a width of 600 is kept and 599 is dropped.
			if (image.getWidth() >= 600)
				wallpapers.add(image);
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return wallpapers.size();
	}

	public Object getItem(int position) {
		return getWallpaperAt(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public ImageInfo getWallpaperAt(int position) {
        // Positions past the end give null.
        if (wallpapers.size() > position)
        	return wallpapers.get(position);
        return null;
	}
	
	public void setSelectedPath(String path) {
		// No rebind is triggered; the highlight updates at the next `getView`.
		selectedPath = path;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageInfo image = getWallpaperAt(position);

		WallpaperController controller;
		if (convertView == null) {
			controller = new WallpaperController(profile, context);
			convertView = controller.getView();
		} else
			controller = (WallpaperController)convertView.getTag();
		
		controller.setImageUrl(image.getUrl());
		// The highlight needs an exact string match of the URL.
		controller.setHighlighted(selectedPath.compareTo(image.getUrl()) == 0);
		
		return convertView;
	}
}
