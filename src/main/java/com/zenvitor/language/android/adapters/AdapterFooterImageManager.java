/*
 * Shows a strip of local images, one LocalImageItemView per row, and passes taps to a
 * FooterImageListener as positions. A tap on an image reports onImageSelected, and a tap on its
 * action reports onImageDeleted. The adapter doesn't remove or select anything itself in response;
 * callers do that through removeImage and setSelectedPosition. The adapter owns its image list,
 * and the elements of callers' lists are copied into it.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.language.android.controllers.LocalImageItemView;
import com.zenvitor.language.android.help_classes.FileAvatarSource;

import java.util.ArrayList;
import java.util.List;

public class AdapterFooterImageManager extends BaseAdapter implements LocalImageItemView.LocalImageListener{
	
	private final Context context;
	private final List<FileAvatarSource> images;
	private FooterImageListener listener;
	/**
	 * Starts at 0, so the first image shows as selected until changed; setSelectedPosition doesn't
	 * refresh the list.
	 */
	private int selectedPosition;
    
    public interface FooterImageListener {
		void onImageSelected(int position);
		void onImageDeleted(int position);
	}
    
    public AdapterFooterImageManager(Context context) {
    	this.context = context;
    	this.images = new ArrayList<FileAvatarSource>();
    }
    
    public void setListener(FooterImageListener listener) {
    	this.listener = listener;
    }
    
    public void replaceImages(List<FileAvatarSource> images) {
    	this.images.clear();
    	this.images.addAll(images);
    	notifyDataSetChanged();
    }
    
    public void addImages(List<FileAvatarSource> images) {
    	this.images.addAll(images);
    	notifyDataSetChanged();
    }
    
    public void addImage(FileAvatarSource image) {
		this.images.add(image);
		notifyDataSetChanged();
	}
    
    public void removeImage(int position) {
    	// An out-of-range position leaves the list unchanged but still refreshes it.
    	if (images.size() > position) {
    		images.remove(position);
		}
		notifyDataSetChanged();
	}
    
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int pos) {
		return getImage(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public FileAvatarSource getImage(int position) {
		FileAvatarSource image = null;
		if (images.size() > position) {
			image = images.get(position);
		}
		return image;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileAvatarSource item = getImage(position);
		// A new item view is built on every call, and it stores its position so its callbacks can
		// report it.
		LocalImageItemView vh = new LocalImageItemView(context, item);
		vh.setPosition(position);
		vh.setListener(this);
		vh.setSelected(position == selectedPosition);
		return vh.getView();
	}

	@Override
	public void onItemClick(LocalImageItemView item) {
		// With no listener set, taps are ignored.
		if (listener != null) {
			listener.onImageSelected(item.getPosition());
		}
	}

	@Override
	public void onActionClick(LocalImageItemView item) {
		if (listener != null) {
			listener.onImageDeleted(item.getPosition());
		}
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
}
